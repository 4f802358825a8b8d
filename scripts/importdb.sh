#!/usr/bin/env bash
# The customer's import database for the database import: the PostgreSQL database
# toro_import, owned by toro, with the tables of scripts/importdb/schema.sql. Needs the PostgreSQL of
# scripts/services.sh. Safe to run again.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
psql_admin() { su postgres -c "psql -v ON_ERROR_STOP=1 -qtA -h localhost $*"; }
if [ "$(psql_admin "-c \"SELECT 1 FROM pg_database WHERE datname = 'toro_import'\"")" != 1 ]; then
    psql_admin "-c \"CREATE DATABASE toro_import OWNER toro\""
fi
PGPASSWORD=toro PGOPTIONS=--client-min-messages=warning psql -v ON_ERROR_STOP=1 -q -h localhost -U toro -d toro_import -f "$here/importdb/schema.sql"
