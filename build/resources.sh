#!/bin/bash
# Unpacks the AARs Maven copied to target/aars (classes into target/classes, test-only ones into
# target/test-classes), mends their res for aapt v1, links the app's res with theirs and writes R for every
# package plus target/resources.ap_ for Robolectric's binary resources.
set -e
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/assets
unpack() { # aar dest-classes
  local n; n=$(basename "$1" .aar); local d=$T/aar/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$1" -d "$d"
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' {} +
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#(<attr name="android:translation[XYZ]")\s+format="[^"]*"#\1#g; s#<attr format="[^"]*" name="(android:translation[XYZ])"#<attr name="\1"#g' {} +
      find "$d/res" \( -path '*/layout*/*.xml' -o -path '*/xml*/*.xml' \) -exec sed -i 's#"@id/#"@+id/#g' {} +
    fi
    touch "$d/.done"
  fi
  if [ ! -f "$d/.classes-$2" ]; then
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/$2"; done
    touch "$d/.classes-$2"
  fi
}
for a in $T/aars/main/*.aar; do unpack "$a" classes; done
for a in $T/aars/all/*.aar; do [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" test-classes; done

RES=(); PKGS=()
for a in $(ls $T/aars/main/*.aar | sort); do
  d=$T/aar/$(basename "$a" .aar)
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/assets/
done
[ -d src/main/assets ] && cp -r src/main/assets/. $T/assets/
EXTRA=$(IFS=:; echo "${PKGS[*]}")
# nothing to link again when no resource, asset or the manifest changed since the last run
if [ -f $T/resources.ap_ ] && [ -f $T/generated-sources/r/com/dallavan/kayou/R.java ] && \
   [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml -newer $T/resources.ap_ 2>/dev/null)" ]; then
  exit 0
fi
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$EXTRA" -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A $T/assets -I $FW -F $T/resources.ap_
# aapt's javadoc makes each R.java megabytes long: strip it
find $T/generated-sources/r -name R.java -exec sed -i -e '/^\s*\/\*\*/,/\*\//d' -e '/^\s*\/\*/,/\*\//d' {} +
