#!/usr/bin/env python3
"""Finds the files of src/main/java that compile together now, and keeps the rest out of the Maven build.

  build/join.py [BUILD_DIR]     (after build/compile-all.sh has made BUILD_DIR's class path and R)
  build/join.py --kotlinc-classpath   prints the class path of kotlinc in Maven's repository

Starts from every file of src/main/java that no 'out' rule of build/sources.list keeps out, compiles
them with stubs/java and R (the Kotlin files first, with kotlinc, as Maven does), drops each file with an
error, and compiles again until no error is left. Writes the last section of build/sources.list: an
'out PATH waiting' rule for each dropped file (it waits for its part).
"""
import os, re, shutil, subprocess, sys, tempfile

HERE = os.path.dirname(os.path.abspath(__file__))
import importlib.util
spec = importlib.util.spec_from_file_location('merge', os.path.join(HERE, 'merge-sources.py'))
merge = importlib.util.module_from_spec(spec); spec.loader.exec_module(merge)
ROOT = merge.ROOT
LIST = os.path.join(ROOT, 'build', 'sources.list')
MARK = '# ==== waiting: written by build/join.py ===='


def write_waiting(paths):
    """Replaces the last section of build/sources.list: an 'out PATH waiting' rule for each path."""
    text = open(LIST, encoding='utf-8').read()
    if MARK in text:
        text = text[:text.index(MARK)]
    with open(LIST, 'w', encoding='utf-8') as f:
        f.write(text.rstrip('\n') + '\n\n' + MARK + '\n' + ''.join(f'out {r} waiting\n' for r in sorted(paths)))
M2 = os.environ.get('MAVEN_REPO', os.path.expanduser('~/.m2/repository'))
KV, J = '2.2.10', M2 + '/org/jetbrains'
KOTLINC = [f'{J}/kotlin/kotlin-compiler-embeddable/{KV}/kotlin-compiler-embeddable-{KV}.jar',
           f'{J}/kotlin/kotlin-stdlib/{KV}/kotlin-stdlib-{KV}.jar',
           f'{J}/kotlin/kotlin-script-runtime/{KV}/kotlin-script-runtime-{KV}.jar',
           f'{J}/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
           f'{J}/kotlin/kotlin-daemon-embeddable/{KV}/kotlin-daemon-embeddable-{KV}.jar',
           f'{J}/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/kotlinx-coroutines-core-jvm-1.8.0.jar',
           f'{J}/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar',
           f'{J}/annotations/13.0/annotations-13.0.jar']


def run(cmd):
    return subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True).stdout


def main():
    build = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target'))
    write_waiting([])
    jars = open(os.path.join(build, 'android', 'jars.txt')).read().strip()
    cp = os.path.join(build, 'classes') + ':' + jars
    lombok = [j for j in jars.split(':') if '/lombok-' in j]
    rfiles = [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(build, 'generated-sources', 'r')) for f in fs]
    tmp = tempfile.mkdtemp(prefix='join-', dir=build)
    src, kclasses, classes = (os.path.join(tmp, n) for n in ('src', 'kotlin-classes', 'classes'))
    merge.lay(src, False)
    files = {os.path.relpath(os.path.join(d, f), src): os.path.join(d, f)
             for d, _, fs in os.walk(src) for f in fs if f.endswith(('.java', '.kt'))}
    have_kotlinc = all(os.path.exists(j) for j in KOTLINC)
    dropped = set()
    while True:
        for r in dropped:
            if os.path.exists(files[r]):
                os.remove(files[r])
        bad = set()
        kt = [p for r, p in files.items() if r.endswith('.kt') and r not in dropped]
        shutil.rmtree(kclasses, ignore_errors=True)
        os.makedirs(kclasses)
        if kt and not have_kotlinc:
            bad = {r for r in files if r.endswith('.kt')}  # kotlinc comes with Maven's first compile
        elif kt:
            out = run(['java', '-Xmx3g', '-cp', ':'.join(KOTLINC), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                       '-nowarn', '-no-stdlib', '-no-reflect', '-jvm-target', '17', '-cp', cp, '-d', kclasses]
                      + kt + [src])
            bad = {os.path.relpath(m, src) for m in re.findall(r'^(\S+\.kt):\d+:\d+: error:', out, re.M)}
            if not bad and ('exception' in out.lower()):
                print(out[-3000:]); sys.exit('kotlinc failed')
        if not bad:
            live = [p for r, p in files.items() if r.endswith('.java') and r not in dropped]
            with open(os.path.join(tmp, 'files.txt'), 'w') as f:
                f.write('\n'.join(live + rfiles))
            shutil.rmtree(classes, ignore_errors=True)
            cmd = ['javac', '-nowarn', '-Xlint:none', '-XDshould-stop.ifError=FLOW', '-encoding', 'UTF-8',
                   '-Xmaxerrs', '100000', '-J-Xmx3g', '-d', classes, '-cp', kclasses + ':' + cp]
            if lombok:
                cmd += ['-processorpath', lombok[0]]
            out = run(cmd + ['@' + os.path.join(tmp, 'files.txt')])
            bad = {os.path.relpath(m, src) for m in re.findall(r'^(\S+\.java):\d+: error:', out, re.M)}
            bad = {b for b in bad if not b.startswith('..')}
            if not bad:
                if re.search(r'^\d+ errors?$', out, re.M):
                    print(out[-3000:]); sys.exit('javac failed outside the source files')
                break
        dropped |= bad
        print(f'{len(bad)} files dropped, {len(files) - len(dropped)} left', flush=True)
    shutil.rmtree(tmp)
    write_waiting(dropped)
    print(f'{len(files) - len(dropped)} files in the build, {len(dropped)} waiting (the last section of build/sources.list)')


if __name__ == '__main__':
    if sys.argv[1:] == ['--kotlinc-classpath']:  # for build/compile-all.sh; fails while kotlinc is missing
        if not all(os.path.exists(j) for j in KOTLINC):
            sys.exit(1)
        print(':'.join(KOTLINC))
    else:
        main()
