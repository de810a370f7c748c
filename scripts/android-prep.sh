#!/usr/bin/env bash
# Runs in Maven's initialize phase (exec-maven-plugin), after dependency:copy-dependencies has
# copied every AAR of the dependency tree to target/aar/.
#  1. unpacks each AAR to target/aars/ (aapt2-only <id name="x"/> rewritten for aapt v1) and
#     explodes its classes.jar and libs/*.jar into target/classes
#  2. aapt: the resource apk target/app.ap_ (app res + every AAR's res as overlays) and R.java for
#     the app's packages and every AAR's package
# usage: android-prep.sh <basedir> <framework-res.apk>
set -euo pipefail
base="$1"; framework="$2"
t="$base/target"; gen="$t/generated-sources/aapt"; out="$t/classes"
APP_RES="$base/src/main/res"
MANIFEST="$base/src/main/AndroidManifest.xml"
EXTRA_PKGS=(app.res app common com.app.news.breaking com.garvolor.casts.lib com.belmerix.tutorial.bubble)

x() { # x <zip> <dir>
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

stamp="$t/aars/.stamp"
if [ ! -f "$stamp" ] || [ -n "$(find "$t/aar" -newer "$stamp" -name '*.aar' | head -1)" ]; then
  rm -rf "$t/aars"; mkdir -p "$t/aars" "$out"
  for aar in "$t"/aar/*.aar; do
    [ -e "$aar" ] || continue
    d="$t/aars/$(basename "$aar" .aar)"; mkdir -p "$d"
    x "$aar" "$d"
    if [ -d "$d/res" ]; then
      # framework attrs in a declare-styleable take no format in aapt v1
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' \
          -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    fi
    if [ -d "$d/res" ] && ls -d "$d"/res/layout* >/dev/null 2>&1; then
      # aapt v1 knows an @id only after its @+id: declare the layouts' ids up front
      comm -23 <(grep -ohE '@\+id/[A-Za-z0-9_]+' "$d"/res/layout*/*.xml | sed 's#@+id/##' | sort -u) \
               <(grep -ohE '<item [^>]*type="id"[^>]*>' -r "$d"/res/values* 2>/dev/null | sed -E 's#.*name="([^"]+)".*#\1#' | sort -u) \
        | { echo '<resources>'; sed 's#.*#<item type="id" name="&"/>#'; echo '</resources>'; } > "$d/res/values/layout_ids.xml"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then x "$j" "$out"; fi
    done
  done
  rm -f "$out/META-INF/MANIFEST.MF"
  touch "$stamp"
fi

rm -rf "$gen"; mkdir -p "$gen"
args=(-S "$APP_RES")
pkgs=("${EXTRA_PKGS[@]}")
for d in "$t"/aars/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

# Debian's framework-res.apk is API 29; AARs name newer framework attrs (android:lStar, ...).
# A tiny extra "android" package (aapt -x: package id 0x01) supplies them with their real ids.
aapt package -f -x -M "$base/scripts/fw-extra/AndroidManifest.xml" \
  -S "$base/scripts/fw-extra/res" -F "$t/fw-extra.apk"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$framework" -I "$t/fw-extra.apk" "${args[@]}" \
  -J "$gen" --extra-packages "$extra" -F "$t/app.ap_" \
  2> >(grep -v -E 'is beyond type entryCount|inconsistent: given' >&2)
echo "android-prep: $(find "$base/src/main/java" -name "*.kt" -o -name "*.java" | wc -l) sources, $(ls "$t"/aar | wc -l) AARs, $(find "$gen" -name R.java | wc -l) R.java files"
