#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar/{main,test} onto the class path, compiles the
# app's and the AARs' resources with aapt2 and links them into one resource apk with R classes
# for every package (see shared/BUILD-NOTES). Called by exec-maven-plugin in generate-sources.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
# Debian's framework-res.apk (API 29) lacks android:attr/lStar, which androidx.core 1.8 (needed by
# media3) declares, and aapt2 can't read android-all 15: the API 34 jar of android-all serves instead.
framework=$target/android/framework-res.jar
work=$target/android
mkdir -p "$work/flat" "$work/aars" "$target/classes" "$target/test-classes"

flats=()
# AARs whose resources make Debian's aapt2 link segfault (their layouts name @android:drawable
# entries of the API 34 table): their classes are used, their own resources are left out.
nores=" androidx.media.media-1.7.0 androidx.media3.media3-session-1.4.1 "
packages=(com.veltavo.player com.veltavo.videoplayer com.veltavo.player.ui.core com.veltavo.player.ui.overlay.playercontrols com.veltavo.player.skipsection.overlay com.veltavo.player.overlay.trackselection com.veltavo.player.ui.overlay.cast com.google.android.gms.cast.framework)
for scope in main test; do
  out=$target/classes; [ "$scope" = test ] && out=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$work/aars/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ "$nores" != *" $name "* ]]; then
      aapt2 compile --dir "$dir/res" -o "$work/flat/$name.flata"
      flats+=(-R "$work/flat/$name.flata")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
    rm -f "$aar"
  done
done

if [ -d "$base/src/main/res" ]; then
  aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.flata"
  flats+=(-R "$work/flat/app.flata")
fi

stable=(); [ -f "$base/build/stable-ids.txt" ] && stable=(--stable-ids "$base/build/stable-ids.txt")
rm -rf "$work/r"
mkdir -p "$work/r"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link -o "$work/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --java "$work/r" --extra-packages "$extra" --auto-add-overlay ${stable[@]+"${stable[@]}"} \
  "${flats[@]}"
find "$work/r" -name R.java > "$work/r-sources.txt"
javac -nowarn -d "$target/classes" @"$work/r-sources.txt"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$work/resources.ap_
android_custom_package=com.veltavo.dlfgo
PROPS
