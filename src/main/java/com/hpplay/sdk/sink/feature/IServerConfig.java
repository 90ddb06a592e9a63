package com.hpplay.sdk.sink.feature;

/**
 * Lets the app supply the network the receiver runs on, set with setOption(393300).
 */
public interface IServerConfig {
    NetworkBean onConfigNet();
}
