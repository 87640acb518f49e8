#!/bin/sh
# Links the app's manifest and resources with Debian's aapt: R classes for the app package and every
# library package into target/generated-sources/r, the resource table into target/resources.ap_,
# and Robolectric's test_config.properties pointing at both.
set -e
cd "$(dirname "$0")"
libs=../android-libs/target
main=$(cd ../src/main && pwd)
S=""; for d in $libs/res/*; do S="$S -S $d"; done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" $S \
  --extra-packages "$(paste -sd: $libs/packages)" -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$(pwd)/target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=de.weltalor.umd
END
