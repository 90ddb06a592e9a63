/*
 * Keeps one process-wide handle on the current player page (a BusinessEntity) and an optional tip
 * page, and forwards UI requests to them. Callers register the page with setUIEntry or setUIPage.
 * Most other methods first check that page and, through it, its PlayController, and do nothing or
 * return null or -1 when either is missing. A state field (idle, prepared, created, destroying,
 * destroyed) sits beside the page: play moves it to created, finish reads it to decide whether to
 * tear the page down, and setState lets callers set it directly. Showing and dismissing the
 * loading view also report loading start and loading complete to ServerTaskManager.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.Intent;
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
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.FormatUtils;

public class UILife {

    /**
     * Lifecycle values kept in mState; with a page registered, both finish methods act only when
     * the state is neither idle nor destroyed.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_PREPARED = 1;

    public static final int STATE_CREATED = 2;

    public static final int STATE_DESTROYING = 3;

    public static final int STATE_DESTROYED = 4;

    /**
     * Loading codes for dispatchLoadingStatus; they reuse the numbers of the lifecycle values but
     * form a separate set, and only 0 counts as start there.
     */
    public static final int STATE_LOADING_START = 0;

    public static final int STATE_LOADING_COMPLETE = 1;

    /**
     * Finish types for finish(int); they decide which finish reason reaches the PlayController
     * before the page is finished.
     */
    public static final int FINISH_DEFAULT = 1;

    public static final int FINISH_KEEP_PROTOCOL = 2;

    public static final int FINISH_BY_SERVER = 3;

    private static final String TAG = "UILife";

    private int mState = STATE_IDLE;

    /**
     * The current player page. Both finish methods clear it after telling it to finish, so later
     * forwarding calls do nothing until setUIEntry is called again.
     */
    private BusinessEntity mBusinessEntity;

    /**
     * Tip page, held apart from the player page; neither finish method clears it.
     */
    private TipActivityEntity mTipActivityEntity;

    /**
     * Last view accepted by setBackView, kept even when no page is registered.
     */
    private View mBackView;

    private static UILife sInstance;

    /**
     * Records whether show reached a page. It changes only when a page is present and the
     * loading-view preference is not 0.
     */
    private boolean isShowing;

    private UILife() {
        isShowing = false;
        SinkLog.i(TAG, "UISession");
    }

    /**
     * Creates the single instance on first use, under the class lock; after releaseInstance the
     * next call builds a fresh one with idle state and no pages.
     */
    public static UILife getInstance() {
        synchronized (UILife.class) {
            synchronized (UILife.class) {
                if (sInstance == null) {
                    sInstance = new UILife();
                }
            }
            return sInstance;
        }
    }

    public void play(OutParameters info) {
        SinkLog.i(TAG, "play: " + this);
        // The state becomes created before the checks, so even an ignored call (no page or null
        // info) marks the session as created.
        mState = STATE_CREATED;
        if (mBusinessEntity == null || info == null) {
            SinkLog.w(TAG, "ignore play hole");
            return;
        }
        mBusinessEntity.playHole(info);
    }

    public Activity getActivity() {
        if (mBusinessEntity != null) {
            return mBusinessEntity.getActivity();
        }
        return null;
    }

    public View getActivityView() {
        if (mBusinessEntity != null) {
            return mBusinessEntity.getRootView();
        }
        return null;
    }

    /**
     * Returns the PlayController's snapshot result, or -1 when no page or controller is
     * registered.
     */
    public int snapShot() {
        if (mBusinessEntity != null && mBusinessEntity.getPlayController() != null) {
            return mBusinessEntity.getPlayController().snapShot();
        }
        return -1;
    }

    /**
     * The no-argument form uses FINISH_KEEP_PROTOCOL, so the controller gets
     * FINISH_INTERNAL_CHANGE as its finish reason.
     */
    public void finish() {
        SinkLog.i(TAG, "destroy: " + this);
        finish(FINISH_KEEP_PROTOCOL);
    }

    public void finish(int type) {
        // With no page, a prepared session is only marked destroyed; in any other state nothing
        // changes.
        if (mBusinessEntity == null) {
            if (mState == STATE_PREPARED) {
                SinkLog.i(TAG, "destroy STATE_PREPARED");
                setState(STATE_DESTROYED);
            } else {
                SinkLog.i(TAG, "destroy ignore ");
            }
            return;
        }
        if (mState == STATE_IDLE || mState == STATE_DESTROYED) {
            SinkLog.i(TAG, "destroy ignore, state: " + getState());
            return;
        }
        SinkLog.i(TAG, "destroy: " + type + " / " + this);
        // FINISH_DEFAULT, or any other value, sets no reason and leaves the controller's current
        // one. The reason has to be set while mBusinessEntity is still assigned, because
        // setFinishReason reaches the controller through it.
        if (FINISH_KEEP_PROTOCOL == type) {
            setFinishReason(PlayController.FINISH_INTERNAL_CHANGE);
        } else if (FINISH_BY_SERVER == type) {
            setFinishReason(PlayController.FINISH_BY_SERVER);
        }
        mBusinessEntity.finish();
        // With the page dropped, a repeated finish returns at the first check; mState is not
        // changed here.
        mBusinessEntity = null;
    }

    /**
     * Works like finish(FINISH_KEEP_PROTOCOL) but passes key to the page's own finish(String);
     * with no page it only logs, even in the prepared state.
     */
    public void finish(String key) {
        if (mBusinessEntity == null) {
            SinkLog.i(TAG, "destroy ignore");
            return;
        }
        if (mState == STATE_IDLE || mState == STATE_DESTROYED) {
            SinkLog.i(TAG, "destroy ignore, state: " + getState());
            return;
        }
        SinkLog.i(TAG, "destroy key: " + key);
        setFinishReason(PlayController.FINISH_INTERNAL_CHANGE);
        mBusinessEntity.finish(key);
        mBusinessEntity = null;
    }

    public void setUIEntry(BusinessEntity businessEntity) {
        SinkLog.i(TAG, "setUIEntry: " + this);
        mBusinessEntity = businessEntity;
    }

    public BusinessEntity getUIEntry() {
        return mBusinessEntity;
    }

    /**
     * The entry as the page Bridge hides or finishes; the same object as getUIEntry.
     */
    public UIPage getUIPage() {
        return mBusinessEntity;
    }

    public void setUIPage(UIPage page) {
        // The cast throws ClassCastException if page is a UIPage that is not a BusinessEntity.
        setUIEntry((BusinessEntity) page);
    }

    public void setTipEntry(TipActivityEntity tipActivityEntity) {
        SinkLog.i(TAG, "setTipEntry: " + tipActivityEntity);
        mTipActivityEntity = tipActivityEntity;
    }

    public TipActivityEntity getTipEntry() {
        return mTipActivityEntity;
    }

    public void releaseHotelTipEntry() {
        SinkLog.i(TAG, "releaseHotelTipEntry mTipActivityEntity:" + mTipActivityEntity);
        // Only tip pages with entry type 14 or 15 are finished, and the tip reference is kept
        // either way.
        if ((mTipActivityEntity != null) && (mTipActivityEntity.getEntryType() == 14 || mTipActivityEntity.getEntryType() == 15)) {
            mTipActivityEntity.finish();
        }
    }

    public void backToPlayer() {
        SinkLog.i(TAG, "backToPlayer mTipActivityEntity:" + mTipActivityEntity);
        if (mTipActivityEntity != null) {
            SinkLog.i(TAG, "backToPlayer getEntryType:" + mTipActivityEntity.getEntryType());
        }

        // Same entry-type filter as releaseHotelTipEntry; other tip pages are not asked to go back
        // to the player.
        if (mTipActivityEntity != null && (mTipActivityEntity.getEntryType() == 14 || mTipActivityEntity.getEntryType() == 15)) {
            mTipActivityEntity.backToPlayer();
        }
    }

    public int getState() {
        // Each read writes a log line with the readable state name.
        SinkLog.i(TAG, "getState mState: " + FormatUtils.formatActivityState(mState) + " :" + this);
        return mState;
    }

    /**
     * Sets the state with no transition check; any value, including one outside the constants, is
     * accepted.
     */
    public void setState(int state) {
        SinkLog.i(TAG, "setState from " + FormatUtils.formatActivityState(mState) + " to " + FormatUtils.formatActivityState(state) + " :" + this);
        mState = state;
    }

    public PlayController getPlayController() {
        if (mBusinessEntity == null) {
            return null;
        }
        return mBusinessEntity.getPlayController();
    }

    public AbsPlayerView getPlayerView() {
        PlayController play = getPlayController();
        if (play == null) {
            return null;
        }
        return play.getVideoMediaPlayer();
    }

    public OutParameters getCurrentPlayerInfo() {
        if (mBusinessEntity == null) {
            return null;
        }
        PlayController play = mBusinessEntity.getPlayController();
        if (play == null) {
            return null;
        }
        return play.getPlayInfo();
    }

    public AbsPlayerView getVideoMediaPlayer() {
        if (mBusinessEntity != null && mBusinessEntity.getPlayController() != null) {
            return mBusinessEntity.getPlayController().getVideoMediaPlayer();
        }
        return null;
    }

    public PhotoView getPhotoView() {
        PlayController playController = getPlayController();
        if (playController == null) {
            return null;
        }
        return playController.getPhotoView();
    }

    public void updateUI(int dismissTime) {
        SinkLog.i(TAG, "updateUI: " + dismissTime);
        if (mBusinessEntity != null) {
            mBusinessEntity.updateUI(dismissTime);
        }
    }

    public void updateDisplayMode(final int mode) {
        SinkLog.i(TAG, "updateDisplayMode " + mBusinessEntity);
        if (mBusinessEntity != null) {
            mBusinessEntity.updateDisplayMode(mode);
        }
    }

    public void updateShowProgress(final int mode) {
        SinkLog.i(TAG, "updateShowProgress " + mBusinessEntity);
        if (mBusinessEntity != null) {
            mBusinessEntity.updateShowProgress(mode);
        }
    }

    public void showSurfaceImageSuccess(String url) {
        if (mBusinessEntity == null) {
            SinkLog.w(TAG, "showSurfaceImageSuccess ignore, invalid business");
            return;
        }
        PhotoView view = mBusinessEntity.getPhotoView();
        if (view == null) {
            SinkLog.w(TAG, "showSurfaceImageSuccess ignore, invalid photoView");
            return;
        }
        view.showImageSuccess(url);
    }

    public void showSurfaceImageFailed(String url) {
        if (mBusinessEntity == null) {
            SinkLog.w(TAG, "showSurfaceImageFailed ignore, invalid business");
            return;
        }
        PhotoView view = mBusinessEntity.getPhotoView();
        if (view == null) {
            SinkLog.w(TAG, "showSurfaceImageFailed ignore, invalid photoView");
            return;
        }
        view.showImageFailed(url);
    }

    public void setFinishReason(int finishReason) {
        if (mBusinessEntity != null && mBusinessEntity.getPlayController() != null) {
            mBusinessEntity.getPlayController().setFinishReason(finishReason);
        }
    }

    public void updatePosition(String url, int position) {
        if (mBusinessEntity != null) {
            mBusinessEntity.updatePosition(url, position);
        }
    }

    public void updateMediaAssets() {
        if (mBusinessEntity != null) {
            mBusinessEntity.updateMediaAssets();
        }
    }

    /**
     * Returns -1 for a null view or for one already attached to a parent, since a view can have
     * only one parent. Otherwise it keeps the view, adds it to the current page if there is one,
     * and returns 0.
     */
    public int setBackView(View view) {
        if (view == null) {
            return -1;
        }
        if (view.getParent() != null) {
            SinkLog.i(TAG, "setBackView ignore, view has parent");
            return -1;
        }
        mBackView = view;
        if (mBusinessEntity != null) {
            mBusinessEntity.addBackView(view);
        }
        return 0;
    }

    public View getBackView() {
        return mBackView;
    }

    public void enterPicInPic() {
        // The picture-in-picture calls used here exist only from API 26 (O), so older devices
        // return at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        AbsPlayerView playerView = getVideoMediaPlayer();
        if (playerView == null) {
            return;
        }
        int mVideoWidth = playerView.getVideoWidth();
        int mVideoHeight = playerView.getVideoHeight();
        // A width or height of 0, as before the video size is known, leaves picture-in-picture
        // untouched; a 1920 by 1080 video gives a 16:9 aspect ratio.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            PictureInPictureParams params = (new PictureInPictureParams.Builder()).setAspectRatio(new Rational(mVideoWidth, mVideoHeight)).build();
            // When the activity is already in picture-in-picture, only its parameters are updated,
            // so a change in video size reshapes the window without entering the mode again.
            if (getActivity().isInPictureInPictureMode()) {
                getActivity().setPictureInPictureParams(params);
            } else {
                getActivity().enterPictureInPictureMode(params);
            }
        }
    }

    public void quitPicInPic() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        // No call leaves picture-in-picture: the player screen brought to the front again fills
        // the screen. The intent carries no cast, so onNewIntent plays nothing new.
        Intent intent = new Intent(getActivity(), getActivity().getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ComponentTrigger.startActivity(getActivity(), intent);
    }

    public void setScrollTextView() {
        if (mBusinessEntity != null) {
            mBusinessEntity.setScrollTextView();
        }
    }

    public void show(Context context) {
        show(context, null, null);
    }

    /**
     * The third argument is passed on as the content text, with no logo URL.
     */
    public void show(Context context, String title, String tag) {
        show(context, title, tag, null);
    }

    public void dispatchLoadingStatus(int status) {
        SinkLog.i(TAG, "dispatchLoadingStatus， state:" + status);
        OutParameters outParameters = getCurrentPlayerInfo();
        if (outParameters == null) {
            return;
        }
        CastInfo castInfo;
        // Any status other than 0 is reported as loading complete; nothing is sent when there is
        // no current play info.
        if (status == 0) {
            castInfo = CreateUtils.createCastInfo(outParameters, CastInfo.TYPE_SDK_LOADING_START);
        } else {
            castInfo = CreateUtils.createCastInfo(outParameters, CastInfo.TYPE_SDK_LOADING_COMPLETE);
        }
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    public void show(Context context, String title, String content, String logoUrl) {
        // The report goes out before the preference check, so listeners hear about loading start
        // and completion even when the loading view is turned off.
        dispatchLoadingStatus(STATE_LOADING_START);
        // A stored value of 0 under key_loadingview_state turns the loading view off, and
        // isShowing is then left as it was; the default of 1 keeps the view on.
        if (Preference.getInstance().getInt("key_loadingview_state", 1) == 0) {
            SinkLog.w(TAG, "show outside");
            return;
        }
        if (mBusinessEntity != null) {
            mBusinessEntity.show(context, title, content, logoUrl);
            // Set only when a page exists, so with no page isShowing keeps its previous value.
            isShowing = true;
        } else {
            SinkLog.w(TAG, "show ignore, invalid BusinessEntity");
        }
    }

    public void dismiss() {
        // Mirrors show: the loading-complete report goes out first, then the same preference check
        // applies.
        dispatchLoadingStatus(STATE_LOADING_COMPLETE);
        if (Preference.getInstance().getInt("key_loadingview_state", 1) == 0) {
            SinkLog.w(TAG, "dismiss outside");
            return;
        }

        if (mBusinessEntity != null) {
            SinkLog.i(TAG, "dismiss");
            isShowing = false;
            mBusinessEntity.dismiss();
        } else {
            SinkLog.w(TAG, "dismiss ignore, invalid BusinessEntity");
        }

    }

    public boolean isShowing() {
        return isShowing;
    }

    public View getLoadingView() {
        if (mBusinessEntity == null) {
            return null;
        }
        return mBusinessEntity.getLoadingView();
    }

    public TextView getTitleView() {
        if (mBusinessEntity == null) {
            return null;
        }
        return mBusinessEntity.getTitleView();
    }

    public TextView getContentView() {
        if (mBusinessEntity == null) {
            return null;
        }
        return mBusinessEntity.getContentView();
    }

    /**
     * The logo and menu views come from the PlayController, not from the page the way the title
     * and content views do.
     */
    public View getLogoView() {
        PlayController playController = getPlayController();
        if (playController == null) {
            return null;
        }
        return playController.getLogoView();
    }

    public View getMenuView() {
        PlayController playController = getPlayController();
        if (playController == null) {
            return null;
        }
        return playController.getMenuView();
    }

    public void showSpeedTipsView() {
        PlayController playController = getPlayController();
        if (playController == null) {
            return;
        }
        playController.showSpeedTipsView();
    }

    public void hideSpeedTipsView() {
        PlayController playController = getPlayController();
        if (playController == null) {
            return;
        }
        playController.hideSpeedTipsView();
    }

    public void enablePlayerAngleRotate(int isEnable) {
        SinkLog.i(TAG, "enablePlayerAngleRotate isEnable: " + isEnable);
        if (mBusinessEntity != null) {
            mBusinessEntity.enablePlayerAngleRotate(isEnable);
        }
    }

    public void showMiCover(Context context) {
        if (mBusinessEntity != null) {
            mBusinessEntity.showMiCover(context);
        }
    }

    public void dismissMiCover(Context context) {
        if (mBusinessEntity != null) {
            mBusinessEntity.dismissMiCover(context);
        }
    }

    /**
     * Only drops the reference; the registered pages are not finished, and the next getInstance
     * builds a new instance in the idle state.
     */
    public static void releaseInstance(){
        sInstance = null;
    }
}
