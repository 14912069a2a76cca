#!/usr/bin/env bash
# Stand-in for the Workload Archiving export script: exports every table of the Workload Archiving
# database (PostgreSQL, read with psql) into one gzip-compressed CSV data file per table.
set -euo pipefail
out=""
for arg in "$@"; do
    case "$arg" in
        --host=*) export PGHOST="${arg#*=}" ;;
        --port=*) export PGPORT="${arg#*=}" ;;
        --database=*) export PGDATABASE="${arg#*=}" ;;
        --user=*) export PGUSER="${arg#*=}" ;;
        --password=*) export PGPASSWORD="${arg#*=}" ;;
        --output-dir=*) out="${arg#*=}" ;;
        --skip-validations) ;;
        *) echo "ERROR: unknown argument $arg"; exit 2 ;;
    esac
done
[ -n "$out" ] || { echo "ERROR: --output-dir is required"; exit 2; }
mkdir -p "$out"
tables=$(psql -X -A -t -c "SELECT table_name FROM information_schema.tables WHERE table_schema = 'public' ORDER BY 1")
for table in $tables; do
    psql -X -c "\\copy (SELECT * FROM $table) TO STDOUT WITH CSV HEADER" | gzip > "$out/$table.csv.gz"
    echo "Exporting $table ... Done"
done
echo "Exported $(echo "$tables" | wc -w) tables to $out"
