// Stand-in for the Melletia server, used by tests and the local run: location in a conversation.
// A snapshot is also posted as a "location" message ({"lat","lng"} content, as the bubbles read
// it). Live sharing lasts `duration` minutes (default 15); each update moves the sharer's point.
// The others in the conversation get location:shared, location:live_started, location:updated,
// location:live_stopped; everyone gets location:expired when a share runs out.
// Routes: location/{convId} (POST), location/{convId}/live (POST, PUT, DELETE),
// location/{convId}/active, location/{convId}/history.
'use strict';

const store = require('./store');
const { route, bodyOf, check } = require('./router');
const { conversationOf, postMessage, emitToOthers, conversations } = require('./messages');

const live = new Map(); // `${convId}:${userId}` -> point (the sharer's session; point.id is the session id)
const history = new Map(); // convId -> points, newest last (at most HISTORY)
const HISTORY = 200;
const AUTH = { auth: true };

/** The LocationPointDto the app reads. */
const pointDto = (p) => ({
  id: p.id, user_id: p.userId, conversation_id: p.conversationId, latitude: p.latitude, longitude: p.longitude,
  accuracy: p.accuracy, label: p.label, live: p.live, expires_at: p.expiresAt, created_at: p.createdAt,
});

const num = (v) => (typeof v === 'number' && Number.isFinite(v) ? v : null);

function readFix(ctx) {
  const b = bodyOf(ctx);
  const latitude = num(b.latitude);
  const longitude = num(b.longitude);
  check(latitude !== null && longitude !== null && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180, 400, 'Coordenadas inválidas');
  return { latitude, longitude, accuracy: num(b.accuracy), heading: num(b.heading), speed: num(b.speed), altitude: num(b.altitude) };
}

function record(p) {
  const list = history.get(p.conversationId) || history.set(p.conversationId, []).get(p.conversationId);
  list.push({ ...p, id: store.newId(), createdAt: store.now() });
  if (list.length > HISTORY) list.shift();
}

const event = (p) => ({ conversationId: p.conversationId, userId: p.userId, sessionId: p.id, latitude: p.latitude, longitude: p.longitude, accuracy: p.accuracy, timestamp: Date.now() });

route('POST', 'location/:convId', (ctx) => {
  const c = conversationOf(ctx.user.id, ctx.params.convId);
  const fix = readFix(ctx);
  const label = typeof bodyOf(ctx).label === 'string' ? bodyOf(ctx).label : null;
  const p = { id: store.newId(), userId: ctx.user.id, conversationId: c.id, ...fix, label, live: false, expiresAt: null, createdAt: store.now() };
  record(p);
  postMessage(c, ctx.user.id, { messageType: 'location', content: JSON.stringify({ lat: fix.latitude, lng: fix.longitude, accuracy: fix.accuracy, label }) });
  emitToOthers(c, ctx.user.id, 'location:shared', event(p));
  ctx.status = 201;
  return pointDto(p);
}, AUTH);

route('POST', 'location/:convId/live', (ctx) => {
  const c = conversationOf(ctx.user.id, ctx.params.convId);
  const fix = readFix(ctx);
  const minutes = bodyOf(ctx).duration ?? 15;
  check(Number.isInteger(minutes) && minutes > 0 && minutes <= 24 * 60, 400, 'Duração inválida');
  const now = Date.now();
  const p = {
    id: store.newId(), userId: ctx.user.id, conversationId: c.id, ...fix, label: null, live: true,
    expiresAt: new Date(now + minutes * 60000).toISOString(), createdAt: new Date(now).toISOString(),
  };
  live.set(`${c.id}:${ctx.user.id}`, p);
  record(p);
  emitToOthers(c, ctx.user.id, 'location:live_started', { conversationId: c.id, userId: p.userId, sessionId: p.id, expiresAt: now + minutes * 60000 });
  emitToOthers(c, ctx.user.id, 'location:updated', event(p));
  ctx.status = 201;
  return pointDto(p);
}, AUTH);

route('PUT', 'location/:convId/live', (ctx) => {
  const c = conversationOf(ctx.user.id, ctx.params.convId);
  const p = check(live.get(`${c.id}:${ctx.user.id}`), 404, 'Partilha em direto não ativa');
  Object.assign(p, readFix(ctx), { altitude: p.altitude });
  record(p);
  emitToOthers(c, ctx.user.id, 'location:updated', event(p));
  return pointDto(p);
}, AUTH);

route('DELETE', 'location/:convId/live', (ctx) => {
  const c = conversationOf(ctx.user.id, ctx.params.convId);
  const p = check(live.get(`${c.id}:${ctx.user.id}`), 404, 'Partilha em direto não ativa');
  live.delete(`${c.id}:${ctx.user.id}`);
  emitToOthers(c, ctx.user.id, 'location:live_stopped', { conversationId: c.id, userId: p.userId, sessionId: p.id });
  return { success: true };
}, AUTH);

route('GET', 'location/:convId/active', (ctx) => {
  const c = conversationOf(ctx.user.id, ctx.params.convId);
  return { points: [...live.values()].filter((p) => p.conversationId === c.id && c.participants.has(p.userId)).map(pointDto) };
}, AUTH);

route('GET', 'location/:convId/history', (ctx) => {
  const c = conversationOf(ctx.user.id, ctx.params.convId);
  return { points: (history.get(c.id) || []).slice().reverse().map(pointDto) };
}, AUTH);

// Shares that ran out end for everyone, the sharer included.
setInterval(() => {
  const t = store.now();
  for (const [k, p] of live) {
    if (p.expiresAt > t) continue;
    live.delete(k);
    const c = conversations.get(p.conversationId);
    if (c) emitToOthers(c, null, 'location:expired', { conversationId: c.id, userId: p.userId, sessionId: p.id });
  }
}, 1000).unref();
