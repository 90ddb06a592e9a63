/*
 * Decode-lag sample that adds the decode delay from which its level came.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

public class LagDecodeBean extends LagLevelBean {
    public int decodeDelay;
}
