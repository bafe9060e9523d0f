#!/usr/bin/env bash
# Called by Maven (generate-sources). Puts the AARs' classes on the class path, links the app's
# resources with theirs (Debian's aapt) and writes R, builds the database asset from its SQL and
# compiles the native stand-in under stubs/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# AARs (copied by maven-dependency-plugin): unpack each, its classes go to target/classes
# (test-only AARs to target/test-aar-classes, on the tests' class path).
mkdir -p $T/aars $T/classes $T/test-aar-classes
for aar in $T/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    [ -d "$dir" ] && continue
    unzip -q -o "$aar" -d "$dir"
    case "$name" in
        monitor-*|espresso-*) dest=$T/test-aar-classes ;;
        *) dest=$T/classes ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
done

# The database asset, from its SQL text.
mkdir -p $T/assets/databases
db=$T/assets/databases/adrtool2021.db
if [ ! -f $db ] || [ src/main/sql/adrtool2021.sql -nt $db ]; then
    rm -f $db
    sqlite3 $db < src/main/sql/adrtool2021.sql
fi

# Resources and R: the app's res with every AAR's res; an R for each library package too.
res_args=() packages=()
for dir in $T/aars/*; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p $T/generated-sources/r
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A $T/assets -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$extra"

# The native stand-in (stubs/phrase-jni), for this machine.
java_home=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p $T/native
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o $T/native/libphrase-jni.so stubs/phrase-jni/phrase_jni.c
