/*
 * Sorts String-keyed entries by their Long values in ascending order; the stored preference is
 * never read by compare.
 */
package com.hpplay.sdk.sink.store;

import java.util.Comparator;
import java.util.Map;

/**
 * 按值比较的键值对比较器
 */
class EntryValueComparator implements Comparator<Map.Entry<String, Long>> {
    final ConPreference preference;

    EntryValueComparator(ConPreference preference) {
        this.preference = preference;
    }

    /**
     * 比较两个值的大小
     *
     * @param entryLhs
     * @param entryRhs
     * @return int
     */
    @Override
    public int compare(Map.Entry<String, Long> entryLhs, Map.Entry<String, Long> entryRhs) {
        // A null value on either entry throws NullPointerException.
        return (entryLhs.getValue()).compareTo(entryRhs.getValue());
    }
}
