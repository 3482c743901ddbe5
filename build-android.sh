#!/usr/bin/env bash
# Called by Maven (generate-sources): puts the classes of the AAR libraries on the class path
# and makes R for the app and the linked libraries with aapt.
# Arguments: the build directory, framework-res.apk, the library packages (colon separated).
set -euo pipefail
target=$1
framework=$2
packages=$3
base=$(cd "$(dirname "$0")" && pwd)

mkdir -p "$target/classes" "$target/test-classes" "$target/unpacked" "$target/generated-sources/r"
res_dirs=()
while IFS= read -r archive; do
    name=$(basename "$archive")
    out="$target/unpacked/${name%.*}"
    rm -rf "$out" && mkdir -p "$out" && unzip -q -o "$archive" -d "$out"
    if [[ $archive == *.apklib ]]; then
        # the pull-to-refresh library comes as sources and res
        rm -rf "$target/apklib" && mkdir -p "$target/apklib" && cp -r "$out/src" "$target/apklib/src"
    else
        dest="$target/classes"
        [[ $archive == */androidx/test/* ]] && dest="$target/test-classes"
        [ -f "$out/classes.jar" ] && unzip -q -o "$out/classes.jar" -d "$dest"
        for jar in "$out"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
        done
    fi
    [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ] && res_dirs+=(-S "$out/res")
done < <(find "$target/aars" -name '*.aar' -o -name '*.apklib' | sort)

aapt package -f -m --auto-add-overlay \
    -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_dirs[@]}" \
    -I "$framework" \
    --extra-packages "$packages" \
    -F "$target/resources.ap_"
# the app keeps its own Manifest class of permission names
rm -f "$target/generated-sources/r/com/ixnera/mindcloud/Manifest.java"
