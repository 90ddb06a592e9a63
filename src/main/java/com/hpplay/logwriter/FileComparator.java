package com.hpplay.logwriter;

import java.io.File;
import java.util.Comparator;

/**
 * Orders log files oldest first: by last modification, then by name (names are date-times).
 */
class FileComparator implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        int result = Long.compare(a.lastModified(), b.lastModified());
        return result != 0 ? result : a.getName().compareTo(b.getName());
    }
}
