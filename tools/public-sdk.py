#!/usr/bin/env python3
"""Compile-time view of the public Android SDK for javac.

android-all (Robolectric's framework jar) also carries hidden framework methods that the public
android.jar leaves out. One of them, Context.getUser() (returns UserHandle), clashes with the app's
own getUser() methods (MainActivity, SettingsActivity, EditProfileActivity), which the public SDK
compiles. This copies Context and ContextWrapper out of android-all without that method into a
directory that the pom puts ahead of android-all for javac only; the pom deletes it again after
compiling, so Robolectric runs the real classes.

usage: public-sdk.py <android-all.jar> <output classes dir>
"""
import struct, sys, zipfile, os

HIDDEN = {(b"getUser", b"()Landroid/os/UserHandle;")}
CLASSES = ["android/content/Context.class", "android/content/ContextWrapper.class"]


def strip(data):
    pos = 10
    count = struct.unpack_from(">H", data, 8)[0]
    utf8 = {}
    i = 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            n = struct.unpack_from(">H", data, pos + 1)[0]
            utf8[i] = data[pos + 3:pos + 3 + n]
            pos += 3 + n
        elif tag in (3, 4):
            pos += 5
        elif tag in (5, 6):
            pos += 9
            i += 1
        elif tag in (7, 8, 16, 19, 20):
            pos += 3
        elif tag == 15:
            pos += 4
        else:  # 9, 10, 11, 12, 17, 18
            pos += 5
        i += 1
    pos += 6
    pos += 2 + 2 * struct.unpack_from(">H", data, pos)[0]

    def members(pos):
        n = struct.unpack_from(">H", data, pos)[0]
        start, pos, out = pos, pos + 2, []
        for _ in range(n):
            begin = pos
            _, name, desc, attrs = struct.unpack_from(">HHHH", data, pos)
            pos += 8
            for _ in range(attrs):
                pos += 6 + struct.unpack_from(">I", data, pos + 2)[0]
            out.append((begin, pos, utf8[name], utf8[desc]))
        return start, pos, out

    _, pos, _ = members(pos)
    start, end, methods = members(pos)
    kept = [data[b:e] for b, e, name, desc in methods if (name, desc) not in HIDDEN]
    return data[:start] + struct.pack(">H", len(kept)) + b"".join(kept) + data[end:]


def main(jar, out):
    with zipfile.ZipFile(jar) as z:
        for name in CLASSES:
            path = os.path.join(out, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(strip(z.read(name)))


if __name__ == "__main__":
    main(*sys.argv[1:3])
