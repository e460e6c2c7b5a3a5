#!/bin/sh
# Unpacks the aar dependencies that maven-dependency-plugin copied to $1/aars, puts their classes
# in $1/classes, and runs aapt: the R classes go to $2, the compiled resources to $1/centr.ap_.
set -e
out=$1
rm -rf "$out/aar"
mkdir -p "$out/aar"
res=""
packages=""
for aar in "$out"/aars/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
    [ -d "$dir/res" ] && res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
mkdir -p "$2"
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res $res --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -J "$2" \
    --extra-packages "${packages#:}" -F "$out/centr.ap_"
