/*
 * Base class for a photo display. setPlayInfo stores the play info, lets the subclass pick its
 * views, and requests cast control. It then starts a cached load for castType 2 or a network load
 * otherwise, through subclass hooks. Load results arrive through the PhotoLoadListener methods,
 * which report through CastDataReport and the protocol's play-state callback, dismiss the UI
 * session overlay and update playState. playState is 1 when a load starts, 3 on success, -1 on
 * failure and 0 after release.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.PhotoDownloadManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

/**
 * photo control view
 */
public abstract class PhotoView extends FrameLayout implements PhotoLoadListener, ISurfaceViewActiveControl {
    private final String TAG = "PhotoView";


    protected PhotoLoadListener callback;
    protected OutParameters playInfo;
    /**
     * loaded is set only by reportPlaySuccess and cleared when a new load starts. It stops a later
     * failure from being reported after a success, and it gates tryShowImageView.
     */
    private boolean loaded = false;
    private boolean startedByCast = false;
    private Context context;
    private ProtocolManager protocolManager = ProtocolManager.getInstance();
    private int playState = 0;//播放图片的状态

    private long startTime = 0L;


    public PhotoView(Context context) {
        super(context);
        this.context = context;
        initView(context);
        setCallback(this);
    }


    public abstract void initView(Context context);

    public abstract void loadImage(OutParameters playInfo);

    public abstract void showLocalPhoto(String localPath);

    public abstract void showNetPhoto(String url);

    //设置加载回调
    public void setCallback(PhotoLoadListener listener) {
        callback = listener;
    }

    //设置播放信息，请求投屏控制并显示图片
    public void setPlayInfo(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.w(TAG, "setPlayInfo invalid");
            return;
        }
        // playInfo is stored before loadImage and requestCastControl, so both the subclass and
        // later callbacks can see it. loadImage runs before the show call so the subclass has
        // picked its target view. For castType 2 the play URL is passed on as a local path.
        CastDataReport.reportPlayerInit(playInfo);
        this.playInfo = playInfo;
        loadImage(playInfo);
        requestCastControl(playInfo);//请求投屏控制
        if (playInfo.castType == 2) {
            showCachePhoto(playInfo.getPlayUrl());
        } else {
            showPlayUrl(playInfo.getPlayUrl());

        }
    }

    public abstract int scale(float scale);

    public abstract int rotate(int constantCode, long duration);

    public abstract int getRotationDegrees();

    public abstract void showImageView();

    public abstract void showErrorTip();

    public abstract void dismissImageView();


    //下载网络图片
    public void downloadPhoto() {
        SinkLog.i(TAG, "downloadPhoto");
        // setPlayInfo must have run first, because playInfo is dereferenced here. This view is
        // passed as the download's listener.
        PhotoDownloadManager.getInstance().download(playInfo.getPlayUrl(), this);
    }

    //成功执行回调函数并进行显示界面
    @Override
    public void onLoadSuccess() {
        SinkLog.i(TAG, "onLoadSuccess ");
        // loaded is set first, so a failure callback that arrives afterwards is not reported as a
        // failed play. The save tip appears only when a logo path exists and the static
        // needShowTip flag is set. The flag is then cleared, so later photos do not show the tip
        // again.
        reportPlaySuccess();
        UISession.getInstance().dismiss();
        playState = 3;
        showImageView();///把图片显示到界面上
        if (CloudSwitch.getInstance().hasLogoPath()) {
            if (PhotoSaveTipView.needShowTip) {
                PhotoSaveTipView.getInstance(context).show(0, this);
                PhotoSaveTipView.needShowTip = false;
            }

        }
    }

    @Override
    public void onLoadFailed() {
        SinkLog.i(TAG, "onLoadFailed ");
        // The error tip and the toast are shown before reporting. playState becomes -1 even if a
        // success was reported earlier.
        handleLoadFailed();
        reportPlayFailed();
        UISession.getInstance().dismiss();
        playState = -1;
    }

    public void startPhotoByCastControl() {
        SinkLog.i(TAG, "startPhotoByCastControl");
        // tryShowImageView shows the image only if loading has also succeeded; otherwise it just
        // logs both flags.
        startedByCast = true;
        tryShowImageView();
    }

    //请求投屏控制
    private void requestCastControl(OutParameters playInfo) {
        SinkLog.i(TAG, "requestCastControl");
        // This flag is cleared for every new play info, so an earlier cast-control start does not
        // carry over to the next photo.
        startedByCast = false;
        ControlManager.getInstance().hpplayControlCast(playInfo, 0);
        ControlManager.getInstance().cibnControlCast(playInfo);
    }

    //显示缓存中的图片
    private void showCachePhoto(String localPath) {
        SinkLog.i(TAG, "showCachePhoto");
        loaded = false;
        playState = 1;
        showLocalPhoto(localPath);
    }

    private void showPlayUrl(String url) {
        playState = 1;
        loaded = false;
        showNetPhoto(url);
    }

    //显示图片
    private void tryShowImageView() {
        if (loaded && startedByCast) {//加载成功并且进行了投送
            SinkLog.i(TAG, "showImageView");
            UISession.getInstance().dismiss();//把进入中的动画关闭
            showImageView();
        } else {
            SinkLog.i(TAG, "showImageView r/c:" + loaded + "/" + startedByCast);
        }
    }

    //显示错误提示
    private void handleLoadFailed() {
        showErrorTip();
        // The toast appears only for castType 1; other cast types get just the subclass's error
        // tip.
        if (playInfo != null && playInfo.castType == 1
                && context != null) {
            ToastHelper.showToast(context, Resource.getString("KEY_photo_play_error"),
                    ToastHelper.defaultMode);
        }
    }

    public int getPlayState() {
        return playState;
    }


    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
    }


    public void onRotationChanged(boolean isScreenRotationOn, Configuration newConfig) {

    }

    //父类实现按键的回调
    public boolean onKeyEvent(KeyEvent keyEvent) {
        return responseKeyEvent(keyEvent);
    }


    //长按确认键时下载图片
    public boolean responseKeyEvent(KeyEvent keyEvent) {
        if (Utils.isCenterKey(keyEvent)) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                // A held key has a repeat count of 10 on exactly one ACTION_DOWN, the eleventh, so
                // one long press triggers at most one download.
                if (keyEvent.getRepeatCount() == 10) {
                    SinkLog.i(TAG, "responseKeyEvent,long press center key");
                    if (CloudSwitch.getInstance().hasLogoPath())
                        downloadPhoto();
                }
            }
        }
        return false;
    }

    private void reportPlaySuccess() {
        loaded = true;
        CastDataReport.reportPhotoSuccess(playInfo);
        // Only protocol 6 sends a start to the play-state callback.
        if (playInfo != null && playInfo.protocol == 6) {
            if (protocolManager.playStateCallback != null) {
                protocolManager.playStateCallback.start(playInfo.getKey());
            }
        }
    }

    private void reportPlayFailed() {
        if (loaded) {
            SinkLog.i(TAG, "reportFailed photo ignore, reason is reported success");
        } else {
            CastDataReport.reportPhotoFailed(playInfo);
        }
        // For protocol 6, or protocol 5 with a user agent containing "LEBODLNA", a stop without
        // force goes to the play-state callback. A null playInfo skips this step.
        if (playInfo == null) {
        } else if (playInfo.protocol == 6 ||
                (playInfo.protocol == 5 && !TextUtils.isEmpty(playInfo.userAgent)
                        && playInfo.userAgent.contains("LEBODLNA"))) {
            if (protocolManager.playStateCallback != null) {
                protocolManager.playStateCallback.stop(playInfo.getKey(), false);
            }
        }
    }


    /**
     * This is synchronized, and it sends nothing when there is no play info or its key is empty.
     */
    private synchronized void sendStop(boolean force) {
        SinkLog.i(TAG, "sendStop forceStopConnect: " + force);
        if (playInfo != null && !TextUtils.isEmpty(playInfo.getKey())) {
            if (protocolManager.playStateCallback != null) {
                protocolManager.playStateCallback.stop(playInfo.getKey(), force);
            }
        }
    }

    //释放图片显示并停止投屏
    public void release() {
        SinkLog.i(TAG, "release ");

        // The stop is sent before the tips and the subclass display are torn down, and playState
        // returns to 0 last.
        sendStop(false);
        releaseTipViews();
        dismissImageView();
        CastDataReport.reportPhotoEnd(playInfo);
        playState = 0;
    }

    public void releaseTipViews() {
        PhotoSaveTipView.getInstance(context).dismiss();
        PhotoSaveTipView.getInstance(context).animateOut();
        PhotoDownloadManager.getInstance().release();
    }

}
