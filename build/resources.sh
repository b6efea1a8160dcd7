#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that copy-dependencies placed in
# target/aars and target/test-aars, puts their classes on the class paths, and runs Debian's aapt
# over the app's res, the AARs' res and the assets. aapt writes R (constant ids) for the app's
# packages and each AAR package, and the resource APK that Robolectric reads.
# Usage: resources.sh TARGET_DIR APP_ORDINAL FRAMEWORK_RES_APK
set -euo pipefail
target=$1 ordinal=$2 framework=$3
root=$(cd "$(dirname "$0")/.." && pwd)
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install android-framework-res" >&2; exit 1; }

unpack() { # AAR folder, class folder
  local from=$1 classes=$2
  mkdir -p "$classes" "$target/aar"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    local dir="$target/aar/$(basename "$aar" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? -eq 11 ]; fi
    done
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

gen="$target/generated-res/values"
mkdir -p "$gen" "$target/generated-sources/r"
cat > "$gen/app_ordinal.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<resources>
    <integer name="app_ordinal">$ordinal</integer>
</resources>
XML

args=(-S "$root/src/main/res" -S "$target/generated-res")
packages="de.calbezo.core:de.calbezo.core.ui:de.calbezo.core.api:app.shared.ui:res.app:app.res.main"
for aar in "$target"/aars/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
done
if [ -d "$root/src/main/assets" ]; then args+=(-A "$root/src/main/assets"); fi

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${args[@]}" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=de.calbezo.app
PROPS
