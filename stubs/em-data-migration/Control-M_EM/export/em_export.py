#!/usr/bin/env python3
"""Stand-in for the Control-M/EM export for SaaS (run by run_saas_migration_export.sh).

  --export_file_location=DIR --aapi_url=URL --aapi_credentials=USER/PASSWORD [--alternative_tz_files_location=DIR]
  [--logs_dir=DIR] [--skip_all_validation=true]

Reads the EM stand-in: its database through psql (see emdb_psql.py) and its users and roles through the
EM Automation API. Writes DIR/ctm-package.tar.gz holding em/EMExportForSaaS.tar.gz, which holds
EMExportForSaaS/data/ with
  *.exp  a header of "OBJECT <name> <rows>" lines up to the line "DATA :", then the rows, one a line,
         "<name>|<column>|<column>..." (line breaks in a value written as \\n);
  folder_definitions.txt  one folder a line, 13 fields split by "|": table id, folder, Control-M/Server,
         order method, last update, jobs, cyclic jobs, jobs with a time zone, applications, agents,
         connection profiles, server platform, active ("Y"; "N" for jobs left without their folder);
and, with --alternative_tz_files_location, EMExportForSaaS/timezones/ (the files of that folder).
Ends with status 1 when it cannot read the database, the API or the time-zone folder.
"""
import json, shutil, sys, tarfile, tempfile, urllib.request
from pathlib import Path

sys.path.insert(0, str(Path(__file__).resolve().parents[2]))
from emdb_psql import fail, query  # noqa: E402

EXP_FILES = {
    "definitions.exp": {
        "DEF_FOLDERS": 'SELECT table_id, ctm_name, "TABLE_NAME", order_method, last_update FROM def_folders ORDER BY 1',
        "DEF_JOBS": 'SELECT table_id, job_id, ctm_name, "TABLE_NAME", job_name, appl_type, node_id, application, sub_application,'
                    " time_zone, cmd_line, script, conn_profile, max_wait, cyclic FROM def_jobs ORDER BY 1, 2",
        "JOB_VARS": "SELECT * FROM job_vars ORDER BY 1, 2, 3",
        "JOB_ACTIONS": "SELECT * FROM job_actions ORDER BY 1, 2",
        "JOB_RESOURCES": "SELECT * FROM job_resources ORDER BY 1, 2",
    },
    "em_settings.exp": {
        "CTM_SERVERS": "SELECT ctm_name, platform, os_name, ctm_version FROM ctm_servers ORDER BY 1",
        "EM_PARAMS": "SELECT * FROM em_params ORDER BY 1",
        "GLOBAL_EVENTS": "SELECT * FROM global_events ORDER BY 1",
        "EM_RULES": "SELECT * FROM em_rules ORDER BY 1, 2",
    },
}
FOLDERS_SQL = """
SELECT j.table_id, j."TABLE_NAME", j.ctm_name, coalesce(f.order_method, ''), coalesce(f.last_update::text, ''), count(*),
  count(*) FILTER (WHERE j.cyclic = 1), count(j.time_zone), string_agg(DISTINCT j.application, ','), string_agg(DISTINCT j.node_id, ','),
  coalesce(string_agg(DISTINCT j.conn_profile, ','), ''), s.platform, CASE WHEN f.table_id IS NULL THEN 'N' ELSE 'Y' END
FROM def_jobs j LEFT JOIN def_folders f ON f.table_id = j.table_id JOIN ctm_servers s ON s.ctm_name = j.ctm_name
GROUP BY j.table_id, j."TABLE_NAME", j.ctm_name, f.table_id, f.order_method, f.last_update, s.platform ORDER BY 1"""


def api_rows(url, credentials):
    """The users and roles of the EM Automation API."""
    user, _, password = credentials.partition("/")
    def call(path, body=None):
        request = urllib.request.Request(url + path, json.dumps(body).encode() if body else None,
                                         {"Content-Type": "application/json", **({"Authorization": f"Bearer {token}"} if body is None else {})})
        with urllib.request.urlopen(request, timeout=60) as answer:
            return json.load(answer)
    try:
        token = call("/session/login", {"username": user, "password": password})["token"]
        return {"AUTH_USERS": [[u["name"], ",".join(u.get("roles", []))] for u in call("/config/authorization/users")],
                "AUTH_ROLES": [[r["name"], r.get("description", "")] for r in call("/config/authorization/roles")]}
    except OSError as e:
        fail(f"cannot read the EM Automation API {url}: {e}")


def write_exp(path, objects):
    with open(path, "w", encoding="utf-8") as out:
        out.write(f"EMExportForSaaS {path.name}\n")
        out.writelines(f"OBJECT {name} {len(rows)}\n" for name, rows in objects.items())
        out.write("DATA :\n")
        for name, rows in objects.items():
            out.writelines("|".join([name] + [v.replace("\n", "\\n") for v in row]) + "\n" for row in rows)
            print(f"Exporting {name} ... Done", flush=True)


def main():
    args = dict(a.removeprefix("--").split("=", 1) for a in sys.argv[1:] if a.startswith("--") and "=" in a)
    if not {"export_file_location", "aapi_url", "aapi_credentials"} <= args.keys():
        fail("--export_file_location, --aapi_url and --aapi_credentials are required")
    with tempfile.TemporaryDirectory() as work:
        data = Path(work, "EMExportForSaaS", "data")
        data.mkdir(parents=True)
        for name, queries in EXP_FILES.items():
            write_exp(data / name, {obj: query(sql) for obj, sql in queries.items()})
        write_exp(data / "authorizations.exp", api_rows(args["aapi_url"], args["aapi_credentials"]))
        folders = query(FOLDERS_SQL)
        (data / "folder_definitions.txt").write_text("".join("|".join(row) + "\n" for row in folders), encoding="utf-8")
        if tz := args.get("alternative_tz_files_location"):
            if not Path(tz).is_dir():
                fail(f"time-zone folder {tz} not found")
            shutil.copytree(tz, Path(work, "EMExportForSaaS", "timezones"))
        Path(work, "em").mkdir()
        with tarfile.open(Path(work, "em", "EMExportForSaaS.tar.gz"), "w:gz") as tar:
            tar.add(Path(work, "EMExportForSaaS"), "EMExportForSaaS")
        target = Path(args["export_file_location"])
        target.mkdir(parents=True, exist_ok=True)
        with tarfile.open(target / "ctm-package.tar.gz", "w:gz") as tar:
            tar.add(Path(work, "em"), "em")
    summary = f"EM export: {len(folders)} folders, package {target / 'ctm-package.tar.gz'}"
    if logs := args.get("logs_dir"):
        Path(logs).mkdir(parents=True, exist_ok=True)
        with open(Path(logs, "em_export.log"), "a") as log:
            log.write(summary + "\n")
    print(summary)


if __name__ == "__main__":
    main()
