package com.hpplay.sdk.sink.mirror;

/**
 * State of a mirror back end's server, reported by its support library.
 */
public interface OnMirrorServerListener {

    void onServerStart();

    void onServerError(int error);

    void onServerStop();
}
