// Stand-in for the Melletia server, used by tests and the local run: the HTTP plumbing every
// area shares. route() registers a handler, dispatch() answers a request with it, HttpError
// becomes a JSON error body, logOutbound() writes what an outside party (SMS, mail) would get;
// bodyOf(ctx) and check(cond, status, text) are small helpers for handlers.
//
// A handler gets ctx = { req, res, params, query, body, rawBody, user, session, status } and
// returns the JSON body to send (ctx.status sets the code, 200 by default). A handler that
// answers on ctx.res itself returns undefined. Errors: throw new HttpError(status, 'text').
'use strict';

const API_PREFIX = '/api/v1/';
const MAX_BODY = 50 * 1024 * 1024;

const routes = [];
let authenticator = () => null;

class HttpError extends Error {
  constructor(status, error, message = error) {
    super(error);
    this.status = status;
    this.body = { error, message };
  }
}

/**
 * Registers a handler. `pattern` is relative to /api/v1/ ('messages/:conversationId'), or an
 * absolute path when it starts with '/'. With { auth: true } a valid session is required and
 * ctx.user / ctx.session are set; otherwise they are set when a valid token is sent.
 */
function route(method, pattern, handler, options = {}) {
  const path = pattern.startsWith('/') ? pattern : API_PREFIX + pattern;
  const segments = path.split('/').filter(Boolean);
  routes.push({
    method: method.toUpperCase(),
    segments,
    literals: segments.filter((s) => !s.startsWith(':')).length,
    handler,
    auth: !!options.auth,
  });
}

/** auth.js sets the function that turns an Authorization header into { user, session } or null. */
function setAuthenticator(fn) {
  authenticator = fn;
}

function match(method, pathname) {
  const parts = pathname.split('/').filter(Boolean);
  let best = null;
  for (const r of routes) {
    if (r.method !== method || r.segments.length !== parts.length) continue;
    const params = {};
    let ok = true;
    for (let i = 0; i < parts.length && ok; i++) {
      const seg = r.segments[i];
      if (seg.startsWith(':')) params[seg.slice(1)] = decodeURIComponent(parts[i]);
      else ok = seg === parts[i];
    }
    // The most literal segments win, so 'messages/search' beats 'messages/:conversationId'.
    if (ok && (!best || r.literals > best.r.literals)) best = { r, params };
  }
  return best;
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    let size = 0;
    req.on('data', (c) => {
      size += c.length;
      if (size > MAX_BODY) reject(new HttpError(413, 'Pedido demasiado grande'));
      else chunks.push(c);
    });
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}

function sendJson(res, status, body) {
  const text = JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
  res.end(text);
}

async function dispatch(req, res) {
  const url = new URL(req.url, 'https://' + (req.headers.host || 'messenger.example'));
  let status = 500;
  try {
    const found = match(req.method, url.pathname);
    if (!found) throw new HttpError(404, 'Recurso não encontrado');
    const rawBody = await readBody(req);
    let body = {};
    if (rawBody.length && /json/i.test(req.headers['content-type'] || '')) {
      try {
        body = JSON.parse(rawBody.toString('utf8'));
      } catch {
        throw new HttpError(400, 'JSON inválido');
      }
    }
    const ctx = {
      req, res, params: found.params, query: Object.fromEntries(url.searchParams),
      body, rawBody, user: null, session: null, status: 200,
    };
    const auth = authenticator(req.headers.authorization);
    if (auth) Object.assign(ctx, auth);
    else if (found.r.auth) throw new HttpError(401, 'Sessão inválida ou expirada');
    const result = await found.r.handler(ctx);
    status = ctx.status;
    if (!res.writableEnded && !res.headersSent) {
      if (result === undefined) res.writeHead(status).end();
      else sendJson(res, status, result);
    }
  } catch (e) {
    status = e instanceof HttpError ? e.status : 500;
    if (!(e instanceof HttpError)) console.error('[http] error', e);
    if (!res.headersSent) sendJson(res, status, e instanceof HttpError ? e.body : { error: 'Erro interno', message: String(e.message || e) });
  }
  console.log(`[http] ${req.method} ${url.pathname} ${status}`);
}

/** The JSON body when it is an object, else {}. */
const bodyOf = (ctx) => (ctx.body && typeof ctx.body === 'object' && !Array.isArray(ctx.body) ? ctx.body : {});

/** Throws HttpError(status, text) unless cond holds; returns cond. */
function check(cond, status, text) {
  if (!cond) throw new HttpError(status, text);
  return cond;
}

/** What the server "sends" to an outside party (SMS gateway, mail) is written to its log. */
function logOutbound(kind, to, text) {
  console.log(`[outbound] ${kind} to ${to}: ${String(text).replace(/\s*\n\s*/g, ' ')}`);
}

module.exports = { route, setAuthenticator, dispatch, HttpError, sendJson, logOutbound, bodyOf, check };
