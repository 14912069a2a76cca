#!/bin/sh
# Starts the Control-M SaaS Migration tool from its home folder (the folder of this script).
# JAVA_OPTS passes JVM options, for example -Duser.home=<EM home>.
cd "$(dirname "$0")" || exit 1
exec java $JAVA_OPTS -jar ctm-saas-migrate.jar "$@"
