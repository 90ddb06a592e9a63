/*
 * Shows one cast photo and drives its lifecycle around an abstract image view that subclasses
 * supply. setPlayInfo reports player init, stores the parameters, requests cast control, then
 * loads from the play URL through loadCachePhoto for mirror casts or loadNetPhoto otherwise.
 * Subclasses report the outcome through the IPhotoListener callbacks, which by default land on
 * this same object; success and failure update mCurrentState, send data reports and tell the
 * bridge to start or stop. The picture is shown on load success, or from startPhotoByCastControl
 * once both the success report and the cast-control grant are recorded, and release undoes all of
 * this and resets the state to 0.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PhotoDownloader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public abstract class PhotoView extends FrameLayout implements IPhotoListener, ISurfaceViewActiveControl {
    private final String TAG = "PhotoView";
    protected OutParameters mPlayInfo;
    protected IPhotoListener mPhotoListener;
    /**
     * Set by reportSuccess and cleared before each new load; it makes reportFailed skip the
     * failure report and gates showImageView.
     */
    private boolean isReportSuccess = false;//上报成功标志
    /**
     * Cleared by requestCastControl for each new photo and set only by startPhotoByCastControl.
     */
    private boolean isCastControlSuccess = false;//投控成功标志
    private BridgeContext mBridgeContext = BridgeContext.getInstance();
    private Context mContext;
    /**
     * Load state read through getState: 1 while loading, 3 after success, -1 after failure, 0
     * initially and after release.
     */
    private int mCurrentState = 0;
    private long pressCenterKeyDown = 0L;

    public PhotoView(Context context) {
        super(context);
        mContext = context;
        // initView runs inside the constructor, before any subclass field initializers, so an
        // override must not depend on fields the subclass initializes itself.
        initView(mContext);
        // The view is its own photo listener unless a caller replaces it with setPhotoListener.
        setPhotoListener(this);
    }

    public void setPhotoListener(IPhotoListener photoListener) {
        mPhotoListener = photoListener;
    }

    public abstract void initView(Context context);

    public abstract void loadImage(OutParameters parameters);

    public abstract void dismissImageView();

    //显示网络图片
    public abstract void loadNetPhoto(String mUrl);

    //显示本地图片
    public abstract void loadCachePhoto(String path);

    public abstract void showImage();

    public abstract void showError();

    public abstract int scale(float scale);

    public abstract int rotate(int angle, long duration);

    public abstract int getImageRotation();

    public void setPlayInfo(OutParameters newPlayInfo) {
        // A null argument is only logged; the previous mPlayInfo and state stay as they were.
        if (newPlayInfo == null) {
            SinkLog.w(TAG, "setPlayInfo invalid");
            return;
        }
        CastDataReport.reportPlayerInit(newPlayInfo);
        mPlayInfo = newPlayInfo;
        loadImage(newPlayInfo);
        // loadImage gets the parameters first, and cast control is requested, clearing its flag,
        // before the photo load begins.
        requestCastControl(newPlayInfo);
        // Mirror casts pass the play URL to loadCachePhoto; every other cast type goes to
        // loadNetPhoto.
        if (newPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            showCachePhoto(newPlayInfo.getPlayUrl());
        } else {
            showNetPhoto(newPlayInfo.getPlayUrl());
        }
    }

    public void downloadPhoto() {
        SinkLog.i(TAG, "downloadPhoto");
        // Saves the photo at the current play URL through the shared downloader, passing this view
        // along; mPlayInfo must already have been set by setPlayInfo.
        PhotoDownloader.getInstance().downloadPhoto(mPlayInfo.getPlayUrl(), this);
    }


    public void onPictureInPictureModeChanged(boolean isPip, Configuration newConfig) {

    }

    @Override
    public void onLoadSuccess() {
        SinkLog.i(TAG, "onLoadSuccess ");
        // The success report comes first so isReportSuccess is already true when showImage runs
        // and when a later startPhotoByCastControl checks it.
        reportSuccess();
        UILife.getInstance().dismiss();
        mCurrentState = 3;
        // Here the image is shown on load success alone, without waiting for the cast-control
        // flag.
        showImage();
        // The save tip appears only while the shared static flag allows it; clearing it stops
        // later photos from showing the tip until other code sets it back.
        if (Switch.getInstance().isPhotoSaveEnable() && PhotoSaveTipView.isAllowPhotoSaveTip) {
            PhotoSaveTipView.getInstance(mContext).show(0, this);
            PhotoSaveTipView.isAllowPhotoSaveTip = false;
        }
    }

    @Override
    public void onLoadFailed() {
        SinkLog.i(TAG, "onLoadFailed ");
        // reportFailed runs after the error UI and sends no failure report if this photo already
        // reported success.
        showErrorTip();
        reportFailed();
        UILife.getInstance().dismiss();
        mCurrentState = -1;
    }

    public void startPhotoByCastControl() {
        SinkLog.i(TAG, "startPhotoByCastControl");
        isCastControlSuccess = true;
        // If the load has not succeeded yet, showImageView only logs; onLoadSuccess later shows
        // the image on its own.
        showImageView();
    }

    private void requestCastControl(OutParameters newPlayInfo) {
        SinkLog.i(TAG, "requestCastControl");
        isCastControlSuccess = false;
        ControlManager.getInstance().hpplayControlCast(newPlayInfo, 0);
        ControlManager.getInstance().cibnControlCast(newPlayInfo);
    }

    private void showCachePhoto(String filePath) {
        SinkLog.i(TAG, "showCachePhoto");
        // Clearing the success flag per load means a failure of this photo is reported even when
        // the previous photo succeeded.
        isReportSuccess = false;
        mCurrentState = 1;
        loadCachePhoto(filePath);
    }

    private void showNetPhoto(String filePath) {
        mCurrentState = 1;
        isReportSuccess = false;
        loadNetPhoto(filePath);
    }

    private void showImageView() {
        if (isReportSuccess && isCastControlSuccess) {
            SinkLog.i(TAG, "showImageView");
            UILife.getInstance().dismiss();
            showImage();
        } else {
            // Logs both flags so a missing success report and a missing cast-control grant can be
            // told apart.
            SinkLog.i(TAG, "showImageView r/c:" + isReportSuccess + "/" + isCastControlSuccess);
        }
    }

    // 显示失败
    private void showErrorTip() {
        showError();
        // The toast is limited to URL casts; other cast types only get showError.
        if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_URL) {
            if (mContext != null) {
                String errorString = Resource.getString("KEY_photo_play_error");
                LeboToast.show(mContext, errorString, LeboToast.LENGTH_LONG);
            }
        }
    }

    public int getState() {
        return mCurrentState;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
    }

    public boolean handleKeyEvent(KeyEvent event) {
        return responseKeyEvent(event);
    }

    public boolean responseKeyEvent(KeyEvent event) {
        if (Utils.isCenterKey(event)) {
            // Matching a repeat count of exactly 10 fires the download once per hold, after ten
            // auto-repeats, not on every repeat.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 10) {
                SinkLog.i(TAG, "responseKeyEvent,long press center key");
                if (Switch.getInstance().isPhotoSaveEnable()) {
                    downloadPhoto();
                }
            }
        }
        // Always false, so the caller never treats the key as consumed, even after starting a
        // download.
        return false;
    }

    private void reportSuccess() {
        isReportSuccess = true;
        CastDataReport.reportPhotoSuccess(mPlayInfo);
        // 协议为6时通知桥接端开始播放
        if (mPlayInfo != null && mPlayInfo.protocol == Bridge.PROTOCOL_LELINK2 && mBridgeContext.bridge != null) {
            // The bridge call is skipped when no bridge is registered, so the data report still
            // goes out without one.
            mBridgeContext.bridge.start(mPlayInfo.getKey());
        }
    }

    private void reportFailed() {
        //如果已经上报过播放成功的话，播放失败就不上报了
        if (isReportSuccess) {
            SinkLog.i(TAG, "reportFailed photo ignore, reason is reported success");
        } else {
            CastDataReport.reportPhotoFailed(mPlayInfo);
        }
        // 协议为6，或协议为5且来自LEBODLNA时通知桥接端停止
        if (mPlayInfo != null && (
                mPlayInfo.protocol == Bridge.PROTOCOL_LELINK2
                        || (mPlayInfo.protocol == Bridge.PROTOCOL_DLNA &&
                        !TextUtils.isEmpty(mPlayInfo.userAgent) &&
                        mPlayInfo.userAgent.contains("LEBODLNA")))
                && mBridgeContext.bridge != null) {
            // A failure after an earlier success still stops the bridge; only the data report is
            // suppressed.
            mBridgeContext.bridge.stop(mPlayInfo.getKey(), false);
        }
    }

    /**
     * Synchronized on this view; nothing is sent without a play info, a non-empty key and a
     * registered bridge.
     */
    private synchronized void sendStop(boolean forceStopConnect) {
        SinkLog.i(TAG, "sendStop forceStopConnect: " + forceStopConnect);
        if (mPlayInfo != null && !TextUtils.isEmpty(mPlayInfo.getKey()) && mBridgeContext.bridge != null) {
            mBridgeContext.bridge.stop(mPlayInfo.getKey(), forceStopConnect);
        }
    }

    public void release() {
        SinkLog.i(TAG, "release ");
        // The bridge is stopped and the save UI, downloader and image view are released before the
        // end report and the reset to state 0.
        sendStop(false);
        releasePhotoSave();
        dismissImageView();
        CastDataReport.reportPhotoEnd(mPlayInfo);
        mCurrentState = 0;
    }

    public void releasePhotoSave() {
        // Dismisses and releases the shared tip view, then releases the shared downloader, which
        // affects every other user of these singletons.
        PhotoSaveTipView.getInstance(mContext).dismiss();
        PhotoSaveTipView.getInstance(mContext).release();
        PhotoDownloader.getInstance().release();
    }
}
