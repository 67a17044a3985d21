#!/usr/bin/env bash
# The README's test command: installs what is missing, starts the servers, builds and runs every test, stops the servers.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || ! command -v prosody >/dev/null \
   || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends \
    aapt android-framework-res unzip prosody
fi
if [ -x scripts/servers.sh ]; then
  scripts/servers.sh start
  trap 'scripts/servers.sh stop' EXIT
fi
mvn -B verify "$@"
