// Stand-in for the Melletia server, used by tests and the local run: media storage (the bytes
// stay in memory). upload-url hands out a signed, 15-minute https URL on the request's host that
// takes a PUT of the bytes; confirm checks they arrived; {key}/url hands out a signed GET URL
// for them, {key}/download serves them to a signed-in user. Media sent in a conversation is
// served to its participants only; other media (avatars) to anyone signed in. The quota counts
// the bytes each user has stored, against the limit of the user's plan (billing.js).
// Routes: media/upload-url, media/confirm, media/quota, media/{key}/url, media/{key}/download,
// media/{key} (DELETE); unauthenticated: PUT /media-upload/{key}, GET /media-files/{key}.
'use strict';

const crypto = require('node:crypto');
const store = require('./store');
const { route, bodyOf, check } = require('./router');
const { messages, conversations, visibleTo } = require('./messages');
const { storageLimitOf, tierOf } = require('./billing');

const objects = new Map(); // key -> { key, ownerId, filename, contentType, data: Buffer|null, confirmed, createdAt }
const URL_TTL_MS = 15 * 60 * 1000;
const SECRET = crypto.randomBytes(32);

const AUTH = { auth: true };
const sign = (verb, key, expires) => crypto.createHmac('sha256', SECRET).update(`${verb} ${key} ${expires}`).digest('base64url');

function signedUrl(ctx, verb, path, key) {
  const expires = Date.now() + URL_TTL_MS;
  const url = `https://${ctx.req.headers.host || 'messenger.example'}/${path}/${encodeURIComponent(key)}?expires=${expires}&sig=${sign(verb, key, expires)}`;
  return { url, expires_at: new Date(expires).toISOString() };
}

function checkSignature(ctx, verb) {
  const { expires, sig } = ctx.query;
  const expected = sign(verb, ctx.params.key, expires);
  check(sig && sig.length === expected.length && crypto.timingSafeEqual(Buffer.from(sig), Buffer.from(expected)), 403, 'Assinatura inválida');
  check(Number(expires) > Date.now(), 403, 'URL expirado');
  return check(objects.get(ctx.params.key), 404, 'Media não encontrada');
}

const usedBytes = (userId) => [...objects.values()].reduce((n, o) => n + (o.ownerId === userId && o.data ? o.data.length : 0), 0);

/** Stored size of a key, or null when nothing was uploaded under it. */
const sizeOf = (key) => {
  const o = objects.get(key);
  return o && o.data ? o.data.length : null;
};

/** The object when userId may read it, else 404. */
function readable(userId, key) {
  const o = check(objects.get(key), 404, 'Media não encontrada');
  const refs = [...messages.values()].filter((m) => m.mediaKey === key || m.thumbnailKey === key);
  const ok = o.ownerId === userId || !refs.length || refs.some((m) => conversations.get(m.conversationId).participants.has(userId) && visibleTo(m, userId));
  return check(ok && o.data && o, 404, 'Media não encontrada');
}

function sendBytes(ctx, o) {
  ctx.res.writeHead(200, { 'Content-Type': o.contentType, 'Content-Length': o.data.length });
  ctx.res.end(o.data);
}

route('POST', 'media/upload-url', (ctx) => {
  const b = bodyOf(ctx);
  const filename = check(typeof b.filename === 'string' && b.filename.trim(), 400, 'filename é obrigatório');
  check(b.fileSize === undefined || b.fileSize === null || (Number.isInteger(b.fileSize) && b.fileSize >= 0), 400, 'fileSize inválido');
  check(usedBytes(ctx.user.id) + (b.fileSize || 0) <= storageLimitOf(ctx.user), 413, 'Quota de armazenamento excedida');
  const ext = (/\.([A-Za-z0-9]{1,8})$/.exec(filename) || [])[1];
  const key = store.newId() + (ext ? '.' + ext.toLowerCase() : '');
  const contentType = typeof b.contentType === 'string' && b.contentType ? b.contentType : 'application/octet-stream';
  objects.set(key, { key, ownerId: ctx.user.id, filename, contentType, data: null, confirmed: false, createdAt: store.now() });
  return { uploadUrl: signedUrl(ctx, 'PUT', 'media-upload', key).url, key, fields: null };
}, AUTH);

route('PUT', '/media-upload/:key', (ctx) => {
  const o = checkSignature(ctx, 'PUT');
  check(usedBytes(o.ownerId) - (o.data ? o.data.length : 0) + ctx.rawBody.length <= storageLimitOf(store.users.get(o.ownerId)), 413, 'Quota de armazenamento excedida');
  o.data = ctx.rawBody;
  return { key: o.key, size: o.data.length };
});

route('GET', '/media-files/:key', (ctx) => {
  const o = checkSignature(ctx, 'GET');
  check(o.data, 404, 'Media não encontrada');
  sendBytes(ctx, o);
});

route('POST', 'media/confirm', (ctx) => {
  const b = bodyOf(ctx);
  const o = objects.get(b.mediaKey);
  check(o && o.ownerId === ctx.user.id, 404, 'Media não encontrada');
  check(o.data, 409, 'O ficheiro ainda não foi enviado');
  o.confirmed = true;
  return { success: true, key: o.key, size: o.data.length, mediaType: b.mediaType || null };
}, AUTH);

route('GET', 'media/quota', (ctx) => ({ used_bytes: usedBytes(ctx.user.id), total_bytes: storageLimitOf(ctx.user), tier: tierOf(ctx.user) }), AUTH);

route('GET', 'media/:key/url', (ctx) => {
  readable(ctx.user.id, ctx.params.key);
  return signedUrl(ctx, 'GET', 'media-files', ctx.params.key);
}, AUTH);

route('GET', 'media/:key/download', (ctx) => sendBytes(ctx, readable(ctx.user.id, ctx.params.key)), AUTH);

route('DELETE', 'media/:key', (ctx) => {
  const o = objects.get(ctx.params.key);
  check(o && o.ownerId === ctx.user.id, 404, 'Media não encontrada');
  objects.delete(o.key);
  return { success: true };
}, AUTH);

// A deleted account's own media goes with it.
store.events.on('user:deleted', ({ id }) => {
  for (const o of [...objects.values()]) if (o.ownerId === id) objects.delete(o.key);
});

module.exports = { sizeOf, usedBytes };
