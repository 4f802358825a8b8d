#!/usr/bin/env bash
# Starts Solr on localhost:8983 with the program's cores "common" and "chat": solr-core from Maven
# Central (scripts/solr/pom.xml) run by scripts/solr/SolrServer.java, the cores' configuration read
# from src/main/resources/solr/<core>/conf, index data in /tmp/toro-solr. Safe to run again.
set -euo pipefail

here=$(cd "$(dirname "$0")" && pwd)
java=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}/bin/java
dir=${TORO_SOLR_DIR:-/tmp/toro-solr}
if ! (exec 3<>/dev/tcp/127.0.0.1/8983) 2>/dev/null; then
    mkdir -p "$dir"
    [ "$dir/classpath" -nt "$here/solr/pom.xml" ] ||
        mvn -q -B -f "$here/solr/pom.xml" dependency:build-classpath -Dmdep.outputFile="$dir/classpath" >/dev/null
    (cd "$here/.." && nohup "$java" -Xmx512m --enable-native-access=ALL-UNNAMED -Dsolr.log.dir="$dir/logs" \
        -cp "$(cat "$dir/classpath")" scripts/solr/SolrServer.java "$dir/home" src/main/resources/solr 8983 \
        >"$dir/solr.log" 2>&1 &)
    for _ in $(seq 90); do grep -q '^solr: listening' "$dir/solr.log" && break; sleep 1; done
fi
