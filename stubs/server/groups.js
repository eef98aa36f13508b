// Stand-in for the Melletia server, used by tests and the local run: groups. Each group owns a
// group conversation (messages.js) whose participants follow its members. Roles: owner, admin,
// member; admins rename, set the avatar and the public-topic switches, add and remove members,
// promote, and make invite links; only the owner demotes admins and deletes the group. The
// sender key is a random 32-byte hex key with a counter, replaced on rotation.
// Routes: groups (GET, POST), groups/{id} (GET, PATCH, DELETE), groups/{id}/members (GET, POST),
// groups/{id}/members/{userId} (DELETE), .../role (PUT), groups/{id}/leave,
// groups/{id}/sender-key[/rotate], groups/{id}/invite-link, public/invite/{token} (no sign-in),
// groups/invite-accept. A join link answers 404 unknown, 410 expired or used up (full), 409 already in.
'use strict';

const crypto = require('node:crypto');
const store = require('./store');
const { route, bodyOf, check } = require('./router');
const { createConversation, removeConversation, conversations } = require('./messages');

const groups = new Map(); // id -> { id, name, description, avatarUrl, ownerId, createdAt, isPrivate, publicEnabled, publicMuted, members: Map(userId -> { role, joinedAt }), conversationId, senderKey }
const invites = new Map(); // token -> { token, groupId, expiresAt, maxUses, uses }

const AUTH = { auth: true };
const RANK = { owner: 2, admin: 1, member: 0 };

const newSenderKey = (prev) => ({ senderKey: crypto.randomBytes(32).toString('hex'), senderKeyId: prev ? prev.senderKeyId + 1 : 1, rotatedAt: store.now() });

function groupDto(g) {
  return {
    id: g.id, name: g.name, description: g.description, avatar_url: g.avatarUrl, owner_id: g.ownerId,
    member_count: g.members.size, conversation_id: g.conversationId, created_at: g.createdAt, is_private: g.isPrivate,
    public_enabled: g.publicEnabled, public_muted: g.publicMuted,
  };
}

/** The group when userId is in it (with at least role minRole), else 404 / 403. */
function groupOf(userId, id, minRole = 'member') {
  const g = groups.get(id);
  const m = check(g && g.members.get(userId), 404, 'Grupo não encontrado');
  check(RANK[m.role] >= RANK[minRole], 403, 'Sem permissão neste grupo');
  return g;
}

function addMember(g, userId, role = 'member') {
  g.members.set(userId, { role, joinedAt: store.now() });
  conversations.get(g.conversationId).participants.add(userId);
}

function removeMember(g, userId) {
  g.members.delete(userId);
  conversations.get(g.conversationId).participants.delete(userId);
}

function deleteGroup(g) {
  removeConversation(g.conversationId);
  groups.delete(g.id);
  for (const [token, i] of invites) if (i.groupId === g.id) invites.delete(token);
}

const userIds = (ids) => {
  check(ids === undefined || (Array.isArray(ids) && ids.every((id) => typeof id === 'string')), 400, 'Lista de membros inválida');
  return check((ids || []).every((id) => store.users.has(id)) && [...new Set(ids || [])], 404, 'Utilizador não encontrado');
};

const optText = (v, key) => {
  check(v === undefined || v === null || typeof v === 'string', 400, `Campo inválido: ${key}`);
  return v;
};

route('POST', 'groups', (ctx) => {
  const me = ctx.user.id;
  const b = bodyOf(ctx);
  const name = check(typeof b.name === 'string' && b.name.trim(), 400, 'O nome do grupo é obrigatório');
  const members = userIds(b.member_ids).filter((id) => id !== me);
  const g = {
    id: store.newId(), name, description: optText(b.description, 'description') || null, avatarUrl: null, ownerId: me,
    createdAt: store.now(), isPrivate: b.is_private !== false, publicEnabled: false, publicMuted: false, members: new Map(),
    senderKey: newSenderKey(null),
  };
  g.conversationId = createConversation([], { isGroup: true, groupId: g.id, groupName: name }).id;
  groups.set(g.id, g);
  addMember(g, me, 'owner');
  members.forEach((id) => addMember(g, id));
  ctx.status = 201;
  return { group: groupDto(g) };
}, AUTH);

route('GET', 'groups', (ctx) => ({ groups: [...groups.values()].filter((g) => g.members.has(ctx.user.id)).map(groupDto) }), AUTH);

route('GET', 'groups/:id', (ctx) => ({ group: groupDto(groupOf(ctx.user.id, ctx.params.id)) }), AUTH);

route('PATCH', 'groups/:id', (ctx) => {
  const g = groupOf(ctx.user.id, ctx.params.id, 'admin');
  const b = bodyOf(ctx);
  for (const k of ['is_private', 'public_enabled', 'public_muted']) check(b[k] === undefined || b[k] === null || typeof b[k] === 'boolean', 400, `Campo inválido: ${k}`);
  const name = optText(b.name, 'name');
  check(name === undefined || name === null || name.trim(), 400, 'O nome do grupo é obrigatório');
  if (name) g.name = conversations.get(g.conversationId).groupName = name.trim();
  if (optText(b.description, 'description') !== undefined) g.description = b.description;
  if (optText(b.avatar_url, 'avatar_url') !== undefined) g.avatarUrl = b.avatar_url;
  if (typeof b.is_private === 'boolean') g.isPrivate = b.is_private;
  if (typeof b.public_enabled === 'boolean') g.publicEnabled = b.public_enabled;
  if (typeof b.public_muted === 'boolean') g.publicMuted = b.public_muted;
  return { group: groupDto(g) };
}, AUTH);

route('DELETE', 'groups/:id', (ctx) => {
  deleteGroup(groupOf(ctx.user.id, ctx.params.id, 'owner'));
  return { success: true };
}, AUTH);

route('GET', 'groups/:id/members', (ctx) => {
  const g = groupOf(ctx.user.id, ctx.params.id);
  const members = [...g.members].sort(([, a], [, b]) => RANK[b.role] - RANK[a.role] || a.joinedAt.localeCompare(b.joinedAt)).map(([id, m]) => {
    const u = store.users.get(id);
    return { user_id: id, username: u.username, display_name: u.displayName, avatar_url: u.avatarUrl, role: m.role, joined_at: m.joinedAt };
  });
  return { members };
}, AUTH);

route('POST', 'groups/:id/members', (ctx) => {
  const g = groupOf(ctx.user.id, ctx.params.id, 'admin');
  const added = userIds(bodyOf(ctx).user_ids).filter((id) => !g.members.has(id));
  added.forEach((id) => addMember(g, id));
  return { added: added.length, group: groupDto(g) };
}, AUTH);

route('DELETE', 'groups/:id/members/:userId', (ctx) => {
  const me = ctx.user.id;
  const g = groupOf(me, ctx.params.id, 'admin');
  const target = check(g.members.get(ctx.params.userId), 404, 'Membro não encontrado');
  check(ctx.params.userId !== me, 400, 'Para sair do grupo usa a opção sair');
  check(RANK[g.members.get(me).role] > RANK[target.role], 403, 'Sem permissão para remover este membro');
  removeMember(g, ctx.params.userId);
  return { success: true };
}, AUTH);

route('PUT', 'groups/:id/members/:userId/role', (ctx) => {
  const me = ctx.user.id;
  const g = groupOf(me, ctx.params.id, 'admin');
  const target = check(g.members.get(ctx.params.userId), 404, 'Membro não encontrado');
  const role = bodyOf(ctx).role;
  check(role === 'admin' || role === 'member', 400, 'Papel inválido');
  check(target.role !== 'owner' && (target.role !== 'admin' || g.members.get(me).role === 'owner'), 403, 'Sem permissão para mudar este papel');
  target.role = role;
  return { success: true, role };
}, AUTH);

function leave(g, me) {
  const wasOwner = g.members.get(me).role === 'owner';
  removeMember(g, me);
  if (!g.members.size) deleteGroup(g);
  else if (wasOwner) {
    // The longest-standing admin, else the longest-standing member, takes over.
    const [heir, m] = [...g.members].sort(([, a], [, b]) => RANK[b.role] - RANK[a.role] || a.joinedAt.localeCompare(b.joinedAt))[0];
    m.role = 'owner';
    g.ownerId = heir;
  }
}

route('POST', 'groups/:id/leave', (ctx) => {
  leave(groupOf(ctx.user.id, ctx.params.id), ctx.user.id);
  return { success: true };
}, AUTH);

// A deleted account leaves every group it was in.
store.events.on('user:deleted', ({ id }) => {
  for (const g of [...groups.values()]) if (g.members.has(id)) leave(g, id);
});

route('GET', 'groups/:id/sender-key', (ctx) => groupOf(ctx.user.id, ctx.params.id).senderKey, AUTH);

route('POST', 'groups/:id/sender-key/rotate', (ctx) => {
  const g = groupOf(ctx.user.id, ctx.params.id);
  g.senderKey = newSenderKey(g.senderKey);
  return g.senderKey;
}, AUTH);

// Optional body { expires_in_seconds, max_uses }; by default a link lasts 7 days, unlimited uses.
route('POST', 'groups/:id/invite-link', (ctx) => {
  const g = groupOf(ctx.user.id, ctx.params.id, 'admin');
  const b = bodyOf(ctx);
  const ttl = b.expires_in_seconds ?? 7 * 86400;
  check(Number.isInteger(ttl) && ttl > 0, 400, 'expires_in_seconds inválido');
  check(b.max_uses === undefined || b.max_uses === null || (Number.isInteger(b.max_uses) && b.max_uses > 0), 400, 'max_uses inválido');
  const i = { token: crypto.randomBytes(18).toString('base64url'), groupId: g.id, expiresAt: new Date(Date.now() + ttl * 1000).toISOString(), maxUses: b.max_uses || null, uses: 0 };
  invites.set(i.token, i);
  ctx.status = 201;
  return { token: i.token, url: `melletia://join_group/${i.token}`, expires_at: i.expiresAt, max_uses: i.maxUses };
}, AUTH);

/** The invite and its group; 404 unknown, 410 expired or used up. */
function inviteOf(token) {
  const i = invites.get(token);
  const g = check(i && groups.get(i.groupId), 404, 'Convite inválido');
  check(i.expiresAt > store.now(), 410, 'Convite expirado');
  check(!i.maxUses || i.uses < i.maxUses, 410, 'Convite esgotado');
  return [i, g];
}

route('GET', 'public/invite/:token', (ctx) => {
  const [i, g] = inviteOf(ctx.params.token);
  return {
    group_id: g.id, name: g.name, description: g.description, avatar_url: g.avatarUrl, member_count: g.members.size,
    owner_name: store.labelOf(store.users.get(g.ownerId)), expires_at: i.expiresAt,
  };
});

route('POST', 'groups/invite-accept', (ctx) => {
  const token = check(typeof bodyOf(ctx).token === 'string' && bodyOf(ctx).token, 400, 'token é obrigatório');
  const [i, g] = inviteOf(token);
  check(!g.members.has(ctx.user.id), 409, 'Já és membro deste grupo');
  i.uses++;
  addMember(g, ctx.user.id);
  return { group_id: g.id, group: groupDto(g), conversation_id: g.conversationId };
}, AUTH);
