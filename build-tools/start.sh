#!/usr/bin/env bash
# Starts the app as a phone would: the shop backend's stand-in as a process of its own on this
# machine (port 18080, where the app's setting points), then one of the manifest's launcher entries
# under Robolectric (AppStart), which runs to the first screen the app lands on, prints its name and
# texts, and saves target/screenshots/start.png.
#   bash build-tools/start.sh                                    # the splash (SplashActivity)
#   bash build-tools/start.sh NavigationDrawerActivityHamBurger  # the drawer screen
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/provided.cp
java -cp "target/classes:$(cat target/provided.cp)" shopserver.ShopServer 18080 &
SERVER=$!
trap 'kill $SERVER' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/18080) 2>/dev/null && break; sleep 0.2; done
mvn -B -q surefire:test -Dtest=AppStart -Dstart.screen="${1:-SplashActivity}"
