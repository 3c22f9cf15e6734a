#!/bin/bash
# Generates R (for the app, the libraries' packages and the R name two views use) with Debian's aapt,
# and the resource file and config that Robolectric reads.
# $1: src/main (AndroidManifest.xml, res)  $2: target dir  $3: the unpacked AARs
set -e
main=$1; target=$2; aars=$3
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
args=(); packages=obdato.co.zoomplayer
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$package" ] && packages="$packages:$package"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$main/res" "${args[@]}" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=co.obdato.zoomplayerkotlin
PROPS
