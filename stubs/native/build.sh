#!/usr/bin/env bash
# Builds the native stand-ins in this folder into OUT (libNAME.so for each NAME.c), for this machine.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
java_home=$1 out=$2
mkdir -p "$out"
for src in "$here"/*.c; do
  name=$(basename "$src" .c)
  gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" "$src" -o "$out/lib$name.so" -larchive
done
