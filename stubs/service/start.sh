#!/bin/sh
# Starts the stand-in e-pay SOAP service (stubs/service): compiles its sources into target/stub-service under the
# repository root, then runs it in the foreground on 127.0.0.1:443 (needs root). Usage: stubs/service/start.sh [seed]
set -e
ROOT="$(cd "$(dirname "$0")/../.." && pwd)"
OUT="$ROOT/target/stub-service"
mkdir -p "$OUT"
javac -nowarn -encoding UTF-8 -d "$OUT" "$ROOT"/stubs/service/src/stubservice/*.java
exec java -cp "$OUT" stubservice.Main "${1:-$ROOT/stubs/service/seed.xml}"
