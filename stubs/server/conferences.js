// Stand-in for the Melletia server, used by tests and the local run: conferences (group rooms
// whose media would go through LiveKit). REST under conferences/...; {slug} also takes the id.
//   POST conferences { name, description?, isLocked, waitingRoomEnabled, maxParticipants?,
//     invitedUserIds (ids, usernames or emails), scheduledAt?, isE2eeEnabled } → 201 { conference }
//   GET conferences/my (hosted, co-hosted or joined) | conferences/invites (invited, not ended,
//     not joined) → { conferences }; GET conferences/{slug} → { conference };
//   GET conferences/by-invite/{inviteToken} → { conference, participants }
//   POST conferences/{slug}/join → { conference, livekit_url, livekit_token, iceServers }; with
//     the waiting room on, anyone but the host and co-hosts first waits: the answer is held until
//     they are admitted (then as above), refused (403) or the conference ends (410); who closes
//     the request, or whose socket stays closed, no longer waits.
//     Locked: only who is in, the host and co-hosts get in (403); a kicked user stays out (403).
//   POST {id}/leave | end (host) | mute-all | recording/start | recording/stop (→ { id,
//     started_at, ended_at, download_url: null }); GET {id}/recordings → { recordings };
//   PUT {id}/lock { locked } | waiting-room { enabled } (off admits who waits);
//   GET {id}/participants → { participants: [{ user_id, username, display_name, avatar_url,
//     is_host, is_cohost, is_audio_muted, is_video_muted, is_hand_raised, is_screen_sharing,
//     joined_at, role }] }; POST {id}/admit/{userId}; DELETE {id}/participants/{userId} (kick,
//     or deny one who waits); PUT {id}/participants/{userId}/promote (host: co-host);
//   GET {id}/chat → { messages: [{ id, sender_id, sender_name, text, sent_at }] };
//   POST {id}/chat { text } | reactions { emoji } | invite { user_ids };
//   PUT {id}/my-state { is_audio_muted?, is_video_muted?, is_hand_raised?, is_screen_sharing? }.
// Host controls (all but end and promote) are open to co-hosts too.
// A conference as sent: { id, slug, name, description, host_id, host_name, is_locked,
// waiting_room_enabled, participant_count, status scheduled|live|ended (live while anyone is
// in), recording_active, livekit_room, is_e2ee_enabled, date (dd/mm/aaaa), time (HH:MM, Lisbon,
// of scheduledAt or else creation), role host|cohost|participant|invited|null, end_reason
// (host_ended), active_call_id (the room's session while live), invite_token, max_participants,
// scheduled_at, created_at }.
// Socket (main namespace): events go to the participants' user rooms, each with roomId and
// conferenceId, the sender included: conference:participant-joined|participant-left { userId,
// username, displayName }, participant-update { userId, isAudioMuted, isVideoMuted, isHandRaised,
// isScreenSharing, isCohost }, hand-raised { userId, displayName }, chat-message { message: { id,
// senderId, senderName, text, sentAt } }, reaction { userId, emoji }, mute-all { byUserId } (to
// everyone but the host who sent it), recording-started|stopped { recordingId }, kicked
// { targetUserId } (the room and the target), admitted { targetUserId }, conference:ended
// { reason }; to the host and co-hosts: waiting-join { userId, username, displayName },
// waiting-leave { userId }. conference:join-room / leave-room from the app need nothing here.
// A user whose last main socket stays closed MELLETIA_CONF_GRACE_MS (default 30 s) leaves.
// LiveKit: livekit_url is MELLETIA_LIVEKIT_URL or wss://service.example/livekit; the token is
// a LiveKit access token (JWT HS256, a secret made at start): sub = identity = user id, name =
// display name, metadata = '{"role":...}', video grant { room, roomJoin, canPublish,
// canSubscribe, canPublishData, roomAdmin }, valid 6 h.
'use strict';

const crypto = require('node:crypto');
const store = require('./store');
const { route, bodyOf, check } = require('./router');
const socket = require('./socket');
const push = require('./push');

const LIVEKIT_URL = process.env.MELLETIA_LIVEKIT_URL || 'wss://service.example/livekit';
const LIVEKIT_SECRET = crypto.randomBytes(32);
const GRACE_MS = Number(process.env.MELLETIA_CONF_GRACE_MS) || 30000;
const AUTH = { auth: true };
const conferences = new Map(); // id -> see create

const text = (v) => (typeof v === 'string' && v.trim() ? v.trim() : null);
const isHost = (c, userId) => c.hostId === userId;
const isMod = (c, userId) => isHost(c, userId) || c.cohosts.has(userId);
const labelOf = (userId) => store.labelOf(store.users.get(userId));

function confOf(key) {
  const c = conferences.get(key) || [...conferences.values()].find((x) => x.slug === key);
  return check(c, 404, 'Conferência não encontrada');
}

function roleOf(c, userId) {
  if (isHost(c, userId)) return 'host';
  if (c.cohosts.has(userId)) return 'cohost';
  if (c.joinedEver.has(userId)) return 'participant';
  return c.invited.has(userId) ? 'invited' : null;
}

const lisbon = (iso, opts) => new Intl.DateTimeFormat('pt-PT', { timeZone: 'Europe/Lisbon', ...opts }).format(new Date(iso));

function conferenceDto(c, viewer) {
  const at = c.scheduledAt || c.createdAt;
  return {
    id: c.id, slug: c.slug, name: c.name, description: c.description, host_id: c.hostId, host_name: labelOf(c.hostId),
    is_locked: c.isLocked, waiting_room_enabled: c.waitingRoomEnabled, participant_count: c.participants.size,
    status: c.endedAt ? 'ended' : c.participants.size ? 'live' : 'scheduled', recording_active: !!c.recording,
    livekit_room: c.livekitRoom, is_e2ee_enabled: c.isE2ee,
    date: lisbon(at, { day: '2-digit', month: '2-digit', year: 'numeric' }), time: lisbon(at, { hour: '2-digit', minute: '2-digit' }),
    role: roleOf(c, viewer), end_reason: c.endReason, active_call_id: c.session, invite_token: c.inviteToken,
    max_participants: c.maxParticipants, scheduled_at: c.scheduledAt, created_at: c.createdAt,
  };
}

function participantDto(c, userId) {
  const u = store.users.get(userId) || {};
  const p = c.participants.get(userId);
  return {
    user_id: userId, username: u.username, display_name: u.displayName || null, avatar_url: u.avatarUrl || null,
    is_host: isHost(c, userId), is_cohost: c.cohosts.has(userId), is_audio_muted: p.isAudioMuted, is_video_muted: p.isVideoMuted,
    is_hand_raised: p.isHandRaised, is_screen_sharing: p.isScreenSharing, joined_at: p.joinedAt, role: roleOf(c, userId),
  };
}

const participantsOf = (c) => [...c.participants.keys()].map((id) => participantDto(c, id));

function toUsers(c, userIds, event, payload = {}) {
  for (const id of userIds) socket.emitToUser(id, event, { roomId: c.id, conferenceId: c.id, ...payload });
}
const toRoom = (c, event, payload) => toUsers(c, c.participants.keys(), event, payload);
const toMods = (c, event, payload) => toUsers(c, [c.hostId, ...c.cohosts], event, payload);
const whoIs = (userId) => ({ userId, username: (store.users.get(userId) || {}).username, displayName: labelOf(userId) });

function stateUpdate(c, userId) {
  const p = c.participants.get(userId);
  toRoom(c, 'conference:participant-update', {
    userId, isAudioMuted: p.isAudioMuted, isVideoMuted: p.isVideoMuted, isHandRaised: p.isHandRaised,
    isScreenSharing: p.isScreenSharing, isCohost: c.cohosts.has(userId),
  });
}

function addParticipant(c, userId) {
  if (c.participants.has(userId)) return;
  if (!c.participants.size) c.session = store.newId();
  c.participants.set(userId, { joinedAt: store.now(), isAudioMuted: true, isVideoMuted: true, isHandRaised: false, isScreenSharing: false });
  c.joinedEver.add(userId);
  toRoom(c, 'conference:participant-joined', whoIs(userId));
}

/** Ends userId's wait (admitted, refused, gone or the conference ended): its held joins answer. */
function stopWaiting(c, userId) {
  const held = c.waiting.get(userId);
  if (!held) return;
  c.waiting.delete(userId);
  toMods(c, 'conference:waiting-leave', { userId });
  held.forEach((answer) => answer());
  held.clear();
}

function removeParticipant(c, userId) {
  stopWaiting(c, userId);
  if (!c.participants.delete(userId)) return;
  if (!c.participants.size) c.session = null;
  toRoom(c, 'conference:participant-left', whoIs(userId));
}

function admit(c, userId) {
  stopWaiting(c, userId);
  addParticipant(c, userId);
  toUsers(c, new Set([userId, ...c.participants.keys()]), 'conference:admitted', { targetUserId: userId });
}

/** Ids, usernames or emails → user ids; an unknown one is a 404. */
function resolveUsers(list) {
  check(Array.isArray(list), 400, 'Lista de utilizadores inválida');
  return [...new Set(list.map((x) => {
    const u = typeof x === 'string' && (store.users.get(x) || store.findByLogin(x.trim()));
    return check(u, 404, 'Utilizador não encontrado: ' + x).id;
  }))];
}

function invite(c, byUserId, userIds) {
  for (const id of userIds) {
    if (id === c.hostId || c.participants.has(id)) continue;
    c.invited.add(id);
    push.publish(id, {
      title: 'Convite para conferência', message: `${labelOf(byUserId)} convidou-te para «${c.name}»`, priority: 4,
      tags: ['conference'], click: 'melletia://conference/invite/' + c.inviteToken,
    });
  }
}

const b64url = (v) => Buffer.from(typeof v === 'string' ? v : JSON.stringify(v)).toString('base64url');
function livekitToken(c, userId) {
  const iat = Math.floor(Date.now() / 1000);
  const head = b64url({ alg: 'HS256', typ: 'JWT' }) + '.' + b64url({
    iss: 'melletia-stub', sub: userId, name: labelOf(userId), metadata: JSON.stringify({ role: roleOf(c, userId) }),
    nbf: iat, iat, exp: iat + 6 * 3600,
    video: { room: c.livekitRoom, roomJoin: true, canPublish: true, canSubscribe: true, canPublishData: true, roomAdmin: isMod(c, userId) },
  });
  return head + '.' + crypto.createHmac('sha256', LIVEKIT_SECRET).update(head).digest('base64url');
}

const slugOf = (name) => (name.normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase().replace(/[^a-z0-9]+/g, '-')
  .replace(/^-+|-+$/g, '').slice(0, 40) || 'sala') + '-' + crypto.randomBytes(4).toString('hex');

// ── Lists and lookup ──
route('POST', 'conferences', (ctx) => {
  const b = bodyOf(ctx);
  const name = check(text(b.name), 400, 'O nome é obrigatório');
  check(name.length <= 100, 400, 'Nome demasiado longo');
  const max = b.maxParticipants ?? 100;
  check(Number.isInteger(max) && max >= 2 && max <= 1000, 400, 'maxParticipants inválido');
  check(b.scheduledAt == null || !Number.isNaN(Date.parse(b.scheduledAt)), 400, 'scheduledAt inválido');
  const invited = resolveUsers(b.invitedUserIds || []);
  const id = store.newId();
  const c = {
    id, slug: slugOf(name), name, description: text(b.description), hostId: ctx.user.id, isLocked: !!b.isLocked,
    waitingRoomEnabled: !!b.waitingRoomEnabled, maxParticipants: max,
    scheduledAt: b.scheduledAt ? new Date(b.scheduledAt).toISOString() : null, isE2ee: !!b.isE2eeEnabled,
    createdAt: store.now(), endedAt: null, endReason: null, inviteToken: crypto.randomBytes(16).toString('base64url'),
    livekitRoom: 'conf-' + id, session: null, recording: null, recordings: [], invited: new Set(), cohosts: new Set(),
    banned: new Set(), joinedEver: new Set(), participants: new Map(), waiting: new Map(), chat: [],
  };
  conferences.set(id, c);
  invite(c, ctx.user.id, invited);
  ctx.status = 201;
  return { conference: conferenceDto(c, ctx.user.id) };
}, AUTH);

const newestFirst = (a, b) => b.createdAt.localeCompare(a.createdAt);
route('GET', 'conferences/my', (ctx) => {
  const me = ctx.user.id;
  const list = [...conferences.values()].filter((c) => isMod(c, me) || c.joinedEver.has(me)).sort(newestFirst);
  return { conferences: list.map((c) => conferenceDto(c, me)) };
}, AUTH);

route('GET', 'conferences/invites', (ctx) => {
  const me = ctx.user.id;
  const list = [...conferences.values()].filter((c) => c.invited.has(me) && !c.endedAt && !isMod(c, me) && !c.joinedEver.has(me));
  return { conferences: list.sort(newestFirst).map((c) => conferenceDto(c, me)) };
}, AUTH);

route('GET', 'conferences/by-invite/:token', (ctx) => {
  const c = check([...conferences.values()].find((x) => x.inviteToken === ctx.params.token), 404, 'Convite inválido');
  return { conference: conferenceDto(c, ctx.user.id), participants: participantsOf(c) };
}, AUTH);

route('GET', 'conferences/:slug', (ctx) => ({ conference: conferenceDto(confOf(ctx.params.slug), ctx.user.id) }), AUTH);

// ── Joining and leaving ──
route('POST', 'conferences/:slug/join', async (ctx) => {
  const me = ctx.user.id;
  const c = confOf(ctx.params.slug);
  check(!c.endedAt, 410, 'A conferência já terminou');
  check(!c.banned.has(me), 403, 'Foste removido desta conferência');
  if (!c.participants.has(me) && !isMod(c, me)) {
    check(!c.isLocked, 403, 'A conferência está bloqueada');
    check(c.participants.size < c.maxParticipants, 409, 'A conferência está cheia');
    if (c.waitingRoomEnabled) {
      if (!c.waiting.has(me)) {
        c.waiting.set(me, new Set()); // the held joins' answers
        toMods(c, 'conference:waiting-join', whoIs(me));
      }
      await new Promise((answer) => {
        const held = c.waiting.get(me).add(answer);
        ctx.res.on('close', () => { if (held.delete(answer) && !held.size) stopWaiting(c, me); });
      });
      check(!c.endedAt, 410, 'A conferência já terminou');
      check(c.participants.has(me), 403, 'Não foste admitido nesta conferência');
    }
  }
  addParticipant(c, me);
  return {
    conference: conferenceDto(c, me), livekit_url: LIVEKIT_URL, livekit_token: livekitToken(c, me),
    iceServers: [{ urls: ['stun:service.example:3478'] }],
  };
}, AUTH);

route('POST', 'conferences/:id/leave', (ctx) => {
  removeParticipant(confOf(ctx.params.id), ctx.user.id);
  return { success: true };
}, AUTH);

// A user whose last main socket stays closed leaves every conference after the grace time.
socket.onConnection((s) => {
  const me = s.data.userId;
  s.on('disconnect', () => setTimeout(() => {
    if (!socket.isOnline(me)) for (const c of conferences.values()) removeParticipant(c, me);
  }, GRACE_MS).unref());
});

// ── In the room ──
function inRoom(ctx) {
  const c = confOf(ctx.params.id);
  check(c.participants.has(ctx.user.id), 403, 'Não estás nesta conferência');
  return c;
}

route('GET', 'conferences/:id/participants', (ctx) => ({ participants: participantsOf(confOf(ctx.params.id)) }), AUTH);

route('GET', 'conferences/:id/chat', (ctx) => ({ messages: inRoom(ctx).chat }), AUTH);

route('POST', 'conferences/:id/chat', (ctx) => {
  const c = inRoom(ctx);
  const t = check(text(bodyOf(ctx).text), 400, 'Mensagem vazia');
  check(t.length <= 2000, 400, 'Mensagem demasiado longa');
  const m = { id: store.newId(), sender_id: ctx.user.id, sender_name: labelOf(ctx.user.id), text: t, sent_at: store.now() };
  c.chat.push(m);
  toRoom(c, 'conference:chat-message', { message: { id: m.id, senderId: m.sender_id, senderName: m.sender_name, text: m.text, sentAt: m.sent_at } });
  ctx.status = 201;
  return { message: m };
}, AUTH);

route('POST', 'conferences/:id/reactions', (ctx) => {
  const c = inRoom(ctx);
  const emoji = check(text(bodyOf(ctx).emoji), 400, 'emoji é obrigatório');
  check(emoji.length <= 32, 400, 'emoji inválido');
  toRoom(c, 'conference:reaction', { userId: ctx.user.id, emoji });
  return { success: true };
}, AUTH);

route('PUT', 'conferences/:id/my-state', (ctx) => {
  const c = inRoom(ctx);
  const p = c.participants.get(ctx.user.id);
  const b = bodyOf(ctx);
  const wasRaised = p.isHandRaised;
  for (const [key, field] of [['is_audio_muted', 'isAudioMuted'], ['is_video_muted', 'isVideoMuted'], ['is_hand_raised', 'isHandRaised'], ['is_screen_sharing', 'isScreenSharing']]) {
    if (typeof b[key] === 'boolean') p[field] = b[key];
  }
  stateUpdate(c, ctx.user.id);
  if (p.isHandRaised && !wasRaised) toRoom(c, 'conference:hand-raised', { userId: ctx.user.id, displayName: labelOf(ctx.user.id) });
  return { participant: participantDto(c, ctx.user.id) };
}, AUTH);

route('POST', 'conferences/:id/invite', (ctx) => {
  const c = confOf(ctx.params.id);
  check(c.participants.has(ctx.user.id) || isMod(c, ctx.user.id), 403, 'Não estás nesta conferência');
  check(!c.endedAt, 410, 'A conferência já terminou');
  const ids = resolveUsers(bodyOf(ctx).user_ids);
  check(ids.length, 400, 'Indica quem convidar');
  invite(c, ctx.user.id, ids);
  return { invited: ids };
}, AUTH);

// ── Host controls ──
function hosted(ctx, hostOnly = false) {
  const c = confOf(ctx.params.id);
  check(hostOnly ? isHost(c, ctx.user.id) : isMod(c, ctx.user.id), 403, 'Só o anfitrião o pode fazer');
  check(!c.endedAt, 410, 'A conferência já terminou');
  return c;
}

route('POST', 'conferences/:id/end', (ctx) => {
  const c = hosted(ctx, true);
  const everyone = [...c.participants.keys(), ...c.waiting.keys()];
  Object.assign(c, { endedAt: store.now(), endReason: 'host_ended', session: null });
  if (c.recording) c.recording.ended_at = c.endedAt;
  c.recording = null;
  c.participants.clear();
  [...c.waiting.keys()].forEach((id) => stopWaiting(c, id));
  toUsers(c, everyone, 'conference:ended', { reason: c.endReason });
  return { conference: conferenceDto(c, ctx.user.id) };
}, AUTH);

route('PUT', 'conferences/:id/lock', (ctx) => {
  const c = hosted(ctx);
  c.isLocked = check(typeof bodyOf(ctx).locked === 'boolean', 400, 'locked é obrigatório') && bodyOf(ctx).locked;
  return { conference: conferenceDto(c, ctx.user.id) };
}, AUTH);

route('PUT', 'conferences/:id/waiting-room', (ctx) => {
  const c = hosted(ctx);
  c.waitingRoomEnabled = check(typeof bodyOf(ctx).enabled === 'boolean', 400, 'enabled é obrigatório') && bodyOf(ctx).enabled;
  if (!c.waitingRoomEnabled) [...c.waiting.keys()].forEach((id) => admit(c, id));
  return { conference: conferenceDto(c, ctx.user.id) };
}, AUTH);

route('POST', 'conferences/:id/admit/:userId', (ctx) => {
  const c = hosted(ctx);
  check(c.waiting.has(ctx.params.userId), 404, 'Ninguém à espera com esse id');
  admit(c, ctx.params.userId);
  return { participants: participantsOf(c) };
}, AUTH);

route('DELETE', 'conferences/:id/participants/:userId', (ctx) => {
  const c = hosted(ctx);
  const target = ctx.params.userId;
  check(!isHost(c, target), 403, 'O anfitrião não pode ser removido');
  check(c.participants.has(target) || c.waiting.has(target), 404, 'Participante não encontrado');
  c.banned.add(target);
  toUsers(c, new Set([target, ...c.participants.keys()]), 'conference:kicked', { targetUserId: target });
  removeParticipant(c, target);
  return { participants: participantsOf(c) };
}, AUTH);

route('PUT', 'conferences/:id/participants/:userId/promote', (ctx) => {
  const c = hosted(ctx, true);
  check(c.participants.has(ctx.params.userId), 404, 'Participante não encontrado');
  c.cohosts.add(ctx.params.userId);
  stateUpdate(c, ctx.params.userId);
  return { participant: participantDto(c, ctx.params.userId) };
}, AUTH);

route('POST', 'conferences/:id/mute-all', (ctx) => {
  const c = hosted(ctx);
  const others = [...c.participants.keys()].filter((id) => id !== ctx.user.id);
  others.forEach((id) => { c.participants.get(id).isAudioMuted = true; });
  toUsers(c, others, 'conference:mute-all', { byUserId: ctx.user.id });
  return { muted: others.length };
}, AUTH);

route('POST', 'conferences/:id/recording/start', (ctx) => {
  const c = hosted(ctx);
  check(!c.recording, 409, 'A gravação já está a decorrer');
  c.recording = { id: store.newId(), started_at: store.now(), ended_at: null, download_url: null };
  c.recordings.push(c.recording);
  toRoom(c, 'conference:recording-started', { recordingId: c.recording.id });
  return c.recording;
}, AUTH);

route('POST', 'conferences/:id/recording/stop', (ctx) => {
  const c = hosted(ctx);
  const r = check(c.recording, 409, 'Não há gravação a decorrer');
  r.ended_at = store.now();
  c.recording = null;
  toRoom(c, 'conference:recording-stopped', { recordingId: r.id });
  return r;
}, AUTH);

route('GET', 'conferences/:id/recordings', (ctx) => {
  const c = confOf(ctx.params.id);
  check(isMod(c, ctx.user.id) || c.joinedEver.has(ctx.user.id), 403, 'Sem acesso às gravações');
  return { recordings: c.recordings };
}, AUTH);

module.exports = { conferences };
