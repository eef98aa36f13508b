// Stand-in for the Melletia server, used by tests and the local run: the warrant canary.
// Routes (public): public/canary, public/canary/history. The server issues one statement at
// start, valid for 30 days, with the SHA-256 of its text and dates as signature_hash. Past its
// validity it is reported stale, with a warning. MELLETIA_CANARY_AGE_DAYS (default 0) dates that
// statement so many days back, so a stale canary can be seen without waiting.
'use strict';

const crypto = require('node:crypto');
const store = require('./store');
const { route } = require('./router');

const DAY = 86400000;
const VALID_DAYS = 30;

const history = []; // newest first

function issue(statement, at) {
  const validFrom = new Date(at).toISOString();
  const validUntil = new Date(at + VALID_DAYS * DAY).toISOString();
  const canary = {
    id: store.newId(), statement, valid_from: validFrom, valid_until: validUntil, created_at: validFrom,
    signature_hash: crypto.createHash('sha256').update([statement, validFrom, validUntil].join('\n')).digest('hex'),
  };
  history.unshift(canary);
  return canary;
}

const ageDays = Math.max(Number(process.env.MELLETIA_CANARY_AGE_DAYS) || 0, 0);
issue('Até à data desta declaração, o Melletia não recebeu nenhuma ordem judicial secreta, pedido de acesso a ' +
  'mensagens ou chaves, nem ordem de silêncio sobre tais pedidos.', Date.now() - ageDays * DAY);

route('GET', 'public/canary', () => {
  const canary = history[0];
  const daysSinceUpdate = Math.floor((Date.now() - Date.parse(canary.created_at)) / DAY);
  const stale = Date.now() > Date.parse(canary.valid_until);
  return {
    canary, stale, daysSinceUpdate,
    warning: stale ? `O canary não é renovado há ${daysSinceUpdate} dias; a declaração já não está em vigor.` : null,
  };
});

route('GET', 'public/canary/history', () => ({ history }));

module.exports = { issue };
