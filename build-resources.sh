#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class paths and
# compiles the app's resources with theirs into target/resources.ap_ and the R classes.
set -eu
out=target
res=""
packages=""
rm -rf "$out/aar"
for scope in main test; do
  classes="$out/classes"
  [ "$scope" = test ] && classes="$out/test-classes"
  mkdir -p "$classes"
  for aar in "$out/aars/$scope"/*.aar; do
    dir="$out/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes" -x 'META-INF/*'; fi
    done
    if [ "$scope" = main ]; then
      if [ -d "$dir/res" ]; then res="$res -S $dir/res"; fi
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages "${packages#:}" -J "$out/generated-sources/r" -F "$out/resources.ap_"
