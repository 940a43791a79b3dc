#!/usr/bin/env bash
# Run by Maven (generate-sources): puts each unpacked AAR's classes where javac and surefire see them,
# and makes the R classes and the resource APK (read by Robolectric) with Debian's aapt.
set -euo pipefail
top=$(pwd)
t=$top/target
mkdir -p "$t/classes" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/*.aar; do
    d=${aar%.aar}/
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    for jar in "$d"classes.jar "$d"libs/*.jar; do
        [ -f "$jar" ] && (cd "$t/classes" && unzip -qo "$jar" -x 'META-INF/*')
    done
    # AndroidX (brought by play-services) repeats the support library's attributes: classes only.
    if [ -d "$d/res" ] && [[ $d != */androidx.* ]]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
