#!/usr/bin/env bash
# Starts the services the program needs on this machine, installing Debian packages where missing:
# PostgreSQL (database and user "toro"), Redis, memcached, ZooKeeper and a Kafka broker. Safe to run again.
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
# memcached (the program's shared caches)
need memcached || install memcached
if ! (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null; then
    memcached -d -u nobody -l 127.0.0.1 -p 11211 -m 64
    for _ in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null && break; sleep 1; done
fi

# ZooKeeper
[ -x /usr/share/zookeeper/bin/zkServer.sh ] || install zookeeper
if ! (exec 3<>/dev/tcp/127.0.0.1/2181) 2>/dev/null; then
    /usr/share/zookeeper/bin/zkServer.sh start >/dev/null
    for _ in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/2181) 2>/dev/null && break; sleep 1; done
fi

# The shared configuration in ZooKeeper: the key pair that signs and encrypts the login tokens, and the
# key that signs the plain ones.
zk() { /usr/share/zookeeper/bin/zkCli.sh -server localhost:2181 "$@" 2>/dev/null; }
if ! zk get /just/config/common/jwt/publicKey | grep -q '^[A-Za-z0-9+/=]\{100,\}$'; then
    keys=$(mktemp -d)
    openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -outform DER -out "$keys/private.der" 2>/dev/null
    openssl pkey -inform DER -in "$keys/private.der" -pubout -outform DER -out "$keys/public.der"
    for node in /just /just/config /just/config/common /just/config/common/jwt; do zk create "$node" "" >/dev/null || true; done
    zk create /just/config/common/jwt/privateKey "$(base64 -w0 "$keys/private.der")" >/dev/null
    zk create /just/config/common/jwt/publicKey "$(base64 -w0 "$keys/public.der")" >/dev/null
    zk create /just/config/common/jwt/jwtSigningKey "$(openssl rand -base64 32)" >/dev/null || true
    rm -rf "$keys"
fi

# Kafka: one broker in KRaft mode, from Maven Central (scripts/kafka/pom.xml).
here=$(cd "$(dirname "$0")" && pwd)
java=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}/bin/java
dir=${TORO_KAFKA_DIR:-/tmp/toro-kafka}
kafka_classpath() {
    mkdir -p "$dir"
    [ "$dir/classpath" -nt "$here/kafka/pom.xml" ] ||
        mvn -q -B -f "$here/kafka/pom.xml" dependency:build-classpath -Dmdep.outputFile="$dir/classpath" >/dev/null
    cat "$dir/classpath"
}
if ! (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null; then
    cp=$(kafka_classpath)
    sed "s|@DIR@|$dir|" "$here/kafka/server.properties" > "$dir/server.properties"
    if [ ! -f "$dir/data/meta.properties" ]; then
        "$java" -cp "$cp" kafka.tools.StorageTool format --standalone \
            -t "$("$java" -cp "$cp" kafka.tools.StorageTool random-uuid | tail -1)" -c "$dir/server.properties" >/dev/null
    fi
    nohup "$java" -Xmx512m -cp "$cp" kafka.Kafka "$dir/server.properties" >"$dir/broker.log" 2>&1 &
    for _ in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/9092) 2>/dev/null && break; sleep 1; done
fi
# Stand-ins for the maker's internal HTTP services on port 8091 (stubs/servers, run by the JDK's
# source launcher on the broker's classpath, which holds kafka-clients, Jackson and Bouncy Castle).
if ! (exec 3<>/dev/tcp/127.0.0.1/8091) 2>/dev/null; then
    (cd "$here/.." && nohup "$java" -cp "$(kafka_classpath)" stubs/servers/StandIns.java \
        src/main/resources/etc/toro.properties >/tmp/toro-standins.log 2>&1 &)
    for _ in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/8091) 2>/dev/null && break; sleep 1; done
fi
bash "$here/ejabberd.sh"
bash "$here/slapd.sh"
bash "$here/importdb.sh"
bash "$here/solr.sh"
bash "$here/greenmail.sh"
echo "services: PostgreSQL, Redis, ZooKeeper, Kafka and the stand-ins (port 8091) are up"
