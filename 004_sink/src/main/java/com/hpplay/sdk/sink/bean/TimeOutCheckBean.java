/*
 * Holds one timeout entry: an id, the task to notify, and its timeout time.
 */
package com.hpplay.sdk.sink.bean;

import com.hpplay.sdk.sink.util.PlayTimeoutTask;

public class TimeOutCheckBean {
	public String id;//标识
    public PlayTimeoutTask timeOutListener;
	public long outTime;//超时时间
	
}
