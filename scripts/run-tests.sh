#!/usr/bin/env bash
# Builds the library and runs every test, after starting the local servers the tests need.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/test-servers.sh
mvn -B -ntp verify
