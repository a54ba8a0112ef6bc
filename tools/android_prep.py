#!/usr/bin/env python3
"""Prepares the Android parts of the Maven build (run by the pom at generate-sources).

1. Puts each AAR's classes.jar and libs/*.jar (copied to target/aars by the pom) into target/classes.
2. Links src/main/res with every AAR's res through Debian's aapt into R.java for the app
   (com.belverel.sw.ion) and for each library package, and target/resources.ap_ that Robolectric
   loads; aapt v1 needs a few rewrites of current AAR res first (shared/notes/toolchain.md).
3. Lays out target/src-main: every source file of src/main/java and stubs/ except those named
   in build/kept-out.txt, and the R classes; the Kotlin and Java compilers build from there.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
API = 29
APP_PACKAGE = 'com.belverel.sw.ion'


def unpack_classes(aars):
    classes = os.path.join(T, 'classes')
    os.makedirs(classes, exist_ok=True)
    stamp = os.path.join(T, 'aars.unpacked')
    names = '\n'.join(sorted(os.path.basename(a) for a in aars))
    if os.path.exists(stamp) and open(stamp).read() == names:
        return
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with z.open(entry) as jar, zipfile.ZipFile(jar) as j:
                        for name in j.namelist():
                            if name.endswith('/') or re.match(r'META-INF/.*\.(SF|RSA|DSA)$', name) \
                                    or name == 'module-info.class':
                                continue
                            out = os.path.join(classes, name)
                            os.makedirs(os.path.dirname(out), exist_ok=True)
                            with open(out, 'wb') as f:
                                f.write(j.read(name))
    open(stamp, 'w').write(names)


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x\w+ android:attr/(\w+): flags=0x40000000', out))


def fix_values(text, public, plain_attrs):
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen\s+name="([^"]+)">\s*(-?[\d.]+)%\s*</dimen>',
                  lambda m: '<item type="dimen" format="float" name="%s">%s</item>' % (
                      m.group(1), float(m.group(2)) / 100), text)

    def attr(m):
        if m.group(2) in public:
            return m.group(0)
        plain_attrs.add(m.group(2))
        return '<attr name="android_%s"' % m.group(2)
    text = re.sub(r'<attr\s+name="(android:(\w+))"', attr, text)
    # style items naming framework attributes that API 29 lacks
    text = re.sub(r'<item\s+name="android:(\w+)"[^>]*>[^<]*</item>',
                  lambda m: m.group(0) if m.group(1) in public else '', text)
    return text


def fix_res(src, dst, public, plain_attrs, macros):
    for d in os.listdir(src):
        m = re.search(r'-v(\d+)(-|$)', d)
        if m and int(m.group(1)) > API:
            continue
        for f in os.listdir(os.path.join(src, d)):
            path = os.path.join(src, d, f)
            out = os.path.join(dst, d, f)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not f.endswith('.xml'):
                shutil.copy(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            if d.startswith('values'):
                text = fix_values(text, public, plain_attrs)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(out, 'w', encoding='utf-8').write(text)


def collect_macros(res_dirs):
    macros = {}
    for res in res_dirs:
        for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
            for name, value in re.findall(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', open(f, encoding='utf-8').read()):
                macros[name] = value.strip()
    return macros


def apply_macros(res_dirs, macros):
    for res in res_dirs:
        for f in glob.glob(os.path.join(res, '*', '*.xml')):
            text = open(f, encoding='utf-8').read()
            new = re.sub(r'<macro\s+name="[^"]+"\s*>[^<]*</macro>', '', text)
            for _ in range(3):
                new = re.sub(r'@macro/(\w+)', lambda m: macros.get(m.group(1), m.group(0)), new)
            if new != text:
                open(f, 'w', encoding='utf-8').write(new)


def link_resources(aars, src_out):
    public = framework_attrs()
    res_root = os.path.join(T, 'aar-res')
    shutil.rmtree(res_root, ignore_errors=True)
    res_dirs, packages, plain_attrs = [], [], set()
    for aar in aars:
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            manifest = z.read('AndroidManifest.xml').decode('utf-8') if 'AndroidManifest.xml' in names else ''
            m = re.search(r'package="([^"]+)"', manifest)
            has_res = any(n.startswith('res/') and not n.endswith('/') for n in names)
            if not has_res:
                continue
            raw = os.path.join(res_root, 'raw', name)
            for n in names:
                if n.startswith('res/') and not n.endswith('/'):
                    z.extract(n, raw)
        fixed = os.path.join(res_root, 'fixed', name, 'res')
        fix_res(os.path.join(raw, 'res'), fixed, public, plain_attrs, None)
        res_dirs.append(fixed)
        if m and m.group(1) not in packages and m.group(1) != APP_PACKAGE:
            packages.append(m.group(1))
    apply_macros(res_dirs, collect_macros(res_dirs))
    extra = os.path.join(res_root, 'extra', 'res', 'values')
    os.makedirs(extra)
    open(os.path.join(extra, 'attrs.xml'), 'w').write(
        '<resources>\n%s</resources>\n' % ''.join('<attr name="android_%s" format="float"/>\n' % a for a in sorted(plain_attrs)))
    os.makedirs(os.path.join(T, 'assets'), exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.environ.get('PREP_MANIFEST', os.path.join(ROOT, 'src/main/AndroidManifest.xml')), '-S', os.path.join(ROOT, 'src/main/res')]
    for r in res_dirs + [os.path.dirname(extra)]:
        cmd += ['-S', r]
    cmd += ['-I', FRAMEWORK, '--extra-packages', ':'.join(packages), '-J', src_out,
            '-F', os.path.join(T, 'resources.ap_')]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stderr)
        sys.exit('aapt failed')


def lay_out_sources(src_out):
    kept_out = set()
    for line in open(os.path.join(ROOT, 'build/kept-out.txt')):
        line = line.strip()
        if line and not line.startswith('#'):
            kept_out.add(line)
    for base in ('src/main/java', 'stubs'):
        top = os.path.join(ROOT, base)
        for d, _, files in os.walk(top):
            for f in files:
                rel = os.path.relpath(os.path.join(d, f), ROOT)
                if rel in kept_out or not f.endswith(('.kt', '.java')):
                    continue
                out = os.path.join(src_out, os.path.relpath(os.path.join(d, f), top))
                os.makedirs(os.path.dirname(out), exist_ok=True)
                if os.path.exists(out):
                    sys.exit('%s stands twice' % rel)
                os.symlink(os.path.join(d, f), out)


def main():
    aars = sorted(glob.glob(os.path.join(T, 'aars', '*.aar')))
    unpack_classes(aars)
    src_out = os.path.join(T, 'src-main')
    shutil.rmtree(src_out, ignore_errors=True)
    os.makedirs(src_out)
    lay_out_sources(src_out)
    link_resources(aars, src_out)
    tools = os.path.join(T, 'classes', 'com', 'android', 'tools')
    os.makedirs(tools, exist_ok=True)
    with open(os.path.join(tools, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(T, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % os.path.join(ROOT, 'src/main/AndroidManifest.xml'))
        f.write('android_merged_assets=%s\n' % os.path.join(T, 'assets'))
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


if __name__ == '__main__':
    main()
