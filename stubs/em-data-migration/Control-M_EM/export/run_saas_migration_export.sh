#!/usr/bin/env bash
# Stand-in for the Control-M/EM export for SaaS of the EM data migration utilities: runs em_export.py beside it.
exec python3 "$(dirname "$0")/em_export.py" "$@"
