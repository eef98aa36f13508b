// Stand-in for the Melletia server, used by tests and the local run: 1:1 calls.
// Signaling on the '/signaling' namespace, event 'signaling:message', one envelope
// { type, call_id, from, to, payload, client_ts, event_id } (an object or its JSON text):
//   CALL_INVITE without call_id, payload { calleeId, callType: 'audio'|'video', conversationId? }:
//     the server makes the call, echoes CALL_INVITE with call_id to the sending socket only and
//     sends it to the callee, payload { callerId, calleeId, callerName, callType, conversationId };
//     the callee also gets a push (push.js), and a signaling socket of the callee that connects
//     while it rings gets the invite as well. Errors come back as CALL_ERROR { message }.
//   CALL_ACCEPT (callee, while ringing) goes to the caller only. CALL_DECLINE / CALL_CANCEL /
//     CALL_END end the call and go to the other party once; later ones are dropped. Any other
//     type (SDP_OFFER, SDP_ANSWER, ICE_CANDIDATE, WEBRTC_*, CALL_RINGING) is relayed by call_id
//     to the other party with from/to filled. Unknown calls or types: 'signaling:error'.
//   A call nobody answers within MELLETIA_CALL_RING_MS (default 45 s) ends as missed: the callee
//   gets CALL_CANCEL, the caller CALL_END, both with payload { reason: 'timeout' }.
// The REST lifecycle calls do the same steps as the envelopes (whichever comes first tells the
// other party): POST calls/{id}/accept|decline|cancel|end|timeout → { ok, message? }, PUT
// calls/{id}/status { status }. POST calls and calls/start { calleeId, callType, conversationId? }
// place a call → 201 { call: { id, status } }.
// History (ended calls only, newest first): GET calls?limit&direction=in|out&outcome&type →
// { calls: [CallDto], next_cursor: null }; GET calls/history, calls/conversation/{id} → [CallDto].
// CallDto: { id, conversation_id, caller_user_id, callee_user_id, caller_username,
// callee_username, caller_display_name, callee_display_name, call_type, direction 'in'|'out',
// outcome completed|missed|declined|canceled, duration_seconds, started_at, ended_at }.
// Also GET calls/ice-servers → { ice_servers: [{ urls, username?, credential? }] } (a STUN and a
// TURN entry on service.example with time-limited TURN credentials; nothing listens there),
// calls/media-config and calls/quota (today's use against the plan, not enforced).
'use strict';

const crypto = require('node:crypto');
const store = require('./store');
const { route, bodyOf, check } = require('./router');
const socket = require('./socket');
const messages = require('./messages');
const contacts = require('./contacts');
const billing = require('./billing');
const push = require('./push');

const RING_MS = Number(process.env.MELLETIA_CALL_RING_MS) || 45000;
const TURN_SECRET = crypto.randomBytes(16);
const AUTH = { auth: true };
const SIGNALING = '/signaling';
// id -> { id, conversationId, callerId, calleeId, type, status ringing|active|ended, outcome,
//         createdAt, answeredAt, endedAt, timer }
const calls = new Map();

const envelope = (type, call, payload = {}, extra = {}) => ({
  type, call_id: call.id, payload, client_ts: new Date().toISOString(), event_id: store.newId(), ...extra,
});
const other = (call, userId) => (userId === call.callerId ? call.calleeId : call.callerId);
const sendTo = (userId, env) => socket.emitToUser(userId, 'signaling:message', env, SIGNALING);

function invitePayload(call) {
  return {
    callerId: call.callerId, calleeId: call.calleeId, callerName: store.labelOf(store.users.get(call.callerId)),
    callType: call.type, conversationId: call.conversationId,
  };
}

/** Checks the invite; makes the call, rings the callee (socket and push). Throws HttpError. */
function placeCall(callerId, p) {
  const calleeId = p.calleeId || p.callee_id;
  check(typeof calleeId === 'string' && store.users.has(calleeId), 404, 'Utilizador não encontrado');
  check(calleeId !== callerId, 400, 'Não podes ligar a ti próprio');
  check(!contacts.isBlocked(callerId, calleeId), 403, 'Não é possível ligar a este utilizador');
  const conv = messages.conversations.get(p.conversationId || p.conversation_id);
  const call = {
    id: store.newId(), callerId, calleeId, type: (p.callType || p.call_type) === 'video' ? 'video' : 'audio',
    conversationId: conv && conv.participants.has(callerId) && conv.participants.has(calleeId) ? conv.id : null,
    status: 'ringing', outcome: null, createdAt: store.now(), answeredAt: null, endedAt: null,
  };
  calls.set(call.id, call);
  call.timer = setTimeout(() => finish(call, null, 'timeout'), RING_MS);
  sendTo(calleeId, envelope('CALL_INVITE', call, invitePayload(call), { from: callerId, to: calleeId }));
  push.publish(calleeId, {
    title: call.type === 'video' ? 'Videochamada recebida' : 'Chamada de voz recebida',
    message: invitePayload(call).callerName, priority: 5, tags: ['call', call.type],
    click: 'melletia://incoming-call/' + call.id,
  });
  return call;
}

/** The callee answers a ringing call; the caller gets CALL_ACCEPT. False when it wasn't ringing. */
function accept(call, byUserId) {
  if (call.status !== 'ringing' || byUserId !== call.calleeId) return false;
  clearTimeout(call.timer);
  call.status = 'active';
  call.answeredAt = store.now();
  sendTo(call.callerId, envelope('CALL_ACCEPT', call, {}, { from: call.calleeId, to: call.callerId }));
  return true;
}

const END_TYPES = { decline: 'CALL_DECLINE', cancel: 'CALL_CANCEL', end: 'CALL_END' };

/** Ends the call once and tells the other party (both on a timeout). False when already ended. */
function finish(call, byUserId, kind) {
  if (call.status === 'ended') return false;
  clearTimeout(call.timer);
  if (kind === 'timeout') call.outcome = 'missed';
  else if (call.status === 'active') call.outcome = 'completed';
  else call.outcome = byUserId === call.calleeId ? 'declined' : 'canceled';
  call.status = 'ended';
  call.endedAt = store.now();
  if (kind === 'timeout') {
    sendTo(call.calleeId, envelope('CALL_CANCEL', call, { reason: 'timeout' }));
    sendTo(call.callerId, envelope('CALL_END', call, { reason: 'timeout' }));
  } else {
    const to = other(call, byUserId);
    sendTo(to, envelope(END_TYPES[kind], call, {}, { from: byUserId, to }));
  }
  return true;
}

const durationOf = (c) => (c.answeredAt ? Math.round((Date.parse(c.endedAt) - Date.parse(c.answeredAt)) / 1000) : 0);

function callDto(c, viewer) {
  const caller = store.users.get(c.callerId) || {};
  const callee = store.users.get(c.calleeId) || {};
  return {
    id: c.id, conversation_id: c.conversationId, caller_user_id: c.callerId, callee_user_id: c.calleeId,
    caller_username: caller.username || null, callee_username: callee.username || null,
    caller_display_name: caller.displayName || null, callee_display_name: callee.displayName || null,
    call_type: c.type, direction: viewer === c.callerId ? 'out' : 'in', outcome: c.outcome,
    duration_seconds: durationOf(c), started_at: c.createdAt, ended_at: c.endedAt,
  };
}

const historyOf = (userId) => [...calls.values()]
  .filter((c) => c.status === 'ended' && (c.callerId === userId || c.calleeId === userId))
  .sort((a, b) => b.createdAt.localeCompare(a.createdAt));

// ── Signaling ──
socket.onConnection((s) => {
  const me = s.data.userId;
  // A signaling socket that connects while a call to its user rings (the app opened from the
  // call's push, or connected after the invite went out) gets the invite too.
  for (const call of calls.values()) {
    if (call.calleeId === me && call.status === 'ringing') s.emit('signaling:message', envelope('CALL_INVITE', call, invitePayload(call), { from: call.callerId, to: me }));
  }
  s.on('signaling:message', (raw) => {
    let env = raw;
    try {
      if (typeof raw === 'string') env = JSON.parse(raw);
    } catch {
      env = null;
    }
    const fail = (message, callId) => s.emit('signaling:error', { message, call_id: callId || null });
    if (!env || typeof env !== 'object' || typeof env.type !== 'string') return fail('Envelope inválido');
    const payload = env.payload && typeof env.payload === 'object' ? env.payload : {};
    if (env.type === 'CALL_INVITE') {
      try {
        const call = placeCall(me, payload);
        s.emit('signaling:message', envelope('CALL_INVITE', call, invitePayload(call), { from: me, to: call.calleeId }));
      } catch (e) {
        s.emit('signaling:message', { type: 'CALL_ERROR', payload: { message: e.message }, client_ts: new Date().toISOString(), event_id: store.newId() });
      }
      return;
    }
    const callId = env.call_id || env.callId;
    const call = calls.get(callId);
    if (!call || (call.callerId !== me && call.calleeId !== me)) return fail('Chamada desconhecida', callId);
    const kind = Object.keys(END_TYPES).find((k) => END_TYPES[k] === env.type);
    if (env.type === 'CALL_ACCEPT') accept(call, me);
    else if (kind) finish(call, me, kind);
    else if (!['SDP_OFFER', 'SDP_ANSWER', 'ICE_CANDIDATE', 'WEBRTC_CONNECTED', 'WEBRTC_DISCONNECTED', 'CALL_RINGING', 'CALL_ERROR'].includes(env.type)) fail('Tipo desconhecido: ' + env.type, callId);
    else if (call.status !== 'ended') {
      const to = other(call, me);
      sendTo(to, { ...env, call_id: call.id, from: me, to, payload });
    }
  });
}, SIGNALING);

// ── REST ──
function callOf(ctx) {
  const call = calls.get(ctx.params.id);
  return check(call && (call.callerId === ctx.user.id || call.calleeId === ctx.user.id) && call, 404, 'Chamada não encontrada');
}

const ack = (done, already) => (done ? { ok: true } : { ok: true, message: already });

function lifecycle(ctx, kind) {
  const call = callOf(ctx);
  const me = ctx.user.id;
  if (kind === 'accept') {
    check(me === call.calleeId, 403, 'Só quem recebe a chamada a pode atender');
    check(call.status !== 'ended', 409, 'A chamada já terminou');
    return ack(accept(call, me), 'Chamada já atendida');
  }
  if (kind === 'decline') check(me === call.calleeId, 403, 'Só quem recebe a chamada a pode recusar');
  if (kind === 'cancel') check(me === call.callerId, 403, 'Só quem liga pode cancelar');
  if (kind === 'timeout') check(call.status !== 'active', 409, 'A chamada já foi atendida');
  return ack(finish(call, me, kind), 'Chamada já terminada');
}

for (const kind of ['accept', 'decline', 'cancel', 'end', 'timeout']) route('POST', `calls/:id/${kind}`, (ctx) => lifecycle(ctx, kind), AUTH);

const STATUS = { accepted: 'accept', active: 'accept', declined: 'decline', canceled: 'cancel', cancelled: 'cancel', ended: 'end', completed: 'end', missed: 'timeout' };
route('PUT', 'calls/:id/status', (ctx) => lifecycle(ctx, check(STATUS[bodyOf(ctx).status], 400, 'Estado inválido')), AUTH);

for (const path of ['calls', 'calls/start']) {
  route('POST', path, (ctx) => {
    const call = placeCall(ctx.user.id, bodyOf(ctx));
    ctx.status = 201;
    return { call: { id: call.id, status: call.status } };
  }, AUTH);
}

route('GET', 'calls', (ctx) => {
  const me = ctx.user.id;
  const q = ctx.query;
  const dir = { incoming: 'in', outgoing: 'out' }[q.direction] || q.direction;
  const outcome = q.outcome === 'cancelled' ? 'canceled' : q.outcome;
  const limit = Math.min(Math.max(Number(q.limit) || 50, 1), 200);
  const list = historyOf(me).map((c) => callDto(c, me))
    .filter((d) => (!dir || d.direction === dir) && (!outcome || d.outcome === outcome) && (!q.type || d.call_type === q.type));
  return { calls: list.slice(0, limit), next_cursor: null };
}, AUTH);

route('GET', 'calls/history', (ctx) => historyOf(ctx.user.id).map((c) => callDto(c, ctx.user.id)), AUTH);

route('GET', 'calls/conversation/:convId', (ctx) => {
  const conv = messages.conversationOf(ctx.user.id, ctx.params.convId);
  return historyOf(ctx.user.id).filter((c) => c.conversationId === conv.id).map((c) => callDto(c, ctx.user.id));
}, AUTH);

route('GET', 'calls/ice-servers', (ctx) => {
  const username = `${Math.floor(Date.now() / 1000) + 86400}:${ctx.user.id}`;
  const credential = crypto.createHmac('sha1', TURN_SECRET).update(username).digest('base64');
  return {
    ice_servers: [
      { urls: ['stun:service.example:3478'] },
      { urls: ['turn:service.example:3478?transport=udp', 'turn:service.example:3478?transport=tcp'], username, credential },
    ],
  };
}, AUTH);

route('GET', 'calls/media-config', () => ({ audio_codec: 'opus', video_codec: 'VP8', max_bitrate_kbps: 1500, resolution: '1280x720', frame_rate: 30 }), AUTH);

/** The calls userId placed today (UTC) and their minutes, each begun minute counted whole. */
function usedToday(userId) {
  const today = store.now().slice(0, 10);
  const mine = [...calls.values()].filter((c) => c.callerId === userId && c.createdAt.startsWith(today));
  return { callsUsed: mine.length, minutesUsed: mine.filter((c) => c.status === 'ended').reduce((n, c) => n + Math.ceil(durationOf(c) / 60), 0) };
}

route('GET', 'calls/quota', (ctx) => {
  const plan = billing.planOf(ctx.user);
  const { callsUsed, minutesUsed } = usedToday(ctx.user.id);
  return {
    tier: billing.tierOf(ctx.user), users: [...store.users.values()].filter((u) => billing.tierOf(u) === plan.key).length,
    callsUsed, callsLimit: plan.callsPerDay, minutesUsed, minutesLimit: plan.minutesPerDay,
  };
}, AUTH);

module.exports = { calls, durationOf, usedToday };
