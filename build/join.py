#!/usr/bin/env python3
"""Finds the chosen copies that compile together now, and keeps the rest out of the Maven build.

  build/join.py [BUILD_DIR]     (after build/compile-all.sh has made BUILD_DIR's class path and R)

Starts from every chosen copy that no 'out' rule of build/sources.list or build/sources.d keeps out, compiles
them with stubs/java and R, drops each file javac reports an error in, and compiles again until no error is
left. Writes build/sources.d/zz-waiting.list: an 'out' rule for each dropped file (it waits for its part); the
Kotlin files wait too unless a rule of build/sources.d lets them in after zz-waiting ('zzz-kotlin.list').
"""
import os, re, shutil, subprocess, sys, tempfile

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)
import importlib.util
spec = importlib.util.spec_from_file_location('merge', os.path.join(HERE, 'merge-sources.py'))
merge = importlib.util.module_from_spec(spec); spec.loader.exec_module(merge)
ROOT = merge.ROOT
WAITING = os.path.join(ROOT, 'build', 'sources.d', 'zz-waiting.list')


def main():
    build = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target'))
    if os.path.exists(WAITING):
        os.remove(WAITING)
    jars = open(os.path.join(build, 'android', 'jars.txt')).read().strip()
    lombok = [j for j in jars.split(':') if '/lombok-' in j]
    rfiles = [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(build, 'generated-sources', 'r')) for f in fs]
    tmp = tempfile.mkdtemp(prefix='join-', dir=build)
    src = os.path.join(tmp, 'src')
    merge.lay(src, False)
    files = {os.path.relpath(os.path.join(d, f), src): os.path.join(d, f)
             for d, _, fs in os.walk(src) for f in fs if f.endswith('.java')}
    # javac can't judge the Kotlin files: they join by hand (an 'in' rule) once Maven builds them
    kotlin = {os.path.relpath(os.path.join(d, f), src) for d, _, fs in os.walk(src) for f in fs if f.endswith('.kt')}
    dropped = set()
    while True:
        live = [p for r, p in files.items() if r not in dropped]
        with open(os.path.join(tmp, 'files.txt'), 'w') as f:
            f.write('\n'.join(live + rfiles))
        shutil.rmtree(os.path.join(tmp, 'classes'), ignore_errors=True)
        cmd = ['javac', '-nowarn', '-Xlint:none', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-J-Xmx3g',
               '-d', os.path.join(tmp, 'classes'), '-cp', os.path.join(build, 'classes') + ':' + jars]
        if lombok:
            cmd += ['-processorpath', lombok[0]]
        out = subprocess.run(cmd + ['@' + os.path.join(tmp, 'files.txt')], stdout=subprocess.PIPE,
                             stderr=subprocess.STDOUT, text=True).stdout
        bad = {os.path.relpath(m, src) for m in re.findall(r'^(\S+\.java):\d+: error:', out, re.M)}
        bad = {b for b in bad if not b.startswith('..')}
        if not bad:
            if 'error' in out and ' error' in out.splitlines()[-1]:
                print(out[-3000:]); sys.exit('javac failed outside the source files')
            break
        dropped |= bad
        print(f'{len(bad)} files dropped, {len(files) - len(dropped)} left', flush=True)
    shutil.rmtree(tmp)
    with open(WAITING, 'w') as f:
        f.write('# Made by build/join.py: files that do not compile with the rest yet; each waits for its part.\n')
        for r in sorted(dropped | kotlin):
            f.write(f'out {r} waiting\n')
    print(f'{len(files) - len(dropped)} files in the build, {len(dropped)} waiting (build/sources.d/zz-waiting.list)')


if __name__ == '__main__':
    main()
