package com.hpplay.sdk.sink.middleware;

/**
 * Status of the last cast session, kept by StatusDispatcher: idle until a session casts, casting
 * from its first cast (Dispatcher.onCastEvent) until a stop is dispatched for it.
 */
public class PlayStatus {
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CASTING = 1;
    public static final int STATUS_STOPPED = 2;
}
