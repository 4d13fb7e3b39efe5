#!/bin/bash
# Unzips the AARs that Maven copied into target/aars, puts their classes into target/classes, makes
# R with Debian's aapt and writes the test config that points Robolectric at the resources.
set -e
T=target
rm -rf $T/aar $T/gen
mkdir -p $T/aar $T/gen $T/classes/com/android/tools
res=()
pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f $j ]; then unzip -qo $j -d $T/classes; fi
  done
  if [ -d $d/res ]; then
    find $d/res -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S $d/res)
  fi
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/gen \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
cat > $T/classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=caldavex.nazarethillit
END
