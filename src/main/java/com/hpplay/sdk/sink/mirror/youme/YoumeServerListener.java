/*
 * Bridges proxy server events back to YoumeEntrance: each event updates the entrance's init flags,
 * then goes to every registered listener in list order.
 */
package com.hpplay.sdk.sink.mirror.youme;

import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;

class YoumeServerListener implements OnMirrorServerListener {
    final YoumeEntrance entrance ;

    YoumeServerListener(YoumeEntrance entrance) {
        this.entrance = entrance;
    }

    @Override
    public void onServerStart() {
        // A start marks init as done, so a later init just replays this event; error and stop
        // clear both flags so that init can build a new proxy.
        entrance.isIniting = false;
        entrance.isInitSuccess = true;
        for (OnMirrorServerListener listener : entrance.mServerListenerList) {
            listener.onServerStart();
        }
    }

    @Override
    public void onServerError(int error) {
        entrance.isIniting = false;
        entrance.isInitSuccess = false;
        for (OnMirrorServerListener listener : entrance.mServerListenerList) {
            listener.onServerError(error);
        }
    }

    @Override
    public void onServerStop() {
        entrance.isIniting = false;
        entrance.isInitSuccess = false;
        for (OnMirrorServerListener listener : entrance.mServerListenerList) {
            listener.onServerStop();
        }
    }
}
