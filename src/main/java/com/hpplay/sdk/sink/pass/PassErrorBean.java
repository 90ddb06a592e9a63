package com.hpplay.sdk.sink.pass;

/**
 * Error a sender answered to a pass-through message of the app.
 */
public class PassErrorBean {
    public String msgID;
    public int errorCode;
    public String errorMsg;
}
