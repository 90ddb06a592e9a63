package com.hpplay.sdk.sink.bean.cloud;

/**
 * Heartbeat reply of the cast server.
 */
public class HeartBeatBean {
}
