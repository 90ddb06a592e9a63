/*
 * Routes playback commands that carry a session key to the multi-session play controller. Each
 * keyed method fetches the controller from OutsideMultipleLoader and looks up that session's
 * OutParameters by key. If either is missing, the method does nothing, or returns -1 for the
 * getters. Pause, start and seek pass the session's info to updatePlayInfo, call the base-class
 * method and then forward to the controller. Stop runs the base class first, then stops the
 * session and drops its key from MultipleDispatcher. One lazily created instance is shared, and it
 * keeps the last fetched controller in a field.
 */
package com.hpplay.sdk.sink.middleware.multiple;

import com.hpplay.sdk.sink.business.multiple.MultipleDispatcher;
import com.hpplay.sdk.sink.business.multiple.MultiplePlayController;
import com.hpplay.sdk.sink.middleware.OutsideActiveControl;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideMultipleActiveControl extends OutsideActiveControl {
    private static final String TAG = "OutsideMultipleActiveControl";

    /**
     * Shared singleton, created by getInstance under the class lock and cleared by release or
     * releaseInstance.
     */
    private static OutsideMultipleActiveControl sInstance;

    private OutsideMultipleActiveControl() {
    }

    public synchronized static OutsideMultipleActiveControl getInstance() {
        if (sInstance == null) {
            sInstance = new OutsideMultipleActiveControl();
        }
        return sInstance;
    }

    public static void release() {
        synchronized (OutsideMultipleActiveControl.class) {
            // Clearing under the class lock means the next getInstance call builds a fresh object.
            sInstance = null;
        }
    }

    /**
     * Holds the controller from the most recent call; every keyed method overwrites it from the
     * loader first, and it may be null.
     */
    MultiplePlayController mPlayController;

    private MultiplePlayController getPlayController() {
        return OutsideMultipleLoader.getInstance().getPlayController();
    }

    @Override
    public void pause(String key) throws IllegalStateException {
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return;
        }
        OutParameters playInfo = mPlayController.getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "pause ignore,find playInfo failed");
            return;
        }
        // The session's info goes to updatePlayInfo before the base-class pause, and only then is
        // the pause forwarded to the controller for that session.
        updatePlayInfo(playInfo);
        super.pause(key);
        mPlayController.pause(playInfo);
    }

    @Override
    public void start(String key) throws IllegalStateException {
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return;
        }
        OutParameters playInfo = mPlayController.getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "pause ignore,find playInfo failed");
            return;
        }
        updatePlayInfo(playInfo);
        // Same order as pause: update info, run the base class, then forward to the controller.
        super.start(key);
        mPlayController.start(playInfo);
    }

    @Override
    public void seekStart(String key, int msec) {
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return;
        }
        OutParameters playInfo = mPlayController.getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "pause ignore,find playInfo failed");
            return;
        }
        // milliseconds to seconds
        msec = msec / 1000;
        // Integer division truncates, so 2500 ms becomes 2 and anything under 1000 becomes 0. That
        // seconds value is both stored in playInfo and passed to super.seekStart.
        playInfo.position = msec;
        updatePlayInfo(playInfo);
        super.seekStart(key, msec);

        mPlayController.seekTo(playInfo);
    }

    @Override
    public void stop(String key, boolean notifyCast) throws IllegalStateException {
        // The base-class stop runs before any lookup, so it happens even when no controller or
        // session is found.
        super.stop(key, notifyCast);
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return;
        }
        OutParameters playInfo = mPlayController.getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "stop ignore,find playInfo failed");
            return;
        }
        mPlayController.stop(playInfo, notifyCast);
        // The key leaves the dispatcher only after the controller has stopped the session; a
        // failed lookup skips the removal.
        MultipleDispatcher.getInstance().remove(key);
    }

    @Override
    public int getCurrentPosition(String key) {
        SinkLog.i(TAG, "getCurrentPosition key:" + key);
        mPlayController = getPlayController();
        if (mPlayController == null) {
            // -1 means either no controller or no session for this key.
            return -1;
        }
        OutParameters playInfo = mPlayController.getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "getCurrentPosition ignore,find playInfo failed");
            return -1;
        }
        return mPlayController.getCurrentPosition(playInfo);
    }

    @Override
    public int getDuration(String key) {
        SinkLog.i(TAG, "getDuration key:" + key);
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return -1;
        }
        OutParameters playInfo = mPlayController.getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "getDuration ignore,find playInfo failed");
            return -1;
        }
        return mPlayController.getDuration(playInfo);
    }

    @Override
    public float getPlayerVolume(String key) {
        SinkLog.i(TAG, "getPlayerVolume key:" + key);
        mPlayController = getPlayController();
        if (mPlayController == null) {
            // Returns -1 as a float when lookup fails.
            return -1;
        }
        OutParameters playInfo = mPlayController.getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "getPlayerVolume ignore,find playInfo failed");
            return -1;
        }
        return mPlayController.getVolume(playInfo);
    }

    @Override
    public void setPlayerVolume(String key, float volume) {
        SinkLog.i(TAG, "setPlayerVolume key:" + key + "\n volume:" + volume);
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return;
        }
        OutParameters playInfo = mPlayController.getPlayInfo(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "setPlayerVolume ignore,find playInfo failed");
            return;
        }
        // mirror session: also forward the volume to the mirror player
        if (playInfo.castType == Bridge.CASTTYPE_MIRROR && playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            // The cast truncates, so 37.6f is stored as 37 and 0.8f as 0. The untruncated float
            // goes to the mirror player.
            playInfo.volume = (int) volume;
            mPlayController.setMirrorVolume(key, volume);
        }
        // Runs for every found session, mirror video included, after any mirror forwarding above.
        mPlayController.setVolume(playInfo, volume);
    }

    public static void releaseInstance() {
        // Clears the singleton without taking the class lock, unlike release.
        sInstance = null;
    }
}
