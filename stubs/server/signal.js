// Stand-in for the Melletia server, used by tests and the local run: the Signal key directory.
// It keeps each user's public keys as the app uploads them (base64 strings it never decodes):
// identity key, registration id, signed pre-key, one-time EC pre-keys and Kyber pre-keys. A
// bundle hands out (and removes) one one-time pre-key and one Kyber pre-key of each kind. An
// upload with a new identity key replaces everything; one with the same identity adds to it.
// check-session tells whether the caller fetched the peer's bundle since the peer's identity
// last changed; regenerate-keys drops the caller's published keys until the next upload.
// Routes: signal/upload-keys, signal/prekey-bundle/{userId}, signal/check-session,
// signal/regenerate-keys.
'use strict';

const store = require('./store');
const { route, bodyOf, check } = require('./router');

const keys = new Map(); // userId -> { registrationId, identityKey, signedPreKey, preKeys: Map, kyberPreKeys: Map, identitySince }
const fetched = new Map(); // `${from}>${to}` -> when `from` took `to`'s bundle

const AUTH = { auth: true };
const B64 = /^[A-Za-z0-9+/]+={0,2}$/;
const isB64 = (s) => typeof s === 'string' && B64.test(s);
const idOf = (k) => (k && Number.isInteger(k.keyId) ? k.keyId : k && k.id);

const counts = (k) => ({ success: true, preKeyCount: k ? k.preKeys.size : 0, kyberPreKeyCount: k ? k.kyberPreKeys.size : 0 });

/** A list of { keyId|id, publicKey[, signature] } as [id, value] pairs, or 400. */
function keyList(list, signed, name) {
  check(list === undefined || list === null || Array.isArray(list), 400, `${name} inválido`);
  return (list || []).map((k) => {
    check(Number.isInteger(idOf(k)) && isB64(k.publicKey) && (!signed || isB64(k.signature)), 400, `${name} inválido`);
    return [idOf(k), signed ? { publicKey: k.publicKey, signature: k.signature } : k.publicKey];
  });
}

route('POST', 'signal/upload-keys', (ctx) => {
  const b = bodyOf(ctx);
  const spk = b.signedPreKey;
  check(Number.isInteger(b.registrationId) && isB64(b.identityKey), 400, 'registrationId e identityKey são obrigatórios');
  check(spk && Number.isInteger(idOf(spk)) && isB64(spk.publicKey) && isB64(spk.signature), 400, 'signedPreKey inválido');
  const preKeys = keyList(b.preKeys ?? b.oneTimePreKeys, false, 'preKeys');
  const kyber = keyList(b.kyberPreKeys, true, 'kyberPreKeys');
  let k = keys.get(ctx.user.id);
  if (!k || k.identityKey !== b.identityKey) {
    k = { identityKey: b.identityKey, preKeys: new Map(), kyberPreKeys: new Map(), identitySince: store.now() };
    keys.set(ctx.user.id, k);
  }
  k.registrationId = b.registrationId;
  k.signedPreKey = { keyId: idOf(spk), publicKey: spk.publicKey, signature: spk.signature };
  preKeys.forEach(([id, v]) => k.preKeys.set(id, v));
  kyber.forEach(([id, v]) => k.kyberPreKeys.set(id, v));
  return counts(k);
}, AUTH);

/** Removes and returns the oldest entry of a Map, or null. */
function take(map) {
  const first = map.entries().next();
  if (first.done) return null;
  map.delete(first.value[0]);
  return first.value;
}

route('GET', 'signal/prekey-bundle/:userId', (ctx) => {
  const k = check(keys.get(ctx.params.userId), 404, 'Este utilizador não publicou chaves');
  const pre = take(k.preKeys);
  const kyber = take(k.kyberPreKeys);
  fetched.set(`${ctx.user.id}>${ctx.params.userId}`, store.now());
  return {
    registrationId: k.registrationId, deviceId: 1, identityKey: k.identityKey, signedPreKey: k.signedPreKey,
    preKey: pre && { keyId: pre[0], publicKey: pre[1] },
    kyberPreKeyId: kyber && kyber[0], kyberPreKeyPublic: kyber && kyber[1].publicKey, kyberPreKeySignature: kyber && kyber[1].signature,
    preKeysLeft: k.preKeys.size, kyberPreKeysLeft: k.kyberPreKeys.size,
  };
}, AUTH);

route('POST', 'signal/check-session', (ctx) => {
  const peer = bodyOf(ctx).remoteUserId;
  check(typeof peer === 'string' && store.users.has(peer), 404, 'Utilizador não encontrado');
  const at = fetched.get(`${ctx.user.id}>${peer}`);
  const k = keys.get(peer);
  return { hasSession: !!(at && k && at >= k.identitySince), success: true, remoteHasKeys: !!k };
}, AUTH);

// A deleted account's keys are no longer handed out.
store.events.on('user:deleted', ({ id }) => keys.delete(id));

route('POST', 'signal/regenerate-keys', (ctx) => {
  keys.delete(ctx.user.id);
  for (const pair of fetched.keys()) if (pair.startsWith(ctx.user.id + '>')) fetched.delete(pair);
  return counts(null);
}, AUTH);
