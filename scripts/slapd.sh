#!/usr/bin/env bash
# OpenLDAP's slapd from Debian (settings ldap.*): the directory dc=toro,dc=local on localhost:389, made
# from scripts/slapd/config.ldif and directory.ldif (admin cn=admin,dc=toro,dc=local, password toro).
# Configuration and data in /tmp/toro-slapd. Safe to run again.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dir=${TORO_SLAPD_DIR:-/tmp/toro-slapd}
up() { (exec 3<>/dev/tcp/127.0.0.1/389) 2>/dev/null; }

if [ ! -x /usr/sbin/slapd ] || ! command -v ldapsearch >/dev/null; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq slapd ldap-utils >/dev/null
    # Debian's own instance, where the package started one, would hold the port.
    invoke-rc.d slapd stop >/dev/null 2>&1 || true
fi
if ! up; then
    if [ ! -d "$dir/config" ]; then
        mkdir -p "$dir/config" "$dir/data"
        sed "s|@DIR@|$dir|g" "$here/slapd/config.ldif" | slapadd -n 0 -F "$dir/config"
        slapadd -n 1 -F "$dir/config" -l "$here/slapd/directory.ldif"
    fi
    slapd -F "$dir/config" -h "ldap://127.0.0.1:389/"
    for _ in $(seq 30); do up && break; sleep 1; done
fi
