#!/bin/bash
# Called by the build with the path of every AAR dependency: unpacks each, puts its classes in
# target/classes, then runs Debian's aapt over the app's and the AARs' resources to make R for the
# app and each library package, and target/app.apk (resources and assets) that Robolectric loads.
set -e
top=$PWD; out=$top/target/aar; gen=$top/target/gen
rm -rf "$out" "$gen"; mkdir -p "$out" "$gen" target/classes
res=(-S src/main/res); pkgs=()
for aar in "$@"; do
  d=$out/$(basename "$aar" .aar); mkdir -p "$d"; (cd "$d" && jar xf "$aar")
  [ -f "$d/classes.jar" ] && (cd target/classes && jar xf "$d/classes.jar")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
  if [ -d "$d/res" ]; then
    # Debian's aapt wants <item type="id"> where newer AARs write <id>
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${res[@]}"
javac -nowarn -d target/classes $(find "$gen" -name R.java)
