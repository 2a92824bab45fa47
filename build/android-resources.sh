#!/usr/bin/env bash
# Run by Maven at generate-sources: puts the AARs' classes on the class paths, links the app's and
# the AARs' resources with Debian's aapt (R.java for every package), tells Robolectric where they
# are, and makes the catalogue stand-in's certificate with a trust store that holds it.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aars"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/aapt" \
    "$T/generated-test-resources/com/android/tools" "$T/catalogue"

runtime=$(tr ':' '\n' < "$T/aars-runtime.txt")
res=()
packages=()
for aar in $(tr ':' '\n' < "$T/aars-test.txt"); do
    dir="$T/aars/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    out="$T/test-classes"
    if grep -qxF "$aar" <<< "$runtime"; then out="$T/classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know aapt2's <id name="x"/> shorthand.
        find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/aapt" -F "$T/resources.ap_" \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" << EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.fenvonex.colombianewspapers
EOF

# The catalogue stand-in serves HTTPS with this key; the tests trust its certificate alone.
if [ ! -f "$T/catalogue/truststore.p12" ]; then
    keytool -genkeypair -storetype PKCS12 -keystore "$T/catalogue/server.p12" -storepass catalogue \
        -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=newspapers.example \
        -ext SAN=dns:newspapers.example
    keytool -exportcert -keystore "$T/catalogue/server.p12" -storepass catalogue -alias server \
        -file "$T/catalogue/server.cer"
    keytool -importcert -noprompt -storetype PKCS12 -keystore "$T/catalogue/truststore.p12" \
        -storepass catalogue -alias server -file "$T/catalogue/server.cer"
fi
