#!/bin/bash
# Makes R.java and target/resources.ap_ with Debian's aapt from src/main/res and the AARs' res/
# (unpacked by aar.xml), and writes Robolectric's test_config.properties pointing at them.
set -e
cd "$(dirname "$0")"
T=target
U=$T/aar/unpacked
mkdir -p $T/generated-sources/r $T/test-config/com/android/tools
res=()
packages=()
for d in $U/*; do
  if [ -d "$d/res" ]; then
    # Old aapt does not know the <id name="..."/> tag of newer AARs.
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=io.ellato.sdk\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-config/com/android/tools/test_config.properties
