// Stand-in for the Melletia server, used by tests and the local run: the admin area.
// Routes under admin/, analytics/ and audit/, all for admins only (the --admins / MELLETIA_ADMINS
// setting, store.js): anyone else gets 403, no valid session 401. Users (search, status, tier,
// quotas), plans (billing.js's list), feature flags, roadmap, feedback (billing.js's list),
// backups of this admin state (create, verify by hash, restore), settings, statistics and analytics
// over date ranges computed from what the server holds (users and sessions, two-factor and
// biometric state, the messages of messages.js, the media bytes of media.js, the calls of
// calls.js) and a hash-chained audit log of every admin change.
'use strict';

const crypto = require('node:crypto');
const store = require('./store');
const { route, HttpError } = require('./router');
const billing = require('./billing');
const { messages, conversations, sentToday } = require('./messages');
const { usedBytes } = require('./media');
const { calls, durationOf, usedToday } = require('./calls');

const DAY = 86400000;
const now = () => new Date().toISOString();
const day = (t) => new Date(t).toISOString().slice(0, 10);
const sha256 = (text) => crypto.createHash('sha256').update(text).digest('hex');
const obj = (b) => (b && typeof b === 'object' && !Array.isArray(b) ? b : {});

function adminRoute(method, pattern, handler) {
  route(method, pattern, (ctx) => {
    if (!store.isAdmin(ctx.user)) throw new HttpError(403, 'Acesso reservado a administradores');
    return handler(ctx);
  }, { auth: true });
}

// ── Audit log: each entry's metadata_hash chains it to the one before ──
const audit = []; // oldest first

function record(actor, action, subjectType, subjectId, payload, given = {}) {
  const entry = {
    id: store.newId(), action, actor_id: actor.id, actor_username: actor.username,
    subject_type: subjectType || null, subject_id: subjectId || null,
    payload_hash: given.payloadHash || sha256(JSON.stringify(payload ?? null)), created_at: now(),
  };
  const prev = audit.length ? audit[audit.length - 1].metadata_hash : '';
  entry.metadata_hash = sha256([prev, entry.id, action, actor.id, entry.subject_type, entry.subject_id, entry.payload_hash, entry.created_at].join('|'));
  audit.push(entry);
  return entry;
}

// ── Admin state ──
const STATUSES = ['planned', 'in_progress', 'completed', 'cancelled', 'on_hold'];
let flags = ['chat_enabled', 'calls_enabled', 'video_enabled', 'groups_enabled', 'stories_enabled', 'payments_enabled',
  'ai_enabled', 'e2ee_enabled'].map((key) => ({ key, enabled: !['stories_enabled', 'payments_enabled', 'ai_enabled'].includes(key), description: null }));
let roadmap = [];
let backupConfig = { enabled: false, frequency: 'daily', retention_days: 30, include_media: false, last_backup_at: null };
let passwordPolicy = { min_length: 8, require_uppercase: true, require_lowercase: true, require_numbers: true, require_special: false, max_age_days: 0, prevent_reuse: 0 };
const backups = new Map(); // id -> { dto, snapshot, hash }

const users = () => [...store.users.values()];
const activeSince = (ms) => {
  const ids = new Set();
  for (const s of store.sessions.values()) if (Date.parse(s.lastActiveAt) >= ms) ids.add(s.userId);
  return ids;
};
const adminUser = (u) => ({
  id: u.id, username: u.username, email: u.email, status: u.status || 'active', plan: billing.tierOf(u),
  subscription_tier: billing.tierOf(u), custom_storage_quota: u.customStorageQuota ?? null,
  max_devices: u.maxDevices ?? 3, country: u.country ?? null,
});
function userById(id) {
  const u = store.users.get(id);
  if (!u) throw new HttpError(404, 'Utilizador não encontrado');
  return u;
}
const countBy = (list, keyOf) => {
  const m = new Map();
  for (const x of list) m.set(keyOf(x), (m.get(keyOf(x)) || 0) + 1);
  return m;
};
const sum = (list, f) => list.reduce((n, x) => n + f(x), 0);
const allMessages = () => [...messages.values()];
const allCalls = () => [...calls.values()];
const answered = (list) => list.filter((c) => c.status === 'ended' && c.answeredAt);
const secondsOf = (list) => sum(answered(list), durationOf);
const storageOf = (list) => sum(list, (u) => usedBytes(u.id));
const sentOn = (date) => allMessages().filter((m) => day(m.createdAt) === date).length;
const BACKUP_CODES = 10; // a set account.js hands out; a used code leaves it
function twoFactor() {
  const on = users().filter((u) => u.totp);
  const left = sum(on, (u) => u.totp.backupHashes.length);
  return {
    totpEnabled: on.length, totpDisabled: store.users.size - on.length, biometricEnabled: users().filter((u) => u.biometric).length,
    backupCodesTotal: on.length * BACKUP_CODES, backupCodesUsed: on.length * BACKUP_CODES - left,
  };
}
function lastDays(n, countOn) {
  const out = [];
  for (let i = n - 1; i >= 0; i--) {
    const date = day(Date.now() - i * DAY);
    out.push({ date, count: countOn(date) });
  }
  return out;
}

// ── Users ──
adminRoute('GET', 'admin/users', (ctx) => {
  const q = String(ctx.query.q || '').trim().toLowerCase();
  const list = users().filter((u) => !q || u.username.toLowerCase().includes(q) || (u.email || '').toLowerCase().includes(q)).map(adminUser);
  return { users: list, total: list.length };
});

adminRoute('PATCH', 'admin/users/:id/status', (ctx) => {
  const u = userById(ctx.params.id);
  const { status } = obj(ctx.body);
  if (!['active', 'suspended'].includes(status)) throw new HttpError(400, 'Estado inválido');
  u.status = status;
  // A suspended account loses its sessions at once.
  if (status === 'suspended') for (const s of [...store.sessions.values()]) if (s.userId === u.id) store.revokeSession(s.id);
  record(ctx.user, status === 'suspended' ? 'ban' : 'unban', 'user', u.id, { status });
  return adminUser(u);
});

adminRoute('PATCH', 'admin/users/:id/tier', (ctx) => {
  const u = userById(ctx.params.id);
  const { tier } = obj(ctx.body);
  const before = billing.plans.findIndex((p) => p.key === billing.tierOf(u));
  billing.setTier(u, String(tier), 'admin');
  const after = billing.plans.findIndex((p) => p.key === tier);
  record(ctx.user, after >= before ? 'upgrade' : 'downgrade', 'user', u.id, { tier });
  return adminUser(u);
});

adminRoute('PATCH', 'admin/users/:id/quotas', (ctx) => {
  const u = userById(ctx.params.id);
  const b = obj(ctx.body);
  const quota = b.custom_storage_quota;
  const devices = b.max_devices;
  const country = b.country;
  if (quota !== undefined && quota !== null && !Number.isInteger(quota)) throw new HttpError(400, 'Quota inválida');
  if (devices !== undefined && devices !== null && !(Number.isInteger(devices) && devices >= 1)) throw new HttpError(400, 'Limite de dispositivos inválido');
  if (country !== undefined && country !== null && !/^[A-Z]{2}$/.test(country)) throw new HttpError(400, 'País inválido (código ISO de 2 letras)');
  if (quota !== undefined) u.customStorageQuota = quota;
  if (devices !== undefined) u.maxDevices = devices;
  if (country !== undefined) u.country = country;
  record(ctx.user, 'update', 'user', u.id, b);
  return adminUser(u);
});

// ── Statistics ──
adminRoute('GET', 'admin/stats', () => ({
  total_users: store.users.size,
  active_users: activeSince(Date.now() - DAY).size,
  total_messages: messages.size, total_calls: calls.size, storage_used: storageOf(users()),
  users_by_day: lastDays(7, (d) => users().filter((u) => day(u.createdAt) === d).length),
  messages_by_day: lastDays(7, sentOn),
}));

adminRoute('GET', 'admin/tier-distribution', () => {
  const counts = countBy(users(), billing.tierOf);
  return billing.plans.map((p) => ({ tier: p.key, count: counts.get(p.key) || 0 }));
});

adminRoute('GET', 'admin/metrics', (ctx) => {
  const days = Math.min(Math.max(parseInt(ctx.query.days, 10) || 7, 1), 365);
  const since = Date.now() - days * DAY;
  const newIn = (from, to) => users().filter((u) => Date.parse(u.createdAt) >= from && Date.parse(u.createdAt) < to).length;
  const cur = newIn(Date.now() - 7 * DAY, Date.now() + 1);
  const prev = newIn(Date.now() - 14 * DAY, Date.now() - 7 * DAY);
  const placed = allCalls().filter((c) => Date.parse(c.createdAt) >= since);
  const ended = placed.filter((c) => c.status === 'ended');
  return {
    range: { days, since: day(since) },
    messagesPerDay: lastDays(days, sentOn).map(({ date, count }) => ({ date, total: count })),
    callsByType: [...countBy(placed, (c) => c.type)].map(([type, total]) => ({ type, total })),
    callsByOutcome: [...countBy(ended, (c) => c.outcome)].map(([outcome, total]) => ({ outcome, total })),
    averageCallDurationSec: answered(placed).length ? secondsOf(placed) / answered(placed).length : 0,
    activeUsers24h: activeSince(Date.now() - DAY).size,
    activeConversations24h: [...conversations.values()].filter((c) => c.messages.some((m) => Date.parse(m.createdAt) >= Date.now() - DAY)).length,
    errorAlerts: { since: day(since), total: 0, codes: [] },
    healthGrowth: {
      funnel: { registered: store.users.size, loggedIn: activeSince(0).size, firstMessage: users().filter((u) => allMessages().some((m) => m.senderId === u.id)).length },
      weekOverWeek: { newUsers: { current: cur, previous: prev, delta: cur - prev, deltaPct: prev ? ((cur - prev) * 100) / prev : null } },
    },
  };
});

// blacklistedTokens stays 0: a token here is its session's, and a revoked session is gone, not listed.
adminRoute('GET', 'admin/security', () => ({
  ...twoFactor(), activeSessions: store.sessions.size,
  blacklistedTokens: 0, recentLogins: [...store.sessions.values()].filter((s) => Date.parse(s.createdAt) >= Date.now() - DAY).length,
}));

adminRoute('GET', 'admin/2fa-stats', () => {
  const f = twoFactor();
  return { totalUsers: store.users.size, ...f, adoptionRate: store.users.size ? f.totpEnabled / store.users.size : 0 };
});

adminRoute('GET', 'admin/country-stats', () => {
  const active = activeSince(Date.now() - DAY);
  const byCountry = countBy(users(), (u) => u.country || '??');
  const tierBy = countBy(users(), (u) => (u.country || '??') + '|' + billing.tierOf(u));
  const countryOf = (id) => (store.users.get(id) || {}).country || '??';
  const sent = countBy(allMessages(), (m) => countryOf(m.senderId));
  const placed = countBy(allCalls(), (c) => countryOf(c.callerId));
  return {
    usersByCountry: [...byCountry].map(([country, n]) => ({
      country, users: n, messages: sent.get(country) || 0, calls: placed.get(country) || 0,
      active: users().filter((u) => (u.country || '??') === country && active.has(u.id)).length,
    })),
    tierByCountry: [...tierBy].map(([k, count]) => ({ country: k.split('|')[0], tier: k.split('|')[1], count })),
  };
});

adminRoute('GET', 'admin/usage-stats', () => ({
  stats: {
    storage: { totalBytes: storageOf(users()), conversationsWithMedia: [...conversations.values()].filter((c) => c.messages.some((m) => m.mediaKey)).length },
    messages: {
      total: messages.size, uniqueSenders: new Set(allMessages().map((m) => m.senderId)).size,
      activeDays: new Set(allMessages().map((m) => day(m.createdAt))).size,
    },
    calls: {
      total: calls.size, completed: allCalls().filter((c) => c.outcome === 'completed').length,
      totalMinutes: sum(answered(allCalls()), (c) => Math.ceil(durationOf(c) / 60)),
    },
    sessions: { active: store.sessions.size, uniqueUsers: activeSince(0).size },
    conversations: { total: conversations.size, groups: [...conversations.values()].filter((c) => c.isGroup).length },
  },
}));

adminRoute('GET', 'admin/billing', () => {
  const paying = users().filter((u) => u.subscription);
  return {
    billing: {
      status: 'sem fornecedor de pagamentos', provider: null, currency: 'EUR',
      mrr: paying.reduce((sum, u) => sum + billing.planOf(u).priceMonthly, 0), activeSubscriptions: paying.length,
    },
  };
});

// Each row: the plan's users and what they used (messages, calls and minutes today; bytes stored).
const perTier = (row) => billing.plans.map((p) => {
  const members = users().filter((u) => billing.tierOf(u) === p.key);
  return { tier: p.key, users: members.length, ...row(p, members) };
});
adminRoute('GET', 'admin/quotas', () => ({
  services: [
    { service: 'messages', unit: 'mensagens/dia', stats: perTier((p, m) => ({ messagesUsed: sum(m, (u) => sentToday(u.id)), messagesLimit: p.messagesPerDay })) },
    { service: 'storage', unit: 'bytes', stats: perTier((p, m) => ({ bytesUsed: storageOf(m), quotaLimit: p.storageBytes })) },
  ],
}));
adminRoute('GET', 'admin/call-quotas', () => ({
  stats: perTier((p, m) => ({
    callsUsed: sum(m, (u) => usedToday(u.id).callsUsed), callsLimit: p.callsPerDay,
    minutesUsed: sum(m, (u) => usedToday(u.id).minutesUsed), minutesLimit: p.minutesPerDay,
  })),
}));

// ── Feedback ──
const feedbackDto = ({ id, user_id, username, message, rating, resolved, created_at }) => ({ id, user_id, username, message, rating, resolved, created_at });
adminRoute('GET', 'admin/feedback', () => ({ feedback: billing.feedback.map(feedbackDto) }));
adminRoute('PATCH', 'admin/feedback/:id', (ctx) => {
  const f = billing.feedback.find((x) => x.id === ctx.params.id);
  if (!f) throw new HttpError(404, 'Feedback não encontrado');
  const { resolved } = obj(ctx.body);
  if (typeof resolved !== 'boolean') throw new HttpError(400, 'resolved tem de ser booleano');
  f.resolved = resolved;
  record(ctx.user, 'update', 'feedback', f.id, { resolved });
  return feedbackDto(f);
});

// ── Plans ──
const PLAN_FIELDS = { name: 'string', label: 'string', currency: 'string', price: 'number', priceMonthly: 'number', priceYearly: 'number',
  messagesPerDay: 'number', callsPerDay: 'number', minutesPerDay: 'number', storageBytes: 'number', maxDevices: 'number',
  maxGroupMembers: 'number', features: 'object', active: 'boolean', isActive: 'boolean' };
function planFields(body) {
  const out = {};
  for (const [k, type] of Object.entries(PLAN_FIELDS)) {
    const v = body[k];
    if (v === undefined || v === null) continue;
    if (typeof v !== type || (type === 'number' && !(v >= 0)) || (k === 'features' && !Array.isArray(v))) throw new HttpError(400, `Campo inválido: ${k}`);
    out[k] = v;
  }
  if (out.active !== undefined && out.isActive === undefined) out.isActive = out.active;
  if (out.isActive !== undefined) out.active = out.isActive;
  return out;
}
function planById(id) {
  const p = billing.plans.find((x) => x.id === id);
  if (!p) throw new HttpError(404, 'Plano não encontrado');
  return p;
}
adminRoute('GET', 'admin/plans', () => ({ plans: billing.plans }));
adminRoute('POST', 'admin/plans', (ctx) => {
  const b = obj(ctx.body);
  const fields = planFields(b);
  if (!fields.name || !fields.name.trim()) throw new HttpError(400, 'O nome do plano é obrigatório');
  const key = typeof b.key === 'string' && b.key.trim() ? b.key.trim() : fields.name.trim().toLowerCase().replace(/[^a-z0-9]+/g, '_');
  if (billing.findPlan(key)) throw new HttpError(409, 'Já existe um plano com esta chave');
  const p = {
    id: store.newId(), key, label: fields.name, price: 0, priceMonthly: 0, priceYearly: 0, currency: 'EUR', messagesPerDay: 0,
    callsPerDay: 0, minutesPerDay: 0, storageBytes: 0, maxDevices: 3, maxGroupMembers: 256, apiKeysLimit: 0, apiRequestsPerDay: 0,
    webhooksLimit: 0, features: [], active: true, isActive: true, ...fields,
  };
  billing.plans.push(p);
  record(ctx.user, 'create', 'plan', p.id, b);
  ctx.status = 201;
  return p;
});
adminRoute('PUT', 'admin/plans/:id', (ctx) => {
  const p = planById(ctx.params.id);
  Object.assign(p, planFields(obj(ctx.body)));
  record(ctx.user, 'update', 'plan', p.id, ctx.body);
  return p;
});
adminRoute('DELETE', 'admin/plans/:id', (ctx) => {
  const p = planById(ctx.params.id);
  if (p.key === 'free') throw new HttpError(409, 'O plano gratuito não pode ser apagado');
  if (users().some((u) => billing.tierOf(u) === p.key)) throw new HttpError(409, 'Há utilizadores neste plano');
  billing.plans.splice(billing.plans.indexOf(p), 1);
  record(ctx.user, 'delete', 'plan', p.id, null);
  return { message: 'Plano apagado' };
});

// ── Feature flags ──
adminRoute('GET', 'admin/feature-flags', () => ({ flags }));
adminRoute('PUT', 'admin/feature-flags', (ctx) => {
  const { key, enabled } = obj(ctx.body);
  const f = flags.find((x) => x.key === key);
  if (!f) throw new HttpError(404, 'Flag desconhecida');
  if (typeof enabled !== 'boolean') throw new HttpError(400, 'enabled tem de ser booleano');
  f.enabled = enabled;
  record(ctx.user, 'update', 'feature_flag', key, { enabled });
  return f;
});

// ── Roadmap ──
function roadmapFields(body) {
  const b = obj(body);
  const title = typeof b.title === 'string' ? b.title.trim() : '';
  if (!title) throw new HttpError(400, 'O título é obrigatório');
  if (!STATUSES.includes(b.status)) throw new HttpError(400, 'Estado inválido');
  return { title, status: b.status, order: Number.isInteger(b.order) ? b.order : roadmap.length + 1, description: typeof b.description === 'string' ? b.description : null };
}
function roadmapItem(id) {
  const r = roadmap.find((x) => x.id === id);
  if (!r) throw new HttpError(404, 'Item não encontrado');
  return r;
}
adminRoute('GET', 'admin/roadmap', () => ({ items: [...roadmap].sort((a, b) => a.order - b.order) }));
adminRoute('POST', 'admin/roadmap', (ctx) => {
  const item = { id: store.newId(), ...roadmapFields(ctx.body) };
  roadmap.push(item);
  record(ctx.user, 'create', 'roadmap', item.id, ctx.body);
  ctx.status = 201;
  return item;
});
adminRoute('PUT', 'admin/roadmap/:id', (ctx) => {
  const item = Object.assign(roadmapItem(ctx.params.id), roadmapFields(ctx.body));
  record(ctx.user, 'update', 'roadmap', item.id, ctx.body);
  return item;
});
adminRoute('DELETE', 'admin/roadmap/:id', (ctx) => {
  roadmap = roadmap.filter((x) => x !== roadmapItem(ctx.params.id));
  record(ctx.user, 'delete', 'roadmap', ctx.params.id, null);
  return { message: 'Item apagado' };
});

// ── Logs ──
adminRoute('GET', 'admin/logs', (ctx) => {
  const offset = Math.max(parseInt(ctx.query.offset, 10) || 0, 0);
  const limit = Math.min(Math.max(parseInt(ctx.query.limit, 10) || 50, 1), 200);
  return {
    logs: [...audit].reverse().slice(offset, offset + limit).map((e) => ({
      id: e.id, action: e.action, actor: e.actor_username, resource: e.subject_type ? `${e.subject_type}:${e.subject_id}` : null, created_at: e.created_at,
    })),
  };
});

// ── Settings ──
adminRoute('GET', 'admin/backup-config', () => backupConfig);
adminRoute('PUT', 'admin/backup-config', (ctx) => {
  const b = obj(ctx.body);
  if (typeof b.enabled !== 'boolean' || !['hourly', 'daily', 'weekly'].includes(b.frequency) || !(Number.isInteger(b.retention_days) && b.retention_days > 0)) {
    throw new HttpError(400, 'Configuração inválida');
  }
  backupConfig = { ...backupConfig, enabled: b.enabled, frequency: b.frequency, retention_days: b.retention_days, include_media: b.include_media === true };
  record(ctx.user, 'update', 'backup_config', null, b);
  return backupConfig;
});
adminRoute('GET', 'admin/password-policy', () => passwordPolicy);
adminRoute('PUT', 'admin/password-policy', (ctx) => {
  const b = obj(ctx.body);
  const next = { ...passwordPolicy };
  for (const k of Object.keys(passwordPolicy)) {
    if (b[k] === undefined) continue;
    if (typeof b[k] !== typeof passwordPolicy[k] || (typeof b[k] === 'number' && !(Number.isInteger(b[k]) && b[k] >= 0))) throw new HttpError(400, `Campo inválido: ${k}`);
    next[k] = b[k];
  }
  if (next.min_length < 4) throw new HttpError(400, 'min_length tem de ser pelo menos 4');
  passwordPolicy = next;
  record(ctx.user, 'update', 'password_policy', null, b);
  return passwordPolicy;
});

// ── Backups of the admin state ──
const adminFields = (u) => ({ status: u.status, tier: u.tier, subscription: u.subscription, customStorageQuota: u.customStorageQuota, maxDevices: u.maxDevices, country: u.country });
adminRoute('GET', 'admin/backups', () => ({ backups: [...backups.values()].map((b) => b.dto).reverse() }));
adminRoute('POST', 'admin/backups', (ctx) => {
  const snapshot = JSON.stringify({ plans: billing.plans, flags, roadmap, backupConfig, passwordPolicy, users: Object.fromEntries(users().map((u) => [u.id, adminFields(u)])) });
  const at = now();
  const dto = { id: store.newId(), name: `backup-${at.slice(0, 19).replace(/[:T]/g, '-')}`, size: Buffer.byteLength(snapshot), status: 'completed', created_at: at };
  backups.set(dto.id, { dto, snapshot, hash: sha256(snapshot) });
  backupConfig.last_backup_at = at;
  record(ctx.user, 'backup', 'backup', dto.id, null);
  ctx.status = 201;
  return dto;
});
function backupById(id) {
  const b = backups.get(id);
  if (!b) throw new HttpError(404, 'Backup não encontrado');
  return b;
}
adminRoute('POST', 'admin/backups/:id/verify', (ctx) => {
  const b = backupById(ctx.params.id);
  const valid = sha256(b.snapshot) === b.hash;
  return { valid, message: valid ? 'Backup íntegro' : 'Backup corrompido' };
});
adminRoute('POST', 'admin/backups/:id/restore', (ctx) => {
  const b = backupById(ctx.params.id);
  if (sha256(b.snapshot) !== b.hash) throw new HttpError(409, 'Backup corrompido');
  const s = JSON.parse(b.snapshot);
  billing.plans.splice(0, billing.plans.length, ...s.plans);
  flags = s.flags;
  roadmap = s.roadmap;
  backupConfig = s.backupConfig;
  passwordPolicy = s.passwordPolicy;
  for (const [id, fields] of Object.entries(s.users)) if (store.users.has(id)) Object.assign(store.users.get(id), fields);
  record(ctx.user, 'restore', 'backup', b.dto.id, null);
  return { message: 'Backup restaurado' };
});

// ── Analytics ──
function range(ctx) {
  const { startDate, endDate } = ctx.query;
  const ok = (d) => /^\d{4}-\d{2}-\d{2}$/.test(d || '') && !Number.isNaN(Date.parse(d));
  if (!ok(startDate) || !ok(endDate) || startDate > endDate) throw new HttpError(400, 'startDate/endDate inválidos (AAAA-MM-DD)');
  const dates = [];
  for (let t = Date.parse(startDate); t <= Date.parse(endDate) && dates.length <= 366; t += DAY) dates.push(day(t));
  return dates;
}
const activeOn = (date) => new Set([...store.sessions.values()].filter((s) => day(s.lastActiveAt) === date || day(s.createdAt) === date).map((s) => s.userId));

adminRoute('GET', 'analytics/overview', () => {
  const cohort = users().filter((u) => Date.parse(u.createdAt) < Date.now() - 7 * DAY);
  const since7 = activeSince(Date.now() - 7 * DAY);
  return {
    dau: activeSince(Date.now() - DAY).size, mau: activeSince(Date.now() - 30 * DAY).size, totalUsers: store.users.size,
    activeSessions: store.sessions.size, messagesSentToday: sentOn(day(Date.now())),
    callsMadeToday: allCalls().filter((c) => day(c.createdAt) === day(Date.now())).length,
    retentionLast7Days: cohort.length ? cohort.filter((u) => since7.has(u.id)).length / cohort.length : 0,
  };
});
adminRoute('GET', 'analytics/users/activity', (ctx) => ({
  data: range(ctx).map((date) => ({ date, activeUsers: activeOn(date).size, newUsers: users().filter((u) => day(u.createdAt) === date).length })),
}));
adminRoute('GET', 'analytics/sessions', (ctx) => ({
  data: range(ctx).map((date) => ({ date, sessions: [...store.sessions.values()].filter((s) => day(s.createdAt) === date).length })),
}));
adminRoute('GET', 'analytics/metrics/daily', (ctx) => {
  const type = ctx.query.metricType || 'new_users';
  const value = { new_users: (d) => users().filter((u) => day(u.createdAt) === d).length, active_users: (d) => activeOn(d).size }[type];
  if (!value) throw new HttpError(400, 'metricType desconhecido');
  return { data: range(ctx).map((date) => ({ date, metric_type: type, value: value(date) })) };
});
// Sent: messages made on the range's days; received: their deliveries to a recipient on those days.
adminRoute('GET', 'analytics/messages', (ctx) => {
  const dates = range(ctx);
  const perDay = dates.map(sentOn);
  const totalSent = perDay.reduce((a, b) => a + b, 0);
  const peakCount = Math.max(0, ...perDay);
  const delivered = (r) => !!r.deliveredAt && dates.includes(day(r.deliveredAt));
  return {
    totalSent, totalReceived: sum(allMessages(), (m) => [...m.receipts.values()].filter(delivered).length),
    dailyAverage: Math.round((totalSent / dates.length) * 100) / 100, peakDay: peakCount ? dates[perDay.indexOf(peakCount)] : null, peakCount,
  };
});
// Durations (seconds) are those of the answered calls that ended.
adminRoute('GET', 'analytics/calls', (ctx) => {
  const dates = range(ctx);
  const placed = allCalls().filter((c) => dates.includes(day(c.createdAt)));
  const totalDuration = secondsOf(placed);
  return { totalCalls: placed.length, averageDuration: answered(placed).length ? totalDuration / answered(placed).length : 0, totalDuration };
});
adminRoute('GET', 'analytics/retention', (ctx) => {
  const { cohortDate } = ctx.query;
  if (!/^\d{4}-\d{2}-\d{2}$/.test(cohortDate || '')) throw new HttpError(400, 'cohortDate inválida (AAAA-MM-DD)');
  const days = Math.min(Math.max(parseInt(ctx.query.days, 10) || 7, 1), 90);
  const cohort = users().filter((u) => day(u.createdAt) === cohortDate);
  const data = [];
  for (let d = 0; d <= days; d++) {
    const from = Date.parse(cohortDate) + d * DAY;
    const back = cohort.filter((u) => [...store.sessions.values()].some((s) => s.userId === u.id && Date.parse(s.lastActiveAt) >= from)).length;
    data.push({ day: d, retained: cohort.length ? back / cohort.length : 0 });
  }
  return { cohortDate, data };
});

// ── Audit ──
adminRoute('GET', 'audit/logs', (ctx) => {
  const offset = Math.max(parseInt(ctx.query.offset, 10) || 0, 0);
  const limit = ctx.query.all === 'true' ? audit.length : Math.min(Math.max(parseInt(ctx.query.limit, 10) || 50, 1), 500);
  return { logs: [...audit].reverse().slice(offset, offset + limit), total: audit.length };
});
adminRoute('POST', 'audit/logs', (ctx) => {
  const b = obj(ctx.body);
  if (typeof b.action !== 'string' || !b.action.trim()) throw new HttpError(400, 'action é obrigatória');
  const entry = record(ctx.user, b.action.trim(), b.subjectType, b.subjectId, b.payloadEncrypted ?? null, { payloadHash: b.payloadHash });
  ctx.status = 201;
  return entry;
});
adminRoute('GET', 'audit/alerts', (ctx) => {
  const severity = { restore: 'critical', delete: 'warning', ban: 'warning', downgrade: 'warning' };
  const alerts = [...audit].reverse().filter((e) => severity[e.action]).map((e) => ({
    id: e.id, type: e.action, severity: severity[e.action], created_at: e.created_at,
    message: `${e.actor_username}: ${e.action} ${e.subject_type || ''} ${e.subject_id || ''}`.trim(),
  }));
  return {
    alerts: alerts.slice(0, Math.min(Math.max(parseInt(ctx.query.limit, 10) || 50, 1), 500)),
    criticalCount: alerts.filter((a) => a.severity === 'critical').length,
    warningCount: alerts.filter((a) => a.severity === 'warning').length,
  };
});
adminRoute('GET', 'audit/export', (ctx) => {
  const format = ctx.query.format || 'json';
  if (!['json', 'csv'].includes(format)) throw new HttpError(400, 'Formato inválido');
  const limit = ctx.query.all === 'true' ? audit.length : Math.min(Math.max(parseInt(ctx.query.limit, 10) || 1000, 1), 10000);
  const rows = audit.slice(-limit);
  const cols = ['id', 'action', 'actor_id', 'actor_username', 'subject_type', 'subject_id', 'payload_hash', 'metadata_hash', 'created_at'];
  const csv = () => [cols.join(','), ...rows.map((r) => cols.map((c) => JSON.stringify(r[c] ?? '')).join(','))].join('\n');
  record(ctx.user, 'export', 'audit', null, { format, count: rows.length });
  return { data: format === 'csv' ? csv() : JSON.stringify(rows), format, count: rows.length };
});

module.exports = { audit, record };
