#!/usr/bin/env bash
# Builds the stand-in native libraries (stubs/native/*.c, one lib<name>.so each) for this machine into $1.
# They stand for the SDK's native libraries, which can't be had: see the README.
set -euo pipefail
OUT=${1:?output folder}; HERE=$(cd "$(dirname "$0")" && pwd)
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT"
for c in "$HERE"/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$OUT/lib$(basename "$c" .c).so" "$c"
done
