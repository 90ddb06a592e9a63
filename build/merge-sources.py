#!/usr/bin/env python3
"""Lays one Java source tree from src/main/java and stubs/java, as build/sources.list says.

  merge-sources.py DEST          the build's tree: src/main/java less what the list keeps out, with stubs/java
  merge-sources.py --all DEST    every file of src/main/java, in the build or not (for build/compile-all.sh)
  merge-sources.py --status      prints, for each source file, 'in', 'out' or 'waiting' and its folder

build/sources.list, one rule a line ('#' starts a comment; build/sources.d/*.list, if any, are read after it):
  copy PATH FOLDER [undecided]   PATH stood in several numbered folders: FOLDER's copy is the one in
                                 src/main/java; the others stay in their folders, out of the build
  out GLOB  REASON               paths that stay out of the build (last matching in/out rule wins;
                                 REASON "waiting": written by build/join.py)
  in GLOB                        paths brought back in
GLOB is matched against the path under src/main/java ('*' also crosses '/').
Pieces such as Resource.2.java are never copied: their members move into Resource.java.
"""
import fnmatch, glob, os, re, shutil, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = 'src/main/java'
PIECE = re.compile(r'\.\d+\.(java|kt)$')


def read_list():
    copies, rules = {}, []
    lists = [os.path.join(ROOT, 'build', 'sources.list')] + sorted(glob.glob(os.path.join(ROOT, 'build', 'sources.d', '*.list')))
    for path in lists:
      with open(path, encoding='utf-8') as f:
        for n, line in enumerate(f, 1):
            words = line.split('#', 1)[0].split()
            if not words:
                continue
            if words[0] == 'copy' and len(words) >= 3:
                copies[words[1]] = words[2]
            elif words[0] in ('in', 'out') and len(words) >= 2:
                rules.append((words[0] if words[2:3] != ['waiting'] else 'waiting', words[1]))
            else:
                sys.exit(f'{path}:{n}: cannot read {line.strip()!r}')
    return copies, rules


def sources():
    """The relative paths of the source files under src/main/java."""
    found = []
    base = os.path.join(ROOT, MAIN)
    for dirpath, _, files in os.walk(base):
        for name in files:
            if name.endswith(('.java', '.kt')) and not PIECE.search(name):
                found.append(os.path.relpath(os.path.join(dirpath, name), base).replace(os.sep, '/'))
    return sorted(found)


def state_of(rel, rules):
    """'in', 'out' (for good, with a reason) or 'waiting' (build/join.py): the last matching rule wins."""
    state = 'in'
    for what, pattern in rules:
        if fnmatch.fnmatchcase(rel, pattern):
            state = what
    return state


def chosen():
    copies, rules = read_list()
    found = sources()
    for rel in copies:
        if rel not in found:
            sys.exit(f'build/sources.list: {rel} is not in {MAIN}')
    return {rel: (MAIN, state_of(rel, rules)) for rel in found}


def lay(dest, everything):
    if os.path.isdir(dest):
        shutil.rmtree(dest)
    stubs = os.path.join(ROOT, 'stubs', 'java')
    if os.path.isdir(stubs):
        shutil.copytree(stubs, dest)
    if not everything:  # a stand-in that calls project files waits with them
        _, rules = read_list()
        for dirpath, _, names in os.walk(dest):
            for name in names:
                rel = os.path.relpath(os.path.join(dirpath, name), dest).replace(os.sep, '/')
                if state_of(rel, rules) != 'in':
                    os.remove(os.path.join(dirpath, name))
    for rel, (folder, state) in chosen().items():
        if state == 'in' or everything:
            target = os.path.join(dest, rel)
            if os.path.exists(target):
                sys.exit(f'{rel} stands both in stubs/java and in {folder}')
            os.makedirs(os.path.dirname(target), exist_ok=True)
            shutil.copyfile(os.path.join(ROOT, folder, rel), target)


if __name__ == '__main__':
    args = sys.argv[1:]
    if args == ['--status']:
        for rel, (folder, state) in chosen().items():
            print(state, folder, rel)
    elif len(args) == 2 and args[0] == '--all':
        lay(args[1], True)
    elif len(args) == 1 and not args[0].startswith('-'):
        lay(args[0], False)
    else:
        sys.exit(__doc__)
