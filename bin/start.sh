#!/usr/bin/env bash
# The one start command: the servers the program needs (bin/services.sh), then the web
# application, built as deployed into target/acrm (WEB-INF/classes, WEB-INF/lib), in Jetty on
# http://localhost:8080/. Its other arguments (after --fresh-db) go to Maven (-Djetty.http.port=N, ...).
set -euo pipefail
cd "$(dirname "$0")/.."
bin/services.sh "$@"
[ "${1:-}" != --fresh-db ] || shift
exec mvn -B -DskipTests jetty:run-exploded "$@"
