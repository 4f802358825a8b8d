#!/usr/bin/env bash
# GreenMail (Maven Central, scripts/greenmail/pom.xml): the mail server the program sends to. SMTP on
# 127.0.0.1:25, the host and port of the program's settings "Settings/SMTP Server" and "Settings/SMTP Port";
# the delivered mails are read back over IMAP (localhost:3143) or GreenMail's REST API
# (http://localhost:8025/api/user/<address>/messages/). Any login and password are accepted. Safe to run again.
set -euo pipefail

here=$(cd "$(dirname "$0")" && pwd)
java=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}/bin/java
dir=${TORO_GREENMAIL_DIR:-/tmp/toro-greenmail}
if ! (exec 3<>/dev/tcp/127.0.0.1/25) 2>/dev/null; then
    mkdir -p "$dir"
    [ "$dir/classpath" -nt "$here/greenmail/pom.xml" ] ||
        mvn -q -B -f "$here/greenmail/pom.xml" dependency:build-classpath -Dmdep.outputFile="$dir/classpath" >/dev/null
    nohup "$java" -Xmx256m -Dgreenmail.auth.disabled \
        -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port=25 \
        -Dgreenmail.imap.hostname=127.0.0.1 -Dgreenmail.imap.port=3143 \
        -Dgreenmail.api.hostname=127.0.0.1 -Dgreenmail.api.port=8025 \
        -cp "$(cat "$dir/classpath")" com.icegreen.greenmail.standalone.GreenMailStandaloneRunner >"$dir/greenmail.log" 2>&1 &
    for _ in $(seq 60); do (exec 3<>/dev/tcp/127.0.0.1/8025) 2>/dev/null && break; sleep 1; done
fi
