#!/bin/sh
# The Android build steps that Maven has no plugin for here, run by pom.xml in generate-sources:
# unpacks the AARs (their classes into target/classes, test-only ones into target/test-classes),
# makes R and the resource package with Debian's aapt, writes Robolectric's test config, and builds
# the native-lib stand-in from the settings given to the build.
# Usage: sh build-android.sh JAVA_HOME STREAM_URL BANNER_AD_ID INTERSTITIAL_AD_ID
set -e
t=target
rm -rf $t/aar-x $t/gen && mkdir -p $t/aar-x $t/gen $t/native $t/classes $t/test-classes/com/android/tools
res= ; pkgs=
for aar in $t/aar/main/*.aar $t/aar/all/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  [ -d "$d" ] && continue
  unzip -qo "$aar" -d "$d"
  out=$t/classes; case "$aar" in */all/*) out=$t/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out -x 'META-INF/*'
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "${pkgs#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/gen -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.app.nasheedradio
PROPS
gcc -shared -fPIC -I"$1/include" -I"$1/include/linux" -DSTREAM_URL="\"$2\"" -DBANNER_ID="\"$3\"" \
  -DINTERSTITIAL_ID="\"$4\"" stubs/native-lib.c -o $t/native/libnative-lib.so
