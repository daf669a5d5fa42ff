#!/bin/sh
# Copies src/main/java to the compiled source folder, less the files that don't compile yet
# (build/excluded-sources.txt: one path under src/main/java/com/tordabex/app a line; # starts a comment).
# usage: sources.sh <basedir> <out>
set -eu
B=$1 OUT=$2 PKG=com/tordabex/app
rm -rf "$OUT"; mkdir -p "$OUT"; cp -a "$B/src/main/java/." "$OUT/"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$B/build/excluded-sources.txt" | while read -r f; do
  [ -n "$f" ] && rm -f "$OUT/$PKG/$f"
done
