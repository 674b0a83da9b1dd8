#!/bin/bash
# Build step for the Android parts that Maven doesn't handle: puts the classes of each AAR (copied to target/aar by
# the pom) on the class path, makes R and the resource package with Debian's aapt from src/main/res and the AARs'
# resources, and builds the native stand-ins of stubs/native into target/native.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-res $T/generated-sources/r && mkdir -p $T/classes $T/aar-res $T/generated-sources/r
res=() pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" classes.jar -d $T/aar-res/$name 2>/dev/null && unzip -qo $T/aar-res/$name/classes.jar -d $T/classes
  if unzip -Z1 "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d $T/aar-res/$name
    # aapt (API 29) knows no framework resource newer than its own
    rm -rf $T/aar-res/$name/res/*-v3[0-9]*
    # It reads neither <id> tags, nor a format on a framework attribute, nor android:lStar (API 31), nor
    # a fraction or a plain number in a dimen tag
    sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e '/android:lStar/d' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*\)</dimen>#<item name="\1" type="dimen" format="float">\2</item>#' \
      $T/aar-res/$name/res/values*/*.xml 2>/dev/null || true
    # nor an @id/ that its file declares further on
    sed -i 's#"@id/#"@+id/#g' $T/aar-res/$name/res/layout*/*.xml 2>/dev/null || true
    res+=(-S $T/aar-res/$name/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar-res/$name/AndroidManifest.xml | head -1))
  fi
done
# The code reads com.google.firebase.perf.R, whose library is not served: give it an R copy too
pkgs+=(com.google.firebase.perf)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# androidx.core reads R.styleable.ColorStateListItem_android_lStar, which aapt (API 29) can't make: the attribute
# (android.R.attr.lStar, 0x01010647) goes back into each R's ColorStateListItem, the other offsets following it
python3 - $T/generated-sources/r <<'EOF'
import pathlib, re, sys
for f in pathlib.Path(sys.argv[1]).rglob('R.java'):
    s = f.read_text()
    m = re.search(r'(public static final int\[\] ColorStateListItem = \{)(.*?)(\};)', s, re.S)
    if not m or 'ColorStateListItem_android_lStar' in s:
        continue
    old = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    new = sorted(old + [0x01010647])
    s = s[:m.start(2)] + ' ' + ', '.join('0x%08x' % a for a in new) + ' ' + s[m.end(2):]
    s = re.sub(r'(public static final int ColorStateListItem_\w+ = )(\d+);',
               lambda n: n.group(1) + str(new.index(old[int(n.group(2))])) + ';', s)
    s = s.replace(m.group(1), 'public static final int ColorStateListItem_android_lStar = %d;\n        %s'
                  % (new.index(0x01010647), m.group(1)), 1)
    f.write_text(s)
EOF

# The swipe layout library (1.2.0, its last release) is built against the support library: its classes get the
# androidx names of the classes they use, as the Android build's jetifier does
python3 - $T/classes/com/daimajia <<'EOF'
import pathlib, struct, sys
names = [(b'android/support/annotation/', b'androidx/annotation/'),
         (b'android/support/v4/view/GravityCompat', b'androidx/core/view/GravityCompat'),
         (b'android/support/v4/view/ViewCompat', b'androidx/core/view/ViewCompat'),
         (b'android/support/v4/widget/ViewDragHelper', b'androidx/customview/widget/ViewDragHelper'),
         (b'android/support/v4/widget/CursorAdapter', b'androidx/cursoradapter/widget/CursorAdapter'),
         (b'android/support/v4/widget/SimpleCursorAdapter', b'androidx/cursoradapter/widget/SimpleCursorAdapter'),
         (b'android/support/v7/widget/RecyclerView', b'androidx/recyclerview/widget/RecyclerView')]
sizes = {3: 4, 4: 4, 5: 8, 6: 8, 7: 2, 8: 2, 9: 4, 10: 4, 11: 4, 12: 4, 15: 3, 16: 2, 17: 4, 18: 4, 19: 2, 20: 2}
for f in pathlib.Path(sys.argv[1]).rglob('*.class'):
    b = f.read_bytes()
    count = struct.unpack('>H', b[8:10])[0]
    out, i, n = [b[:10]], 10, 1
    while n < count:
        tag = b[i]
        if tag == 1:
            length = struct.unpack('>H', b[i + 1:i + 3])[0]
            text = b[i + 3:i + 3 + length]
            for old, new in names:
                text = text.replace(old, new)
            out.append(bytes([1]) + struct.pack('>H', len(text)) + text)
            i += 3 + length
        else:
            out.append(b[i:i + 1 + sizes[tag]])
            i += 1 + sizes[tag]
        n += 2 if tag in (5, 6) else 1
    out.append(b[i:])
    f.write_bytes(b''.join(out))
EOF

mkdir -p $T/native
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o $T/native/lib$(basename "$c" .c).so "$c"
done
