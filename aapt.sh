#!/usr/bin/env bash
# Called by pom.xml as: bash aapt.sh <build folder>
# Unpacks the AARs that Maven copied (it puts none on a class path), puts their classes beside
# the app's (aar/main) or the tests' (aar/test), and builds R and the resources package with
# Debian's aapt from the app's resources, assets and each AAR's resources.
set -e
target=$1
res=()
pkgs=()
for kind in main test; do
    out=$target/classes
    [ $kind = main ] || out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aar/$kind/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir"
        unzip -q "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d "$out"
        fi
        if [ -d "$dir/res" ]; then
            # aapt1 takes <item type="id" .../> where the AARs have the short <id .../>
            find "$dir/res" -path '*values*' -name '*.xml' \
                -exec sed -i -E 's#<id name=("[^"]*")[^/]*/>#<item type="id" name=\1/>#g' {} +
            res+=(-S "$dir/res")
            pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
