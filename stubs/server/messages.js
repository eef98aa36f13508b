// Stand-in for the Melletia server, used by tests and the local run: conversations and messages.
// 1:1 and group conversations (groups.js makes the latter) with per-user unread counts, archive
// and pin; messages kept as the app sends them (an end-to-end message is stored as the ciphertext
// it arrives as) with edit, delete for me or for everyone, forward, per-participant receipts,
// reactions, pins, view limits, disappearing timers and search over plain-text messages.
// Routes: conversations (GET, POST), conversations/{id}/archive|pin (POST, DELETE), messages/...
// A forward is the server's copy of a message (messages/forward) or a new message naming the one it
// forwards (forwardedFrom), as the app sends an end-to-end text sealed anew for its target.
// Socket: takes typing:start / typing:stop (relayed as typing:status) and message:read; sends
// message:received|edited|deleted|reaction|pinned|unpinned|read and message:pattern_detected to
// the other participants' rooms. Timestamps are ISO strings in REST bodies, epoch ms in events.
'use strict';

const store = require('./store');
const { route, bodyOf, check } = require('./router');
const socket = require('./socket');
const { preferencesOf } = require('./users');
const contacts = require('./contacts');

// id -> { id, isGroup, groupId, groupName, participants: Set, createdAt, archivedBy: Set,
//         pinnedBy: Set, ttlSeconds, messages: [] (oldest first) }
const conversations = new Map();
const messages = new Map(); // id -> message record, see postMessage

const AUTH = { auth: true };
const iso = (ms) => new Date(ms).toISOString();
const pref = (userId, key) => preferencesOf(store.users.get(userId) || { preferences: {} })[key];

// The app's own test for "this content is an encrypted envelope".
const looksEncrypted = (c) => /^\s*\{/.test(c || '') &&
  ((c.includes('"type"') && c.includes('"body"')) || (c.includes('"iv"') && c.includes('"ciphertext"')));
const isPlainText = (m) => m.messageType === 'text' && typeof m.content === 'string' && !looksEncrypted(m.content);

const PREVIEW = { image: '📷 Imagem', video: '🎥 Vídeo', audio: '🎤 Áudio', file: '📎 Ficheiro', location: '📍 Localização' };
const previewOf = (m) => (isPlainText(m) ? m.content : m.messageType === 'text' ? '🔒 Mensagem cifrada' : PREVIEW[m.messageType] || '📎 Anexo');

function createConversation(participantIds, extra = {}) {
  const c = {
    id: store.newId(), isGroup: false, groupId: null, groupName: null, participants: new Set(participantIds),
    createdAt: store.now(), archivedBy: new Set(), pinnedBy: new Set(), ttlSeconds: 0, messages: [], ...extra,
  };
  conversations.set(c.id, c);
  return c;
}

function removeConversation(id) {
  const c = conversations.get(id);
  if (!c) return;
  c.messages.forEach((m) => messages.delete(m.id));
  conversations.delete(id);
}

/** The conversation when userId takes part in it, else 404. */
function conversationOf(userId, id) {
  const c = conversations.get(id);
  return check(c && c.participants.has(userId) && c, 404, 'Conversa não encontrada');
}

const visibleTo = (m, userId) => !m.hiddenFor.has(userId);

/** A message the user can see, else 404. */
function messageOf(userId, id) {
  const m = messages.get(id);
  const c = m && conversations.get(m.conversationId);
  return check(c && c.participants.has(userId) && visibleTo(m, userId) && m, 404, 'Mensagem não encontrada');
}

function emitToOthers(conv, userId, event, payload) {
  for (const id of conv.participants) if (id !== userId) socket.emitToUser(id, event, payload);
}

/** A reader's read time, unless the reader turned read receipts off. */
const shownReadAt = (userId, r) => (r.readAt && pref(userId, 'readReceipts') ? r.readAt : null);

/** For the sender: the time every recipient had it (null until then). */
function allBy(m, pick) {
  const times = [...m.receipts].map(([id, r]) => pick(id, r));
  return times.length && times.every(Boolean) ? times.sort().pop() : null;
}

const reactionsOf = (m) => [...m.reactions].filter(([, u]) => u.size).map(([emoji, u]) => ({ emoji, count: u.size, users: [...u] }));

/** The MessageDto the app reads, as seen by viewer. mediaUrl carries the media key. */
function messageDto(m, viewer) {
  const mine = m.senderId === viewer;
  const own = m.receipts.get(viewer) || {};
  return {
    id: m.id, conversationId: m.conversationId, senderId: m.senderId, content: m.content, messageType: m.messageType,
    createdAt: m.createdAt, editedAt: m.editedAt, expiresAt: m.expiresAt,
    deliveredAt: mine ? allBy(m, (id, r) => r.deliveredAt) : own.deliveredAt || null,
    readAt: mine ? allBy(m, shownReadAt) : own.readAt || null,
    replyToId: m.replyToId, forwardedFrom: m.forwardedFrom,
    mediaUrl: m.mediaKey, mediaType: m.mediaType, thumbnailUrl: m.thumbnailKey, mediaSize: m.mediaSize,
    viewLimit: m.viewLimit, viewedCount: mine ? [...m.views.values()].reduce((a, b) => a + b, 0) : m.views.get(viewer) || 0,
    isPinned: !!m.pinned, pinnedBy: m.pinned && m.pinned.by, pinnedAt: m.pinned && m.pinned.at,
    reactions: reactionsOf(m),
  };
}

const unreadCount = (c, userId) => c.messages.filter((m) => visibleTo(m, userId) && m.receipts.has(userId) && !m.receipts.get(userId).readAt).length;

function titleFor(c, viewer) {
  if (c.isGroup) return c.groupName || 'Grupo';
  const other = [...c.participants].find((id) => id !== viewer);
  return store.labelOf(store.users.get(other)) || 'Conversa';
}

function conversationDto(c, viewer) {
  const last = c.messages.filter((m) => visibleTo(m, viewer)).pop();
  return {
    id: c.id, is_group: c.isGroup, group_id: c.groupId, group_name: c.groupName,
    last_message_at: last ? last.createdAt : null, last_message_preview: last ? previewOf(last) : null,
    unread_count: unreadCount(c, viewer), is_archived: c.archivedBy.has(viewer), is_pinned: c.pinnedBy.has(viewer),
    disappearing_ttl_seconds: c.ttlSeconds, created_at: c.createdAt,
    participants: [...c.participants].map((id) => store.users.get(id)).filter(Boolean).map(store.participantOf),
  };
}

// ── Pattern detection over plain-text messages (recipients with patternDetection on) ──
const RULES = [
  { name: 'pedido de código', type: 'phishing', weight: 0.5, re: /(envi|mand|diz|partilh|pass|send|share)\w*\b.{0,40}\b(c[oó]digo|code|pin|otp|sms)\b/i },
  { name: 'pedido de palavra-passe', type: 'phishing', weight: 0.4, re: /\b(palavra[- ]passe|password|senha|credenciais)\b/i },
  { name: 'pedido de pagamento', type: 'fraude', weight: 0.35, re: /\b(iban|mb ?way|transfer[eê]ncia|pagamento|multibanco|bitcoin|cripto\w*)\b/i },
  { name: 'urgência', type: 'engenharia social', weight: 0.25, re: /\b(urgente|imediatamente|hoje mesmo|[uú]ltimo aviso|bloquead[ao]|suspens[ao])\b/i },
  { name: 'ligação externa', type: 'phishing', weight: 0.2, re: /(https?:\/\/\S+|\bbit\.ly\/|\btinyurl\.com\/)/i },
];

function detectPatterns(c, m) {
  if (!isPlainText(m)) return;
  const hits = RULES.filter((r) => r.re.test(m.content)).sort((a, b) => b.weight - a.weight);
  const confidence = Math.min(1, Math.round(hits.reduce((s, r) => s + r.weight, 0) * 100) / 100);
  if (confidence < 0.5) return;
  const payload = {
    conversationId: c.id, messageId: m.id, senderId: m.senderId, pattern: hits[0].name, detectionType: hits[0].type,
    severity: confidence >= 0.8 ? 'high' : confidence >= 0.6 ? 'medium' : 'low', confidence, rules: hits.map((r) => r.name),
  };
  for (const id of m.receipts.keys()) if (pref(id, 'patternDetection') !== 'off') socket.emitToUser(id, 'message:pattern_detected', payload);
}

/** Stores a message from senderId and sends message:received to the other participants. */
function postMessage(c, senderId, f) {
  const at = Date.now();
  const m = {
    id: store.newId(), conversationId: c.id, senderId, content: f.content ?? null, messageType: f.messageType || 'text',
    mediaKey: f.mediaKey || null, mediaType: f.mediaType || null, thumbnailKey: f.thumbnailKey || null,
    mediaSize: f.mediaKey ? require('./media').sizeOf(f.mediaKey) : null, viewLimit: f.viewLimit || null, views: new Map(),
    replyToId: f.replyToId || null, forwardedFrom: f.forwardedFrom || null, createdAt: iso(at), editedAt: null,
    expiresAt: c.ttlSeconds > 0 ? iso(at + c.ttlSeconds * 1000) : null, pinned: null, reactions: new Map(), hiddenFor: new Set(),
    receipts: new Map([...c.participants].filter((id) => id !== senderId).map((id) => [id, { deliveredAt: null, readAt: null }])),
  };
  messages.set(m.id, m);
  c.messages.push(m);
  for (const [id, r] of m.receipts) {
    if (socket.isOnline(id)) r.deliveredAt = m.createdAt;
    socket.emitToUser(id, 'message:received', { ...messageDto(m, id), messageId: m.id, timestamp: at });
  }
  detectPatterns(c, m);
  store.events.emit('message:posted', c, m);
  return m;
}

/** Marks m and every earlier message to userId in its conversation read; tells the others. */
function markRead(m, userId) {
  const c = conversations.get(m.conversationId);
  const readAt = Date.now();
  for (const x of c.messages) {
    const r = x.receipts.get(userId);
    if (r && !r.readAt && visibleTo(x, userId)) {
      r.readAt = iso(readAt);
      r.deliveredAt = r.deliveredAt || r.readAt;
      if (pref(userId, 'readReceipts')) emitToOthers(c, userId, 'message:read', { messageId: x.id, conversationId: c.id, readBy: userId, readAt });
    }
    if (x === m) break;
  }
  return unreadCount(c, userId);
}

function deleteForEveryone(m, byUserId) {
  const c = conversations.get(m.conversationId);
  messages.delete(m.id);
  c.messages.splice(c.messages.indexOf(m), 1);
  emitToOthers(c, byUserId, 'message:deleted', { messageId: m.id, conversationId: c.id, forEveryone: true });
}

// Disappearing messages: whatever passed its expiresAt goes, for everyone; for a recipient in
// paranoid mode who read it, that counts as a wipe (panic.js expireMessage).
setInterval(() => {
  const t = store.now();
  for (const m of [...messages.values()]) if (m.expiresAt && m.expiresAt <= t) {
    deleteForEveryone(m, null);
    for (const [id, r] of m.receipts) if (r.readAt) require('./panic').expireMessage(id, m.id, m.conversationId);
  }
}, 1000).unref();

const text = (v) => (typeof v === 'string' ? v : null);

// ── Conversations ──
route('GET', 'conversations', (ctx) => {
  const me = ctx.user.id;
  const list = [...conversations.values()].filter((c) => c.participants.has(me)).map((c) => conversationDto(c, me));
  const key = (d) => d.last_message_at || d.created_at;
  list.sort((a, b) => (b.is_pinned - a.is_pinned) || key(b).localeCompare(key(a)));
  return { conversations: list };
}, AUTH);

route('POST', 'conversations', (ctx) => {
  const me = ctx.user.id;
  const ids = bodyOf(ctx).participantIds;
  check(Array.isArray(ids) && ids.length && ids.every((id) => typeof id === 'string'), 400, 'participantIds é obrigatório');
  const others = [...new Set(ids)].filter((id) => id !== me);
  check(others.length, 400, 'Indica pelo menos outro participante');
  check(others.every((id) => store.users.has(id)), 404, 'Utilizador não encontrado');
  check(!others.some((id) => contacts.isBlocked(me, id)), 403, 'Não é possível conversar com este utilizador');
  if (others.length === 1) {
    const found = [...conversations.values()].find((c) => !c.isGroup && c.participants.size === 2 &&
      c.participants.has(me) && c.participants.has(others[0]));
    if (found) return { conversation: conversationDto(found, me) };
  }
  ctx.status = 201;
  return { conversation: conversationDto(createConversation([me, ...others], { isGroup: others.length > 1 }), me) };
}, AUTH);

for (const [kind, set] of [['archive', 'archivedBy'], ['pin', 'pinnedBy']]) {
  route('POST', `conversations/:id/${kind}`, (ctx) => {
    const c = conversationOf(ctx.user.id, ctx.params.id);
    c[set].add(ctx.user.id);
    return { conversation: conversationDto(c, ctx.user.id) };
  }, AUTH);
  route('DELETE', `conversations/:id/${kind}`, (ctx) => {
    const c = conversationOf(ctx.user.id, ctx.params.id);
    c[set].delete(ctx.user.id);
    return { conversation: conversationDto(c, ctx.user.id) };
  }, AUTH);
}

// ── Messages ──
route('GET', 'messages/search', (ctx) => {
  const me = ctx.user.id;
  const q = check((ctx.query.q || '').trim().toLowerCase(), 400, 'Indica o texto a procurar');
  const limit = Math.min(Math.max(Number(ctx.query.limit) || 40, 1), 100);
  const only = ctx.query.conversation_id ? conversationOf(me, ctx.query.conversation_id) : null;
  const hits = [];
  for (const c of only ? [only] : [...conversations.values()].filter((x) => x.participants.has(me))) {
    for (const m of c.messages) {
      if (visibleTo(m, me) && isPlainText(m) && m.content.toLowerCase().includes(q)) {
        hits.push({ message: messageDto(m, me), conversationId: c.id, conversationTitle: titleFor(c, me) });
      }
    }
  }
  hits.sort((a, b) => b.message.createdAt.localeCompare(a.message.createdAt));
  return { hits: hits.slice(0, limit) };
}, AUTH);

route('POST', 'messages/forward', (ctx) => {
  const me = ctx.user.id;
  const { messageId, conversationIds } = bodyOf(ctx);
  check(typeof messageId === 'string' && Array.isArray(conversationIds) && conversationIds.length, 400, 'messageId e conversationIds são obrigatórios');
  const m = messageOf(me, messageId);
  const targets = [...new Set(conversationIds)].map((id) => conversationOf(me, id));
  const copies = targets.map((c) => postMessage(c, me, { ...m, replyToId: null, forwardedFrom: m.id }));
  return { forwarded: copies.length, messages: copies.map((x) => messageDto(x, me)) };
}, AUTH);

route('GET', 'messages/pinned/:conversationId', (ctx) => {
  const me = ctx.user.id;
  const c = conversationOf(me, ctx.params.conversationId);
  const pinned = c.messages.filter((m) => m.pinned && visibleTo(m, me)).sort((a, b) => b.pinned.at.localeCompare(a.pinned.at));
  return { pinned_messages: pinned.map((m) => messageDto(m, me)) };
}, AUTH);

const disappearingDto = (c) => ({ ttl_seconds: c.ttlSeconds, enabled: c.ttlSeconds > 0 });

route('GET', 'messages/disappearing/:conversationId', (ctx) => disappearingDto(conversationOf(ctx.user.id, ctx.params.conversationId)), AUTH);

route('PUT', 'messages/disappearing/:conversationId', (ctx) => {
  const c = conversationOf(ctx.user.id, ctx.params.conversationId);
  const ttl = bodyOf(ctx).ttl_seconds;
  check(Number.isInteger(ttl) && ttl >= 0, 400, 'ttl_seconds inválido');
  c.ttlSeconds = ttl;
  return disappearingDto(c);
}, AUTH);

// POST: the messages already there expire ttl from now too; DELETE: nothing pending expires.
route('POST', 'messages/disappearing/:conversationId/schedule', (ctx) => {
  const c = conversationOf(ctx.user.id, ctx.params.conversationId);
  check(c.ttlSeconds > 0, 400, 'Mensagens temporárias desativadas');
  const at = iso(Date.now() + c.ttlSeconds * 1000);
  const pending = c.messages.filter((m) => !m.expiresAt);
  pending.forEach((m) => { m.expiresAt = at; });
  return { scheduled: pending.length, expires_at: at };
}, AUTH);

route('DELETE', 'messages/disappearing/:conversationId/schedule', (ctx) => {
  const c = conversationOf(ctx.user.id, ctx.params.conversationId);
  const pending = c.messages.filter((m) => m.expiresAt);
  pending.forEach((m) => { m.expiresAt = null; });
  return { cancelled: pending.length };
}, AUTH);

route('GET', 'messages/:conversationId', (ctx) => {
  const me = ctx.user.id;
  const c = conversationOf(me, ctx.params.conversationId);
  const limit = Math.min(Math.max(Number(ctx.query.limit) || 100, 1), 500);
  const offset = Math.max(Number(ctx.query.offset) || 0, 0);
  const visible = c.messages.filter((m) => visibleTo(m, me));
  const page = visible.slice(Math.max(visible.length - offset - limit, 0), visible.length - offset);
  for (const m of page) {
    const r = m.receipts.get(me);
    if (r && !r.deliveredAt) r.deliveredAt = store.now();
  }
  return { messages: page.map((m) => messageDto(m, me)) };
}, AUTH);

route('POST', 'messages/:conversationId', (ctx) => {
  const me = ctx.user.id;
  const c = conversationOf(me, ctx.params.conversationId);
  const b = bodyOf(ctx);
  const f = {
    content: text(b.content) ?? text(b.text), messageType: text(b.messageType) || 'text', mediaKey: text(b.mediaKey),
    mediaType: text(b.mediaType), thumbnailKey: text(b.thumbnailKey), viewLimit: b.viewLimit ?? null, replyToId: text(b.replyToId),
    forwardedFrom: text(b.forwardedFrom),
  };
  check(f.content || f.mediaKey, 400, 'Mensagem vazia');
  check(f.viewLimit === null || (Number.isInteger(f.viewLimit) && f.viewLimit > 0), 400, 'viewLimit inválido');
  check(!f.mediaKey || require('./media').sizeOf(f.mediaKey) !== null, 400, 'Media desconhecida');
  check(!f.replyToId || (messages.get(f.replyToId) || {}).conversationId === c.id, 400, 'replyToId inválido');
  if (f.forwardedFrom) messageOf(me, f.forwardedFrom); // a message the sender can see, else 404
  check(c.isGroup || ![...c.participants].some((id) => id !== me && contacts.isBlocked(me, id)), 403, 'Não é possível enviar mensagens a este utilizador');
  ctx.status = 201;
  return { message: messageDto(postMessage(c, me, f), me) };
}, AUTH);

route('PUT', 'messages/:id', (ctx) => {
  const me = ctx.user.id;
  const m = messageOf(me, ctx.params.id);
  check(m.senderId === me, 403, 'Só podes editar as tuas mensagens');
  const b = bodyOf(ctx);
  const content = check(text(b.content) ?? text(b.text), 400, 'Conteúdo vazio');
  m.content = content;
  m.editedAt = store.now();
  const payload = { messageId: m.id, conversationId: m.conversationId, content, editedAt: Date.parse(m.editedAt) };
  emitToOthers(conversations.get(m.conversationId), me, 'message:edited', payload);
  return { message: messageDto(m, me) };
}, AUTH);

route('DELETE', 'messages/:id', (ctx) => {
  const me = ctx.user.id;
  const m = messageOf(me, ctx.params.id);
  if (ctx.query.forEveryone === 'true') {
    check(m.senderId === me, 403, 'Só podes apagar para todos as tuas mensagens');
    deleteForEveryone(m, me);
  } else {
    m.hiddenFor.add(me);
  }
  return { success: true };
}, AUTH);

route('POST', 'messages/:id/read', (ctx) => {
  const m = messageOf(ctx.user.id, ctx.params.id);
  return { success: true, unread_count: markRead(m, ctx.user.id) };
}, AUTH);

route('GET', 'messages/:id/receipts', (ctx) => {
  const m = messageOf(ctx.user.id, ctx.params.id);
  const receipts = [...m.receipts].map(([id, r]) => ({ user_id: id, delivered_at: r.deliveredAt, read_at: shownReadAt(id, r) }));
  return { receipts };
}, AUTH);

function reactionChanged(m, me) {
  const reactions = [];
  for (const [emoji, users] of m.reactions) for (const userId of users) reactions.push({ emoji, userId });
  emitToOthers(conversations.get(m.conversationId), me, 'message:reaction', { messageId: m.id, conversationId: m.conversationId, reactions });
  return { message: messageDto(m, me), reactions: reactionsOf(m) };
}

route('POST', 'messages/:id/reactions', (ctx) => {
  const m = messageOf(ctx.user.id, ctx.params.id);
  const emoji = check(text(bodyOf(ctx).emoji), 400, 'emoji é obrigatório');
  check(emoji.length <= 32, 400, 'emoji inválido');
  if (!m.reactions.has(emoji)) m.reactions.set(emoji, new Set());
  m.reactions.get(emoji).add(ctx.user.id);
  return reactionChanged(m, ctx.user.id);
}, AUTH);

route('DELETE', 'messages/:id/reactions/:emoji', (ctx) => {
  const m = messageOf(ctx.user.id, ctx.params.id);
  const users = m.reactions.get(ctx.params.emoji);
  check(users && users.delete(ctx.user.id), 404, 'Reação não encontrada');
  if (!users.size) m.reactions.delete(ctx.params.emoji);
  return reactionChanged(m, ctx.user.id);
}, AUTH);

route('POST', 'messages/:id/pin', (ctx) => {
  const me = ctx.user.id;
  const m = messageOf(me, ctx.params.id);
  m.pinned = { by: me, at: store.now() };
  emitToOthers(conversations.get(m.conversationId), me, 'message:pinned', { messageId: m.id, conversationId: m.conversationId, pinnedBy: me });
  return { message: messageDto(m, me) };
}, AUTH);

route('DELETE', 'messages/:id/pin', (ctx) => {
  const me = ctx.user.id;
  const m = messageOf(me, ctx.params.id);
  m.pinned = null;
  emitToOthers(conversations.get(m.conversationId), me, 'message:unpinned', { messageId: m.id, conversationId: m.conversationId });
  return { message: messageDto(m, me) };
}, AUTH);

route('POST', 'messages/:id/view', (ctx) => {
  const me = ctx.user.id;
  const m = messageOf(me, ctx.params.id);
  if (m.senderId !== me && m.viewLimit) {
    const seen = m.views.get(me) || 0;
    check(seen < m.viewLimit, 410, 'Limite de visualizações atingido');
    m.views.set(me, seen + 1);
  }
  const viewed = messageDto(m, me).viewedCount;
  return { view_limit: m.viewLimit, viewed_count: viewed, remaining: m.viewLimit ? Math.max(m.viewLimit - viewed, 0) : null };
}, AUTH);

// ── Socket ──
function sendTyping(c, userId, isTyping) {
  if (!pref(userId, 'typingIndicators')) return;
  const u = store.users.get(userId);
  emitToOthers(c, userId, 'typing:status', { conversationId: c.id, userId, username: u.username, displayName: u.displayName, isTyping });
}

socket.onConnection((s) => {
  const me = s.data.userId;
  const typing = new Set();
  const relay = (isTyping) => (p) => {
    const c = conversations.get(p && p.conversationId);
    if (!c || !c.participants.has(me)) return;
    if (isTyping) typing.add(c.id);
    else typing.delete(c.id);
    sendTyping(c, me, isTyping);
  };
  s.on('typing:start', relay(true));
  s.on('typing:stop', relay(false));
  s.on('message:read', (p) => {
    const m = messages.get(p && p.messageId);
    const c = m && conversations.get(m.conversationId);
    if (c && c.participants.has(me) && visibleTo(m, me)) markRead(m, me);
  });
  s.on('disconnect', () => typing.forEach((id) => conversations.has(id) && sendTyping(conversations.get(id), me, false)));
});

/** How many of the messages the server holds userId sent today (UTC): billing's and admin's quota use. */
const sentToday = (userId) => {
  const today = store.now().slice(0, 10);
  return [...messages.values()].filter((m) => m.senderId === userId && m.createdAt.startsWith(today)).length;
};

/** Users who share a conversation with userId. */
function conversationPeers(userId) {
  const peers = new Set();
  for (const c of conversations.values()) if (c.participants.has(userId)) c.participants.forEach((id) => peers.add(id));
  peers.delete(userId);
  return peers;
}

module.exports = {
  conversations, messages, createConversation, removeConversation, conversationOf, postMessage, emitToOthers,
  conversationPeers, visibleTo, previewOf, sentToday,
};
