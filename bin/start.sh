#!/usr/bin/env bash
# The one start command: the servers the program needs (bin/services.sh), then the web
# application in Jetty on http://localhost:8080/.
set -euo pipefail
cd "$(dirname "$0")/.."
bin/services.sh "$@"
exec mvn -B jetty:run
