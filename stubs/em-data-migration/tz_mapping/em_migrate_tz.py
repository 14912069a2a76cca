#!/usr/bin/env python3
"""Stand-in for the time-zone mapping of the EM data migration utilities (run by em_migrate_tz.sh).

  -map_and_generate -output=DIR

Reads the time zones of the jobs from the EM database stand-in (see emdb_psql.py) and writes into DIR
TimeZone.json ({time zone of the EM: IANA time zone} for the zones in use) and TimeZone.dat (one job a
line: server|folder|job|time zone of the EM|IANA time zone). Ends with status 1 on a zone it cannot map.
"""
import json, sys
from pathlib import Path

sys.path.insert(0, str(Path(__file__).resolve().parents[1]))
from emdb_psql import fail, query  # noqa: E402

ZONES = {"GMT": "Etc/GMT", "UTC": "Etc/UTC", "CET": "Europe/Paris", "EET": "Europe/Athens", "MSK": "Europe/Moscow",
         "EST": "America/New_York", "CST": "America/Chicago", "MST": "America/Denver", "PST": "America/Los_Angeles",
         "HNL": "Pacific/Honolulu", "IST": "Asia/Kolkata", "JST": "Asia/Tokyo", "AEST": "Australia/Sydney"}

output = next((a.removeprefix("-output=") for a in sys.argv[1:] if a.startswith("-output=")), None)
if "-map_and_generate" not in sys.argv[1:] or not output:
    fail("usage: em_migrate_tz.sh -map_and_generate -output=DIR")
jobs = query('SELECT ctm_name, "TABLE_NAME", job_name, time_zone FROM def_jobs WHERE time_zone IS NOT NULL ORDER BY 1, 2, 3')
if unknown := sorted({job[3] for job in jobs} - ZONES.keys()):
    fail(f"no mapping for the time zones {', '.join(unknown)}")
Path(output).mkdir(parents=True, exist_ok=True)
Path(output, "TimeZone.json").write_text(json.dumps({job[3]: ZONES[job[3]] for job in jobs}, indent=1, sort_keys=True))
Path(output, "TimeZone.dat").write_text("".join("|".join(job + [ZONES[job[3]]]) + "\n" for job in jobs))
print(f"Mapped the time zones of {len(jobs)} jobs into {output}")
