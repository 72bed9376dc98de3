#!/bin/bash
# Unpacks the AndroidX AARs onto the class path and makes R.java and the resource package
# (target/resources.ap_, read by Robolectric) with Debian's aapt.
set -euo pipefail
T="$1"
B="$(cd "$(dirname "$0")/.." && pwd)"
rm -rf "$T/aar" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/aapt"
RES=() PKGS=()
for a in "$T"/aar-deps/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qq -o "$j" -d "$T/classes" -x 'META-INF/*'
    done
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ]; then
        # forms aapt v1 rejects: <id name=".."/> and a framework attr redeclared with a format
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
            -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
        RES+=(-S "$d/res")
    fi
done
ASSETS=()
[ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" \
    "${ASSETS[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" \
    -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
