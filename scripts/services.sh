#!/usr/bin/env bash
# Starts the services the program needs on this machine, installing Debian packages where missing:
# PostgreSQL (database and user "toro"), Redis and ZooKeeper. Safe to run again.
set -euo pipefail

need() { command -v "$1" >/dev/null 2>&1; }
install() {
    [ -n "${APT_UPDATED:-}" ] || { apt-get update -qq; APT_UPDATED=1; }
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "$@" >/dev/null
}

# PostgreSQL
need pg_ctlcluster || install postgresql
version=$(ls /etc/postgresql | sort -n | tail -1)
if ! pg_isready -q -h localhost -p 5432; then
    pg_ctlcluster --skip-systemctl-redirect "$version" main start
    for _ in $(seq 30); do pg_isready -q -h localhost -p 5432 && break; sleep 1; done
fi
psql_admin() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA -h localhost $*"; }
if [ "$(psql_admin "-c \"SELECT 1 FROM pg_roles WHERE rolname = 'toro'\"")" != 1 ]; then
    psql_admin "-c \"CREATE ROLE toro LOGIN PASSWORD 'toro'\""
fi
if [ "$(psql_admin "-c \"SELECT 1 FROM pg_database WHERE datname = 'toro'\"")" != 1 ]; then
    psql_admin "-c \"CREATE DATABASE toro OWNER toro\""
fi

# Redis
need redis-server || install redis-server
if ! redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1; then
    mkdir -p /var/lib/redis /var/log/redis
    redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no \
        --dir /var/lib/redis --logfile /var/log/redis/toro.log
    for _ in $(seq 30); do redis-cli -h 127.0.0.1 -p 6379 ping >/dev/null 2>&1 && break; sleep 1; done
fi
# ZooKeeper
[ -x /usr/share/zookeeper/bin/zkServer.sh ] || install zookeeper
if ! (exec 3<>/dev/tcp/127.0.0.1/2181) 2>/dev/null; then
    /usr/share/zookeeper/bin/zkServer.sh start >/dev/null
    for _ in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/2181) 2>/dev/null && break; sleep 1; done
fi
echo "services: PostgreSQL, Redis and ZooKeeper are up"
