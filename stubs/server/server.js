#!/usr/bin/env node
// Stand-in for the Melletia server, used by tests and the local run: the entry point.
// It serves the REST API (/api/v1/...) and Socket.IO over HTTPS for messenger.example,
// signaling-host.example and service.example, keeping everything in memory.
//
// Usage (Node 20; once: `npm ci` in stubs/server):
//
//   node stubs/server/server.js --state-dir target/stub-server [--port 443] [--admins alice,bob]
//                               [--exit-with-stdin]
//
//   --state-dir DIR    required; at every start the server writes there
//                        cert.pem, key.pem   a fresh self-signed certificate for the three host
//                                            names, localhost and the address (openssl)
//                        truststore.p12      PKCS12 trust store with that certificate, password
//                                            "changeit" (keytool)
//                        hosts               the host names mapped to the address, plus localhost
//   --port N           or env MELLETIA_STUB_PORT; default 443 (the app's URLs name no port).
//                      It listens on 127.0.0.1 only, or on the loopback address given by
//   --address 127.0.0.N (so several checkouts can each run one on port 443).
//   --admins a,b       or env MELLETIA_ADMINS: usernames that get admin rights.
//   --exit-with-stdin  exit when stdin closes (a test JVM that dies takes the server with it).
//
// It prints READY on stdout once it listens; SIGTERM/SIGINT close it and free the port.
// Each request is logged as "[http] METHOD /path STATUS"; what would go to an SMS gateway or
// mail is logged as "[outbound] KIND to ADDRESS: TEXT".
// Timings tests may shorten (ms): MELLETIA_CALL_RING_MS (calls.js), MELLETIA_NTFY_KEEPALIVE_MS
// (push.js), MELLETIA_CONF_GRACE_MS (conferences.js); MELLETIA_LIVEKIT_URL sets the LiveKit URL.
//
// A JVM reaches it through the app's own https URLs with
//   -Djdk.net.hosts.file=DIR/hosts -Djavax.net.ssl.trustStore=DIR/truststore.p12
//   -Djavax.net.ssl.trustStorePassword=changeit
// and curl with
//   curl --resolve messenger.example:443:127.0.0.1 --cacert DIR/cert.pem https://messenger.example/api/v1/csrf-token
'use strict';

const fs = require('node:fs');
const path = require('node:path');
const https = require('node:https');
const { execFileSync } = require('node:child_process');

const HOSTS = ['messenger.example', 'signaling-host.example', 'service.example'];
// Each area registers its routes when loaded; a new area adds its file here.
const AREAS = ['./auth', './users', './contacts', './messages', './groups', './media', './signal', './location',
  './billing', './developer', './admin', './canary', './suggestions', './panic', './account', './push', './calls',
  './conferences'];

function parseArgs(argv) {
  const opts = { stateDir: null, port: process.env.MELLETIA_STUB_PORT || '443', admins: process.env.MELLETIA_ADMINS || '', exitWithStdin: false, address: '127.0.0.1' };
  for (let i = 0; i < argv.length; i++) {
    const a = argv[i];
    if (a === '--state-dir') opts.stateDir = argv[++i];
    else if (a === '--port') opts.port = argv[++i];
    else if (a === '--admins') opts.admins = argv[++i];
    else if (a === '--exit-with-stdin') opts.exitWithStdin = true;
    else if (a === '--address') opts.address = argv[++i];
    else throw new Error('unknown argument: ' + a);
  }
  if (!opts.stateDir) throw new Error('--state-dir DIR is required');
  opts.port = Number(opts.port);
  if (!Number.isInteger(opts.port)) throw new Error('bad port');
  return opts;
}

/** Writes cert.pem, key.pem, truststore.p12 and hosts into dir, replacing any earlier ones. */
function makeStateDir(dir, address) {
  fs.mkdirSync(dir, { recursive: true });
  const file = (name) => path.join(dir, name);
  const san = [...HOSTS, 'localhost'].map((h) => 'DNS:' + h).concat('IP:' + address).join(',');
  execFileSync('openssl', ['req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-days', '30',
    '-keyout', file('key.pem'), '-out', file('cert.pem'), '-subj', '/CN=messenger.example',
    '-addext', 'subjectAltName=' + san], { stdio: ['ignore', 'ignore', 'pipe'] });
  fs.rmSync(file('truststore.p12'), { force: true });
  execFileSync('keytool', ['-importcert', '-noprompt', '-storetype', 'PKCS12', '-storepass', 'changeit',
    '-alias', 'melletia-stub', '-file', file('cert.pem'), '-keystore', file('truststore.p12')], { stdio: ['ignore', 'ignore', 'pipe'] });
  fs.writeFileSync(file('hosts'), [...HOSTS, 'localhost'].map((h) => address + ' ' + h + '\n').join(''));
  return { key: fs.readFileSync(file('key.pem')), cert: fs.readFileSync(file('cert.pem')) };
}

function main() {
  let opts;
  try {
    opts = parseArgs(process.argv.slice(2));
  } catch (e) {
    console.error(e.message + '\nusage: node server.js --state-dir DIR [--port N] [--admins a,b] [--exit-with-stdin]');
    process.exit(2);
  }
  const store = require('./store');
  opts.admins.split(',').map((s) => s.trim().toLowerCase()).filter(Boolean).forEach((a) => store.admins.add(a));

  const { dispatch } = require('./router');
  AREAS.forEach((a) => require(a));
  const server = https.createServer(makeStateDir(opts.stateDir, opts.address), dispatch);
  const io = require('./socket').attach(server);

  let closing = false;
  const shutdown = () => {
    if (closing) return;
    closing = true;
    io.close(() => process.exit(0));
    server.closeAllConnections();
    setTimeout(() => process.exit(0), 1000).unref();
  };
  process.on('SIGTERM', shutdown);
  process.on('SIGINT', shutdown);
  if (opts.exitWithStdin) {
    process.stdin.on('end', shutdown).on('error', shutdown).resume();
  }

  server.on('error', (e) => {
    console.error('[server] ' + e.message);
    process.exit(1);
  });
  server.listen(opts.port, opts.address, () => {
    console.log(`[server] https://${HOSTS.join(', ')} on ${opts.address}:${opts.port}, state in ${path.resolve(opts.stateDir)}, admins: ${[...store.admins].join(',') || '-'}`);
    console.log('READY');
  });
}

main();
