#!/usr/bin/env bash
# Android part of the build, run by pom.xml after the AARs are copied to target/aar:
# puts each AAR's classes on the classpath (target/classes), compiles src/main/res with the AARs' res/
# through Debian's aapt into R classes (target/build-src) and target/resources.ap_, and writes the
# test_config.properties through which Robolectric reads them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
res=(-S src/main/res)
pkgs=(com.zalvono.moments.cn com.zalvono.syphotobackup com.zalvono.sylibx.gdprhelper com.zalvono.sylib.ui3
      com.zalvono.sylib.history com.zalvono.sylib.sycertificatemanager com.zalvono.uiguideline
      com.zalvono.sylib.passcode com.zalvono.sylib.gdpr)
mkdir -p $T/classes
for a in $T/aar/*.aar; do
  d=${a%.aar}/
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    # aapt2's <id name=".."/> as aapt reads it
    [ -d "$d"res ] && find "$d"res -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' {} +
  fi
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes 
  done
  [ -d "$d"res ] && [ -n "$(ls -A "$d"res)" ] && res+=(-S "$d"res)
  # flexible-adapter, as served, is compiled for Java 21; its code reads as Java 17's
  jar=${d%/}; [ "${jar##*/}" = flexible-adapter ] && find $T/classes/eu/davidea -name '*.class' \
    -exec perl -0777 -pi -e 'substr($_,6,2)=pack("n",61) if unpack("n",substr($_,6,2))>61' {} +
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/build-src -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zalvono.moments
PROPS
