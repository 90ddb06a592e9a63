/*
 * Pairs an id and an outTime value with the listener to be told about that timeout.
 */
package com.hpplay.sdk.sink.bean;

import com.hpplay.sdk.sink.util.TimeOutListener;

public class TimeOutCheckBean {

    public String id;
    public long outTime;
    public TimeOutListener timeOutListener;
}
