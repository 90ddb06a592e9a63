package com.hpplay.sdk.sink.mirror;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * A mirror session whose pass-through messages go to the mirror server (TransTracker): its session
 * ID, its sender and, once its local mirror cast starts, that cast's play info.
 */
public class MirrorInfo {
    public String sessionID;
    public String sourceUid;
    public OutParameters playInfo;

    public MirrorInfo(String sessionID, String sourceUid) {
        this.sessionID = sessionID;
        this.sourceUid = sourceUid;
    }

    @Override
    public String toString() {
        return "MirrorInfo{sessionID='" + sessionID + "', sourceUid='" + sourceUid + "', playInfo=" + playInfo + '}';
    }
}
