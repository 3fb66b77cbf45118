#!/bin/sh
# Run by pom.xml: each AAR's classes into target/classes; aapt makes R and target/app.ap_ for Robolectric.
set -e
mkdir -p target/aar target/r
for a in $(cut -sd= -f2 target/aars); do
  d=target/aar/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d target/classes
  P=$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
# aapt v1 does not understand the aapt2 shorthand <id name="x"/>
sed -i 's/<id /<item type="id" /' target/aar/*/res/values/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  $(for r in target/aar/*/res; do echo -S $r; done) --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/app.ap_
javac -d target/classes $(find target/r -name R.java)
