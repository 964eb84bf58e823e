#!/bin/sh
# Build and test from a clean checkout, as root:   ./build.sh
# Start the program (prints its screen, writes target/screenshots/launch.png):
#                                                   ./build.sh test -Dtest=AppLauncher
# Any other arguments go to Maven instead of "verify".
set -eu
cd "$(dirname "$0")"

# Debian tools the build runs: aapt2/aapt, the framework-res.apk, unzip.
if ! command -v aapt2 >/dev/null 2>&1 || ! command -v unzip >/dev/null 2>&1 ||
   [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

[ $# -gt 0 ] || set -- verify
exec mvn -B "$@"
