#!/bin/sh
# Prepares Android libraries (AARs) and resources for a plain-Maven build.
# Run by exec-maven-plugin in the generate-sources phase; every path comes
# from an environment variable set in pom.xml.
#
#  1. Unpacks each AAR copied by maven-dependency-plugin into $WORK_DIR/aar/NAME
#     and its classes.jar into $CLASSES_DIR (main AARs) or $TEST_CLASSES_DIR
#     (test AARs), so javac and surefire see them without system-scope deps.
#  2. Compiles the app's resources and every main AAR's resources into ONE
#     resource table ($RES_APK) and writes R.java for the app package and for
#     each AAR package that has resources (aapt --extra-packages) to $GEN_DIR.
#
# AAPT selects the tool: aapt2 (default) or aapt (v1; needs the fixes below).
set -eu

: "${AAR_DIR:?}" "${TEST_AAR_DIR:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"
: "${WORK_DIR:?}" "${GEN_DIR:?}" "${RES_APK:?}" "${MANIFEST:?}" "${RES_DIR:?}"
: "${FRAMEWORK_APK:?}"
ASSETS_DIR="${ASSETS_DIR:-}"
# The app's own further R packages (colon separated), written from the same table.
APP_PACKAGES="${APP_PACKAGES:-}"
AAPT="${AAPT:-aapt2}"

command -v "$AAPT" >/dev/null 2>&1 ||
  { echo "error: $AAPT not found; run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
command -v unzip >/dev/null 2>&1 ||
  { echo "error: unzip not found; run: apt-get install -y unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_APK" ] ||
  { echo "error: $FRAMEWORK_APK not found; run: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$WORK_DIR" "$GEN_DIR"
mkdir -p "$WORK_DIR/aar" "$WORK_DIR/flat" "$WORK_DIR/res" "$GEN_DIR" \
  "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$(dirname "$RES_APK")"

# --- 1. classes -------------------------------------------------------------
unpack_aars() { # $1: folder of *.aar files, $2: classes folder
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir="$WORK_DIR/aar/$(basename "$aar" .aar)"
    unzip -qq -o "$aar" -d "$dir"
    # unzip exits 1 (a warning) for a classes.jar without entries.
    [ ! -f "$dir/classes.jar" ] || unzip -qq -o "$dir/classes.jar" -d "$2" || [ $? -eq 1 ]
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}
unpack_aars "$AAR_DIR" "$CLASSES_DIR"
unpack_aars "$TEST_AAR_DIR" "$TEST_CLASSES_DIR"

# --- 2. resources -----------------------------------------------------------
# Library resource folders that hold files, and their packages (from the
# AAR's AndroidManifest.xml), for the main AARs only. Between libraries the
# file name order decides which of two same-named resources wins (the later);
# the app's own resources always win.
libs=""
packages="$APP_PACKAGES"
for aar in "$AAR_DIR"/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  res="$WORK_DIR/aar/$name/res"
  [ -d "$res" ] && [ -n "$(find "$res" -type f | head -n 1)" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$WORK_DIR/aar/$name/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || { echo "error: no package in $name's AndroidManifest.xml" >&2; exit 1; }
  libs="$libs $name"
  packages="$packages${packages:+:}$pkg"
done

if [ "$AAPT" = aapt2 ]; then
  # Each library is an overlay (-R); later ones win, the app comes last.
  set --
  for name in $libs; do
    "$AAPT" compile --dir "$WORK_DIR/aar/$name/res" -o "$WORK_DIR/flat/$name.zip"
    set -- "$@" -R "$WORK_DIR/flat/$name.zip"
  done
  if [ -d "$RES_DIR" ]; then
    "$AAPT" compile --dir "$RES_DIR" -o "$WORK_DIR/flat/app.zip"
    set -- "$@" -R "$WORK_DIR/flat/app.zip"
  fi
  [ -z "$packages" ] || set -- "$@" --extra-packages "$packages"
  [ ! -d "$ASSETS_DIR" ] || set -- "$@" -A "$ASSETS_DIR"
  "$AAPT" link -I "$FRAMEWORK_APK" --manifest "$MANIFEST" --auto-add-overlay \
    -o "$RES_APK" --java "$GEN_DIR" "$@"
else
  # aapt v1: the first -S wins, so the app comes first, then the libraries
  # in reverse order (as aapt2 above). AAR resources are
  # written for aapt2; three rewrites make them acceptable to aapt v1:
  #  <id name="x"/>                      -> <item type="id" name="x"/>
  #  <attr format=".." name="android:x"  -> <attr name="android:x"   (in styleables)
  #  "@id/x" forward references          -> "@+id/x"                 (in layouts)
  set --
  [ ! -d "$RES_DIR" ] || set -- -S "$RES_DIR"
  reversed=""
  for name in $libs; do reversed="$name $reversed"; done
  for name in $reversed; do
    cp -R "$WORK_DIR/aar/$name/res" "$WORK_DIR/res/$name"
    find "$WORK_DIR/res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    find "$WORK_DIR/res/$name" -path '*/layout*' -name '*.xml' -exec sed -i -E \
      -e 's#"@id/#"@+id/#g' {} +
    set -- "$@" -S "$WORK_DIR/res/$name"
  done
  [ -z "$packages" ] || set -- "$@" --extra-packages "$packages"
  [ ! -d "$ASSETS_DIR" ] || set -- "$@" -A "$ASSETS_DIR"
  "$AAPT" package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK_APK" \
    -J "$GEN_DIR" -F "$RES_APK" "$@"
fi
