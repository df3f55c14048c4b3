#!/usr/bin/env bash
# Called by Maven (generate-sources). Maven puts no AAR on a class path, so this unpacks each AAR's
# classes.jar (main ones into target/classes, androidx.test:monitor into target/test-classes),
# runs Debian's aapt over the app's and the AARs' resources to make every R and the resource apk,
# and tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for kind in main test; do
	[ "$kind" = main ] && out=$target/classes || out=$target/test-classes
	for aar in "$target"/aar/$kind/*.aar; do
		[ -e "$aar" ] || continue
		dir=$target/aar/unpacked/$(basename "$aar" .aar)
		rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*'
		if [ "$kind" = main ] && [ -d "$dir/res" ]; then
			res_args+=(-S "$dir/res")
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
		fi
	done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -m \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
	-I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
	-F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.quarenor.backgrounds.plainbg
EOF
