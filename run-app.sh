#!/usr/bin/env bash
# Starts the API server replacement (stubs/server) on a free local port, runs the app's
# MainActivity under Robolectric with the JVM's proxy pointed at it, and stops the server.
set -eu
cd "$(dirname "$0")"
port=$(python3 -c 'import socket; s = socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])')
python3 stubs/server/api_server.py "$port" &
server=$!
trap 'kill "$server"' EXIT
sleep 1
mvn -B -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port"
