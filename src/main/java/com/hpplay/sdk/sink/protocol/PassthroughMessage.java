package com.hpplay.sdk.sink.protocol;

/**
 * Pass-through data from a local sender, posted by Bridge.notifyPassThroughData as
 * WHAT_PASS_THROUGH.
 */
public class PassthroughMessage {
    /**
     * uid of the sender
     */
    public String sourceUid;
    public String sessionID;
    public String data;
    /**
     * ip of the sender of this session, when it is connected
     */
    public String ip;

    @Override
    public String toString() {
        return "PassthroughMessage{sourceUid='" + sourceUid + "', sessionID='" + sessionID + "'}";
    }
}
