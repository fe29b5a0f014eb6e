#!/usr/bin/env bash
# Build step (generate-test-resources): a self-signed certificate for the stub server (stubs/stubserver)
# covering the host names the app uses, and a trust store holding it for the test JVM.
set -euo pipefail
cd "$(dirname "$0")/../target"
mkdir -p stub
[ -f stub/trust.p12 ] && exit 0
names=$(awk '!/^#/ && NF > 1 && $2 != "localhost" {printf "dns:%s,", $2}' ../stubs/hosts)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
  -ext "SAN=${names}dns:localhost,ip:127.0.0.1" -storetype PKCS12 -keystore stub/server.p12 \
  -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore stub/server.p12 -storepass changeit -file stub/stub.cer >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file stub/stub.cer -storetype PKCS12 -keystore stub/trust.p12 -storepass changeit >/dev/null 2>&1
