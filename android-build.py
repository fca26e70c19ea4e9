#!/usr/bin/env python3
"""Android part of the Maven build: unpacks the AARs that Maven resolved (target/aars.txt) and runs
Debian's aapt once over the app's and the libraries' res, which makes R for the app and for each
library package, and the resource apk that Robolectric reads (test_config.properties)."""
import os, re, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
base = os.path.dirname(os.path.abspath(__file__))
main = os.path.join(base, 'src', 'main')
classes, test_classes = os.path.join(target, 'classes'), os.path.join(target, 'test-classes')
os.makedirs(os.path.join(target, 'tmp'), exist_ok=True)

res_dirs, packages = [], []
for aar in open(os.path.join(target, 'aars.txt')).read().strip().split(os.pathsep):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, 'aars', name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    # Robolectric's own AARs (androidx.test) belong on the test class path only.
    dest = test_classes if '/androidx/test/' in aar.replace(os.sep, '/') else classes
    jars = [os.path.join(out, 'classes.jar')]
    if os.path.isdir(os.path.join(out, 'libs')):
        jars += [os.path.join(out, 'libs', j) for j in os.listdir(os.path.join(out, 'libs')) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(dest, [n for n in z.namelist() if not n.startswith('META-INF/')])
    res = os.path.join(out, 'res')
    if dest == classes and os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
        manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
        packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

apk = os.path.join(target, 'resources.ap_')
r_dir = os.path.join(target, 'generated-sources', 'r')
os.makedirs(r_dir, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '-M', os.path.join(main, 'AndroidManifest.xml'), '-S', os.path.join(main, 'res')]
for res in res_dirs:
    cmd += ['-S', res]
cmd += ['-A', os.path.join(main, 'assets'), '-I', '/usr/share/android-framework-res/framework-res.apk',
        '-J', r_dir, '--extra-packages', ':'.join(packages), '-F', apk]
subprocess.run(cmd, check=True)

config = os.path.join(test_classes, 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_resource_apk=%s\n' % apk)
    f.write('android_merged_manifest=%s\n' % os.path.join(main, 'AndroidManifest.xml'))
    f.write('android_custom_package=com.ixlera.imagekeyboard\n')
