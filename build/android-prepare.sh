#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, links every
# resource with Debian's aapt into R classes and a resource apk, and tells Robolectric where
# they are. Run by Maven (generate-sources) with the project's build directory as $1.
set -euo pipefail
cd "$(dirname "$0")/.."
out="$1"
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=()
pkgs=""
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -x 'META-INF/MANIFEST.MF' -d "$out/classes"
    values="$dir/res/values/values.xml"
    if [ -f "$values" ]; then
      # aapt 1 and the API 29 framework lack these newer forms.
      sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|; s|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$values"
    fi
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
pkgs="${pkgs#:}:com.velretia.tonio.common"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -J "$out/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/app.ap_"
{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$(cd "$out" && pwd)/app.ap_"
  echo "android_custom_package=com.velretia.tonio.photoeditor"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > "$out/test-classes/com/android/tools/test_config.properties"
