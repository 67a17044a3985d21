#!/usr/bin/env bash
# Starts/stops the local servers: Prosody (config stubs/prosody) and the backend stand-in with its group relay (stubs/server).
# start is idempotent and returns once 5222, 7070 and the relay answer; stop kills both by pid. State lives in run/.
set -euo pipefail
cd "$(dirname "$0")/.."
export ZENTARIA_ROOT=$PWD
RUN=run
CFG=stubs/prosody/prosody.cfg.lua
DOMAIN=openfire.main.server
PORTS=7070,9086,9001,9002,80
CP="stubs/server/target/classes:stubs/server/target/lib/*"

running() { [ -f "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null; }

wait_for() { # wait_for <what> <command...>
  local what=$1; shift
  for _ in $(seq 1 150); do "$@" 2>/dev/null && return 0; sleep 0.2; done
  echo "servers.sh: $what did not come up" >&2; return 1
}

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

start() {
  mkdir -p $RUN/prosody $RUN/server
  if ! running $RUN/prosody.pid && ! running $RUN/server.pid && port_open 5222 && port_open 7070; then
    echo "servers.sh: 5222 and 7070 already answer (servers of another checkout); using them" >&2
    return 0
  fi
  if ! running $RUN/prosody.pid || ! running $RUN/server.pid; then
    mvn -B -q -Dstyle.color=never -f stubs/server/pom.xml package
  fi
  if ! running $RUN/prosody.pid; then
    java -cp "$CP" com.zentaria.backend.Provision stubs/server/data/users.json $RUN/prosody/data |
      while read -r user password; do
        prosodyctl --config $CFG register "$user" $DOMAIN "$password" >/dev/null 2>&1 \
          || { echo "servers.sh: prosodyctl register $user failed" >&2; exit 1; }
      done
    # the account that the news tab's connection check writes to (no app user; nobody signs in)
    prosodyctl --config $CFG register test $DOMAIN "$(od -An -tx1 -N12 /dev/urandom | tr -d ' \n')" >/dev/null 2>&1 \
      || { echo "servers.sh: prosodyctl register test failed" >&2; exit 1; }
    nohup prosody --config $CFG -F > $RUN/prosody/console.log 2>&1 3>&- &
    echo $! > $RUN/prosody.pid
  fi
  wait_for "Prosody on 5222" port_open 5222
  if ! running $RUN/server.pid; then
    local secret
    secret=$(sed -n 's/^ *component_secret *= *"\(.*\)".*/\1/p' $CFG)
    : > $RUN/server/backend.log
    nohup java -cp "$CP" com.zentaria.backend.BackendServer stubs/server/data $RUN/server $PORTS \
      127.0.0.1:5347 conference.$DOMAIN "$secret" > $RUN/server/backend.log 2>&1 3>&- &
    echo $! > $RUN/server.pid
    wait_for "the group relay" grep -q "relay: connected" $RUN/server/backend.log
  fi
  wait_for "the backend on 7070" port_open 7070
}

stop() {
  local pidfile
  for pidfile in $RUN/server.pid $RUN/prosody.pid; do
    if running $pidfile; then
      kill "$(cat $pidfile)"
      wait_for "the end of $(cat $pidfile)" bash -c "! kill -0 $(cat $pidfile)"
    fi
    rm -f $pidfile
  done
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
