// Stand-in for the Melletia server, used by tests and the local run: the Socket.IO side.
// The default namespace checks the handshake's auth.token; '/signaling' takes the token from
// the query or auth. Each socket joins the room user:<id>. The server keeps who is online
// (at least one socket on the default namespace) and when each user was last seen, sends
// user:online / user:offline to the peers and answers presence:request with presence:status.
// Other areas: emitToUser(userId, event, payload[, nsp]) and onConnection(fn[, nsp]).
'use strict';

const { Server } = require('socket.io');
const store = require('./store');
const { authenticateToken } = require('./auth');
const { preferencesOf } = require('./users');

let io = null;
const handlers = { '/': [], '/signaling': [] };
const online = new Map(); // userId -> number of sockets on '/'
const lastSeen = new Map(); // userId -> ISO time the last socket closed

/** Registers fn(socket) for every authenticated socket that connects to nsp. */
function onConnection(fn, nsp = '/') {
  handlers[nsp].push(fn);
}

function emitToUser(userId, event, payload, nsp = '/') {
  if (io) io.of(nsp).to('user:' + userId).emit(event, payload);
}

const isOnline = (userId) => (online.get(userId) || 0) > 0;

function presenceSnapshot(userId) {
  const status = {};
  const seen = {};
  for (const peer of store.peersOf(userId)) {
    const user = store.users.get(peer);
    if (!user) continue;
    status[peer] = isOnline(peer);
    seen[peer] = preferencesOf(user).lastSeenVisible ? lastSeen.get(peer) || null : null;
  }
  return { status, lastSeen: seen };
}

function tellPeers(userId, event, payload) {
  for (const peer of store.peersOf(userId)) emitToUser(peer, event, payload);
}

function guard(tokenOf) {
  return (socket, next) => {
    const auth = authenticateToken(tokenOf(socket.handshake));
    if (!auth) return next(new Error('Sessão inválida ou expirada'));
    socket.data.userId = auth.user.id;
    socket.data.sessionId = auth.session.id;
    next();
  };
}

function attach(httpServer) {
  io = new Server(httpServer);

  const main = io.of('/');
  main.use(guard((h) => h.auth && h.auth.token));
  main.on('connection', (socket) => {
    const { userId } = socket.data;
    socket.join('user:' + userId);
    const count = (online.get(userId) || 0) + 1;
    online.set(userId, count);
    if (count === 1) tellPeers(userId, 'user:online', { userId });
    socket.on('presence:request', () => socket.emit('presence:status', presenceSnapshot(userId)));
    socket.on('disconnect', () => {
      const left = online.get(userId) - 1;
      online.set(userId, left);
      if (left > 0) return;
      const at = new Date().toISOString();
      lastSeen.set(userId, at);
      const user = store.users.get(userId);
      const visible = user && preferencesOf(user).lastSeenVisible;
      tellPeers(userId, 'user:offline', { userId, lastSeen: visible ? at : null });
    });
    for (const fn of handlers['/']) fn(socket);
  });

  const signaling = io.of('/signaling');
  signaling.use(guard((h) => (h.query && h.query.token) || (h.auth && h.auth.token)));
  signaling.on('connection', (socket) => {
    socket.join('user:' + socket.data.userId);
    for (const fn of handlers['/signaling']) fn(socket);
  });

  // A revoked session (logout) loses its sockets at once.
  store.events.on('session:revoked', (session) => {
    for (const nsp of [main, signaling]) {
      for (const socket of nsp.sockets.values()) if (socket.data.sessionId === session.id) socket.disconnect(true);
    }
  });
  return io;
}

module.exports = { attach, emitToUser, onConnection, isOnline, lastSeen };
