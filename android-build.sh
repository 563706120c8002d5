#!/usr/bin/env bash
# Prepares what Android's Gradle plugin would: unpacks the AARs' classes into the class folder and
# generates R (the app's, unnamed.R and each library's) with Debian's aapt, plus the resource APK
# that Robolectric loads.   usage: android-build.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1 framework=$2
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
# The app's own classes are compiled afresh each time: a class left from an earlier build (say of a file
# excluded since) must not stand in for a missing one. The AAR classes unpacked beside them stay.
rm -rf "$target/classes/com/daltalin" "$target/classes/com/kobakei" "$target/classes/com/qamar" "$target/classes/unnamed"
res_args=() packages=unnamed
for aar in "$target"/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    # Kotlin finds an AAR's top-level functions (e.g. core-ktx's extensions) through its module file
    [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" 'META-INF/*.kotlin_module' -d "$target/classes" 2>/dev/null || true; }
    # Debian's aapt is aapt1: <id> only as <item type="id">, forward ids only as @+id, no attr twice in a styleable
    [ -d "$dir/res" ] && python3 - "$dir/res" <<'PY'
import os, re, sys
for root, _, files in os.walk(sys.argv[1]):
    for f in files:
        p = os.path.join(root, f)
        if not f.endswith('.xml'): continue
        s = t = open(p, encoding='utf-8').read()
        if '/values' in root:
            s = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', s)
            def dedupe(m):
                seen = set()
                def one(a):
                    if a.group(2) in seen or a.group(2) == 'android:lStar': return ''  # lStar: API 31, past aapt's framework
                    seen.add(a.group(2))
                    return '<attr name="%s"/>' % a.group(2) if a.group(2).startswith('android:') else a.group(0)
                return re.sub(r'<attr (format="[^"]*" )?name="([^"]*)"\s*/>', one, m.group(0))
            s = re.sub(r'<declare-styleable.*?</declare-styleable>', dedupe, s, flags=re.S)
        elif '/layout' in root:
            s = s.replace('"@id/', '"@+id/')
        if s != t: open(p, 'w', encoding='utf-8').write(s)
PY
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
# assets: src/main/assets as it is, plus each folder of src/main/assets-zip zipped as <folder>.zip
# (data.zip, workspace.zip) with fixed times and order, a directory entry for each folder, no .keep;
# a script X.sql goes in as the SQLite file X that it makes
rm -rf "$target/assets" && mkdir -p "$target/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
python3 - "$base/src/main/assets-zip" "$target/assets" <<'PY'
import os, sqlite3, sys, zipfile
src, out = sys.argv[1:]
for name in sorted(os.listdir(src)) if os.path.isdir(src) else []:
    root = os.path.join(src, name)
    with zipfile.ZipFile(os.path.join(out, name + '.zip'), 'w', zipfile.ZIP_DEFLATED) as z:
        for d, dirs, files in sorted(os.walk(root)):
            dirs.sort()
            rel = os.path.relpath(d, root)
            if rel != '.': z.writestr(zipfile.ZipInfo(rel + '/', (1980, 1, 1, 0, 0, 0)), b'')
            for f in sorted(files):
                if f == '.keep': continue
                info = zipfile.ZipInfo(os.path.normpath(os.path.join(rel, f)), (1980, 1, 1, 0, 0, 0))
                info.compress_type = zipfile.ZIP_DEFLATED
                data = open(os.path.join(d, f), 'rb').read()
                if f.endswith('.sql'):
                    # an SQLite file of the name without .sql, made by running the script
                    info.filename = info.filename[:-4]
                    db = os.path.join(out, 'tmp.db')
                    if os.path.exists(db): os.remove(db)
                    c = sqlite3.connect(db)
                    c.executescript(data.decode())
                    c.close()
                    data = open(db, 'rb').read()
                    os.remove(db)
                z.writestr(info, data)
PY
assets=(-A "$target/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$packages"
