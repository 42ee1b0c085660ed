#!/bin/bash
# Compiles every Java file of the build and the holding folder with javac (Kotlin files are not
# compiled here, so Kotlin classes show as missing), and writes javac's errors to $1 for gap-report.
# Usage: build/check.sh LOG [OUTDIR]   (run `mvn -q generate-sources` once first)
cd "$(dirname "$0")/.."
log=${1:-/tmp/check.log}; out=${2:-$(mktemp -d)}; mkdir -p "$out"
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
cp=target/classes:$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:)
find src/main/java src/pending/java stubs target/generated-sources/r -name '*.java' 2>/dev/null > "$out/files.txt"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$out" -cp "$cp" @"$out/files.txt" > "$log" 2>&1
grep -c ': error:' "$log"
