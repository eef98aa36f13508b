#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin) before Kotlin compiles.

main mode: unpacks the classes of every AAR on the compile class path into target/classes, links the
app's res with every AAR's res through Debian's aapt (R classes for the app and each library package,
the resource table for Robolectric), and mirrors src/main/java into target/src-db (db/, all Room's processor
reads) and target/src-main (the rest) without the files listed in build/excluded.txt.
test mode: unpacks the test-only AARs into target/test-classes and installs the stand-in server's npm
packages (stubs/server) when they are missing.
"""
import os, re, shutil, subprocess, sys, zipfile

mode, basedir = sys.argv[1], sys.argv[2]
target = os.path.join(basedir, 'target')
framework = '/usr/share/android-framework-res/framework-res.apk'


def aar_list(scope):
    with open(os.path.join(target, 'aar-%s.classpath' % scope)) as f:
        return [p for p in f.read().strip().split(os.pathsep) if p]


def unpack_classes(aar, dest, zf):
    for name in zf.namelist():
        if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
            with zf.open(name) as raw, zipfile.ZipFile(raw) as jar:
                for entry in jar.infolist():
                    if entry.is_dir() or entry.filename in ('META-INF/MANIFEST.MF', 'module-info.class'):
                        continue
                    out = os.path.join(dest, entry.filename)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    with jar.open(entry) as src, open(out, 'wb') as dst:
                        shutil.copyfileobj(src, dst)


def unpack_res(aar, zf):
    """Extracts res/ for aapt v1 and returns (res dir or None, the library's package)."""
    name = os.path.basename(aar)[:-4]
    res_dir = os.path.join(target, 'aar-res', name)
    manifest = zf.read('AndroidManifest.xml').decode('utf-8')
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    if os.path.isdir(res_dir):
        return os.path.join(res_dir, 'res'), package
    # Folders for APIs past the framework aapt links against (29) name attributes it lacks.
    entries = [e for e in zf.namelist() if e.startswith('res/') and not e.endswith('/')
               and not any(int(v) > 29 for v in re.findall(r'-v(\d+)\b', e.split('/')[1]))]
    if not entries:
        return None, package
    for entry in entries:
        out = os.path.join(res_dir, entry)
        os.makedirs(os.path.dirname(out), exist_ok=True)
        data = zf.read(entry)
        if entry.endswith('.xml') and entry.startswith('res/values'):
            text = data.decode('utf-8')
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)
            text = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', text)
            text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
            data = text.encode('utf-8')
        elif entry.endswith('.xml'):
            data = re.sub(rb'\s*android:lStar="[^"]*"', b'', data)
        with open(out, 'wb') as f:
            f.write(data)
    return os.path.join(res_dir, 'res'), package


def excluded_files():
    excluded = set()
    with open(os.path.join(basedir, 'build', 'excluded.txt')) as f:
        for line in f:
            line = line.split('#')[0].strip()
            if line:
                excluded.add(line)
    return excluded


def mirror_sources():
    src = os.path.join(basedir, 'src', 'main', 'java')
    for d in ('src-main', 'src-db'):
        shutil.rmtree(os.path.join(target, d), ignore_errors=True)
    excluded = excluded_files()
    for root, _, files in os.walk(src):
        for name in files:
            path = os.path.join(root, name)
            rel = os.path.relpath(path, src)
            if rel in excluded:
                continue
            out = os.path.join(target, 'src-db' if rel.startswith('com/melletia/app/db/') else 'src-main', rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            os.symlink(path, out)


def link_resources(res_dirs, packages):
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(basedir, 'src', 'main', 'AndroidManifest.xml')
    app_res = os.path.join(basedir, 'src', 'main', 'res')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-I', framework, '-F', os.path.join(target, 'resources.ap_'), '-J', gen,
           '--output-text-symbols', target]
    if os.path.isdir(app_res):
        cmd += ['-S', app_res]
    for d in res_dirs:
        cmd += ['-S', d]
    extra = sorted(set(packages) - {'com.melletia.app'})
    cmd += ['--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)
    app_r = os.path.join(gen, 'com', 'melletia', 'app', 'R.java')
    if 'com/melletia/app/R.java' not in excluded_files() and os.path.exists(app_r):
        os.remove(app_r)
    config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.melletia.app\n'
                % (os.path.join(target, 'resources.ap_'), manifest))


if mode == 'main':
    classes = os.path.join(target, 'classes')
    stamp = os.path.join(target, 'aar-classes.stamp')
    aars = aar_list('main')
    unpacked = os.path.exists(stamp) and open(stamp).read() == '\n'.join(aars)
    res_dirs, packages = [], []
    for aar in aars:
        with zipfile.ZipFile(aar) as zf:
            if not unpacked:
                unpack_classes(aar, classes, zf)
            res, package = unpack_res(aar, zf)
        packages.append(package)
        if res:
            res_dirs.append(res)
    with open(stamp, 'w') as f:
        f.write('\n'.join(aars))
    mirror_sources()
    link_resources(res_dirs, packages)
else:
    server = os.path.join(basedir, 'stubs', 'server')
    if not os.path.isdir(os.path.join(server, 'node_modules')):
        subprocess.run(['npm', 'ci', '--no-audit', '--no-fund'], cwd=server, check=True)
    main_aars = set(aar_list('main'))
    for aar in aar_list('test'):
        if aar not in main_aars:
            with zipfile.ZipFile(aar) as zf:
                unpack_classes(aar, os.path.join(target, 'test-classes'), zf)
