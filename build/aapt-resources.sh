#!/usr/bin/env bash
# (from ../shared/android-build-recipe) Android resource step of the Maven build (maven-antrun-plugin, phase generate-sources); paths come from env.
#  1. unzip the AARs listed by dependency:build-classpath (class-path order) into $ANDROID_DIR/aar/NN-name
#  2. their classes.jar + libs/*.jar -> target/classes (test-only AARs -> target/test-classes)
#  3. aapt: R.java for the app and each library package with resources + the binary resource apk (Robolectric)
set -euo pipefail
trap 'echo "aapt-resources.sh: line $LINENO failed: $BASH_COMMAND" >&2' ERR
: "${AAPT:=aapt}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${MANIFEST:?}" "${APP_RES:?}" "${ANDROID_DIR:?}" "${R_OUT:?}" "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}"

explode() { # $1 list file (':'-separated .aar paths)  $2 unzip root  $3 classes dir; prints the AAR dirs in order
  local i=0 aar d jar aars=()
  rm -rf "$2"; mkdir -p "$2" "$3"
  [ -s "$1" ] && { IFS=: read -r -a aars < "$1" || true; }
  for aar in "${aars[@]}"; do
    i=$((i + 1)); d=$2/$(printf '%02d' "$i")-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$3"; done
    echo "$d"
  done
}
explode "$ANDROID_DIR/aars.txt" "$ANDROID_DIR/aar" "$CLASSES_DIR" > "$ANDROID_DIR/aar-dirs.txt"
explode "$ANDROID_DIR/test-aars.txt" "$ANDROID_DIR/aar-test" "$TEST_CLASSES_DIR" > /dev/null
mapfile -t LIB_DIRS < "$ANDROID_DIR/aar-dirs.txt"

# Debian's aapt is aapt1 of Android 10, linking against the API 29 framework-res.apk. Patch AAR values:
#  <id name="x"/> (aapt2-only short form: activity, lifecycle, savedstate) -> <item type="id" name="x"/>
#  <attr name="android:lStar"/> (API 31; androidx.core >= 1.7, styleable ColorStateListItem) -> a library attr
#  "android_lStar", whose R field has the same name (ColorStateListItem_android_lStar), so core still links
RES_ARGS=(-S "$APP_RES"); PKGS=()   # -S order = precedence, first wins: app, then class-path order
for d in "${LIB_DIRS[@]}"; do
  [ -d "$d/res" ] || continue
  { grep -rlE --include='*.xml' '<id name=|name="android:lStar"' "$d/res" || true; } | xargs -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g'
  RES_ARGS+=(-S "$d/res")
done
for d in "${LIB_DIRS[@]}"; do  # a library whose R.txt is non-empty refers to <its package>.R
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

rm -rf "$R_OUT" "$ANDROID_DIR/assets"; mkdir -p "$R_OUT" "$ANDROID_DIR/assets"
[ -d "${APP_ASSETS:-}" ] && cp -r "$APP_ASSETS"/. "$ANDROID_DIR/assets/"
set -x   # the aapt command line is kept in target/android/aapt.log
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" -A "$ANDROID_DIR/assets" --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J "$R_OUT" -F "$ANDROID_DIR/resources.ap_"
# aapt writes no directory entries; Robolectric's AssetManager.list finds an asset folder's subfolders only by them
(cd "$ANDROID_DIR" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" --update --no-manifest --file resources.ap_ assets)
