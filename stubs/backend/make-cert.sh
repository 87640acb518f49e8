#!/bin/sh
# Makes the TLS files for the backend stand-in in the given directory (kept if already there):
#   server.p12      PKCS12 keystore, password changeit, self-signed cert for api.backend.example
#   server.crt      that certificate (PEM), e.g. for curl --cacert
#   truststore.p12  PKCS12 truststore, password changeit, holding that certificate
#   hosts           api.backend.example and localhost at 127.0.0.1, for -Djdk.net.hosts.file
set -eu
dir=${1:?usage: make-cert.sh OUTPUT_DIR}
mkdir -p "$dir"
if [ ! -f "$dir/server.p12" ]; then
    rm -f "$dir/server.crt" "$dir/truststore.p12"
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=api.backend.example -ext SAN=dns:api.backend.example \
        -storetype PKCS12 -keystore "$dir/server.p12" -storepass changeit -keypass changeit
fi
if [ ! -f "$dir/server.crt" ]; then
    keytool -exportcert -rfc -alias backend -keystore "$dir/server.p12" -storepass changeit \
        -file "$dir/server.crt"
fi
if [ ! -f "$dir/truststore.p12" ]; then
    keytool -importcert -noprompt -alias backend -file "$dir/server.crt" \
        -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
fi
if [ ! -f "$dir/hosts" ]; then
    printf "127.0.0.1 api.backend.example\n127.0.0.1 localhost\n" > "$dir/hosts"
fi
