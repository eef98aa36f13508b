// Stand-in for the Melletia server, used by tests and the local run: the suggestions board.
// Routes: suggestions (GET ?sort=votes|date&limit&offset, POST), suggestions/:id/vote (POST
// {direction: "up"|"down"}, DELETE). One vote per user and suggestion; voting again replaces it.
'use strict';

const store = require('./store');
const { route, HttpError } = require('./router');

const CATEGORIES = ['feature', 'improvement', 'bug', 'other'];
const suggestions = []; // { id, title, description, category, authorId, status, createdAt, votes: Map userId -> dir }

function dto(s, user) {
  const dirs = [...s.votes.values()];
  return {
    id: s.id, title: s.title, description: s.description, category: s.category, authorId: s.authorId,
    authorName: (store.users.get(s.authorId) || {}).username || null,
    votesUp: dirs.filter((d) => d === 'up').length, votesDown: dirs.filter((d) => d === 'down').length,
    myVote: s.votes.get(user.id) || null, status: s.status, createdAt: s.createdAt,
  };
}

function byId(id) {
  const s = suggestions.find((x) => x.id === id);
  if (!s) throw new HttpError(404, 'Sugestão não encontrada');
  return s;
}

const text = (v, max) => (typeof v === 'string' && v.trim() && v.trim().length <= max ? v.trim() : null);
const score = (d) => d.votesUp - d.votesDown;

route('GET', 'suggestions', (ctx) => {
  const sort = ctx.query.sort || 'votes';
  if (!['votes', 'date'].includes(sort)) throw new HttpError(400, 'Ordenação inválida');
  const limit = Math.min(Math.max(parseInt(ctx.query.limit, 10) || 50, 1), 100);
  const offset = Math.max(parseInt(ctx.query.offset, 10) || 0, 0);
  const list = suggestions.map((s) => dto(s, ctx.user));
  // createdAt strings are ISO, so they sort as text; newer first on ties as well.
  list.sort((a, b) => (sort === 'votes' ? score(b) - score(a) : 0) || b.createdAt.localeCompare(a.createdAt));
  return { suggestions: list.slice(offset, offset + limit), total: list.length };
}, { auth: true });

route('POST', 'suggestions', (ctx) => {
  const b = ctx.body && typeof ctx.body === 'object' ? ctx.body : {};
  const title = text(b.title, 120);
  const description = text(b.description, 2000);
  if (!title || !description) throw new HttpError(400, 'Título e descrição são obrigatórios');
  if (!CATEGORIES.includes(b.category)) throw new HttpError(400, 'Categoria inválida');
  const s = { id: store.newId(), title, description, category: b.category, authorId: ctx.user.id, status: 'open', createdAt: new Date().toISOString(), votes: new Map() };
  suggestions.push(s);
  ctx.status = 201;
  return dto(s, ctx.user);
}, { auth: true });

route('POST', 'suggestions/:id/vote', (ctx) => {
  const s = byId(ctx.params.id);
  const direction = ctx.body && ctx.body.direction;
  if (!['up', 'down'].includes(direction)) throw new HttpError(400, 'Direcção inválida');
  s.votes.set(ctx.user.id, direction);
  const { votesUp, votesDown, myVote } = dto(s, ctx.user);
  return { votesUp, votesDown, myVote };
}, { auth: true });

route('DELETE', 'suggestions/:id/vote', (ctx) => {
  const s = byId(ctx.params.id);
  s.votes.delete(ctx.user.id);
  const { votesUp, votesDown, myVote } = dto(s, ctx.user);
  return { votesUp, votesDown, myVote };
}, { auth: true });

module.exports = { suggestions };
