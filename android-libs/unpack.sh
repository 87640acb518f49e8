#!/bin/sh
# Unpacks every AAR that copy-dependencies put in target/aar-files: classes into target/classes,
# res/ into target/res/<name>, and the package of each AAR with resources into target/packages.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes res; : > packages
for f in aar-files/*.aar; do
  n=$(basename "$f" .aar)
  rm -rf "tmp/$n"; mkdir -p "tmp/$n"; unzip -q -o "$f" -d "tmp/$n"
  [ -f "tmp/$n/classes.jar" ] && unzip -q -o "tmp/$n/classes.jar" -d classes
  if [ -d "tmp/$n/res" ] && [ -n "$(ls -A tmp/$n/res)" ]; then
    rm -rf "res/$n"; cp -r "tmp/$n/res" "res/$n"
    grep -rl '<id name=' "res/$n" | xargs -r sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g'
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "tmp/$n/AndroidManifest.xml" | head -1 >> packages
  fi
done
