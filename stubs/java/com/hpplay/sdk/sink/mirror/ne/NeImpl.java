// Stand-in for the NetEase cloud mirror engine (its SDK is not to be had): see UnavailableRtcSupport.
package com.hpplay.sdk.sink.mirror.ne;

import com.hpplay.sdk.sink.mirror.UnavailableRtcSupport;

public class NeImpl extends UnavailableRtcSupport {

    public NeImpl() {
        super("NeImpl");
    }
}
