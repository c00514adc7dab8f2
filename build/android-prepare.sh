#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# copied the AARs to target/aar-files (main) and target/aar-test-files (test only).
#  0. copies src/main/java to target/built-sources, less the files that
#     build/excluded-sources.txt lists (the sources not in the build yet)
#  1. unzips each AAR into target/aar[-test]/<groupId>.<artifactId>/
#  2. unzips its classes.jar and libs/*.jar into target/classes (main AARs) or
#     target/test-classes (test-only AARs), which javac, kotlinc and surefire see
#  3. compiles resources with Debian's aapt (package "aapt") against Debian's
#     framework-res.apk (package "android-framework-res"):
#     target/generated-sources/r/**/R.java (app + every library package) and
#     target/resources.ap_ (binary resources, read by Robolectric)
set -euo pipefail
BASE="$(cd "$(dirname "$0")/.." && pwd)"
T="$BASE/target"

rm -rf "$T/built-sources"; cp -rp "$BASE/src/main/java" "$T/built-sources"
grep -v '^\s*\(#\|$\)' "$BASE/build/excluded-sources.txt" | while read -r f; do rm -rf "$T/built-sources/$f"; done

unz() { # unz ZIP DEST [patterns...]
  if command -v unzip >/dev/null; then unzip -qo "$1" "${@:3}" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  else (mkdir -p "$2" && cd "$2" && jar xf "$1" "${@:3}"); fi
}
explode() { # explode FILES_DIR AAR_DIR CLASSES_DIR
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unz "$f" "$d"
    fi
    if [ ! -e "$d/.classes-done" ] || [ ! -e "$3/.aar-classes" ]; then
      [ -f "$d/classes.jar" ] && unz "$d/classes.jar" "$3"
      for j in "$d"/libs/*.jar; do [ -e "$j" ] && unz "$j" "$3"; done
      touch "$d/.classes-done"
    fi
  done
  touch "$3/.aar-classes"
}
explode "$T/aar-files" "$T/aar" "$T/classes"
explode "$T/aar-test-files" "$T/aar-test" "$T/test-classes"
AAPT="${AAPT:-aapt}"
FW="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

# Support library 28 and AndroidX (brought by play-services >= 17, firebase >= 19) declare the
# same attrs (fontStyle, layout_anchorGravity...) with different formats, which aapt rejects:
# when both are present, leave the AndroidX AARs' res out (their R classes are still generated).
SKIP_RES_RE="${AAPT_SKIP_RES:-}"
if [ -z "$SKIP_RES_RE" ] && [ -d "$T/aar/com.android.support.support-compat" ]; then SKIP_RES_RE='^androidx\.'; fi
RES=(-S "$BASE/src/main/res")
PKGS=()
for d in "$T"/aar/*/ "$T"/aar-test/*/; do
  [ -d "$d" ] || continue
  name=$(basename "$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    if [ -n "$SKIP_RES_RE" ] && [[ "$name" =~ $SKIP_RES_RE ]]; then echo "aapt: leaving out res of $name"
    else RES+=(-S "${d%/}/res"); fi
  fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
APP_PKG=$(tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vxF "$APP_PKG" | paste -sd: - || true)
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  ${EXTRA:+--extra-packages "$EXTRA"}
echo "aapt: $(find "$T/generated-sources/r" -name R.java | wc -l) R.java files, $(( ${#RES[@]} / 2 )) res dirs"
