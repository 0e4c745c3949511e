#!/usr/bin/env bash
# Stops the Parse Server and PostgreSQL that start.sh started, by their PIDs.
cd "$(dirname "$0")"
[ -f parse-server.pid ] && kill "$(cat parse-server.pid)" 2> /dev/null; rm -f parse-server.pid
PGDATA=/var/tmp/cloudcontact-pg
[ -f "$PGDATA/postmaster.pid" ] && kill "$(head -n 1 "$PGDATA/postmaster.pid")"
exit 0
