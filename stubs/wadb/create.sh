#!/usr/bin/env bash
# Creates the Workload Archiving database stand-in `wadb` (role wauser, password wapass) on the
# local PostgreSQL, from schema.sql and seed.sql. Run again to start from the seed.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
psql -X -q -h 127.0.0.1 -U postgres -d postgres -v ON_ERROR_STOP=1 <<'SQL'
DROP DATABASE IF EXISTS wadb;
DROP ROLE IF EXISTS wauser;
CREATE ROLE wauser LOGIN PASSWORD 'wapass';
CREATE DATABASE wadb OWNER wauser;
SQL
psql -X -q -h 127.0.0.1 -U wauser -d wadb -v ON_ERROR_STOP=1 -f "$here/schema.sql" -f "$here/seed.sql"
