package com.hpplay.sdk.sink.mirror;

/**
 * Relays mirror-server lifecycle events to every registered listener after updating the entrance's
 * init flags.
 */
class CloudMirrorEntrance$1 implements OnMirrorServerListener {
    final CloudMirrorEntrance entrance;

    CloudMirrorEntrance$1(CloudMirrorEntrance entrance) {
        this.entrance = entrance;
    }

    @Override
    public void onServerStart() {
        // Init is finished on start, error and stop alike, so isIniting is cleared before
        // listeners run and they see final flags.
        this.entrance.isIniting = false;
        this.entrance.isInitSuccess = true;
        for (OnMirrorServerListener listener : this.entrance.mServerListenerList) {
            listener.onServerStart();
        }
    }

    @Override
    public void onServerError(int error) {
        // An error leaves the server unusable, so success is cleared as well as the in-progress
        // flag.
        this.entrance.isIniting = false;
        this.entrance.isInitSuccess = false;
        for (OnMirrorServerListener listener : this.entrance.mServerListenerList) {
            listener.onServerError(error);
        }
    }

    @Override
    public void onServerStop() {
        this.entrance.isIniting = false;
        this.entrance.isInitSuccess = false;
        for (OnMirrorServerListener listener : this.entrance.mServerListenerList) {
            listener.onServerStop();
        }
    }
}
