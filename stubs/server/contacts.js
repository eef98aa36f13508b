// Stand-in for the Melletia server, used by tests and the local run: contacts. Adding someone
// sends them a request (or accepts theirs); accepting makes both contacts of each other. Each
// side keeps its own favourite / nickname / block marks. An invite link or a scanned QR token
// makes the two contacts at once. Phone discovery matches SHA-256 hex hashes of E.164 numbers
// against the users' `phone` field (set by phone sign-in; users without one never match).
// Presence (socket.js) is narrowed to contacts and conversation partners, minus blocks.
// Routes: contacts (GET, POST), contacts/{id}/nickname|favorite|block (PUT), contacts/{id}
// (DELETE), contacts/search, contacts/requests[/{id}/accept|reject], contacts/invite-link,
// contacts/invite-accept, contacts/qr, contacts/qr-scan, contacts/phone-discovery.
'use strict';

const crypto = require('node:crypto');
const store = require('./store');
const { route, bodyOf, check, logOutbound } = require('./router');
const socket = require('./socket');
const { preferencesOf } = require('./users');

const book = new Map(); // ownerId -> Map(userId -> { contact, favorite, blocked, nickname, addedAt })
const requests = new Map(); // id -> { id, from, to, message, createdAt }
const tokens = new Map(); // token -> { kind: 'invite'|'qr', userId, expiresAt, email? }

const AUTH = { auth: true };
const DAY = 86400 * 1000;

const entriesOf = (owner) => book.get(owner) || book.set(owner, new Map()).get(owner);
const entry = (owner, userId) => entriesOf(owner).get(userId);
const isContact = (owner, userId) => !!(entry(owner, userId) || {}).contact;
const blocks = (a, b) => !!(entry(a, b) || {}).blocked;
const isBlocked = (a, b) => blocks(a, b) || blocks(b, a);

function mark(owner, userId, changes) {
  const e = entry(owner, userId) || { contact: false, favorite: false, blocked: false, nickname: null, addedAt: store.now() };
  entriesOf(owner).set(userId, Object.assign(e, changes));
  return e;
}

/** Makes a and b contacts of each other and drops the requests between them. */
function befriend(a, b) {
  for (const [x, y] of [[a, b], [b, a]]) if (!isContact(x, y)) mark(x, y, { contact: true, addedAt: store.now() });
  for (const r of requests.values()) if ((r.from === a && r.to === b) || (r.from === b && r.to === a)) requests.delete(r.id);
}

function lastSeenMs(u) {
  if (socket.isOnline(u.id) || !preferencesOf(u).lastSeenVisible) return null;
  const at = socket.lastSeen.get(u.id);
  return at ? Date.parse(at) : null;
}

function contactDto(owner, userId) {
  const u = store.users.get(userId);
  const e = entry(owner, userId);
  return {
    id: u.id, username: u.username, email: u.email, display_name: u.displayName, avatar_url: u.avatarUrl,
    is_favorite: e.favorite, is_blocked: e.blocked, nickname: e.nickname, added_at: e.addedAt, last_seen_ms: lastSeenMs(u),
  };
}

const searchUserDto = (u, showEmail) => ({
  id: u.id, username: u.username, email: showEmail ? u.email : null, display_name: u.displayName, avatar_url: u.avatarUrl, created_at: u.createdAt,
});

const targetUser = (id) => check(typeof id === 'string' && store.users.get(id), 404, 'Utilizador não encontrado');

function newToken(kind, userId, days) {
  const token = crypto.randomBytes(18).toString('base64url');
  const t = { kind, userId, expiresAt: new Date(Date.now() + days * DAY).toISOString() };
  tokens.set(token, t);
  return [token, t];
}

/** The user a token of that kind names; 404 unknown, 410 expired, 400 one's own. */
function redeem(ctx, kind, token) {
  const t = tokens.get(token);
  check(t && t.kind === kind && store.users.has(t.userId), 404, 'Código inválido');
  check(t.expiresAt > store.now(), 410, 'Código expirado');
  check(t.userId !== ctx.user.id, 400, 'Este código é teu');
  befriend(ctx.user.id, t.userId);
  return { contact: contactDto(ctx.user.id, t.userId) };
}

const digits = (s) => String(s || '').replace(/[^\d+]/g, '');

route('GET', 'contacts', (ctx) => {
  const me = ctx.user.id;
  const list = [...entriesOf(me)].filter(([id, e]) => (e.contact || e.blocked) && store.users.has(id)).map(([id]) => contactDto(me, id));
  return { contacts: list };
}, AUTH);

route('POST', 'contacts', (ctx) => {
  const me = ctx.user.id;
  const b = bodyOf(ctx);
  const other = targetUser(b.contactId);
  check(other.id !== me, 400, 'Não te podes adicionar a ti próprio');
  check(!isContact(me, other.id), 409, 'Já é um contacto');
  const theirs = [...requests.values()].find((r) => r.from === other.id && r.to === me);
  if (theirs) {
    befriend(me, other.id);
    return { status: 'accepted', contact: contactDto(me, other.id) };
  }
  let mine = [...requests.values()].find((r) => r.from === me && r.to === other.id);
  if (!mine) {
    mine = { id: store.newId(), from: me, to: other.id, message: typeof b.message === 'string' ? b.message : null, createdAt: store.now() };
    requests.set(mine.id, mine);
    ctx.status = 201;
  }
  return { status: 'pending', request_id: mine.id };
}, AUTH);

for (const [field, key, valid] of [
  ['favorite', 'favorite', (v) => typeof v === 'boolean'],
  ['block', 'blocked', (v) => typeof v === 'boolean'],
  ['nickname', 'nickname', (v) => v === null || v === undefined || (typeof v === 'string' && v.trim().length <= 50)],
]) {
  route('PUT', `contacts/:id/${field}`, (ctx) => {
    const me = ctx.user.id;
    const other = targetUser(ctx.params.id);
    const v = bodyOf(ctx)[key];
    check(valid(v), 400, `Valor inválido para ${key}`);
    // Anyone can be blocked; the other marks need a contact.
    if (key === 'blocked') check(other.id !== me, 400, 'Não te podes bloquear');
    else check(isContact(me, other.id), 404, 'Contacto não encontrado');
    mark(me, other.id, { [key]: key === 'nickname' ? (v && v.trim()) || null : v });
    return { contact: contactDto(me, other.id) };
  }, AUTH);
}

route('DELETE', 'contacts/:id', (ctx) => {
  check(entriesOf(ctx.user.id).delete(ctx.params.id), 404, 'Contacto não encontrado');
  return { success: true };
}, AUTH);

route('GET', 'contacts/search', (ctx) => {
  const me = ctx.user.id;
  const q = (ctx.query.q || '').trim().toLowerCase();
  if (!q) return { users: [] };
  const phone = digits(q).replace(/^\+/, '');
  const users = [];
  for (const u of store.users.values()) {
    if (u.id === me || blocks(u.id, me)) continue;
    const byEmail = !!u.email && u.email.toLowerCase() === q;
    const byPhone = phone.length >= 7 && !!u.phone && digits(u.phone).replace(/^\+/, '') === phone;
    if (byEmail || byPhone || u.username.toLowerCase().includes(q) || (u.displayName || '').toLowerCase().includes(q)) users.push(searchUserDto(u, byEmail));
  }
  return { users: users.slice(0, 20) };
}, AUTH);

route('GET', 'contacts/requests', (ctx) => {
  const me = ctx.user.id;
  const list = [...requests.values()].filter((r) => r.to === me && store.users.has(r.from) && !blocks(me, r.from)).map((r) => {
    const u = store.users.get(r.from);
    return {
      id: r.id, sender_id: u.id, sender_username: u.username, sender_display_name: u.displayName,
      sender_avatar_url: u.avatarUrl, message: r.message, created_at: r.createdAt,
    };
  });
  return { requests: list };
}, AUTH);

for (const action of ['accept', 'reject']) {
  route('POST', `contacts/requests/:id/${action}`, (ctx) => {
    const r = requests.get(ctx.params.id);
    check(r && r.to === ctx.user.id, 404, 'Pedido não encontrado');
    requests.delete(r.id);
    if (action === 'reject') return { success: true };
    befriend(r.to, r.from);
    return { success: true, contact: store.users.has(r.from) ? contactDto(r.to, r.from) : null };
  }, AUTH);
}

// Optional body { email } or { phone }: the link is also sent there.
route('POST', 'contacts/invite-link', (ctx) => {
  const [token, t] = newToken('invite', ctx.user.id, 7);
  const url = 'melletia://invite/' + token;
  const { email, phone } = bodyOf(ctx);
  const text = `${store.labelOf(ctx.user)} convidou-te para o Melletia: ${url}`;
  if (typeof email === 'string' && /^[^\s@]+@[^\s@]+$/.test(email.trim())) {
    t.email = email.trim(); // the invitee a sign-up invite names (account.js, invites/preview)
    logOutbound('email', t.email, text);
  } else if (typeof phone === 'string' && digits(phone).length >= 7) logOutbound('sms', digits(phone), text);
  return { url, token, expires_at: t.expiresAt };
}, AUTH);

route('POST', 'contacts/invite-accept', (ctx) => {
  const b = bodyOf(ctx);
  const token = check(typeof (b.token ?? b.code) === 'string' && (b.token ?? b.code).trim(), 400, 'token é obrigatório');
  return redeem(ctx, 'invite', token);
}, AUTH);

const QR_PREFIX = 'melletia://contacts/qr/';

route('GET', 'contacts/qr', (ctx) => {
  let found = [...tokens].find(([, t]) => t.kind === 'qr' && t.userId === ctx.user.id && t.expiresAt > store.now());
  if (!found) found = newToken('qr', ctx.user.id, 1);
  const [token, t] = found;
  return { token, qr_data: QR_PREFIX + token, payload: null, expires_at: t.expiresAt };
}, AUTH);

route('POST', 'contacts/qr-scan', (ctx) => {
  const data = check(typeof bodyOf(ctx).qr_data === 'string' && bodyOf(ctx).qr_data.trim(), 400, 'qr_data é obrigatório');
  return redeem(ctx, 'qr', data.startsWith(QR_PREFIX) ? data.slice(QR_PREFIX.length) : data);
}, AUTH);

route('POST', 'contacts/phone-discovery', (ctx) => {
  const me = ctx.user.id;
  const b = bodyOf(ctx);
  const hashes = b.hashes ?? b.phones;
  check(Array.isArray(hashes) && hashes.length <= 1000 && hashes.every((h) => typeof h === 'string'), 400, 'hashes inválidos');
  const wanted = new Set(hashes.map((h) => h.toLowerCase()));
  const matches = [];
  for (const u of store.users.values()) {
    if (u.id === me || !u.phone || blocks(u.id, me)) continue;
    const hash = crypto.createHash('sha256').update(u.phone).digest('hex');
    if (wanted.has(hash)) matches.push({ id: u.id, username: u.username, displayName: u.displayName, avatarUrl: u.avatarUrl, hash, isContact: isContact(me, u.id) });
  }
  return { matches };
}, AUTH);

// Presence goes to contacts and conversation partners, never across a block.
store.setPeersOf((userId) => {
  const peers = require('./messages').conversationPeers(userId);
  for (const [id, e] of entriesOf(userId)) if (e.contact) peers.add(id);
  for (const [owner, entries] of book) if ((entries.get(userId) || {}).contact) peers.add(owner);
  return [...peers].filter((id) => store.users.has(id) && !isBlocked(userId, id));
});

/** An unexpired invite-link token's record ({ userId, expiresAt, email? }), else null. */
function inviteOf(token) {
  const t = tokens.get(token);
  return t && t.kind === 'invite' && t.expiresAt > store.now() ? t : null;
}

// A deleted account leaves no contacts, requests or tokens behind.
store.events.on('user:deleted', ({ id }) => {
  book.delete(id);
  for (const entries of book.values()) entries.delete(id);
  for (const r of requests.values()) if (r.from === id || r.to === id) requests.delete(r.id);
  for (const [token, t] of tokens) if (t.userId === id) tokens.delete(token);
});

module.exports = { isBlocked, isContact, inviteOf };
