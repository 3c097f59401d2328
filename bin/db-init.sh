#!/usr/bin/env bash
# Creates the database of the program anew (dropping the old one) and loads
# src/main/resources/sql/*.sql in name order. Used by the README, .ci/run and the tests.
# Settings: PGHOST (127.0.0.1), PGPORT (5432), PGUSER (postgres), ACRM_DB (acrm).
set -euo pipefail
cd "$(dirname "$0")/.."
export PGHOST=${PGHOST:-127.0.0.1} PGPORT=${PGPORT:-5432} PGUSER=${PGUSER:-postgres}
db=${ACRM_DB:-acrm}
psql -q -v ON_ERROR_STOP=1 -d postgres -c "DROP DATABASE IF EXISTS $db WITH (FORCE)" -c "CREATE DATABASE $db ENCODING 'UTF8' TEMPLATE template0"
for f in src/main/resources/sql/*.sql; do
  psql -q -v ON_ERROR_STOP=1 -d "$db" -f "$f" > /dev/null
done
echo "database $db loaded"
