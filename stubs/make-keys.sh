#!/bin/bash
# Remakes stubs/hosts and stubs/server.jks (password changeit) from the host names in the app's URLs.
# Run from the project root after a new host appears in src/main/java.
set -e
HOSTS=$( (echo localhost; grep -rhoE 'https?://[^/"]+' src/main/java | sed -E 's#https?://##') | sort -u)
{ echo "# Every host name the app's code calls, pointed at the stand-in school server (stubs/server)."
  for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > stubs/hosts
SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)ip:127.0.0.1
rm -f stubs/server.jks /tmp/server.cer
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -dname "CN=School stand-in server" -ext "SAN=$SAN" \
  -validity 36500 -keystore stubs/server.jks -storetype JKS -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore stubs/server.jks -storepass changeit -file /tmp/server.cer
keytool -importcert -noprompt -alias trusted -file /tmp/server.cer -keystore stubs/server.jks -storepass changeit
