// Stand-in for the Melletia server, used by tests and the local run: plans, subscriptions and
// app feedback. Routes: public/plans, billing/status, billing/subscription, billing/quota-summary,
// billing/subscribe, billing/portal, billing/cancel, billing/feedback (rating or message shape),
// billing/feedback/can-show; the pages /billing/checkout/:id and /billing/portal/:id.
//
// No payment provider stands behind it: billing/subscribe hands out the URL of a checkout page
// that never completes, so no account becomes paid here. A tier other than free comes only from
// an admin (admin/users/:id/tier, admin.js), and billing/subscription reports it.
// billing/quota-summary counts the bytes of media the user stores (media.js) and the messages the
// user sent today (messages.js) against the plan's limits.
// Other areas use: plans (the plan list admin/plans edits), planOf(user), tierOf(user),
// setTier(user, tier, provider), storageLimitOf(user) (media.js's quota), feedback (the list admin/feedback reads).
'use strict';

const store = require('./store');
const { route, HttpError, logOutbound } = require('./router');
const { sentToday } = require('./messages');

const GB = 1024 ** 3;
const plan = (key, label, priceMonthly, messagesPerDay, callsPerDay, minutesPerDay, storageGb, maxDevices,
  maxGroupMembers, apiKeysLimit, apiRequestsPerDay, webhooksLimit) => ({
  id: key, key, name: key, label, price: priceMonthly, priceMonthly, priceYearly: Math.round(priceMonthly * 1000) / 100,
  currency: 'EUR', messagesPerDay, callsPerDay, minutesPerDay, storageBytes: storageGb * GB, maxDevices, maxGroupMembers,
  apiKeysLimit, apiRequestsPerDay, webhooksLimit, features: [], active: true, isActive: true,
});

// Limits of the API columns follow the table the app's API documentation shows.
const plans = [
  plan('free', 'Gratuito', 0, 200, 10, 60, 1, 1, 50, 0, 0, 0),
  plan('secure', 'Seguro', 4.99, 2000, 50, 300, 10, 3, 256, 1, 1000, 2),
  plan('pro', 'Profissional', 9.99, 10000, 200, 1000, 50, 5, 512, 5, 10000, 10),
  plan('business', 'Empresas', 19.99, 50000, 1000, 5000, 200, 10, 1024, 20, 100000, 50),
  plan('enterprise', 'Enterprise', 49.99, 1000000, 10000, 50000, 1000, 50, 5000, 100, 1000000, 200),
];

const findPlan = (key) => plans.find((p) => p.key === key) || null;
const tierOf = (user) => user.tier || 'free';
const planOf = (user) => findPlan(tierOf(user)) || findPlan('free') || plans[0];
/** The bytes of media the user may store: an admin's custom quota, else the plan's. */
const storageLimitOf = (user) => (user.customStorageQuota > 0 ? user.customStorageQuota : planOf(user).storageBytes);

const feedback = []; // { id, user_id, username, message, rating, category, contactEmail, resolved, created_at }
const checkouts = new Map(); // id -> { id, userId, tierKey, createdAt }
const portals = new Map(); // id -> userId

const now = () => new Date().toISOString();
const subscriptionOf = (user) => user.subscription || null;

/** Starts (or ends, with 'free') a subscription by someone's authority other than a payment. */
function setTier(user, tier, provider) {
  if (!findPlan(tier)) throw new HttpError(400, `Plano desconhecido: ${tier}`);
  const at = now();
  const current = subscriptionOf(user);
  if (current) {
    current.status = 'cancelled';
    current.cancelled_at = at;
    (user.subscriptionHistory ||= []).unshift(current);
  }
  user.tier = tier;
  user.subscription = tier === 'free' ? null : {
    id: store.newId(), tier_key: tier, provider, status: 'active',
    current_period_start: at, current_period_end: null, cancelled_at: null, created_at: at,
  };
}

route('GET', 'public/plans', () => ({ plans: plans.filter((p) => p.isActive && p.active) }));

route('GET', 'billing/status', (ctx) => ({
  configured: true, plan: tierOf(ctx.user), renewsAt: null, status: subscriptionOf(ctx.user) ? 'active' : 'free',
}), { auth: true });

route('GET', 'billing/subscription', (ctx) => ({
  subscription: subscriptionOf(ctx.user), history: ctx.user.subscriptionHistory || [],
}), { auth: true });

route('GET', 'billing/quota-summary', (ctx) => {
  const p = planOf(ctx.user);
  return {
    storage_used: require('./media').usedBytes(ctx.user.id),
    storage_limit: storageLimitOf(ctx.user),
    messages_sent: sentToday(ctx.user.id),
    messages_limit: p.messagesPerDay,
  };
}, { auth: true });

route('POST', 'billing/subscribe', (ctx) => {
  const tierKey = ctx.body && ctx.body.tierKey;
  const target = typeof tierKey === 'string' ? findPlan(tierKey) : null;
  if (!target || !target.isActive) throw new HttpError(400, 'Plano inválido');
  if (target.key === 'free') throw new HttpError(400, 'O plano gratuito não precisa de pagamento');
  if (target.key === tierOf(ctx.user)) throw new HttpError(409, 'Já tens este plano');
  const checkout = { id: store.newId(), userId: ctx.user.id, tierKey: target.key, createdAt: now() };
  checkouts.set(checkout.id, checkout);
  return { url: `https://messenger.example/billing/checkout/${checkout.id}` };
}, { auth: true });

route('POST', 'billing/portal', (ctx) => {
  const id = store.newId();
  portals.set(id, ctx.user.id);
  return { url: `https://messenger.example/billing/portal/${id}` };
}, { auth: true });

route('POST', 'billing/cancel', (ctx) => {
  if (!subscriptionOf(ctx.user)) throw new HttpError(400, 'Não tens uma subscrição activa');
  setTier(ctx.user, 'free', null);
  return { message: 'Subscrição cancelada' };
}, { auth: true });

route('POST', 'billing/feedback', (ctx) => {
  const body = ctx.body && typeof ctx.body === 'object' ? ctx.body : {};
  const message = typeof body.message === 'string' ? body.message.trim() : typeof body.comment === 'string' ? body.comment.trim() : '';
  const rating = body.rating === undefined || body.rating === null ? null : body.rating;
  if (rating !== null && !(Number.isInteger(rating) && rating >= 1 && rating <= 5)) throw new HttpError(400, 'Avaliação inválida');
  if (!message && rating === null) throw new HttpError(400, 'A mensagem é obrigatória');
  if (message.length > 1000) throw new HttpError(400, 'Mensagem demasiado longa');
  const contactEmail = typeof body.contactEmail === 'string' && body.contactEmail.trim() ? body.contactEmail.trim() : null;
  if (contactEmail && !/^[^\s@]+@[^\s@]+$/.test(contactEmail)) throw new HttpError(400, 'Email inválido');
  feedback.unshift({
    id: store.newId(), user_id: ctx.user.id, username: ctx.user.username, message, rating,
    category: typeof body.category === 'string' ? body.category : null, contactEmail, resolved: false, created_at: now(),
  });
  if (contactEmail) logOutbound('mail', contactEmail, 'Recebemos o teu feedback. Obrigado!');
  ctx.status = 201;
  return { message: 'Obrigado pelo feedback' };
}, { auth: true });

// The prompt shows until the user has sent feedback once.
route('GET', 'billing/feedback/can-show', (ctx) => ({
  canShow: !feedback.some((f) => f.user_id === ctx.user.id),
}), { auth: true });

function page(ctx, status, title, text) {
  const html = `<!doctype html><html lang="pt"><head><meta charset="utf-8"><title>${title}</title></head>` +
    `<body><h1>${title}</h1><p>${text}</p></body></html>`;
  ctx.res.writeHead(status, { 'Content-Type': 'text/html; charset=utf-8' }).end(html);
  ctx.status = status;
}

route('GET', '/billing/checkout/:id', (ctx) => {
  const c = checkouts.get(ctx.params.id);
  if (!c) return page(ctx, 404, 'Pagamento', 'Sessão de pagamento desconhecida.');
  const p = findPlan(c.tierKey);
  page(ctx, 200, 'Pagamento', `Plano ${p ? p.label : c.tierKey}: este servidor de teste não aceita pagamentos; ` +
    'a subscrição não é activada.');
});

route('GET', '/billing/portal/:id', (ctx) => {
  const user = store.users.get(portals.get(ctx.params.id));
  if (!user) return page(ctx, 404, 'Subscrição', 'Sessão desconhecida.');
  page(ctx, 200, 'Subscrição', `Plano actual: ${planOf(user).label}. Alterações de plano não estão disponíveis aqui.`);
});

module.exports = { plans, findPlan, planOf, tierOf, setTier, storageLimitOf, feedback };
