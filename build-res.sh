#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes or target/test-classes), then runs one
# aapt call that writes every R class and the resource apk, and tells Robolectric where they are.
set -euo pipefail
framework="$1"
t=target
mkdir -p $t/classes $t/test-classes $t/aar-unpacked $t/generated-sources/r $t/test-classes/com/android/tools
unpack() { # aar, class output dir
    local d=$t/aar-unpacked/$(basename "$1" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -q -o "$j" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: no META-INF to leave out
    done
    return 0
}
res=(-S src/main/res); pkgs=com.melvetix
for a in $t/aar/*.aar; do
    unpack "$a" $t/classes
    d=$t/aar-unpacked/$(basename "$a" .aar)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
for a in $t/aar-test/*.aar; do [ -f "$a" ] && unpack "$a" $t/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" \
    --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
