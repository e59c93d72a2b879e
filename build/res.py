#!/usr/bin/env python3
"""Packs src/main/res with Debian's aapt so that every resource keeps the id R.java gives it.

It copies the resources to target/res, writes values/public.xml (and values/ids.xml for the
ids the layouts define) from R.java, runs aapt, unpacks the classes of androidx.test:monitor
and writes the test_config.properties through which Robolectric finds the package.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

PACKAGE = "com.talrolio.mobilelearningclient"
ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
R_JAVA = os.path.join(ROOT, "src/main/java/com/talrolio/mobilelearningclient/R.java")
RES = os.path.join(ROOT, "src/main/res")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
TARGET = os.path.join(ROOT, "target")


def read_r():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (\d+);", line)
        if m and kind != "styleable":
            ids[(kind, m.group(1))] = int(m.group(2))
    return ids


def declared(res):
    """(type, name) of each resource in res, and the ids that the layouts define."""
    found, layout_ids = set(), set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        for f in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, f)
            if kind == "values":
                text = open(path, encoding="utf-8").read()
                for tag, attrs in re.findall(r"<(\w[\w-]*)\s([^>]*?)/?>", text):
                    name = re.search(r'\bname="([^"]+)"', attrs)
                    if not name or tag in ("public", "attr", "enum", "flag") or tag == "item" and "type=" not in attrs:
                        continue
                    t = re.search(r'\btype="(\w+)"', attrs).group(1) if tag == "item" else tag
                    t = {"string-array": "array", "integer-array": "array"}.get(t, t)
                    found.add((t, name.group(1).replace(".", "_")))
            else:
                found.add((kind, f.split(".")[0]))
                if f.endswith(".xml"):
                    layout_ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding="utf-8").read()))
    return found, layout_ids


def main():
    framework = sys.argv[1]
    r = read_r()
    out = os.path.join(TARGET, "res")
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(RES, out)
    found, layout_ids = declared(out)
    new_ids = sorted(i for i in layout_ids if ("id", i) not in found)
    found.update(("id", i) for i in new_ids)
    missing = sorted("%s/%s" % k for k in found if k not in r)
    if missing:
        sys.exit("resources that R.java does not name: " + ", ".join(missing))
    os.makedirs(os.path.join(out, "values"), exist_ok=True)
    with open(os.path.join(out, "values", "ids.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n%s</resources>\n" % "".join('    <item type="id" name="%s"/>\n' % i for i in new_ids))
    with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("<resources>\n")
        for t, name in sorted(found):
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, name, r[(t, name)]))
        f.write("</resources>\n")
    apk = os.path.join(TARGET, "resources.ap_")
    subprocess.check_call(["aapt", "package", "-f", "-M", MANIFEST, "-S", out, "-I", framework, "-F", apk])

    aar = os.path.join(TARGET, "aar", "monitor.aar")
    with zipfile.ZipFile(aar) as z, open(os.path.join(TARGET, "aar", "monitor-classes.jar"), "wb") as jar:
        jar.write(z.read("classes.jar"))
    config = os.path.join(TARGET, "test-config", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n"
                % (apk, MANIFEST, PACKAGE))


if __name__ == "__main__":
    main()
