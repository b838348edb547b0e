#!/usr/bin/env bash
# Android resource + AAR step of the Maven build (run by exec-maven-plugin in generate-sources).
#
#   android-build.sh BASEDIR TARGET_DIR APP_PACKAGE
#
# Input : TARGET_DIR/android/aars.txt, written just before by `dependency:list`
#         (lines "g:a:aar:version:scope:/abs/path.aar", in declaration order).
# Output: TARGET_DIR/classes/...            classes.jar (+ libs/*.jar) of every non-test AAR
#         TARGET_DIR/test-classes/...       classes of test-scope AARs (androidx.test:monitor, ...)
#         TARGET_DIR/generated-sources/r/   R.java for APP_PACKAGE and one per AAR that has R.txt
#         TARGET_DIR/android/resources.ap_  resource APK for Robolectric (android_resource_apk)
# Needs : aapt (Debian package aapt) and framework-res.apk (Debian package android-framework-res),
#         unzip, awk, sed. See scripts/install-android-tools.sh.
set -euo pipefail

basedir=$1
target=$2
app_pkg=$3

aapt=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
app_res=$basedir/src/main/res
app_assets=$basedir/src/main/assets

work=$target/android
list=$work/aars.txt
xdir=$work/aar              # one extracted folder per AAR
gen=$target/generated-sources/r
apk=$work/resources.ap_

command -v "$aapt" >/dev/null 2>&1 || { echo "android-build: '$aapt' not found; run scripts/install-android-tools.sh" >&2; exit 1; }
[ -f "$framework" ] || { echo "android-build: $framework missing; run scripts/install-android-tools.sh" >&2; exit 1; }
[ -f "$list" ] || { echo "android-build: $list missing (dependency:list did not run?)" >&2; exit 1; }

# A changed AAR list (versions added/removed) invalidates everything extracted before: start over, so no
# stale library classes survive in target/classes (javac then recompiles the app, as it must anyway).
if ! cmp -s "$list" "$work/aars.last"; then
  rm -rf "$xdir" "$target/classes" "$target/test-classes" "$gen" "$work/aars.last"
fi
mkdir -p "$xdir" "$target/classes" "$target/test-classes"

# Rewrites aapt2-only syntax that AAR resources use into aapt v1 syntax (same meaning):
#  <id name="x"/>                  -> <item type="id" name="x"/>
#  <attr format=".." name="android:x"/> (in a styleable) -> <attr name="android:x"/>
#  <font name="x">@font/y</font>   -> <item type="font" name="x">@font/y</item>
#  "@id/x" in layouts/xml          -> "@+id/x" (aapt v1 needs ids declared before use)
normalize_res() {
  local res=$1
  find "$res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<font name="([^"]*)">#<item type="font" name="\1">#g' -e 's#</font>#</item>#g'
  find "$res" -name '*.xml' -not -path '*/values*/*' -type f -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

res_args=()          # -S dirs of the AARs, declaration order (first wins)
lib_rtxt=()          # "package|/path/R.txt" for every AAR that has R symbols
changed=0

while IFS= read -r line; do
  line=${line%% -- *}                       # newer dependency:list may append " -- module ..."
  line=$(echo "$line" | sed -e 's/^[[:space:]]*//' -e 's/[[:space:]]*$//')
  case "$line" in *:aar:*) ;; *) continue ;; esac
  IFS=: read -r g a _type v scope path <<<"$line"
  d=$xdir/$g-$a
  stamp=$d/.extracted-$v
  if [ ! -f "$stamp" ] || [ "$path" -nt "$stamp" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$path" -d "$d"
    [ -d "$d/res" ] && normalize_res "$d/res"
    case "$scope" in test) cls=$target/test-classes ;; *) cls=$target/classes ;; esac
    [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$cls"
    if [ -d "$d/libs" ]; then
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$cls"; done
    fi
    touch "$stamp"
    changed=1
  fi
  [ "$scope" = test ] && continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && lib_rtxt+=("$pkg|$d/R.txt")
  fi
done < "$list"

# Skip aapt when nothing changed since the last run.
if [ "$changed" = 0 ] && [ -f "$apk" ] && [ -d "$gen" ] && cmp -s "$list" "$work/aars.last" \
   && [ -z "$(find "$manifest" "$app_res" -newer "$apk" -print -quit 2>/dev/null)" ] \
   && { [ ! -d "$app_assets" ] || [ -z "$(find "$app_assets" -newer "$apk" -print -quit)" ]; }; then
  exit 0
fi

rm -rf "$gen"; mkdir -p "$gen"
app_args=(-S "$app_res")
asset_args=()
[ -d "$app_assets" ] && asset_args=(-A "$app_assets")

[ -n "${ANDROID_BUILD_VERBOSE:-}" ] && set -x
"$aapt" package -f -m --auto-add-overlay \
  -M "$manifest" \
  "${app_args[@]}" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" \
  -J "$gen" --output-text-symbols "$work" \
  -F "$apk"
{ set +x; } 2>/dev/null

# One R class per library package, holding only the symbols of that library's R.txt but with the
# app's final values (what the Android Gradle Plugin does). Library bytecode reads these fields.
printf '%s\n' "${lib_rtxt[@]}" | sort -t'|' -k1,1 | awk -F'|' -v gen="$gen" -v app="$work/R.txt" '
function flush(   f, t, i, n, k) {
  if (pkg == "") return
  f = gen "/" pkg ".java.tmp"
  print "package " pkg ";\n\npublic final class R {\n  private R() {}" > f
  for (t in types) {
    print "  public static final class " t " {\n    private " t "() {}" >> f
    n = split(body[t], lines, "\n")
    for (i = 1; i <= n; i++) if (lines[i] != "") print lines[i] >> f
    print "  }" >> f
  }
  print "}" >> f
  close(f)
  delete types; delete body; delete seen
}
BEGIN {
  while ((getline l < app) > 0) {
    split(l, w, " ")
    key = w[2] "/" w[3]
    if (w[1] == "int[]") { v = l; sub(/^[^{]*/, "", v); val[key] = "int[] " w[3] " = " v }
    else val[key] = "int " w[3] " = " w[4]
  }
}
{
  if ($1 != pkg) { flush(); pkg = $1 }
  while ((getline l < $2) > 0) {
    split(l, w, " ")
    key = w[2] "/" w[3]
    if (key in seen || !(key in val)) continue
    seen[key] = 1; types[w[2]] = 1
    body[w[2]] = body[w[2]] "    public static final " val[key] ";\n"
  }
  close($2)
}
END { flush() }'
for f in "$gen"/*.java.tmp; do
  [ -f "$f" ] || continue
  pkg=$(basename "$f" .java.tmp)
  mkdir -p "$gen/${pkg//.//}"
  mv "$f" "$gen/${pkg//.//}/R.java"
done
cp "$list" "$work/aars.last"
echo "android-build: $(( ${#res_args[@]} / 2 )) AAR res folders, $(find "$gen" -name R.java | wc -l) R classes, $apk"
