/*
 * Declares one no-argument method, adTimeoutCallback, for implementers to handle.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

public interface IADTimeoutCallback {
    public void adTimeoutCallback();
}
