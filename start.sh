#!/usr/bin/env bash
# Starts the app in Robolectric from its launcher, with the API server stand-in (stubs/java/apiserver) on
# 127.0.0.1:8360: prints each screen's visible texts and saves screenshots under target/shots/.
#   ./start.sh                      20 seconds of the app
#   ./start.sh -Dstart.seconds=40   longer
set -euo pipefail
cd "$(dirname "$0")"
exec ./build.sh test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
