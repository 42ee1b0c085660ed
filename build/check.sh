#!/bin/bash
# Compiles every Java file of the build and the holding folder with javac (Kotlin files are not
# compiled here, so Kotlin classes show as missing), and writes javac's errors to $1 for gap-report.
# Usage: build/check.sh LOG [OUTDIR]   (run `mvn -q generate-sources` once first)
cd "$(dirname "$0")/.."
log=${1:-/tmp/check.log}; out=${2:-$(mktemp -d)}; mkdir -p "$out"
[ target/cp.txt -nt pom.xml ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
cp=target/classes:$(tr ':' '\n' < target/cp.txt | grep -v '\.aar$' | paste -sd:)
# Held repeats of a class built elsewhere (A.2.java, A.1.kt …) are left out.
find src/main/java src/pending/java stubs target/generated-sources/r -name '*.java' 2>/dev/null | grep -vE '\.[0-9]+\.java$' > "$out/files.txt"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$out" -cp "$cp" @"$out/files.txt" > "$log" 2>&1
grep -c ': error:' "$log"
# With a third argument "kotlin", also compiles every Kotlin file (build and holding folder), with
# the Java sources in view, and writes kotlinc's errors to LOG.kt.
if [ "$3" = kotlin ]; then
  J=~/.m2/repository/org/jetbrains
  kcp=$J/kotlin/kotlin-compiler/2.1.21/kotlin-compiler-2.1.21.jar:$J/kotlin/kotlin-stdlib/2.1.21/kotlin-stdlib-2.1.21.jar:$J/kotlin/kotlin-script-runtime/2.1.21/kotlin-script-runtime-2.1.21.jar:$J/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar:$J/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar:$J/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar
  find src/main/java src/pending/java stubs target/generated-sources/r \( -name '*.kt' -o -name '*.java' \) 2>/dev/null | grep -vE '\.[0-9]+\.(kt|java)$' > "$out/kfiles.txt"
  java -Xmx4g -cp "$kcp" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 -nowarn -Xnullability-annotations=@android.annotation:warn \
    -cp "$cp" -d "$out/kt" @"$out/kfiles.txt" > "$log.kt" 2>&1
  grep -c 'error:' "$log.kt"
fi
