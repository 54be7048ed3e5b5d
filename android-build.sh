#!/bin/sh
# Run from a module's target/: unpacks the AARs that copy-dependencies put in aar/ and aar-test/
# into the class folders and, given $1 = src/main and $2 = the framework-res.apk to link against,
# runs aapt over that module's res/ and the AARs' res/, giving R and resources.ap_.
set -e
main="$1"; framework="$2"
mkdir -p classes test-classes aar-x generated-sources/r
unpack() {
    for a in "$1"/*.aar; do
        [ -f "$a" ] || continue
        n=$(basename "$a" .aar)
        if [ ! -d "aar-x/$n" ]; then
            mkdir -p "aar-x/$n"
            unzip -q -o "$a" -d "aar-x/$n"
        fi
        if [ -f "aar-x/$n/classes.jar" ]; then
            unzip -q -o "aar-x/$n/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
        fi
        # The old support library's resources clash with androidx's; nothing reads its R.
        case "$n" in support-*) continue ;; esac
        if [ "$2" = classes ] && [ -d "aar-x/$n/res" ]; then
            echo "-S aar-x/$n/res" >> res-args
        fi
    done
}
: > res-args
unpack aar classes
unpack aar-test test-classes
[ -n "$main" ] || exit 0
aapt package -f -m --auto-add-overlay \
    --extra-packages androidx.appcompat:androidx.core:com.syrelio.application_location_manager \
    -J generated-sources/r -M "$main/AndroidManifest.xml" -S "$main/res" $(cat res-args) \
    -I "$framework" -F resources.ap_
