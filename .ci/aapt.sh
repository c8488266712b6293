#!/usr/bin/env bash
# Called by the Maven build (generate-sources), as Maven can't put an aar on a classpath: unpacks
# each aar that target/aars holds, puts its classes on the classpath (androidx.test's on the test
# one), and has Debian's aapt make R for the app and for every aar's package, and the resource apk
# that Robolectric reads.
# Arguments: the build directory, framework-res.apk, the classes and the test-classes directories.
set -euo pipefail
target=$1
framework=$2
classes=$3
testClasses=$4
base=$(cd "$(dirname "$0")/.." && pwd)
args=()
packages=()
mkdir -p "$classes" "$testClasses" "$target/generated-sources/r"
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  case $(basename "$dir") in
    androidx.test*) dest=$testClasses ;;
    *) dest=$classes ;;
  esac
  # Unpacked once per build directory; a parallel build finds it done.
  if [ ! -f "$dir.done" ]; then
    rm -rf "$dir.$$"
    unzip -q -o "$aar" -d "$dir.$$"
    for jar in "$dir.$$"/classes.jar "$dir.$$"/libs/*.jar; do
      if [ -f "$jar" ]; then
        unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
      fi
    done
    rm -rf "$dir"
    mv "$dir.$$" "$dir"
    touch "$dir.done"
  fi
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" \
  -I "$framework" \
  -A "$base/src/main/assets" \
  -F "$target/resources.ap_.$$" \
  -J "$target/generated-sources/r" \
  --extra-packages "$extra"
mv "$target/resources.ap_.$$" "$target/resources.ap_"
