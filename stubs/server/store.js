// Stand-in for the Melletia server, used by tests and the local run: the in-memory state
// (users, sessions, the admin list from the server setting). Everything is lost at exit.
// events: 'session:revoked' (session) — socket.js drops that session's sockets;
//         'user:deleted' (user) — account.js deleted the account, each area drops its data.
//         'message:posted' (conversation, message) — messages.js stored a new message (push.js hears it).
'use strict';

const { EventEmitter } = require('node:events');
const crypto = require('node:crypto');

const users = new Map(); // id -> { id, username, email, phone? (E.164), displayName, avatarUrl, passwordHash (null: phone/social account),
//   createdAt, preferences, status? (admin.js), totp?/totpPending? { secret, backupHashes }, biometric?, social? { provider: sub } }
const sessions = new Map(); // id -> { id, userId, deviceId, device, ip, createdAt, lastActiveAt }
const admins = new Set(); // lower-case usernames, from MELLETIA_ADMINS / --admins
const events = new EventEmitter();

const newId = () => crypto.randomUUID();
const lower = (s) => String(s).toLowerCase();

function findByUsername(username) {
  for (const u of users.values()) if (lower(u.username) === lower(username)) return u;
  return null;
}

function findByEmail(email) {
  for (const u of users.values()) if (u.email && lower(u.email) === lower(email)) return u;
  return null;
}

/** The login field takes an email or a username. */
const findByLogin = (login) => findByEmail(login) || findByUsername(login);

const isAdmin = (user) => admins.has(lower(user.username));

/** The UserDto the app reads. */
function publicUser(u) {
  return {
    id: u.id,
    username: u.username,
    email: u.email,
    displayName: u.displayName,
    avatarUrl: u.avatarUrl,
    isAdmin: isAdmin(u),
    createdAt: u.createdAt,
  };
}

/** The short form of a user that lists of participants and members carry. */
const participantOf = (u) => ({ id: u.id, username: u.username, displayName: u.displayName, avatarUrl: u.avatarUrl });

const labelOf = (u) => (u && (u.displayName || u.username)) || null;

const now = () => new Date().toISOString();

function createSession(userId, req) {
  const now = new Date().toISOString();
  const s = {
    id: newId(),
    userId,
    deviceId: newId(),
    device: req.headers['user-agent'] || 'desconhecido',
    ip: req.socket.remoteAddress,
    createdAt: now,
    lastActiveAt: now,
  };
  sessions.set(s.id, s);
  return s;
}

function revokeSession(id) {
  const s = sessions.get(id);
  if (!s) return false;
  sessions.delete(id);
  events.emit('session:revoked', s);
  return true;
}

/** Whose presence a user sees. Every other user until a contacts area narrows it. */
let peersOf = (userId) => [...users.keys()].filter((id) => id !== userId);

module.exports = {
  users, sessions, admins, events, newId,
  findByUsername, findByEmail, findByLogin, isAdmin, publicUser, participantOf, labelOf, now, createSession, revokeSession,
  peersOf: (userId) => peersOf(userId),
  setPeersOf: (fn) => { peersOf = fn; },
};
