/*
 * Process-wide holder of the current playback UI. It keeps one BusinessEntity and a lifecycle
 * state, and forwards most calls to that entity or its PlayController, ignoring them when none is
 * set; these include play, display mode, loading view, photo results and picture-in-picture.
 * setBusinessEntity attaches the entity, and destroy, destroyWithType and destroyWithKey finish it
 * and drop the reference. The loading-view calls also publish a loading status to
 * ServerTaskManager, and a back view stored here is handed to the entity.
 */
package com.hpplay.sdk.sink.business;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.os.Build;
import android.util.Rational;
import android.view.View;
import android.widget.TextView;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.FormatUtils;

public class UISession {
    /**
     * Lifecycle values read by destroyWithType and written through setState; STATE_PREPARED shares
     * the value 1 with STATE_LOADING.
     */
    public static final int STATE_LOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_NONE = 0;
    public static final int STATE_PREPARED = 1;
    /**
     * Destroy types: user (2) and timeout (3) each set a finish reason on the controller, while
     * other values finish without one.
     */
    public static final int DESTROY_BY_USER = 2;
    public static final int DESTROY_BY_TIMEOUT = 3;
    public static final int STATE_DESTROYED = 4;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_FULL = 1;
    private static final String TAG = "UILife";
    private static UISession INSTANCE;
    /**
     * Starts at STATE_NONE; play sets PLAYING, and setState is the only other writer.
     */
    private int state = STATE_NONE;
    private BusinessEntity mUIEntry;
    /**
     * Changes only when show or dismiss reaches an entity, so it keeps its value while the
     * preference hands the loading view to the outside.
     */
    private boolean mLoadingViewShowing = false;
    /**
     * Outlives the entity, so getBackView still returns it after a destroy.
     */
    private View mBackView;

    private UISession() {
        SinkLog.i(TAG, "UISession");
    }

    public static synchronized UISession getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UISession();
        }
        return INSTANCE;
    }

    public void play(OutParameters currentPlayInfo) {
        SinkLog.i(TAG, "play: " + this);
        // The state becomes PLAYING even when a missing entity or missing play info means the hole
        // is not played.
        state = STATE_PLAYING;
        if (mUIEntry != null && currentPlayInfo != null) {
            mUIEntry.playHole(currentPlayInfo);
        } else {
            SinkLog.w(TAG, "ignore play hole");
        }
    }

    public Activity getActivity() {
        return mUIEntry != null ? mUIEntry.getActivity() : null;
    }

    public View getRootView() {
        return mUIEntry != null ? mUIEntry.getRootView() : null;
    }

    public int getPlayControllerStatus() {
        // -1 means there is no entity or no controller.
        return (mUIEntry == null || mUIEntry.getPlayController() == null) ? -1 : mUIEntry.getPlayController().getPlayerState();
    }

    public void destroy() {
        SinkLog.i(TAG, "destroy: " + this);
        destroyWithType(DESTROY_BY_USER);
    }

    /**
     * destroy objects which is related to this Session
     */
    public void destroyWithType(int type) {
        // Without an entity, only a prepared session is marked destroyed; any other state is left
        // alone.
        if (mUIEntry == null) {
            if (state == STATE_PREPARED) {
                SinkLog.i(TAG, "destroy STATE_PREPARED");
                setState(STATE_DESTROYED);
            } else {
                SinkLog.i(TAG, "destroy ignore ");
            }
        } else if (state != STATE_NONE && state != STATE_DESTROYED) {
            // An entity is finished only from an active state, and the state field itself is not
            // changed on this path.
            SinkLog.i(TAG, "destroy: " + type + " / " + this);
            if (DESTROY_BY_USER == type) {
                // Reason 5 marks a user destroy and 7 a timeout; the reason reaches the controller
                // through setFinishReason before the entity finishes.
                sendPlayCommand(5);
            } else if (DESTROY_BY_TIMEOUT == type) {
                sendPlayCommand(7);
            }
            mUIEntry.finish();
            // With the reference gone, later forwarding calls do nothing until a new entity is
            // set.
            mUIEntry = null;
        } else {
            SinkLog.i(TAG, "destroy ignore, state: " + getState());
        }
    }

    public void destroyWithKey(String key) {
        if (mUIEntry == null) {
            SinkLog.i(TAG, "destroy ignore");
        } else if (state != STATE_NONE && state != STATE_DESTROYED) {
            SinkLog.i(TAG, "destroy key: " + key);
            // Keyed destroys always record the user reason 5.
            sendPlayCommand(5);
            mUIEntry.finish(key);
            mUIEntry = null;
        } else {
            SinkLog.i(TAG, "destroy ignore, state: " + getState());
        }
    }

    public void setBusinessEntity(BusinessEntity entry) {
        SinkLog.i(TAG, "setUIEntry: " + this);
        this.mUIEntry = entry;
    }

    public BusinessEntity getBusinessEntity() {
        return mUIEntry;
    }

    public int getState() {
        // Each read is logged with the state's name.
        SinkLog.i(TAG, "getState mState: " + FormatUtils.getLifecycleStateName(state) + " :" + this);
        return state;
    }

    public void setState(int state) {
        SinkLog.i(TAG, "setState from " + FormatUtils.getLifecycleStateName(this.state) + " to " + FormatUtils.getLifecycleStateName(state) + " :" + this);
        this.state = state;
    }

    public PlayController getPlayController() {
        return mUIEntry == null ? null : mUIEntry.getPlayController();
    }

    public AbsPlayerView getVideoView() {
        PlayController controller = getPlayController();
        return controller == null ? null : controller.getPlayerView();
    }

    public OutParameters getPlayParameters() {
        OutParameters playInfo = null;
        if (mUIEntry != null) {
            PlayController playController = mUIEntry.getPlayController();
            if (playController != null) {
                playInfo = playController.getPlayInfo();
            }
        }
        return playInfo;
    }

    public AbsPlayerView getPlayerView() {
        return (mUIEntry != null && mUIEntry.getPlayController() != null) ? mUIEntry.getPlayController().getPlayerView() : null;
    }

    public PhotoView getPhotoView() {
        PlayController controller = getPlayController();
        return controller == null ? null : controller.getPhotoView();
    }

    public void updateUI(int command) {
        SinkLog.i(TAG, "updateUI: " + command);
        if (mUIEntry != null) {
            mUIEntry.updateUI(command);
        }
    }

    /**
     * Update UI layout mode
     */
    public void updateDisplayMode(int mode) {
        SinkLog.i(TAG, "updateDisplayMode " + mUIEntry);
        if (mUIEntry != null) {
            mUIEntry.updateDisplayMode(mode);
        }
    }

    public void updateShowProgress(int show) {
        SinkLog.i(TAG, "updateShowProgress " + mUIEntry);
        if (mUIEntry != null) {
            mUIEntry.updateShowProgress(show);
        }
    }

    /**
     * render the loaded image in the photo view
     */
    public void showSurfaceImageSuccess(String imageUrl) {
        if (mUIEntry == null) {
            SinkLog.w(TAG, "showSurfaceImageSuccess ignore, invalid business");
            return;
        }
        PhotoView photoView = mUIEntry.getPhotoView();
        if (photoView == null) {
            SinkLog.w(TAG, "showSurfaceImageSuccess ignore, invalid photoView");
        } else {
            photoView.showImageSuccess(imageUrl);
        }
    }

    public void showSurfaceImageFailed(String imgUrl) {
        if (mUIEntry == null) {
            SinkLog.w(TAG, "showSurfaceImageFailed ignore, invalid business");
            return;
        }
        PhotoView photoView = mUIEntry.getPhotoView();
        if (photoView == null) {
            SinkLog.w(TAG, "showSurfaceImageFailed ignore, invalid photoView");
        } else {
            photoView.showImageFailed(imgUrl);
        }
    }

    /**
     * Only records the command as the controller's finish reason; nothing happens without an
     * entity or controller.
     */
    public void sendPlayCommand(int command) {
        if (mUIEntry != null && mUIEntry.getPlayController() != null) {
            mUIEntry.getPlayController().setFinishReason(command);
        }
    }

    public void updatePosition(String urlID, int position) {
        if (mUIEntry != null) {
            mUIEntry.updatePosition(urlID, position);
        }
    }

    public void updateMediaAssets() {
        if (mUIEntry != null) {
            mUIEntry.updateMediaAssets();
        }
    }

    public int setBackView(View backView) {
        // Returns 0 when the view is accepted and -1 for null or for a view that already has a
        // parent.
        int ret = -1;
        if (backView != null) {
            if (backView.getParent() != null) {
                SinkLog.i(TAG, "setBackView ignore, view has parent");
            } else {
                this.mBackView = backView;
                if (mUIEntry != null) {
                    // With no entity yet the view is only stored.
                    mUIEntry.addBackView(backView);
                }
                ret = 0;
            }
        }
        return ret;
    }

    public View getBackView() {
        return mBackView;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void enterPictureInPicture() {
        // Picture-in-picture needs API 26 and an attached activity; a zero display size skips it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity() != null) {
            AbsPlayerView playerView = getPlayerView();
            if (playerView != null) {
                int width = playerView.getDisplayWidth();
                int height = playerView.getDisplayHeight();
                if (width > 0 && height > 0) {
                    PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
                    // The aspect ratio follows the player's display size; for example, 1280 by 720
                    // gives 1280/720.
                    builder.setAspectRatio(new Rational(width, height));
                    // An activity already in picture-in-picture only gets new params; otherwise it
                    // enters the mode.
                    if (getActivity().isInPictureInPictureMode()) {
                        getActivity().setPictureInPictureParams(builder.build());
                    } else {
                        getActivity().enterPictureInPictureMode(builder.build());
                    }
                }
            }
        }
    }

    public void checkPictureInPictureSupport() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && getActivity() != null) {

        }
    }

    public void scrollText() {
        if (mUIEntry != null) {
            mUIEntry.setScrollTextView();
        }
    }

    public void show(Context context) {
        show(context, null, null);
    }

    public void show(Context context, String title, String content) {
        show(context, title, content, null);
    }

    public void dispatchLoadingStatus(int state) {
        SinkLog.i(TAG, "dispatchLoadingStatus，" + " state:" + state);
        OutParameters param = getPlayParameters();
        if (param != null) {
            // Status 112 is sent for state 0, when loading starts, and 113 for any other value,
            // when loading ends; nothing is sent without play parameters.
            CastInfo info = CreateUtils.createCastInfo(param, state == 0 ?
                    112 : //默认是loading状态即准备开始
                    113); //若隐藏loading状态，即加载页加载结束
            ServerTaskManager.getInstance().onCast(0, info);
        }
    }

    public void show(Context context, String title, String content, String leftTime) {
        // The loading status goes out even when the preference keeps the loading view from being
        // shown here.
        dispatchLoadingStatus(0);
        // A stored 0 in key_loadingview_state leaves the loading view to the outside; the default
        // of 1 shows it through the entity.
        if (Preference.getInstance().getInt("key_loadingview_state", 1) == 0) {
            SinkLog.w(TAG, "show outside");
        } else {
            if (mUIEntry != null) {
                mUIEntry.show(context, title, content, leftTime);
                mLoadingViewShowing = true;
            } else {
                SinkLog.w(TAG, "show ignore, invalid BusinessEntity");
            }
        }
    }

    public void dismiss() {
        // The end-of-loading status is published before the preference check, mirroring show.
        dispatchLoadingStatus(1);
        if (Preference.getInstance().getInt("key_loadingview_state", 1) == 0) {
            SinkLog.w(TAG, "dismiss outside");
        } else {
            if (mUIEntry != null) {
                SinkLog.i(TAG, "dismiss");
                mLoadingViewShowing = false;
                mUIEntry.dismiss();
            } else {
                SinkLog.w(TAG, "dismiss ignore, invalid BusinessEntity");
            }
        }
    }

    public boolean isLoadingShowing() {
        return mLoadingViewShowing;
    }

    public View getLoadingView() {
        return mUIEntry == null ? null : mUIEntry.getLoadingView();
    }

    public TextView getTitleView() {
        return mUIEntry == null ? null : mUIEntry.getTitleView();
    }

    public TextView getContentView() {
        return mUIEntry == null ? null : mUIEntry.getContentView();
    }

    public View getPlayerControlView() {
        PlayController controller = getPlayController();
        return controller == null ? null : controller.getLogoView();
    }

    public View getPlayerSubtitleView() {
        PlayController controller = getPlayController();
        return controller == null ? null : controller.getMenuView();
    }

    /**
     * Only shows the controller's speed tips view; suspendPlayer hides it.
     */
    public void resumePlayer() {
        PlayController controller = getPlayController();
        if (controller != null) {
            controller.showSpeedTipsView();
        }
    }

    public void suspendPlayer() {
        PlayController controller = getPlayController();
        if (controller != null) {
            controller.hideSpeedTipsView();
        }
    }

    public void enableAngleRotate(int isEnable) {
        SinkLog.i(TAG, "enablePlayerAngleRotate isEnable: " + isEnable);
        if (mUIEntry != null) {
            mUIEntry.enablePlayerAngleRotate(isEnable);
        }
    }

    public void showMiCover(Context context) {
        if (mUIEntry != null) {
            mUIEntry.showMiCover(context);
        }
    }

    public void dismissMiCover(Context context) {
        if (mUIEntry != null) {
            mUIEntry.dismissMiCover(context);
        }
    }

    public static void releaseInstance() {
        // Only drops the singleton; an attached entity is not finished by this call.
        INSTANCE = null;
    }
}
