#!/usr/bin/env bash
# Android steps that Maven has no plugin for: unpack the AARs, link the resources with Debian's aapt
# (R.java for the app and every library package, and the resource apk Robolectric loads), write
# BuildConfig, and give kotlinc an android-all without Kotlin 1.9 module files.
set -eo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x $T/aar-classes $T/aar-test-classes $T/gen
mkdir -p $T/assets $T/aar-x $T/aar-classes $T/aar-test-classes $T/gen/com/syladex/user $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar-x/$name
  mkdir -p "$dir" && (cd "$dir" && jar xf "../../../$aar")
  out=$T/aar-classes; case $name in monitor-*|espresso-idling-resource-*) out=$T/aar-test-classes;; esac
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$j" ] && (cd $out && jar xf "../../$j"); done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 rejects a few constructs of newer AARs: rewrite them in the unpacked copy
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
    find "$dir/res" -name '*.xml' -path '*/values*' -exec perl -pi -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="$1"#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-crunch --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.ap_ 2>&1 | { grep -v -i warning || true; }
[ -f $T/resources.ap_ ] && [ -f $T/gen/com/syladex/user/R.java ]
cat > $T/gen/com/syladex/user/BuildConfig.java <<'JAVA'
package com.syladex.user;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.syladex.user";
  public static final String BUILD_TYPE = "debug";
}
JAVA
cp $T/tools/android-all.jar $T/tools/android-all-nokm.jar
zip -q -d $T/tools/android-all-nokm.jar 'META-INF/*.kotlin_module' || true
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/$T/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.syladex.user
PROPS
