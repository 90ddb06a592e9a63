/*
 * Hosts a mirror-cast video player inside a RelativeLayout and turns player events into status
 * reports and stop or complete messages for the cast protocol bridge. After construction, init
 * must be called: for a mirror video cast it checks that the device can decode, then builds the
 * PlayerView, an overlay controller and a MirrorHeart reporter. The size-change, error and
 * completion callbacks update mFinishReason and the report state. stopCast can be reached from
 * completion, onStop, onDestroy or detachment; it stops playback, sends one stop or complete
 * message chosen by that reason, then releases the reporter. The flags isStopCast, isSendStop and
 * isReleased make each of those steps run at most once.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.cloud.MirrorHeart;
import com.hpplay.sdk.sink.middleware.MediaControllerProcessor;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.ErrorFormat;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.bandwidth.BandWidth;
import com.hpplay.sdk.sink.util.bandwidth.MirrorBandWidth;

public class PopMirrorController extends RelativeLayout {
    private static final String TAG = "PopMirrorController";
    /**
     * Finish reasons stored in mFinishReason; stopCast and forceStopConnect read it to choose
     * between a complete message and a stop that may or may not drop the connection.
     */
    public static final int FINISH_DEFAULT = 0;
    public static final int FINISH_USER_INTERRUPT = 1;
    public static final int FINISH_PROTOCOL_INTERRUPT = 2;
    public static final int FINISH_COMPLETE = 3;
    public static final int FINISH_ERROR = 4;
    public static final int FINISH_INTERNAL_CHANGE = 5;
    int mFinishReason = FINISH_DEFAULT;
    private Context mContext;
    private PlayerView mVideoView;
    private Session mSession = Session.getInstance();
    private BridgeContext mBridgeContext = BridgeContext.getInstance();
    private RelativeLayout mPlayerContainer;
    private AbsControllerView mMediaController;
    OutParameters mPlayInfo;
    MirrorHeart mMirrorHeart;
    private OutParameters mReportBean;
    /**
     * Counts every size callback, including zero-sized ones; the count is only logged.
     */
    int sizeChangeCount = 0;
    private BandWidth mBandWidth;
    private boolean isSendStop = false;//发送过stop消息
    /**
     * Set when the first positive size arrives, so the success report runs once per controller;
     * reportVideoFailed also reads it to skip URL casts that already succeeded.
     */
    boolean isReportSuccess = false;
    private boolean isStopCast = false;
    private boolean isReleased = false;
    private boolean isFinished = false;

    /**
     * Only stores the arguments; no views are built until init runs.
     */
    public PopMirrorController(Context context, OutParameters playInfo) {
        super(context);
        mContext = context;
        mPlayInfo = playInfo;
       SinkLog.i(TAG, "dispatch mPlayInfo out:" + System.identityHashCode(mPlayInfo));
    }

    public void init() {
        if (mPlayInfo == null) {
            return;
        }
        SinkLog.i(TAG, "init castType:" + mPlayInfo.castType + " mimeType:" + mPlayInfo.mimeType);
        // Only a mirror cast of video gets a player; other cast and mime types leave the layout
        // empty.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            mPlayerContainer = new RelativeLayout(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mPlayerContainer, params);
            String errorCode = null;
            // Playback needs API level 16 and a MediaCodec; otherwise an error code goes to
            // makeMirrorError and no player is created, so mVideoView stays null and stopVideo and
            // updateDisplay do nothing.
            if (Build.VERSION.SDK_INT < 16) {
                errorCode = "100102002";
            } else if (!DeviceUtils.isMediaCodecExist()) {
                errorCode = "100102003";
            }
            if (errorCode != null) {
                makeMirrorError(errorCode, -1);
                return;
            }
            initMirrorPlayer();
        }
    }

    private void initMirrorPlayer() {
        SinkLog.i(TAG, "initMirrorPlayer performance");
        // The video view fills mPlayerContainer and requests focus so that it receives key events.
        mVideoView = new PlayerView(mContext, mPlayInfo);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mVideoView.setFocusable(true);
        mVideoView.setFocusableInTouchMode(true);
        mVideoView.requestFocus();
        mPlayerContainer.addView(mVideoView, params);
        // The test-build label is added after the video view in the same container, so it draws
        // above the video.
        checkSdkChannel();
        mVideoView.setPlayInfo(mPlayInfo);
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnVideoSizeChangeListener(mOnVideoSizeChangedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        // This bandwidth tracker is shared with the heartbeat reporter started below.
        mBandWidth = new MirrorBandWidth();
        // Repeats init's cast check, so the controller and heartbeat exist only for mirror video;
        // the controller is added to this layout rather than to mPlayerContainer, so it draws over
        // the video.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            mMediaController = MediaControllerProcessor.getMediaController(mContext, mPlayInfo);
            LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mMediaController, params1);
            mVideoView.setControllerView(mMediaController);
            mMirrorHeart = new MirrorHeart();
            mMirrorHeart.startReport(mPlayInfo, mBandWidth);
        }
    }

    private void checkSdkChannel() {
        SinkLog.i(TAG, "checkSdkChannel " + ConfigControl.isTestBuild);
        // In test builds a red text label is pinned near the bottom-left of the player container,
        // with margins scaled through Utils.getRelativeWidth.
        if (ConfigControl.isTestBuild){
            TextView textView = CreateUtils.createLogo(mContext, "此版本仅供测试，请勿正式集成", Utils.getRelativeWidth(25));
            textView.setTextColor(0xffff0000);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = Utils.getRelativeWidth(100);
            params.leftMargin = Utils.getRelativeWidth(30);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mPlayerContainer.addView(textView, params);
        }
    }

    IPlayer.OnPreparedListener mOnPreparedListener = new IPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IPlayer mp) {
            SinkLog.i(TAG, "onPreparedListener onPrepared performance");
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        if (mVideoView != null) {
            mVideoView.onConfigurationChanged(newConfig);
        }
    }

    IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new IPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IPlayer mp, int width, int height) {
            sizeChangeCount++;
            SinkLog.i(TAG, "onVideoSizeChangedListener onVideoSizeChanged performance " + width + "/" + height + "  " + sizeChangeCount);
            // The heartbeat receives every size, including zero, before the checks below.
            if (mMirrorHeart != null) {
                mMirrorHeart.setResolution(width, height);
            }
            if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                // Zero or negative sizes skip the success report and the MirrorFixer handling, but
                // they are still sent in the size-changed notification.
                if (width > 0 && height > 0) {
                    if (!isReportSuccess) {
                        reportVideoSuccess(width, height);
                    }
                    // A valid size settles MirrorFixer: if the play info counts as fixed, the
                    // device is saved, and the fixer is released in either case.
                    MirrorFixer mirrorFixer = MirrorFixer.getInstance();
                    if (mirrorFixer != null) {
                        if (mirrorFixer.isFixed(mPlayInfo)) {
                            mirrorFixer.saveFixedDevice(mPlayInfo);
                        }
                        //镜像修复只使用一次
                        MirrorFixer.release();
                    }
                }
            }
            // Every size change, valid or not, is forwarded to ServerTaskManager as a size-changed
            // cast event carrying the new width and height.
            CastInfo castInfo = CreateUtils.createCastInfo(mPlayInfo, CastInfo.TYPE_SIZE_CHANGED);
            castInfo.sizeInfo = new CastInfo.SizeInfo();
            castInfo.sizeInfo.width = width;
            castInfo.sizeInfo.height = height;
            SinkLog.i(TAG, "notifySizeChanged " + castInfo.sizeInfo.width + "/" + castInfo.sizeInfo.height);
            ServerTaskManager.getInstance().onCast(0, castInfo);
        }
    };

    IPlayer.OnErrorListener mOnErrorListener = new IPlayer.OnErrorListener() {
        @Override
        public boolean onError(IPlayer mp, int what, int extra) {
            SinkLog.i(TAG, "onError");
            // Only mirror casts turn player errors into a formatted error code; extra is passed
            // through unchanged, and an extra of 1 makes makeMirrorError report the error without
            // marking the session finished.
            if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                makeMirrorError(ErrorFormat.formatMirrorError(what), extra);
            }
            return false;
        }
    };

    IPlayer.OnCompletionListener mOnCompletionListener = new IPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IPlayer mp) {
            // The reason is set before stopCast so that the bridge receives a complete message
            // rather than a stop.
            mFinishReason = FINISH_COMPLETE;
            stopCast();
        }
    };

    IPlayer.OnInfoListener mOnInfoListener = new IPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IPlayer mp, int what, int extra) {
            return false;
        }
    };

    protected void onResume() {
        SinkLog.i(TAG, "onResume");
    }


    protected void onPause() {
        SinkLog.i(TAG, "onPause");
    }


    /**
     * onStop and onDestroy both call stopCast; the isStopCast flag makes the second call a no-op.
     */
    protected void onStop() {
        SinkLog.i(TAG, "onStop");
        stopCast();
    }

    protected void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        stopCast();
        CreateUtils.removePlayInfo(mPlayInfo);
    }

    /**
     * Runs once; later calls from onStop, onDestroy, completion or detachment only log.
     * forceStopConnect is computed first, then the video stops, the finish reason picks the
     * arguments for sendStop, and the reporter is released. For example, FINISH_COMPLETE leads to
     * sendStop(true, false), which sends complete, while FINISH_USER_INTERRUPT leads to
     * sendStop(false, true), which stops and drops the connection.
     */
    final void stopCast() {
        if (isStopCast) {
            SinkLog.w(TAG, "stopCast ignore, already stopped");
            return;
        }
        isStopCast = true;
        SinkLog.i(TAG, "stopCast mFinishReason: " + mFinishReason);
        boolean forceStopConnect = forceStopConnect();
        stopVideo();
        switch (mFinishReason) {
            case FINISH_USER_INTERRUPT:
                //用户停止，不显示错误页面, 仅发送通知
                sendStop(false, forceStopConnect);
                break;
            case FINISH_INTERNAL_CHANGE:
            case FINISH_ERROR:
                sendStop(false, forceStopConnect);
                break;
            case FINISH_COMPLETE:
                //自然播放结束不断开连接
                sendStop(true, forceStopConnect);
                break;
            default:
                sendStop(false, forceStopConnect);
                break;
        }
        release();
    }

    /**
     * True for any reason other than complete, internal change and error, but an error on
     * PROTOCOL_LELINK_FP also forces a disconnect. For example, FINISH_ERROR gives false on other
     * protocols and true on PROTOCOL_LELINK_FP.
     */
    private boolean forceStopConnect() {
        //关闭时是否强制断开连接,制播结束不断开连接
        boolean forceStopConnect = mFinishReason != FINISH_COMPLETE
                && mFinishReason != FINISH_INTERNAL_CHANGE
                && mFinishReason != FINISH_ERROR;
        if (mPlayInfo.protocol == Bridge.PROTOCOL_LELINK_FP && mFinishReason == FINISH_ERROR) {
            forceStopConnect = true;
        }
        return forceStopConnect;
    }

    /**
     * The isReleased guard closes the heartbeat report only once; when stopCast calls this after
     * an earlier direct release, the call has no effect.
     */
    public void release() {
        SinkLog.i(TAG, "release " + isReleased);
        if (isReleased) {
            return;
        }
        isReleased = true;
        if (mMirrorHeart != null) {
            mMirrorHeart.closeReport();
        }
    }

    public void stopVideo() {
        if (mVideoView != null) {
            mVideoView.stop();
        }
    }

    /**
     * Only records that finishing happened, and repeated calls just log; error paths reach it
     * through makeMirrorError.
     */
    public void finish() {
        SinkLog.i(TAG,"finish " + isFinished);
        if (isFinished) {
            return;
        }
        isFinished = true;
    }

    /**
     * Sends at most one message to the bridge per controller: complete for a natural end,
     * otherwise stop with the disconnect flag. The flag is raised even when no bridge is set, so
     * nothing is sent later in that case.
     */
    private void sendStop(boolean isComplete, boolean forceStopConnect) {
        if (isSendStop) {
            SinkLog.w(TAG, "sendStop ignore, already send");
            return;
        }
        SinkLog.i(TAG, "sendStop complete: " + isComplete + "  forceStopConnect: "+forceStopConnect);
        isSendStop = true;
        if (mBridgeContext.bridge != null) {
            if (isComplete) {
                mBridgeContext.bridge.complete(mPlayInfo.getKey());
            } else {
                mBridgeContext.bridge.stop(mPlayInfo.getKey(), forceStopConnect);
            }
        }
    }

    /**
     * Reports the error code first. An extra of 1 stops there; any other value sets FINISH_ERROR
     * and calls finish. init passes -1, so a missing decoder always sets FINISH_ERROR.
     */
    final void makeMirrorError(String errorCode, int extra) {
        reportVideoFailed(errorCode);
        if (extra == 1) {
            return;
        }
        mFinishReason = FINISH_ERROR;
        finish();
    }

    /**
     * Consumes no keys: it always returns false, leaving the event to the host.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return false;
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    /**
     * Only raises isReportSuccess, which limits the size listener to one call of this method and
     * lets reportVideoFailed skip URL casts.
     */
    final void reportVideoSuccess(int width, int height) {
        SinkLog.i(TAG, "reportVideoSuccess");
        isReportSuccess = true;

    }

    private void reportVideoFailed(String errorCode) {
        SinkLog.i(TAG, "reportVideoFailed");
        // A URL cast that has already reported success is not also reported as failed.
        if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_URL && isReportSuccess) {
            SinkLog.i(TAG, "reportVideoFailed ignore, reason is reported success");
            return;
        }

    }

    /**
     * Detaching from the window ends the cast as onDestroy does, so a view removed without
     * lifecycle calls still stops playback and notifies the bridge.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SinkLog.i(TAG, "onDetachedFromWindow");
        stopCast();
        CreateUtils.removePlayInfo(mPlayInfo);
    }


    /**
     * Asks the video view to reapply its display; does nothing before the player exists.
     */
    public void updateDisplay() {
        SinkLog.i(TAG, "updateDisplay");
        if (mVideoView != null){
            mVideoView.setDisplay();
        }
    }
}
