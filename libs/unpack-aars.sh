#!/bin/bash
# Unzips each AAR in $1/aars: its classes (classes.jar, libs/*.jar) into $1/classes,
# the whole AAR into $1/aar/<name> (res/ and AndroidManifest.xml for aapt).
set -e
target=$1
mkdir -p "$target/classes" "$target/aar"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
done
exit 0
