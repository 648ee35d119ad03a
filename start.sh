#!/usr/bin/env bash
# Start command: builds the app, starts the backend stand-in on 127.0.0.1, points the base-URL
# setting at it and launches LoginActivity in Robolectric (the app's host here); prints the path
# of a PNG picture of that first screen.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
mvn -B -o surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false | grep -E "saved to:|FAIL|ERROR" || true
test -f target/start/login.png && echo "$PWD/target/start/login.png"
