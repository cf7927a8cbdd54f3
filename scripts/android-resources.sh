#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks every AAR that
# copy-dependencies put in target/aars (classes into target/classes, resources kept for aapt),
# makes the database asset from its schema, and runs aapt once for R and the resource package.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK_RES="$1"
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/generated-assets
res_args=()
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# The database asset (C.DATABASE_NAME) is made from its schema.
rm -f $T/generated-assets/posdb_1
sqlite3 $T/generated-assets/posdb_1 < src/main/sql/posdb_1.sql

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A $T/generated-assets -I "$FRAMEWORK_RES" \
    --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_
