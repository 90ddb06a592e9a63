/*
 * Answers player requests for photo casts, which have no timeline: start, pause, seek, rate,
 * position and duration all return -1 and play info is null. stop and updateVolume return 0
 * without acting. The one real query is getPlayerState, which reads the state of the photo view
 * found through UILife's play controller at call time.
 */
package com.hpplay.sdk.sink.middleware.playercontrol;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.playercontrol.IPlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 图片的主动请求
 */
public class PhotoActiveControl implements IPlayerActiveControl {
    private final String TAG = "PhotoActiveControl";
    private PhotoView mPhotoView;

    public PhotoActiveControl() {

    }

    @Override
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

    @Override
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

    /**
     * Returns 0 when no photo view can be found, the value the parent controller reads as idle;
     * otherwise the view's own state.
     */
    @Override
    public int getPlayerState() {
        checkPhotoView();
        SinkLog.i(TAG, "getPlayerState");
        return mPhotoView == null ? 0 : mPhotoView.getState();
    }

    /**
     * Looked up afresh on every call and nulled when UILife has no play controller, so a view from
     * an earlier cast is not kept.
     */
    private void checkPhotoView() {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            mPhotoView = null;
        } else {
            mPhotoView = playController.getPhotoView();
        }
    }
}
