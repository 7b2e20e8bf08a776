#!/usr/bin/env bash
# 构建步骤: 解开各 AAR, 把 classes.jar 放进 target/classes, 用 aapt 生成 R 和 Robolectric 的资源包
set -e
cd "$(dirname "$0")"
aars=target/aars res="" pkgs=""
mkdir -p target/classes target/generated-sources/r
for a in "$aars"/*.aar; do
    d="${a%.aar}"
    rm -rf "$d" && unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d target/classes -x 'META-INF/*'
    [ -d "$d/res" ] && res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
aapt package -f -m --auto-add-overlay --extra-packages "${pkgs#:}" -M src/main/AndroidManifest.xml \
    -S src/main/res $res -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.ap_
