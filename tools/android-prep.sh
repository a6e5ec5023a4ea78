#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin in
# generate-sources, after maven-dependency-plugin has copied the AARs into
#   target/aar/main/*.aar   (compile + runtime scope)
#   target/aar/test/*.aar   (test-only)
# It
#   0. unzips each AAR and extracts its classes.jar (and libs/*.jar) into target/classes
#      (test-only AARs into target/test-classes), so that kotlinc, javac and surefire see them;
#   1. copies src/main/java, less the paths in $APP_EXCLUDED, to target/app-src (the source root);
#   2. compiles src/main/res with the AARs' res/ by aapt (API 29 framework): R.java for the app
#      and every library package into target/generated-sources/aapt, resources to target/aapt/resources.ap_;
#   3. writes com/android/tools/test_config.properties for Robolectric.
# Usage: android-prep.sh <project basedir> <project build directory>
set -euo pipefail

BASE=$(cd "$1" && pwd)
OUT=$2
JAR=${JAR:-jar}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
AAR_MAIN=$OUT/aar/main
AAR_TEST=$OUT/aar/test
RES_WORK=$OUT/aar-res
GEN=$OUT/generated-sources/aapt
APK=$OUT/aapt/resources.ap_

command -v "$AAPT" >/dev/null || { echo "android-prep: '$AAPT' not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

# --- 0. AARs: unzip, classes onto the class paths (once per AAR) -------------
unpack_aars() { # <dir with *.aar> <classes destination>
  local a dir j
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    dir=${a%.aar}
    [ -f "$dir/.done" ] && [ -f "$2/.aar-$(basename "$dir")" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$a")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && "$JAR" xf "$j")
    done
    touch "$dir/.done" "$2/.aar-$(basename "$dir")"
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack_aars "$AAR_MAIN" "$OUT/classes"
unpack_aars "$AAR_TEST" "$OUT/test-classes"

# --- 1. the app's sources, less the excluded paths -----------------------------
rm -rf "$OUT/app-src" && mkdir -p "$OUT/app-src"
cp -r "$BASE/src/main/java/." "$OUT/app-src/"
for p in ${APP_EXCLUDED:-}; do rm -rf "${OUT:?}/app-src/$p"; done

# --- 2. resources ----------------------------------------------------------
manifest_package() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }

rm -rf "$RES_WORK" "$GEN"
mkdir -p "$RES_WORK" "$GEN" "$(dirname "$APK")"

res_args=()
[ -d "$APP_RES" ] && res_args=(-S "$APP_RES")   # first -S wins: app overrides libraries
packages=()
for d in "$AAR_MAIN"/*/; do
  name=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    cp -r "$d/res" "$RES_WORK/$name"
    res_args+=(-S "$RES_WORK/$name")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(manifest_package "$d/AndroidManifest.xml")")
  fi
done
# the maker's SDK screens in the tree use com.selrivio.sdk.R, made from the app's resources
packages+=(com.selrivio.sdk)

# aapt2 syntax that aapt(1) does not accept, rewritten in the copies of the library res
find "$RES_WORK" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
find "$RES_WORK" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

asset_args=()
[ -d "$APP_ASSETS" ] && asset_args=(-A "$APP_ASSETS")

extra=$(IFS=:; echo "${packages[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$APK"

# --- 3. Robolectric: where the compiled resources are ------------------------
APP_PACKAGE=$(manifest_package "$MANIFEST")
CFG=$OUT/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$CFG")"
cat > "$CFG" <<CFGEOF
android_merged_manifest=$MANIFEST
android_merged_assets=$APP_ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
CFGEOF
echo "android-prep: ${#packages[@]} library R classes, $(( ${#res_args[@]} / 2 )) res dirs, $APK"
