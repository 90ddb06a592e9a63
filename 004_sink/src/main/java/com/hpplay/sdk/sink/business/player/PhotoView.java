/*
 * Base for photo players. setPlayInfo stores the parameters, lets the subclass prepare its view,
 * asks for cast control and then loads either a local file (castType 2) or a remote url.
 * Subclasses report the outcome through the listener, which defaults to this view, so onStart or
 * onStop update the state, report the result and notify the cast callback. release stops the
 * session and sets the state back to 0.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.cloud.CastDataReporter;
import com.hpplay.sdk.sink.cloud.SwitchManager;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.PhotoDownloader;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

public abstract class PhotoView extends FrameLayout implements PlaybackStateCallback, ISurfaceViewActiveControl {
    private final String logTag = "PhotoView";
    /**
     * Shared with subclasses; null until the first non-null setPlayInfo.
     */
    protected OutParameters outParameters;
    private Context context;
    protected PlaybackStateCallback listener;
    private boolean isLoaded = false;
    private boolean isCastControl = false;
    private ProtocolManager protocolManager = ProtocolManager.getInstance();
    private int state = 0;//0 默认状态，1 准备阶段，3 播放中，-1 加载失败
    private long startTime = 0;

    public PhotoView(Context context) {
        super(context);
        this.context = context;
        // initView runs here, before the subclass's field initializers, so a subclass field set in
        // initView must not have an initializer or it is overwritten.
        initView(context);
        setListener(this);
    }

    public void setListener(PlaybackStateCallback listener) {
        this.listener = listener;
    }

    /**
     * 设置播放参数
     */
    public void setPlayInfo(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(logTag, "setPlayInfo invalid");
            return;
        }
        CastDataReporter.reportPlayerInit(playInfo);
        outParameters = playInfo;
        // loadImageView must come before the load calls below, because the subclass chooses the
        // target view there.
        loadImageView(playInfo);
        requestCastControl(playInfo);
        // castType 2 loads the url as a cached local file; any other type loads it as a remote
        // url.
        if (playInfo.castType == 2) {
            showCachePhoto(playInfo.getPlayUrl());
        } else {
            showRemotePhoto2(playInfo.getPlayUrl());
        }
    }

    public void downloadPhoto() {
        SinkLog.i(logTag, "downloadPhoto");
        // Needs outParameters to be set; the downloader gets this view as its second argument.
        PhotoDownloader.getInstance().download(outParameters.getPlayUrl(), this);
    }

    /**
     * 加载成功
     */
    @Override
    public void onStart() {
        SinkLog.i(logTag, "onLoadSuccess ");
        reportLoadSuccess();
        BusinessManager.getInstance().dismiss();
        state = 3;
        showImageView();
        // shouldShowTip is static and is cleared after the tip is shown, so later photos skip the
        // tip unless the flag is set again.
        if (SwitchManager.getInstance().hasAppKey() && PhotoSaveTipView.shouldShowTip) {
            PhotoSaveTipView.getInstance(context).show(0, this);//弹出提示框
            PhotoSaveTipView.shouldShowTip = false;
        }
    }

    @Override
    public void onStop() {
        SinkLog.i(logTag, "onLoadFailed ");
        showLoadError();
        reportLoadFailed();
        BusinessManager.getInstance().dismiss();
        state = -1;
    }

    public void startPhotoByCastControl() {
        SinkLog.i(logTag, "startPhotoByCastControl");
        isCastControl = true;
        tryShowImageView();
    }

    /**
     * Clears isCastControl, so startPhotoByCastControl must run again for this photo before
     * tryShowImageView can show it.
     */
    private void requestCastControl(OutParameters playInfo) {
        SinkLog.i(logTag, "requestCastControl");
        isCastControl = false;
        ControlManager.getInstance().updateState(playInfo, 0);
        ControlManager.getInstance().requestControl(playInfo);
    }

    /**
     * 加载投屏图片
     */
    private void showCachePhoto(String url) {
        SinkLog.i(logTag, "showCachePhoto");
        isLoaded = false;
        state = 1;
        showLocalPhoto(url);
    }

    /**
     * 加载网络图片
     */
    private void showRemotePhoto2(String url) {
        state = 1;
        isLoaded = false;
        showRemotePhoto(url);
    }

    /**
     * 加载完成且获得投屏控制后显示图片
     */
    private void tryShowImageView() {
        // Shows only when the image has loaded and cast control has arrived; if control comes
        // first, this call only logs.
        if (isLoaded && isCastControl) {
            SinkLog.i(logTag, "showImageView");
            BusinessManager.getInstance().dismiss();
            showImageView();
        } else {
            SinkLog.i(logTag, "showImageView r/c:" + isLoaded + "/" + isCastControl);
        }
    }

    private void showLoadError() {
        showErrorTip();
        // The toast appears only for castType 1; other types get just the error image.
        if (outParameters != null && outParameters.castType == 1) {
            if (context != null) {
                String msg = Resource.getString("KEY_photo_play_error");
                ToastUtil.showToast(context, msg, ToastUtil.TYPE_ERROR);
            }
        }
    }

    public abstract int rotate(int degreeAngle, long duration);

    public abstract int getRotationAngle();

    public abstract int scale(float diff);

    public abstract void initView(Context context);

    /**
     * 准备显示图片的视图
     */
    public abstract void loadImageView(OutParameters info);

    public abstract void showImageView();

    public abstract void showErrorTip();

    public abstract void dismissImageView();

    public abstract void showLocalPhoto(String url);

    public abstract void showRemotePhoto(String url);

    public int getState() {
        return state;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(logTag, "onConfigurationChanged");
    }


    public void onScreenChanged(boolean isLandscape, Configuration newConfig) {
    }

    public boolean handleKeyEventCompat(KeyEvent event) {
        return handleKeyEvent(event);
    }


    public boolean handleKeyEvent(KeyEvent event) {
        if (SinkUtils.isConfirmKey(event)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Acts only on the ACTION_DOWN whose repeat count is exactly 10, so holding the
                // key triggers one download rather than one per repeat.
                if (event.getRepeatCount() == 10) {// 长按确认键
                    SinkLog.i(logTag, "responseKeyEvent,long press center key");
                    if (SwitchManager.getInstance().hasAppKey()) {
                        downloadPhoto();
                    }
                }
            }
        }
        return false;
    }

    private void reportLoadSuccess() {
        isLoaded = true;
        CastDataReporter.reportPhotoSuccess(outParameters);
        // The cast callback's start is sent only for protocol 6.
        if (outParameters != null && outParameters.protocol == 6
                && protocolManager.castCallback != null) {
            protocolManager.castCallback.start(outParameters.getKey());
        }
    }

    private void reportLoadFailed() {
        // A failure after a reported success is not reported again, so each load counts as either
        // a success or a failure.
        if (isLoaded) {
            SinkLog.i(logTag, "reportFailed photo ignore, reason is reported success");
        } else {
            CastDataReporter.reportPhotoFailed(outParameters);
        }
        // Parsed as protocol 6, or protocol 5 with a user agent containing the fixed marker, and
        // in both cases a non-null callback.
        if (outParameters != null && ((outParameters.protocol == 6)
                || (outParameters.protocol == 5)
                && !TextUtils.isEmpty(outParameters.userAgent)
                && outParameters.userAgent.contains("LEBODLNA"))
                && protocolManager.castCallback != null) {
            protocolManager.castCallback.stop(outParameters.getKey(), false);
        }
    }

    private synchronized void sendStop(boolean isForceStopConnect) {
        SinkLog.i(logTag, "sendStop forceStopConnect: " + isForceStopConnect);
        // Skipped when there are no parameters, the key is empty or there is no callback.
        if (outParameters != null && !TextUtils.isEmpty(outParameters.getKey()) && protocolManager.castCallback != null) {
            protocolManager.castCallback.stop(outParameters.getKey(), isForceStopConnect);
        }
    }

    public void release() {
        SinkLog.i(logTag, "release ");
        // Order: stop the session, drop the save tip and any download, let the subclass dismiss
        // its view, then report the end.
        sendStop(false);
        clearSaveTip();
        dismissImageView();
        CastDataReporter.reportPhotoEnd(outParameters);
        state = 0;
    }

    public void clearSaveTip() {
        PhotoSaveTipView.getInstance(context).dismiss();
        PhotoSaveTipView.getInstance(context).reset();
        PhotoDownloader.getInstance().cancel();
    }

}
