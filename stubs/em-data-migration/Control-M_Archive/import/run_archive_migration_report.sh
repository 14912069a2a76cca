#!/usr/bin/env bash
# Stand-in for the Workload Archiving report script: runs archive_client.py report with the Python
# interpreter given by --python_exe.
for arg in "$@"; do case "$arg" in --python_exe=*) python="${arg#*=}" ;; esac; done
exec "${python:-python3}" "$(dirname "$0")/archive_client.py" report "$@"
