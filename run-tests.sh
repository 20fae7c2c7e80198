#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt and framework-res), builds, then runs every test inside
# an isolated network namespace whose only interface is loopback (the gateway search broadcasts), so
# nothing leaves the machine. Maven runs online once to fetch everything, every plugin of the build
# included (the README's offline exec:java start of the stand-in needs them), then offline in the
# namespace.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq aapt android-framework-res iproute2 >/dev/null
fi
mvn -B -ntp test -DskipTests dependency:resolve-plugins \
  dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.5.2
# not -q: keep surefire's "Tests run:" lines
unshare -n sh -c 'ip link set lo up; ip link set lo multicast on; ip route add 224.0.0.0/4 dev lo;
  ip route add 255.255.255.255/32 dev lo; mvn -o -B test'
