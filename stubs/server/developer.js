// Stand-in for the Melletia server, used by tests and the local run: the developer portal.
// Routes: developer/tier-limits, developer/api-keys (GET, POST, DELETE :id), developer/usage,
// developer/webhooks (GET, POST, PUT :id, DELETE :id). Key and webhook counts are limited by the
// user's plan (billing.js): past the limit a create is refused with 403. A key is shown once at
// creation; only its SHA-256 is kept. No request here is made with an API key, so usage counts
// what API-key traffic the server saw: none.
'use strict';

const crypto = require('node:crypto');
const store = require('./store');
const { route, HttpError } = require('./router');
const { planOf, tierOf } = require('./billing');

const SCOPES = ['messages:read', 'messages:write', 'contacts:read', 'contacts:write', 'conversations:read',
  'conversations:write', 'webhooks:manage', 'analytics:read'];
const EVENTS = ['message.received', 'message.sent', 'contact.added', 'call.started', 'call.ended'];

const keys = new Map(); // id -> { id, userId, name, prefix, hash, scopes, isActive, lastUsedAt, createdAt }
const webhooks = new Map(); // id -> { id, userId, url, events, isActive, createdAt }

const mine = (map, user) => [...map.values()].filter((x) => x.userId === user.id);
const publicKey = ({ id, name, prefix, scopes, isActive, lastUsedAt, createdAt }) => ({ id, name, prefix, scopes, isActive, lastUsedAt, createdAt });
const publicHook = ({ id, url, events, isActive, createdAt }) => ({ id, url, events, isActive, createdAt });

function owned(map, ctx, what) {
  const x = map.get(ctx.params.id);
  if (!x || x.userId !== ctx.user.id) throw new HttpError(404, `${what} não encontrado`);
  return x;
}

function webhookBody(body) {
  const b = body && typeof body === 'object' ? body : {};
  let url;
  try {
    url = new URL(b.url);
  } catch {
    throw new HttpError(400, 'URL inválido');
  }
  if (url.protocol !== 'https:') throw new HttpError(400, 'O webhook tem de usar https');
  const events = Array.isArray(b.events) ? [...new Set(b.events)] : [];
  if (!events.length || events.some((e) => !EVENTS.includes(e))) throw new HttpError(400, 'Eventos inválidos');
  return { url: url.toString(), events, isActive: b.isActive !== false };
}

route('GET', 'developer/tier-limits', (ctx) => {
  const p = planOf(ctx.user);
  return { tier: tierOf(ctx.user), apiKeysLimit: p.apiKeysLimit, requestsPerDay: p.apiRequestsPerDay, webhooksLimit: p.webhooksLimit };
}, { auth: true });

route('GET', 'developer/api-keys', (ctx) => ({ keys: mine(keys, ctx.user).map(publicKey), validScopes: SCOPES }), { auth: true });

route('POST', 'developer/api-keys', (ctx) => {
  const b = ctx.body && typeof ctx.body === 'object' ? ctx.body : {};
  const name = typeof b.name === 'string' ? b.name.trim() : '';
  if (!name) throw new HttpError(400, 'O nome da chave é obrigatório');
  const scopes = b.scopes == null ? SCOPES.filter((s) => s.endsWith(':read')) : b.scopes;
  if (!Array.isArray(scopes) || scopes.some((s) => !SCOPES.includes(s))) throw new HttpError(400, 'Âmbitos inválidos');
  const limit = planOf(ctx.user).apiKeysLimit;
  if (mine(keys, ctx.user).length >= limit) throw new HttpError(403, `O teu plano permite ${limit} chave(s) API`);
  const key = 'dk_' + crypto.randomBytes(24).toString('base64url');
  const entry = {
    id: store.newId(), userId: ctx.user.id, name, prefix: key.slice(0, 8), scopes: [...new Set(scopes)],
    hash: crypto.createHash('sha256').update(key).digest('hex'), isActive: true, lastUsedAt: null, createdAt: new Date().toISOString(),
  };
  keys.set(entry.id, entry);
  ctx.status = 201;
  return { key, id: entry.id };
}, { auth: true });

route('DELETE', 'developer/api-keys/:id', (ctx) => {
  keys.delete(owned(keys, ctx, 'Chave').id);
  return { message: 'Chave revogada' };
}, { auth: true });

route('GET', 'developer/usage', () => {
  const daily = [];
  for (let i = 6; i >= 0; i--) daily.push({ date: new Date(Date.now() - i * 86400000).toISOString().slice(0, 10), count: 0 });
  return { period: '7d', requests: 0, errors: 0, daily, topEndpoints: [] };
}, { auth: true });

route('GET', 'developer/webhooks', (ctx) => ({ webhooks: mine(webhooks, ctx.user).map(publicHook), validEvents: EVENTS }), { auth: true });

route('POST', 'developer/webhooks', (ctx) => {
  const fields = webhookBody(ctx.body);
  const limit = planOf(ctx.user).webhooksLimit;
  if (mine(webhooks, ctx.user).length >= limit) throw new HttpError(403, `O teu plano permite ${limit} webhook(s)`);
  const hook = { id: store.newId(), userId: ctx.user.id, ...fields, createdAt: new Date().toISOString() };
  webhooks.set(hook.id, hook);
  ctx.status = 201;
  return publicHook(hook);
}, { auth: true });

route('PUT', 'developer/webhooks/:id', (ctx) => {
  const hook = owned(webhooks, ctx, 'Webhook');
  Object.assign(hook, webhookBody(ctx.body));
  return publicHook(hook);
}, { auth: true });

route('DELETE', 'developer/webhooks/:id', (ctx) => {
  webhooks.delete(owned(webhooks, ctx, 'Webhook').id);
  return { message: 'Webhook removido' };
}, { auth: true });

// A deleted account's keys and webhooks go with it.
store.events.on('user:deleted', (user) => {
  for (const map of [keys, webhooks]) for (const x of mine(map, user)) map.delete(x.id);
});

module.exports = { keys, webhooks };
