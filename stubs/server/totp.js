// Stand-in for the Melletia server, used by tests and the local run: time-based one-time codes
// as RFC 6238 defines them with the defaults every authenticator app uses: HMAC-SHA1 over the
// 30-second step count since the epoch, 6 digits. Secrets travel in base32 (RFC 4648, no padding).
// totp(secret, time) gives the code for a base32 secret at a time (Date or ms; default now).
'use strict';

const crypto = require('node:crypto');

const ALPHABET = 'ABCDEFGHIJKLMNOPQRSTUVWXYZ234567';
const STEP_MS = 30000;
const DIGITS = 6;

function base32Encode(buf) {
  let bits = 0;
  let value = 0;
  let out = '';
  for (const byte of buf) {
    value = (value << 8) | byte;
    bits += 8;
    while (bits >= 5) {
      out += ALPHABET[(value >>> (bits - 5)) & 31];
      bits -= 5;
    }
  }
  if (bits > 0) out += ALPHABET[(value << (5 - bits)) & 31];
  return out;
}

function base32Decode(text) {
  let bits = 0;
  let value = 0;
  const out = [];
  for (const ch of String(text).toUpperCase().replace(/[\s=]/g, '')) {
    const i = ALPHABET.indexOf(ch);
    if (i < 0) throw new Error('base32 inválido');
    value = (value << 5) | i;
    bits += 5;
    if (bits >= 8) {
      out.push((value >>> (bits - 8)) & 255);
      bits -= 8;
    }
  }
  return Buffer.from(out);
}

/** The code of a step count (RFC 4226 HOTP with dynamic truncation). */
function hotp(key, counter) {
  const msg = Buffer.alloc(8);
  msg.writeBigUInt64BE(BigInt(counter));
  const mac = crypto.createHmac('sha1', key).update(msg).digest();
  const offset = mac[mac.length - 1] & 15;
  const n = mac.readUInt32BE(offset) & 0x7fffffff;
  return String(n % 10 ** DIGITS).padStart(DIGITS, '0');
}

const stepAt = (time) => Math.floor(Number(time) / STEP_MS);

function totp(secret, time = Date.now()) {
  return hotp(base32Decode(secret), stepAt(time));
}

/** Whether code is the code of the step at `time` or of one step either side (clock drift). */
function verifyTotp(secret, code, time = Date.now()) {
  if (!/^\d{6}$/.test(String(code))) return false;
  const key = base32Decode(secret);
  const step = stepAt(time);
  return [step - 1, step, step + 1].some((s) => crypto.timingSafeEqual(Buffer.from(hotp(key, s)), Buffer.from(String(code))));
}

const newSecret = () => base32Encode(crypto.randomBytes(20));

module.exports = { totp, verifyTotp, newSecret, base32Encode, base32Decode };
