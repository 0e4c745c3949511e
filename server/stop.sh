#!/usr/bin/env bash
# Stops the Parse Server and PostgreSQL that start.sh started, by their PIDs, and waits for both to end.
cd "$(dirname "$0")"
stop() { kill "$1" 2> /dev/null && while kill -0 "$1" 2> /dev/null; do sleep 0.2; done; }
[ -f parse-server.pid ] && stop "$(cat parse-server.pid)"
rm -f parse-server.pid
PGDATA=/var/tmp/cloudcontact-pg
[ -f "$PGDATA/postmaster.pid" ] && stop "$(head -n 1 "$PGDATA/postmaster.pid")"
exit 0
