#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, merges their classes and assets, and makes R and the resource
# APK with Debian's aapt (v1), then the settings through which Robolectric reads them.
# Usage: resources.sh <aar dir> <target dir>
set -euo pipefail
aar=$1; target=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$aar/x" "$aar/classes" "$aar/res"
# The live SDK pieces under com/baijiayun name their own R packages; their resources are the app's.
packages=(com.baijiayun.livebase com.baijiayun.liveuibase com.baijiayun.videoplayer.ui)
res_args=()
lib_assets=()
for f in "$aar"/jetified/*.aar; do
  name=$(basename "$f" .aar)
  dir="$aar/x/$name"
  if [ ! -d "$dir" ] || [ "$f" -nt "$dir" ]; then
    rm -rf "$dir" "$aar/res/$name"
    mkdir -p "$dir"
    unzip -qo "$f" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$aar/classes"
      # Kotlin finds top-level functions (e.g. viewModelScope) through the .kotlin_module files.
      [ -f "$jar" ] && { unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$aar/classes" 2>/dev/null || true; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      cp -r "$dir/res" "$aar/res/$name"
      # aapt v1 can't read three forms of newer library resources: rewrite them in this copy.
      find "$aar/res/$name" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
      find "$aar/res/$name" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
        -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    fi
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$aar/res/$name" ] && res_args+=(-S "$aar/res/$name")
  [ -d "$dir/assets" ] && lib_assets+=("$dir/assets")
done
gen="$target/generated-sources/r"
rm -rf "$gen"; mkdir -p "$gen" "$target/test-classes/com/android/tools"
# The assets the app runs with, merged as the Android build does: every library's, then the app's
# own over them (e.g. jlatexmath-android's TeXFormulaSettings.xml and fonts).
merged="$target/merged-assets"
rm -rf "$merged"; mkdir -p "$merged"
for d in "${lib_assets[@]}" "$root/src/main/assets"; do [ -d "$d" ] && cp -r "$d/." "$merged/"; done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'solleto.com.shenzhi.solleto' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" -A "$merged" -I "$framework" \
  -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$merged
android_custom_package=solleto.com.shenzhi.solleto
PROPS
