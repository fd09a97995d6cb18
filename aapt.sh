#!/usr/bin/env bash
# Compiles the app's resources with the aars' into target/app.ap_ and makes R for
# the app and each aar; puts the aars' classes.jar on the classpath (target/classes).
set -e
cd "$(dirname "$0")/target"
mkdir -p generated-sources/r classes
res=() packages=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -q "$a" -d "$d"
  [ -f "$d/classes.jar" ] && (cd classes && jar xf "../$d/classes.jar")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  [ -d "$d/res" ] || continue
  # Debian's aapt (v1) takes <item type="id"/> where aars write <id/>
  find "$d/res" -path "*/values*/*.xml" -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
done
aapt package -f --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -m -J generated-sources/r -F app.ap_
