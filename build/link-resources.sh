#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# (target/classes, or target/test-classes for test-only ones), and makes R and the resource
# package (target/resources.ap_) with Debian's aapt. Robolectric finds the package through
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar/unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar/unpacked" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() packages=()
for kind in main test; do
	dest=$T/classes; [ "$kind" = test ] && dest=$T/test-classes
	for aar in "$T"/aar/$kind/*.aar; do
		[ -e "$aar" ] || continue
		dir=$T/aar/unpacked/$(basename "$aar" .aar)
		unzip -q -o "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] && unzip -qq -o "$jar" -d "$dest" -x "META-INF/*" > /dev/null 2>&1
		done
		[ "$kind" = main ] || continue
		if [ -d "$dir/res" ]; then
			# aapt v1 does not know the short <id name="x"/> form.
			find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
			res+=("$dir/res")
		fi
		if [ -s "$dir/R.txt" ]; then
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
		fi
	done
done
args=()
while IFS= read -r r; do args+=(-S "$r"); done < <(printf '%s\n' "${res[@]}" | sort)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
	-A src/main/assets -0 tflite -I /usr/share/android-framework-res/framework-res.apk \
	-J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.tormelin.auto.background.cut.gardenphotoeditor
PROPS
