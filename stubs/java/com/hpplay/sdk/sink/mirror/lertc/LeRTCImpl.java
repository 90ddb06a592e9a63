// Stand-in for the LeRTC cloud mirror engine (its SDK is not to be had): see UnavailableRtcSupport.
package com.hpplay.sdk.sink.mirror.lertc;

import com.hpplay.sdk.sink.mirror.UnavailableRtcSupport;

public class LeRTCImpl extends UnavailableRtcSupport {

    public LeRTCImpl() {
        super("LeRTCImpl");
    }
}
