#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar, puts their classes on the class path,
# and runs Debian's aapt over src/main/res and the AARs' res to make R.java and target/resources.ap_.
set -e
T=target; mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(-S src/main/res); P=()
for f in $T/aar/*.aar; do
  d=${f%.aar}; mkdir -p $d; unzip -qo $f -d $d
  [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../../$d/classes.jar -x 'META-INF/*' 'com/google/android/exoplayer2/trackselection/AdaptiveTrackSelection*' >/dev/null)
  for j in $d/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && unzip -qo ../../$j -x 'META-INF/*' >/dev/null); done
  [ -d $d/res ] && S+=(-S $d/res)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && P+=($pkg)
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages $(IFS=:; echo "${P[*]}")
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.branelix.staff.teacherapp
P
