#!/usr/bin/env python3
"""The Android part of the Maven build, run at generate-sources.

Unpacks the AAR libraries that maven-dependency-plugin copied into target/aars (their classes into
target/classes, Robolectric's own test AARs into target/test-classes), runs Debian's aapt over the
app's and the libraries' resources, writes an R class for the app and for each library package, and
writes the test_config.properties through which Robolectric finds the manifest and resources.

Usage: android_resources.py <project dir> <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.abspath(sys.argv[1])
FRAMEWORK = sys.argv[2]
TARGET = os.path.join(BASE, "target")
UNPACKED = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
TEST_CLASSES = os.path.join(TARGET, "test-classes")
GENERATED = os.path.join(TARGET, "generated-sources", "r")
SYMBOLS = os.path.join(TARGET, "r-symbols")
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
RES = os.path.join(BASE, "src", "main", "res")
ASSETS = os.path.join(BASE, "src", "main", "assets")
RESOURCE_APK = os.path.join(TARGET, "resources.ap_")


def aars(kind):
    folder = os.path.join(TARGET, "aars", kind)
    if not os.path.isdir(folder):
        return []
    return sorted(f[:-4] for f in os.listdir(folder) if f.endswith(".aar"))


def extract_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for entry in z.namelist():
            if entry.endswith("/") or entry == "META-INF/MANIFEST.MF":
                continue
            z.extract(entry, dest)


def patch_res(res):
    """Rewrites the three things in these libraries' resources that aapt v1 rejects."""
    for root, _, files in os.walk(res):
        folder = os.path.basename(root)
        for name in files:
            if not name.endswith(".xml"):
                continue
            path = os.path.join(root, name)
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = text
            if folder.startswith("values"):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r"<declare-styleable.*?</declare-styleable>",
                             lambda m: re.sub(r'<attr ([^>]*?)format="[^"]*"\s*([^>]*?name="android:)', r"<attr \1\2",
                                                  re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1",
                                                         m.group(0))),
                             new, flags=re.S)
            elif folder.startswith("layout"):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)


def unpack(name, kind):
    """Unzips one AAR once, patches its res and puts its classes on the classpath."""
    dest = os.path.join(UNPACKED, name)
    if not os.path.isdir(dest):
        with zipfile.ZipFile(os.path.join(TARGET, "aars", kind, name + ".aar")) as z:
            z.extractall(dest)
        if os.path.isdir(os.path.join(dest, "res")):
            patch_res(os.path.join(dest, "res"))
    out = CLASSES if kind == "main" else TEST_CLASSES
    stamp = os.path.join(out, ".aar-" + name)
    if not os.path.exists(stamp):
        jars = [os.path.join(dest, "classes.jar")]
        libs = os.path.join(dest, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                extract_jar(jar, out)
        open(stamp, "w").close()
    return dest


def read_symbols(path):
    """R.txt lines as {(java type, resource type, name): value}."""
    symbols = {}
    if os.path.exists(path):
        with open(path, encoding="utf-8") as f:
            for line in f:
                parts = line.strip().split(" ", 3)
                if len(parts) == 4:
                    symbols[(parts[0], parts[1], parts[2])] = parts[3]
    return symbols


def package_of(manifest):
    with open(manifest, encoding="utf-8") as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def write_r(package, keys, merged):
    by_type = {}
    for key in sorted(keys):
        if key in merged:
            by_type.setdefault(key[1], []).append(key)
    if not by_type:
        return
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype, entries in sorted(by_type.items()):
        lines.append("    public static final class %s {" % rtype)
        for jtype, _, name in entries:
            value = merged[(jtype, rtype, name)]
            lines.append("        public static final %s %s = %s;" % (jtype, name, value))
        lines.append("    }")
    lines.append("}")
    folder = os.path.join(GENERATED, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def main():
    for folder in (UNPACKED, CLASSES, TEST_CLASSES, SYMBOLS):
        os.makedirs(folder, exist_ok=True)
    main_aars = aars("main")
    libraries = [unpack(name, "main") for name in main_aars]
    for name in aars("test"):
        if name not in main_aars:
            unpack(name, "test")

    if os.path.isdir(GENERATED):
        shutil.rmtree(GENERATED)
    os.makedirs(GENERATED)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", MANIFEST, "-S", RES]
    for lib in libraries:
        if os.path.isdir(os.path.join(lib, "res")):
            command += ["-S", os.path.join(lib, "res")]
    command += ["-I", FRAMEWORK, "-J", GENERATED, "-F", RESOURCE_APK, "--output-text-symbols", SYMBOLS]
    if os.path.isdir(ASSETS):
        command += ["-A", ASSETS]
    result = subprocess.run(command)
    if result.returncode != 0:
        sys.exit("aapt failed")

    merged = read_symbols(os.path.join(SYMBOLS, "R.txt"))
    packages = {}
    for lib in libraries:
        if os.path.exists(os.path.join(lib, "R.txt")):
            packages.setdefault(package_of(os.path.join(lib, "AndroidManifest.xml")), set()).update(
                read_symbols(os.path.join(lib, "R.txt")))
    app_package = package_of(MANIFEST)
    for package, keys in packages.items():
        if package != app_package:
            write_r(package, keys, merged)

    config = os.path.join(TEST_CLASSES, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % RESOURCE_APK)
        f.write("android_custom_package=%s\n" % app_package)
        f.write("android_merged_assets=%s\n" % ASSETS)


if __name__ == "__main__":
    main()
