#!/bin/sh
# Unpacks the AARs Maven copied to target/aar-files: their classes go to target/classes, their
# resources are linked with the app's by aapt, which writes R (app and AAR packages) and target/app.ap_.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aars $T/generated-sources/r
res=""
pkgs=""
for aar in $T/aar-files/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    for j in "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $T/classes
    done
    [ -d "$d/res" ] && res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs="$pkgs${pkgs:+:}$p"
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
    -J $T/generated-sources/r -F $T/app.ap_
