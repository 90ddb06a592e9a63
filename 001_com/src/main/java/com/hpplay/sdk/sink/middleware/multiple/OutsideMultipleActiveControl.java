/*
 * Routes playback commands for one cast, identified by its uri, to the shared
 * MultiplePlayController that OutsideMultipleLoader creates on the first load. Every operation
 * fetches that controller again and looks up the cast's OutParameters by uri. If either is missing
 * it returns quietly, or returns -1 for queries. Transport commands refresh the play info and run
 * the base class handling before forwarding to the controller. Stop runs the base handling first
 * and in every case, then stops the cast and drops its uri from MultipleDispatcher.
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
    private static OutsideMultipleActiveControl sInstance;
    /**
     * Reassigned from the loader at the start of each call, so it stays null until a load has
     * created the controller.
     */
    MultiplePlayController mPlayController;

    private OutsideMultipleActiveControl() {

    }

    /**
     * A synchronized static method locks the class object, the same lock release takes, so
     * creation and clearing cannot interleave; a call after clearing builds a new instance.
     */
    public synchronized static OutsideMultipleActiveControl getInstance() {
        if (sInstance == null) {
            sInstance = new OutsideMultipleActiveControl();
        }
        return sInstance;
    }

    public static void release() {
        synchronized (OutsideMultipleActiveControl.class) {
            sInstance = null;
        }
    }

    private MultiplePlayController getPlayController() {
        return OutsideMultipleLoader.getInstance().getPlayController();
    }

    @Override
    public void pause(String uri) throws IllegalStateException {
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return;
        }
        // An unknown or stale uri yields null here and the command is dropped with a warning.
        OutParameters outParameter = mPlayController.getPlayInfo(uri);
        if (outParameter == null) {
            SinkLog.w(TAG, "pause ignore,find playInfo failed");
            return;
        }
        // The inherited updatePlayInfo gets the looked-up parameters before the base-class pause
        // runs, and the controller is told last.
        updatePlayInfo(outParameter);
        super.pause(uri);
        mPlayController.pause(outParameter);
    }

    @Override
    public void start(String uri) throws IllegalStateException {
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return;
        }
        OutParameters outParameter = mPlayController.getPlayInfo(uri);
        if (outParameter == null) {
            SinkLog.w(TAG, "pause ignore,find playInfo failed");
            return;
        }
        updatePlayInfo(outParameter);
        super.start(uri);
        mPlayController.start(outParameter);
    }

    @Override
    public void seekStart(String uri, int position) {
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return;
        }
        OutParameters outParameter = mPlayController.getPlayInfo(uri);
        if (outParameter == null) {
            SinkLog.w(TAG, "pause ignore,find playInfo failed");
            return;
        }
        // Integer division drops the remainder, e.g. 4500 becomes 4 and anything below 1000
        // becomes 0; the scaled value is written into outParameter and also passed to the base
        // seek and the controller.
        int newPosition = position / 1000;
        outParameter.position = newPosition;
        updatePlayInfo(outParameter);
        super.seekStart(uri, newPosition);
        mPlayController.seekTo(outParameter);
    }

    @Override
    public void stop(String uri, boolean stopMirror) throws IllegalStateException {
        // The base stop runs before any lookup, so it happens even when there is no controller or
        // the uri has no play info.
        super.stop(uri, stopMirror);
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return;
        }
        OutParameters outParameter = mPlayController.getPlayInfo(uri);
        if (outParameter == null) {
            SinkLog.w(TAG, "stop ignore,find playInfo failed");
            return;
        }
        mPlayController.stop(outParameter, stopMirror);
        // The uri leaves the dispatcher only after the controller stop, and only when play info
        // was found.
        MultipleDispatcher.getInstance().remove(uri);
    }

    @Override
    public int getCurrentPosition(String uri) {
        SinkLog.i(TAG, "getCurrentPosition key:" + uri);
        mPlayController = getPlayController();
        if (mPlayController == null) {
            // -1 stands for both no controller and unknown uri, so callers cannot tell these cases
            // apart.
            return -1;
        }
        OutParameters outParameter = mPlayController.getPlayInfo(uri);
        if (outParameter == null) {
            SinkLog.w(TAG, "getCurrentPosition ignore,find playInfo failed");
            return -1;
        }
        return mPlayController.getCurrentPosition(outParameter);
    }

    @Override
    public int getDuration(String uri) {
        SinkLog.i(TAG, "getDuration key:" + uri);
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return -1;
        }
        OutParameters outParameter = mPlayController.getPlayInfo(uri);
        if (outParameter == null) {
            SinkLog.w(TAG, "getDuration ignore,find playInfo failed");
            return -1;
        }
        return mPlayController.getDuration(outParameter);
    }

    @Override
    public float getPlayerVolume(String uri) {
        SinkLog.i(TAG, "getPlayerVolume key:" + uri);
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return -1;
        }
        OutParameters outParameter = mPlayController.getPlayInfo(uri);
        if (outParameter == null) {
            SinkLog.w(TAG, "getPlayerVolume ignore,find playInfo failed");
            return -1;
        }
        return mPlayController.getVolume(outParameter);
    }

    @Override
    public void setPlayerVolume(String uri, float volume) {
        SinkLog.i(TAG, "setPlayerVolume key:" + uri + "\n" +
                " volume:" + volume);
        mPlayController = getPlayController();
        if (mPlayController == null) {
            return;
        }
        OutParameters outParameter = mPlayController.getPlayInfo(uri);
        if (outParameter == null) {
            SinkLog.w(TAG, "setPlayerVolume ignore,find playInfo failed");
            return;
        }
        // Only mirror casts carrying video take the mirror volume path, where the float is
        // truncated into the int volume field, e.g. 7.6 becomes 7; setVolume below runs for every
        // cast type.
        if (outParameter.castType == Bridge.CASTTYPE_MIRROR && outParameter.mimeType == Bridge.MIMETYPE_VIDEO) {
            outParameter.volume = (int) volume;
            mPlayController.setMirrorVolume(uri, volume);
        }
        mPlayController.setVolume(outParameter, volume);
    }

    /**
     * Clears the singleton like release, but without taking the class lock.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
