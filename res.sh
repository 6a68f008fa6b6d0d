#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and builds R and the resource apk with aapt.
# Also builds target/update.apk: the same app with a higher version code, which the backend stand-in serves as the update.
set -e
mkdir -p target/classes target/generated-sources/r
S=; P=
for f in target/aar-files/*.aar; do
  d=target/aar/$(basename $f .aar); mkdir -p $d; unzip -q -o $f -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d target/classes
  if [ -f $d/res/values/values.xml ]; then sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' $d/res/values/values.xml; fi
  [ -d $d/res ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -s $d/R.txt ] && P="$P:$p"
done
FW=/usr/share/android-framework-res/framework-res.apk
aapt package -f -m --auto-add-overlay ${P:+--extra-packages ${P#:}} -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I $FW -J target/generated-sources/r -F target/resources.ap_
aapt package -f --auto-add-overlay --replace-version --version-code 2 --version-name 1.1 -M src/main/AndroidManifest.xml \
  -S src/main/res $S -I $FW -F target/update.apk
