#!/bin/sh
# build.sh: builds the Web Start persistence example into a scratch folder:
# compiles PersistenceExample, jars it, signs it and a copy of plexcrypt.jar
# with one key made here by keytool (kept in <folder>/build with the classes),
# and puts persistence.jnlp beside the jars, with that folder as its codebase.
# Run it from the repository root after "mvn package":
#   examples/webstart/build.sh [folder]     (default /tmp/plexcrypt-webstart)
set -e
OUT=${1:-/tmp/plexcrypt-webstart}
case "$OUT" in /*) ;; *) OUT=$PWD/$OUT ;; esac
HERE=$(dirname "$0")
rm -rf "$OUT"
mkdir -p "$OUT/build/classes"
javac -nowarn -cp target/plexcrypt.jar:/usr/share/icedtea-web/javaws.jar \
	-d "$OUT/build/classes" "$HERE/PersistenceExample.java"
printf 'Permissions: all-permissions\nApplication-Name: PlexCrypt persistence example\n' >"$OUT/build/manifest"
jar cfm "$OUT/persistence-example.jar" "$OUT/build/manifest" -C "$OUT/build/classes" .
cp target/plexcrypt.jar "$OUT/"
keytool -genkeypair -alias webstart -keyalg RSA -keysize 2048 -validity 30 \
	-dname "CN=PlexCrypt example" -keystore "$OUT/build/signing.jks" \
	-storepass webstart -keypass webstart
for j in persistence-example.jar plexcrypt.jar; do
	jarsigner -keystore "$OUT/build/signing.jks" -storepass webstart "$OUT/$j" webstart
done
sed "s|file:/tmp/plexcrypt-webstart/|file:$OUT/|" "$HERE/persistence.jnlp" >"$OUT/persistence.jnlp"
echo "run: echo YES | javaws -Xnofork -headless $OUT/persistence.jnlp   (YES answers the trust prompt)"
