package com.hpplay.sdk.sink.protocol;

/**
 * Identifies one cast of several on screen at once (multi-screen): its session and url.
 */
public class MultiSession {
    public String sessionID;
    public String urlID;

    @Override
    public String toString() {
        return "MultiSession{sessionID='" + sessionID + "', urlID='" + urlID + "'}";
    }
}
