// Stand-in for the Melletia server, used by tests and the local run: accounts and sessions.
// Passwords are hashed with scrypt; a session is a JWT (HS256, signed with a secret made at
// each start) naming a server-side session, so logout revokes it. A suspended account (admin.js)
// gets no new session. Login of an account with two-factor on (account.js) answers
// { requiresTOTP: true, tempToken } instead; auth/2fa/validate finishes it. Routes: csrf-token,
// auth/register, auth/login, auth/me (GET, PATCH), auth/logout.
'use strict';

const crypto = require('node:crypto');
const { promisify } = require('node:util');
const store = require('./store');
const { route, setAuthenticator, HttpError } = require('./router');

const scrypt = promisify(crypto.scrypt);
const SECRET = crypto.randomBytes(32);
const TOKEN_DAYS = 30;
const TEMP_TOKEN_MS = 5 * 60 * 1000;
const pendingLogins = new Map(); // tempToken -> { userId, expiresAt, tries }: password given, second factor awaited

const b64url = (data) => Buffer.from(data).toString('base64url');
const sign = (text) => crypto.createHmac('sha256', SECRET).update(text).digest();

function signJwt(payload) {
  const head = b64url(JSON.stringify({ alg: 'HS256', typ: 'JWT' })) + '.' + b64url(JSON.stringify(payload));
  return head + '.' + sign(head).toString('base64url');
}

/** The payload of a well-signed, unexpired token, else null. */
function verifyJwt(token) {
  const parts = String(token).split('.');
  if (parts.length !== 3) return null;
  try {
    const header = JSON.parse(Buffer.from(parts[0], 'base64url'));
    const given = Buffer.from(parts[2], 'base64url');
    const expected = sign(parts[0] + '.' + parts[1]);
    if (header.alg !== 'HS256' || given.length !== expected.length || !crypto.timingSafeEqual(given, expected)) return null;
    const payload = JSON.parse(Buffer.from(parts[1], 'base64url'));
    return typeof payload.exp === 'number' && payload.exp * 1000 > Date.now() ? payload : null;
  } catch {
    return null;
  }
}

/** { user, session } for a token naming a live session, else null. */
function authenticateToken(token) {
  const payload = token && verifyJwt(token);
  const session = payload && store.sessions.get(payload.sid);
  const user = session && session.userId === payload.sub && store.users.get(session.userId);
  if (!user) return null;
  session.lastActiveAt = new Date().toISOString();
  return { user, session };
}

setAuthenticator((header) => {
  const m = /^Bearer\s+(\S+)$/i.exec(header || '');
  return m ? authenticateToken(m[1]) : null;
});

async function hashPassword(password) {
  const salt = crypto.randomBytes(16);
  const hash = await scrypt(password, salt, 64);
  return salt.toString('hex') + ':' + hash.toString('hex');
}

async function checkPassword(password, stored) {
  if (!stored) return false; // phone and social accounts have no password
  const [salt, hash] = stored.split(':').map((h) => Buffer.from(h, 'hex'));
  return crypto.timingSafeEqual(await scrypt(password, salt, 64), hash);
}

/** Starts a session for the user and builds the AuthResponse the app reads. */
function authResponse(user, req) {
  if (user.status === 'suspended') throw new HttpError(403, 'Conta suspensa');
  const session = store.createSession(user.id, req);
  const iat = Math.floor(Date.now() / 1000);
  const token = signJwt({ sub: user.id, sid: session.id, iat, exp: iat + TOKEN_DAYS * 86400 });
  return { token, user: store.publicUser(user), deviceId: session.deviceId };
}

const text = (v) => (typeof v === 'string' && v.trim() ? v.trim() : null);

/** An optional string field: absent → undefined, null/blank → null, other types → 400. */
function optionalText(body, key) {
  const v = body[key];
  if (v === undefined || v === null) return v;
  if (typeof v !== 'string') throw new HttpError(400, `Campo inválido: ${key}`);
  return text(v);
}

const isObject = (b) => b && typeof b === 'object' && !Array.isArray(b);

route('GET', 'csrf-token', (ctx) => {
  const csrfToken = crypto.randomBytes(24).toString('base64url');
  ctx.res.setHeader('Set-Cookie', `csrf_token=${csrfToken}; Path=/; Secure; HttpOnly; SameSite=Strict`);
  return { csrfToken };
});

route('POST', 'auth/register', async (ctx) => {
  const body = isObject(ctx.body) ? ctx.body : {};
  const username = text(body.username);
  const password = typeof body.password === 'string' && body.password ? body.password : null;
  if (!username || !password) throw new HttpError(400, 'Username e palavra-passe são obrigatórios');
  const email = optionalText(body, 'email') ?? null;
  const displayName = optionalText(body, 'displayName') ?? null;
  if (email && !/^[^\s@]+@[^\s@]+$/.test(email)) throw new HttpError(400, 'Email inválido');
  if (store.findByUsername(username)) throw new HttpError(409, 'Este username já está em uso');
  if (email && store.findByEmail(email)) throw new HttpError(409, 'Este email já está registado');
  const user = {
    id: store.newId(), username, email, displayName, avatarUrl: null,
    passwordHash: await hashPassword(password), createdAt: new Date().toISOString(), preferences: {},
  };
  // Re-checked after the await: two registrations for one name may run side by side.
  if (store.findByUsername(username) || (email && store.findByEmail(email))) throw new HttpError(409, 'Este username ou email já está em uso');
  store.users.set(user.id, user);
  ctx.status = 201;
  return authResponse(user, ctx.req);
});

route('POST', 'auth/login', async (ctx) => {
  const body = isObject(ctx.body) ? ctx.body : {};
  const login = text(body.email);
  if (!login || typeof body.password !== 'string' || !body.password) throw new HttpError(400, 'Email e palavra-passe são obrigatórios');
  const user = store.findByLogin(login);
  if (!user || !(await checkPassword(body.password, user.passwordHash))) throw new HttpError(401, 'Credenciais inválidas');
  if (user.status === 'suspended') throw new HttpError(403, 'Conta suspensa');
  if (user.totp) {
    const tempToken = crypto.randomBytes(24).toString('base64url');
    pendingLogins.set(tempToken, { userId: user.id, expiresAt: Date.now() + TEMP_TOKEN_MS, tries: 0 });
    return { requiresTOTP: true, tempToken };
  }
  return authResponse(user, ctx.req);
});

route('GET', 'auth/me', (ctx) => ({ user: store.publicUser(ctx.user) }), { auth: true });

route('PATCH', 'auth/me', (ctx) => {
  const body = isObject(ctx.body) ? ctx.body : {};
  const email = optionalText(body, 'email');
  const displayName = optionalText(body, 'displayName');
  const avatarUrl = optionalText(body, 'avatarUrl');
  if (email && !/^[^\s@]+@[^\s@]+$/.test(email)) throw new HttpError(400, 'Email inválido');
  const owner = email && store.findByEmail(email);
  if (owner && owner.id !== ctx.user.id) throw new HttpError(409, 'Este email já está registado');
  if (email !== undefined) ctx.user.email = email;
  if (displayName !== undefined) ctx.user.displayName = displayName;
  if (avatarUrl !== undefined) ctx.user.avatarUrl = avatarUrl;
  return { user: store.publicUser(ctx.user) };
}, { auth: true });

route('POST', 'auth/logout', (ctx) => {
  store.revokeSession(ctx.session.id);
  return { message: 'Sessão terminada' };
}, { auth: true });

module.exports = { authenticateToken, hashPassword, checkPassword, authResponse, pendingLogins };
