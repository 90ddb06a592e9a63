#!/usr/bin/env bash
# Compiles every file of src/main/java, in the build or not, with stubs/java and the generated R,
# and prints javac's errors grouped by file (most errors first).
#   build/compile-all.sh [FILTER...]   FILTER: keep only files whose path holds one of these strings
#                                      (e.g. com/hpplay/common/ sdk/sink/util/); the summary counts all files,
#                                      the listing leaves out the files that a rule keeps out for good
# BUILD_DIR (default target) holds the AAR classes, R and the jar list, made by `mvn generate-sources` when
# missing or stale. Output: $BUILD_DIR/compile-all/errors.txt (javac's whole output) and the grouped listing on stdout.
set -euo pipefail
cd "$(dirname "$0")/.."
B=${BUILD_DIR:-target}; case $B in /*) ;; *) B=$PWD/$B ;; esac; T=$B/compile-all-$$; mkdir -p "$B"
# (re)make AAR classes, R and the jar list when missing, or when the app's res or manifest changed
STAMP=$(find src/main/res src/main/AndroidManifest.xml pom.xml -type f -printf '%p %s %T@\n' 2>/dev/null | sort | md5sum)
if [ ! -s "$B/android/jars.txt" ] || [ "$(cat "$B/android/res.stamp" 2>/dev/null)" != "$STAMP" ]; then
  mvn -B -q generate-sources -Dbuild.dir="$B" >&2; echo "$STAMP" > "$B/android/res.stamp"
fi
python3 build/merge-sources.py --all "$T/src"
find "$T/src" -name '*.java' > "$T/files.txt"
find "$B/generated-sources/r" -name '*.java' >> "$T/files.txt"
LOMBOK=$(tr ':' '\n' < "$B/android/jars.txt" | grep '/lombok-' | head -n 1 || true)
# the .kt files first, with kotlinc from Maven's repository (there once a Maven compile has run), against the
# Java sources; their classes go on javac's class path
KT=$(find "$T/src" -name '*.kt'); KCP=$(python3 build/join.py --kotlinc-classpath || true)
mkdir -p "$T/classes"
if [ -n "$KT" ] && [ -n "$KCP" ]; then
  java -Xmx3g -cp "$KCP" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -nowarn -no-stdlib -no-reflect -jvm-target 17 \
    -cp "$B/classes:$(cat "$B/android/jars.txt")" -d "$T/classes" $KT "$T/src" > "$T/kotlin.txt" 2>&1 || true
  sed -E -n 's#^(/[^:]+\.kt):([0-9]+):[0-9]+: error: (.*)#\1:\2: error: \3#p' "$T/kotlin.txt" > "$T/kotlin-errors.txt"
  grep -q -E 'exception:|Exception' "$T/kotlin.txt" && { echo 'kotlinc failed:'; head -n 5 "$T/kotlin.txt"; } >&2
fi
javac -nowarn -Xlint:none -XDshould-stop.ifError=FLOW -encoding UTF-8 -Xmaxerrs 100000 -J-Xmx3g -d "$T/classes" \
  -cp "$T/classes:$B/classes:$(cat "$B/android/jars.txt")" ${LOMBOK:+-processorpath "$LOMBOK"} \
  @"$T/files.txt" > "$T/errors.txt" 2>&1 || true
[ -s "$T/kotlin-errors.txt" ] && cat "$T/kotlin-errors.txt" >> "$T/errors.txt"
mkdir -p "$B/compile-all"; cp "$T/errors.txt" "$B/compile-all/errors.txt"
python3 build/merge-sources.py --status | awk '$1 == "out" {print $3}' > "$T/out.txt"
python3 - "$T/errors.txt" "$T/src/" "$T/out.txt" "$@" <<'PY'
import re, sys, collections
text = open(sys.argv[1], encoding='utf-8', errors='replace').read().splitlines()
prefix, filters = sys.argv[2], sys.argv[4:]
out_for_good = set(open(sys.argv[3]).read().split())  # kept out with a reason: not listed
by_file, cur = collections.OrderedDict(), None
for line in text:
    m = re.match(r'^(\S+\.(?:java|kt)):(\d+): error: (.*)$', line)
    if m:
        cur = m.group(1).replace(prefix, '')
        by_file.setdefault(cur, []).append(f'  {m.group(2)}: {m.group(3)}')
    elif cur and line.strip().startswith('symbol:'):
        by_file[cur][-1] += '  [' + line.strip()[7:].strip() + ']'
    elif cur and line.strip().startswith('location:'):
        by_file[cur][-1] += ' in ' + line.strip()[9:].strip()
total = sum(len(v) for v in by_file.values())
shown = [(f, v) for f, v in by_file.items() if f not in out_for_good and (not filters or any(x in f for x in filters))]
for f, v in sorted(shown, key=lambda kv: -len(kv[1])):
    print(f'{f} ({len(v)})')
    print('\n'.join(v))
print(f'{total} errors in {len(by_file)} files; {sum(len(v) for _, v in shown)} errors in {len(shown)} files shown')
if not by_file and any(l.strip() for l in text):
    print('\n'.join(text[-30:]))
PY
rm -rf "$T"
