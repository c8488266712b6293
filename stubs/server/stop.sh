#!/usr/bin/env bash
# stop.sh - stops the stand-in prayer-time data server started by stubs/server/start.sh, using the
# process id in target/stub-server.pid. Run from the repository root: bash stubs/server/stop.sh
PIDFILE=target/stub-server.pid

if [ ! -f "$PIDFILE" ]; then
    echo "stub server not running (no $PIDFILE)"
    exit 0
fi
pid="$(cat "$PIDFILE")"
if kill "$pid" 2>/dev/null; then
    for _ in $(seq 1 20); do
        kill -0 "$pid" 2>/dev/null || break
        sleep 0.25
    done
    echo "stub server stopped (pid $pid)"
else
    echo "stub server (pid $pid) was not running"
fi
rm -f "$PIDFILE"
