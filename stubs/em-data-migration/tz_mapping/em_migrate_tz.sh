#!/usr/bin/env bash
# Stand-in for the time-zone mapping script of the EM data migration utilities: runs em_migrate_tz.py beside it.
exec python3 "$(dirname "$0")/em_migrate_tz.py" "$@"
