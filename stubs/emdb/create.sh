#!/usr/bin/env bash
# Stand-in for the Control-M/EM database: (re)creates database emdb (or the name given as the first
# argument), owned by role emuser (password empass), on the local PostgreSQL (127.0.0.1:5432, user postgres, trust auth) from schema.sql and seed.sql.
set -euo pipefail
cd "$(dirname "$0")"
db=${1:-emdb}
pg="psql -h 127.0.0.1 -p 5432 -v ON_ERROR_STOP=1 -q"
$pg -U postgres -d postgres <<SQL
SET client_min_messages = warning;
DROP DATABASE IF EXISTS $db WITH (FORCE);
DO \$\$ BEGIN
  IF NOT EXISTS (SELECT FROM pg_roles WHERE rolname = 'emuser') THEN CREATE ROLE emuser LOGIN PASSWORD 'empass'; END IF;
END \$\$;
CREATE DATABASE $db OWNER emuser;
SQL
$pg -U emuser -d "$db" -f schema.sql -f seed.sql
echo "EM database stand-in $db created"
