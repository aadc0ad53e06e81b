#!/bin/sh
# Run from target/: unpacks the AARs, adds their classes to classes/ and makes R and the
# resource APK (resources.ap_) for Robolectric with Debian's aapt.
set -e
res= packages=
for aar in aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    # aapt 1 reads ids only as items and knows no android:lStar (API 31).
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' -e '/android:lStar/d' {} +
    res="$res -S $dir/res"
  fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
  --extra-packages "${packages#:}"
