/*
 * Collects distinct integer transport types and capabilities in two hash sets and returns them as
 * arrays, so a value added twice appears once and array order follows the set, not insertion.
 */
package com.hpplay.common.asyncmanager.http;

import java.util.HashSet;

public class NetworkRequestConfig {
    private final HashSet<Integer> transportTypeSet = new HashSet<>();
    private final HashSet<Integer> capabilitySet = new HashSet<>();

    public void addCapability(int capability) {
        capabilitySet.add(capability);
    }

    public void addTransportType(int transportType) {
        transportTypeSet.add(transportType);
    }

    public Integer[] getCapability() {
        // An array sized to the set is filled in place by toArray; an empty set gives a
        // zero-length array.
        Integer[] result = new Integer[capabilitySet.size()];
        return capabilitySet.toArray(result);
    }

    public Integer[] getTransportType() {
        Integer[] result = new Integer[transportTypeSet.size()];
        return transportTypeSet.toArray(result);
    }

    @Override
    public String toString() {
        return "transportTypeSet: " + transportTypeSet + ", capabilitySet: " + capabilitySet;
    }

}
