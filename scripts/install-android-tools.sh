#!/usr/bin/env bash
# Installs the two Debian packages the Maven build needs (aapt v1 and API-29 framework-res.apk).
# Idempotent; run as root (CI and developer machines run as root here).
set -euo pipefail
if command -v aapt >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
export DEBIAN_FRONTEND=noninteractive
apt-get update -q
apt-get install -y -q --no-install-recommends aapt android-framework-res
aapt version
