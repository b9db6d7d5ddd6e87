#!/usr/bin/env bash
# Unpacks the aar libraries (Maven cannot compile against an aar: their classes go into the classes
# folder, which is on the compile and the test classpath), then builds the app's resources with Debian's aapt: R.java for the app package and for every library
# package that has resources, the resource apk that Robolectric reads, and the test_config.properties
# that points Robolectric at it.
# Usage: scripts/aapt.sh <app package> <build directory>
set -euo pipefail
package=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes/com/android/tools"
target=$(cd "$target" && pwd)

classes=$target/classes
for aar in "$target"/aar-files/*.aar; do
  dir=$target/aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
  fi
done

# Robolectric's own aar dependencies (androidx.test) go onto the test classpath only.
mkdir -p "$target/test-classes"
for aar in "$target"/test-aar-files/*.aar; do
  [ -f "$aar" ] || continue
  dir=$target/test-aars/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$target/test-classes" && jar xf "$dir/classes.jar")
  fi
done

res_args=(-S src/main/res)
extra=()
for dir in "$target"/aars/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  lib=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -d "$dir/res" ] && [ -n "$lib" ] && extra+=("$lib")
done
extra_packages=$(IFS=:; echo "${extra[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra_packages" \
  -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$package
PROPS
