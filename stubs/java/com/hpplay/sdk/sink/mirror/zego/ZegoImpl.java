// Stand-in for the Zego cloud mirror engine (its SDK is not to be had): see UnavailableRtcSupport.
package com.hpplay.sdk.sink.mirror.zego;

import com.hpplay.sdk.sink.mirror.UnavailableRtcSupport;

public class ZegoImpl extends UnavailableRtcSupport {

    public ZegoImpl() {
        super("ZegoImpl");
    }
}
