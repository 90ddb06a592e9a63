/*
 * Network-lag sample that adds the network delay from which its level came.
 */
package com.hpplay.sdk.sink.business.monitor.bean;

public class LagNetBean extends LagLevelBean {
    public int netDelay;
}
