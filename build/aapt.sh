#!/bin/bash
# Links src/main/res with the res folders of the unpacked AARs, and their assets with the app's:
# writes R.java for the app (com.gifteka), for biz.cylevik.gifteka and for each library package,
# and the linked resources that Robolectric loads (test_config.properties).
set -e
aars=$1; out=$2
res=(-S src/main/res)
rm -rf "$out/assets" && mkdir -p "$out/assets" && cp -r src/main/assets/. "$out/assets"
packages=biz.cylevik.gifteka
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$out/assets"
  packages="$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
done
mkdir -p "$out/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" -A "$out/assets" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/r" --extra-packages "$packages" \
  -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.gifteka
PROPS
