#!/usr/bin/env bash
# Starts PostgreSQL (127.0.0.1:5433, data in /var/tmp/cloudcontact-pg) and the Parse Server
# (http://127.0.0.1:1337/parse); a part that is already up is left as it is.
set -euo pipefail
cd "$(dirname "$0")"
PGDATA=/var/tmp/cloudcontact-pg
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
pg() { runuser -u postgres -- "$@"; }
if [ ! -s "$PGDATA/PG_VERSION" ]; then
  mkdir -p "$PGDATA" && chown postgres "$PGDATA"
  pg "$PGBIN/initdb" -D "$PGDATA" -A trust -U postgres > /dev/null
fi
if ! pg "$PGBIN/pg_ctl" -D "$PGDATA" status > /dev/null; then
  pg "$PGBIN/pg_ctl" -D "$PGDATA" -w -l "$PGDATA/server.log" \
    -o "-p 5433 -k $PGDATA -c listen_addresses=127.0.0.1" start > /dev/null
fi
psql() { command psql -h 127.0.0.1 -p 5433 -U postgres -qtA "$@"; }
[ "$(psql -c "SELECT 1 FROM pg_roles WHERE rolname = 'parse'")" = 1 ] || psql -c "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(psql -c "SELECT 1 FROM pg_database WHERE datname = 'parse'")" = 1 ] || psql -c "CREATE DATABASE parse OWNER parse"

health() { curl -sf http://127.0.0.1:1337/parse/health > /dev/null; }
if ! health; then
  nohup node index.js > parse-server.log 2>&1 &
  echo $! > parse-server.pid
  for _ in $(seq 60); do health && break; sleep 1; done
fi
health || { echo "Parse Server did not start; see server/parse-server.log" >&2; exit 1; }
echo "PostgreSQL on 127.0.0.1:5433, Parse Server on http://127.0.0.1:1337/parse"
