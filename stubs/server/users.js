// Stand-in for the Melletia server, used by tests and the local run: the signed-in user's own
// settings. Routes: users/me/preferences (GET, PATCH partial). Unset keys read as the defaults
// the app itself starts with.
'use strict';

const { route, HttpError } = require('./router');

const DEFAULTS = {
  theme: 'auto',
  notificationsEnabled: true,
  soundEnabled: true,
  vibrationEnabled: true,
  lockScreenNotifications: false,
  readReceipts: true,
  typingIndicators: true,
  lastSeenVisible: true,
  profilePhotoVisible: 'everyone',
  statusVisible: 'everyone',
  patternDetection: 'on',
  decoyTrafficVolume: 'off',
  autoRevokeDays: null,
};

// autoRevokeDays is a number or null; every other key takes the type of its default.
const valid = (key, v) => (key === 'autoRevokeDays' ? v === null || Number.isInteger(v) : typeof v === typeof DEFAULTS[key]);

const preferencesOf = (user) => ({ ...DEFAULTS, ...user.preferences });

route('GET', 'users/me/preferences', (ctx) => ({ preferences: preferencesOf(ctx.user) }), { auth: true });

route('PATCH', 'users/me/preferences', (ctx) => {
  const body = ctx.body && typeof ctx.body === 'object' && !Array.isArray(ctx.body) ? ctx.body : {};
  const changes = {};
  for (const [key, v] of Object.entries(body)) {
    if (!(key in DEFAULTS)) continue;
    if (!valid(key, v)) throw new HttpError(400, `Valor inválido para ${key}`);
    changes[key] = v;
  }
  Object.assign(ctx.user.preferences, changes);
  return { preferences: preferencesOf(ctx.user) };
}, { auth: true });

module.exports = { preferencesOf };
