#!/usr/bin/env bash
# Makes the AAR dependencies usable by javac, aapt and Robolectric: each AAR is unpacked in its own
# folder, its classes (and libs/*.jar) join the class output, and one aapt run links the app's
# resources, then each AAR's, into R sources and the resources apk.
# Usage: tools/aapt.sh <project dir> <build dir>
set -euo pipefail
BASE=$1
OUT=$2
UNPACK=$OUT/aar
CLASSES=$OUT/classes
GEN=$OUT/generated-sources/r
rm -rf "$UNPACK" "$GEN"
mkdir -p "$UNPACK" "$CLASSES" "$GEN"
RES=(-S "$BASE/src/main/res")
PKGS=(com.valrera.android.sdk com.live.kwai)
for aar in "$OUT"/aars/*.aar; do
    dir=$UNPACK/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$CLASSES"
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 takes neither <id name=".."/> in values nor a format on an android: attribute
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]+)"[^/>]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
            -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' {} +
        RES+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # androidx.cardview keeps the R.java that src/main/java holds
    if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ]; then
        PKGS+=("$pkg")
    fi
done
aapt package -f -m --auto-add-overlay "${RES[@]}" -A "$BASE/src/main/assets" \
    -M "$BASE/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J "$GEN" -F "$OUT/resources.ap_"
