#!/usr/bin/env bash
# The start command: builds, starts the backend stand-in server on 127.0.0.1:$PORT (log in
# target/server.log) and then the app in its host (Robolectric), pointed at that server.
# Commands read from standard input drive the app (see README); without input it shows the
# screen after the splash and stops.
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${PORT:-8088}
mvn -B -q -DskipTests test-compile
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
CP=target/test-classes:target/classes:$(cat target/test-classpath.txt)
java -cp "$CP" stubserver.BackendServer "$PORT" > target/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for i in $(seq 50); do grep -q listening target/server.log && break; sleep 0.2; done
java -Dbeidouchonguser.server="http://127.0.0.1:$PORT" -Drobolectric.usePreinstrumentedJars=false \
    -Dfile.encoding=UTF-8 -cp "$CP" com.velvinex.beidouchonguser.host.AppHost
