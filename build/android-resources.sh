#!/usr/bin/env bash
# Unpacks the .aar dependencies that maven-dependency-plugin copied into target/aars, puts their
# classes where javac and Robolectric find them, and runs Debian's aapt over the app's resources
# and theirs: R.java for every package that reads one, and the resource table Robolectric loads.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # aar folder, classes folder
    for aar in "$target/aars/$1"/*.aar; do
        dir="$target/aars/exploded/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
        mkdir -p "$2"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
        done
        echo "$dir"
    done
}

res_args=()
packages=com.soldelor.chat
for dir in $(unpack main "$target/classes"); do
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
unpack test "$target/test-classes" >/dev/null

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
PROPS
