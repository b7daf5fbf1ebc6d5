#!/usr/bin/env bash
# Android build step of the pom: Debian's aapt makes the R classes and the resource package
# (target/resources.ap_) from the app's res/ and the unpacked aars' res/; the aars' classes go
# onto the class paths; Robolectric finds the app through test_config.properties.
set -euo pipefail
base=$1
target=$base/target
gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res=()
pkgs=()
for file in "$target"/aars/*.aar "$target"/test-aars/*.aar; do
	rm -rf "${file%.aar}" && unzip -qo "$file" -d "${file%.aar}"
done
for aar in "$target"/aars/*/; do
	(cd "$target/classes" && unzip -qo "$aar"classes.jar)
	if [ -d "$aar/res" ]; then
		res+=(-S "$aar/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
	fi
done
for aar in "$target"/test-aars/*/; do
	(cd "$target/test-classes" && unzip -qo "$aar"classes.jar)
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" \
	-I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.dalsatec.anglemeter
EOF
