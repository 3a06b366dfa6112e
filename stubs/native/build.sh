#!/usr/bin/env bash
# Builds the native stand-in libfucker.so (see fucker.c) into $1 with the machine's gcc and the JDK's jni.h.
set -euo pipefail
out=$1; src=$(dirname "$0")/fucker.c
jhome=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
if [ ! -f "$out/libfucker.so" ] || [ "$src" -nt "$out/libfucker.so" ]; then
  gcc -shared -fPIC -O2 -I"$jhome/include" -I"$jhome/include/linux" "$src" -o "$out/libfucker.so"
fi
