/*
 * Handles remote-control requests while a photo is shown. Every playback command and query logs
 * and returns -1, stop and updateVolume log and return 0, and only the state query consults real
 * data. That query looks up the photo view through the current play controller and returns its
 * play state, or 0 when no controller or view exists.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PhotoActiveControl implements IPlayerActiveControl {
    private final String TAG = "PhotoActiveControl";
    /**
     * Refreshed by checkPhotoView on each state query; null when the play controller is missing or
     * has no photo view.
     */
    private PhotoView mPhotoView;

    public PlayInfo getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo do nothing, never should call here");
        return null;
    }

    @Override
    public int setRate(float rate) {
        SinkLog.i(TAG, "setRate do nothing");
        return -1;
    }

    @Override
    public float getRate() {
        SinkLog.i(TAG, "getRate");
        return -1;
    }

    @Override
    public int start() {
        SinkLog.i(TAG, "start");
        return -1;
    }

    @Override
    public int pause() {
        SinkLog.i(TAG, "pause");
        return -1;
    }

    @Override
    public int seekTo(int msec) {
        SinkLog.i(TAG, "seekTo " + msec);
        return -1;
    }

    public int stop() {
        SinkLog.i(TAG, "stop do thing, never should call here");
        return 0;
    }

    @Override
    public int updateVolume() {
        SinkLog.i(TAG, "updateVolume do thing, never should call here");
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        SinkLog.i(TAG, "getCurrentPosition");
        return -1;
    }

    @Override
    public int getDuration() {
        SinkLog.i(TAG, "getDuration");
        return -1;
    }

    @Override
    public int getPlayerState() {
        checkPhotoView();
        SinkLog.i(TAG, "getPlayerState");
        // Returning 0 without a view gives the idle value that the dispatcher checks before it
        // builds play info.
        return mPhotoView == null ? 0 : mPhotoView.getPlayState();
    }

    private void checkPhotoView() {
        PlayController controller = UISession.getInstance().getPlayController();
        if (controller == null) {
            mPhotoView = null;
        } else {
            mPhotoView = controller.getPhotoView();
        }
    }
}
