#!/bin/sh
# Web API stand-in (stubs/web): makes the stand-in's own certificate and the hosts file.
# Usage: stubs/web/setup.sh [out dir]   (default /work/main/target/stubs)
# Writes into the out dir:
#   web-keystore.p12    key + certificate (SAN = every name in hostnames.txt), password "changeit"
#   web-truststore.p12  that certificate alone, for -Djavax.net.ssl.trustStore (password "changeit")
#   web-cert.pem        the certificate (for curl --cacert)
#   hosts               "127.0.0.1 <all names>", for -Djdk.net.hosts.file
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-/work/main/target/stubs}
mkdir -p "$out"
names=$(grep -v '^#' "$here/hostnames.txt" | grep -v '^ *$')
san=$(printf '%s\n' $names | sed 's/^/dns:/' | paste -sd, -)
rm -f "$out/web-keystore.p12" "$out/web-truststore.p12" "$out/web-cert.pem"
keytool -genkeypair -noprompt -alias web -keyalg RSA -keysize 2048 -validity 3650 \
	-dname "CN=web stand-in" -ext "SAN=$san,ip:127.0.0.1" \
	-storetype PKCS12 -keystore "$out/web-keystore.p12" -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -rfc -alias web -keystore "$out/web-keystore.p12" -storepass changeit -file "$out/web-cert.pem" >/dev/null 2>&1
keytool -importcert -noprompt -alias web -file "$out/web-cert.pem" \
	-storetype PKCS12 -keystore "$out/web-truststore.p12" -storepass changeit >/dev/null 2>&1
echo "127.0.0.1 $(printf '%s ' $names)" > "$out/hosts"
echo "web stand-in: keystore, truststore, cert and hosts file in $out"
