#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR (its classes onto target/classes, its res/ for aapt),
# makes the R classes and the resource APK with Debian's aapt, and the key pair of the stand-in server (stubs/).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aars $T/classes $T/generated-sources/r $T/stub
res_args=()
packages=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case "$pkg" in androidx.cardview|androidx.test*) continue ;; esac
    res_args+=(-S "$dir/res")
    packages+=("$pkg")
  fi
done
# androidx.cardview's R.java is in the tree: its resources are still needed, its R is not generated
cardview=$(ls -d $T/aars/cardview-* | head -1)
res_args+=(-S "$cardview/res")
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --auto-add-overlay --extra-packages "$extra" -I $FRAMEWORK -F $T/app.ap_

# the stand-in server's names resolve to STUB_ADDR (default 127.0.0.1), so that several checkouts can test at once
sed "s/^127\.0\.0\.1/${STUB_ADDR:-127.0.0.1}/" stubs/hosts > $T/stub/hosts
if [ ! -f $T/stub/trust.jks ]; then
  san=$(awk '!/^#/ {for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  keytool -genkeypair -keystore $T/stub/server.jks -storepass changeit -keypass changeit -alias stub -keyalg RSA \
    -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san" >/dev/null 2>&1
  keytool -exportcert -keystore $T/stub/server.jks -storepass changeit -alias stub -file $T/stub/stub.cer >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $T/stub/trust.jks -storepass changeit -alias stub -file $T/stub/stub.cer >/dev/null 2>&1
fi
