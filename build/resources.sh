#!/usr/bin/env bash
# Unpacks the AARs the app uses and links every resource with aapt2, keeping the ids that the
# committed R.java gives (stable ids), so that numeric ids in the code keep their meaning.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/monitor-classes $T/res $T/generated-sources/r $T/test-classes/com/android/tools
rm -rf $T/res/*

# classes.jar of each AAR: the libraries' into the main classes, monitor's (for Robolectric) into target/monitor-classes
for aar in datetimepicker expandabletextview monitor; do
  out=$T/classes; [ $aar = monitor ] && out=$T/monitor-classes
  mkdir -p $T/res/$aar
  unzip -qo $T/aars/$aar.aar -d $T/res/$aar
  unzip -qo $T/res/$aar/classes.jar -d $out -x 'META-INF/*'
done
# aapt2 refuses <item type="id">false</item>
sed -i 's|\(<item name="[^"]*" type="id"\)>false</item>|\1/>|' $T/res/datetimepicker/res/values/values.xml

# a stable id per "int NAME=0x7f...;" under "class TYPE" of the app's R.java
awk '/static final class/ {type=$5} /int [A-Za-z0-9_]+=0x7f/ {sub(/.*int /,""); sub(/;.*/,""); split($0,a,"="); print "com.misavo.basketball:" type "/" a[1] " = " a[2]}' \
  src/main/java/com/misavo/basketball/R.java > $T/stable-ids.txt

libs=()
for lib in datetimepicker expandabletextview; do
  aapt2 compile --dir $T/res/$lib/res -o $T/res/$lib.zip
  libs+=($T/res/$lib.zip)
done
aapt2 compile --dir src/main/res -o $T/res/app.zip
aapt2 link -o $T/resources.ap_ -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  --stable-ids $T/stable-ids.txt --java $T/generated-sources/r --custom-package com.fourmob.datetimepicker \
  --extra-packages com.ms.square.android.expandabletextview "${libs[@]}" -R $T/res/app.zip

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
