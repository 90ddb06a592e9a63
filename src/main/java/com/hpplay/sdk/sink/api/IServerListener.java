package com.hpplay.sdk.sink.api;

/**
 * Receiver service callbacks, set with setOption(65555). service names the server that reports.
 */
public interface IServerListener {

    void onStart(int service, ServerInfo info);

    void onStop(int service);

    void onError(int service, int what, int extra);

    void onAuthSDK(int service, int authing);

    void onCast(int service, CastInfo castInfo);

    void onAuthConnect(int service, String authCode, int expiry);

    void onConnect(int service, ClientInfo clientInfo);

    void onDisconnect(int service, ClientInfo clientInfo);
}
