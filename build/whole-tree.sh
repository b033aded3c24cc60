#!/usr/bin/env bash
# Compiles the whole tree (src/main/java and stubs/, the files on build/not-yet-built.txt too) and prints the
# errors grouped by file, with a count per file. Kotlin first; when Kotlin fails, javac never runs in Maven,
# so the Java files are then compiled on their own against the normal build's classes (run `mvn -B compile`
# first): there, a Kotlin class that is not built yet shows as a missing symbol.
# Usage: bash build/whole-tree.sh [path-prefix]   (a prefix such as src/main/java/app/util limits the listing)
cd "$(dirname "$0")/.." || exit 2
log=target/whole-tree.log; mkdir -p target
mvn -B -Pwhole-tree compile > "$log" 2>&1
errs=target/whole-tree-errors.txt
# kotlinc: "[ERROR] /abs/File.kt: (l, c) message"; javac: "[ERROR] /abs/File.java:[l,c] message"
grep -E '^\[ERROR\] /[^ ]+\.(kt|java)(: \(|:\[)' "$log" | sed -E "s#^\[ERROR\] $PWD/##; s#: \(([0-9]+), ([0-9]+)\)#:\1:\2:#; s#:\[([0-9]+),([0-9]+)\]#:\1:\2:#" | awk '!seen[$0]++' > "$errs"
if ! grep -q '\.java:' "$errs" && grep -q 'kotlin-maven-plugin.*Compilation failure' "$log"; then
  cp=$(mvn -B -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout 2>/dev/null)
  find src/main/java stubs -name '*.java' > target/whole-tree-java.txt 2>/dev/null
  mkdir -p target/whole-tree-javac
  javac -nowarn -Xmaxerrs 100000 -proc:none -d target/whole-tree-javac \
    -cp "target/classes:$cp" -sourcepath "target/generated-sources/r" @target/whole-tree-java.txt 2>&1 |
    grep -E '^[^ ]+\.java:[0-9]+: error: ' | sed -E 's#^([^:]+):([0-9]+): error: #\1:\2:0: #' >> "$errs"
fi
prefix="${1:-}"
awk -F: -v p="$prefix" 'index($1, p) == 1 { n[$1]++; m[$1] = m[$1] "    " $2 ":" $3 substr($0, length($1 ":" $2 ":" $3 ":") + 1) "\n" }
  END { for (f in n) { printf "%s (%d)\n%s", f, n[f], m[f]; t += n[f]; k++ } printf "== %d errors in %d files\n", t, k }' "$errs"
