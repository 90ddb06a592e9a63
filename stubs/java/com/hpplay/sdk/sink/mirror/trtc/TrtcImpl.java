// Stand-in for the TRTC cloud mirror engine (its SDK is not to be had): see UnavailableRtcSupport.
package com.hpplay.sdk.sink.mirror.trtc;

import com.hpplay.sdk.sink.mirror.UnavailableRtcSupport;

public class TrtcImpl extends UnavailableRtcSupport {

    public TrtcImpl() {
        super("TrtcImpl");
    }
}
