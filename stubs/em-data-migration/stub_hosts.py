"""Stand-in helper for the EM data migration utilities that talk to the SaaS Automation API.

Imported for its effect: host names are resolved through the hosts file named by STUB_HOSTS_FILE
when it is set (the same file the tool's JVM gets as -Djdk.net.hosts.file).
"""
import os, socket

HOSTS = {}
if os.environ.get("STUB_HOSTS_FILE"):
    for line in open(os.environ["STUB_HOSTS_FILE"]):
        ip, *names = line.split("#")[0].split() or [None]
        HOSTS.update({name: ip for name in names})
_getaddrinfo = socket.getaddrinfo
socket.getaddrinfo = lambda host, *rest, **kw: _getaddrinfo(HOSTS.get(host, host), *rest, **kw)
