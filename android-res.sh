#!/bin/sh
# Usage: sh android-res.sh TARGET_DIR [EXTRA_PACKAGES]   (run from the project's base directory)
# Run by Maven in generate-sources, after maven-dependency-plugin copied every AAR to TARGET/aar:
#  1. unpacks each AAR; its classes.jar and libs/*.jar go into TARGET/classes (Maven puts no AAR on a class path)
#  2. aapt links src/main/res, src/main/assets + each AAR's res/ against Debian's framework-res.apk into TARGET/aapt/resources.apk
#     (Robolectric loads it) and writes R.java for the manifest package, EXTRA_PACKAGES and every AAR package
set -eu
T=$1
P=${2:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aapt"
S=""
for aar in "$T"/aar/*.aar; do
  d="$T/aar/x/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 knows neither the <id name=".."/> tag nor android:lStar (API 31; framework-res.apk is API 29)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I "$FW" --extra-packages "${P#:}" -J "$T/generated-sources/r" -F "$T/aapt/resources.apk"
