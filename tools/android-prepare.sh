#!/usr/bin/env bash
# The Android build steps Maven has no plugin for. maven-antrun-plugin runs this in generate-sources,
# after maven-dependency-plugin copied the AARs to $AAR_DIR/main (compile+runtime scope) and
# $AAR_DIR/test (test-only, e.g. androidx.test:monitor that Robolectric brings).
#  1. explode every AAR to $AAR_DIR/exploded/<group.artifact-version>/
#  2. unzip each AAR's classes.jar (+ libs/*.jar) into $CLASSES_DIR (main AARs) or $TEST_CLASSES_DIR
#     (test AARs): Maven puts those directories on kotlinc's, javac's and surefire's class paths
#  3. rewrite the few aapt2-only forms in the AARs' resources that aapt 1 rejects
#  4. aapt 1: R.java (final ids) for the app package, $EXTRA_R_PACKAGES and each AAR package that has
#     symbols, and the compiled resources APK for Robolectric; then Robolectric's
#     com/android/tools/test_config.properties
set -euo pipefail
: "${ANDROID_PACKAGE:?}" "${MANIFEST:?}" "${RES_DIR:?}" "${AAR_DIR:?}" "${OUT_DIR:?}"
: "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
EXTRA_R_PACKAGES="${EXTRA_R_PACKAGES:-}"
log() { echo "[android-prepare] $*"; }

# --- 0. tools: aapt + framework-res.apk (API 29) from Debian, and unzip ---
need=()
command -v aapt >/dev/null 2>&1 || need+=(aapt)
[ -f "$FRAMEWORK_RES" ] || need+=(android-framework-res)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
if [ ${#need[@]} -gt 0 ]; then
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null 2>&1; then
    log "installing Debian packages: ${need[*]}"
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -qq "${need[@]}" >/dev/null 2>&1 \
      || { apt-get update -qq >/dev/null && apt-get install -y -qq "${need[@]}" >/dev/null; }
  else
    echo "[android-prepare] missing ${need[*]}: apt-get install -y aapt android-framework-res unzip" >&2
    exit 1
  fi
fi

# --- 1+2. explode the AARs, merge their classes into the output directories ---
EXPLODED="$AAR_DIR/exploded"
rm -rf "$EXPLODED"; mkdir -p "$EXPLODED" "$CLASSES_DIR" "$TEST_CLASSES_DIR"
explode() {   # $1 = folder of *.aar, $2 = where their classes go
  local aar name jar
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$EXPLODED/$name"
    for jar in "$EXPLODED/$name/classes.jar" "$EXPLODED/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
  rm -f "$2/META-INF/MANIFEST.MF" "$2/module-info.class"
}
explode "$AAR_DIR/main" "$CLASSES_DIR"
explode "$AAR_DIR/test" "$TEST_CLASSES_DIR"

# --- 3. AARs are made for aapt2; aapt 1 rejects a few of their forms. Rewrite them:
#   values: <id name="x"/>                                  -> <item type="id" name="x"/>
#   values: <attr format="float" name="android:alpha"/>     -> <attr name="android:alpha"/>
#           (a format on a framework attr inside declare-styleable: aapt 1 takes it as a redefinition)
#   other XML: "@id/x" before the file defines x             -> "@+id/x"  (aapt 1 has no forward refs)
find "$EXPLODED" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
  -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
  -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g'
find "$EXPLODED" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i \
  -e 's#"@id/#"@+id/#g'

# --- 4. aapt ---
R_OUT="$OUT_DIR/generated-sources/r"
APK="$OUT_DIR/resources.ap_"
CFG_DIR="$OUT_DIR/generated-test-resources/robolectric/com/android/tools"
rm -rf "$R_OUT"; mkdir -p "$R_OUT" "$CFG_DIR"

res_args=(-S "$RES_DIR")          # the first -S wins: the app's resources override the libraries'
packages=()
[ -n "$EXTRA_R_PACKAGES" ] && IFS=: read -r -a packages <<< "$EXTRA_R_PACKAGES"
for aar in "$AAR_DIR"/main/*.aar; do
  [ -e "$aar" ] || continue
  dir="$EXPLODED/$(basename "$aar" .aar)"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  # An R class for the library's own package (androidx.appcompat.R ...): its classes.jar uses one but
  # ships none. Only libraries with symbols in R.txt use it; skipping the others saves ~17 R copies.
  if [ -f "$dir/AndroidManifest.xml" ] && [ -s "$dir/R.txt" ]; then
    pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2 || true)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$ANDROID_PACKAGE" | sort -u | paste -sd: -)

# --auto-add-overlay: resources that only a later -S dir has are added, not rejected
#:  R fields are not final (as for Android library modules)
# --extra-packages:   one more R class (same ids) per package
asset_args=()
[ -n "${ASSETS_DIR:-}" ] && [ -d "$ASSETS_DIR" ] && asset_args=(-A "$ASSETS_DIR")
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$R_OUT" -F "$APK"

# Robolectric (binary resources mode) finds this on the test class path; DefaultManifestFactory of
# Robolectric 4.18.1 reads exactly these three keys.
cat > "$CFG_DIR/test_config.properties" <<CFG
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$ANDROID_PACKAGE
CFG
log "$(( ${#res_args[@]} / 2 )) res dirs; R classes for $ANDROID_PACKAGE and $(echo "$extra" | tr ':' '\n' | grep -c .) more packages; $APK"
