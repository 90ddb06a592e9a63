/*
 * Orders Map entries by their Long value, smallest first: entries with values 5 and 2 sort with
 * the 2 first.
 */
package com.hpplay.sdk.sink.store;

import java.util.Comparator;
import java.util.Map;

class EntryValueComparator implements Comparator {
    final ConPreference preference;

    EntryValueComparator(ConPreference preference) {
        this.preference = preference;
    }

    @Override
    public int compare(Object o1, Object o2) {
        // Raw arguments must be Map.Entry<String, Long> or a ClassCastException follows; a null
        // value throws NullPointerException in compareEntries.
        return compareEntries((Map.Entry<String, Long>) o1, (Map.Entry<String, Long>) o2);
    }

    public int compareEntries(Map.Entry<String, Long> element1,
                              Map.Entry<String, Long> element2) {
        return element1.getValue().compareTo(element2.getValue());
    }
}
