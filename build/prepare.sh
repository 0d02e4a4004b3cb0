#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes),
# then lets Debian's aapt build R and target/resources.ap_ from src/main/res and the AARs' resources.
# Also makes the Places stand-in server's key pair (target/places.p12) and the trust store
# (target/places-trust.p12) that the tests' JVM uses.
set -euo pipefail
framework=$1
target=$PWD/target
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$target/classes" && jar xf "$jar")
    done
    rm -rf "$target/classes/META-INF"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
if [ ! -f "$target/places.p12" ]; then
  keytool -genkeypair -alias places -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$target/places.p12" \
    -storepass stand-in -keypass stand-in >/dev/null 2>&1
  keytool -exportcert -alias places -keystore "$target/places.p12" -storepass stand-in -file "$target/places.cer" >/dev/null 2>&1
  keytool -importcert -noprompt -alias places -file "$target/places.cer" -storetype PKCS12 \
    -keystore "$target/places-trust.p12" -storepass stand-in >/dev/null 2>&1
fi
