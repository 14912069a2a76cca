#!/usr/bin/env python3
"""Stand-in for the Control-M/EM import to SaaS (run by run_saas_migration_import.sh).

  --tenant_aapi_url=HOST[:PORT] --aapi_token=TOKEN --export_file_location=PACKAGE [--python_exe=...]
  and one of: nothing (the whole EM), --em_ctm=S, --ctm_server=S, --data=ccp|services|global_events|forecast
  [--skip_ctm_migration=True]

Reads PACKAGE (the ctm-package.tar.gz of export: em/EMExportForSaaS.tar.gz, servers/S/...) and posts what it
finds to the SaaS Automation API at http://HOST[:PORT]/automation-api, one item a call:
  --em_ctm=S       the folders of S and their jobs (EM definitions) to /deploy;
  --ctm_server=S   the run-as users of S, from servers/S/CTMSExportForSaaS.tar.gz;
  --data=ccp       the connection profiles that jobs use, to /deploy; services: the EM service rules;
  global_events    the global events; forecast: each folder's order method and job count;
  the whole EM     the EM roles, the four --data kinds, the folders of every server of the package that the
                   tenant knows and, without --skip_ctm_migration=True, their run-as users.
An item already on SaaS is counted and skipped. Ends with status 1 when the package or the API cannot be read.
Host names are resolved through the hosts file named by STUB_HOSTS_FILE when it is set.
"""
import io, json, os, sys, tarfile, urllib.error, urllib.request

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", ".."))
import stub_hosts  # noqa: E402,F401  (resolves host names through STUB_HOSTS_FILE)


class Api:
    def __init__(self, args):
        # The tool gives host[:port]; a scheme given with it is dropped.
        self.url = "http://" + args["tenant_aapi_url"].split("://")[-1].rstrip("/") + "/automation-api"
        self.token = args["aapi_token"]

    def call(self, path, body=None):
        request = urllib.request.Request(self.url + path, None if body is None else json.dumps(body).encode(),
                                         {"x-api-token": self.token, "Content-Type": "application/json"})
        with urllib.request.urlopen(request, timeout=60) as answer:
            return json.load(answer)

    def post_all(self, what, path, items):
        """Posts each item; 409 (already there) is counted, any other refusal ends the script."""
        done = there = 0
        for item in items:
            try:
                self.call(path, item)
                done += 1
            except urllib.error.HTTPError as e:
                if e.code != 409:
                    raise
                there += 1
        print(f"Imported {done} {what}, {there} already on SaaS")


class Package:
    def __init__(self, path):
        with tarfile.open(path) as tar:
            self.files = {m.name.removeprefix("./"): tar.extractfile(m).read() for m in tar.getmembers() if m.isfile()}
        em = tarfile.open(fileobj=io.BytesIO(self.files["em/EMExportForSaaS.tar.gz"]))
        data = {m.name.rsplit("/", 1)[-1]: em.extractfile(m).read().decode() for m in em.getmembers() if m.isfile()}
        self.rows = {}  # object name -> rows of the .exp files
        for name, text in data.items():
            if name.endswith(".exp"):
                for row in text.split("DATA :\n", 1)[1].splitlines():
                    obj, *values = row.split("|")
                    self.rows.setdefault(obj, []).append(values)
        self.folder_rows = [row.split("|") for row in data.get("folder_definitions.txt", "").splitlines()]
        self.servers = sorted({n.split("/")[1] for n in self.files if n.startswith("servers/") and n.count("/") >= 2})

    def folders(self, server):
        folders = {f[2]: {"Type": "Folder", "ControlmServer": server, "OrderMethod": f[3]}
                   for f in self.rows.get("DEF_FOLDERS", []) if f[1] == server}
        for (_, _, ctm, folder, job, appl, host, application, sub, _, cmd, script, profile, *_) in self.rows.get("DEF_JOBS", []):
            if folder in folders:
                folders[folder][job] = {key: value for key, value in {
                    "Type": ("Job:Command" if cmd else "Job:Script") if appl == "OS" else f"Job:{appl}", "Host": host,
                    "Application": application, "SubApplication": sub, "Command": cmd, "FileName": script,
                    "ConnectionProfile": profile}.items() if value}
        return [{name: folder} for name, folder in folders.items()]

    def run_as_users(self, server):
        archive = self.files.get(f"servers/{server}/CTMSExportForSaaS.tar.gz")
        if archive is None:
            raise OSError(f"servers/{server}/CTMSExportForSaaS.tar.gz is not in the package")
        with tarfile.open(fileobj=io.BytesIO(archive)) as tar:
            member = next(m for m in tar.getmembers() if m.name.endswith("runasusers_without_passwords.json"))
            return json.load(tar.extractfile(member))

    def data(self, kind):
        if kind == "ccp":
            profiles = {job[12]: job[5] for job in self.rows.get("DEF_JOBS", []) if job[12]}
            return "/deploy", [{name: {"Type": f"ConnectionProfile:{appl}", "Centralized": True}} for name, appl in sorted(profiles.items())]
        if kind == "services":
            return "/config/em/service", [{"name": name} for rule, name in self.rows.get("EM_RULES", []) if rule == "SS_SERVICE"]
        if kind == "global_events":
            return "/config/em/globalevent", [{"name": n, "from": f, "to": t} for n, f, t in self.rows.get("GLOBAL_EVENTS", [])]
        return "/config/em/forecast", [{"name": f[1], "server": f[2], "orderMethod": f[3], "jobs": int(f[5])}
                                       for f in self.folder_rows if f[12] == "Y"]


def main():
    args = dict(a.removeprefix("--").split("=", 1) for a in sys.argv[1:] if a.startswith("--") and "=" in a)
    try:
        api, package = Api(args), Package(args["export_file_location"])
        if "em_ctm" in args:
            api.post_all(f"folders of {args['em_ctm']}", "/deploy", package.folders(args["em_ctm"]))
        elif "ctm_server" in args:
            api.post_all(f"run-as users of {args['ctm_server']}", f"/config/server/{args['ctm_server']}/runasuser",
                         package.run_as_users(args["ctm_server"]))
        elif "data" in args:
            api.post_all(args["data"], *package.data(args["data"]))
        else:
            api.post_all("roles", "/config/authorization/role", [{"name": n, "description": d} for n, d in package.rows.get("AUTH_ROLES", [])])
            for kind in ("ccp", "services", "global_events", "forecast"):
                api.post_all(kind, *package.data(kind))
            tenant = {s["name"] for s in api.call("/config/servers")}
            for server in (s for s in package.servers if s in tenant):
                api.post_all(f"folders of {server}", "/deploy", package.folders(server))
                if args.get("skip_ctm_migration") != "True" and f"servers/{server}/CTMSExportForSaaS.tar.gz" in package.files:
                    api.post_all(f"run-as users of {server}", f"/config/server/{server}/runasuser", package.run_as_users(server))
        return 0
    except urllib.error.HTTPError as e:
        print(f"ERROR: {e.code} {e.read().decode()}")
    except (OSError, KeyError, ValueError, StopIteration, tarfile.TarError) as e:
        print(f"ERROR: {e!r}")
    return 1


if __name__ == "__main__":
    sys.exit(main())
