#!/bin/bash
# Android steps of the Maven build: unpacks the AARs (classes onto the class path, res/ into aapt),
# compiles the resources into R classes and the apk that Robolectric loads, builds libLGDataUtils.
# Called by maven-antrun with the build folder and java.home.
set -e
BASE="$(cd "$(dirname "$0")/.." && pwd)"
TARGET="$1"
JAVA_HOME_DIR="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # folder of AARs, folder for their classes
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$TARGET/aar/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
        done
    done
    return 0
}
unpack "$TARGET/aars" "$TARGET/classes"
unpack "$TARGET/test-aars" "$TARGET/test-classes"

RES=(-S "$BASE/src/main/res")
PACKAGES="com.torrelin.kernel:com.potterhsu.rtsplibrary"
for aar in "$TARGET"/aars/*.aar; do
    dir="$TARGET/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ]; then
        RES+=(-S "$dir/res")
        PACKAGES="$PACKAGES:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done

mkdir -p "$TARGET/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
    "${RES[@]}" -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_" --extra-packages "$PACKAGES"

mkdir -p "$TARGET/native"
gcc -shared -fPIC -O2 -I"$JAVA_HOME_DIR/include" -I"$JAVA_HOME_DIR/include/linux" \
    "$BASE/src/main/cpp/LGDataUtils.c" -o "$TARGET/native/libLGDataUtils.so"
