package com.hpplay.sdk.sink.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders update folders by name, the BU version they hold, lowest first; names that are no number
 * come before all versions, in name order.
 */
class FileComparable implements Comparator<File> {
    @Override
    public int compare(File a, File b) {
        Long va = toVersion(a.getName());
        Long vb = toVersion(b.getName());
        if (va != null && vb != null) {
            return va.compareTo(vb);
        }
        if (va == null && vb == null) {
            return a.getName().compareTo(b.getName());
        }
        return va == null ? -1 : 1;
    }

    private static Long toVersion(String name) {
        try {
            return Long.parseLong(name);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
