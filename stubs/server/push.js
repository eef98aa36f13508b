// Stand-in for the Melletia server, used by tests and the local run: push in the way of ntfy.
// GET /<topic>/json (Bearer JWT) streams the topic as newline-delimited JSON: an `open` event,
// then `message` events as they are published and a `keepalive` every MELLETIA_NTFY_KEEPALIVE_MS
// (default 25 s). `since=<message id>` first replays the stored messages after that id (`all`, or
// an id the server doesn't hold, replays all it holds: the last 100). The only topic a user may
// read is melletia-user-<own id>; others get 403. A message event is
// { id, time, event: 'message', topic, title, message, priority (1..5), tags: [], click }.
//
// When it publishes (nothing goes to a user who turned notificationsEnabled off):
//   - a message: to each recipient, unless one of the recipient's live main-socket connections
//     said it shows that conversation (client events conversation:open / conversation:close
//     { conversationId }; a closed socket shows nothing). tags ['message'], click
//     melletia://chat/<conversationId>.
//   - a call invite (calls.js): to the callee, always. tags ['call', 'audio'|'video'],
//     priority 5, click melletia://incoming-call/<callId>.
//   - a conference invite (conferences.js): to the invitee, always. tags ['conference'],
//     click melletia://conference/invite/<inviteToken>.
// Others use publish(userId, { title, message, priority, tags, click }).
'use strict';

const crypto = require('node:crypto');
const store = require('./store');
const { route, check } = require('./router');
const socket = require('./socket');
const { preferencesOf } = require('./users');

const KEEPALIVE_MS = Number(process.env.MELLETIA_NTFY_KEEPALIVE_MS) || 25000;
const KEEP = 100;
const topics = new Map(); // topic -> { messages: [] (oldest first), streams: Set<{ res, sessionId }> }
const showing = new Map(); // userId -> Map(socket id -> conversationId)

const topicOf = (userId) => 'melletia-user-' + userId;
const topicState = (t) => topics.get(t) || topics.set(t, { messages: [], streams: new Set() }).get(t);
const event = (topic, kind, extra = {}) => ({ id: crypto.randomBytes(9).toString('base64url'), time: Math.floor(Date.now() / 1000), event: kind, topic, ...extra });
const line = (e) => JSON.stringify(e) + '\n';

function publish(userId, { title = null, message = null, priority = 3, tags = [], click = null }) {
  const user = store.users.get(userId);
  if (!user || preferencesOf(user).notificationsEnabled === false) return null;
  const t = topicState(topicOf(userId));
  const m = event(topicOf(userId), 'message', { title, message, priority, tags, click });
  t.messages.push(m);
  if (t.messages.length > KEEP) t.messages.shift();
  for (const s of t.streams) s.res.write(line(m));
  return m;
}

route('GET', '/:topic/json', (ctx) => {
  const topic = ctx.params.topic;
  check(topic === topicOf(ctx.user.id), 403, 'Sem acesso a este tópico');
  const t = topicState(topic);
  const { res } = ctx;
  res.writeHead(200, { 'Content-Type': 'application/x-ndjson; charset=utf-8', 'Cache-Control': 'no-store' });
  res.write(line(event(topic, 'open')));
  const since = ctx.query.since;
  if (since) {
    const at = t.messages.findIndex((m) => m.id === since);
    t.messages.slice(since === 'all' ? 0 : at + 1).forEach((m) => res.write(line(m)));
  }
  const stream = { res, sessionId: ctx.session.id };
  t.streams.add(stream);
  const timer = setInterval(() => res.write(line(event(topic, 'keepalive'))), KEEPALIVE_MS);
  ctx.req.on('close', () => {
    clearInterval(timer);
    t.streams.delete(stream);
  });
}, { auth: true });

// Logout ends that session's streams.
store.events.on('session:revoked', (session) => {
  for (const t of topics.values()) for (const s of t.streams) if (s.sessionId === session.id) s.res.end();
});

socket.onConnection((s) => {
  const me = s.data.userId;
  const mine = () => showing.get(me) || showing.set(me, new Map()).get(me);
  s.on('conversation:open', (p) => p && typeof p.conversationId === 'string' && mine().set(s.id, p.conversationId));
  s.on('conversation:close', () => mine().delete(s.id));
  s.on('disconnect', () => mine().delete(s.id));
});

const isShowing = (userId, conversationId) => [...(showing.get(userId) || new Map()).values()].includes(conversationId);

store.events.on('message:posted', (c, m) => {
  const { previewOf } = require('./messages');
  const sender = store.labelOf(store.users.get(m.senderId)) || 'Alguém';
  for (const userId of m.receipts.keys()) {
    if (isShowing(userId, c.id)) continue;
    publish(userId, {
      title: c.isGroup ? c.groupName || 'Grupo' : sender,
      message: c.isGroup ? `${sender}: ${previewOf(m)}` : previewOf(m),
      tags: ['message'],
      click: 'melletia://chat/' + c.id,
    });
  }
});

module.exports = { publish };
