#!/usr/bin/env bash
# Android bits that Maven cannot do by itself, run by exec-maven-plugin in generate-sources.
#   $1 = project basedir, $2 = build dir (target)
# Needs: aapt, android-framework-res, unzip (Debian packages).
#  - the sources that build: src/main/java and stubs/ mirrored (hard links) into target/built-src/{main,stubs},
#    less the files that build/not-yet-built.txt lists (paths from the project root)
#  - every AAR in target/aar/main is unpacked to target/aars/<name>/; its classes.jar (and libs/*.jar)
#    are extracted into target/classes; its res/ is compiled with the app's res
#  - every AAR in target/aar/test (test-only, e.g. androidx.test:monitor) -> classes into target/test-classes
#  - aapt writes R.java for the app package and for every AAR package (--extra-packages; same ids)
#    into target/generated-sources/r, and the compiled resources into target/resources.ap_
set -euo pipefail
base="$1"; out="$2"
fw="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
for tool in aapt unzip; do
  command -v "$tool" >/dev/null || { echo "$tool not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$out/built-src"; mkdir -p "$out/built-src/main" "$out/built-src/stubs"
cp -rl "$base/src/main/java/." "$out/built-src/main/"
[ -d "$base/stubs" ] && cp -rl "$base/stubs/." "$out/built-src/stubs/"
if [ -f "$base/build/not-yet-built.txt" ]; then
  while IFS= read -r f; do
    case "$f" in ''|'#'*) continue ;; src/main/java/*) rm -f "$out/built-src/main/${f#src/main/java/}" ;; stubs/*) rm -f "$out/built-src/stubs/${f#stubs/}" ;; esac
  done < "$base/build/not-yet-built.txt"
fi

extract_classes() { # $1 = unpacked aar dir, $2 = destination classes dir
  mkdir -p "$2"
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}

res_args=(-S "$base/src/main/res")
pkgs=()
rm -rf "$out/aars" "$out/aars-test"
for aar in "$out"/aar/main/*.aar; do
  [ -f "$aar" ] || continue
  d="$out/aars/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  # aapt v1 does not know the <id name=".."/> shorthand that newer AARs (lifecycle 2.3+, savedstate 1.1+) use
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' {} +
  extract_classes "$d" "$out/classes"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$p" ] && pkgs+=("$p")
done
for aar in "$out"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$out/aar/main/$(basename "$aar")" ] && continue   # not test-only
  d="$out/aars-test/$(basename "$aar" .aar)"
  mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  extract_classes "$d" "$out/test-classes"
done

extra=$(IFS=:; echo "${pkgs[*]:-}")
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -A "$base/src/main/assets" \
  "${res_args[@]}" \
  -I "$fw" \
  -J "$out/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} \
  -F "$out/resources.ap_"
