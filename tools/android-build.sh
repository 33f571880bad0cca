#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support-library AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class path
# (target/classes, or target/test-classes for test-only AARs) and runs Debian's aapt once over
# the app's and every AAR's resources, giving target/resources.ap_ and the R sources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar/unpacked"

res_args=()
packages=()
for aar in "$target"/aar/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/unpacked/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes"
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

for aar in "$target"/aar/test/*.aar; do
  name=$(basename "$aar")
  [ -f "$target/aar/main/$name" ] && continue
  unzip -p "$aar" classes.jar > "$target/aar/unpacked/test-$name.jar"
  unzip -qo "$target/aar/unpacked/test-$name.jar" -d "$target/test-classes"
done

rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" \
  -F "$target/resources.ap_" \
  -J "$target/generated-sources/r"
