#!/usr/bin/env bash
# ejabberd from Debian for the chat (settings xmpp.host, xmpp.port): clients on localhost:5222, the admin
# REST API on localhost:5285, logins checked by the program's callback (scripts/ejabberd/extauth.py).
# Config scripts/ejabberd/ejabberd.yml, data and log in /tmp/toro-ejabberd. Safe to run again.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=${TORO_EJABBERD_DIR:-/tmp/toro-ejabberd}
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && (exec 3<>/dev/tcp/127.0.0.1/5285) 2>/dev/null; }

if [ ! -x /usr/sbin/ejabberdctl ]; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq ejabberd >/dev/null
    # Debian's own instance, where the package started one, would hold the port.
    invoke-rc.d ejabberd stop >/dev/null 2>&1 || true
fi
if ! up; then
    mkdir -p "$dir/spool"
    sed "s|@HERE@|$here|g" "$here/ejabberd/ejabberd.yml" > "$dir/ejabberd.yml"
    # Started as root with erl itself (ejabberdctl would switch to the user ejabberd): the login check
    # reads in /proc which ports the program's Java processes listen on.
    (cd "$dir" && ERL_EPMD_ADDRESS=127.0.0.1 ERL_LIBS=$(sed -n "s/^ERL_LIBS='\(.*\)'/\1/p" /usr/sbin/ejabberdctl) \
        EJABBERD_CONFIG_PATH="$dir/ejabberd.yml" EJABBERD_LOG_PATH="$dir/ejabberd.log" \
        erl -sname toro-ejabberd@localhost -kernel inet_dist_use_interface '{127,0,0,1}' -noinput -detached \
        -mnesia dir "\"$dir/spool\"" -s ejabberd)
    for _ in $(seq 60); do up && break; sleep 1; done
fi
