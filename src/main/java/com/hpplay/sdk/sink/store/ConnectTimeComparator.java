package com.hpplay.sdk.sink.store;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders ConPreference's entries by their write time, oldest first, so trimming drops the oldest.
 */
final class ConnectTimeComparator implements Comparator<Map.Entry<String, Long>> {
    final ConPreference owner;

    ConnectTimeComparator(ConPreference owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
        return a.getValue().compareTo(b.getValue());
    }
}
