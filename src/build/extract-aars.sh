#!/bin/bash
# Puts the classes of the test-only AARs (androidx.test:monitor...) into target/test-classes:
# Maven never puts an AAR on a class path. $1 = the build directory.
set -e
out=$1
classes="$out/test-classes"
mkdir -p "$classes"
[ -d "$out/aars/test" ] || exit 0
for aar in "$out"/aars/test/*.aar; do
  [ -e "$aar" ] || continue
  lib="${aar%.aar}"
  rm -rf "$lib"
  unzip -q -o "$aar" -d "$lib"
  for jar in "$lib/classes.jar" "$lib"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 'module-info.class'
  done
done
exit 0
