#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes into target/classes, makes R for the app and each library with aapt, and writes the
# test_config.properties through which Robolectric finds the manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
target=${1:-$top/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar"

# R.raw.scratch_resource: the block editor page and its sounds, zipped from
# src/main/scratch_resource (entries scratch_resource/...) into a generated res dir.
generated=$target/generated-res
mkdir -p "$generated/raw"
rm -f "$generated/raw/scratch_resource.zip"
jar cfM "$generated/raw/scratch_resource.zip" -C "$top/src/main" scratch_resource

res_args=(-S "$top/src/main/res" -S "$generated")
packages=()
for aar in "$target"/aars/*.aar; do
  dir=$target/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' > /dev/null 2>&1
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' > /dev/null 2>&1
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M "$top/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -I "$framework" \
  -F "$target/resources.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.robot.td.minirobot
PROPS
