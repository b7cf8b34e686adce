# Run by pom.xml: unpacks the aars and has aapt make R and the resource package.
set -e
cd target
rm -rf aars gen
mkdir -p aars gen classes/com/android/tools
res=()
pkgs=()
for a in aar/*.aar; do
  d=aars/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d classes
  [ ! -d "$d/res" ] || res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# Debian's aapt reads neither <id> tags nor the API 31 attribute android:lStar.
sed -i 's/<id name=/<item type="id" name=/g; s/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/g' aars/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# Robolectric finds the manifest and resources through this file.
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.apps.m.askthemagicball\n' \
  "$PWD/../src/main/AndroidManifest.xml" "$PWD/app.ap_" > classes/com/android/tools/test_config.properties
