#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin) before Kotlin compiles.

main mode: unpacks the classes of every AAR on the compile class path into target/classes, links the
app's res with every AAR's res through Debian's aapt (R classes for the app and each library package,
the resource table for Robolectric), and mirrors src/main/java into target/src-db (db/, all Room's processor
reads) and target/src-main (the rest) without the files listed in build/excluded.txt.
test mode: unpacks the test-only AARs into target/test-classes and installs the stand-in server's npm
packages (stubs/server) when they are missing or older than its lock file.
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


def symbols(text):
    """R.txt lines ("int string name 0x7f..", "int[] styleable Name { .. }") as {(type, name): (java type, value)}."""
    table = {}
    for line in text.splitlines():
        parts = line.split(' ', 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(gen, package, entries):
    by_type = {}
    for (rtype, name), (jtype, value) in sorted(entries.items()):
        by_type.setdefault(rtype, []).append('        public static final %s %s = %s;' % (jtype, name, value))
    out = os.path.join(gen, *package.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w') as f:
        f.write('package %s;\n\npublic final class R {\n' % package)
        for rtype, fields in by_type.items():
            f.write('    public static final class %s {\n%s\n    }\n' % (rtype, '\n'.join(fields)))
        f.write('}\n')


def unpack_res(aar, zf):
    """Extracts res/ for aapt v1 and returns (res dir or None, the library's package)."""
    name = os.path.basename(aar)[:-4]
    res_dir = os.path.join(target, 'aar-res', name)
    manifest = zf.read('AndroidManifest.xml').decode('utf-8')
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    if 'R.txt' in zf.namelist():
        library_symbols.setdefault(package, set()).update(symbols(zf.read('R.txt').decode('utf-8')))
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


library_symbols = {}


def link_resources(res_dirs):
    """Links the resource table; writes the app's R (every symbol) and one R per library package
    (the symbols of that library's R.txt, with the ids of the linked table)."""
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    aapt_gen = os.path.join(target, 'aapt-r')
    shutil.rmtree(aapt_gen, ignore_errors=True)
    os.makedirs(aapt_gen)
    manifest = os.path.join(basedir, 'src', 'main', 'AndroidManifest.xml')
    app_res = os.path.join(basedir, 'src', 'main', 'res')
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-I', framework, '-F', os.path.join(target, 'resources.ap_'), '-J', aapt_gen,
           '--output-text-symbols', target]
    if os.path.isdir(app_res):
        cmd += ['-S', app_res]
    for d in res_dirs:
        cmd += ['-S', d]
    subprocess.run(cmd, check=True)
    with open(os.path.join(target, 'R.txt')) as f:
        linked = symbols(f.read())
    if 'com/melletia/app/R.java' in excluded_files():
        write_r(gen, 'com.melletia.app', linked)
    for package, names in library_symbols.items():
        write_r(gen, package, {key: linked[key] for key in names if key in linked})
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
    res_dirs = []
    for aar in aars:
        with zipfile.ZipFile(aar) as zf:
            if not unpacked:
                unpack_classes(aar, classes, zf)
            res, package = unpack_res(aar, zf)
        if res:
            res_dirs.append(res)
    with open(stamp, 'w') as f:
        f.write('\n'.join(aars))
    mirror_sources()
    link_resources(res_dirs)
else:
    server = os.path.join(basedir, 'stubs', 'server')
    installed = os.path.join(server, 'node_modules', '.package-lock.json')
    if not os.path.exists(installed) or os.path.getmtime(installed) < os.path.getmtime(os.path.join(server, 'package-lock.json')):
        subprocess.run(['npm', 'ci', '--no-audit', '--no-fund'], cwd=server, check=True)
    main_aars = set(aar_list('main'))
    for aar in aar_list('test'):
        if aar not in main_aars:
            with zipfile.ZipFile(aar) as zf:
                unpack_classes(aar, os.path.join(target, 'test-classes'), zf)
