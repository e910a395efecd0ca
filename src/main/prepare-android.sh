#!/bin/sh
# Unpacks each AAR (its classes.jar and libs/*.jar merged into one class folder), then links the
# app's resources with every library's (unpacked AARs) against the framework's, as
# Debian's aapt does it: R.java for the app, each library package and com.calvenia.vpn, and the
# resource apk that Robolectric loads (test_config.properties on the test class path).
# Usage: prepare-android.sh AAR_DIR CLASSES_DIR BUILD_DIR FRAMEWORK_RES_APK
set -e
aars=$1; classes=$2; build=$3; framework=$4
top=$(pwd)
staged=$build/aar-res
rm -rf "$staged" "$build/generated-sources/r"
mkdir -p "$staged" "$build/generated-sources/r" "$build/robolectric-config/com/android/tools"
rm -rf "$classes"
mkdir -p "$classes"
for file in "$aars"/*.aar; do
    dir=${file%.aar}
    rm -rf "$dir"
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$file")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
done
rm -rf "$classes/META-INF"
args=""
packages="com.calvenia.vpn"
for aar in "$aars"/*; do
    [ -d "$aar/res" ] || continue
    name=$(basename "$aar")
    # Resource folders for API 30 and newer name framework attributes that API 29 lacks.
    mkdir -p "$staged/$name"
    for dir in "$aar"/res/*; do
        [ -e "$dir" ] || continue
        case $(basename "$dir") in
            *-v3[0-9]*) ;;
            *) cp -r "$dir" "$staged/$name/" ;;
        esac
    done
    # Debian's aapt (aapt1) reads neither <id> tags nor a format on a framework attribute, and
    # needs an id declared (@+id) where a layout names it before defining it.
    find "$staged/$name" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$staged/$name" -path '*/layout*' -name '*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
    args="$args -S $staged/$name"
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res $args $assets \
    -I "$framework" -J "$build/generated-sources/r" -F "$build/resources.ap_" \
    --extra-packages "$packages"
cat > "$build/robolectric-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.stridedrift.silver
PROPS
