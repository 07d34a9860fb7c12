#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs onto the class paths, gzips the
# sample data into the assets, writes the build's time stamp and runs Debian's aapt, which makes R
# and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar folder> <classes folder> <extract folder>
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$3/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" "$2"
    (cd "$dir" && unzip -q -o "$OLDPWD/$aar")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$j" ]; then (cd "$2" && unzip -q -o "$OLDPWD/$j"); fi
    done
    rm -rf "$2/META-INF"
  done
}
unpack $T/aars/main $T/classes $T/aar/main
unpack $T/aars/test $T/test-classes $T/aar/test

res=(-S src/main/res -S $T/generated-res)
pkgs=com.fenlara.m2acore
for dir in $T/aar/main/*; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res+=(-S "$dir/res")
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done

mkdir -p $T/generated-res/values $T/assets $T/generated-sources/r
cat > $T/generated-res/values/build.xml <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <integer name="tsamp_build">$(date +%s)</integer>
</resources>
XML
cp -r src/main/assets/. $T/assets/
gzip -9 -n -c src/main/xmldata/xmldata.xml > $T/assets/xmldata

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A $T/assets -I $FRAMEWORK -J $T/generated-sources/r --custom-package com.fenlara.lib \
  --extra-packages "$pkgs" -F $T/resources.ap_
# The project's own Manifest.java holds the permission names; aapt's copy would clash with it.
rm -f $T/generated-sources/r/com/fenlara/lib/Manifest.java
