#!/usr/bin/env bash
# start.sh - starts the stand-in prayer-time data server (stubs/server/ZoneTimesServer.java) in
# the background on 127.0.0.1 (port 80, or the first argument), writes its process id to
# target/stub-server.pid and waits until the port answers. Run from the repository root:
#   bash stubs/server/start.sh      (stop it with: bash stubs/server/stop.sh)
set -euo pipefail

PORT="${1:-80}"
ROOT="$(pwd)"
LIBS="$ROOT/target/stub-libs"
JAR="$LIBS/adhan-1.2.1.jar"
PIDFILE="$ROOT/target/stub-server.pid"
LOG="$ROOT/target/stub-server.log"
mkdir -p "$LIBS"

if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "stub server already running (pid $(cat "$PIDFILE"))"
    exit 0
fi

# Fetch the adhan jar; run Maven from an empty folder so a project pom.xml plays no part.
if [ ! -f "$JAR" ]; then
    work="$(mktemp -d)"
    if ! out="$(cd "$work" && mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
            -Dartifact=com.batoulapps.adhan:adhan:1.2.1 -DoutputDirectory="$LIBS" 2>&1)"; then
        echo "$out" >&2
        exit 1
    fi
    rmdir "$work"
fi

nohup java -cp "$JAR" stubs/server/ZoneTimesServer.java "$PORT" stubs/server/zones.tsv \
    > "$LOG" 2>&1 &
echo $! > "$PIDFILE"

# Wait (up to 60 s) until the port accepts connections.
for _ in $(seq 1 120); do
    if (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
        echo "stub server up on 127.0.0.1:$PORT (pid $(cat "$PIDFILE"))"
        exit 0
    fi
    if ! kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
        echo "stub server failed to start:" >&2
        cat "$LOG" >&2
        rm -f "$PIDFILE"
        exit 1
    fi
    sleep 0.5
done
echo "stub server did not answer on port $PORT; see $LOG" >&2
exit 1
