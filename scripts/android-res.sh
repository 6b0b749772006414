#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes on the class path and links all resources with Debian's aapt
# into target/app.ap_, writing the libraries' R classes. The app's own R.java stays the committed
# one: the build fails when one of its ids differs from the linked resource table.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=tech.beltevan.snapscribe

if [ -f $T/app.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml -newer $T/app.ap_ | head -1)" ]; then
    exit 0
fi
rm -rf $T/aar $T/generated-sources/r $T/r-out
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/r-out

res_args=()
packages=()
for scope in main test; do
    classes=$T/classes
    [ $scope = test ] && classes=$T/test-classes
    for aar in $T/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        # The test copy holds the runtime AARs too: those are done with the main ones.
        [ $scope = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
        dir=$T/aar/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 knows API 29's framework: newer resource folders go, and what it can't read is rewritten.
            find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
            find "$dir/res" -name '*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
                -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
                -e 's#"@id/#"@+id/#g' {} +
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -I $FRAMEWORK -m -J $T/r-out --non-constant-id \
    --extra-packages "$extra" --output-text-symbols $T/r-out -F $T/app.ap_

# The libraries' R classes are compiled; the app's own comes from src/main/java.
(cd $T/r-out && find . -name R.java ! -path "./${APP_PKG//.//}/*" -exec cp --parents {} ../generated-sources/r/ \;)

# Every id in the committed R.java must be the one aapt gave.
python3 - "$T/r-out/R.txt" src/main/java/${APP_PKG//.//}/R.java <<'PY'
import re, sys
table = {}
for line in open(sys.argv[1]):
    parts = line.split()
    if len(parts) == 4 and parts[0] == 'int':
        table[(parts[1], parts[2])] = int(parts[3], 16)
kind, bad = None, []
for line in open(sys.argv[2]):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static int (\w+) = (\d+);', line)
    if m and table.get((kind, m.group(1))) != int(m.group(2)):
        bad.append('%s.%s = %s, resources give %s' % (kind, m.group(1), m.group(2), table.get((kind, m.group(1)))))
if bad:
    sys.exit('R.java differs from the resource table:\n' + '\n'.join(bad))
PY
