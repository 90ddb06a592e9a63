/*
 * Hosts one cast session's playback surface as a RelativeLayout: it picks a photo, audio or video
 * path from the play info's cast type and mime type, optionally puts an ad in front, and layers
 * logo, menu, tip and middleware views over a player container. The constructor resolves the bean
 * used for reporting, and initPlayer builds the views. initVideoPlayer wires player listeners and
 * posts loading and play timeouts to a main-looper Handler, whose messages PlayHandlerCallback
 * receives. Key events pass through the settings fragment, ad, music, photo and tip handlers in
 * turn before the menu, scroll and back-key rules. Teardown runs onStop/onDestroy → stopCast →
 * stopPlayer/sendStop/release, and flags such as mStopped, mStopSent, mReleased and mFinished make
 * each of those steps run only once.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.auth.RightsManager;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.ads.bridge.AdBridge;
import com.hpplay.sdk.sink.business.ads.bridge.AdBridgeListener;
import com.hpplay.sdk.sink.business.ads.cloud.AdCloudCleaner;
import com.hpplay.sdk.sink.business.ads.cloud.AdCloudManager;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.player.InteractivePlayerView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoSurfaceView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.player.rotate.RotatePlayerView;
import com.hpplay.sdk.sink.business.route.BusinessRouter;
import com.hpplay.sdk.sink.business.view.LogoView;
import com.hpplay.sdk.sink.business.view.MenuView;
import com.hpplay.sdk.sink.business.view.MirrorTipView;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.business.view.PlayerChangeListener;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.cloud.CastDataReporter;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.cloud.MirrorHeartReporter;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SwitchManager;
import com.hpplay.sdk.sink.config.ChannelCheck;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.LoopModeControl;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.custom.CustomFactory;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.freead.FreeAdManager;
import com.hpplay.sdk.sink.middleware.MiddlewareFactory;
import com.hpplay.sdk.sink.middleware.MiddlewareManager;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.mirror.youme.YoumeEntrance;
import com.hpplay.sdk.sink.pass.DanmakuListener;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlayerFeatureSupport;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.store.UsbFunctionStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.CapabilityUtil;
import com.hpplay.sdk.sink.util.CastUtil;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.HandlerManager;
import com.hpplay.sdk.sink.util.IntentSender;
import com.hpplay.sdk.sink.util.KeyScrollHelper;
import com.hpplay.sdk.sink.util.PreloadCache;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.SinkUtils2;
import com.hpplay.sdk.sink.util.bandwidth.PlayStatsCollector;
import com.hpplay.sdk.sink.util.bandwidth.TrafficSampler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 播放控制类
 *
 */
public class PlayController extends RelativeLayout {
    private static final String TAG = "PlayController";
    private static final int ONE_MB = 1024 * 1024;
    /**
     * Finish reasons kept in mFinishReason; stopCast, shouldReportComplete, dispatchStopStatus and
     * releaseMusic branch on them, and no constant uses the value 6.
     */
    public static final int FINISH_NONE = 0;//初始值
    public static final int FINISH_USER_EXIT = 1;//用户退出
    public static final int FINISH_SERVER_ACK = 2;
    public static final int FINISH_COMPLETE = 3;//播放完成
    public static final int FINISH_PLAYER_ERROR = 4;//播放器发生错误
    public static final int FINISH_MUSIC_STOP = 5;//停止音频
    public static final int FINISH_BY_SERVER = 7;//Sink服务端事件停止
    public static final int FINISH_BACK_IN_AD = 8;//广告页返回键停止
    /**
     * Reset to FINISH_NONE by initPlayer, then set by the back key, handlePlayError,
     * dispatchErrorCode or setFinishReason before teardown reads it.
     */
    int mFinishReason = FINISH_NONE;
    Activity mActivity;
    /**
     * Shared session store; the constructor looks up the cached original play info here, and
     * initPhotoPlayer, loadPlayer and prepareVideoPlayer read its callbacks and pending text.
     */
    SessionManager mStore = SessionManager.getInstance();
    private BusinessEntity mEntity;
    private PlayerSetFragment mSetFragment;
    private ProtocolManager mProtocolManager = ProtocolManager.getInstance();

    private final long DELAY_3S = 3000L;

    MusicPlayController mMusicController;
    /**
     * Set only by initPhotoPlayer; when non-null it sends stopCast, configuration changes and
     * rotate/scale calls down the photo branch.
     */
    private PhotoView mPhotoView;
    public boolean mPaused = false;
    DanmakuController mPlayerController;
    private PlayerPositionReader mTrackController;
    private PassParser mPassController;
    AdBridge mAdProcessor;
    /**
     * Created by initVideoPlayer as a PlayerView or RotatePlayerView depending on the app
     * preference mode; most getters return -1 or 0 while it is null.
     */
    AbsPlayerView mPlayerView;
    MirrorTipView mMirrorTip;
    /**
     * Last orientation seen, so the mirror tip only hears about configuration changes that
     * actually change orientation.
     */
    private int mLastOrientation = 0;
    private RelativeLayout mContainer;
    /**
     * Bean passed to CastDataReporter: either the clone of the cached entry or the same object as
     * mPlayInfo, and updatePlayInfo later makes it that same object.
     */
    private OutParameters mReportBean;
    private FrameLayout mMenuContainer;
    /**
     * Pending URL decryption task from prepareVideoPlayer; cancelled when a new one starts and in
     * release.
     */
    private AsyncTask mLoadTask = null;
    /**
     * When true, dispatchErrorCode skips its fallback toast for error codes it has no explicit
     * case for.
     */
    boolean mErrorShown = false;
    /**
     * Makes handlePlayError act only on the first error per player setup; initVideoPlayer clears
     * it again.
     */
    private boolean mErrorReported = false;
    private LogoView mLogoView;
    private MenuView mMenuView;
    MirrorHeartReporter mCloudReporter;
    OutParameters mPlayInfo;
    PlayStatsCollector mStatsCollector;
    int mVideoWidth;
    int mVideoHeight;
    int mErrorCount = 0;
    /**
     * Message codes posted to mHandler and received by PlayHandlerCallback; release and stopPlayer
     * remove them by these values, so each must stay distinct.
     */
    private final int MSG_MIRROR_CHECK = 0;
    private final int MSG_LOADING_TIMEOUT = 1;
    private final int MSG_INIT_DELAY = 2;
    private final int MSG_PLAY_TIMEOUT = 3;
    /**
     * 加载图动效延迟显示
     */
    private final int MSG_HEARTBEAT = 4;
    /**
     * Posted by startHeartbeat after the preference-defined loading image time; removing first
     * keeps at most one pending.
     */
    private final int MSG_SPARE_K = 5;
    private final int MSG_CANCEL_PENDING = 100;
    private final int MSG_SPARE_M = 200;
    private final int MSG_TIME_PLAY_AD = 300;
    /**
     * Timeout lengths in milliseconds used for loading and play timeouts; DELAY_10S, DELAY_30S and
     * DELAY_60S are picked by initVideoPlayer and showLoadingText.
     */
    private final int DELAY_10S = 10 * 1000;
    private final int DELAY_60S = 60 * 1000;
    private final int DELAY_30S = 30 * 1000;
    private final int DELAY_1S = 1000;
    /**
     * Set by reportStartResult; once true, later failures of castType 1 sessions are not reported,
     * and onDestroy skips uploadErrorLog.
     */
    boolean mSuccessReported;
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms
     * finishes the activity.
     */
    private long mLastBackPressTime = 0;
    /**
     * Guards sendStop so the protocol callback receives at most one stop or complete per
     * controller.
     */
    private boolean mStopSent = false;
    /**
     * Guards stopCast; initPlayer clears it, onStop and onDestroy both call stopCast, and only the
     * first call runs.
     */
    private boolean mStopped;
    /**
     * Guards finishActivity and blocks showMenu once finishing has begun.
     */
    private boolean mFinished;
    /**
     * Makes dispatchUrlOutside hand the URL to the server task manager only once.
     */
    private boolean mTimeAdDispatched;
    /**
     * When true and the play info is not handled inside, stopCast returns early and
     * dispatchUrlOutside hands the URL out instead of stopping the player.
     */
    boolean mMainAdEnded;
    /**
     * Middleware overlay created by MiddlewareFactory in initVideoPlayer; receives key events,
     * status changes and release notices.
     */
    private BasePlayerView middlewareView;
    /**
     * Selects completeFromPlayList rather than complete when sendStop reports a finished playback.
     */
    boolean mPlayListMode;
    /**
     * 投屏媒体播放状态延迟
     */
    int mDelayTick = 0;
    /**
     * Collects sampled delays; when present, reportEnd sends its maxima and list, otherwise zeros
     * and the player status are reported.
     */
    MirrorDelayCalculator mLagReporter;
    /**
     * Latest values read by readMirrorDelays from player delay slots 0 to 3 in declaration order.
     */
    private int mNetDelay = 0;
    private int mDelayJitter = 0;
    private int mDelayRtt = 0;
    private int mDelayDecode = 0;
    /**
     * Alive report interval; -1 until the constructor sets 15000, and updateMirrorDelay requires
     * at least 1000, which also keeps the modulo divisor from being 0. With 15000 a report goes
     * out every 15th tick.
     */
    private int mCheckIntervalMs = -1;
    /**
     * True only when initLogoView chose an auto-hiding 5 s logo; showLogo, hideLogo and
     * getLogoView do nothing while it is false.
     */
    private boolean mLogoShown = false;
    /**
     * Makes removeTempRights succeed at most once; release and onDestroy both call it.
     */
    private boolean mTempRightsRemoved = false;

    /**
     * Created only on the non-castType-2 video path; getVideoFixState reports 0 while it is null.
     */
    VideoFixer mVideoFixer = null;
    boolean mPlayerReady = false;
    private boolean mLowMemoryReported = false;

    //投屏状态上报
    int mMirrorTick = 0;

    /**
     * Chosen audio track, -1 meaning none chosen yet, which getSelectedTrack reports as 0.
     */
    int mSelectedTrack = -1;
    //记录通过按键放大比例
    private double mZoomScale = 1.0;

    boolean mVideoStarted = false;
    HashMap<Integer, Integer> mTrackIndexMap = new HashMap<>();
    /**
     * Delay sampling task; updateMirrorDelay reposts it every 1000 ms, and stopPlayer removes it
     * to end the loop.
     */
    Runnable mDelayTask = new MirrorDelayTask(this);
    /**
     * Bound to the main looper, so every timeout and heartbeat message is handled on the UI thread
     * regardless of which thread posted it.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new PlayHandlerCallback(this));
    /**
     * Player callbacks, each holding this controller; initVideoPlayer registers them on the player
     * view.
     */
    IPlayer.OnPreparedListener mPreparedListener = new PlayPreparedListener(this);
    IPlayer.OnVideoSizeChangedListener mVideoSizeListener = new PlayVideoSizeListener(this);
    IPlayer.OnErrorListener mErrorListener = new PlayErrorListener(this);
    IPlayer.OnCompletionListener mCompletionListener = new PlayCompletionListener(this);
    IPlayer.OnInfoListener mInfoListener = new PlayInfoListener(this);
    /**
     * Listeners handed to the ad bridge, the settings fragment and the pass parser; release
     * detaches the pass parser listener.
     */
    private AdBridgeListener mAdListener = new PlayAdListener(this);
    private PlayerChangeListener mPlayerChangeListener = new PlayerChangeHandler(this);
    private DanmakuListener mPassListener = new PlayPassListener(this);

    /**
     * @param context
     * @param entity   视频状态管理
     * @param playInfo 视频信息解析
     */
    public PlayController(Context context, BusinessEntity entity, OutParameters playInfo) {
        super(context);
        // The controller needs an Activity for fragment transactions, runOnUiThread and finishing,
        // so any other context is rejected before use.
        if (!(context instanceof Activity)) {
            throw new IllegalArgumentException("context must be activity");
        }
        this.mActivity = (Activity) context;
        this.mEntity = entity;
        mPlayInfo = playInfo;
        mPaused = false;
        SinkLog.i(TAG, "dispatch mPlayInfo out:" + System.identityHashCode(mPlayInfo));
        // The cached original for this key, if any, is cloned and becomes the report bean, so what
        // goes to reporting starts from the cached entry rather than the dispatched one.
        OutParameters originBean = mStore.outParameterCache.get(mPlayInfo.getKey());
        if (originBean != null) {
            OutParameters clone = originBean.clone();
            SinkLog.i(TAG, "PlayController out:" + System.identityHashCode(originBean)
                    + " to clone:" + System.identityHashCode(clone));
            mReportBean = clone;
        }
        // Without a cached entry, report bean and play info are the same object, so later edits to
        // mPlayInfo also show up in reports.
        if (mReportBean == null) {
            SinkLog.i(TAG, "can not find reportBean from sourceMap, use playInfo as reportBean");
            mReportBean = playInfo;
        }
        // Copied from the live play info so the report carries the current handle type even when
        // the cached entry supplied the bean.
        mReportBean.castHandleType = playInfo.castHandleType;
        SinkLog.i(TAG, "dispatch mReportBean out: " + System.identityHashCode(mReportBean));
        // Fills a missing URL id from the report bean; initController later passes this id to the
        // danmaku controller.
        if (TextUtils.isEmpty(mPlayInfo.urlID) && !TextUtils.isEmpty(mReportBean.urlID)) {
            mPlayInfo.urlID = mReportBean.urlID;
            SinkLog.i(TAG, "dispatch copy uri from reportBean");
        }
        // For castType 1 with mime 102, HTTP headers are computed; playInfo and mPlayInfo are the
        // same object here, so either name sets them.
        if (mPlayInfo.castType == 1 && mPlayInfo.mimeType == 102) {
            playInfo.headers = SinkUtils2.getHttpHeaders(mActivity, mPlayInfo);
        }
        // Alive reports every 15000 ms; updateMirrorDelay divides this by 1000 to get a tick count
        // of 15.
        mCheckIntervalMs = 15000;
    }

    public void startHeartbeat() {
        // Removing first means repeated calls restart the delay instead of stacking several
        // heartbeat messages.
        mHandler.removeMessages(MSG_HEARTBEAT);
        mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, SinkPreferences.getLoadingImgTime());
    }

    public void initPlayer() {
        SinkLog.i(TAG, "init performance");
        // Resets the run-once flags so a reused controller can go through setup and teardown
        // again.
        mPlayerReady = false;
        mFinishReason = FINISH_NONE;
        mStopped = false;
        mReleased = false;
        mFinished = false;
        mTimeAdDispatched = false;
        mMainAdEnded = false;
        // The ad bridge and pass parser are singletons; this controller becomes their current
        // listener, and release detaches or releases them.
        mAdProcessor = AdBridge.getInstance();
        mAdProcessor.setListener(mAdListener);

        mPassController = PassParser.getInstance();
        mPassController.setListener(mPassListener);

        // Players and tip labels go into this container, which is added first, so logo, menu, tip
        // and middleware views added directly to this layout later draw above it.
        mContainer = new RelativeLayout(mActivity);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mContainer, layoutParams);
        // Let the entity add its pin code view to this layout.
        mEntity.addPinCodeView(this);

        CastUtil.prepareCast(mActivity, mPlayInfo);

        // For mime 102 only castType 2 calls showAd here; every other mime posts MSG_INIT_DELAY
        // after 1 s.
        if (mPlayInfo.mimeType == 102) {
            if (mPlayInfo.castType != 1 && mPlayInfo.castType == 2) {
                mAdProcessor.showAd(mActivity, this, mPlayInfo);
            }
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_INIT_DELAY, 1000);
        }
        SinkLog.i(TAG, "init castType:" + mPlayInfo.castType + " mimeType:" + mPlayInfo.mimeType);
        // Photo-save tips are switched on for every mime type except 103.
        if (mPlayInfo.mimeType != 103) {
            PhotoSaveTipView.enabled = true;
        }
        // castType 2: 103 goes to the photo view, 101 to the music controller, anything else to
        // the video player after capability checks.
        if (mPlayInfo.castType == 2) {
            String code = null;
            if (mPlayInfo.mimeType == 103) {
                initPhotoPlayer();
            } else if (mPlayInfo.mimeType == 101) {
                initAudioController();
            } else {
                // Below API 16 or without mirror support an error code is chosen;
                // dispatchErrorCode then finishes the activity and this method returns before any
                // logo or menu is built.
                if (Build.VERSION.SDK_INT < 16) {
                    code = "100102002";
                } else if (!DeviceCapability.isMirrorSupported()) {
                    code = "100102003";
                }
                if (code != null) {
                    dispatchErrorCode(code, -1);
                    return;
                }
                prepareVideoPlayer();
            }
            if (Feature.sessionCancelEnabled)
                HandlerManager.getInstance().cancelSession(mPlayInfo.sessionID);
            // The source device label is shown for castType 2 except for protocol 102 or mime 101.
            if (mPlayInfo.protocol != 102 && mPlayInfo.mimeType != 101) {
                setMirrorSourceDeviceInfo();
            }
        } else if (mPlayInfo.mimeType == 103) {
            initPhotoPlayer();
        } else {
            // Non-audio content: the free-ad check and the redirect check each go straight to
            // loadPlayer, otherwise loadAd runs; all three return, so logo and menu come from
            // those methods instead of the end of this one.
            if (mPlayInfo.mimeType != 101) {
                boolean freeAd = FreeAdManager.getInstance().isFreeAd(mPlayInfo.getPlayUrl(),
                        FreeAdManager.getInstance().getAdFlag(Feature.shouldShowServiceAgreement()));
                SinkLog.i(TAG, "freeAD:" + freeAd);
                if (freeAd) {
                    loadPlayer();
                    return;
                }
                if (SessionManager.getInstance().redirectListener != null
                        && !TextUtils.isEmpty(SessionManager.getInstance().pendingText)) {
                    SinkLog.i(TAG, "init,redirect app is free ad");
                    loadPlayer();
                    return;
                }
                loadAd();
                return;
            }
            // Audio UI is built only when the music UI preference is 1; without it no audio view
            // exists, and initMenuView returns early for mime 101 anyway.
            if (SinkPreferences.getMusicUiEnable() == 1) {
                initAudioController();
            }
        }
        initLogoView();
        initMenuView();
    }

    public void loadAd() {
        SinkLog.i(TAG, "loadAd");
        // Clears the pending text so the redirect check in initPlayer does not treat a later
        // session as ad-free.
        SessionManager.getInstance().pendingText = null;
        // When startAd returns true nothing else is created here; when it returns false the
        // player, logo and menu are set up at once.
        if (mAdProcessor.startAd(mActivity, this, mPlayInfo)) {
            SinkLog.i(TAG, "init add ADController");
        } else {
            prepareVideoPlayer();
            initLogoView();
            initMenuView();
        }
    }

    public void loadPlayer() {
        // Unlike loadAd, the player is prepared first and the ad is started after it regardless of
        // whether the ad starts.
        SinkLog.i(TAG, "loadPlayer extend:" + mStore.pendingText);
        prepareVideoPlayer();
        initLogoView();
        initMenuView();
        //在prepareVideoPlayer之后显示广告
        mAdProcessor.startAd(mActivity, this, mPlayInfo);
    }

    final void initLogoView() {
        // Loads the stored USB function data before reading the watermark bean for this cast and
        // mime type.
        UsbFunctionStore.load();
        WaterMarkBean.DataEntity.MarkBean markBean = UsbFunctionStore.getWaterMarkBean(
                mPlayInfo.castType, mPlayInfo.mimeType);
        // showType 4 suppresses the logo entirely, before the duplicate check, so no LogoView is
        // created.
        if (markBean != null && markBean.showType == 4) {
            SinkLog.i(TAG, "initLogoView, logo hide ");
            return;
        }
        // Prevents a second logo when both loadAd and loadPlayer paths, or repeated calls, reach
        // here.
        if (mLogoView != null) {
            SinkLog.w(TAG, "initLogoView ignore");
            return;
        }
        mLogoView = new LogoView();
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                SinkUtils.scaleIntToScreen(55));
        layoutParams.addRule(ALIGN_PARENT_LEFT);
        // castType 2 with mime 102 uses the mirror logo switch; every other combination uses the
        // video logo switch.
        if (mPlayInfo.castType == 2 && mPlayInfo.mimeType == 102) {
            if (!SwitchManager.getInstance().isMirrorLogoEnabled()) {
                SinkLog.w(TAG, "initLogoView ignore 1");
                return;
            }
        } else {
            if (!SwitchManager.getInstance().isVideoLogoEnabled()) {
                SinkLog.w(TAG, "initLogoView ignore 2");
                return;
            }
        }
        layoutParams.leftMargin = SinkUtils.scaleIntToScreen(30);
        layoutParams.topMargin = SinkUtils.scaleIntToScreen(25);

        // A configured logo URL wins; otherwise the default watermark resource URL is used.
        String imageUrl;
        if (markBean != null && !TextUtils.isEmpty(markBean.logoUrl)) {
            imageUrl = markBean.logoUrl;
        } else {
            imageUrl = Resource.getDefaultLogoUrl("watermark");
        }
        View view = mLogoView.createView(mActivity,
                SinkUtils2.getWaterMarkName(markBean),
                imageUrl);
        addView(view, layoutParams);
        // No watermark bean with mime 102, or showType 3, marks the logo as shown and hides it
        // after 5 s; only these cases let showLogo and hideLogo act later.
        if (markBean == null && mPlayInfo.mimeType == 102) {
            mLogoShown = true;
            delayHideLogo(view, 5000);
        } else if (markBean != null && markBean.showType == 3) {
            mLogoShown = true;
            delayHideLogo(view, 5000);
        } else {
            mLogoShown = false;
            // showType 2 hides after timeSpan seconds, computed in long milliseconds; timeSpan 8
            // gives 8000 ms.
            if (markBean != null && markBean.showType == 2) {
                delayHideLogo(view, markBean.timeSpan * 1000L);
            }
            // shouldHideLogo returns false in every case, so this branch always also schedules a 5
            // s hide.
            if (!shouldHideLogo()) {
                delayHideLogo(view, 5 * 1000);
            }
        }
    }

    private void delayHideLogo(View logoView, long delayTime) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "delayHideWaterLogo ,mPlayInfo is empty");
        }
        // For castType 2 with the mirror-logo-hidden preference set, the logo is hidden at once
        // instead of after the delay.
        if (mPlayInfo != null && mPlayInfo.castType == 2 && SinkPreferences.isMirrorLogoHidden()) {
            if (logoView != null) {
                logoView.setVisibility(INVISIBLE);
            }
            SinkLog.i(TAG, "delayHideWaterLogo ,mirror set hide water logo");
        } else {
            // Posting on the logo view runs the hide on the UI thread and ties it to that view.
            logoView.postDelayed(new HideLogoRunnable(this, logoView), delayTime);
        }
    }


    final void initMenuView() {
        // Only one menu view per controller; a repeated call keeps the first one.
        if (mMenuView != null) {
            SinkLog.w(TAG, "initMenuView ignore");
            return;
        }
        // Audio (101) and photo (103) sessions get no menu.
        if (mPlayInfo.mimeType == 101 || mPlayInfo.mimeType == 103) {
            return;
        }

        // castType 2 video needs the mirror-set switch and, with low latency enabled, a
        // non-landscape player; everything else needs the AC switch.
        if (mPlayInfo.castType == 2 && mPlayInfo.mimeType == 102) {
            if (!SwitchManager.getInstance().isMirrorSetEnabled()) {
                SinkLog.w(TAG, "initMenuView ignore 1");
                return;
            } else if (SinkUtils2.isLowLatencyEnabled() && mPlayerView != null && mPlayerView.isLandscape()) {
                SinkLog.w(TAG, "initMenuView,acme rotate landScape ignore");
                return;
            }
        } else {
            if (!SwitchManager.getInstance().isAcEnabled()) {
                SinkLog.w(TAG, "initMenuView ignore 2");
                return;
            }
        }
        // Default scale modes 2 and 3, or an externally registered media controller, also suppress
        // the menu.
        if (BasePlayerView.sDefaultScale == 2 || BasePlayerView.sDefaultScale == 3) {
            return;
        }
        if (SessionManager.getInstance().mediaController != null) {
            return;
        }
        // Placed bottom-right with screen-scaled margins of 44 and 101.
        mMenuView = new MenuView();
        View menuView = mMenuView.createView(mActivity);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.rightMargin = SinkUtils.scaleIntToScreen(44);
        layoutParams.bottomMargin = SinkUtils.scaleIntToScreen(101);
        addView(menuView, layoutParams);
    }

    final void prepareVideoPlayer() {
        // castType 1 with a registered play info callback decrypts the URL on AsyncManager; any
        // earlier task is cancelled first so only the latest one remains.
        if (mPlayInfo.castType == 1 && mStore.playInfoCallBack != null) {
            if (mLoadTask != null) {
                mLoadTask.cancel(true);
            }
            mLoadTask = AsyncManager.getInstance().exeRunnable(new DecryptUrlRunnable(this), null);
        } else {
            initVideoPlayer();
        }
    }

    private void checkPreloadAd() {
        if (mPlayInfo.isAD || PreloadCache.getInstance().getCache(mPlayInfo.getPlayUrl()) != null) {
        }
    }

    /**
     * 初始化视频播放器
     */
    final void initVideoPlayer() {
        // Looks up the preload cache for the play URL; checkPreloadAd has an empty body, so this
        // lookup does not change what follows.
        SinkLog.i(TAG, "initVideoPlayer performance");
        if (mPlayInfo != null && mPlayInfo.getPlayUrl() != null) {
            if (PreloadCache.getInstance().getCache(mPlayInfo.getPlayUrl()) != null) {
                checkPreloadAd();
            }
        }
        // Preference mode 0 gives a plain PlayerView; any other value gives a RotatePlayerView.
        if (Preference.getInstanceFromApp().getMode() == 0) {
            mPlayerView = new PlayerView(mActivity, mPlayInfo);
        } else {
            mPlayerView = new RotatePlayerView(mActivity, mPlayInfo);
        }
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mPlayerView.setFocusable(true);
        mPlayerView.setFocusableInTouchMode(true);
        // Focus is not taken while the current entity shows its harass view, so that view keeps
        // key input.
        BusinessEntity entity = BusinessManager.getInstance().getCurrentEntity();
        if (entity != null && entity.isHarassViewShowing()) {
            SinkLog.i(TAG, "initVideoPlayer is showing harass view");
        } else {
            mPlayerView.requestFocus();
        }
        mContainer.addView(mPlayerView, layoutParams);
        showSdkChannelTip();
        // Reset per setup, so a re-prepared player can report success or failure again.
        mErrorReported = false;
        mSuccessReported = false;
        mPlayerView.setPlayInfo(mPlayInfo);
        mPlayerView.setOnPreparedListener(mPreparedListener);
        mPlayerView.setOnVideoSizeChangedListener(mVideoSizeListener);
        mPlayerView.setOnErrorListener(mErrorListener);
        mPlayerView.setOnCompletionListener(mCompletionListener);
        mPlayerView.setOnInfoListener(mInfoListener);
        {
            mHandler.removeMessages(MSG_LOADING_TIMEOUT);
            mHandler.removeMessages(MSG_PLAY_TIMEOUT);
            if (mPlayInfo.protocol == 2) {
                mHandler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, DELAY_30S);
            } else {
                if (!TextUtils.isEmpty(mPlayInfo.mediaTitle)) {
                    mHandler.sendEmptyMessageDelayed(MSG_PLAY_TIMEOUT, DELAY_60S);
                } else {
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_LOADING_TIMEOUT;
                    message.arg1 = 1;
                    mHandler.sendMessageDelayed(message, DELAY_10S);
                }
            }
        }
        // Fresh traffic sampler per setup; the mirror heartbeat uses it, and reportStopEvent reads
        // and resets its rates.
        mStatsCollector = new TrafficSampler();
        if (mPlayInfo.castType == 2) {
            if (mPlayInfo.mimeType == 102) {
                // Render model 1 is set for castType 2 video; stopPlayer sets it back to 0.
                Feature.setMstarRenderModel(1);
                // With mirroring switched off, a tip is shown, a stop with forced disconnect is
                // sent and the UI dismissed; returning skips the menu container and controller.
                if (!SwitchManager.getInstance().isMirrorEnabled()) {
                    View view = CreateUtils.createTipView(mActivity, Resource.getString("white_no_use"));
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(view, params);
                    sendStop(false, true);
                    BusinessManager.getInstance().dismissDialog(mActivity);
                    BusinessManager.getInstance().dismiss();
                    return;
                }
                mMirrorTip = new MirrorTipView(mActivity);
                mMirrorTip.setOutParameters(mPlayInfo);
                // Upgrade support level 1 picks the tip background from the source IP.
                if (Feature.getUpgradeSupportLevel() == 1)
                    mMirrorTip.updateBackgroundBySourceIp(mPlayInfo.sourceIp);
                mMirrorTip.setBackgroundColor(Color.TRANSPARENT);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(mMirrorTip, params);
                // Mirror tip first, then the middleware view above it, and the middleware becomes
                // the player's media controller.
                mMirrorTip.checkUsbTrial();
                middlewareView = MiddlewareFactory.createMiddleware(mActivity, mPlayInfo);
                LayoutParams businessParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(middlewareView, businessParams);
                mPlayerView.setMediaController(middlewareView);
                //启动投屏上报心跳
                mCloudReporter = new MirrorHeartReporter();
                mCloudReporter.start(mPlayInfo, mStatsCollector);
                mMirrorTick = 0;
                mHandler.sendEmptyMessageDelayed(MSG_MIRROR_CHECK, 5000);
                AudioPlayerWrapper audioPlayerWrapper = AudioPlayerWrapper.getInstance();
                if (audioPlayerWrapper != null) {
                    audioPlayerWrapper.onMirrorUiStarted();
                }
            }
        } else {
            // Non-castType-2 path: a video fixer, middleware controller, cast timeout and position
            // reader.
            mVideoFixer = new VideoFixer(mActivity);
            middlewareView = MiddlewareFactory.createMiddleware(mActivity, mPlayInfo);
            LayoutParams businessParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(middlewareView, businessParams);
            mPlayerView.setMediaController(middlewareView);
            mPlayerView.startCastTimeout();
            mTrackController = new PlayerPositionReader();
            mTrackController.setPlayer(mPlayerView);
            mPlayerView.setPositionReader(mTrackController);
            // The middleware view must implement PositionListener here, or the cast throws
            // ClassCastException.
            mTrackController.addListener((PositionListener) middlewareView);
        }

        // Menu container with a generated id so showMenu can add the settings fragment into it;
        // added last so it sits above the other overlays.
        mMenuContainer = new FrameLayout(mActivity);
        mMenuContainer.setId(SinkUtils.generateViewId());
        addView(mMenuContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The danmaku controller is attached to the player view and also handed to it.
        initController(mPlayerView);
        mPlayerView.setController(mPlayerController);
    }

    private void showSdkChannelTip() {
        SinkLog.i(TAG, "checkSdkChannel " + ConfigControl.isTestBuild);
        // Test builds get a red warning label in the player container above the bottom edge.
        if (ConfigControl.isTestBuild) {
            TextView label = CreateUtils.createTextView(mActivity, "此版本仅供测试，请勿正式集成", SinkUtils.scaleIntToScreen(25));
            label.setTextColor(Color.RED);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = SinkUtils.scaleIntToScreen(100);
            layoutParams.leftMargin = SinkUtils.scaleIntToScreen(30);
            layoutParams.addRule(ALIGN_PARENT_BOTTOM);
            mContainer.addView(label, layoutParams);
        }
    }

    private void setMirrorSourceDeviceInfo() {
        if (mPlayInfo == null) {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfo invalid play info");
            return;
        }
        // Shown only when the preference is 1 and a source uid exists.
        if (SinkPreferences.getMirrorSourceInfoShow() != 1) {
            return;
        }
        if (TextUtils.isEmpty(mPlayInfo.sourceUid)) {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfo invalid source uid");
            return;
        }
        // Protocol 103 resolves the name through the public cast client; others through the
        // session's device map. Either lookup only overwrites the name when a non-empty one is
        // found.
        if (mPlayInfo.protocol == 103) {
            NetCastUserBean user = PublicCastClient.getInstance().getUserByUid(mPlayInfo.sourceUid);
            if (user != null && !TextUtils.isEmpty(user.sname)) {
                mPlayInfo.sourceDeviceName = user.sname;
            }
        } else {
            LelinkDeviceBean device = SessionManager.getInstance().devicesById.get(mPlayInfo.sourceUid);
            if (device != null && !TextUtils.isEmpty(device.name)) {
                mPlayInfo.sourceDeviceName = device.name;
            }
        }
        // Label text is the device label plus the "source device is mirroring" resource string,
        // placed bottom-left.
        String deviceLabel = DeviceCapability.getDeviceLabel(mPlayInfo.sourceDeviceName, mPlayInfo.sourceDeviceType,
                mPlayInfo.castType, mPlayInfo.protocol);
        TextView label = CreateUtils.createTextView(mActivity, deviceLabel +
                Resource.getString("source_device_is_mirroring"), SinkUtils.scaleIntToScreen(30));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = SinkUtils.scaleIntToScreen(42);
        layoutParams.leftMargin = SinkUtils.scaleIntToScreen(30);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mContainer.addView(label, layoutParams);
    }

    private void initAudioController() {
        SinkLog.i(TAG, "initAudioController");
        mMusicController = new MusicPlayController(mActivity);
        mMusicController.setPlayInfo(mPlayInfo);
        // Music UI fills the container, and the danmaku controller is attached to this whole
        // layout rather than a player view.
        mContainer.addView(mMusicController, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        showSdkChannelTip();
        initController(this);
        mMusicController.setController(mPlayerController);
    }

    private void initController(ViewGroup viewGroup) {
        // A new controller each call, bound to the application context and the current URL id.
        mPlayerController = new DanmakuController();
        mPlayerController.setContainer(viewGroup, mActivity.getApplicationContext());
        mPlayerController.setUri(mPlayInfo.urlID);
    }

    /**
     * 初始化图片播放器
     */
    private void initPhotoPlayer() {
        SinkLog.i(TAG, "initPhotoPlayer");
        // Without a surface-view show callback the image-based photo view is used; with one, the
        // surface-based view.
        if (mStore.surfaceViewShowCallback == null) {
            mPhotoView = new PhotoImageView(mActivity);
        } else {
            mPhotoView = new PhotoSurfaceView(mActivity);
        }
        mPhotoView.setPlayInfo(mPlayInfo);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mContainer.addView(mPhotoView, layoutParams);
        showSdkChannelTip();
        // The business dialog is shown once the photo view is in place; onPause dismisses it.
        BusinessManager.getInstance().showDialog(mActivity);
    }

    final void requestCastControl(int actionType) {
        SinkLog.i(TAG, "requestCastControl");
        // Request control first, then notify, both for the current play info.
        ControlManager.getInstance().requestControl(mPlayInfo, actionType);
        ControlManager.getInstance().notifyControl(mPlayInfo);
    }

    public void startByCastControl(final OutParameters playInfo, int actionType) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "startByCastControl mPlayInfo is null");
            return;
        }
        // When both sides are castType 2 with mime 101 or 102, a matching session is enough; keys
        // are not compared.
        if (mPlayInfo.castType == 2 && playInfo.castType == 2
                && (((playInfo.mimeType == 101) || (playInfo.mimeType == 102)))
                && ((mPlayInfo.mimeType == 101) || (mPlayInfo.mimeType == 102))) {
            if (SinkUtils.isSameSession(playInfo, mPlayInfo)) {
                dispatchCastControl(playInfo.getKey(), actionType);
            } else {
                SinkLog.i(TAG, "startByCastControl mirror isSameCast is false");
            }
            return;
        }
        // Otherwise the incoming key must equal the current key exactly; e.g. two different URL
        // casts are ignored.
        if (TextUtils.equals(playInfo.getKey(), mPlayInfo.getKey())) {
            SinkLog.i(TAG, "startByCastControl castType:" + mPlayInfo.castType + " mimeType:" + mPlayInfo.mimeType);
            dispatchCastControl(playInfo.getKey(), actionType);
        } else {
            SinkLog.i(TAG, "startByCastControl key not equals key1:" + playInfo.getKey() + " key2:" + mPlayInfo.getKey());
        }
    }

    private void stopPhotoPlayback() {
        if (mPhotoView != null) {
            mPhotoView.startPhotoByCastControl();
        }
    }

    /**
     * The second argument is passed on as the loop limit duration for castShortVideoControl.
     */
    private void dispatchCastControl(String key, int countDown) {
        if (mPlayInfo.mimeType == 103) {
            stopPhotoPlayback();
        }
        // Only castType 1 video restarts the player and re-evaluates loop mode.
        if ((mPlayInfo.castType == 1) && mPlayInfo.mimeType == 102) {
            if (mPlayerView != null) {
                mPlayerView.startByCastControl();
            }
            castShortVideoControl(key, countDown);
        }
    }

    public void resumePlay() {
        SinkLog.i(TAG, "resumePlay");
        if (mPlayerView != null) {
            mPlayerView.start();
        }
        if (mMusicController != null) {
            mMusicController.resume();
        }
    }

    public void castShortVideoControl(String key, int duration) {
        SinkLog.i(TAG, "castShortVideoControl key:" + key + " limitDuration:" + duration);
        if ((mPlayInfo.castType == 1)
                && mPlayInfo.mimeType == 102) {
            if (TextUtils.equals(key, mPlayInfo.getKey())) {
                // Loop mode needs a raw media player and a positive duration; LoopModeControl
                // decides from position, total duration and the limit.
                if (mPlayerView != null && mPlayerView.getRawMediaPlayer() != null && mPlayerView.getDuration() > 0) {
                    int playPosition = mPlayerView.getPlayerType2();
                    boolean loopMode = LoopModeControl.getInstance().processLoopMode(mActivity.getApplicationContext(),
                            playPosition, mPlayInfo, mPlayerView.getDuration(), duration);
                    SinkLog.i(TAG, "castShortVideoControl set loopMode:" + loopMode);
                    mPlayerView.setLooping(loopMode);
                }
            } else {
                SinkLog.i(TAG, "castShortVideoControl key not equals key1:" + key + " key2:" + mPlayInfo.getKey());
            }
        } else {
            SinkLog.i(TAG, "castShortVideoControl PlayInfo.castType not url or mimeType not video");
        }
    }

    public void showMenu() {
        int settingType = 2;
        // The menu container must be attached two levels up and findable in the activity by its
        // id, or the fragment commit would have no target.
        if (mMenuContainer == null || mMenuContainer.getParent() == null || mMenuContainer.getParent().getParent() == null) {
            SinkLog.w(TAG, "showMenu ignore,invalid container");
            return;
        }
        if (mActivity != null && mActivity.findViewById(mMenuContainer.getId()) == null) {
            SinkLog.w(TAG, "showMenu ignore, container not added");
            return;
        }
        if (mFinished) {
            SinkLog.w(TAG, "showMenu ignore,already call method finish");
            return;
        }
        // castType 2 uses setting type 2 and the mirror-set switch; other cast types use type 1,
        // the AC switch and get the player change listener.
        if (mPlayInfo.castType == 2) {
            if (!SwitchManager.getInstance().isMirrorSetEnabled()) {
                SinkLog.w(TAG, "showMenu ignore");
                return;
            }
        } else {
            if (!SwitchManager.getInstance().isAcEnabled()) {
                SinkLog.w(TAG, "showMenu ignore");
                return;
            }
            settingType = 1;
        }
        // A fragment still added blocks a second one; hideMenu does not clear mSetFragment, so a
        // removed one is re-created here.
        if (mSetFragment != null && mSetFragment.isAdded()) {
            SinkLog.w(TAG, "showMenu ignore, already added");
            return;
        }
        SinkLog.i(TAG, "showMenu ");
        try {
            mSetFragment = new PlayerSetFragment();
            mSetFragment.setSettingType(settingType);
            if (settingType == 1) {
                mSetFragment.setOnChangePlayerListener(mPlayerChangeListener);
            }
            if (mActivity != null) {
                FragmentManager fragmentManager = mActivity.getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(mMenuContainer.getId(), mSetFragment);
                // Added to the back stack so the back key and applyPlayerCommand(4) can pop it.
                transaction.addToBackStack("PlayerSetFragment");
                transaction.commit();
            } else {
                SinkLog.w(TAG, "showMenu mActivity is null");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        if (mMirrorTip != null) {
            mMirrorTip.hideSetView();
        }

    }

    /**
     * 设置栏隐藏处理
     */
    private void hideMenu() {
        if (mSetFragment != null) {
            try {
                // Removed without popping the back stack; commit failures, e.g. after state
                // saving, are only logged.
                mActivity.getFragmentManager().beginTransaction().remove(mSetFragment).commit();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public void setFinishReason(int reason) {
        SinkLog.i(TAG, "setFinishReason:" + reason);
        this.mFinishReason = reason;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        // Exactly one target gets the change, in order: player view, then photo view, then music
        // controller.
        if (mPlayerView != null) {
            mPlayerView.onConfigurationChanged(newConfig);
            if (mMirrorTip != null) {
                if (mLastOrientation != newConfig.orientation) {
                    mLastOrientation = newConfig.orientation;
                    mMirrorTip.onConfigurationChanged();
                }
            }
        } else if (mPhotoView != null) {
            mPhotoView.onConfigurationChanged(newConfig);
        } else if (mMusicController != null) {
            mMusicController.onConfigurationChanged(newConfig);
        }
    }


    public void onScreenModeChanged(boolean inPictureInPictureModes, Configuration newConfig) {
        if (mPlayerView != null) {
            mPlayerView.onPictureInPictureModeChanged(inPictureInPictureModes, newConfig);
        } else if (mPhotoView != null) {
            mPhotoView.onScreenChanged(inPictureInPictureModes, newConfig);
        } else if (mMusicController != null) {
            mMusicController.onScreenModeChanged(inPictureInPictureModes, newConfig);
        }
        // Picture-in-picture shows the logo and the tip's debug text; leaving it hides both.
        if (inPictureInPictureModes) {
            if (mLogoView != null) {
                mLogoView.show();
            }
            if (mMirrorTip != null) {
                mMirrorTip.showDebugText();
            }
        } else {
            if (mLogoView != null) {
                mLogoView.hide();
            }
            if (mMirrorTip != null) {
                mMirrorTip.hideDebugText();
            }
        }

    }

    protected void onResume() {
        SinkLog.i(TAG, "onResume");
        // The danmaku controller follows the activity's resume and pause.
        mPaused = false;
        if (mPlayerController != null) {
            mPlayerController.resume();
        }
    }

    protected void onPause() {
        SinkLog.i(TAG, "onPause");
        mPaused = true;
        if (mPlayerController != null) {
            mPlayerController.pause();
        }
        // Pausing closes the settings fragment and the business dialog.
        hideMenu();
        BusinessManager.getInstance().dismissDialog(mActivity);
    }

    protected void onStop() {
        SinkLog.i(TAG, "onStop");
        // The URL is handed out before stopCast, since stopCast returns early under the same
        // handle-outside condition.
        dispatchUrlOutside();
        stopCast();
        if (mPlayerController != null) {
            mPlayerController.release();
        }
    }

    protected void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        dispatchUrlOutside();
        // Repeats onStop's work; the once-only flags make these calls no-ops if onStop already
        // ran.
        stopCast();
        CreateUtils.removeSession(mPlayInfo);
        removeTempRights();
        // An error log is uploaded only if no start success was reported.
        if (!mSuccessReported) {
            uploadErrorLog();
        }
        // Later calls that check mActivity skip their work once it is null.
        mActivity = null;
        mPaused = true;
    }

    private void removeTempRights() {
        if (mTempRightsRemoved) {
            SinkLog.i(TAG, "removeTemRights, is removed");
            return;
        }
        if (mActivity != null && mPlayInfo != null) {
            String suid = mPlayInfo.sourceUid;
            // Falls back to the cuid from the pass parser headers; with neither, it returns
            // without setting the flag, so a later call can try again.
            if (TextUtils.isEmpty(suid)) {
                suid = PassParser.getInstance().getHeaderCuid(mPlayInfo.urlID);
                if (TextUtils.isEmpty(suid)) {
                    SinkLog.i(TAG, "onDestroy,sourceUid is empty");
                    return;
                }
            }
            RightsManager.getInstance().removeTempVipInfo(suid);
        }
        mTempRightsRemoved = true;
    }


    /**
     * 调用中间件结束投屏、通知调用方播放已经停止
     */
    final void stopCast() {
        //如果已经stop了，就不再进行下面的逻辑了
        if (mStopped) {
            SinkLog.w(TAG, "stopCast ignore, already stopped");
            return;
        }
        mStopped = true;
        SinkLog.i(TAG, "stopCast mFinishReason: " + mFinishReason);
        // When the main ad has ended and the content is handled outside, nothing is stopped here.
        if (mPlayInfo != null && !mPlayInfo.handleInside && mMainAdEnded) {
            SinkLog.i(TAG, "dispatch url outside");
            return;
        }
        boolean shouldSendComplete = shouldReportComplete();
        // Music and photo stop their own playback; only the video path stops the player, sends a
        // stop and calls release.
        if (mMusicController != null) {
            mMusicController.stopPlayback(shouldSendComplete);
        } else if (mPhotoView != null) {
            mPhotoView.release();
        } else {
            stopPlayer();
            // FINISH_COMPLETE reports completion; every other reason reports a stop, passing the
            // complete decision as the second argument.
            switch (mFinishReason) {
                case FINISH_COMPLETE:
                    sendStop(true, shouldSendComplete);
                    break;
                default:
                    sendStop(false, shouldSendComplete);
                    break;
            }
            release();
        }
    }

    /**
     * 视频播放结束，是否需要向对端通知complete
     */
    private boolean shouldReportComplete() {
        // True unless playback completed, music stopped or the player failed. For example
        // FINISH_USER_EXIT gives true and FINISH_COMPLETE gives false.
        boolean send = (mFinishReason != FINISH_COMPLETE
                && mFinishReason != FINISH_MUSIC_STOP
                && mFinishReason != FINISH_PLAYER_ERROR);
        // Protocol 2 still reports after a player error.
        if (mPlayInfo.protocol == 2 && mFinishReason == FINISH_PLAYER_ERROR) {
            send = true;
        }
        // A music session on protocol 2 with no finish reason reports nothing if any protocol 2
        // video is in the protocol manager's map.
        if (mMusicController != null
                && mFinishReason == FINISH_NONE
                && mPlayInfo.protocol == 2
                && mProtocolManager.outParameterMap.size() > 0) {
            for (Map.Entry<String, OutParameters> entry : mProtocolManager.outParameterMap.entrySet()) {
                OutParameters playInfo = entry.getValue();
                if (playInfo != null && playInfo.protocol == 2 &&
                        playInfo.mimeType == 102) {
                    SinkLog.i(TAG, "");
                    send = false;
                    break;
                }
            }
        }
        return send;
    }

    /**
     * 主广告结束后，将地址交由外部处理
     */
    private void dispatchUrlOutside() {
        // Needs content handled outside, a finished main ad and no earlier dispatch; then the cast
        // info with type 101 goes to the server task manager.
        if (mPlayInfo.handleInside) {
            return;
        }
        if (!mMainAdEnded) {
            SinkLog.w(TAG, "dispatchUrlOutSide ignore, main ad not end");
            return;
        }
        SinkLog.i(TAG, "dispatchUrlOutSide dispatch outSide " + mTimeAdDispatched + "  " + this);
        if (mTimeAdDispatched) {
            SinkLog.i(TAG, "dispatchUrlOutSide ignore, already dispatched");
            return;
        }
        mTimeAdDispatched = true;
        ServerTaskManager.getInstance().onCast(0, CreateUtils.createCastInfo(mPlayInfo, 101));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Timeouts are dropped once the view leaves the window so they cannot fire against a
        // detached controller.
        mHandler.removeMessages(MSG_LOADING_TIMEOUT);
        mHandler.removeMessages(MSG_PLAY_TIMEOUT);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        boolean keyHandled = false;
        // Interactive middleware sees every non-menu key while settings are hidden, but its result
        // does not end the dispatch.
        if (middlewareView != null && middlewareView instanceof InteractivePlayerView
                && event.getKeyCode() != KeyEvent.KEYCODE_MENU
                && (mSetFragment == null || !mSetFragment.isVisible())) {
            middlewareView.onKeyEvent(event);
        }
        // With rotate animation supported, releasing HOME finishes the activity and dispatch
        // continues.
        if (mPlayerView != null && SinkUtils2.isRotateAnimationSupported(mPlayerView.getTrackIndex(), mPlayInfo)
                && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            SinkLog.i(TAG, "handleKeyEvent,acme rotate press home key");
            finishActivity();
        }
        // A visible settings fragment gets the key first; if it declines, the ad, music, photo and
        // tip handlers are skipped and only the custom handler runs.
        if (mSetFragment != null && (mSetFragment.isVisible() || mSetFragment.isShow())) {
            boolean handled = mSetFragment.dispatchKeyEvent(event);
            if (handled) {
                SinkLog.i(TAG, "handleKeyEvent mMirrorSetFragment");
                return true;
            }
        } else {
            // Then ad, music, photo and mirror tip handlers in that order; the first to consume
            // the key ends the dispatch.
            if (BusinessRouter.getInstance().getRouteType(mPlayInfo) != 2 && mAdProcessor != null) {
                boolean handled = mAdProcessor.handleKeyEvent(event);
                if (handled) {
                    SinkLog.i(TAG, "handleKeyEvent mADProcessor");
                    return true;
                }
            }
            if (mMusicController != null && mMusicController.isShown()) {
                boolean handled = mMusicController.handleKeyEvent(event);
                if (handled) {
                    SinkLog.i(TAG, "handleKeyEvent mMusicController");
                    return true;
                }
            }
            if (mPhotoView != null && mPhotoView.handleKeyEventCompat(event)) {
                return true;
            }

            if (mMirrorTip != null && mMirrorTip.handleKeyEvent(event)) {
                return true;
            }
            // MENU, or DOWN outside castType 2, opens the menu on key up; with low latency,
            // castType 2 and a landscape player the key is consumed without a menu.
            if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                    && mPlayInfo.castType != 2))) {
                if (mPlayerView != null && mPlayerView.isLandscape()
                        && mPlayInfo != null && mPlayInfo.castType == 2
                        && SinkUtils2.isLowLatencyEnabled()) {
                    SinkLog.i(TAG, "acme rotate,mirror landscape dismiss menu");
                    return true;
                }
                showMenu();
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Up and down scroll only where key scroll is enabled; castType 2 DOWN
                        // reaches this case.
                        if (Feature.isKeyScrollEnabled(mActivity)) {
                            KeyScrollHelper.getInstance().scrollUp();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (Feature.isKeyScrollEnabled(mActivity)) {
                            KeyScrollHelper.getInstance().scrollDown();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        //返回键2s内连点两次退出
                        if (System.currentTimeMillis() - mLastBackPressTime < 2000) {
                            // With no player, photo or music view the press came during the ad;
                            // otherwise it is a user exit that allows a post-video ad.
                            if (mPlayerView == null && mPhotoView == null && mMusicController == null) {
                                SinkLog.i(TAG, "onBack mVideoView:" + mPlayerView);
                                mFinishReason = FINISH_BACK_IN_AD;
                            } else {
                                mFinishReason = FINISH_USER_EXIT;
                                enableVideoPostAd();
                            }
                            finishActivity();
                        } else {
                            // A first back press closes the tip's monitor view if one is open,
                            // without starting the double-press window.
                            if (mMirrorTip != null && mMirrorTip.removeMonitorView()) {
                                return true;
                            }
                            String tip = Resource.getString("back_exit");
                            // The toast is rotated to match the player display or photo rotation,
                            // 0 otherwise.
                            int rotation = 0;
                            if (mPlayerView != null) {
                                rotation = mPlayerView.getDisplayRotation();
                            } else if (mPhotoView != null) {
                                rotation = mPhotoView.getRotationAngle();
                            }
                            ToastUtil.showToastWithLevel(mActivity.getApplicationContext(), tip, ToastUtil.DURATION_LONG,
                                    rotation);
                            mLastBackPressTime = System.currentTimeMillis();
                        }
                        return true;
                    case KeyEvent.KEYCODE_INFO:
                        adjustZoom();
                        break;
                }
            }
        }
        // Consumed keys returned true earlier; reaching here, the result comes only from the
        // custom key handler.
        boolean custom = CustomFactory.handleKey(mActivity, event);
        keyHandled = keyHandled || custom;
        return keyHandled;
    }

    private void adjustZoom() {
        //仅针对特定渠道处理
        if (ChannelCheck.is18660Channel() && mPlayInfo != null) {
            if ((mPlayInfo.castType == 2) && mPlayerView != null) {
                // Steps of 0.12 from 1.0; once the scale passes 1.48 it wraps to 1.0, and the
                // toast shows (scale-1)/0.12 truncated to int.
                mZoomScale += 0.12;
                if (mZoomScale > 1.48) {
                    mZoomScale = 1.0;
                }
                if (mZoomScale > 1.0) {
                    ToastUtil.showToast(mActivity, "镜像放大" + (int) ((mZoomScale - 1.00) / 0.12), ToastUtil.DURATION_SHORT);
                }
                mPlayerView.setVolume(mZoomScale);
            }
        }
    }

    boolean mReleased;

    public void release() {
        SinkLog.i(TAG, "release " + mReleased);
        // Runs once per setup; initPlayer clears the flag.
        if (mReleased) {
            return;
        }
        mReleased = true;
        mLogoShown = false;
        removeTempRights();
        // Every pending timeout, init, cancel and heartbeat message is removed before parts are
        // torn down.
        mHandler.removeMessages(MSG_LOADING_TIMEOUT);
        mHandler.removeMessages(MSG_PLAY_TIMEOUT);
        mHandler.removeMessages(MSG_INIT_DELAY);
        mHandler.removeMessages(MSG_CANCEL_PENDING);
        mHandler.removeMessages(MSG_HEARTBEAT);
        // castType 2 broadcasts the surface destroy intent.
        if (mPlayInfo.castType == 2) {
            sendDestroySurfaceViewMsg();
        }
        SinkLog.i(TAG, "release status callback TYPE_STOP video");
        // Stop reason and session release go to the middleware before the views are released.
        dispatchStopStatus();
        if (mPhotoView != null) {
            mPhotoView.release();
            mPhotoView = null;
        }
        if (mAdProcessor != null) {
            mAdProcessor.release();
            mAdProcessor = null;
            // The ad bridge singleton is dropped too, so the next initPlayer gets a new one.
            AdBridge.releaseInstance();
        }
        ControlManager.getInstance().clearControl();
        if (mPassController != null) {
            mPassController.setListener((DanmakuListener) null);
            mPassController = null;
        }
        if (mPlayerController != null) {
            mPlayerController.release();
            mPlayerController = null;
        }
        if (mMirrorTip != null) {
            mMirrorTip.release();
            mMirrorTip = null;
        }
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
            mLoadTask = null;
        }
        AdCloudManager.releaseAll();
        AdCloudCleaner.clean();
        cancelTimePlay();

        // The container is cleared first, so a later showMenu fails its container check.
        mMenuContainer = null;
        hideMenu();
        releaseMusic();
        // castType 2 audio ends here without the stop event report.
        if (mPlayInfo.castType == 2 && mPlayInfo.mimeType == 101) {
            return;
        }
        // Stop events and traffic figures are reported only for content handled inside.
        if (mPlayInfo != null && mPlayInfo.handleInside) {
            reportStopEvent();
            MiddlewareManager middlewareManager = MiddlewareManager.getInstance();
            if (middlewareManager != null && mPlayInfo.castType == 2) {
                int sessionState = middlewareManager.getSessionState(mPlayInfo.sessionID);
                if (sessionState == 2) {
                }
            }
        } else {
            SinkLog.i(TAG, "release stop ignore,dispatch url outside");
        }
    }

    /**
     * 通知投屏停止的状态
     */
    private void dispatchStopStatus() {
        // Maps the finish reason to a middleware stop code; FINISH_NONE, FINISH_SERVER_ACK and
        // FINISH_MUSIC_STOP map to -1 and record nothing.
        int stopReason = -1;
        switch (mFinishReason) {
            case FINISH_COMPLETE://播放完成
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_COMPLETE");
                stopReason = 109;
                break;
            case FINISH_PLAYER_ERROR:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_ERROR");
                stopReason = 108;
                break;
            case FINISH_USER_EXIT:
                SinkLog.i(TAG, "release StopReason: STOP_USEREXIT");
                stopReason = 102;
                break;
            case FINISH_BY_SERVER:
                SinkLog.i(TAG, "release StopReason: STOP_BY_SERVER");
                stopReason = 104;
                break;
            case FINISH_BACK_IN_AD:
                SinkLog.i(TAG, "release StopReason: STOP_BY_BACKKEY_IN_AD");
                stopReason = 106;
                break;
            default:
                break;
        }
        SinkLog.i(TAG, "dispatchStopStatus mStopReason : " + stopReason);
        // A recorded reason also resets the session state to -1.
        if (stopReason != -1 && mPlayInfo != null) {
            MiddlewareManager.getInstance().recordStopReason(mPlayInfo.sessionID, stopReason);
            //清空会话状态
            MiddlewareManager.getInstance().setSessionState(mPlayInfo.sessionID, -1);
        }
        // The session is released whatever the reason.
        MiddlewareManager.getInstance().releaseSession(mPlayInfo);
    }

    public void cancelPending() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_CANCEL_PENDING);
        }
    }

    public void releaseMusic() {
        if (mMusicController != null) {
            SinkLog.i(TAG, "releaseMusic mFinishReason: " + mFinishReason);
            // FINISH_MUSIC_STOP stops without the flag; every other reason passes true.
            if (mFinishReason == FINISH_MUSIC_STOP) {
                mMusicController.stopPlayback(false);
            } else {
                mMusicController.stopPlayback(true);
            }
        }
    }

    public void releasePhoto() {
        if (mPhotoView != null) {
            SinkLog.i(TAG, "releasePhoto mFinishReason: " + mFinishReason);
            // A session state below 1 records stop code 111 and resets the state before the usual
            // stop status.
            if (mPlayInfo != null && MiddlewareManager.getInstance().getSessionState(mPlayInfo.sessionID) < 1) {
                SinkLog.i(TAG, "releasePhoto stopReson: " + MiddlewareManager.getInstance().getSessionState(mPlayInfo.sessionID));
                MiddlewareManager.getInstance().recordStopReason(mPlayInfo.sessionID, 111);
                MiddlewareManager.getInstance().setSessionState(mPlayInfo.sessionID, -1);
            }
            dispatchStopStatus();
            mPhotoView.release();
        }
    }

    private void reportStopEvent() {
        SinkLog.i(TAG, "reportStopEvent");
        long peakRate = 0;
        long averageRate = 0;
        // Rates are read before the sampler is reset; without a sampler both are 0.
        if (mStatsCollector != null) {
            peakRate = mStatsCollector.getPeakRate();
            averageRate = mStatsCollector.getAverageRate();
            mStatsCollector.reset();
        }
        // The mirror heartbeat is stopped for castType 2 video.
        if ((mPlayInfo.castType == 2)
                && (mPlayInfo.mimeType == 102)) {
            if (mCloudReporter != null) {
                mCloudReporter.stop();
            }
        }
        reportEnd(averageRate, peakRate);
    }

    public void sendDestroySurfaceViewMsg() {
        SinkLog.i(TAG, "sendDestroySurfaceViewMsg");
        // Broadcast through IntentSender so the surface owner can tear down its surface view.
        Intent intent = new Intent("com.hpplay.happyplay.aw.destorysurfaceview");
        IntentSender.sendIntent(mActivity, intent);
    }

    public void stopPlayer() {
        // A changed playback rate is reset so the next session starts at normal rate.
        if (PlayerFeatureSupport.isRateApplied()) {
            SinkLog.i(TAG, "stop, reset player rate!");
            PlayerFeatureSupport.resetRate();
        }
        // Protocol 103 or multi-mirror sessions also stop the Youme server.
        if (mPlayInfo.protocol == 103 || isMultiMirror()) {
            YoumeEntrance.getInstance().stopServer();
        }
        if (mPlayerView != null) {
            // The controller is detached before stopping.
            mPlayerView.setController(null);
            mPlayerView.stop();
        }
        // Undoes what initVideoPlayer set for castType 2 video: max devices back to 0 and render
        // model 0.
        if (mPlayInfo.castType == 2 || mPlayInfo.mimeType == 102) {
            SessionManager.getInstance().maxDevices = 0;
            Feature.setMstarRenderModel(0);
        }
        mHandler.removeMessages(MSG_LOADING_TIMEOUT);
        mHandler.removeMessages(MSG_PLAY_TIMEOUT);
        // Removing the delay task ends the once-per-second loop from updateMirrorDelay.
        mHandler.removeCallbacks(mDelayTask);
    }

    public void enableVideoPostAd() {
        if (mEntity != null && mPlayInfo != null) {
            mEntity.setCanShowVideoPostAD(true);
        } else {
            SinkLog.i(TAG, "canShowVideoPostAD false,value is invalid");
        }
    }

    public void finishActivity() {
        SinkLog.i(TAG, "finish " + mFinished);
        // Finishes once; multi-mirror sessions stop the Youme server before the entity finishes.
        if (!mFinished) {
            if (isMultiMirror()) {
                SinkLog.i(TAG, "finallyFinish,multi channel, sink exit youme mirror");
                YoumeEntrance.getInstance().stopServer();//结束投屏
            }
            mFinished = true;
            mEntity.finish();
        }
    }

    private boolean isMultiMirror() {
        boolean isMultiMirror = false;
        // True only with multi-mirror support, castType 2 and protocol 103.
        if (CapabilityUtil.isMultiMirrorSupported() && mPlayInfo != null
                && mPlayInfo.castType == 2
                && mPlayInfo.protocol == 103) {
            SinkLog.i(TAG, "isMultiMirror,true");
            isMultiMirror = true;
        }
        return isMultiMirror;
    }

    public void sendStop(boolean isComplete, boolean forceStopConnect) {
        // Sends once; the protocol manager callback is called only when it is registered.
        if (mStopSent) {
            SinkLog.w(TAG, "sendStop ignore, already send");
            return;
        }
        SinkLog.i(TAG, "sendStop complete: " + isComplete + "  forceStopConnect: " + forceStopConnect);
        mStopSent = true;
        if (mProtocolManager.callback != null) {
            // Complete goes to completeFromPlayList in play-list mode, else complete; otherwise
            // stop with the disconnect flag.
            if (isComplete) {
                if (mPlayListMode) {
                    mProtocolManager.callback.completeFromPlayList(mPlayInfo.getKey());
                } else {
                    mProtocolManager.callback.complete(mPlayInfo.getKey());
                }
            } else {
                mProtocolManager.callback.stop(mPlayInfo.getKey(), forceStopConnect);
            }
        }
    }

    /**
     * 发送播放错误信息
     *
     * @param errorCode
     */
    private void handlePlayError(String errorCode) {
        // Acts only on the first error: report, a code-specific toast, then finish as a player
        // error.
        if (!mErrorReported) {
            mErrorReported = true;
            reportVideoFailed(errorCode);
            if ("100103002".equals(errorCode)) {
                ToastUtil.showToast(mActivity, Resource.getString("loading_timeout"), ToastUtil.DURATION_LONG);
            } else if ("100103003".equals(errorCode)) {
                ToastUtil.showToast(mActivity, Resource.getString("KEY_video_format_not_support"), ToastUtil.DURATION_LONG);
            } else {
                ToastUtil.showToast(mActivity, Resource.getString("video_play_error"), ToastUtil.DURATION_LONG);
            }
            mFinishReason = PlayController.FINISH_PLAYER_ERROR;
            finishActivity();
        }
    }

    /**
     * 错误码展示与错误上报
     * @param errorCode
     * @param level
     */
    final void dispatchErrorCode(String errorCode, int level) {
        // Level 1 only logs; any other level reports, shows a toast and finishes, and
        // finishActivity makes repeated calls harmless.
        if (level == 1) {
            SinkLog.w(TAG, "maybe error, just print " + errorCode);
        } else {
            reportVideoFailed(errorCode);
            if (!TextUtils.isEmpty(errorCode)) {
                // Known codes get fixed messages; other codes show a toast only while mErrorShown
                // is false.
                switch (errorCode) {
                    case "100102003":
                    case "100102002":
                        ToastUtil.showToast(mActivity, Resource.getString("mirror_play_unsupport"), ToastUtil.DURATION_LONG);
                        break;
                    case "100102001":
                    case "100102004":
                        ToastUtil.showToast(mActivity, Resource.getString("mirror_play_error"), ToastUtil.DURATION_LONG);
                        break;
                    default:
                        if (!mErrorShown) {
                            if ("100102005".equals(errorCode)) {
                                ToastUtil.showToast(mActivity, Resource.getString("KEY_mirror_loading_failed"), ToastUtil.DURATION_LONG);
                            } else {
                                ToastUtil.showToast(mActivity, Resource.getString("mirror_play_error"), ToastUtil.DURATION_LONG);
                            }
                        }
                        break;
                }
            }
            mFinishReason = PlayController.FINISH_PLAYER_ERROR;
            finishActivity();
        }
    }


    /**
     * 让播放器重新获取焦点
     */
    public void makeFocus() {
        if (mPlayerView != null) {
            // Focus is skipped while the harass view is showing.
            BusinessEntity entity = BusinessManager.getInstance().getCurrentEntity();
            if (entity != null && entity.isHarassViewShowing()) {
                SinkLog.i(TAG, "makeFocus harass view is showing, ignore request focus");
                return;
            }
            mPlayerView.requestFocus();
        }
    }

    public AbsPlayerView getPlayerView() {
        return mPlayerView;
    }

    public int getPlayPosition() {
        if (mPlayerView == null) {
            return -1;
        }
        return mPlayerView.getPlayerType2();
    }


    public int getPlayerStatus() {
        return mPlayerView == null ? -1 : mPlayerView.getLastState();
    }

    public void updatePlayInfo(OutParameters playInfo) {
        SinkLog.i(TAG, "updatePlayInfo " + playInfo);
        // Play info and report bean become the same object, and the player active control is given
        // the new media.
        mPlayInfo = playInfo;
        mReportBean = playInfo;
        if (PlayerActiveControl.getInstance() != null) {
            PlayerActiveControl.getInstance().updateMediaAssets(mPlayInfo);
        }
    }

    public PhotoView getPhotoView() {
        return mPhotoView;
    }

    public MusicPlayController getMusicController() {
        return mMusicController;
    }

    public OutParameters getPlayInfo() {
        return mPlayInfo;
    }

    public MirrorTipView getMirrorTipView() {
        return mMirrorTip;
    }

    public int getPlayerProgress() {
        return mPlayerView != null ? mPlayerView.getCaptureType() : -1;
    }


    public void applyPlayerCommand(int command) {
        // Command 4 pops the back stack to close the settings fragment before the command reaches
        // the player and music controller.
        if (command == 4 && mSetFragment != null && mSetFragment.isAdded()) {
            //关闭投屏设置栏
            try {
                mActivity.getFragmentManager().popBackStack();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

        }
        if (mPlayerView != null) {
            mPlayerView.updateUI(command);
        }
        if (mMusicController != null) {
            mMusicController.applyCommand(command);
        }
    }

    public void applyPlayerEvent(int event) {
        if (mPlayerView != null) {
            mPlayerView.setPlayerMode(event);
        }
    }

    public void notifyBusinessEvent(int command) {
        if (middlewareView != null) {
            middlewareView.onStatusChanged(command);
        }
    }

    /**
     * 更新播放进度
     *
     * @param key
     * @param position
     */
    public void updatePosition(String key, int position) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "updatePosition mPlayInfo is null");
            return;
        }
        SinkLog.i(TAG, "updatePosition key: " + key + " position: " + position + " mPlayInfo.getKey():" + mPlayInfo.getKey());
        // Matches on equal keys or when the current key contains the given key; e.g. key "ab"
        // matches current key "xab1".
        if (TextUtils.equals(mPlayInfo.getKey(), key) || mPlayInfo.getKey().contains(key)) {
            mPlayInfo.position = position;
        }
    }

    /**
     * 在UI线程中刷新播放信息
     */
    public void refreshOnUi() {
        if (mPlayInfo == null || mActivity == null) {
            return;
        }
        // Runs CastStartRunnable on the UI thread; skipped without play info or activity, as after
        // onDestroy.
        mActivity.runOnUiThread(new CastStartRunnable(this));
    }

    public int getCurrentPosition() {
        // 0 without a position reader, including after reportEnd clears it.
        return mTrackController == null ? 0 : mTrackController.getCurrentPosition();
    }

    public void updatePinCode(String pinCode) {
        if (mMirrorTip != null) {
            mMirrorTip.updatePinCode(pinCode);
        }
        if (mEntity != null && mPlayInfo != null) {
            mEntity.updatePinCode(pinCode);
        } else {
            SinkLog.i(TAG, "updatePinCode false,value is invalid");
        }
    }

    public int rotatePlayer(RotateBean rotateBean) {
        int result = -1;
        if (mPlayInfo != null) {
            // Mime 102 uses the player view, 103 the photo view; any other mime type or a missing
            // view returns -1.
            switch (mPlayInfo.mimeType) {
                case 102:
                    if (mPlayerView == null) {
                        SinkLog.w(TAG, "rotate ignore");
                    } else {
                        result = mPlayerView.getTrackPosition(rotateBean.direction, rotateBean.duration);
                    }
                    break;
                case 103:
                    if (mPhotoView == null) {
                        SinkLog.w(TAG, "rotate ignore");
                    } else {
                        result = mPhotoView.rotate(rotateBean.direction, rotateBean.duration);
                    }
                    break;
            }
        }
        return result;
    }

    public int scalePlayer(ScaleBean scaleBean) {
        int result = -1;
        if (mPlayInfo != null) {
            // Same routing as rotatePlayer, with -1 for other mime types or a missing view.
            switch (mPlayInfo.mimeType) {
                case 102:
                    if (mPlayerView == null) {
                        SinkLog.w(TAG, "scale ignore");
                    } else {
                        result = mPlayerView.getTrackDelay((double) scaleBean.scale);
                    }
                    break;
                case 103:
                    if (mPhotoView == null) {
                        SinkLog.w(TAG, "scale ignore");
                    } else {
                        result = mPhotoView.scale(scaleBean.scale);
                    }
                    break;
            }
        }
        return result;
    }


    //**************************************************************
    //************              上报API               **************
    //**************************************************************

    /**
     * 上报视频开始成功
     *
     * @param relatedId
     * @param filter
     */
    private void reportStartResult(int relatedId, int filter) {
        // Marks success before reporting, which blocks later castType 1 failure reports and the
        // onDestroy error upload.
        mSuccessReported = true;
        CastDataReporter.reportVideoSuccess(mReportBean, relatedId, filter);
    }

    private void reportVideoFailed(String errCode) {
        // Other cast types report a failure even after a success.
        if (mPlayInfo != null && mPlayInfo.castType == 1) {
            if (mSuccessReported) {
                SinkLog.i(TAG, "reportVideoFailed ignore, reason is reported success");
                return;
            }
        }
        CastDataReporter.reportVideoFailed(mReportBean, errCode);
    }

    private void reportEnd(long averageRate, long peakRate) {
        SinkLog.i(TAG, "reportEnd " + mReportBean);
        if (mReportBean != null) {
            // Only mime 102 reports an end; other mime types send nothing.
            switch (mReportBean.mimeType) {
                case 102: {
                    int position = -1;
                    int duration = -1;
                    if (mTrackController != null) {
                        position = mTrackController.getCurrentPosition();
                        duration = mTrackController.getDuration();
                    }
                    SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO " + position + "/" + duration + "  " + mTrackController);
                    // With lag data the maxima, decode list and -1 status are sent and the average
                    // net delay saved; without it zeros, an empty list and the player status.
                    if (mLagReporter != null) {
                        CastDataReporter.reportVideoEnd(mReportBean, mLagReporter.getMaxNetDelay(),
                                mLagReporter.getMaxDecodeDelay(), mLagReporter.getDecodeDelayList(), averageRate,
                                peakRate, position, duration, -1);
                        mLagReporter.saveAvgNetDelay();
                    } else {
                        CastDataReporter.reportVideoEnd(mReportBean, 0, 0, "", averageRate,
                                peakRate, position, duration, getPlayerStatus());
                    }
                    // The reader is dropped after reporting, so later position queries return 0.
                    if (mTrackController != null) {
                        mTrackController.clearListeners();
                        mTrackController = null;
                    }
                    break;
                }
            }
        }
    }
    //**************************************************************
    //************          水印设置相关               **************
    //**************************************************************

    public View getLogoView() {
        // The logo view is exposed only while it is on its auto-hide path.
        return mLogoView != null && mLogoShown ? mLogoView.getView() : null;
    }

    final void showLogo() {
        if (mLogoView != null && mLogoShown) {
            mLogoView.show();
        }
    }

    final void hideLogo() {
        if (mLogoView != null && mLogoShown) {
            mLogoView.hide();
        }
    }

    public View getMenuView() {
        return mMenuView == null ? null : mMenuView.getView();
    }

    public void releaseOverlays() {
        // Releases overlays and pauses the ad without touching the player.
        if (mLogoView != null) {
            mLogoView.release();
        }
        if (middlewareView != null) {
            middlewareView.onRelease();
        }
        if (mAdProcessor != null) {
            mAdProcessor.pauseAd();
        }
    }

    private void showLoadingText(String timeoutLoadingStep) {
        // Updates the shared loading text if present, then replaces any pending loading timeout.
        if (BusinessManager.getInstance().getLoadingText() != null) {
            BusinessManager.getInstance().getLoadingText().setText(timeoutLoadingStep);
        }
        mHandler.removeMessages(MSG_LOADING_TIMEOUT);
        Message message = mHandler.obtainMessage();
        message.what = MSG_LOADING_TIMEOUT;
        // The step-1 text schedules stage 2 after 10 s; any other text schedules stage 3 after 30
        // s.
        if (TextUtils.equals(timeoutLoadingStep, Resource.getString("timeout_loading_step_1"))) {
            message.arg1 = 2;
            mHandler.sendMessageDelayed(message, DELAY_10S);
        } else {
            message.arg1 = 3;
            mHandler.sendMessageDelayed(message, DELAY_30S);
        }
    }

    public boolean isPlayerReady() {
        return mPlayerReady;
    }

    final boolean shouldHideLogo() {
        if (mPlayInfo != null && mPlayInfo.castType == 2 && mPlayInfo.mimeType == 102) {
        }
        return false;
    }

    public void onLowMemory() {
        SinkLog.i(TAG, "onLowMemory");
        if (!Feature.isDongleDevice() && !mLowMemoryReported) {
            if (mPlayInfo != null && mPlayInfo.castType == 2) {
                mLowMemoryReported = true;
                ToastUtil.showToastNow(mActivity, Resource.getString("KEY_low_memory"), ToastUtil.DURATION_LONG);
            }
        }
    }

    public int getVideoFixState() {
        // mVideoFixer exists only where mPlayerView was created with it, so 1 means the core
        // player is fixable.
        return (mVideoFixer != null && mVideoFixer.isFixable(mPlayerView.getCorePlayer()))
                ? 1
                : 0;
    }

    final void startTimePlay() {
        SwitchBean switchBean = SwitchManager.getInstance().getSwitchBean();
        // pathAdTime is in seconds; 30 becomes a 30000 ms delay for MSG_TIME_PLAY_AD.
        if (switchBean != null) {
            SinkLog.i(TAG, "startTimePlayTime: " + switchBean.pathAdTime * 1000);
            mHandler.sendEmptyMessageDelayed(MSG_TIME_PLAY_AD, switchBean.pathAdTime * 1000);
        }
    }

    private void cancelTimePlay() {
        // release calls this so a pending timed ad cannot fire after teardown.
        if (mHandler != null && mHandler.hasMessages(MSG_TIME_PLAY_AD)) {
            SinkLog.i(TAG, "cancelTimePlayTime");
            mHandler.removeMessages(MSG_TIME_PLAY_AD);
        }
    }

    private void updateMirrorDelay(MirrorPlayer player) {
        // Nonzero upgrade levels sample every call; level 0 samples every fifth tick and feeds
        // mLagReporter, which must then be set.
        if (Feature.getUpgradeSupportLevel() != 0) {
            readMirrorDelays(player);
            if (mNetDelay > 0) {
                // Net delays above 60000 ms are logged and not saved; values of 0 or less are
                // neither saved nor logged.
                if (mNetDelay > 60 * 1000) {
                    SinkLog.w(TAG, "invalid net delay " + mNetDelay);
                } else {
                    SinkPreferences.setNetDelay((long) mNetDelay);
                }
            }
            // The lag callback, if registered, receives each sampled net delay.
            ICastLagCallback lagCallback = SessionManager.getInstance().castLagCallback;
            if (lagCallback != null) {
                ICastLagCallback.CastLag lag = new ICastLagCallback.CastLag();
                lag.delay = mNetDelay;
                lagCallback.onLag(lag);
            }
        } else {
            if (mDelayTick % 5 == 0) {
                readMirrorDelays(player);
                mLagReporter.recordDelay(mNetDelay, mDelayJitter);
                if (mNetDelay > 0) {
                    if (mNetDelay > 60 * 1000) {
                        SinkLog.w(TAG, "invalid net delay " + mNetDelay);
                    } else {
                        SinkPreferences.setNetDelay((long) mNetDelay);
                    }
                }
                ICastLagCallback lagCallback = SessionManager.getInstance().castLagCallback;
                if (lagCallback != null) {
                    ICastLagCallback.CastLag lag = new ICastLagCallback.CastLag();
                    lag.delay = mNetDelay;
                    lagCallback.onLag(lag);
                }
            }
        }

        // Alive reports re-read all four delays, so they carry fresh values on ticks without
        // sampling.
        if (mCheckIntervalMs >= 1000 && mDelayTick % (mCheckIntervalMs / 1000) == 0) {
            readMirrorDelays(player);
            CloudDataReporter.getInstance().
                    reportMirrorAlive(mPlayInfo, mDelayRtt, mDelayDecode, mNetDelay);
        }
        // Reschedules itself every second until stopPlayer removes mDelayTask.
        mHandler.postDelayed(mDelayTask, 1000);
    }

    private void readMirrorDelays(MirrorPlayer player) {
        mNetDelay = player.getDelay(0);
        mDelayJitter = player.getDelay(1);
        mDelayRtt = player.getDelay(2);
        mDelayDecode = player.getDelay(3);
    }

    public void setProtocol(int protocol) {
        if (mPlayInfo != null) {
            mPlayInfo.protocol = protocol;
        }
    }

    private void uploadErrorLog() {
        if (ConfigControl.isOfficialApk) {
            // Only official builds, castType 1 video, and play URLs with one fixed prefix upload a
            // log; its id is the MD5 of uid plus current time.
            if (mPlayInfo != null && mPlayInfo.castType == 1 && mPlayInfo.mimeType == 102) {
                if (!TextUtils.isEmpty(mPlayInfo.getPlayUrl()) && mPlayInfo.getPlayUrl().startsWith("https://video.example")) {
                    UploadLogBean bean = new UploadLogBean();
                    bean.errorCode = "1003";
                    bean.isDrive = true;
                    bean.errorId = EncryptUtil.md5EncryData(SessionManager.getInstance().getUid() + System.currentTimeMillis());
                    BPIFileUtil.processUploadLogMsg(bean);
                }
            }
        }
    }

    public void onResumeTrack() {
        if (mTrackController != null) {
            mTrackController.loadSkipInfo(mPlayInfo);
        }
    }

    public void updatePlaylist(String action, DramaInfo[] urls) {
        if (mPlayInfo != null) {
            try {
                // clear empties the list; append concatenates, e.g. 3 existing plus 2 new gives 5
                // with new entries last.
                if ("clear-playlist".equals(action)) {
                    mPlayInfo.urls = null;
                } else if ("append-playlist".equals(action)) {
                    // A null append returns before refreshMenu; other actions refresh the menu
                    // without changing the list.
                    if (urls == null) {
                        return;
                    }
                    int sourceLen = urls.length;
                    if (mPlayInfo.urls != null) {
                        DramaInfo[] newUrls = new DramaInfo[sourceLen + mPlayInfo.urls.length];
                        System.arraycopy(mPlayInfo.urls, 0, newUrls, 0, mPlayInfo.urls.length);
                        System.arraycopy(urls, 0, newUrls, mPlayInfo.urls.length, urls.length);
                        mPlayInfo.urls = newUrls;
                    } else {
                        mPlayInfo.urls = urls;
                    }
                }
                refreshMenu();
            } catch (Exception e) {
                SinkLog.w(TAG, "updateMenuPlayList:" + e.getMessage());
            }
        }
    }

    final void refreshTrackMenu() {
        try {
            // The menu refreshes only with more than one audio track; a null player view throws
            // inside the try and is only logged.
            List<TrackBean> list = mPlayerView.getAudioTracks();
            if (list != null && list.size() > 1) {
                refreshMenu();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "updateMenuTrack:" + e.getMessage());
        }
    }

    public void selectTrack(int track) {
        // Re-selecting the current track, or track 0 when none was chosen, does nothing.
        if (mSelectedTrack == track || (mSelectedTrack == -1 && track == 0)) {
            SinkLog.w(TAG, "selectTrack ignore");
            return;
        }
        if (mPlayerView != null) {
            List<TrackBean> tracks = mPlayerView.getAudioTracks();
            // Needs at least two tracks and an index in range; e.g. with 3 tracks, 2 reopens the
            // player at its position and 3 is ignored.
            if (tracks == null || tracks.size() <= 1 || track < 0 || track >= tracks.size()) {
                SinkLog.i(TAG, "selectTrack ignore, index out of track list: " + track);
            } else {
                mSelectedTrack = track;
                mPlayerView.reopenDefault(mPlayerView.getCurrentPosition());
            }
        }
    }

    public int getSelectedTrack() {
        return mSelectedTrack < 0 ? 0 : mSelectedTrack;
    }

    public void refreshMenu() {
        // Updates only a settings fragment that is currently added.
        if (mSetFragment == null || !mSetFragment.isAdded()) {
            return;
        }
        mSetFragment.updateMenu();
    }

}
