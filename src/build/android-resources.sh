#!/usr/bin/env bash
# Android steps that Maven has no plugin for: unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path, merges their res with the app's in one run of aapt (R for
# the app, the video library and every AAR package, and the resource apk), and writes the
# test_config.properties that Robolectric reads.
# Usage: android-resources.sh <project dir> <app package>
set -euo pipefail
base=$1
app_package=$2
target=$base/target
manifest=$base/src/main/AndroidManifest.xml
framework=/usr/share/android-framework-res/framework-res.apk
# Packages of the project's own that are libraries with resources of their own.
own_libraries=com.lormelor.youmedia.api

rm -rf "$target/aar/unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar/unpacked" "$target/generated-sources/r" "$target/android" \
  "$target/classes" "$target/test-classes" "$target/generated-test-resources/com/android/tools"

unpack_jar() { # jar, destination
  local rc=0
  unzip -qo "$1" -x 'META-INF/*' -d "$2" 2> >(grep -v 'caution: excluded' >&2) || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || exit $rc
}

res_args=(-S "$base/src/main/res")
packages=$own_libraries
for scope in main test; do
  classes=$target/classes
  [ $scope = test ] && classes=$target/test-classes
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unpack_jar "$dir/classes.jar" "$classes"
    for jar in "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unpack_jar "$jar" "$classes"
    done
    [ $scope = main ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -d "$dir/res" ]; then
      # aapt v1 wants <item type="id">, knows no API 31 attribute android:lStar and takes no
      # format on a framework attribute.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr format="[^"]*" name="(android:[^"]*)"|<attr name="\1"|g' \
        -e 's|<attr name="android:lStar"\s*/>||g' {} +
      res_args+=(-S "$dir/res")
      [ -n "$package" ] && packages=$packages:$package
    fi
  done
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

aapt package -f -m --auto-add-overlay -M "$manifest" -I "$framework" "${res_args[@]}" "${assets[@]}" \
  --custom-package "$app_package" --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/android/resources.apk"

# androidx.core reads ColorStateListItem_android_lStar: put 0x0101064f back into the styleable.
find "$target/generated-sources/r" -name R.java -print0 | xargs -0 grep -l 'int\[\] ColorStateListItem' | while read -r r; do
  python3 - "$r" <<'EOF'
import re, sys
path = sys.argv[1]
src = open(path).read()
m = re.search(r'(public static final int\[\] ColorStateListItem = \{)([^}]*)(\};)', src)
ids = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
lstar = 0x0101064f
if lstar not in ids:
    ids.append(lstar)
    ids.sort()
    pos = ids.index(lstar)
    src = src[:m.start()] + m.group(1) + ' ' + ', '.join('0x%08x' % i for i in ids) + ' ' + m.group(3) + src[m.end():]
    def shift(n):
        i = int(n.group(2))
        return n.group(1) + str(i + 1 if i >= pos else i) + ';'
    src = re.sub(r'(public static (?:final )?int ColorStateListItem_\w+\s*=\s*)(\d+);', shift, src)
    src = src.replace('public static final int ColorStateListItem_alpha',
        'public static final int ColorStateListItem_android_lStar=%d;\n        public static final int ColorStateListItem_alpha' % pos, 1)
    open(path, 'w').write(src)
EOF
done

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$target/android/resources.apk
android_custom_package=$app_package
EOF
