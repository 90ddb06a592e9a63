/*
 * Lets the host hear when an ad processor's ad loads, starts, and ends, along with the ad's role.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

public interface IADCallback {
    void onADLoad(ProcessDataReport processor, int adType);
    void onADStart(ProcessDataReport processor, int adType);
    void onADEnd(ProcessDataReport processor, int adType);
}
