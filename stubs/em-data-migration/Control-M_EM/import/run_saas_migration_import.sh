#!/usr/bin/env bash
# Stand-in for the Control-M/EM import to SaaS of the EM data migration utilities: runs em_import.py beside
# it with the Python interpreter given by --python_exe.
for arg in "$@"; do case "$arg" in --python_exe=*) python="${arg#*=}" ;; esac; done
exec "${python:-python3}" "$(dirname "$0")/em_import.py" "$@"
