#!/usr/bin/env python3
"""Stand-in for the Automation API of the self-hosted EM and of the SaaS tenant (one process per role).

python3 aapi_server.py --port N --seed FILE [--state FILE]

Every answer is computed from the seed (or the state file, when it exists) and what was written since;
writes are kept in the state file when one is given. The seed's "logins" (user: password) allow the
session login (EM role), its "apiTokens" the x-api-token header (SaaS role). Routes: see ROUTES below,
all under /automation-api. Errors answer {"message": ...}: 401 unknown credentials, 404 unknown item,
409 "... already exists" for a repeated create.
"""
import argparse, fnmatch, json, re, threading, uuid
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from types import SimpleNamespace
from urllib.parse import parse_qs, unquote, urlsplit

S, SESSIONS, LOCK, ROUTES = {}, set(), threading.Lock(), []
KEYS = {"hostgroup": (("hostgroup",), "Host group"), "resource": (("name",), "Resource"), "runasuser": (("user", "agent"), "Run-as user")}


class Refused(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def route(method, pattern):
    def register(f):
        ROUTES.append((method, re.compile(pattern), f))
        return f
    return register


def server(name):
    if name not in S["servers"]:
        raise Refused(404, f"Server {name} not found")
    return S["servers"][name]


def find(items, name, key="name"):
    return next((i for i in items if i.get(key) == name), None)


def add(items, item, keys, what):
    if any(all(i.get(k) == item.get(k) for k in keys) for i in items):
        raise Refused(409, f"{what} {'/'.join(str(item.get(k)) for k in keys)} already exists")
    items.append(item)
    return {"message": f"{what} {item.get(keys[0])} added"}


@route("POST", "/session/login")
def login(r):
    logins = S.get("logins", {})
    if r.body.get("username") not in logins or logins[r.body["username"]] != r.body.get("password"):
        raise Refused(401, "Invalid user name or password")
    SESSIONS.add(token := uuid.uuid4().hex)
    return {"token": token, "version": S["version"]}


@route("GET", "/config/servers")
def servers(r):
    return [{"name": name} for name in S["servers"]]


@route("GET", "/config/server/([^/]+)/(agents|hostgroups|resources|params|runasusers)")
def server_list(r, s, kind):
    return server(s).get(kind, [])


@route("POST", "/config/server/([^/]+)/(hostgroup|resource|runasuser)(?:/([^/]+))?")
def server_add(r, s, kind, name):
    item = dict(r.body, **({"hostgroup": name} if name else {}))
    return add(server(s).setdefault(kind + "s", []), item, *KEYS[kind])


@route("POST", "/config/server/([^/]+)/hostgroups")
def add_host_groups(r, s):
    groups = server(s).setdefault("hostgroups", [])
    if there := [g["hostgroup"] for g in r.body if find(groups, g["hostgroup"], "hostgroup")]:
        raise Refused(409, f"Host groups {', '.join(there)} already exist")
    groups.extend(r.body)
    return {"message": f"{len(r.body)} host groups added"}


@route("GET", "/config/server/([^/]+)/remotehosts")
def remote_hosts(r, s):
    return list(server(s).get("remotehosts", {}))


@route("GET", "/config/server/([^/]+)/remotehost/([^/]+)")
def remote_host(r, s, host):
    if host not in server(s).get("remotehosts", {}):
        raise Refused(404, f"Remote host {host} not found")
    return server(s)["remotehosts"][host]


@route("GET", "/config/server/([^/]+)/agent/([^/]+)/lcp")
def local_connection_profiles(r, s, agent):
    if not find(server(s).get("agents", []), agent, "nodeId"):
        raise Refused(404, f"Agent {agent} not found")
    return json.dumps(server(s).get("lcp", {}).get(agent, {}))


@route("PUT", "/config/server/([^/]+)/systemsetting/([^/]+)")
def set_setting(r, s, name):
    params = server(s).setdefault("params", [])
    if not (item := find(params, name)):
        params.append(item := {"name": name})
    item["value"] = r.body.get("value")
    return {"message": f"Setting {name} set"}


@route("(GET|POST)", "/config/server/([^/]+)/variables/(pool|global)")
def variables(r, method, s, kind):
    values = server(s).setdefault("variables", {}).setdefault(kind, {})
    if method == "GET":
        return {"variables": [{name: value} for name, value in values.items()]}
    if there := [name for name in r.body if name in values]:
        raise Refused(409, f"Variable {', '.join(there)} already exists")
    values.update(r.body)
    return {"message": f"{len(r.body)} variables set"}


@route("GET", "/config/server/([^/]+)/shoutdestinations")
def shout_destinations(r, s):
    return server(s).get("shoutdestinations", {"shoutDestinationLists": []})


@route("POST", "/config/server/([^/]+)/shoutdestinations/([^/]+)")
def add_shout_destination(r, s, name):
    lists = server(s).setdefault("shoutdestinations", {}).setdefault("shoutDestinationLists", [])
    if not r.body:  # the list alone
        return add(lists, {"name": name, "shoutDestinations": []}, ("name",), "Destination list")
    if not (found := find(lists, name)):
        lists.append(found := {"name": name, "shoutDestinations": []})
    return add(found["shoutDestinations"], r.body, ("name",), f"Destination of {name}")


@route("PUT", "/config/server/([^/]+)/shoutdestinations/active/([^/]+)")
def activate_shout_list(r, s, name):
    destinations = server(s).get("shoutdestinations", {})
    if not find(destinations.get("shoutDestinationLists", []), name):
        raise Refused(404, f"Destination list {name} not found")
    destinations["activeListName"] = name
    return {"message": f"Destination list {name} active"}


@route("GET", "/config/server/([^/]+)/folders")
def folders(r, s):
    return list(server(s).get("folders", {}))


@route("GET", "/deploy/definitions")
def export_folders(r):
    if r.q.get("format", "json") != "json":
        raise Refused(400, "Only the json format is served")
    s = server(r.q.get("server", ""))
    names = fnmatch.filter(s.get("folders", {}), r.q.get("folder", "*"))
    if not names:
        raise Refused(404, f"No folder matches {r.q.get('folder')}")
    for name in names:
        if name in s.get("exportErrors", {}):
            raise Refused(500, s["exportErrors"][name])
    found = {name: s["folders"][name] for name in names}
    return json.dumps([{n: d} for n, d in found.items()] if r.q.get("array") == "true" else found)


@route("POST", "/workspaces/([^/]+)")
def add_workspace(r, name):
    workspaces = S.setdefault("workspaces", {})
    if name in workspaces:
        raise Refused(409, f"Workspace {name} already exists")
    workspaces[name] = {"description": r.q.get("description"), "definitions": r.body}
    return {"message": f"Workspace {name} created"}


@route("POST", "/deploy")
def deploy(r):
    """Folders go to their server, anything else (connection profiles) to the tenant."""
    for name, item in r.body.items():
        items = server(item.get("ControlmServer", "")).setdefault("folders", {}) if item.get("Type") == "Folder" \
            else S.setdefault("connectionprofiles", {})
        if name in items:
            raise Refused(409, f"{item.get('Type')} {name} already exists")
        items[name] = item
    return [{"successfulFoldersCount": len(r.body)}]


@route("POST", "/config/em/(service|globalevent|forecast)")
def em_data(r, kind):
    return add(S.setdefault(kind + "s", []), r.body, ("name",), kind)


@route("GET", "/config/workloadpolicies(/detailed)?")
def workload_policies(r, detailed):
    policies = S.get("workloadpolicies", {})
    if detailed:
        return json.dumps({name: p["definition"] for name, p in policies.items()})
    return [{"name": name, "state": p["state"]} for name, p in policies.items()]


@route("POST", "/config/workloadpolicies")
def add_workload_policies(r):
    policies = S.setdefault("workloadpolicies", {})
    if there := [name for name in r.body if name in policies]:
        raise Refused(409, f"Workload policy {', '.join(there)} already exists")
    policies.update({name: {"state": "Inactive", "definition": d} for name, d in r.body.items()})
    return {"message": f"{len(r.body)} workload policies added"}


@route("POST", "/config/workloadpolicy/([^/]+)/activate")
def activate_workload_policy(r, name):
    if name not in S.get("workloadpolicies", {}):
        raise Refused(404, f"Workload policy {name} not found")
    S["workloadpolicies"][name]["state"] = "Active"
    return {"policies": [{"name": name, "state": "Active"}]}


@route("GET", "/deploy/ai/jobtypes")
def ai_job_types(r):
    return [{"jobTypeId": name} for name in S.get("aiplugins", {})]


@route("(GET|POST)", "/deploy/ai/jobtype/([^/]+)")
def ai_job_type(r, method, name):
    plugins = S.setdefault("aiplugins", {})
    if method == "POST":
        if name in plugins:
            raise Refused(409, f"Job type {name} already exists")
        plugins[name] = r.raw
        return {"jobTypeId": name, "message": f"Job type {name} deployed"}
    if name not in plugins:
        raise Refused(404, f"Job type {name} not found")
    return plugins[name]


@route("GET", "/config/authorization/(users|roles)")
def authorizations(r, kind):
    return S.get(kind, [])


@route("GET", "/config/authorization/role/([^/]+)")
def role(r, name):
    if not (found := find(S.get("roles", []), name)):
        raise Refused(404, f"Role {name} not found")
    return found


@route("POST", "/config/authorization/role")
def add_role(r):
    return add(S.setdefault("roles", []), r.body, ("name",), "Role")


@route("GET", "/archive/rules")
def archive_rules(r):
    return S.get("archiverules", [])


@route("POST", "/archive/import/([^/]+)")
def archive_import(r, table):
    imported = S.setdefault("archiveimports", {}).setdefault(table, {"records": []})
    imported["records"].extend(r.body)
    imported["updated"] = datetime.now().isoformat(timespec="seconds")
    return {"message": f"{len(r.body)} records of {table} imported"}


@route("GET", "/archive/import/status")
def archive_import_status(r):
    since = datetime.now() - timedelta(days=int(r.q.get("days", "7")))
    return [{"table": table, "records": len(i["records"]), "updated": i["updated"]}
            for table, i in S.get("archiveimports", {}).items() if datetime.fromisoformat(i["updated"]) >= since]


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, payload):
        data = (payload if isinstance(payload, str) else json.dumps(payload)).encode()
        self.send_response(code)
        self.send_header("Content-Type", "text/plain" if isinstance(payload, str) else "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def authorized(self):
        bearer = self.headers.get("Authorization", "").removeprefix("Bearer ")
        return bearer in SESSIONS or self.headers.get("x-api-token") in S.get("apiTokens", [])

    def serve(self):
        url = urlsplit(self.path)
        path = unquote(url.path).removeprefix("/automation-api")
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        try:
            body = json.loads(raw) if raw.strip() else {}
        except ValueError:
            body = raw
        r = SimpleNamespace(q={k: v[0] for k, v in parse_qs(url.query).items()}, body=body, raw=raw)
        try:
            with LOCK:
                for method, pattern, f in ROUTES:
                    m = pattern.fullmatch(path)
                    if m and re.fullmatch(method, self.command):
                        if f is not login and not self.authorized():
                            raise Refused(401, "Not logged in or unknown API token")
                        extra = (self.command,) if "|" in method else ()
                        result = f(r, *extra, *m.groups())
                        if self.command != "GET" and ARGS.state:
                            with open(ARGS.state, "w") as out:
                                json.dump(S, out, indent=1)
                        return self.answer(200, result)
            raise Refused(404, f"No route {self.command} {path}")
        except Refused as e:
            self.answer(e.code, {"message": str(e)})
        except Exception as e:  # a malformed request
            self.answer(400, {"message": f"Bad request: {e!r}"})

    do_GET = do_POST = do_PUT = serve


if __name__ == "__main__":
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--seed", required=True)
    parser.add_argument("--state")
    ARGS = parser.parse_args()
    try:
        S.update(json.load(open(ARGS.state)))
    except (TypeError, FileNotFoundError):
        S.update(json.load(open(ARGS.seed)))
    httpd = ThreadingHTTPServer(("localhost", ARGS.port), Handler)
    print(f"Automation API stand-in on port {ARGS.port} ({ARGS.seed})", flush=True)
    httpd.serve_forever()
