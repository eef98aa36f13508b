// Stand-in for the Melletia server, used by tests and the local run: the rest of the account
// area beside auth.js. Everything is real work on the in-memory state; what would go out by SMS or
// mail is written to the log (router.logOutbound).
//
// Two-factor: setup makes a TOTP secret (totp.js: RFC 6238, SHA1/30 s/6 digits) with a PNG QR of
// its otpauth:// URI and ten backup codes (kept as SHA-256, each good once); verify turns it on.
// A login then needs auth/2fa/validate with a code of the step before, now or after, or a backup
// code (the answer then carries a `warning`).
// Phone: a 6-digit code by SMS, one request per number every 60 s (the app's resend countdown),
// 10 minutes and 5 tries; the first verify of a number creates its account (user.phone, E.164).
// Social: the providers google, facebook and instagram are stand-ins. auth/{p}/url hands out
// https://<host>/oauth/{p}/authorize?state=...; fetching it answers 302 to
//   melletia://auth/callback?token=<session jwt>&provider={p}
// (with &response_type=code: ?code=<one-time code>&provider={p}, for auth/{p}/callback {code};
// an unknown or used state: ?error=<text>&provider={p}). The stand-in provider signs in as the
// email given in ?login_hint=, else as `{p}.user@{p}.example`; a provider account's id (sub) is
// that email. Accounts are matched by (provider, sub); the first sign-in creates one.
// Google ID tokens (auth/google/id-token {idToken}), as the app's Credential Manager stand-in
// makes them: an unsigned JWT, base64url(header).base64url(claims). with an empty signature:
//   header {"alg":"none","typ":"JWT"}
//   claims {"iss":"stand-in","sub":"<account id>","email":"<email>","name":"<optional>","exp":<epoch s>}
// iss must be "stand-in", sub and email non-empty strings, exp in the future.
// Biometric: a challenge is random, good once for 2 minutes; biometric/login {email, token}
// takes the challenge back as the app sends it and signs in the account named by email (or
// username) when that account turned biometrics on (biometric/enable {public_key}).
// Forgot password: a mail with a token and a 6-digit code, 30 minutes and 5 tries; a reset ends
// every session of the account.
// Sessions: one per login (auth.js); revoking one ends its token and sockets. Devices: the
// sessions' device ids; removing one ends its sessions.
// Sign-up invites: a contact invite link (contacts/invite-link, optionally with the invitee's
// email) is also the sign-up invite that invites/preview shows.
// compliance/gdpr/delete {password, code}: the password (when the account has one) and, with
// two-factor on, a code; then the account and its data go (store event 'user:deleted').
// A wrong password or code on a signed-in route is 403: 401 says the session itself is refused,
// which the app takes as an ended session.
// Routes: auth/2fa/setup|verify|validate|disable, auth/backup-codes, auth/phone/request-code|verify,
// auth/social/status, auth/{provider}/url|callback, auth/google/id-token, GET /oauth/{provider}/authorize,
// auth/biometric/challenge|enable|disable|login, auth/forgot-password, auth/reset-password,
// auth/sessions[/{id}], auth/devices[/{id}], invites/preview, compliance/gdpr/delete.
'use strict';

const crypto = require('node:crypto');
const qr = require('qr-image');
const store = require('./store');
const { route, bodyOf, check, logOutbound, HttpError } = require('./router');
const { hashPassword, checkPassword, authResponse, pendingLogins } = require('./auth');
const { verifyTotp, newSecret } = require('./totp');
const contacts = require('./contacts');

const AUTH = { auth: true };
const MIN = 60 * 1000;
const ISSUER = 'Melletia';
const PROVIDERS = ['google', 'facebook', 'instagram'];
const MAX_TRIES = 5;

const phoneCodes = new Map(); // E.164 phone -> { code, sentAt, expiresAt, tries }
const oauthStates = new Map(); // state -> { provider, expiresAt }
const oauthCodes = new Map(); // code -> { provider, email, expiresAt }
const challenges = new Map(); // biometric challenge -> { expiresAt }
const resets = new Map(); // token -> { userId, code, expiresAt, tries }

const sha256 = (t) => crypto.createHash('sha256').update(String(t)).digest('hex');
const str = (v) => (typeof v === 'string' && v.trim() ? v.trim() : null);
const sixDigits = () => String(crypto.randomInt(0, 1000000)).padStart(6, '0');
const random = (bytes) => crypto.randomBytes(bytes).toString('base64url');
const same = (given, wanted) => {
  const a = Buffer.from(String(given ?? '').trim());
  const b = Buffer.from(wanted);
  return a.length === b.length && crypto.timingSafeEqual(a, b);
};

/** Removes a one-time entry and gives it back when it had not expired, else null. */
function take(map, key) {
  const x = map.get(key);
  map.delete(key);
  return x && x.expiresAt > Date.now() ? x : null;
}

/** A new account without a password (phone and social sign-in). */
function newAccount(base, fields) {
  const stem = String(base).toLowerCase().replace(/[^a-z0-9_.]/g, '').slice(0, 20) || 'user';
  let username = stem;
  while (store.findByUsername(username)) username = stem + crypto.randomInt(1000, 100000);
  const user = {
    id: store.newId(), username, email: null, displayName: null, avatarUrl: null, passwordHash: null,
    createdAt: store.now(), preferences: {}, ...fields,
  };
  store.users.set(user.id, user);
  return user;
}

/** An account that has a password must be given it; one without has only its session to show. */
const passwordOk = async (user, password) => !user.passwordHash || checkPassword(String(password ?? ''), user.passwordHash);

// ── Two-factor ──
function newBackupCodes() {
  const codes = Array.from({ length: 10 }, () => crypto.randomBytes(5).toString('hex'));
  return [codes, codes.map(sha256)];
}

/** 'totp' for a good code, 'backup' for an unused backup code (now spent), else null. */
function secondFactor(user, code) {
  const c = String(code ?? '').trim().toLowerCase();
  if (verifyTotp(user.totp.secret, c)) return 'totp';
  const i = user.totp.backupHashes.indexOf(sha256(c));
  if (i < 0) return null;
  user.totp.backupHashes.splice(i, 1);
  return 'backup';
}

route('POST', 'auth/2fa/setup', (ctx) => {
  check(!ctx.user.totp, 409, '2FA já está activo');
  const secret = newSecret();
  const [backupCodes, backupHashes] = newBackupCodes();
  ctx.user.totpPending = { secret, backupHashes };
  const label = encodeURIComponent(`${ISSUER}:${ctx.user.username}`);
  const uri = `otpauth://totp/${label}?secret=${secret}&issuer=${ISSUER}&algorithm=SHA1&digits=6&period=30`;
  const qrCode = 'data:image/png;base64,' + qr.imageSync(uri, { type: 'png', size: 6, margin: 4 }).toString('base64');
  return { secret, qrCode, backupCodes };
}, AUTH);

route('POST', 'auth/2fa/verify', (ctx) => {
  const pending = check(ctx.user.totpPending, 400, 'Inicia primeiro a configuração do 2FA');
  check(verifyTotp(pending.secret, str(bodyOf(ctx).code)), 400, 'Código inválido');
  ctx.user.totp = pending;
  delete ctx.user.totpPending;
  return { message: '2FA activado' };
}, AUTH);

route('POST', 'auth/2fa/validate', (ctx) => {
  const b = bodyOf(ctx);
  const tempToken = String(b.tempToken ?? '');
  const p = pendingLogins.get(tempToken);
  const user = p && p.expiresAt > Date.now() && store.users.get(p.userId);
  if (!user || !user.totp) {
    pendingLogins.delete(tempToken);
    throw new HttpError(401, 'O pedido de login expirou; entra de novo');
  }
  const how = secondFactor(user, b.code);
  if (!how) {
    if (++p.tries >= MAX_TRIES) pendingLogins.delete(tempToken);
    throw new HttpError(401, 'Código inválido');
  }
  pendingLogins.delete(tempToken);
  const answer = authResponse(user, ctx.req);
  if (how === 'backup') answer.warning = `Usaste um código de recuperação; restam ${user.totp.backupHashes.length}.`;
  return answer;
});

route('POST', 'auth/2fa/disable', async (ctx) => {
  const b = bodyOf(ctx);
  check(ctx.user.totp, 400, '2FA não está activo');
  check(await passwordOk(ctx.user, b.password), 403, 'Palavra-passe incorrecta');
  check(secondFactor(ctx.user, b.code), 403, 'Código inválido');
  delete ctx.user.totp;
  return { message: '2FA desactivado' };
}, AUTH);

route('POST', 'auth/backup-codes', (ctx) => {
  check(ctx.user.totp, 400, '2FA não está activo');
  const [backupCodes, backupHashes] = newBackupCodes();
  ctx.user.totp.backupHashes = backupHashes;
  return { backupCodes };
}, AUTH);

// ── Phone ──
/** The number as the app's phone discovery hashes it: digits with a leading +. */
function e164(value) {
  const cleaned = String(value ?? '').replace(/[^\d+]/g, '');
  check(/^\+?\d+$/.test(cleaned) && cleaned.length >= 7 && cleaned.length <= 16, 400, 'Número de telefone inválido');
  return cleaned.startsWith('+') ? cleaned : '+' + cleaned;
}

route('POST', 'auth/phone/request-code', (ctx) => {
  const phone = e164(bodyOf(ctx).phone);
  const prev = phoneCodes.get(phone);
  const wait = prev ? Math.ceil((prev.sentAt + MIN - Date.now()) / 1000) : 0;
  if (wait > 0) throw new HttpError(429, `Aguarda ${wait} s para pedir outro código`);
  const code = sixDigits();
  phoneCodes.set(phone, { code, sentAt: Date.now(), expiresAt: Date.now() + 10 * MIN, tries: 0 });
  logOutbound('sms', phone, `Melletia: o teu código de acesso é ${code}. Válido 10 minutos.`);
  return { message: 'Código enviado' };
});

route('POST', 'auth/phone/verify', (ctx) => {
  const b = bodyOf(ctx);
  const phone = e164(b.phone);
  const p = phoneCodes.get(phone);
  check(p && p.expiresAt > Date.now() && p.tries < MAX_TRIES, 401, 'Código expirado; pede um novo');
  if (!same(b.code, p.code)) {
    p.tries++;
    throw new HttpError(401, 'Código inválido');
  }
  phoneCodes.delete(phone);
  const user = [...store.users.values()].find((u) => u.phone === phone) || newAccount('user' + crypto.randomInt(1000, 100000), { phone });
  return authResponse(user, ctx.req);
});

// ── Social ──
const providerOf = (ctx) => check(PROVIDERS.includes(ctx.params.provider) && ctx.params.provider, 404, 'Fornecedor desconhecido');

/** The account of a provider's account id, created at its first sign-in. */
function socialUser(provider, sub, email, name) {
  const found = [...store.users.values()].find((u) => u.social && u.social[provider] === sub);
  if (found) return found;
  const free = email && !store.findByEmail(email) ? email : null;
  return newAccount(email ? email.split('@')[0] : provider, { email: free, displayName: str(name), social: { [provider]: sub } });
}

route('GET', 'auth/social/status', () => ({ oauth: Object.fromEntries(PROVIDERS.map((p) => [p, true])) }));

route('GET', 'auth/:provider/url', (ctx) => {
  const provider = providerOf(ctx);
  const state = random(18);
  oauthStates.set(state, { provider, expiresAt: Date.now() + 10 * MIN });
  const platform = encodeURIComponent(ctx.query.platform || 'android');
  return { url: `https://${ctx.req.headers.host || 'messenger.example'}/oauth/${provider}/authorize?state=${state}&platform=${platform}` };
});

// The provider's sign-in page: no form, it signs in at once and sends the browser back to the app.
route('GET', '/oauth/:provider/authorize', (ctx) => {
  const provider = ctx.params.provider;
  const s = take(oauthStates, String(ctx.query.state ?? ''));
  const back = new URLSearchParams();
  try {
    check(s && s.provider === provider, 400, 'Pedido de login expirado ou inválido');
    const email = str(ctx.query.login_hint) || `${provider}.user@${provider}.example`;
    if (ctx.query.response_type === 'code') {
      const code = random(18);
      oauthCodes.set(code, { provider, email, expiresAt: Date.now() + 5 * MIN });
      back.set('code', code);
    } else {
      back.set('token', authResponse(socialUser(provider, email, email), ctx.req).token);
    }
  } catch (e) {
    if (!(e instanceof HttpError)) throw e;
    back.set('error', e.body.error);
  }
  back.set('provider', provider);
  ctx.status = 302;
  ctx.res.writeHead(302, { Location: 'melletia://auth/callback?' + back }).end();
});

route('POST', 'auth/:provider/callback', (ctx) => {
  const provider = providerOf(ctx);
  const c = take(oauthCodes, String(bodyOf(ctx).code ?? ''));
  check(c && c.provider === provider, 401, 'Código de autorização inválido ou expirado');
  return authResponse(socialUser(provider, c.email, c.email), ctx.req);
});

/** The claims of an ID token in the stand-in's format (see the top), else null. */
function idTokenClaims(token) {
  const parts = typeof token === 'string' ? token.split('.') : [];
  if (parts.length !== 3) return null;
  try {
    const head = JSON.parse(Buffer.from(parts[0], 'base64url'));
    const c = JSON.parse(Buffer.from(parts[1], 'base64url'));
    const ok = head.alg === 'none' && c.iss === 'stand-in' && str(c.sub) && str(c.email) && typeof c.exp === 'number' && c.exp * 1000 > Date.now();
    return ok ? c : null;
  } catch {
    return null;
  }
}

route('POST', 'auth/google/id-token', (ctx) => {
  const c = check(idTokenClaims(bodyOf(ctx).idToken), 401, 'ID token inválido');
  return authResponse(socialUser('google', c.sub, c.email.trim(), c.name), ctx.req);
});

// ── Biometric ──
route('GET', 'auth/biometric/challenge', () => {
  const challenge = random(32);
  challenges.set(challenge, { expiresAt: Date.now() + 2 * MIN });
  return { challenge };
});

route('POST', 'auth/biometric/enable', (ctx) => {
  const publicKey = check(str(bodyOf(ctx).public_key), 400, 'public_key é obrigatório');
  ctx.user.biometric = { publicKey, deviceId: ctx.session.deviceId, enabledAt: store.now() };
  return { message: 'Biometria activada' };
}, AUTH);

route('POST', 'auth/biometric/disable', (ctx) => {
  delete ctx.user.biometric;
  return { message: 'Biometria desactivada' };
}, AUTH);

route('POST', 'auth/biometric/login', (ctx) => {
  const b = bodyOf(ctx);
  check(take(challenges, String(b.token ?? '')), 401, 'Challenge biométrico inválido ou expirado');
  const user = str(b.email) && store.findByLogin(str(b.email));
  check(user && user.biometric, 401, 'O login biométrico não está activo nesta conta');
  return authResponse(user, ctx.req);
});

// ── Forgot / reset password ──
route('POST', 'auth/forgot-password', (ctx) => {
  const email = check(str(bodyOf(ctx).email), 400, 'Email é obrigatório');
  const user = store.findByEmail(email);
  if (user) {
    for (const [t, r] of resets) if (r.userId === user.id) resets.delete(t);
    const token = crypto.randomBytes(8).toString('hex');
    const code = sixDigits();
    resets.set(token, { userId: user.id, code, expiresAt: Date.now() + 30 * MIN, tries: 0 });
    logOutbound('email', user.email, `Recuperação da palavra-passe Melletia. Token: ${token} Código: ${code} (válidos 30 minutos)`);
  }
  return { message: 'Se existir uma conta com este email, enviámos-lhe o token e o código de recuperação' };
});

route('POST', 'auth/reset-password', async (ctx) => {
  const b = bodyOf(ctx);
  const token = String(b.token ?? '').trim();
  const r = resets.get(token);
  check(r && r.expiresAt > Date.now() && r.tries < MAX_TRIES && store.users.has(r.userId), 400, 'Token inválido ou expirado');
  if (!same(b.code, r.code)) {
    r.tries++;
    throw new HttpError(400, 'Código inválido');
  }
  check(typeof b.newPassword === 'string' && b.newPassword, 400, 'A nova palavra-passe é obrigatória');
  resets.delete(token);
  const user = store.users.get(r.userId);
  user.passwordHash = await hashPassword(b.newPassword);
  for (const s of [...store.sessions.values()]) if (s.userId === user.id) store.revokeSession(s.id);
  return { message: 'Palavra-passe actualizada' };
});

// ── Sessions and devices ──
const sessionsOf = (user) => [...store.sessions.values()].filter((s) => s.userId === user.id);
const platformOf = (ua) => (/android|okhttp|dalvik/i.test(ua) ? 'android' : /iphone|ipad|ios/i.test(ua) ? 'ios' : 'web');

route('GET', 'auth/sessions', (ctx) => ({
  sessions: sessionsOf(ctx.user).map((s) => ({
    id: s.id, device: s.device, ip: String(s.ip || '').replace(/^::ffff:/, '') || null, location: null,
    lastActiveAt: s.lastActiveAt, current: s.id === ctx.session.id,
  })),
}), AUTH);

route('DELETE', 'auth/sessions/:id', (ctx) => {
  const s = store.sessions.get(ctx.params.id);
  check(s && s.userId === ctx.user.id, 404, 'Sessão não encontrada');
  store.revokeSession(s.id);
  return { message: 'Sessão terminada' };
}, AUTH);

route('GET', 'auth/devices', (ctx) => ({
  devices: sessionsOf(ctx.user).map((s) => ({
    id: s.deviceId, device_name: s.device, platform: platformOf(s.device),
    trusted: !!ctx.user.biometric && ctx.user.biometric.deviceId === s.deviceId, last_seen_at: s.lastActiveAt,
  })),
}), AUTH);

route('DELETE', 'auth/devices/:id', (ctx) => {
  const ended = sessionsOf(ctx.user).filter((s) => s.deviceId === ctx.params.id);
  check(ended.length, 404, 'Dispositivo não encontrado');
  ended.forEach((s) => store.revokeSession(s.id));
  if (ctx.user.biometric && ctx.user.biometric.deviceId === ctx.params.id) delete ctx.user.biometric;
  return { message: 'Dispositivo removido' };
}, AUTH);

// ── Sign-up invites ──
route('GET', 'invites/preview', (ctx) => {
  const invite = contacts.inviteOf(String(ctx.query.token ?? ''));
  const inviter = invite && store.users.get(invite.userId);
  if (!inviter) return { valid: false };
  return { valid: true, inviterName: store.labelOf(inviter), inviterEmail: inviter.email, orgName: null, inviteeEmail: invite.email || null };
});

// ── Account deletion ──
route('POST', 'compliance/gdpr/delete', async (ctx) => {
  const b = bodyOf(ctx);
  const user = ctx.user;
  check(await passwordOk(user, b.password), 403, 'Palavra-passe incorrecta');
  if (user.totp) {
    // The app asks for the code when the error names 2FA.
    check(str(b.code), 403, 'Código 2FA necessário');
    check(secondFactor(user, b.code), 403, 'Código 2FA inválido');
  }
  for (const s of sessionsOf(user)) store.revokeSession(s.id);
  store.users.delete(user.id);
  if (user.phone) phoneCodes.delete(user.phone);
  for (const [t, r] of resets) if (r.userId === user.id) resets.delete(t);
  for (const [t, p] of pendingLogins) if (p.userId === user.id) pendingLogins.delete(t);
  store.events.emit('user:deleted', user);
  return { message: 'Conta eliminada' };
}, AUTH);
