#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks the AARs that Maven copied into target/aar
# (main: their classes join target/classes) and target/aar-test (test: surefire adds their
# classes.jar), and links the app's and the main AARs' resources with Debian's aapt into R.java
# and target/kistvue.ap_, which Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1 jar=$2
cd "$target"
mkdir -p classes test-classes/com/android/tools generated-sources/r
for aar in aar/*.aar aar-test/*.aar; do
  mkdir -p "${aar%.aar}" && (cd "${aar%.aar}" && "$jar" xf "../../$aar")
done
(cd classes && for j in ../aar/*/classes.jar; do "$jar" xf "$j"; done)
res=()
for dir in aar/*/res; do res+=(-S "$dir"); done
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J generated-sources/r -F kistvue.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.priterel.kistvue\n' \
  "$PWD/kistvue.ap_" "$(cd .. && pwd)/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
