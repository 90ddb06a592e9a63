package com.hpplay.sdk.sink.pass;

/**
 * A pass-through message between the app and a sender: the message, the pass session it belongs
 * to, its id, and in which app and handler it came in.
 */
public class PassBean {
    public String passSessionID;
    public String msgID;
    public String msg;
    public In in;

    public static class In {
        public String sourceAppID;
        public int handler;
    }
}
