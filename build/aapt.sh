#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar-main and target/aar-test: their classes go to
# target/classes and target/test-classes. Debian's aapt then makes R for the app and for each
# library with resources, and the resource apk that Robolectric loads through test_config.properties.
set -e
cd "$(dirname "$0")/.."
t=target
res="-S src/main/res"
pkgs=""
for scope in main test; do
    classes=$t/classes
    [ $scope = test ] && classes=$t/test-classes
    mkdir -p $classes
    for aar in $t/aar-$scope/*.aar; do
        [ -e "$aar" ] || continue
        x=$t/aar/$(basename "$aar" .aar)
        rm -rf "$x" && mkdir -p "$x"
        unzip -q -o "$aar" -d "$x"
        [ ! -f "$x/classes.jar" ] || unzip -q -o "$x/classes.jar" -d $classes
        if [ -d "$x/res" ]; then
            res="$res -S $x/res"
        fi
        if [ -s "$x/R.txt" ]; then
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)"
        fi
    done
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" \
    -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.telvitia.reducacion
PROPS
