package com.hpplay.sdk.sink.feature;

/**
 * State of the connection to the cloud cast server.
 */
public interface IPublicConnectListener {
    void onConnect();

    void onConnectFailed();

    void onReconnecting();

    void onDisconnect();
}
