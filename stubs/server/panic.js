// Stand-in for the Melletia server, used by tests and the local run: panic mode, PINs, decoy
// accounts, the duress PIN and paranoid mode.
// Routes: panic (DELETE), panic/status, panic/setup, panic/disable, panic/trigger,
// panic/pin/status, panic/pin/setup-normal|setup-panic|setup-decoy, panic/pin/verify,
// panic/pin/change-normal (PUT), panic/pin/panic|decoy (DELETE), panic/decoy (GET),
// panic/decoy/generate, panic/decoy/:id/activate, panic/decoy/deactivate, panic/duress/status,
// panic/duress/setup, panic/duress (DELETE); paranoid/enable, paranoid/disable, paranoid/status,
// paranoid/stats.
// PINs are 4 to 8 digits, kept as scrypt hashes. Firing panic mode with wipe on ends every session
// of the account (all its devices are logged out); contacts to notify get a message when it is not
// silent. A PIN that matches the panic PIN, or the duress PIN with action wipe, fires it too.
// paranoid/status counts the messages to the user the server holds (active_messages) beside those
// wiped; paranoid/stats adds them up (total_messages).
// Socket events to the user's devices: paranoid:enabled, paranoid:disabled {userId}; the messages
// area calls expireMessage(userId, messageId, conversationId) when it deletes a read message of a
// user in paranoid mode, which sends paranoid:message-expired {messageId, conversationId} and
// paranoid:wipe {userId, count}.
'use strict';

const store = require('./store');
const { route, HttpError, logOutbound } = require('./router');
const { hashPassword, checkPassword } = require('./auth');
const { emitToUser } = require('./socket');
const { messages, visibleTo } = require('./messages');

const DURESS_ACTIONS = ['wipe', 'decoy'];
const state = new Map(); // userId -> safety settings of that user

function of(user) {
  if (!state.has(user.id)) {
    state.set(user.id, {
      panic: { enabled: false, wipe_on_trigger: true, notify: [], trigger_count: 0, last_triggered_at: null, pinHash: null },
      pins: { normal: null, decoy: null, panic: null },
      duress: { enabled: false, action: 'wipe', pinHash: null },
      decoys: [],
      paranoid: { enabled: false, wiped: 0 },
    });
  }
  return state.get(user.id);
}

function pinOf(body, key = 'pin') {
  const pin = body && body[key];
  if (typeof pin !== 'string' || !/^\d{4,8}$/.test(pin)) throw new HttpError(400, 'O PIN tem de ter 4 a 8 dígitos');
  return pin;
}

/** Which of the user's PINs this one matches: normal, decoy, panic, duress, or null. */
async function match(s, pin) {
  const hashes = { normal: s.pins.normal, decoy: s.pins.decoy, panic: s.pins.panic, duress: s.duress.enabled ? s.duress.pinHash : null };
  for (const [kind, hash] of Object.entries(hashes)) if (hash && (await checkPassword(pin, hash))) return kind;
  return null;
}

async function setPin(ctx, kind) {
  const pin = pinOf(ctx.body);
  const s = of(ctx.user);
  const other = await match(s, pin);
  if (other && other !== kind) throw new HttpError(409, 'Este PIN já está em uso para outra função');
  s.pins[kind] = await hashPassword(pin);
  return { message: 'PIN guardado' };
}

function fire(user, reason, silent) {
  const p = of(user).panic;
  p.trigger_count += 1;
  p.last_triggered_at = new Date().toISOString();
  if (!silent) for (const to of p.notify) logOutbound('panic-alert', to, `${user.username} activou o modo pânico (${reason || 'sem motivo'}).`);
  if (p.wipe_on_trigger) for (const sess of [...store.sessions.values()]) if (sess.userId === user.id) store.revokeSession(sess.id);
}

const panicStatus = ({ enabled, wipe_on_trigger, trigger_count, last_triggered_at }) => ({ enabled, wipe_on_trigger, trigger_count, last_triggered_at });

// ── Panic ──
route('GET', 'panic/status', (ctx) => panicStatus(of(ctx.user).panic), { auth: true });

route('POST', 'panic/setup', async (ctx) => {
  const pin = pinOf(ctx.body);
  const b = ctx.body;
  const notify = b.notify_contacts === undefined ? [] : b.notify_contacts;
  if (!Array.isArray(notify) || notify.some((c) => typeof c !== 'string')) throw new HttpError(400, 'notify_contacts inválido');
  const p = of(ctx.user).panic;
  Object.assign(p, { enabled: true, wipe_on_trigger: b.wipe_on_trigger !== false, notify, pinHash: await hashPassword(pin) });
  return panicStatus(p);
}, { auth: true });

route('POST', 'panic/disable', (ctx) => {
  of(ctx.user).panic.enabled = false;
  return panicStatus(of(ctx.user).panic);
}, { auth: true });

route('DELETE', 'panic', (ctx) => {
  Object.assign(of(ctx.user).panic, { enabled: false, wipe_on_trigger: true, notify: [], pinHash: null });
  return { message: 'Modo pânico removido' };
}, { auth: true });

route('POST', 'panic/trigger', (ctx) => {
  if (!of(ctx.user).panic.enabled) throw new HttpError(400, 'O modo pânico não está configurado');
  const b = ctx.body || {};
  fire(ctx.user, typeof b.reason === 'string' ? b.reason : null, b.silent !== false);
  return { message: 'Modo pânico activado' };
}, { auth: true });

// ── PINs ──
route('GET', 'panic/pin/status', (ctx) => {
  const { pins } = of(ctx.user);
  return { normalSet: !!pins.normal, decoySet: !!pins.decoy, panicSet: !!pins.panic };
}, { auth: true });
route('POST', 'panic/pin/setup-normal', (ctx) => setPin(ctx, 'normal'), { auth: true });
route('POST', 'panic/pin/setup-decoy', (ctx) => setPin(ctx, 'decoy'), { auth: true });
route('POST', 'panic/pin/setup-panic', (ctx) => setPin(ctx, 'panic'), { auth: true });

route('PUT', 'panic/pin/change-normal', async (ctx) => {
  const current = pinOf(ctx.body, 'currentPin');
  const s = of(ctx.user);
  if (!s.pins.normal || !(await checkPassword(current, s.pins.normal))) throw new HttpError(403, 'PIN actual incorreto');
  return setPin({ ...ctx, body: { pin: pinOf(ctx.body, 'newPin') } }, 'normal');
}, { auth: true });

route('DELETE', 'panic/pin/panic', (ctx) => {
  of(ctx.user).pins.panic = null;
  return { message: 'PIN de pânico removido' };
}, { auth: true });
route('DELETE', 'panic/pin/decoy', (ctx) => {
  of(ctx.user).pins.decoy = null;
  return { message: 'PIN decoy removido' };
}, { auth: true });

route('POST', 'panic/pin/verify', async (ctx) => {
  const pin = pinOf(ctx.body);
  const s = of(ctx.user);
  const kind = await match(s, pin);
  if (!kind) throw new HttpError(401, 'PIN inválido');
  const type = kind === 'duress' ? (s.duress.action === 'decoy' ? 'decoy' : 'panic') : kind;
  if (type === 'panic') fire(ctx.user, 'pin', true);
  return { type, token: null };
}, { auth: true });

// ── Decoy accounts ──
const NAMES = ['ana', 'bruno', 'carla', 'diogo', 'eva', 'filipe', 'gabriela', 'hugo', 'ines', 'joao'];
route('GET', 'panic/decoy', (ctx) => ({ accounts: of(ctx.user).decoys }), { auth: true });

route('POST', 'panic/decoy/generate', (ctx) => {
  const count = ctx.body && ctx.body.count !== undefined ? ctx.body.count : 1;
  if (!Number.isInteger(count) || count < 1 || count > 10) throw new HttpError(400, 'count tem de estar entre 1 e 10');
  const s = of(ctx.user);
  if (s.decoys.length + count > 20) throw new HttpError(409, 'Máximo de 20 contas decoy');
  for (let i = 0; i < count; i++) {
    const name = `${NAMES[Math.floor(Math.random() * NAMES.length)]}_${Math.floor(Math.random() * 9000 + 1000)}`;
    s.decoys.push({ id: store.newId(), decoy_name: name, is_active: false, created_at: new Date().toISOString(), user_id: ctx.user.id });
  }
  ctx.status = 201;
  return { accounts: s.decoys };
}, { auth: true });

route('POST', 'panic/decoy/:id/activate', (ctx) => {
  const s = of(ctx.user);
  const d = s.decoys.find((x) => x.id === ctx.params.id);
  if (!d) throw new HttpError(404, 'Conta decoy não encontrada');
  for (const x of s.decoys) x.is_active = x === d;
  return d;
}, { auth: true });

route('POST', 'panic/decoy/deactivate', (ctx) => {
  for (const x of of(ctx.user).decoys) x.is_active = false;
  return { message: 'Contas decoy desactivadas' };
}, { auth: true });

// ── Duress PIN ──
route('GET', 'panic/duress/status', (ctx) => {
  const { enabled, action } = of(ctx.user).duress;
  return { enabled, action };
}, { auth: true });

route('POST', 'panic/duress/setup', async (ctx) => {
  const pin = pinOf(ctx.body);
  const action = ctx.body.action === undefined ? 'wipe' : ctx.body.action;
  if (!DURESS_ACTIONS.includes(action)) throw new HttpError(400, 'Acção inválida');
  const s = of(ctx.user);
  const other = await match(s, pin);
  if (other && other !== 'duress') throw new HttpError(409, 'Este PIN já está em uso para outra função');
  Object.assign(s.duress, { enabled: true, action, pinHash: await hashPassword(pin) });
  return { enabled: true, action };
}, { auth: true });

route('DELETE', 'panic/duress', (ctx) => {
  Object.assign(of(ctx.user).duress, { enabled: false, pinHash: null });
  return { message: 'PIN de coacção removido' };
}, { auth: true });

// ── Paranoid mode ──
function setParanoid(user, enabled) {
  of(user).paranoid.enabled = enabled;
  emitToUser(user.id, enabled ? 'paranoid:enabled' : 'paranoid:disabled', { userId: user.id });
  return { enabled };
}
route('POST', 'paranoid/enable', (ctx) => setParanoid(ctx.user, true), { auth: true });
route('POST', 'paranoid/disable', (ctx) => setParanoid(ctx.user, false), { auth: true });
/** Messages to userId (received, not hidden by the user) the server still holds. */
const activeFor = (userId) => [...messages.values()].filter((m) => m.receipts.has(userId) && visibleTo(m, userId)).length;
route('GET', 'paranoid/status', (ctx) => {
  const p = of(ctx.user).paranoid;
  return { enabled: p.enabled, active_messages: activeFor(ctx.user.id), wiped_count: p.wiped };
}, { auth: true });
// screenshots_blocked stays 0: the app tells the server of no screenshot.
route('GET', 'paranoid/stats', (ctx) => {
  const p = of(ctx.user).paranoid;
  return { total_messages: activeFor(ctx.user.id) + p.wiped, wiped_messages: p.wiped, screenshots_blocked: 0 };
}, { auth: true });

/** For the messages area: a read message of a user in paranoid mode was deleted. */
function expireMessage(userId, messageId, conversationId) {
  const user = store.users.get(userId);
  if (!user || !of(user).paranoid.enabled) return false;
  const p = of(user).paranoid;
  p.wiped += 1;
  emitToUser(userId, 'paranoid:message-expired', { messageId, conversationId });
  emitToUser(userId, 'paranoid:wipe', { userId, count: p.wiped });
  return true;
}

// A deleted account's safety settings go with it.
store.events.on('user:deleted', ({ id }) => state.delete(id));

const isParanoid = (userId) => !!(state.get(userId) && state.get(userId).paranoid.enabled);

module.exports = { expireMessage, isParanoid };
