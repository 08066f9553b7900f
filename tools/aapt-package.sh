#!/usr/bin/env bash
# Usage: aapt-package.sh <target-dir> <framework-res.apk>
# Expects maven-dependency-plugin copy-dependencies (includeTypes=aar) to have put the app's .aar files
# in <target>/aar-files/ and test-only .aar files in <target>/aar-files-test/.
set -euo pipefail
T="$1"; FW="$2"; BASE="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/assets"

unpack() {   # unpack <aar> <dir>; copy its classes.jar + libs/*.jar contents into <classes-dir>
  local a="$1" d="$2" out="$3"
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -x 'META-INF/*' -d "$out" || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/*' -d "$out"; done; true
}

rm -rf "$T/aars"
# test-only aars: classes only, onto the test classpath
for a in "$T"/aar-files-test/*.aar; do
  [ -f "$a" ] && [ ! -f "$T/aar-files/$(basename "$a")" ] && unpack "$a" "$T/aars-test/$(basename "$a" .aar)" "$T/test-classes"
done

res_args=(-S "$BASE/src/main/res")     # app resources first = highest priority
[ -d "$BASE/stubs/res" ] && res_args+=(-S "$BASE/stubs/res")   # resources of the stand-ins in stubs/
pkgs=()
for a in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$a" .aar)"
  unpack "$a" "$d" "$T/classes"   # library code goes into target/classes: javac, kotlinc, kapt, surefire all see it
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-era syntax that Debian's aapt (v1) rejects:
    #   <id name="x"/>                      -> <item type="id" name="x"/>
    #   <attr format="float" name="android:alpha"/> inside declare-styleable -> <attr name="android:alpha"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
    #   forward references "@id/x" to an id declared later with "@+id/x" -> "@+id/x" (layouts, xml/ ...)
    find "$d/res" -name '*.xml' ! -path '*/values*/*' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
    res_args+=(-S "$d/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # an R class only for libraries that use resources (non-empty R.txt), as the Android Gradle plugin does
  [ -n "$pkg" ] && [ -s "$d/R.txt" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "com.vellatec.platform:com.lxj.xpopup:${pkgs[*]}")   # the base library and the popup stand-in share these resources

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$T/assets" \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/app.ap_"
