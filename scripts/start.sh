#!/usr/bin/env bash
# The README start command: starts the servers, runs the app under Robolectric from its launcher to the first screen
# that waits for the user, saves a PNG of each screen reached in target/screens/, then stops.
#   scripts/start.sh                    first run: ends on the login screen
#   scripts/start.sh F1000001 'Zt#1001' types that login (a user of stubs/server/data/users.json): ends on the main screen
set -euo pipefail
cd "$(dirname "$0")/.."
started=no
if ! { [ -f run/server.pid ] && kill -0 "$(cat run/server.pid)" 2>/dev/null; }; then
  started=yes
fi
scripts/servers.sh start
if [ $started = yes ]; then
  trap 'scripts/servers.sh stop' EXIT
fi
login=()
if [ $# -ge 2 ]; then
  login=(-Dzentaria.run.user="$1" -Dzentaria.run.password="$2")
fi
mvn -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Dzentaria.server.host=127.0.0.1 "${login[@]}"
ls target/screens
