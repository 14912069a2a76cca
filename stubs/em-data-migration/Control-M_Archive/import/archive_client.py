#!/usr/bin/env python3
"""Stand-in for the Workload Archiving import and report scripts.

archive_client.py import --tenant_aapi_url=URL --aapi_token=TOKEN --export_files_folder=DIR [--python_exe=...]
    sends the records of every exported data file (<table>.csv.gz) to the SaaS Automation API.
archive_client.py report --tenant_aapi_url=URL --aapi_token=TOKEN --report_history_days=N [--python_exe=...]
    prints the import progress that the SaaS Automation API holds for the last N days.
Host names are resolved through the hosts file named by STUB_HOSTS_FILE when it is set.
"""
import csv, glob, gzip, json, os, sys, urllib.error, urllib.request

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", ".."))
import stub_hosts  # noqa: E402,F401  (resolves host names through STUB_HOSTS_FILE)


def call(args, path, records=None):
    request = urllib.request.Request(args["tenant_aapi_url"].rstrip("/") + path,
                                     data=None if records is None else json.dumps(records).encode(),
                                     headers={"x-api-token": args["aapi_token"], "Content-Type": "application/json"})
    with urllib.request.urlopen(request, timeout=60) as response:
        return json.load(response)


def main(mode, argv):
    args = dict(a.removeprefix("--").split("=", 1) for a in argv)
    try:
        if mode == "import":
            files = sorted(glob.glob(os.path.join(args["export_files_folder"], "*.csv.gz")))
            if not files:
                print(f"ERROR: no exported data files in {args['export_files_folder']}")
                return 1
            for file in files:
                with gzip.open(file, "rt", newline="") as data:
                    records = list(csv.DictReader(data))
                table = os.path.basename(file).removesuffix(".csv.gz")
                print(call(args, f"/archive/import/{table}", records)["message"])
        else:
            status = call(args, f"/archive/import/status?days={args['report_history_days']}")
            print(f"Workload Archiving import progress (last {args['report_history_days']} days): {len(status)} tables")
            for item in status:
                print(f"{item['table']}: {item['records']} records, updated {item['updated']}")
        return 0
    except (urllib.error.URLError, OSError, KeyError) as e:
        print(f"ERROR: {getattr(e, 'code', '')} {e}")
        return 1


if __name__ == "__main__":
    sys.exit(main(sys.argv[1], sys.argv[2:]))
