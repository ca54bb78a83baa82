#!/usr/bin/env bash
# The start: the backend replacement as its own process, then SplashScreen under Robolectric (StartApp),
# which prints the screen reached and saves start.png.
set -eu
cd "$(dirname "$0")"
port=${PORT:-8080}
[ -f target/aars/support-compat/classes.jar ] || mvn -B -q generate-sources
mvn -B -q test-compile
java -cp "target/classes:$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar)" \
  backend.BackendServer "$port" &
server=$!
trap 'kill $server' EXIT
sleep 2
mvn -B -q -Dstyle.color=never surefire:test -Dtest=StartApp -Dbackend_url="http://127.0.0.1:$port" | grep -E 'START:'
