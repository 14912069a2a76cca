"""Stand-in helper for the EM data migration utilities: reads the EM database stand-in (stubs/emdb) through psql.

The connection comes from PGHOST, PGPORT, PGUSER, PGDATABASE (and PGPASSWORD), by default the stand-in's
127.0.0.1:5432, database emdb, user emuser. A failed query ends the script with status 1.
"""
import os, subprocess, sys

for name, value in {"PGHOST": "127.0.0.1", "PGPORT": "5432", "PGUSER": "emuser", "PGDATABASE": "emdb"}.items():
    os.environ.setdefault(name, value)


def fail(message):
    print(f"ERROR {message}", flush=True)
    sys.exit(1)


def query(sql):
    """The rows of the query, each a list of column texts (NULL as "")."""
    run = subprocess.run(["psql", "-X", "-q", "-A", "-t", "-v", "ON_ERROR_STOP=1", "-F", "\x1f", "-R", "\x1e", "-c", sql],
                         capture_output=True, text=True)
    if run.returncode != 0:
        fail(f"cannot read the EM database {os.environ['PGDATABASE']} on {os.environ['PGHOST']}:{os.environ['PGPORT']}: {run.stderr.strip()}")
    out = run.stdout.rstrip("\n")
    return [row.split("\x1f") for row in out.split("\x1e")] if out else []
