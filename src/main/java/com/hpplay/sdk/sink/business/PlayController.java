/*
 * Hosts one cast session on screen as a RelativeLayout inside an Activity. init reads the play
 * info's cast and mime types and builds a mirror or url video player, a photo view or a music
 * controller, plus ads, logo, menu, danmaku, subtitles and hotel trial tips. Timeouts, delayed
 * init, ad loading and the mirror time tick run as messages on a main-looper handler, and player
 * events come back through listener objects that hold this controller. Remote keys enter through
 * handleKeyEvent and pass through the settings fragment, ads, center key, music, photo and tip
 * views in turn before seek handling. Teardown goes through finish, which sends a forced stop and
 * closes the business entity, and through onStop and onDestroy, which hand the url outside when
 * needed and then call stopCast to stop and release the active player. Each teardown step is
 * guarded by a once flag; init clears all of them except isSendStop, so stop reaches the bridge at
 * most once per controller.
 */
package com.hpplay.sdk.sink.business;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncRunnableJob;
import com.hpplay.sdk.sink.freead.FreeAdManager;
import com.hpplay.sdk.sink.adapter.ChannelCheck;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.LoopModeControl;
import com.hpplay.sdk.sink.api.AppRightsBean;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.ads.bean.VideoPositionBean;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.IADCallback;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessLoadingAD;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPostADRequest;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.controller.UserModeTipsController;
import com.hpplay.sdk.sink.business.danmu.DanmuDownLoad;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.IOnPauseADListener;
import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoSurfaceView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.player.rotate.RotatePlayerView;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.view.LogoManager;
import com.hpplay.sdk.sink.business.view.MenuManager;
import com.hpplay.sdk.sink.business.view.MirrorDownTimeManager;
import com.hpplay.sdk.sink.business.view.MirrorTipView;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.MirrorHeart;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.QualityCollection;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.cloud.UrlValidCheckTask;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.custom.SeekCalculatorFactory;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.middleware.MediaControllerProcessor;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.player.PlayerCompat;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.redirect.RedirectManager;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.ConfigCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.subtitle.widget.SimpleSubtitleView;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.AutoTestLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.ErrorFormat;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MediaAssetsParser;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.VolumeControl;
import com.hpplay.sdk.sink.util.bandwidth.BandWidth;
import com.hpplay.sdk.sink.util.bandwidth.MirrorBandWidth;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放控制器
 */

public class PlayController extends RelativeLayout implements ReceiverPropertyManager.InfoCallback,
        PlayerSetFragment.OnChangePlayerListener {
    /**
     * Finish reasons kept in mFinishReason. stopCast picks complete versus stop from them,
     * forceStopConnect decides whether the connection is dropped, dispatchStopStatus turns them
     * into stop reason numbers and releaseMusic keeps the connection only for an internal change.
     * The numbering skips 6.
     */
    public static final int FINISH_DEFAULT = 0; //默认的未知原因
    public static final int FINISH_USER_INTERRUPT = 1;//用户中断
    public static final int FINISH_PROTOCOL_INTERRUPT = 2;//协议中断
    public static final int FINISH_COMPLETE = 3; //播放完成
    public static final int FINISH_ERROR = 4;//播放错误
    public static final int FINISH_INTERNAL_CHANGE = 5;//内部切换
    public static final int FINISH_BY_SERVER = 7;//服务端停止
    public static final int FINISH_USER_INTERRUPT_IN_AD = 8; //广告过程中用户中断
    public static final int FINISH_TIMEOUT = 9;//超时
    /**
     * Cap for the static retry counters mSetCount and mResumeCount that setVideoView and
     * resumeVideoView use when a layout pass has not yet given the view its requested size.
     */
    private static final int MAX_COUNT = 3;
    private static final int MIN_CACHE_SIZE = 1048576;
    /**
     * Written by the back key, the error paths and setFinishReason before teardown; init resets it
     * to FINISH_DEFAULT, and stopCast, forceStopConnect, releaseMusic and dispatchStopStatus read
     * it afterwards, so it must be set before any of them runs.
     */
    int mFinishReason = FINISH_DEFAULT;
    /**
     * Created in initVideoPlayer as a PlayerView or a RotatePlayerView depending on the stored
     * rotate plan. It stays null for photo and music casts and during a patch ad, which is how the
     * back key tells a leave during the ad from a normal user exit.
     */
    AbsPlayerView mVideoView;
    /**
     * Full-size child added first in init. The pause ad container, the video, photo and music
     * views, the test tip, subtitles and the source device text go inside it, while the media
     * controller, logo, menu and tips are added to this layout directly and so draw above it.
     */
    RelativeLayout mPlayerContainer;
    /**
     * The play info is kept by reference, so writes made here, such as urlID, headers, position or
     * mediaAssets, show up in the caller's object too.
     */
    OutParameters mPlayInfo;
    /**
     * Object handed to CastDataReport. The constructor makes it a clone of the matching session
     * source entry, or the play info itself when none is found; updatePlayInfo later points it at
     * the same object as mPlayInfo.
     */
    OutParameters mReportBean;
    Activity mActivity;
    /**
     * Owner of the screen; finish, checkUserMode's failure branch and startHotelBuyView end the
     * cast by calling its finish, and it also shows the pin code, the loading ad and the content
     * post.
     */
    BusinessEntity mBusinessEntity;
    BandWidth mBandWidth;
    SimpleSubtitleView mSimpleSubtitleView;
    private PassParser mParser;
    DanmakuController mDanmakuController;
    MusicPlayController mMusicController;
    private PhotoView mPhotoView;
    /**
     * Process singleton taken in init. release calls both ad releases, clears this field and calls
     * releaseInstance, so after release every null-checked ad call here is skipped and the next
     * init fetches the instance again.
     */
    ADProcessor mADProcessor;
    /**
     * Started in initVideoPlayer for mirror video with the bandwidth meter; reportStopEvent closes
     * it, and handleMirrorException asks it whether a lag may be reported.
     */
    MirrorHeart mMirrorHeart;
    /**
     * Process-wide session shared with other components; its source map, ad extend, callbacks, app
     * controller and rights listener list are read and changed from here.
     */
    Session mSession = Session.getInstance();
    private BridgeContext mBridgeContext = BridgeContext.getInstance();
    int sizeChangeCount = 0;//尺寸变换次数
    private static final String TAG = "PlayController";
    /**
     * Message codes for mHandler. Each case of the callback switch below maps one code to its
     * action, and release removes every pending message and callback in one call.
     */
    private final int WHAT_HIDE_SET_VIEW = 10000;
    private final int WHAT_TIMEOUT_LOADING = 1;
    private final int WHAT_LOAD_AD = 2;
    private final int WHAT_TIMEOUT_FINISH = 3;
    private final int WHAT_INIT = 4;//初始化
    private final int WHAT_REPORT_MIRROR_DELAY = 5;  // 上报镜像网络延迟，编解码延迟
    private final int WHAT_REPORT_NO_VIDEO_START = 6;  //有声轨但未出声时上报
    private final int WHAT_DELAY_FINISH = 100;//延迟退出
    private final int WHAT_URL_DECRYPT = 200;//url解密
    private final int WHAT_SHOW_VIDEO_POST = 300;//处理视频后贴广告
    private final int WHAT_TIME_TICK = 7;//投屏上报占用时长
    private final int WHAT_SHOW_SUBTITLE = 8;//显示字幕
    private final int WHAT_HIDE_SUBTITLE = 9;//隐藏字幕

    /**
     * Built by MediaControllerProcessor for mirror video and for non-mirror video. The position
     * reader casts it to its change listener, and handleKeyEvent forwards keys to it only when it
     * is a MirrorControllerView.
     */
    private AbsControllerView mMediaController; //controller
    /**
     * Exists only for non-mirror video. reportEnd reads the last position and duration from it,
     * clears its listeners and drops it, after which getLastVideoPosition returns 0.
     */
    private PlayerPositionReader mVideoPositionReader;//监听播放进度
    /**
     * Listeners supplied from outside through the setOn... methods near the end; they are kept
     * apart from the internal mOn... listeners that initVideoPlayer installs on each video view.
     */
    IPlayer.OnPreparedListener mVodPreparedListener;
    IPlayer.OnErrorListener mVodOnErrorListener;
    IPlayer.OnCompletionListener mVodOnCompletionListener;
    IPlayer.OnVideoSizeChangedListener mVodVideoSizeChangedListener;
    IPlayer.OnInfoListener mVodInfoListener;
    /**
     * Timer thread of the mirror time limit; initMirrorDownTimeView cancels any earlier one before
     * scheduling, and hideDownTime cancels it on release.
     */
    private Timer mTimer;
    /**
     * Settings fragment added by showMenu into mMirrorsetContainer. While it is visible or shown
     * it receives keys before the ad, photo and music handlers, and onPause, release and access
     * code 4 remove it.
     */
    private PlayerSetFragment mMirrorSetFragment;
    MenuManager mMenuManager;
    /**
     * Created at most once by initLogoView; the controller's hideLogo, showLogo and getLogoView
     * act on it only while isLogoByServer is true, while the picture-in-picture callback hides and
     * shows it directly.
     */
    private LogoManager mLogoManager;
    MirrorTipView mMirrorTipView;
    /**
     * When set, reportEnd reports its maximum and average delays and stops it; in the default
     * delay scheme calculateMirrorDelay feeds it the net and decode delay every fifth tick.
     */
    MirrorDelayCalculator mMirrorCalculator;
    UserModeTipsController mUserTipController;//顶部用户模式提示
    /**
     * Interval of the mirror time tick. startTimeTick queues one WHAT_TIME_TICK message 60000 ms
     * ahead, and handling it calls startTimeTick again, so the tick repeats every minute until
     * release clears the queue.
     */
    private final int DELAY_TIME_TICK = 60000;//end_time填充间隔
    /**
     * Pause ad delays: loadVideoPauseADDelay waits 1000 ms before loading, resumeVideoViewDelay
     * 500 ms before restoring the video. Each removes its pending message first, so a burst of
     * requests runs only the last one.
     */
    private final int WHAT_PAUSEAD_LOAD = 10;//video pause ad load
    private final int DELAY_PAUSEAD_LOAD = 1000;//video pause ad load ms
    private final int WHAT_PAUSEAD_END = 11;//video pause ad end
    private final int DELAY_PAUSEAD_END = 500;//video pause ad end ms
    /**
     * Frame with a generated view id that hosts the settings fragment. release clears it, and
     * showMenu then refuses to open because the container check fails.
     */
    private FrameLayout mMirrorsetContainer;
    private final int WHAT_PAUSEAD_RELEASE = 12;//video pause ad release
    private final int DELAY_PAUSEAD_RELEASE = 200;//video pause ad release ms
    private final int WHAT_CHECK_VIDEO_URL_VALID = 13; //检测媒体地址有效性
    private final int TIMEOUT_CHECK_VIDEO_URL_VALID = 5 * 1000; //检测超时时间 5秒
    private final int DELAY_CHECK_VIDEO_START = 1000;//未开始播放
    /**
     * Transparent full-size layer added to the player container before the video view, so it lies
     * under the video. loadVideoPauseAD loads the pause ad into it and skips loading while it is
     * null, that is before initVideoPlayer.
     */
    private RelativeLayout mPauseAdContainer;
    private final long DELAY_FINISH = 3 * 1000;
    /**
     * Loading timeouts for url video. Without a title the chain is 10 s, 10 s and 30 s through
     * updateTimeoutTitle, so makeVideoTimeOut fires after 50 s; with a title one 60 s
     * WHAT_TIMEOUT_FINISH is armed instead.
     */
    private final int TIMEOUT_LOADING_WITHOUT_TITLE = 10 * 1000;
    private final int TIMEOUT_LOADING_WITH_TITLE = 60 * 1000;
    private final int TIMEOUT_MIRROR_LOADING = 30 * 1000;
    /**
     * Delay of the back ad for casts whose mime type is not video; init queues WHAT_LOAD_AD with
     * it.
     */
    private final int INTERVAL_LOAD_AD = 1000;
    /**
     * Time of the last BACK press that only showed the exit toast. A second press within
     * back_exit_directly seconds of it finishes the cast; a press taken by the monitor view leaves
     * it unchanged.
     */
    private long mLastBackTime = 0L;
    /**
     * Last orientation passed on to the mirror tip view, so onConfigurationChanged only notifies
     * the tip when the orientation actually differs.
     */
    private int mLastConfigOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Video view size saved at the start of onConfigurationChanged, before its layout params are
     * reset to match parent; the global layout listener logs them after the new layout.
     */
    int mVideoViewWidth = 0;
    int mVideoViewHeight = 0;
    /**
     * Pending job of the initVideo path that defers player creation to the main handler; initVideo
     * cancels an earlier one before starting another, and release cancels and clears it.
     */
    private AsyncRunnableJob mDecryptAsyncTask = null;

    private static String mLastParsedFile = "";

    private boolean setOrientationByCast = false;
    /**
     * Set by the first sendStop and never reset in this class, not even by init, so each
     * controller sends stop or complete to the bridge at most once.
     */
    private boolean isSendStop = false;
    /**
     * When true, makeMirrorError shows no toast for codes other than the four with fixed messages
     * (100102001 to 100102004).
     */
    boolean isMirrorSuccess = false;
    private boolean isMakeVideoError = false;
    /**
     * Set by reportVideoSuccess and cleared for each new player in initVideoPlayer; once true,
     * reportVideoFailed skips url casts except for code 100103320.
     */
    boolean isReportSuccess = false;
    boolean isStopCast = false; //是否是stopCast流程
    boolean isReleased = false; //release
    private boolean isFinished = false; //是否是finish流程
    private boolean isDispatchedOutSide = false; //是否是交给外部处理的
    /**
     * Set only on the outside-handling path of playVideoAfterPlayAdComplete. dispatchUrlOutSide
     * refuses to dispatch until it is true, and stopCast then stops nothing because the outside
     * player owns the url.
     */
    boolean isMainADEnd = false;//主广告是否处理完成
    boolean isPlayListComplete = false; //播放列表是否全部完成
    /**
     * Starts true and is never reset here. The start info code in handleVideoException clears it
     * and cancels the no-start report; while it stays true, info 10002 or 805 on a view with a
     * video audio track queues that report after 1 s.
     */
    boolean isVideoWithoutAudio = true; //是否是无声视频
    /**
     * Tick counter for the mirror delay reads; calculateMirrorDelay checks it modulo 5 and modulo
     * the report interval in seconds.
     */
    int mFpsCount = 0; //镜像帧率数
    private int mMirrorNetDelay = 0;
    private int mMirrorDecodeDelay = 0;
    private int mMirrorEncodeDelay = 0;
    private int mMirrorTransDelay = 0;
    /**
     * Starts at -1 and the constructor sets it to 5 * 3000 = 15000 ms; calculateMirrorDelay
     * divides it by 1000 to get a read every 15 ticks.
     */
    private int mMirrorReportInterval = -1;//投屏状态上报间隔
    int mDownTime = 0;
    /**
     * True when the logo is timed by server rules or the no-config fallback; hideLogo, showLogo
     * and getLogoView only act while it is true, and release clears it.
     */
    private boolean isLogoByServer = false;
    private boolean isRemoveTemRights = false;
    /**
     * Created only for non-mirror video in initVideoPlayer; getCodec returns 0 while it is null.
     */
    VideoFixer mVideoFixer = null;
    /**
     * Set when WHAT_SHOW_VIDEO_POST fires, pathAdTime seconds after startTimePlayTime; init resets
     * it, and isMoreVideoPostTime exposes it.
     */
    boolean isMoreVideoPostTime = false;
    private double mRenderScale = 1.0;
    private CountDownTimer mCountDownTimer;
    /**
     * Hotel trial time left in ms; -1 until initUserTipsView sets it from the trial minutes. A
     * value of 0 makes resumeFromeHotelMember finish instead of resuming, and cancelUserTipsTimer
     * leaves it as it is.
     */
    long mRemainTime = -1L;

    /**
     * Reposted every 1000 ms by calculateMirrorDelay; stopVideo removes it by reference and
     * release removes it along with every other callback.
     */
    Runnable updateFpsRunnable = new FpsRunnable(this);

    /**
     * Bound to the main looper, so every handled message, including those sent from the mirror
     * countdown's timer thread and from the initVideo job, runs on the UI thread.
     */
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by initDelay after the configured loading image time; removing it there
                // keeps a single pending init.
                case WHAT_INIT:
                    init();
                    break;
                // Back ad for casts that are not video, queued 1 s after init.
                case WHAT_LOAD_AD:
                    if (mADProcessor != null) {
                        mADProcessor.loadBackAD(mActivity, PlayController.this, mPlayInfo);
                    }
                    break;
                case WHAT_TIMEOUT_LOADING:
                    // The loading timeout without a title is staged: arg1 1 and 2 only update the
                    // title and rearm the timer, and any other value (3 from updateTimeoutTitle)
                    // ends the cast as a timeout.
                    if (msg.arg1 == 1) {
                        updateTimeoutTitle(Resource.getString("timeout_loading_step_1"));
                    } else if (msg.arg1 == 2) {
                        updateTimeoutTitle(Resource.getString("timeout_loading_step_2"));
                    } else {
                        makeVideoTimeOut();
                    }
                    break;
                case WHAT_TIMEOUT_FINISH:
                    // castType 2 is a mirror session; a mirror that never prepares is ended as a
                    // mirror load failure, while any other cast type goes through the video
                    // timeout path.
                    if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                        makeMirrorError("100102005", -1);
                    } else {
                        makeVideoTimeOut();
                    }
                    break;
                // Sent by the initVideo job, so the video player is built on the main thread even
                // though the job ran elsewhere.
                case WHAT_URL_DECRYPT:
                    initVideoPlayer();
                    break;
                // Sent by the mirror countdown when the local limit reaches zero while the
                // activity is not paused.
                case WHAT_DELAY_FINISH:
                    finish();
                    break;
                case WHAT_SHOW_VIDEO_POST:
                    isMoreVideoPostTime = true;
                    break;
                // Each tick re-arms itself: the message being handled is no longer pending, so the
                // hasMessages check in startTimeTick lets it queue the next one.
                case WHAT_TIME_TICK:
                    startTimeTick();
                    break;
                // Handled by mSubtitleCallback with the subtitle that addSubtitle put in msg.obj.
                case WHAT_SHOW_SUBTITLE:
                    mSubtitleCallback.handleMessage(msg);
                    break;
                // Queued by loadVideoPauseADDelay 1000 ms after the request.
                case WHAT_PAUSEAD_LOAD:
                    loadVideoPauseAD();
                    break;
                // Queued by resumeVideoViewDelay; restores the full-size video and releases the
                // pause ad.
                case WHAT_PAUSEAD_END:
                    resumeVideoView();
                    break;
                // Queued 5 s after mirror setup in initVideoPlayer so the mirror tip controls do
                // not stay on screen.
                case WHAT_HIDE_SET_VIEW:
                    if (mMirrorTipView != null) {
                        mMirrorTipView.hideSetView();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * Internal player listeners, each holding this controller; initVideoPlayer installs all five
     * on every new video view, and they call back into the package-private methods such as
     * makeVideoError and reportVideoSuccess.
     */
    IPlayer.OnPreparedListener mOnPreparedListener = new VideoPreparedListener(this);

    IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new VideoSizeChangedListener(this);

    IPlayer.OnErrorListener mOnErrorListener = new VideoErrorListener(this);

    IPlayer.OnCompletionListener mOnCompletionListener = new VideoCompletionListener(this);

    IPlayer.OnInfoListener mOnInfoListener = new VideoInfoListener(this);

    /**
     * Registered on the ad processor in init; patch ad results come back through it.
     */
    private IADCallback mADCallback = new PlayADCallback(this);

    /**
     * Called when a danmaku file download finishes; it parses the file on the thread the
     * downloader calls back on, while showing the toggle and adding each danmaku are posted to
     * mHandler.
     */
    private DanmuDownLoad.OnDownloadListener mDanmuFileDownloadListener = new DanmuDownLoad.OnDownloadListener() {
        @Override
        public void onDownloadFinish(String filePath, String uri) {
            parserDanmuFile(filePath);
        }
    };

    private PassParser.DanmakuListener mDanmakuReceiveListener = new DanmakuReceiveListener(this);

    private IOnPauseADListener mIOnPauseADListener = new PauseADListener(this);

    public PlayController(Context context, BusinessEntity businessEntity, OutParameters playInfo) {
        super(context);
        // Only an Activity is accepted, because the controller later changes orientation and opens
        // fragments through it.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            throw new IllegalArgumentException("context must be activity");
        }
        // The business entity and the play info are kept as given; nothing here copies the play
        // info, unlike the report bean below.
        this.mBusinessEntity = businessEntity;
        this.mPlayInfo = playInfo;
        isPaused = false;
        SinkLog.i(TAG, "dispatch mPlayInfo out:" + System.identityHashCode(mPlayInfo));
        // The report bean is a clone of the source map entry, so later edits to the report fields
        // do not change the shared session entry.
        OutParameters outParameters = mSession.sourceMap.get(mPlayInfo.getKey());
        if (outParameters != null) {//从source中找到的playInfo用于上报
            OutParameters outParametersCopy = outParameters.clone();
            SinkLog.i(TAG, "PlayController out:" + System.identityHashCode(outParameters) + " to clone:" + System.identityHashCode(outParametersCopy));
            mReportBean = outParametersCopy;
        }
        // If no source entry matches the key, the play info itself serves as the report bean, and
        // both fields then refer to the same object.
        if (mReportBean == null) {
            SinkLog.i(TAG, "can not find reportBean from sourceMap, use playInfo as reportBean");
            //可能是urlID 和playInfo 产生的key不一致
            mReportBean = playInfo;
        }
        // castHandleType is copied onto the report bean in both cases, so a cloned source entry
        // still reports the handling type of the current play.
        mReportBean.castHandleType = playInfo.castHandleType;
        SinkLog.i(TAG, "dispatch mReportBean out: " + System.identityHashCode(mReportBean));
        // The url id is copied back only when the play info has none, so an id already set is
        // never overwritten.
        if (TextUtils.isEmpty(mPlayInfo.urlID) && !TextUtils.isEmpty(mReportBean.urlID)) {
            mPlayInfo.urlID = mReportBean.urlID;
            SinkLog.i(TAG, "dispatch copy uri from reportBean");
        }
        // A pushed video link (castType 1, mimeType 102) gets its request headers resolved once,
        // here, before any player is created.
        if (mPlayInfo.castType == Bridge.CASTTYPE_URL && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            playInfo.headers = BuUtils.resolveVideoHeader(mActivity, mPlayInfo);//推送视频链接添加头
        }
        //镜像回调缺省值
        mMirrorReportInterval = 5 * 3000;
    }

    /**
     * 重置方向
     */
    private void resetActivityOrientation() {
        // A stored value of 0 turns every orientation change off; reset, set and refresh all check
        // this same key.
        if (Preference.getInstance().getInt("set_activity_orienttation", 0) == 0) {
            return;
        }
        // Landscape is the orientation restored when playback stops; onStop calls this after
        // stopCast.
        if (mActivity != null) {
            SinkLog.i(TAG, "resetActivityOrientation orientation:" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 根据cast的宽高设置方向
     */
    final void setActivityOrientation(int videoWidth, int videoHeight, boolean isSetByCast) {
        if (Preference.getInstance().getInt("set_activity_orienttation", 0) == 0) {
            return;
        }
        // Zero or negative sizes come from a player that does not yet know its size and are
        // ignored, so orientation is not forced from bad data.
        if (videoWidth <= 0 || videoHeight <= 0) {

            return;
        }
        SinkLog.i(TAG, "setActivityOrientation byCast:" + isSetByCast + " width/height:" + videoWidth + "/" + videoHeight);
        // setOrientationByCast records whether the stream's shape differs from the current screen;
        // example: 720x1280 on a landscape screen sets it true.
        if (isSetByCast) {
            int screenOrientation = DeviceUtils.getScreenOrientation(mActivity.getApplicationContext());
            if (videoWidth < videoHeight && screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setOrientationByCast = true;
            } else if (videoWidth > videoHeight && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setOrientationByCast = true;
            } else {
                setOrientationByCast = false;
            }
            // The private overload requests orientation from the size alone; example: 720x1280
            // requests portrait whatever the flag says.
            setActivityOrientation(videoWidth, videoHeight);
        } else {
            //之前由cast改变过方向时，重新按宽高设置方向
            if (!isSetByCast && setOrientationByCast) {
                setActivityOrientation(videoWidth, videoHeight);
            }
            // isSetByCast is false in this branch, so this always clears the flag after the
            // refresh above.
            setOrientationByCast = isSetByCast;
        }
    }

    /**
     * 设置方向
     */
    private void setActivityOrientation(int videoWidth, int videoHeight) {
        if (Preference.getInstance().getInt("set_activity_orienttation", 0) == 0 || mActivity == null ||
                videoWidth < 0 || videoHeight < 0) {
            SinkLog.w(TAG, "setActivityOrientation invalid ");
            return;
        }
        // A square frame (width equal to height) counts as landscape.
        int orientation = videoWidth < videoHeight ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        SinkLog.i(TAG, "setActivityOrientation orientation:" + orientation);
        mActivity.setRequestedOrientation(orientation);
    }

    /**
     * 刷新方向
     */
    public void refreshActivityOrientation() {
        SinkLog.i(TAG, "refreshActivityOrientation tempDisplayWidth/tempDisplayHeight:" + tempDisplayWidth + "/" + tempDisplayHeight);
        // Uses the last display size and the non-cast path, so orientation is only re-requested
        // when a cast had earlier forced it; a size still at 0 is ignored.
        setActivityOrientation(tempDisplayWidth, tempDisplayHeight, false);
    }

    /**
     * Assets are taken first from the dispatcher map for this url id and only then from the
     * parser; any failure, such as a missing media bean, is logged and leaves the assets null.
     */
    final void generateMediaAsset() {
        SinkLog.i(TAG, "generateMediaAsset");
        try {
            // Assets already present are left untouched, so repeated calls only fill a null field.
            if (mPlayInfo.mediaAssets == null) {
                String mediaAssets = BridgeContext.getInstance().bridge.getDispatcher().mMediaAssetHashMap.get(mPlayInfo.urlID);
                if (!TextUtils.isEmpty(mediaAssets)) {
                    // getBytes uses the platform default charset.
                    mPlayInfo.mediaAssets = mediaAssets.getBytes();
                }
                if (mPlayInfo.mediaAssets == null) {
                    mPlayInfo.mediaAssets = PassParser.getInstance().getMediaBean(mPlayInfo.urlID).metaData.getBytes();
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

    }

    /**
     * Inside handling goes on to play after the ad, reporting cast start first; outside handling
     * marks the main ad as done and finishes, which lets dispatchUrlOutSide hand the url on.
     */
    final void playVideoAfterPlayAdComplete() {
        SinkLog.i(TAG, "playVideoAfterPlayAdComplete");
        if (mPlayInfo.handleInside) {
            // The cast is reported to the server task manager as a prepare-async start before the
            // player exists.
            CastInfo cast = CreateUtils.createCastInfo(mPlayInfo, CastInfo.TYPE_PREPARE_ASYNC);
            ServerTaskManager.getInstance().onCast(0, cast);
            initVideo();
            initLogoView();
            initMenuView();
            initSpeedTipsView();
            checkUserMode();
        } else {
            isMainADEnd = true;
            finish();
        }
    }

    @Override
    public void onChangePlayerType() {
        if (mVideoView != null) {
            // Reopening at the current position lets the changed player or surface setting take
            // effect without losing progress; with no video view nothing happens.
            mVideoView.reopen(mVideoView.getCurrentPosition());
        }
    }

    @Override
    public void onChangeVideoSurfaceDecoderType() {
        if (mVideoView != null) {
            mVideoView.reopen(mVideoView.getCurrentPosition());
        }
    }

    @Override
    public void onChangeAudioTrack(int selectIndex) {
        selectAudioTrack(selectIndex);
    }

    @Override
    public void onChangeSubtitleTrack(int selectIndex) {
        selectSubtitleTrack(selectIndex);
    }

    @Override
    public void onPlayerAngleRotateChange(int enable) {
        enablePlayerAngleRotate(enable);
    }

    @Override
    public void onVideoCarityChange(String name, String value) {
        // Only logs the change; no player setting is touched.
        SinkLog.i(TAG, "onVideoCarityChange name/value:" + name + "/" + value);
    }

    @Override
    public void onChangeVideoDecoderType(int decoderType) {
        if (mPlayInfo != null && mVideoView != null) {
            mPlayInfo.videoDecoder = decoderType;//解码类型
            // Decoder type 2 reopens with the extra argument 2; every other type reopens with the
            // default player type, both at the current position.
            if (decoderType == 2) {
                mVideoView.reopen(mVideoView.getCurrentPosition(), 2);
            } else {
                mVideoView.reopen(mVideoView.getCurrentPosition());
            }
        } else {
            SinkLog.i(TAG, "onChangeVideoDecoderType ignore playInfo/videoView:" + mPlayInfo + "/" + mVideoView);
        }
    }

    final void addDanmaku(DanmakuBean danmakuBean) {
        // Both the controller and the bean must exist; danmaku that arrive before the view is
        // built or after release cleared the controller are dropped.
        if (mDanmakuController != null && danmakuBean != null) {
            mDanmakuController.addDanmaku(danmakuBean);
        }
    }

    /**
     * Each line of the file is a separate JSON danmaku; a line that fails to parse is logged and
     * skipped, and the rest of the file is still read.
     */
    final void parserDanmuFile(String filePath) {
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        FileInputStream fis = null;
        try {
            SinkLog.i(TAG, "parserDanmuFile filePath:" + filePath);
            // mLastParsedFile is static, so a path already parsed is skipped across controller
            // instances, not only within this one.
            if (!TextUtils.isEmpty(mLastParsedFile) && mLastParsedFile.equals(filePath)) {
                SinkLog.w(TAG, "parserDanmuFile is parsed");
                return;
            }
            // A path whose file does not exist is not recorded, so the same path is parsed again
            // on a later call once the file is there.
            File document = new File(filePath);
            SinkLog.i(TAG, "parserDanmuFile file exists:" + document.exists());
            if (document != null && document.exists()) {
                //发送队列，处理弹幕
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted before any line is read, so the toggle button appears ahead of
                        // the delayed danmaku posts.
                        if (mDanmakuController != null) {
                            mDanmakuController.showDanmakuToggleButton();
                        }
                    }
                });
                fis = new FileInputStream(document);
                inputStreamReader = new InputStreamReader(fis);
                reader = new BufferedReader(inputStreamReader);
                String str = "";
                while ((str = reader.readLine()) != null) {
                    DanmakuBean danmakuBean = JsonWrapper.fromJson(str, DanmakuBean.class);
                    // Each parsed danmaku is posted 500 ms after its line is read; the lines of
                    // one file are read in a tight loop, so their posts land close together.
                    if (danmakuBean != null) {
                        danmakuBean.immShow = false;//非立刻显示
                        //发送到队列
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addDanmaku(danmakuBean);
                            }
                        }, 500);
                    } else {
                        SinkLog.w(TAG, "handleSDKMessage parse danmaku info failed");
                    }
                }
                // The path is recorded only after the whole file was read; a read that throws
                // leaves it unset so it can be parsed again.
                mLastParsedFile = filePath;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            // The readers are closed outer first; each close is skipped when that stage was never
            // opened.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * 延迟初始化
     */
    public void initDelay() {
        // Any pending init is dropped first, so calling this twice still gives only one init,
        // after the configured loading image time.
        mHandler.removeMessages(WHAT_INIT);
        mHandler.sendEmptyMessageDelayed(WHAT_INIT, PreferenceStore.getLoadingImgTime());
    }

    /**
     * 初始化
     */
    public void init() {
        SinkLog.i(TAG, "init performance");
        // init resets every flag from a previous run, because the same instance can be initialized
        // again.
        isMoreVideoPostTime = false;
        mFinishReason = FINISH_DEFAULT;
        isStopCast = false;
        isReleased = false;
        isFinished = false;
        isDispatchedOutSide = false;
        isMainADEnd = false;
        // The ad processor and parser are process singletons; init points their callbacks at this
        // controller, and release detaches both parser listeners and drops the processor.
        mADProcessor = ADProcessor.getInstance();
        mADProcessor.setADCallback(mADCallback);
        mParser = PassParser.getInstance();
        mParser.setDanmakuListener(mDanmakuReceiveListener);
        // The receiver property manager takes this controller as both of its callback arguments,
        // so its results come back through callbackPlayInfo and the InfoCallback methods.
        mParser.setReceiverPropertyListener(new ReceiverPropertyManager(getContext(), this, this));
        // The player container is added before any other child, so every view later added directly
        // to this layout draws above it.
        mPlayerContainer = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mPlayerContainer, lp);
        //显示pin码
        if (mBusinessEntity != null) {
            // The pin code view is added right after the container, before any player view.
            mBusinessEntity.addPinCodeView(this, mPlayInfo);
        }
        //给投屏内容添加素材
        MediaAssetsParser.parserMediaAssets(mActivity, mPlayInfo);
        // Media assets are attached to the play info before any ad or player reads it, and the
        // loading ad request follows with the same play info.
        ProcessLoadingAD.getInstance().requestAD(mPlayInfo);
        //视频只在镜像时加载背景广告，其他类型延迟加载
        if (mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            // Video with a cast type other than mirror, url included, loads no back ad here.
            if (mPlayInfo.castType != Bridge.CASTTYPE_URL) {
                if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                    mADProcessor.loadBackAD(mActivity, this, mPlayInfo);
                }
            }
        } else {
            // Photo and audio casts load the back ad 1 s later through WHAT_LOAD_AD.
            mHandler.sendEmptyMessageDelayed(WHAT_LOAD_AD, INTERVAL_LOAD_AD);
        }
        SinkLog.i(TAG, "init castType:" + mPlayInfo.castType + " mimeType:" + mPlayInfo.mimeType);
        // Any cast that is not a photo turns the static photo save tip back on; a photo cast
        // leaves the flag as it was.
        if (mPlayInfo.mimeType != Bridge.MIMETYPE_PHOTO) {
            PhotoSaveTipView.isAllowPhotoSaveTip = true;
        }
        // The tv cast type given to the rights manager is 5 for mirror, 4 for photo, 2 for url
        // video and 3 for music.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            //镜像
            RightsManager.getSingleInstance().setTvCastType(5);
            // A mirror session carrying photo or audio uses the photo view or music controller
            // rather than the mirror player.
            if (mPlayInfo.mimeType == Bridge.MIMETYPE_PHOTO) {
                initPhotoPlayer();
            } else if (mPlayInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                initAudioController();
            } else {
                String errorCode = null;
                // Mirrored video needs API 16 or higher and a MediaCodec; without either it fails
                // with its own code and stops before any view is built.
                if (Build.VERSION.SDK_INT < 16) {
                    errorCode = "100102002";
                } else if (!DeviceUtils.isMediaCodecExist()) {
                    errorCode = "100102003";
                }
                if (errorCode != null) {
                    makeMirrorError(errorCode, -1);
                    return;
                }
                initVideo();
            }
            // Under that feature flag, the timeout check task of this session is marked complete
            // once mirror setup has run; the error return above skips it.
            if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                TimeOutCheckUtil.getInstance().completeTask(mPlayInfo.sessionID);
            }
            //镜像方式电视播放手机信息
            if (mPlayInfo.protocol != Bridge.PROTOCOL_USB && mPlayInfo.mimeType != Bridge.MIMETYPE_AUDIO) {
                setMirrorSourceDeviceInfo();
            }
        } else if (mPlayInfo.mimeType == Bridge.MIMETYPE_PHOTO) {
            RightsManager.getSingleInstance().setTvCastType(4);
            initPhotoPlayer();
        } else if (mPlayInfo.mimeType != Bridge.MIMETYPE_AUDIO) {
            //url类型
            RightsManager.getSingleInstance().setTvCastType(2);
            // With free ad the player starts first and the patch ad loads after it; otherwise the
            // ad is tried first and playback waits for it to end.
            boolean isFreeAd = FreeAdManager.getInstance().isFreeAd(mPlayInfo.getPlayUrl(), FreeAdManager.getInstance().buildAgreementExtend(Feature.showAgreement()));
            SinkLog.i(TAG, "freeAD:" + isFreeAd);
            if (isFreeAd) {
                loadPlayer();
                return;
            }
            // Both url branches return early, because loadAd and loadPlayer already create the
            // logo, menu and tips views below.
            loadAd();
            return;
        } else {
            //音乐
            RightsManager.getSingleInstance().setTvCastType(3);
            // The music UI is built only when the stored setting is 1; otherwise mMusicController
            // stays null, and stopCast then takes the video branch.
            if (PreferenceStore.getMusicuiEnable() == 1) {
                initAudioController();
            }
        }
        // Reached by mirror, photo and music casts; url video builds these views inside loadAd or
        // loadPlayer instead.
        initLogoView();
        initMenuView();
        initSpeedTipsView();
        checkUserMode();
    }

    /**
     * 加载视频贴片广告，没有广告时直接播放
     */
    public void loadAd() {
        SinkLog.i(TAG, "loadAd");
        mSession.mAdExtend = null;
        // A true result means the patch ad is showing and playback starts from the ad callback;
        // false means no ad, so playback starts now.
        if (mADProcessor.loadVideoPatchAD(mActivity, this, mPlayInfo)) {
            SinkLog.i(TAG, "init add ADController");
        } else {
            initVideo();
            initLogoView();
            initMenuView();
            initSpeedTipsView();
            checkUserMode();
        }
    }

    /**
     * 先播放，再加载视频贴片广告
     */
    public void loadPlayer() {
        SinkLog.i(TAG, "loadPlayer extend:" + mSession.mAdExtend);
        initVideo();
        initLogoView();
        initMenuView();
        initSpeedTipsView();
        checkUserMode();
        // The patch ad result is not used here because playback has already started.
        mADProcessor.loadVideoPatchAD(mActivity, this, mPlayInfo);
    }

    private void initLogoView() {
        ConfigCache instance = ConfigCache.getInstance();
        final WaterMarkBean.DataEntity.MarkBean waterMarkBean = instance.getWaterMarkBean(mPlayInfo.castType, mPlayInfo.mimeType);
        // showType 4 hides the logo fully; the later ignore checks return before anything is
        // added, so a second call never adds a second logo.
        if (waterMarkBean != null && waterMarkBean.showType == 4) {
            SinkLog.i(TAG, "initLogoView, logo hide ");
            return;
        }
        if (mLogoManager != null) {
            SinkLog.w(TAG, "initLogoView ignore");
            return;
        }
        // The manager is set before the switch checks below, so once a switch turns the logo off,
        // later calls stop at the ignore check above.
        mLogoManager = new LogoManager();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(55));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            if (!Switch.getInstance().isMirrorLogoEnable()) {
                SinkLog.w(TAG, "initLogoView ignore 1");
                return;
            }
        } else {
            if (!Switch.getInstance().isVideoLogoEnable()) {
                SinkLog.w(TAG, "initLogoView ignore 2");
                return;
            }
        }

        lp.leftMargin = Utils.getRelativeWidth(30);
        lp.topMargin = Utils.getRelativeWidth(25);
        // The built-in watermark image is used unless the server bean gives a non-empty logo url.
        String pannelPic = Resource.getImagePath("watermark");
        if (waterMarkBean != null) {
            if (!TextUtils.isEmpty(waterMarkBean.logoUrl)) {
                pannelPic = waterMarkBean.logoUrl;
            }
        }

        // The logo name comes from the server bean, which may be null when no config was fetched.
        String videoLogoName = BuUtils.getVideoLogoName(waterMarkBean);
        final View logoView = mLogoManager.createLogoView(mActivity, videoLogoName, pannelPic);
        addView(logoView, lp);
        // The logo hides after 5 s when no server config was fetched for video or when showType is
        // 3; in both cases isLogoByServer lets hideLogo and showLogo act on it.
        if (waterMarkBean == null && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            //没有拉取到服务端数据
            isLogoByServer = true;
            delayHideWaterLogo(logoView, 5000);
        } else {
            if (waterMarkBean != null && waterMarkBean.showType == 3) {
                isLogoByServer = true;
                delayHideWaterLogo(logoView, 5000);
            } else {
                isLogoByServer = false;
                //按服务端配置时长隐藏
                if (waterMarkBean != null && waterMarkBean.showType == 2) {
                    delayHideWaterLogo(logoView, waterMarkBean.timeSpan * 1000);
                }
                if (!isHisenseMirrorVideo()) {
                    delayHideWaterLogo(logoView, 5000);
                }
            }
        }
    }

    private void delayHideWaterLogo(final View logoView, long time) { //设置隐藏延迟时长
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "delayHideWaterLogo ,mPlayInfo is empty");
        }
        // For mirror with the hide setting on, the logo goes invisible at once and no delayed hide
        // is queued.
        if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR
                && PreferenceStore.isMirrorLogoHide()) {//设置隐藏水印 && 镜像
            if (logoView != null) {
                logoView.setVisibility(View.INVISIBLE);
            }
            SinkLog.i(TAG, "delayHideWaterLogo ,mirror set hide water logo");
            return;
        }
        // This line runs even when the play info was null above; only the view null check inside
        // the runnable guards the hide.
        logoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (logoView != null) {
                    LogoManager.animateHideLogo(logoView);
                }
            }
        }, time);
    }

    private void initMenuView() {
        if (mMenuManager != null) {
            SinkLog.w(TAG, "initMenuView ignore");
            return;
        }
        // Audio and photo casts never get a menu; for video the cloud switch, the controller
        // feature value 2 or 3, or an app supplied controller each remove it too.
        if (mPlayInfo.mimeType == Bridge.MIMETYPE_AUDIO || mPlayInfo.mimeType == Bridge.MIMETYPE_PHOTO) {
            return;//音频、图片没有菜单
        }
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            if (!Switch.getInstance().isMirrorSetEnable()) {
                SinkLog.w(TAG, "initMenuView ignore 1");
                return;
            }
            if (BuUtils.isTclRotateScreen()) {
                //tcl旋转屏横屏时不需要展示
                if (mVideoView != null && mVideoView.isLandScape()) {
                    SinkLog.w(TAG, "initMenuView,tcl rotate landScape ignore");
                    return;
                }
            }
        } else {
            if (!Switch.getInstance().isVideoSettingEnable()) {
                SinkLog.w(TAG, "initMenuView ignore 2");
                return;
            }
        }
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_MI ||
                AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_SKYWORTH_DONGLE) {
            return;
        }
        if (Session.getInstance().mAppMediaController != null) {
            return;
        }
        // The menu sits at the bottom right, 44 and 157 relative units in, the same bottom margin
        // as the speed tip view.
        mMenuManager = new MenuManager();
        View menuView = mMenuManager.createMenuView(mActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.rightMargin = Utils.getRelativeWidth(44);
        lp.bottomMargin = Utils.getRelativeWidth(157);
        addView(menuView, lp);
    }

    //初始化镜像到期时间控件
    private void initMirrorDowntime(OutParameters mPlayInfo) {
        // The countdown only applies to the standalone app with vip control present; a vip or a
        // limit of 0 or less shows no countdown.
        if (!(ConfigControl.isLeboApk && mPlayInfo != null && Session.getInstance().mAppVipBuyControl != null)) {
            SinkLog.i(TAG, "initMirrorDowntime,value is invalid");
            return;
        }
        AppRightsBean mAppVipControlEntity = Session.getInstance().mAppVipBuyControl.getAppRight(mPlayInfo.sourceUid);
        if (mAppVipControlEntity == null) {
            SinkLog.i(TAG, "initMirrorDowntime,value is invalid 2");
            return;
        }
        // Protocol 103 uses the cloud mirror limit and vip type 2; every other protocol uses the
        // local limit and vip type 3.
        if (mPlayInfo.protocol == 103) {
            if (mAppVipControlEntity.isCloudMirrorVip) {
                SinkLog.i(TAG, "initMirrorDowntime,has cloud mirror vip");
                return;
            }
            if (mAppVipControlEntity.cloudMirrorLimitTime <= 0) {
                SinkLog.w(TAG, "initMirrorDowntime,cloudMirrorLimitTime is invalid");
                return;
            }
            initMirrorDownTimeView(mAppVipControlEntity.cloudMirrorLimitTime, 2);
        } else {
            if (mAppVipControlEntity.isLocalMirrorVip) {
                SinkLog.i(TAG, "initMirrorDowntime,has local mirror vip");
                return;
            }
            if (mAppVipControlEntity.localMirrorLimitTime <= 0) {
                SinkLog.w(TAG, "initMirrorDowntime,localMirrorLimitTime is invalid");
                return;
            }
            initMirrorDownTimeView(mAppVipControlEntity.localMirrorLimitTime, 3);
        }
    }

    //隐藏镜像到期时间控件
    final void hideDownTime() {
        SinkLog.i(TAG, "hideDownTime");
        if (mMirrorDownTimeManager != null) {
            mMirrorDownTimeManager.setViewVisibility(View.GONE);
        }
        if (mTimer != null) {
            // Cancelling ends the countdown thread; the view stays in the layout, only gone.
            mTimer.cancel();
        }
        // Clearing the shared listener list also drops the one added in initMirrorDownTimeView, so
        // a rights update after this does not restart the countdown.
        Session.getInstance().mAppRightsUpdateListenerList.clear();
    }

    MirrorDownTimeManager mMirrorDownTimeManager;

    private void initMirrorDownTimeView(final int limitTotalTime, final int vipType) {
        SinkLog.i(TAG, "initMirrorDownTimeView,"
                + "limitTotalTime: " + limitTotalTime + " vipType: " + vipType);
        mMirrorDownTimeManager = new MirrorDownTimeManager();

        Session.getInstance().mAppRightsUpdateListenerList.add(new AppRightsListener(this, vipType));
        View downTimeView = mMirrorDownTimeManager.createDownTimeView(mActivity, vipType);
        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = Utils.getRelativeWidth(96);
        lp.topMargin = Utils.getRelativeWidth(50 + 8);
        addView(downTimeView, lp);
        // Any earlier timer is cancelled so two countdowns never tick into the same view.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();

        // The timer thread counts down once per second from limitTotalTime; example: a limit of 60
        // reaches 0 after about 60 s.
        mTimer.schedule(new TimerTask() {
            private int remainTime = limitTotalTime;

            @Override
            public void run() {
                remainTime = remainTime - 1;
                if (remainTime <= 0) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        SinkLog.i(TAG, "initMirrorDownTimeView,mTimer cancel");
                    }
                }
                // The remaining time is pushed to the view from the timer thread; values run from
                // limitTotalTime - 1 down to 0, after which the cancelled timer runs no more.
                mMirrorDownTimeManager.setRemainTime(remainTime);
                // Only the local limit (vip type 3) ends the cast at zero, and only while the
                // activity is not paused; the finish goes through the main handler and not the
                // timer thread.
                if (vipType == 3 && remainTime <= 0) {
                    if (!isPaused && mBusinessEntity != null) {
                        mHandler.sendEmptyMessage(WHAT_DELAY_FINISH);
                    }
                }
            }
        }, 1000, 1000);
    }

    private void initVideo() {
        if (mBusinessEntity != null) {
            // The business entity's loading ad is turned on before either player path starts.
            mBusinessEntity.showLoadingAD(true);
        }
        // For pushed video with a play info callback, the player is built after a trip through the
        // async manager, reaching initVideoPlayer via WHAT_URL_DECRYPT on the main thread; a
        // pending job is cancelled first.
        if (mPlayInfo.castType == Bridge.CASTTYPE_URL && mSession.mIPlayInfoCallBack != null) {
            if (mDecryptAsyncTask != null) {
                mDecryptAsyncTask.cancel(true);
            }
            mDecryptAsyncTask = AsyncManager.getInstance().exeRunnable("initVdo", new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(WHAT_URL_DECRYPT);
                }
            }, null);
        } else {
            initVideoPlayer();
        }
    }

    private void showFinishClickView() {
        if (!ChannelCheck.needClickFinishUi()) {
            SinkLog.w(TAG, "showFinishClickView,ignore");
            return;
        }
        SinkLog.i(TAG, "showFinishClickView");
        ImageView finish = new ImageView(mActivity);
        RelativeLayout.LayoutParams params;
        // The compact style uses a 96x84 image, the other style 184x74; both sit 98 units from the
        // right and 85 from the top.
        if (ChannelCheck.isCompactFinishStyle()) {
            params = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(96), Utils.getRelativeWidth(84));
            ImageProxy.with(mActivity).load(Resource.getImagePath("click_finish_qudong")).noFade().into(finish);
        } else {
            params = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(184), Utils.getRelativeWidth(74));
            ImageProxy.with(mActivity).load(Resource.getImagePath("click_finish")).noFade().into(finish);
        }
        params.rightMargin = Utils.getRelativeWidth(98);
        params.topMargin = Utils.getRelativeWidth(75 + 10);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Tapping releases the patch and pause ads before finishing, because finish itself
        // releases no ads.
        finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ADProcessor.getInstance().release();
                ADProcessor.getInstance().releaseVideoPauseAD();
                finish();
            }
        });
        addView(finish, params);
    }

    private void transformByProxy() {
        if (mPlayInfo.isAD) {
            return;
        }
        if (VideoCacheUtils.getInstance().getCacheVideoBean(mPlayInfo.getPlayUrl()) == null) {
        }
    }

    final void initVideoPlayer() {
        SinkLog.i(TAG, "initVideoPlayer performance");
        if (mPlayInfo != null && mPlayInfo.getPlayUrl() != null && VideoCacheUtils.getInstance().getCacheVideoBean(mPlayInfo.getPlayUrl()) != null) {
            transformByProxy();
        }
        // The pause ad container is added before the video view, so it lies underneath it in the
        // same parent.
        mPauseAdContainer = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams pausePlayerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mPlayerContainer.addView(mPauseAdContainer, pausePlayerLayoutParams);
        mPauseAdContainer.setBackgroundColor(Color.TRANSPARENT);
        //创建视频层
        if (Preference.getInstance().getRotatePlan() == 0) {
            // Rotate plan 0 selects the plain player view; any other value selects the rotating
            // one.
            mVideoView = new PlayerView(mActivity, mPlayInfo);
        } else {
            mVideoView = new RotatePlayerView(mActivity, mPlayInfo);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus is requested as the view is added; makeFocus can request it again later.
        mVideoView.setFocusable(true);
        mVideoView.setFocusableInTouchMode(true);
        mVideoView.requestFocus();
        mPlayerContainer.addView(mVideoView, lp);
        //测试环境提示tips
        checkSdkChannel();
        // The error and success flags are reset for each new player, so each player gets one error
        // report and its own success state.
        isMakeVideoError = false;
        isReportSuccess = false;
        mVideoView.setPlayInfo(mPlayInfo);
        // The internal listeners are installed on every new view; the outside mVod... listeners
        // are not set on the view here.
        mVideoView.setOnPreparedListener(mOnPreparedListener);
        mVideoView.setOnVideoSizeChangeListener(mOnVideoSizeChangedListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnPauseADListener(mIOnPauseADListener);

        // Timeouts armed for an earlier player are removed before new ones are armed.
        mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
        mHandler.removeMessages(WHAT_TIMEOUT_FINISH);
        // Mirror gets one 30 s timeout; video with a title gets 60 s; video without a title starts
        // the staged 10 s, 10 s, 30 s chain that updates the loading title.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT_FINISH, TIMEOUT_MIRROR_LOADING); //镜像30s超时
        } else {
            if (!TextUtils.isEmpty(mPlayInfo.mediaTitle)) {
                mHandler.sendEmptyMessageDelayed(WHAT_TIMEOUT_FINISH, TIMEOUT_LOADING_WITH_TITLE);
            } else {
                Message msgLoadingTimeOut = mHandler.obtainMessage();
                msgLoadingTimeOut.what = WHAT_TIMEOUT_LOADING;
                msgLoadingTimeOut.arg1 = 1;
                mHandler.sendMessageDelayed(msgLoadingTimeOut, TIMEOUT_LOADING_WITHOUT_TITLE);
            }
            // The url check task is created once per controller, and its result is read after 5 s
            // through WHAT_CHECK_VIDEO_URL_VALID.
            if (mVideoUrlValidCheckTask == null) {
                mVideoUrlValidCheckTask = new UrlValidCheckTask();
                mHandler.sendEmptyMessageDelayed(WHAT_CHECK_VIDEO_URL_VALID, TIMEOUT_CHECK_VIDEO_URL_VALID);
            }
        }
        // A bandwidth meter is created for every cast type; reportStopEvent reads its maximum and
        // average and then releases it.
        mBandWidth = new MirrorBandWidth();

        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            // Mirror video sets the render model to 1, which stopVideo sets back to 0.
            if (mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                //mstar平台特殊处理
                Feature.setMstarRenderModel(1);
                // With mirror turned off by the cloud switch, a notice view is shown, stop is sent
                // with a forced disconnect, and the rest of the mirror setup is skipped.
                if (!Switch.getInstance().isMirrorEnable()) {
                    addView(CreateUtils.createCastControlView(mActivity, Resource.getString("white_no_use")),
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    sendStop(false, true);
                    UILife.getInstance().dismissMiCover(mActivity);
                    UILife.getInstance().dismiss();//关闭封面展示界面
                    return;
                }
                // The tip view is skipped when ChannelCheck.isFutureSourceApp matches the play
                // info; mMirrorTipView then stays null and every tip call is skipped.
                if (!ChannelCheck.isFutureSourceApp(mPlayInfo)) {
                    mMirrorTipView = new MirrorTipView(mActivity);
                    mMirrorTipView.setPlayInfo(mPlayInfo);
                    // Conference type 1 shows the pin code background chosen by the source IP.
                    if (Feature.getConferenceType() == 1) {
                        //展示投屏码
                        mMirrorTipView.setPinCodeBackgroundBySourceIp(mPlayInfo.sourceIp);
                    }
                    mMirrorTipView.setBackgroundColor(Color.TRANSPARENT);
                    RelativeLayout.LayoutParams lp4MirrorTip = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(mMirrorTipView, lp4MirrorTip);
                    mMirrorTipView.showUsbTrailTip();
                }
                // The mirror controller goes on this layout above the tip view and is handed to
                // the video view.
                mMediaController = MediaControllerProcessor.getMediaController(mActivity, mPlayInfo);
                RelativeLayout.LayoutParams lp4Controller = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                addView(mMediaController, lp4Controller);
                mVideoView.setControllerView(mMediaController);
                mMirrorHeart = new MirrorHeart();
                mMirrorHeart.startReport(mPlayInfo, mBandWidth);
                // The mirror tip controls hide themselves 5 s after entry.
                mHandler.sendEmptyMessageDelayed(WHAT_HIDE_SET_VIEW, 5000);//进来5s隐藏操作UI

                //通知伴音播放层镜像UI已启动
                AudioPlayerWrapper player = AudioPlayerWrapper.getInstance();
                // The audio wrapper is told the mirror UI started only when an instance exists.
                if (player != null) {
                    player.notifyMirrorUIStart();
                }
            }
        } else {
            // Non-mirror video gets the fixer, controller, pause ad hooks and a position reader,
            // none of which mirror uses.
            mVideoFixer = new VideoFixer(mActivity);
            mMediaController = MediaControllerProcessor.getMediaController(mActivity, mPlayInfo);
            RelativeLayout.LayoutParams lp4Controller = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mMediaController, lp4Controller);
            mVideoView.setControllerView(mMediaController);
            // Pause ad hooks are set up only for non-mirror video.
            mVideoView.initPauseAD();
            mVideoPositionReader = new PlayerPositionReader();
            mVideoPositionReader.setPlayer(mVideoView);
            // The reader takes the cast's play duration and is attached to the view before the
            // controller listens to it.
            mVideoPositionReader.setPlayDuration(mPlayInfo.playDuration);
            mVideoView.setPositionReader(mVideoPositionReader);
            // The cast expects the media controller to implement the position reader listener; a
            // controller that does not will throw here.
            mVideoPositionReader.addListener((PlayerPositionReader.OnChangeListener) mMediaController);
        }
        // The settings container is added after the controller and tip views, so the fragment
        // draws above them.
        mMirrorsetContainer = new FrameLayout(mActivity);
        mMirrorsetContainer.setId(Utils.generateViewId());
        addView(mMirrorsetContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // For video the danmaku draws inside the video view; initAudioController passes this
        // layout instead.
        initDanmakuView(mVideoView);
        mVideoView.setDanmakuController(mDanmakuController);
    }

    private void checkSdkChannel() {
        SinkLog.i(TAG, "checkSdkChannel " + ConfigControl.isTestBuild);
        // Called after the video, photo or music view is added, so the finish button and the test
        // tip draw above it.
        showFinishClickView();
        // Test builds show a red warning text 100 units above the bottom of the player container.
        if (ConfigControl.isTestBuild) {
            TextView tipsView = CreateUtils.createLogo(mActivity, "此版本仅供测试，请勿正式集成",
                    Utils.getRelativeWidth(25));
            tipsView.setTextColor(Color.RED);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = Utils.getRelativeWidth(100);
            lp.leftMargin = Utils.getRelativeWidth(30);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mPlayerContainer.addView(tipsView, lp);
        }
    }

    //使用播放器展示字幕
    public void setSubtitle(String subtitlePath) {
        if (TextUtils.isEmpty(subtitlePath)) {
            return;
        }
        SinkLog.i(TAG, "setSubtitle subtitle:" + subtitlePath);
        // The subtitle view is created once and reused; each call resets it and binds it again to
        // the current player.
        if (mSimpleSubtitleView == null) {
            mSimpleSubtitleView = new SimpleSubtitleView(mActivity);
            mSimpleSubtitleView.setTextColor(Color.WHITE);
            mSimpleSubtitleView.setTextSize(Utils.getRelativeWidth(24));
            mSimpleSubtitleView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = Utils.getRelativeWidth(20);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mPlayerContainer.addView(mSimpleSubtitleView, lp);
        }
        mSimpleSubtitleView.reset();
        // This assumes the video view exists; calling it before the player is built will throw.
        mSimpleSubtitleView.bindToMediaPlayer(mVideoView.getLelinkPlayer());
        mSimpleSubtitleView.setSubtitlePath(subtitlePath);
    }

    //使用view展示
    public void addSubtitle(IPlayer.Subtitle subtitle) {
        // Only the latest subtitle stays queued; an older show message not yet handled is dropped.
        if (mHandler.hasMessages(WHAT_SHOW_SUBTITLE)) {
            mHandler.removeMessages(WHAT_SHOW_SUBTITLE);
        }
        Message message = mHandler.obtainMessage();
        message.what = WHAT_SHOW_SUBTITLE;
        message.obj = subtitle;
        mHandler.sendMessage(message);
    }

    /**
     * 镜像方式电视播放手机信息
     */
    private void setMirrorSourceDeviceInfo() {
        if (mPlayInfo == null) {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfo invalid play info");
            return;
        }
        // Shown only when the stored switch is 1 and the play info has a source uid.
        if (PreferenceStore.getMirrorSourceInfoShow() == 1) {
            if (TextUtils.isEmpty(mPlayInfo.sourceUid)) {
                SinkLog.w(TAG, "setMirrorSourceDeviceInfo invalid source uid");
                return;
            }
            // Cloud mirror takes the name from public cast users, other protocols from the session
            // device map; a found non-empty name overwrites sourceDeviceName.
            if (mPlayInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
                NetCastUserBean cloudUser = PublicCastClient.getInstance().getUserBeanByUid(mPlayInfo.sourceUid);
                if (cloudUser != null && !TextUtils.isEmpty(cloudUser.sname)) {
                    mPlayInfo.sourceDeviceName = cloudUser.sname;
                }
            } else {
                LelinkDeviceBean deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(mPlayInfo.sourceUid);
                if (deviceBean != null && !TextUtils.isEmpty(deviceBean.name)) {
                    mPlayInfo.sourceDeviceName = deviceBean.name;
                }
            }
            // The text is the formatted device name followed by the mirroring string, placed at
            // the bottom left of the player container.
            String deviceName = DeviceUtils.getSourceDeviceName(mPlayInfo.sourceDeviceName, mPlayInfo.sourceDeviceType, mPlayInfo.castType, mPlayInfo.protocol);
            TextView tipsView = CreateUtils.createLogo(mActivity,
                    deviceName + Resource.getString("source_device_is_mirroring"), Utils.getRelativeWidth(30));
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = Utils.getRelativeWidth(42);
            lp.leftMargin = Utils.getRelativeWidth(30);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mPlayerContainer.addView(tipsView, lp);
        }
    }

    private void initAudioController() {
        SinkLog.i(TAG, "initAudioController");
        mMusicController = new MusicPlayController(mActivity);
        mMusicController.setPlayInfo(mPlayInfo);
        mPlayerContainer.addView(mMusicController, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        checkSdkChannel();
        //初始化弹幕view
        initDanmakuView(this);
        // The music controller gets the danmaku controller that initDanmakuView just attached to
        // this layout, as the music UI has no video view.
        mMusicController.setDanmakuController(mDanmakuController);
    }

    private void initDanmakuView(ViewGroup parent) {
        // Each call creates a new controller, and the download listener set on the shared
        // downloader is this controller's, so a finished file is parsed by it.
        mDanmakuController = new DanmakuController();
        mDanmakuController.init(parent, mActivity.getApplicationContext());
        mDanmakuController.setUri(mPlayInfo.urlID);
        DanmuDownLoad.getInstance().setOnDownloadListener(mDanmuFileDownloadListener);
    }

    private void initPhotoPlayer() {
        SinkLog.i(TAG, "initPhotoPlayer");
        // A surface listener registered in the session selects the surface-based photo view;
        // otherwise an image view is used.
        if (mSession.mPhotoSurfaceListener == null) {
            mPhotoView = new PhotoImageView(mActivity);
        } else {
            mPhotoView = new PhotoSurfaceView(mActivity);
        }
        mPhotoView.setPlayInfo(mPlayInfo);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayerContainer.addView(mPhotoView, lp);
        checkSdkChannel();
        UILife.getInstance().show(mActivity);
    }

    /**
     * 请求投屏控制
     */
    final void requestCastControl(int accessCode) {
        SinkLog.i(TAG, "requestCastControl");
        // Both control managers are asked for cast control; only the first receives the access
        // code.
        ControlManager.getInstance().hpplayControlCast(mPlayInfo, accessCode);
        ControlManager.getInstance().cibnControlCast(mPlayInfo);
    }

    /**
     * 根据cast数据同步状态
     */
    public void startByCastControl(OutParameters playInfo, int startTime) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "startByCastControl mPlayInfo is null");
            return;
        }
        SinkLog.i(TAG, "startByCastControl,");
        // Mirror audio and video sessions match by a loose same-cast check; every other cast must
        // match the play info key exactly.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && playInfo.castType == Bridge.CASTTYPE_MIRROR
                && (playInfo.mimeType == Bridge.MIMETYPE_AUDIO || playInfo.mimeType == Bridge.MIMETYPE_VIDEO)
                && (mPlayInfo.mimeType == Bridge.MIMETYPE_AUDIO || mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO)) {
            //镜像
            if (Utils.isAboutSameCast(playInfo, mPlayInfo)) {
                start(playInfo.getKey(), startTime);
            } else {
                SinkLog.i(TAG, "startByCastControl mirror isSameCast is false");
            }
        } else {
            //key相同
            if (TextUtils.equals(playInfo.getKey(), mPlayInfo.getKey())) {
                SinkLog.i(TAG, "startByCastControl castType:" + mPlayInfo.castType + " mimeType:" + mPlayInfo.mimeType);
                start(playInfo.getKey(), startTime);
            } else {
                SinkLog.i(TAG, "startByCastControl key not equals key1:" + playInfo.getKey() + " key2:" + mPlayInfo.getKey());
            }
        }
    }

    private void startPhotoByCastControl() {
        if (mPhotoView != null) {
            mPhotoView.startPhotoByCastControl();
        }
    }

    private void start(String key, int startTime) {
        // Only photo and url video are acted on; the key is passed on so castShortVideoControl can
        // check it again.
        if (mPlayInfo.mimeType == Bridge.MIMETYPE_PHOTO) {
            startPhotoByCastControl();
        }
        if (mPlayInfo.castType == Bridge.CASTTYPE_URL && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            if (mVideoView != null) {
                mVideoView.startByCastControl();
            }
            castShortVideoControl(key, startTime);
        }
    }

    public void resumePlay() {
        SinkLog.i(TAG, "resumePlay");
        // Whichever of the video view and music controller exists is resumed; photo casts are not
        // affected, and pausePlay below mirrors this.
        if (mVideoView != null) {
            mVideoView.start();
        }
        if (mMusicController != null) {
            mMusicController.resumePlay();
        }
    }

    public void pausePlay() {
        SinkLog.i(TAG, "pausePlay");
        if (mVideoView != null) {
            mVideoView.pause();
        }
        if (mMusicController != null) {
            mMusicController.pause();
        }
    }

    /**
     * 根据loop mode控制循环
     */
    public void castShortVideoControl(String key, int startTime) {
        SinkLog.i(TAG, "castShortVideoControl key:" + key + " limitDuration:" + startTime);
        if (mPlayInfo.castType == Bridge.CASTTYPE_URL && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            if (TextUtils.equals(key, mPlayInfo.getKey())) {
                if (mVideoView != null && mVideoView.getMediaPlayer() != null) {
                    // Loop mode is applied only once the duration is known (above 0), because the
                    // loop decision takes the duration as input.
                    if (mVideoView.getDuration() > 0) {
                        // The player type, the duration and startTime, which the log calls the
                        // limit duration, go to the loop control to decide looping.
                        int mode = mVideoView.getPlayerType();
                        boolean needLoop = LoopModeControl.getInstance().processLoopMode(
                                mActivity.getApplicationContext(), mode, mPlayInfo, mVideoView.getDuration(), startTime);
                        SinkLog.i(TAG, "castShortVideoControl set loopMode:" + needLoop);
                        mVideoView.setLooping(needLoop);
                    }
                }
            } else {
                SinkLog.i(TAG, "castShortVideoControl key not equals key1:" + key + " key2:" + mPlayInfo.getKey());
            }

        } else {
            SinkLog.i(TAG, "castShortVideoControl PlayInfo.castType not url or mimeType not video");
        }
    }

    /**
     * Set by onPause and onDestroy and cleared by onResume; the mirror countdown ends the cast
     * only while it is false.
     */
    public boolean isPaused = false;

    /**
     * 弹出投屏设置界面
     */
    public void showMenu() {
        // The menu needs the container to be attached at least two levels up and findable in the
        // activity; otherwise the fragment commit would have no target view.
        if (mMirrorsetContainer == null || mMirrorsetContainer.getParent() == null || mMirrorsetContainer.getParent().getParent() == null) {
            SinkLog.w(TAG, "showMenu ignore,invalid container");
            return;
        }
        if ((mActivity != null) && mActivity.findViewById(mMirrorsetContainer.getId()) == null) {
            SinkLog.w(TAG, "showMenu ignore, container not added");
            return;
        }
        if (isFinished) {
            SinkLog.w(TAG, "showMenu ignore,already call method finish");
            return;
        }
        // Setting type 2 is the mirror page and 1 the video page; only the video page reports
        // player changes back to this controller.
        int settingType = 2;//镜像设置
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            if (!Switch.getInstance().isMirrorSetEnable()) {
                SinkLog.w(TAG, "showMenu ignore");
                return;
            }
        } else {
            if (!Switch.getInstance().isVideoSettingEnable()) {
                SinkLog.w(TAG, "showMenu ignore");
                return;
            }
            settingType = 1;//视频设置
        }

        // A fragment already added is not added again; only a new one is pushed on the back stack
        // so BACK can pop it.
        if (mMirrorSetFragment != null && mMirrorSetFragment.isAdded()) {
            SinkLog.w(TAG, "showMenu ignore, already added");
        } else {
            SinkLog.i(TAG, "showMenu ");

            try {
                mMirrorSetFragment = new PlayerSetFragment();
                mMirrorSetFragment.setSettingType(settingType);
                if (settingType == 1) {
                    mMirrorSetFragment.setOnChangePlayerListener(this);
                }
                if (mActivity != null) {
                    mActivity.getFragmentManager().beginTransaction().add(mMirrorsetContainer.getId(), mMirrorSetFragment).addToBackStack("PlayerSetFragment").commit();
                } else {
                    SinkLog.w(TAG, "showMenu mActivity is null");
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            if (mMirrorTipView != null) {
                mMirrorTipView.hideSetView();
            }
        }
    }

    /**
     * 删除投屏设置界面
     */
    private void dismissMenu() {
        if (mMirrorSetFragment != null) {
            try {
                // The fragment is removed without a null check on the activity; a missing activity
                // only throws here and is logged.
                mActivity.getFragmentManager().beginTransaction().remove(mMirrorSetFragment).commit();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public void setFinishReason(int finishReason) {
        SinkLog.i(TAG, "setFinishReason:" + finishReason);
        mFinishReason = finishReason;
    }

    /**
     * Display size read by refreshActivityOrientation; while it is still 0 the orientation request
     * is ignored.
     */
    int tempDisplayWidth;
    int tempDisplayHeight;

    /**
     * 处理屏幕方向改变
     */
    @Override
    public void onConfigurationChanged(final android.content.res.Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        if (mVideoView != null) {
            mVideoViewWidth = mVideoView.getWidth();
            mVideoViewHeight = mVideoView.getHeight();
            mVideoView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The layout listener removes itself on the first pass so it runs once per
                    // configuration change.
                    mVideoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    SinkLog.i(TAG, "onGlobalLayout mPlayInfo/mVideoView w/h:" + mPlayInfo + "/" + mVideoViewWidth + "/" + mVideoViewHeight);
                }
            });
            // Layout params go back to match parent so the video view fills the new screen shape.
            ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(lp);
            // The tip view is told only when the orientation really changed, because this callback
            // can repeat for the same orientation.
            if (mMirrorTipView != null && mLastConfigOrientation != newConfig.orientation) {//避免重复触发
                mLastConfigOrientation = newConfig.orientation;
                mMirrorTipView.onConfigurationChanged();
            }
        } else {
            // Without a video view the change goes to the photo view, or else to the music
            // controller.
            if (mPhotoView != null) {
                mPhotoView.onConfigurationChanged(newConfig);
            } else if (mMusicController != null) {
                mMusicController.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        // The players are checked in turn, video first, so only one receives the callback.
        if (mVideoView != null) {
            mVideoView.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        } else if (mPhotoView != null) {
            mPhotoView.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        } else if (mMusicController != null) {
            mMusicController.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
        if (isInPictureInPictureMode) {//进入PIP 模式隐藏logo和FPS
            if (mLogoManager != null) {
                mLogoManager.hideLogo();
            }
            if (mMirrorTipView != null) {
                mMirrorTipView.hideFps();
            }
        } else {
            if (mLogoManager != null) {
                mLogoManager.showLogo();
            }
            if (mMirrorTipView != null) {
                mMirrorTipView.showFps();
            }
        }
    }

    protected void onResume() {
        SinkLog.i(TAG, "onResume");
        isPaused = false;
        if (mDanmakuController != null) {
            mDanmakuController.resume();
        }
        // Quality collection starts on resume and onPause stops it, so it runs only while the
        // activity is in front.
        QualityCollection.getInstance().startTask(mActivity, mPlayInfo);
    }

    /**
     * 处理activity切换到后台行为
     */
    protected void onPause() {
        SinkLog.i(TAG, "onPause");
        isPaused = true;
        if (mDanmakuController != null) {
            mDanmakuController.pause();
        }
        dismissMenu();
        UILife.getInstance().dismissMiCover(mActivity);//关闭封面展示界面
        QualityCollection.getInstance().stopTask(mPlayInfo);
    }

    /**
     * 返回到桌面行为
     */
    protected void onStop() {
        SinkLog.i(TAG, "onStop");
        // The url is handed on first, so stopCast sees the outside case and returns before
        // stopping any player.
        dispatchUrlOutSide();
        stopCast();

        // When stopCast reached release, the controller is already null and this does nothing; it
        // acts when stopCast took the music, photo or outside path.
        if (mDanmakuController != null) {
            mDanmakuController.release();
        }
        resetActivityOrientation();
    }

    /**
     * 关闭activity行为
     */
    protected void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        try {
            // The media asset entry for this url is dropped on destroy so a later cast with the
            // same id does not pick up stale assets.
            HashMap<String, String> map = BridgeContext.getInstance().bridge.getDispatcher().mMediaAssetHashMap;
            if (map != null && map.size() > 0) {
                BridgeContext.getInstance().bridge.getDispatcher().mMediaAssetHashMap.remove(mPlayInfo.urlID);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // These repeat the calls of onStop; their once flags make the second calls do nothing
        // beyond logging.
        dispatchUrlOutSide();
        stopCast();

        // The play info is removed from CreateUtils before the temporary rights and activity are
        // cleared.
        CreateUtils.removePlayInfo(mPlayInfo);
        removeTemRights();
        // removeTemRights runs before the activity is cleared, since it does nothing when the
        // activity is null.
        mActivity = null;
        isPaused = true;
    }

    private void removeTemRights() {
        if (isRemoveTemRights) {
            SinkLog.i(TAG, "removeTemRights, is removed");
            return;
        }
        // The flag is set even when no activity or play info is present, so the removal is
        // attempted once only.
        if (mActivity != null && mPlayInfo != null) {
            String sourceUid = mPlayInfo.sourceUid;
            // An empty source uid falls back to the parser's player cuid; when both are empty it
            // returns without setting the flag, so a later call tries again.
            if (TextUtils.isEmpty(sourceUid)) {
                sourceUid = PassParser.getInstance().getPlayerCuid(mPlayInfo.urlID);
                if (TextUtils.isEmpty(sourceUid)) {
                    SinkLog.i(TAG, "onDestroy,sourceUid is empty");
                    return;
                }
            }
            RightsManager.getSingleInstance().removeTemVipInfo(sourceUid);
        }
        isRemoveTemRights = true;
    }

    /**
     * 立刻停止推流，方法被调用后不能再操作视频播放，如果是广告，则停止广告
     */
    final void stopCast() {
        // stopCast runs once; after it the video cannot be used, and a second call only logs.
        if (isStopCast) {
            SinkLog.w(TAG, "stopCast ignore, already stopped");
            return;
        } else {
            if (mPlayInfo != null) {
                AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + " stop cast. castType:" + mPlayInfo.castType
                        + " protocol:" + mPlayInfo.protocol + " plugin:" + mPlayInfo.plugin + " mimeType:" + mPlayInfo.mimeType
                        + " finishReason:" + mFinishReason);
            }
            isStopCast = true;
        }
        SinkLog.i(TAG, "stopCast mFinishReason: " + mFinishReason);
        // Once the main ad ended for outside handling, the url belongs to the outside player, so
        // nothing here is stopped.
        if (mPlayInfo != null && !mPlayInfo.handleInside && isMainADEnd) {
            SinkLog.i(TAG, "dispatch url outside");
            return;

        }
        //意外情况退出，清除app缓存的推屏信息
        if (mPlayInfo != null && mPlayInfo.redirectAfterAd == 1) {
            SinkLog.i(TAG, "stopCast,RedirectManager mRedirectAppHashMap clear urlID: " + mPlayInfo.urlID);
            RedirectManager.getInstance().removeAppInfo(mPlayInfo.urlID);
        }
        // Computed once and passed to whichever release path runs below.
        boolean forceStopConnect = forceStopConnect();
        // Music and photo release themselves; only video goes through stopVideo, sendStop and
        // release.
        if (mMusicController != null) {
            mMusicController.release(forceStopConnect);
        } else if (mPhotoView != null) {
            mPhotoView.release();
        } else {
            stopVideo();

            if (mFinishReason != FINISH_COMPLETE) {
                sendStop(false, forceStopConnect);
            } else {
                sendStop(true, forceStopConnect);//播完了
            }
            release();
        }
    }

    private boolean forceStopConnect() {
        // The connection stays up after complete, internal change, error or timeout; example:
        // protocol 2 with an error still forces a disconnect.
        boolean forceStopConnect = (mFinishReason != FINISH_COMPLETE && mFinishReason != FINISH_INTERNAL_CHANGE
                && mFinishReason != FINISH_ERROR && mFinishReason != FINISH_TIMEOUT);
        if (mPlayInfo.protocol == Bridge.PROTOCOL_LELINK_FP && mFinishReason == FINISH_ERROR) {
            forceStopConnect = true;
        }
        //音频非播完情况下，存在同协议视频时不断连接
        if (mMusicController != null && mFinishReason == FINISH_DEFAULT
                && mPlayInfo.protocol == Bridge.PROTOCOL_LELINK_FP && mBridgeContext.outParametersMap.size() > 0) {
            boolean isSinkVideo = false;
            // Any video entry of the same protocol in the bridge map keeps the connection open for
            // it.
            for (Map.Entry<String, OutParameters> entry : mBridgeContext.outParametersMap.entrySet()) {
                OutParameters info = entry.getValue();
                if (info != null && info.protocol == Bridge.PROTOCOL_LELINK_FP
                        && info.mimeType == Bridge.MIMETYPE_VIDEO) {
                    isSinkVideo = true;
                    break;
                }
            }
            if (isSinkVideo) {
                SinkLog.i(TAG, "");
                forceStopConnect = false;
            }
        }
        return forceStopConnect;
    }

    /**
     * 交给外部处理URL
     */
    private void dispatchUrlOutSide() {
        // Inside handling does nothing here; the outside dispatch waits for the main ad to end.
        if (!mPlayInfo.handleInside) {
            if (!isMainADEnd) {
                SinkLog.w(TAG, "dispatchUrlOutSide ignore, main ad not end");
                return;
            }
            SinkLog.i(TAG, "dispatchUrlOutSide dispatch outSide " + isDispatchedOutSide + "  " + this);
            // The url is dispatched outside once per controller run; init resets the flag.
            if (isDispatchedOutSide) {
                SinkLog.i(TAG, "dispatchUrlOutSide ignore, already dispatched");
            } else {
                isDispatchedOutSide = true;
                StatusDispatcher.getInstance().dispatchCast(mPlayInfo);

            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching cancels the loading and url check timers and the hotel countdown; other
        // pending messages stay until release clears them all.
        mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
        mHandler.removeMessages(WHAT_TIMEOUT_FINISH);
        mHandler.removeMessages(WHAT_CHECK_VIDEO_URL_VALID);
        cancelUserTipsTimer();
    }

    /**
     * Repeat count of the last center key down; a held key raises it, so the up event can tell a
     * short press from a long one.
     */
    private int centerKeyRepeatCount = 0;

    private boolean handleCenterKey(KeyEvent event) {
        if (!Utils.isCenterKey(event)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            centerKeyRepeatCount = event.getRepeatCount();
        } else {
            SinkLog.i(TAG, "handleCenterKey centerKeyRepeatCount:" + centerKeyRepeatCount);
            // A center key press held for fewer than 3 repeats opens the hotel buy screen on
            // release; it is consumed only when that screen really started.
            return event.getAction() == KeyEvent.ACTION_UP
                    && centerKeyRepeatCount < 3
                    && startHotelBuyView(14);
        }
        return false;
    }

    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "handleKeyEvent event.code/action:" + event.getKeyCode() + "/" + event.getAction());
        // The countdown view sees every key first, and its result never consumes the key.
        if (mMirrorDownTimeManager != null) {
            mMirrorDownTimeManager.handleKeyEvent(event);
        }
        // A mirror controller sees every key except MENU, and not while the settings fragment is
        // visible.
        if (mMediaController != null && mMediaController instanceof MirrorControllerView &&
                event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
            if (mMirrorSetFragment == null || !mMirrorSetFragment.isVisible()) {
                mMediaController.handleKeyEvent(event);
            }
        }
        // A HOME release on the rotating player with that animation support finishes the cast, and
        // the key still goes on to the handlers below.
        if (mVideoView != null && BuUtils.isSupportTCLAnimation(mVideoView.getRotateType(), mPlayInfo)
                && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            SinkLog.i(TAG, "handleKeyEvent,tcl rotate press home key");
            finish();
        }
        // A visible settings fragment gets the key first; if it does not consume it, the key skips
        // the ad, photo and music handlers and goes on to seek handling.
        if (mMirrorSetFragment != null && (mMirrorSetFragment.isVisible() || mMirrorSetFragment.isShow())) {
            if (mMirrorSetFragment.dispatchKeyEvent(event)) {
                SinkLog.i(TAG, "handleKeyEvent mMirrorSetFragment");
                return true;
            }
        } else {
            //先处理adController
            if (UsbRightsManager.getInstance().getUsbShowType(mPlayInfo) != 2) {
                // The ad gets the key first unless the USB show type is 2.
                if (mADProcessor != null && mADProcessor.handleKeyEvent(event)) {
                    SinkLog.i(TAG, "handleKeyEvent mADProcessor");
                    return true;
                }
            }
            //处理centerKey
            if (handleCenterKey(event)) {
                return true;
            }
            //处理音乐界面
            if (mMusicController != null && mMusicController.isShown() && mMusicController.handleKeyEvent(event)) {
                SinkLog.i(TAG, "handleKeyEvent mMusicController");
                return true;
            }
            //处理图片事件
            if (mPhotoView != null && mPhotoView.handleKeyEvent(event)) {
                return true;
            }

            if (mMirrorTipView != null && mMirrorTipView.handleKeyEvent(event)) {
                return true;
            }
            // DPAD_DOWN opens the menu only outside mirror, so in mirror it can reach the volume
            // case below.
            if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && mPlayInfo.castType != Bridge.CASTTYPE_MIRROR))) {
                // On the rotating screen in landscape mirror, MENU is consumed without opening the
                // menu.
                if (mVideoView != null && mVideoView.isLandScape() && mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR &&
                        BuUtils.isTclRotateScreen()) {
                    SinkLog.i(TAG, "tcl rotate,mirror landscape dismiss menu");
                    return true;
                }
                showMenu();
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                int keyCode = event.getKeyCode();
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        //返回
                        int backKeyExitSeconds = Preference.getInstance().getInt("back_exit_directly", 2);
                        // back_exit_directly holds seconds, default 2, and 0 exits on the first
                        // press. Example with 2: a second press 1.5 s after the toast finishes,
                        // one 3 s later only shows the toast again.
                        if (backKeyExitSeconds == 0 || System.currentTimeMillis() - mLastBackTime < backKeyExitSeconds * 1000) {
                            // With no player, photo or music view yet, the user left during the
                            // ad, which is reported with its own reason.
                            if (mVideoView == null && mPhotoView == null && mMusicController == null) {
                                SinkLog.i(TAG, "onBack mVideoView:" + mVideoView);
                                mFinishReason = FINISH_USER_INTERRUPT_IN_AD;
                            } else {
                                mFinishReason = FINISH_USER_INTERRUPT;
                                setPostStopType(2);
                            }
                            // Conference type 2 mirror video records reason 102 and sends a forced
                            // stop before finish, whose own sendStop is then skipped by
                            // isSendStop.
                            if (Feature.getConferenceType() == 2) {
                                if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR &&
                                        mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                                    StatusDispatcher.getInstance().setLastStopReason(102);
                                    sendStop(false, true);
                                }
                            }
                            finish();
                        } else {
                            // A monitor view being closed takes the press, and mLastBackTime is
                            // left as it was.
                            MirrorTipView mirrorTipView = mMirrorTipView;
                            if (mirrorTipView != null && mirrorTipView.dismissMonitorView()) {
                                return true;//优先处理监播时的返回键
                            }
                            // The toast is turned to match the video surface rotation or the photo
                            // rotation, 0 when neither exists.
                            int rotation = 0;
                            if (mVideoView != null) {
                                rotation = mVideoView.getSurfaceRotation();
                            } else if (mPhotoView != null) {
                                rotation = mPhotoView.getImageRotation();
                            }
                            LeboToast.show(mActivity.getApplicationContext(), Resource.getString("back_exit"), LeboToast.LENGTH_LONG, rotation);
                            mLastBackTime = System.currentTimeMillis();
                        }
                        return true;
                    // On devices matched by that feature check, DPAD up and down change media
                    // volume and are consumed; elsewhere they fall through to seek handling.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        //投屏界面按键控制媒体音量
                        if (Feature.isEvizen(mActivity)) {
                            VolumeControl.getInstance().raiseVolume();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        //投屏界面按键控制媒体音量
                        if (Feature.isEvizen(mActivity)) {
                            VolumeControl.getInstance().lowerVolume();
                            return true;
                        }
                        break;
                    // INFO runs the smooth scale but is not consumed, so it still reaches seek
                    // handling.
                    case KeyEvent.KEYCODE_INFO: //视频缩放
                        scaleGL();
                        break;
                }
            }
        }
        // Keys not consumed above, including those the settings fragment declined, go to the seek
        // calculator.
        if (SeekCalculatorFactory.handleKeyEvent(mActivity, event)) {
            return true;
        }
        return false;
    }

    private void scaleGL() {
        if (ChannelCheck.isSmoothScaleEnable()) {//平滑放大仅限于镜像
            if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && mVideoView != null) {
                // Each INFO key adds 0.12 to the global scale; past 1.48 it wraps to 1.0, so the
                // toast step runs 1 to 4.
                DecoderGLSurface.setGlobalScale(DecoderGLSurface.getGlobalScale() + 0.12f);
                if (DecoderGLSurface.getGlobalScale() > 1.48f) {
                    DecoderGLSurface.setGlobalScale(1.0f);
                }
                if (DecoderGLSurface.getGlobalScale() > 1.0f) {
                    // Example: two presses from 1.0 give 1.24, which shows step 2.
                    LeboToast.show(mActivity, "镜像放大" + (int) ((DecoderGLSurface.getGlobalScale() - 1.0f) / 0.12f), LeboToast.LENGTH_SHORT);
                }
                mVideoView.scaleGLRender(DecoderGLSurface.getGlobalScale());
            }
        }
    }

    public void release() {
        SinkLog.i(TAG, "release " + isReleased);
        // release runs once; init resets the flag.
        if (isReleased) {
            return;
        }
        // Release starts by dropping the hotel tip entry and hiding the mirror countdown, which
        // also clears the shared rights listener list.
        UILife.getInstance().releaseHotelTipEntry();
        hideDownTime();
        // The rights manager gets cast type 1, a value init never sets for a cast.
        RightsManager.getSingleInstance().setTvCastType(1);
        Session.getInstance().isEnablePlayerAngleRotate = 0;
        // A surface type saved by enablePlayerAngleRotate is written back to the store.
        if (preAngleRotateSurfaceType != -1) {
            PreferenceStore.setVideoSurfaceType(preAngleRotateSurfaceType);
        }

        isReleased = true;
        isLogoByServer = false;
        //移除临时权益
        removeTemRights();
        //关闭投屏相关的handler消息
        if (mHandler != null) {
            SinkLog.i(TAG, "release,remove handler all msg");
            // All messages and callbacks are removed at once, including the fps runnable and
            // pending timeouts, so none fires after release.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mSubtitleMap != null) {
            mSubtitleMap.clear();
        }
        // Mirror sends the destroy-surface broadcast before stop status is dispatched.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            sendDestroySurfaceViewMsg();
        }
        SinkLog.i(TAG, "release status callback TYPE_STOP video");
        dispatchStopStatus();
        if (mPhotoView != null) {
            mPhotoView.release();
            mPhotoView = null;
        }
        // The processor is released, dropped and its singleton released, so the next init fetches
        // the instance again.
        if (mADProcessor != null) {
            mADProcessor.release();
            mADProcessor.releaseVideoPauseAD();
            mADProcessor = null;
            ADProcessor.releaseInstance();
        }
        ControlManager.getInstance().release();
        if (mParser != null) {
            mParser.setDanmakuListener(null);
            mParser.setReceiverPropertyListener(null);
            mParser = null;
        }
        if (mDanmakuController != null) {
            mDanmakuController.release();
            mDanmakuController = null;
        }
        if (mMirrorTipView != null) {
            mMirrorTipView.release();
            mMirrorTipView = null;
        }
        if (mDecryptAsyncTask != null) {
            mDecryptAsyncTask.cancel(true);
            mDecryptAsyncTask = null;
        }
        // Patch and post ad requests are released for every cast type.
        VideoPatchADRequest.release();
        VideoPostADRequest.release();
        mMirrorsetContainer = null;
        // dismissMenu runs after the container is cleared; it only needs the fragment and the
        // activity.
        dismissMenu();
        // Music is released here for callers of release that did not go through stopCast's music
        // branch.
        releaseMusic();
        // Mirror audio returns here, so it never reports a stop event or content post.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && mPlayInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
            return;
        }
        if (mSimpleSubtitleView != null) {
            mSimpleSubtitleView = null;
        }
        if (mPlayInfo != null && mPlayInfo.handleInside) {
            //handleinside才统计
            reportStopEvent();
            if (mBusinessEntity != null) {
                SinkLog.i(TAG, "release, processContentPost");
                mBusinessEntity.processContentPost();
            }

            StatusDispatcher statusDispatcher = StatusDispatcher.getInstance();
            if (statusDispatcher != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
                statusDispatcher.getStopReason(mPlayInfo.sessionID);
            }
        } else {
            SinkLog.i(TAG, "release stop ignore,dispatch url outside");
        }
    }

    private void dispatchStopStatus() {
        // -1 stands for no reason; only a reason other than -1 is recorded before the stop is
        // dispatched.
        int stopReason = -1;
        // Finish reasons with no case, such as default or internal change, keep -1 and set no stop
        // reason; stop is still dispatched.
        switch (mFinishReason) {
            case FINISH_DEFAULT:
                break;
            case FINISH_USER_INTERRUPT_IN_AD:
                SinkLog.i(TAG, "release StopReason: STOP_BY_BACKKEY_IN_AD");
                stopReason = 106;
                break;
            case FINISH_USER_INTERRUPT:
                SinkLog.i(TAG, "release StopReason: STOP_USEREXIT");
                stopReason = 102;
                break;
            case FINISH_COMPLETE:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_COMPLETE");
                stopReason = 109;
                break;
            case FINISH_ERROR:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_ERROR");
                stopReason = 108;
                break;
            case FINISH_BY_SERVER:
                SinkLog.i(TAG, "release StopReason: STOP_BY_SERVER");
                stopReason = 104;
                break;
            case FINISH_TIMEOUT:
                SinkLog.i(TAG, "release StopReason: STOP_TIMEOUT");
                stopReason = 2;
                break;
        }
        SinkLog.i(TAG, "dispatchStopStatus mStopReason : " + stopReason);
        if (stopReason != -1) {
            if (mPlayInfo != null) {
                StatusDispatcher.getInstance().setStopReason(mPlayInfo.sessionID, stopReason);
                StatusDispatcher.getInstance().setStopDetail(mPlayInfo.sessionID, -1);
            }
        }
        // Stop is dispatched with the play info for every finish reason; releasePhoto calls this
        // too.
        StatusDispatcher.getInstance().dispatchStop(mPlayInfo);
    }

    public void cancelDelayFinish() {
        // Drops a pending finish, such as the one the mirror countdown sends at zero.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_DELAY_FINISH);
        }
    }


    public void releaseMusic() {
        if (mMusicController != null) {
            SinkLog.i(TAG, "releaseMusic mFinishReason: " + mFinishReason);
            // Only an internal change keeps the connection; every other reason releases with it
            // closed.
            if (mFinishReason == FINISH_INTERNAL_CHANGE) {
                mMusicController.release(false);
            } else {
                mMusicController.release(true);
            }
        }
    }

    public void releasePhoto() {
        if (mPhotoView != null) {
            SinkLog.i(TAG, "releasePhoto mFinishReason: " + mFinishReason);
            // A stop reason below 1 means none was set, so photo release sets its own reason of
            // 111 before dispatching.
            if (mPlayInfo != null && StatusDispatcher.getInstance().getStopReason(mPlayInfo.sessionID) < 1) {
                SinkLog.i(TAG, "releasePhoto stopReson: " + StatusDispatcher.getInstance().getStopReason(mPlayInfo.sessionID));
                StatusDispatcher.getInstance().setStopReason(mPlayInfo.sessionID, 111);
                StatusDispatcher.getInstance().setStopDetail(mPlayInfo.sessionID, -1);
            }
            dispatchStopStatus();
            // The photo view is released after the stop status goes out, and the field is kept.
            mPhotoView.release();
        }
    }

    private void reportStopEvent() {
        SinkLog.i(TAG, "reportStopEvent");
        // Bandwidth figures are read before the meter is released; without a meter both are
        // reported as 0.
        long maxBandWidth = 0l;
        long avgBandWidth = 0l;
        if (mBandWidth != null) {
            maxBandWidth = mBandWidth.getMaxBandWidth();
            avgBandWidth = mBandWidth.getAvgBandWidth();
            mBandWidth.release();
        }
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            if (mMirrorHeart != null) {
                mMirrorHeart.closeReport();
            }
        }
        reportEnd(avgBandWidth, maxBandWidth);
    }

    public void sendDestroySurfaceViewMsg() {
        SinkLog.i(TAG, "sendDestroySurfaceViewMsg");
        Intent intent = new Intent("com.hpplay.happyplay.aw.destorysurfaceview");
        ComponentTrigger.sendBroadcast(mActivity, intent);
    }

    public void stopVideo() {
        if (PlayerCompat.isRateChanged()) {
            SinkLog.i(TAG, "stop, reset player rate!");
            PlayerCompat.resetRate();
        }
        // Cloud protocol 103 and multi-channel mirror also stop the cloud mirror server for this
        // session.
        if (mPlayInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR || isMultiMirror()) {
            CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (cloudMirrorEntrance != null) {
                cloudMirrorEntrance.stopServer(mPlayInfo.sessionID);
            }
        }
        if (mVideoView != null) {
            // The danmaku controller is detached before stopping, so the stopping view no longer
            // drives it.
            mVideoView.setDanmakuController(null);
            mVideoView.stop();
        }
        // The audio status and render model are reset for mirror sessions and for any video.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR || mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            //mstar平台特殊处理
            Session.getInstance().mAudioPlayerStatus = 0;
            Feature.setMstarRenderModel(0);
        }
        mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
        mHandler.removeMessages(WHAT_TIMEOUT_FINISH);
        mHandler.removeMessages(WHAT_CHECK_VIDEO_URL_VALID);
        mHandler.removeCallbacks(updateFpsRunnable);
        if (mVideoUrlValidCheckTask != null) {
            mVideoUrlValidCheckTask.cancel();
        }
    }

    public void setPostStopType(int postAdStopType) {
        // The back key passes 2 here before finishing; the value is stored by the business entity.
        if (mBusinessEntity != null && mPlayInfo != null) {
            mBusinessEntity.setPostStopType(postAdStopType);
        } else {
            SinkLog.i(TAG, "canShowVideoPostAD false,value is invalid");
        }
    }

    /**
     * 结束投屏
     */
    public void finish() {
        SinkLog.i(TAG, "finish " + isFinished);
        // finish runs once; it always sends stop with a forced disconnect before closing the
        // business entity.
        if (isFinished) {
            return;
        }
        // The forced stop is sent before the business entity finishes; any stopCast afterwards
        // finds isSendStop set and sends nothing more.
        sendStop(false, true);
        if (isMultiMirror()) {
            SinkLog.i(TAG, "finallyFinish,multi channel, sink exit youme mirror");
            CloudMirrorEntrance cloudMirrorEntrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
            if (cloudMirrorEntrance != null) {
                cloudMirrorEntrance.stopServer(mPlayInfo.sessionID);
            }
        }
        isFinished = true;
        if (mBusinessEntity != null) {
            mBusinessEntity.finish();
        }
    }

    private boolean isMultiMirror() {
        // True only with multi-channel support, a mirror cast and the cloud mirror protocol;
        // stopVideo and finish then stop the cloud mirror server.
        if (MultiChannel.isSupportMultiChannel() && mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR
                && mPlayInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            SinkLog.i(TAG, "isMultiMirror,true");
            return true;
        }
        return false;
    }

    public void sendStop(boolean isComplete, boolean forceStopConnect) {
        SinkLog.w(TAG, "sendStop isSendStop/isReleased:" + isSendStop + "/"
                + isReleased + "/" + mPlayInfo.protocol);
        // Stop goes to the bridge once; for protocol 100 it is also skipped after release.
        if (isSendStop || (isReleased && mPlayInfo.protocol == Bridge.PROTOCOL_NET_CAST)) {
            SinkLog.w(TAG, "sendStop ignore, already send");
        } else {
            SinkLog.i(TAG, "sendStop complete: " + isComplete + "  forceStopConnect: " + forceStopConnect);
            isSendStop = true;
            // The flag is set even when no bridge exists, so stop is not retried later.
            if (mBridgeContext.bridge != null) {
                if (isComplete) {
                    // A finished playlist reports its own completion, not the single item's.
                    if (isPlayListComplete) {
                        mBridgeContext.bridge.completeFromPlayList(mPlayInfo.getKey());
                    } else {
                        mBridgeContext.bridge.complete(mPlayInfo.getKey());
                    }
                } else {
                    mBridgeContext.bridge.stop(mPlayInfo.getKey(), forceStopConnect);
                }
            }
        }
    }

    final void makeVideoTimeOut() {
        String errorCode = "100103002";
        if (mPlayInfo == null) {
            errorCode = "100103002";
        } else {
            // Local urls, urls the check task marked invalid, and all others map to three timeout
            // codes, all handled as a timeout finish.
            if (Utils.isLocalUrl(mActivity, mPlayInfo.url)) {
                errorCode = "100103005";
            } else if (mVideoUrlValidCheckTask != null &&
                    mVideoUrlValidCheckTask.getUrlValidType(mPlayInfo.url) == UrlValidCheckTask.URL_INVALID) {
                errorCode = "100103004";
            } else {
                errorCode = "100103002";
            }
        }
        makeVideoError(errorCode, null);
    }

    /**
     * 视频播放异常。
     * <p>
     * 网络状况不佳、解码异常等问题都在该回调中告知
     */
    final void makeVideoError(String errorCode, String errorMsg) {
        // Only the first video error per player is handled; initVideoPlayer resets the flag.
        if (isMakeVideoError) {
            return;
        }
        isMakeVideoError = true;
        // The failure report comes before the check below, so 100103320 is reported and playback
        // continues.
        reportVideoFailed(errorCode, errorMsg);
        // This code is reported but does not end playback.
        if ("100103320".equals(errorCode)) {
            return;
        }
        // Example: 100103004 sets FINISH_TIMEOUT with the loading timeout toast; 100103003 keeps
        // FINISH_ERROR with the format toast.
        mFinishReason = FINISH_ERROR;
        if ("100103002".equals(errorCode) ||
                "100103004".equals(errorCode) ||
                "100103005".equals(errorCode)) {
            mFinishReason = FINISH_TIMEOUT;
            LeboToast.show(mActivity, Resource.getString("loading_timeout"), LeboToast.LENGTH_LONG);
        } else if ("100103003".equals(errorCode)) {
            LeboToast.show(mActivity, Resource.getString("KEY_video_format_not_support"), LeboToast.LENGTH_LONG);
        } else {
            LeboToast.show(mActivity, Resource.getString("video_play_error"), LeboToast.LENGTH_LONG);
        }
        // The error is dispatched before finish, then finish sends the forced stop.
        StatusDispatcher.getInstance().dispatchError(mPlayInfo, errorCode, errorMsg);
        finish();
    }

    /**
     * 镜像异常。
     * <p>
     * 网络状况不佳、解码异常等问题都在该回调中告知
     */
    final void makeMirrorError(String errorCode, int errorMsg) {
        // This mirror code for protocol 6 video first tries the mirror fixer; the fixer is dropped
        // when it cannot fix.
        if ("100102004".equals(errorCode) && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO &&
                mPlayInfo.protocol == Bridge.PROTOCOL_LELINK2) {
            MirrorFixer mirrorFixer = MirrorFixer.getInstance();
            if (mirrorFixer == null) {
                mirrorFixer = MirrorFixer.initInstance();
            }
            if (mirrorFixer.fixMirror(mPlayInfo)) {
                mirrorFixer.sendFixMsg(mActivity, mPlayInfo);
            } else {
                MirrorFixer.release();
            }
        }
        // Every mirror error reaches the dispatcher, possible ones included, before any fixer
        // result or toast.
        StatusDispatcher.getInstance().dispatchError(mPlayInfo, errorCode, String.valueOf(errorMsg));
        // An errorMsg of 1 marks a possible error: it is dispatched but the mirror keeps running.
        if (errorMsg == 1) {
            //可能的异常，只打印
            SinkLog.w(TAG, "maybe error, just print " + errorCode);
            return;
        }
        SinkLog.onlineLog(TAG, "mirror failed, protocolType:"
                + SinkDataReport.getInstance().getProtocol(mPlayInfo)
                + " errorCode:" + errorCode + " errorMsg:" + errorMsg);
        reportVideoFailed(errorCode, String.valueOf(errorMsg));
        if ("100103320".equals(errorCode)) {
            return;
        }
        // Cloud mirror with a registered stop listener gets stop reason 5 instead of a toast; the
        // cast still finishes.
        IMirrorStopReasonListener listener = Session.getInstance().mMirrorStopReasonListener;
        if (listener != null && BuUtils.isCloudMirror(mPlayInfo)) {
            listener.onMirrorStopReason(5, null);
        } else {
            if (!TextUtils.isEmpty(errorCode)) {
                if (errorCode.equals("100102002") || errorCode.equals("100102003")) {
                    LeboToast.show(mActivity, Resource.getString("mirror_play_unsupport"), LeboToast.LENGTH_LONG);
                } else if (errorCode.equals("100102001") || errorCode.equals("100102004")) {
                    LeboToast.show(mActivity, Resource.getString("mirror_play_error"), LeboToast.LENGTH_LONG);
                } else if (!isMirrorSuccess) {
                    if ("100102005".equals(errorCode)) {
                        LeboToast.show(mActivity, Resource.getString("KEY_mirror_loading_failed"), LeboToast.LENGTH_LONG);
                    } else {
                        LeboToast.show(mActivity, Resource.getString("mirror_play_error"), LeboToast.LENGTH_LONG);
                    }
                }
            }
        }
        mFinishReason = FINISH_ERROR;
        finish();
    }

    public void makeFocus() {
        if (mVideoView != null) {
            mVideoView.requestFocus();
        }
    }

    public AbsPlayerView getVideoMediaPlayer() {
        return mVideoView;
    }

    public void setPlayerViewAlive(boolean isAlive) {
        if (mVideoView != null) {
            mVideoView.setViewAlive(isAlive);
        }
    }

    public int getPlayerType() {
        // -1 means no video player exists; getLagCount below uses the same value.
        if (mVideoView == null) {
            return -1;
        }
        return mVideoView.getPlayerType();
    }

    public int getLagCount() {
        if (mVideoView == null) {
            return -1;
        }
        return mVideoView.getLagCount();
    }

    public void updatePlayInfo(OutParameters playInfo) {
        SinkLog.i(TAG, "updatePlayInfo " + playInfo);
        // Both fields now point to the same object, which replaces the clone the constructor made
        // for reporting.
        this.mPlayInfo = playInfo;
        this.mReportBean = playInfo;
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
        return mMirrorTipView;
    }

    public int snapShot() {
        // -1 means no video view to take the snapshot.
        if (mVideoView != null) {
            return mVideoView.snapShot();
        }
        return -1;
    }


    public void updateUI(int accessCode) {
        // Access code 4 pops the settings fragment off the back stack before the players update.
        if (accessCode == 4) {//直接关闭设置界面
            if (mMirrorSetFragment != null && mMirrorSetFragment.isAdded()) {
                try {
                    mActivity.getFragmentManager().popBackStack();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        if (mVideoView != null) {
            mVideoView.updateUI(accessCode);
        }

        if (mMusicController != null) {
            mMusicController.updateUI(accessCode);
        }
    }


    public void updateDisplayMode(int displayMode) {
        if (mVideoView != null) {
            mVideoView.updateDisplayMode(displayMode);
        }
    }

    /**
     * 需要controllerView调用
     */
    public void updateShowProgress(int num) {
        if (mMediaController != null)
            mMediaController.updateShowProgress(num);
    }

    public void updatePosition(String key, int position) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "updatePosition mPlayInfo is null");
            return;
        }
        SinkLog.i(TAG, "updatePosition key: " + key + " position: " + position + " mPlayInfo.getKey():" + mPlayInfo.getKey());
        // The key matches exactly or as a substring of the current key.
        if (TextUtils.equals(mPlayInfo.getKey(), key) || mPlayInfo.getKey().contains(key)) {
            // Example: key "abc" matches the current key "abc-1" through the substring check.
            mPlayInfo.position = position;
        }
    }

    /**
     * 更新MediaAssets
     */
    public void updateMediaAssets() {
        if (mPlayInfo != null && mActivity != null) {
            // generateMediaAsset runs on the UI thread and only fills assets that are still null.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PlayController.this.generateMediaAsset();
                }
            });
        }
    }

    public int getLastVideoPosition() {
        // 0 once reportEnd has dropped the reader, or for casts that never had one.
        if (mVideoPositionReader == null) {
            return 0;
        }
        return mVideoPositionReader.getLastPosition();
    }

    /**
     * 更新pin码
     */
    public void updatePinCode(String pinCode) {
        if (mMirrorTipView != null) {
            mMirrorTipView.updatePinCode(pinCode);
        }

        // The tip view updates even when the entity or play info is missing; only the entity
        // update needs both.
        if (mBusinessEntity == null || mPlayInfo == null) {
            SinkLog.i(TAG, "updatePinCode false,value is invalid");
            return;
        }
        mBusinessEntity.updatePinCode(pinCode);
    }

    /**
     * 图片&视频旋转
     */
    public int rotate(RotateBean rotateBean) {
        if (mPlayInfo == null) {
            return -1;
        }
        // Only video and photo are handled; other mime types and missing views return -1, and
        // scale below follows the same rules.
        int ret = -1;
        switch (mPlayInfo.mimeType) {
            case Bridge.MIMETYPE_VIDEO:
                if (mVideoView != null) {
                    ret = mVideoView.rotateVideo(rotateBean.direction, rotateBean.duration);
                } else {
                    SinkLog.w(TAG, "rotate ignore");
                }
                break;
            case Bridge.MIMETYPE_PHOTO:
                if (mPhotoView != null) {
                    ret = mPhotoView.rotate(rotateBean.direction, rotateBean.duration);
                } else {
                    SinkLog.w(TAG, "rotate ignore");
                }
                break;
        }
        return ret;
    }

    /**
     * 图片&视频缩放
     */
    public int scale(ScaleBean scaleBean) {
        if (mPlayInfo == null) {
            return -1;
        }
        int ret = -1;
        switch (mPlayInfo.mimeType) {
            case Bridge.MIMETYPE_VIDEO:
                if (mVideoView != null) {
                    ret = mVideoView.scaleAnimation(scaleBean.scale);
                } else {
                    SinkLog.w(TAG, "scale ignore");
                }
                break;
            case Bridge.MIMETYPE_PHOTO:
                if (mPhotoView != null) {
                    ret = mPhotoView.scale(scaleBean.scale);
                } else {
                    SinkLog.w(TAG, "scale ignore");
                }
                break;
        }
        return ret;
    }

    final void reportVideoSuccess(int videoWidth, int videoHeight) {
        // Success also starts the mirror time tick; from now on reportVideoFailed skips url
        // failures other than 100103320.
        isReportSuccess = true;
        CastDataReport.reportVideoSuccess(mReportBean, videoWidth, videoHeight);
        startTimeTick();
    }

    private void reportVideoFailed(String errorCode, String errorMsg) {
        // A pushed video that already reported success does not report failure later, except for
        // the one code that never ends playback.
        if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_URL && isReportSuccess && !"100103320".equals(errorCode)) {
            SinkLog.i(TAG, "reportVideoFailed ignore, reason is reported success");
            return;
        }
        String playerErrorMsg = null;
        if (mVideoView != null) {
            playerErrorMsg = mVideoView.getErrorMsg();
        }
        // The report bean gets the current player choice before the failure is reported.
        if (mPlayInfo != null) {
            mReportBean.playerChoice = mPlayInfo.playerChoice;
        }
        CastDataReport.reportVideoFailed(mReportBean, errorCode, errorMsg, playerErrorMsg);
    }

    private void reportEnd(long avgNetSpeed, long maxNetSpeed) {
        SinkLog.i(TAG, "reportEnd " + mReportBean);
        if (mReportBean != null) {
            switch (mReportBean.mimeType) {
                case Bridge.MIMETYPE_VIDEO:
                    int progress = -1;
                    int duration = -1;
                    if (mVideoPositionReader != null) {
                        progress = mVideoPositionReader.getLastPosition();
                        duration = mVideoPositionReader.getDuration();
                    }
                    SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO " + progress + "/" + duration + "  " + mVideoPositionReader);
                    // Mirror delay figures are reported when a calculator exists, otherwise zeros
                    // with the lag count; the reader's listeners are cleared afterwards.
                    if (mMirrorCalculator != null) {
                        CastDataReport.reportVideoEnd(mReportBean, mMirrorCalculator.getMaxNetDelay(),
                                mMirrorCalculator.getMaxDecodeDelay(), mMirrorCalculator.getAvgDecodeDelay(),
                                avgNetSpeed, maxNetSpeed, progress, duration, -1);
                        mMirrorCalculator.stop();
                    } else {
                        CastDataReport.reportVideoEnd(mReportBean, 0, 0, "",
                                avgNetSpeed, maxNetSpeed, progress, duration, getLagCount());
                    }
                    if (mVideoPositionReader != null) {
                        mVideoPositionReader.clearListener();
                        mVideoPositionReader = null;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * info码
     * <p>
     * 在该回调中处理info
     */
    final void handleVideoException(int mediaType, int info) {
        // Info 700 reports a lag for every player type and stops there.
        if (info == 700) {
            CastDataReport.reportVideoException(mReportBean, "100103317");
            StatusDispatcher.getInstance().dispatchPlayerLag(mPlayInfo);
            return;
        }
        // Player type 2 uses info 3 and 10002, and other players 804 and 805, to tell started
        // video from audio without video; a missing start schedules one report after 1 s.
        if (mediaType == 2) {
            // Info 704 on player type 2 is reported as its own exception code and nothing else
            // happens.
            if (info == 704) {
                CastDataReport.reportVideoException(mReportBean, "100103319");
                return;
            }
            if (info == 3) {
                isVideoWithoutAudio = false;
                mHandler.removeMessages(WHAT_REPORT_NO_VIDEO_START);
            }
            if (info == 10002 && isVideoWithoutAudio) {
                if (mVideoView != null && mVideoView.hasVideoAudioTrack()) {
                    if (!mHandler.hasMessages(WHAT_REPORT_NO_VIDEO_START)) {
                        mHandler.sendEmptyMessageDelayed(WHAT_REPORT_NO_VIDEO_START, 1000);
                    }
                }
            }
        } else {
            if (info == 804) {
                isVideoWithoutAudio = false;
                mHandler.removeMessages(WHAT_REPORT_NO_VIDEO_START);
            }
            if (info == 805 && isVideoWithoutAudio) {
                if (mVideoView != null && mVideoView.hasVideoAudioTrack()) {
                    if (!mHandler.hasMessages(WHAT_REPORT_NO_VIDEO_START)) {
                        mHandler.sendEmptyMessageDelayed(WHAT_REPORT_NO_VIDEO_START, 1000);
                    }
                }
            }
        }
    }

    /**
     * 镜像info码
     * <p>
     * 在该回调中处理镜像卡顿
     */
    final void handleMirrorException(int info) {
        if (info == 700) {
            // Mirror lag is reported only when the heart allows it; other info codes are reported
            // only when the formatter gives them a name.
            if (mMirrorHeart != null && mMirrorHeart.isReportLag()) {
                CastDataReport.reportVideoException(mReportBean, "100102700");
                StatusDispatcher.getInstance().dispatchPlayerLag(mPlayInfo);
                return;
            }
        }
        // ErrorFormat maps the info code to a report string; an empty result means no report, and
        // a lag the heart does not allow also lands here.
        String infoString = ErrorFormat.formatMirrorInfo(info);
        if (TextUtils.isEmpty(infoString)) {
            return;
        }
        CastDataReport.reportVideoException(mReportBean, infoString);
    }

    public View getLogoView() {
        // The logo is returned only while it is timed by server rules; otherwise null.
        if (mLogoManager != null && isLogoByServer) {
            return mLogoManager.getLogoView();
        }
        return null;
    }

    final void hideLogo() {
        if (mLogoManager != null && isLogoByServer) {
            mLogoManager.hideLogo();
        }
    }

    final void showLogo() {
        if (mLogoManager != null && isLogoByServer) {
            mLogoManager.showLogo();
        }
    }

    public View getMenuView() {
        return mMenuManager == null ? null : mMenuManager.getMenuView();
    }

    //倍速操作提示
    private View mSpeedTipView;

    public View createSpeedTipView(Context context) {
        // Builds a row of white text, a white rounded OK label with black text, and more white
        // text, all 30 units high.
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER);
        ll.setPadding(0, Utils.getRelativeWidth(7), 0, Utils.getRelativeWidth(7));

        TextView textView1 = new TextView(context);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView1.setTextColor(Color.WHITE);
        textView1.setText(Resource.getString("player_speed_tips_txt_1"));
        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.addView(textView1, textLp);

        TextView textView2 = new TextView(context);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView2.setTextColor(Color.BLACK);
        textView2.setText("OK");
        textView2.setPadding(Utils.getRelativeWidth(15), 0, Utils.getRelativeWidth(15), 0);
        LinearLayout.LayoutParams textLp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable drawable = DrawableUtils.getRelativeBgDrawable(20, "#ffffffff");
        Utils.setBackgroundDrawable(textView2, drawable);
        textLp2.leftMargin = Utils.getRelativeWidth(6);
        ll.addView(textView2, textLp2);

        TextView textView3 = new TextView(context);
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView3.setTextColor(Color.WHITE);
        textView3.setText(Resource.getString("player_speed_tips_txt_2"));
        LinearLayout.LayoutParams textLp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLp3.leftMargin = Utils.getRelativeWidth(6);
        ll.addView(textView3, textLp3);
        return ll;
    }

    /**
     * 初始化倍速提示view，只需显示一次
     */
    private void initSpeedTipsView() {
        boolean isShow = Preference.getInstance().getBoolean("speed_tips_show", false);
        SinkLog.i(TAG, "initSpeedTipsView isShow " + isShow);
        if (isShow) {
            return;
        }
        mSpeedTipView = createSpeedTipView(mActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = Utils.getRelativeWidth(157);
        addView(mSpeedTipView, lp);
        // Added invisible; showSpeedTipsView makes it visible once and stores the shown flag.
        mSpeedTipView.setVisibility(View.INVISIBLE);
    }

    public void showSpeedTipsView() {
        SinkLog.i(TAG, "showSpeedTipsView mSpeedTipView:" + mSpeedTipView);
        if (mActivity == null || mSpeedTipView == null) {
            return;
        }
        boolean isShow = Preference.getInstance().getBoolean("speed_tips_show", false);
        SinkLog.i(TAG, "showSpeedTipsView isShow " + isShow);
        if (mSpeedTipView != null && !isShow) {
            // The stored flag is set on first show, so later controllers never add the view.
            Preference.getInstance().putBoolean("speed_tips_show", true);
            mSpeedTipView.setVisibility(View.VISIBLE);
        }

    }

    public void hideSpeedTipsView() {
        SinkLog.i(TAG, "hideSpeedTipsView mSpeedTipView:" + mSpeedTipView);
        // The view is removed and the field cleared, so a second call does nothing.
        if (mSpeedTipView != null) {
            removeView(mSpeedTipView);
            mSpeedTipView = null;
        }
    }

    private void checkUserMode() {
        SinkLog.i(TAG, "checkUserMode");
        // The pay wait check is cleared before the rights request.
        HotelDirectionRightsManager.getInstance().setHotelPayWaitCheck(false);
        HotelDirectionRightsManager.getInstance().requestHotelUserRights(new HotelDirectionRightsManager.IRightsRequestListener() {
            @Override
            public void onRequestCallback(int errorCode) {
                // Success and a result outside trial mode both build the tips view; a failed
                // request in trial mode stops and finishes the cast.
                if (errorCode == HotelDirectionRightsManager.RIGHT_RESULT_SUCCESS) {
                    initUserTipsView();
                } else if (HotelDirectionRightsManager.getInstance().isExperience()) {
                    //拉取权益失败，结束投屏
                    hideUserTip();
                    StatusDispatcher.getInstance().dispatchStop(mPlayInfo);
                    mBusinessEntity.finish();
                } else {
                    initUserTipsView();
                }
            }
        });
    }

    /**
     * 根据酒店用户权益显示提示
     */
    final void initUserTipsView() {
        int remaintime = 0;
        if (HotelDirectionRightsManager.getInstance().isExperience()) {
            remaintime = HotelDirectionRightsManager.getInstance().getTime();
            SinkLog.i(TAG, "initUserTipsView limitTime " + remaintime);
            // Example: 3 minutes gives 180000 ms for the countdown.
            mRemainTime = remaintime * 60 * 1000;
            startUserTipsTimer(mRemainTime);
        }
        // The trial countdown has already started, even when the tips view is then hidden.
        boolean isShow = HotelDirectionRightsManager.getInstance().isShowTips();
        SinkLog.i(TAG, "initUserTipsView isShow " + isShow);
        if (!isShow) {
            hideUserTip();
            return;
        }
        mUserTipController = new UserModeTipsController(mActivity);
        mUserTipController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                SinkLog.i(TAG, "onClick");
                startHotelBuyView(14);
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(mUserTipController, lp);
        // The tip shows the trial minutes, 0 outside trial mode.
        mUserTipController.updateTip(remaintime, "");
    }

    private void hideUserTip() {
        SinkLog.i(TAG, "hideUserTip mUserTipController " + mUserTipController);
        if (mUserTipController == null) {
            return;
        }
        if (mUserTipController != null) {
            try {
                removeView(mUserTipController);
                mUserTipController = null;
            } catch (Exception e) {
                SinkLog.i(TAG, "hideUserTip " + e);
            }

        }
    }

    public void updateUiByLanguage() {
        if (mLogoManager != null) {
            mLogoManager.updateLanguage();
        }
        if (mMediaController != null)
            mMediaController.updateUiByLanguage();
        if (mADProcessor != null)
            mADProcessor.updateUiByLanguage();
    }

    final void updateTimeoutTitle(String timeoutTitle) {
        if (UILife.getInstance().getTitleView() != null) {
            UILife.getInstance().getTitleView().setText(timeoutTitle);
        }
        mHandler.removeMessages(WHAT_TIMEOUT_LOADING);
        Message msgLoadingTimeOut = mHandler.obtainMessage();
        msgLoadingTimeOut.what = WHAT_TIMEOUT_LOADING;
        // The next step is chosen by comparing the text: the step 1 text queues arg1 2 after 10 s,
        // any other text queues arg1 3 after 30 s.
        if (TextUtils.equals(timeoutTitle, Resource.getString("timeout_loading_step_1"))) {
            msgLoadingTimeOut.arg1 = 2;
            mHandler.sendMessageDelayed(msgLoadingTimeOut, TIMEOUT_LOADING_WITHOUT_TITLE);
        } else {
            msgLoadingTimeOut.arg1 = 3;
            mHandler.sendMessageDelayed(msgLoadingTimeOut, TIMEOUT_MIRROR_LOADING);
        }
    }

    public boolean isMoreVideoPostTime() {
        return isMoreVideoPostTime;
    }

    final boolean isHisenseMirrorVideo() {
        if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            int mimeType = mPlayInfo.mimeType;
        }
        return false;
    }

    private boolean isShowedLowMemoryToast = false;

    public void onLowMemory() {
        SinkLog.i(TAG, "onLowMemory");
        if (Feature.isLeBoDongle()) {
            return;
        }
        // The low memory toast shows once per controller and only for mirror; devices the dongle
        // check matches never show it.
        if (!isShowedLowMemoryToast && mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            isShowedLowMemoryToast = true;
            LeboToast.showOnlyLebo(mActivity, Resource.getString("KEY_low_memory"), LeboToast.LENGTH_LONG);
        }
    }

    public int getCodec() {
        if (mVideoFixer != null) {
            // 1 when the fixer's isHeavc check is true for the current player, 0 otherwise or
            // without a fixer.
            boolean isH265 = mVideoFixer.isHeavc(mVideoView.getLelinkPlayer());
            return isH265 ? 1 : 0;
        } else {
            return 0;
        }
    }

    /**
     * 按服务端配置的时长计时，到时处理视频后贴广告
     */
    final void startTimePlayTime() {
        SwitchBean switchBean = Switch.getInstance().getSwitchBean();
        if (switchBean != null) {
            SinkLog.i(TAG, "startTimePlayTime: " + switchBean.pathAdTime * 1000);
            // pathAdTime is in seconds; example: 30 queues WHAT_SHOW_VIDEO_POST after 30000 ms.
            mHandler.sendEmptyMessageDelayed(WHAT_SHOW_VIDEO_POST, switchBean.pathAdTime * 1000);
        }
    }

    final void calculateMirrorDelay(MirrorPlayer player) {
        // A conference type other than 0 reads delays on every call; the default scheme reads them
        // every fifth tick and feeds the calculator.
        if (Feature.getConferenceType() != 0) {
            readMirrorDelay(player);
            if (mMirrorNetDelay > 0) {
                if (mMirrorNetDelay > 60000) {
                    SinkLog.w(TAG, "invalid net delay " + mMirrorNetDelay);
                } else {
                    PreferenceStore.setNetDelay(mMirrorNetDelay);
                }
            }
            ICastLagCallback castLagCallback = Session.getInstance().mCastLagCallback;
            if (castLagCallback != null) {
                ICastLagCallback.CastLag castLag = new ICastLagCallback.CastLag();
                castLag.delay = mMirrorNetDelay;
                castLagCallback.onLag(castLag);
            }
        } else { //默认方案
            // fps ticks arrive about once per second, so % 5 reads delays every 5 s; a net delay
            // above 60000 ms is logged and not stored.
            if (mFpsCount % 5 == 0) {//5秒更新一次
                readMirrorDelay(player);
                mMirrorCalculator.inputDelay(mMirrorNetDelay, mMirrorDecodeDelay);
                if (mMirrorNetDelay > 0) {
                    if (mMirrorNetDelay > 60000) {
                        SinkLog.w(TAG, "invalid net delay " + mMirrorNetDelay);
                    } else {
                        PreferenceStore.setNetDelay(mMirrorNetDelay);
                    }
                }
                ICastLagCallback castLagCallback = Session.getInstance().mCastLagCallback;
                if (castLagCallback != null) {
                    ICastLagCallback.CastLag castLag = new ICastLagCallback.CastLag();
                    castLag.delay = mMirrorNetDelay;
                    castLagCallback.onLag(castLag);
                }
            }
        }
        // Example: an interval of 15000 ms reads every 15 ticks; intervals below 1000 ms are
        // skipped to avoid dividing by zero.
        if (mMirrorReportInterval >= 1000 && mFpsCount % (mMirrorReportInterval / 1000) == 0) {
            readMirrorDelay(player);
        }
        // The runnable reposts itself every 1000 ms; stopVideo and release remove it.
        mHandler.postDelayed(updateFpsRunnable, 1000);
    }

    private void readMirrorDelay(MirrorPlayer player) {
        mMirrorNetDelay = player.getDelay(0);//网络延迟
        mMirrorDecodeDelay = player.getDelay(1);//解码延迟
        mMirrorEncodeDelay = player.getDelay(2);//编码延迟
        mMirrorTransDelay = player.getDelay(3);//传输延迟
    }

    public void changeProtocol(int protocol) {
        if (mPlayInfo != null) {
            mPlayInfo.protocol = protocol;
        }
    }

    public void updateBeginAndEndPos() {
        if (mVideoPositionReader != null) {
            mVideoPositionReader.updateBeginAndEndPos(mPlayInfo);
        }
    }

    public void updateMenuPlayList(String action, DramaInfo[] dramaInfo) {
        if (mPlayInfo == null) {
            return;
        }
        try {
            // clear-playlist drops the list, append-playlist adds to it; other actions change
            // nothing but still refresh the menu.
            if ("clear-playlist".equals(action)) {
                mPlayInfo.urls = null;
            } else if ("append-playlist".equals(action)) {
                if (dramaInfo == null) {
                    return;
                }
                int infoLen = dramaInfo.length;
                if (mPlayInfo.urls != null) {
                    // Appended items go after the existing list; a null list is replaced by the
                    // new items.
                    DramaInfo[] result = new DramaInfo[infoLen + mPlayInfo.urls.length];
                    // Example: 3 existing and 2 appended items give 5, with the new ones at index
                    // 3 and 4.
                    System.arraycopy(mPlayInfo.urls, 0, result, 0, mPlayInfo.urls.length);
                    System.arraycopy(dramaInfo, 0, result, mPlayInfo.urls.length, dramaInfo.length);
                    mPlayInfo.urls = result;
                } else {
                    mPlayInfo.urls = dramaInfo;
                }
            }
            // The menu refresh only acts while the settings fragment is added.
            updateMenu();//刷新菜单
        } catch (Exception e) {
            SinkLog.w(TAG, "updateMenuPlayList:" + e.getMessage());
        }
    }

    final void updateMenuTrack() {
        try {
            List<TrackBean> audioTrackList = mVideoView.getAudioTrackList();
            // The menu refreshes only when more than one audio track exists; a missing video view
            // throws and is logged.
            if (audioTrackList != null && audioTrackList.size() > 1) {
                updateMenu();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "updateMenuTrack:" + e.getMessage());
        }
    }

    /**
     * -1 means nothing chosen; getSelectedAudioTrack reports it as 0.
     */
    int mSelectAudioTrackIndex = -1;

    public void selectAudioTrack(int trackIndex) {
        // Index 0 with nothing selected yet is the default track, so no reopen happens.
        if (mSelectAudioTrackIndex == trackIndex || (mSelectAudioTrackIndex == -1 && trackIndex == 0)) {
            SinkLog.w(TAG, "selectAudioTrack ignore");
            return;
        }
        if (mVideoView != null) {
            List<TrackBean> audioTrackList = mVideoView.getAudioTrackList();

            // A track switch needs more than one track and an index in range, then reopens at the
            // current position.
            if (audioTrackList != null && audioTrackList.size() > 1
                    && trackIndex >= 0 && trackIndex < audioTrackList.size()) {
                mSelectAudioTrackIndex = trackIndex;
                mVideoView.reopen(mVideoView.getCurrentPosition());
            } else {
                SinkLog.i(TAG, "selectAudioTrack ignore, index out of track list: " + trackIndex);
            }

        }
    }

    public int getSelectedAudioTrack() {
        return mSelectAudioTrackIndex < 0 ? 0 : mSelectAudioTrackIndex;
    }

    int mSelectSubtitleTrackIndex = -1;

    public void selectSubtitleTrack(int trackIndex) {
        // Same rules as audio track selection, but the reopen passes 2 as the extra argument.
        if (mSelectSubtitleTrackIndex == trackIndex || (mSelectSubtitleTrackIndex == -1 && trackIndex == 0)) {
            SinkLog.w(TAG, "selectSubtitleTrack ignore");
            return;
        }
        if (mVideoView != null) {
            List<TrackBean> subtitleTrackList = mVideoView.getSubtitleTrackList();

            if (subtitleTrackList != null && subtitleTrackList.size() > 1
                    && trackIndex >= 0 && trackIndex < subtitleTrackList.size()) {
                mSelectSubtitleTrackIndex = trackIndex;
                mVideoView.reopen(mVideoView.getCurrentPosition(), 2);
            } else {
                SinkLog.i(TAG, "selectSubtitleTrack ignore, index out of track list: " + trackIndex);
            }

        }
    }

    public int getSelectedSubtitleTrack() {
        return mSelectSubtitleTrackIndex < 0 ? 0 : mSelectSubtitleTrackIndex;
    }

    public void updateMenu() {
        if (mMirrorSetFragment != null && mMirrorSetFragment.isAdded()) {
            mMirrorSetFragment.updateMenu();
        }
    }

    /**
     * 定时上报镜像时长
     */
    private void startTimeTick() {
        // Only mirror casts tick, and an already pending tick is not queued twice.
        if (mPlayInfo != null && mPlayInfo.castType == Bridge.CASTTYPE_MIRROR &&
                mHandler != null && !mHandler.hasMessages(WHAT_TIME_TICK)) {
            SinkLog.i(TAG, "startTimeTick");
            Message msg = mHandler.obtainMessage();
            msg.what = WHAT_TIME_TICK;
            mHandler.sendMessageDelayed(msg, DELAY_TIME_TICK);
        } else {
            SinkLog.i(TAG, "startTimeTick ignore");
        }
    }

    public boolean enablePlayerAngleRotate(int enable) {
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "enablePlayerAngleRotate mPlayInfo is null...");
            return false;
        }
        Session.getInstance().isEnablePlayerAngleRotate = enable;
        SinkLog.i(TAG, "enablePlayerAngleRotate: " + enable);
        // Enabling rotation saves the surface type once and forces type 2; disabling restores it,
        // and release restores it too.
        if (enable == 1) {
            // Enabling forces decoder 1 in the play info and surface type 2; disabling takes the
            // stored decoder and player type back.
            preAngleRotateSurfaceType = PreferenceStore.getVideoSurfaceType();
            mPlayInfo.videoDecoder = 1;
            PreferenceStore.setVideoSurfaceType(2);
            mVideoView.reopen(mVideoView.getCurrentPosition(), 2);
        } else {
            mPlayInfo.videoDecoder = PreferenceStore.getVideoDecode();
            if (preAngleRotateSurfaceType != -1) {
                PreferenceStore.setVideoSurfaceType(preAngleRotateSurfaceType);
                preAngleRotateSurfaceType = -1;
            }
            mVideoView.reopen(mVideoView.getCurrentPosition(), PreferenceStore.getPlayerType());
        }
        return false;
    }

    /**
     * -1 means no surface type saved; enablePlayerAngleRotate sets it and clears it again.
     */
    private int preAngleRotateSurfaceType = -1;

    boolean isUpdateDynamicSurface = false;
    HashMap<Integer, Integer> mFpsData = new HashMap<>();

    @Override
    public OutParameters callbackPlayInfo() {
        return getPlayInfo();
    }

    /**
     * release clears this list.
     */
    List<IPlayer.Subtitle> mSubtitleMap = new ArrayList<>();

    private final Handler.Callback mSubtitleCallback = new MessageHandlerCallback(this);

    /**
     * Created once in initVideoPlayer for casts that are not mirror; makeVideoTimeOut asks it
     * whether the url is invalid, and stopVideo cancels it.
     */
    UrlValidCheckTask mVideoUrlValidCheckTask = null;

    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        this.mVodPreparedListener = listener;
    }


    public void setOnErrorListener(IPlayer.OnErrorListener onErrorListener) {
        mVodOnErrorListener = onErrorListener;
    }

    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        this.mVodVideoSizeChangedListener = listener;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener mOnInfoListener) {
        this.mVodInfoListener = mOnInfoListener;
    }

    public void setOnCompletionListener(IPlayer.OnCompletionListener mOnCompletionListener) {
        this.mVodOnCompletionListener = mOnCompletionListener;
    }

    final void loadVideoPauseADDelay() {
        // Only the latest request stays pending; the load runs 1000 ms after it.
        mHandler.removeMessages(WHAT_PAUSEAD_LOAD);
        Message msg = mHandler.obtainMessage();
        msg.what = WHAT_PAUSEAD_LOAD;
        mHandler.sendMessageDelayed(msg, DELAY_PAUSEAD_LOAD);
    }

    final void loadVideoPauseAD() {
        // Any earlier pause ad is released before a new one is loaded into the container.
        releaseVideoPauseAD(true);
        if (mPauseAdContainer != null &&
                mADProcessor.loadVideoPauseAD(mActivity, mPauseAdContainer,
                        mPlayInfo)) {
            SinkLog.i(TAG, "init add ADController");
        }
    }

    /**
     * Translation is relative to the view's layout spot; reaching scale 1 or a dismiss releases
     * the pause ad.
     */
    private void animationViewByAnimate(final View view, int toX, int toY, final float toScale, int duration,
                                        final boolean isDismiss) {//true:dismissPauseAd
        if (view == null) {
            return;
        }
        try {
            // translationX and translationY move the view from its layout position, so 0, 0 with
            // scale 1 returns it to its place, as resumeVideoView does.
            view.animate().scaleX(toScale).scaleY(toScale).translationX(toX).translationY(toY)
                    .setInterpolator(new LinearInterpolator()).setDuration(duration)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (isDismiss || toScale == 1f) {
                                SinkLog.i(TAG, "releaseVideoPauseAD isDismiss:" + isDismiss + "toScale:" + toScale);
                                releaseVideoPauseAD(true);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).start();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void animationViewByAnimate(View mediaController, VideoPositionBean adVideoPositionBean) {
        if (mediaController == null || adVideoPositionBean == null) {
            return;
        }
        int toX = 0;
        int toY = 0;
        switch (adVideoPositionBean.position) {
            case 1:
                // Positions 1 to 4 are top left, bottom left, top right and bottom right, offset
                // from the center. Example: width 1920, rate 0.5: toX = -960 + 480 + horMargin.
                toX = -Utils.SCREEN_WIDTH / 2 + (int) (Utils.SCREEN_WIDTH * adVideoPositionBean.videoSizeRate) / 2 + adVideoPositionBean.horMargin;
                toY = -Utils.SCREEN_HEIGHT / 2 + (int) (Utils.SCREEN_HEIGHT * adVideoPositionBean.videoSizeRate) / 2 + adVideoPositionBean.verMargin;
                break;

            case 2:
                toX = -Utils.SCREEN_WIDTH / 2 + (int) (Utils.SCREEN_WIDTH * adVideoPositionBean.videoSizeRate) / 2 + adVideoPositionBean.horMargin;
                toY = Utils.SCREEN_HEIGHT / 2 - (int) (Utils.SCREEN_HEIGHT * adVideoPositionBean.videoSizeRate) / 2 - adVideoPositionBean.verMargin;
                break;

            case 3:
                toX = Utils.SCREEN_WIDTH / 2 - (int) (Utils.SCREEN_WIDTH * adVideoPositionBean.videoSizeRate) / 2 - adVideoPositionBean.horMargin;
                toY = -Utils.SCREEN_HEIGHT / 2 + (int) (Utils.SCREEN_HEIGHT * adVideoPositionBean.videoSizeRate) / 2 + adVideoPositionBean.verMargin;
                break;

            case 4:
                toX = Utils.SCREEN_WIDTH / 2 - (int) (Utils.SCREEN_WIDTH * adVideoPositionBean.videoSizeRate) / 2 - adVideoPositionBean.horMargin;
                toY = Utils.SCREEN_HEIGHT / 2 - (int) (Utils.SCREEN_HEIGHT * adVideoPositionBean.videoSizeRate) / 2 - adVideoPositionBean.verMargin;
                break;
        }
        // The controller moves over 100 ms to the corner at the ad's size rate; a rate other than
        // 1 does not release the pause ad when the move ends.
        animationViewByAnimate(mediaController, toX, toY, adVideoPositionBean.videoSizeRate, 100, false);
    }

    private void animationViewByValueAnimator(final View view, VideoPositionBean adVideoPositionBean) {
        if (view == null || adVideoPositionBean == null) {
            return;
        }
        int toX = 0;
        int toY = 0;
        switch (adVideoPositionBean.position) {
            case 1:
                toX = adVideoPositionBean.horMargin;
                toY = adVideoPositionBean.verMargin;
                break;

            case 2:
                toX = adVideoPositionBean.horMargin;
                toY = Utils.SCREEN_HEIGHT - (int) (Utils.SCREEN_HEIGHT * adVideoPositionBean.videoSizeRate) - adVideoPositionBean.verMargin;
                break;

            case 3:
                toX = Utils.SCREEN_WIDTH - (int) (Utils.SCREEN_WIDTH * adVideoPositionBean.videoSizeRate) - adVideoPositionBean.horMargin;
                toY = adVideoPositionBean.verMargin;
                break;

            case 4:
                // Example: position 4 on 1920x1080 with rate 0.5 and zero margins gives x 960, y
                // 540.
                toX = Utils.SCREEN_WIDTH - (int) (Utils.SCREEN_WIDTH * adVideoPositionBean.videoSizeRate) - adVideoPositionBean.horMargin;
                toY = Utils.SCREEN_HEIGHT - (int) (Utils.SCREEN_HEIGHT * adVideoPositionBean.videoSizeRate) - adVideoPositionBean.verMargin;
                break;
        }
        // The same corners in absolute x and y; the height follows the width ratio in the update
        // listener.
        animationViewByValueAnimator(view, toX, toY, (int) (view.getWidth() * adVideoPositionBean.videoSizeRate), (int) (view.getHeight() * adVideoPositionBean.videoSizeRate), 100);
    }

    /**
     * These retry counters are static and never reset, so over the life of the process at most 3
     * retries happen in total.
     */
    static int mSetCount = 0;
    static int mResumeCount = 0;

    final void setVideoView(final View mVideoView, int w, int h) {
        // New layout params only apply after the next layout pass, so getWidth read right after
        // can still be the old width, which triggers the retry.
        RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        vlp.width = w;
        vlp.height = h;
        mVideoView.requestLayout();
        // The player is given the view's current size as its parent size, which can still be the
        // old one before layout.
        SinkLog.i(TAG, "setVideoView view w/h:" + mVideoView.getWidth() + "/" + mVideoView.getHeight());
        ((AbsPlayerView) mVideoView).setParentLayoutParams(mVideoView.getWidth(), mVideoView.getHeight());
        ((AbsPlayerView) mVideoView).setDisplay();
        // While the laid out width differs, layout is retried every 500 ms up to MAX_COUNT times.
        if (mVideoView.getWidth() != w) {
            if (mSetCount < MAX_COUNT) {
                mSetCount++;
                final int finalW = w;
                final int finalH = h;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setVideoView(mVideoView, finalW, finalH);
                    }
                }, 500);
            }
        }
    }

    private void animationViewByValueAnimator(final View view, int toX, int toY, final int toW, final int toH, int duration) {
        final int startW = view.getWidth();
        final int startH = view.getHeight();
        float startX = view.getX();
        float startY = view.getY();
        SinkLog.i(TAG, "animationView W/H:" + Utils.SCREEN_WIDTH + "/" + Utils.SCREEN_HEIGHT + view + ", startWidth/startHeight:" +
                startW + "/" + startH + ", startX/startY:" + startX + "/" + startY + ", endWidth/startHeight:" + toW + "/" + toH +
                ", endX/startY:" + toX + "/" + toY);
        // x and y animate absolute positions from the view's current spot.
        ObjectAnimator animationX = ObjectAnimator.ofFloat(view, "x", startX, toX);
        ObjectAnimator animationY = ObjectAnimator.ofFloat(view, "y", startY, toY);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(startW, toW);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int mWindowWidth = (int) valueAnimator.getAnimatedValue();
                // Height scales with width to keep the start aspect; a start width of 0 would
                // divide by zero.
                int mWindowHeight = startH * mWindowWidth / startW;
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = mWindowWidth;
                lp.height = mWindowHeight;
                view.setLayoutParams(lp);
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(duration);
        animatorSet.setupStartValues();
        animatorSet.setInterpolator(new LinearInterpolator());

        animatorSet.playTogether(valueAnimator, animationX, animationY);
        // The listener receives the final width and height once the set ends.
        animatorSet.addListener(new ResizeEndAnimatorListener(this, view, toW, toH));
        animatorSet.start();
    }

    final void reduceVideoView(VideoPositionBean adVideoPositionBean) {
        SinkLog.online(TAG, "reduceVideoView bean:" + adVideoPositionBean);
        if (mVideoView == null || adVideoPositionBean == null) {
            return;
        }
        // Logo and menu are hidden first; the controller shrinks by scale and the video by real
        // layout size, both toward the same corner.
        hideLogo();
        dismissMenu();
        animationViewByAnimate(mMediaController, adVideoPositionBean);

        animationViewByValueAnimator(mVideoView, adVideoPositionBean);
    }

    final void resumeVideoViewDelay() {
        mHandler.removeMessages(WHAT_PAUSEAD_END);
        Message msg = mHandler.obtainMessage();
        msg.what = WHAT_PAUSEAD_END;
        mHandler.sendMessageDelayed(msg, DELAY_PAUSEAD_END);
    }

    final void resumeVideoView() {
        SinkLog.online(TAG, "resumeVideoView mVideoView:" + mVideoView);
        if (mVideoView == null) {
            return;
        }
        animationViewByAnimate(mMediaController, 0, 0, 1.0f, 100, true);
        // The player gets the full screen as parent size before its own layout is reset.
        mVideoView.setParentLayoutParams(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
        mVideoView.setDisplay();
        // x and y go back to 0 because the shrink moved the view by absolute position.
        mVideoView.setX(0);
        mVideoView.setY(0);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
        lp.width = Utils.SCREEN_WIDTH;
        lp.height = Utils.SCREEN_HEIGHT;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mVideoView.setLayoutParams(lp);
        mVideoView.requestLayout();
        SinkLog.i(TAG, "resumeVideoView w/h:" + mVideoView.getWidth() + "/" + mVideoView.getHeight()
                + "x/y:" + mVideoView.getX() + "/" + mVideoView.getY());
        // Up to MAX_COUNT retries every 500 ms until the height matches the screen.
        if (mVideoView.getHeight() != Utils.SCREEN_HEIGHT && mResumeCount < MAX_COUNT) {
            mResumeCount++;
            mHandler.postDelayed(new ResumeVideoViewRunnable(this), 500);
        }
        showLogo();
        releaseVideoPauseAD(true);
    }

    final void releaseVideoPauseAD(boolean isRelease) {
        SinkLog.online(TAG, "releaseVideoPauseAD isRelease:" + isRelease);
        if (mADProcessor != null && isRelease) {
            mADProcessor.releaseVideoPauseAD();
        }
    }

    public void resumeFromeHotelMember() {
        try {
            // Outside trial mode the countdown stops, playback resumes and the tips go away with a
            // confirmation toast.
            if (!HotelDirectionRightsManager.getInstance().isExperience()) {
                SinkLog.i(TAG, "startHotelBuyView,has right");
                cancelUserTipsTimer();
                resumePlay();
                hideUserTip();
                LeboToast.show(mActivity, "已为本电视开通投屏服务，请继续观看", LeboToast.LENGTH_LONG);
                return;
            }
            SinkLog.i(TAG, "resumeFromeHotelMember mRemainTime:" + mRemainTime);
            // A remaining time of 0 means the trial is used up, so the cast ends instead of
            // resuming.
            if (mRemainTime == 0) {//体验时间已用完，结束投屏
                finish();
            } else {
                resumePlay();
                startUserTipsTimer(mRemainTime);
            }
        } catch (Exception e) {
            SinkLog.i(TAG, "resumeFromeHotelMember " + e);
        }
    }

    final boolean startHotelBuyView(int type) {
        // Acts only in trial mode: it reports leaving with the remaining time and type, pauses
        // playback, stops the countdown and starts TipActivity in a new task. true means the
        // screen was started or an exception was logged.
        SinkLog.i(TAG, "startHotelBuyView,type:" + type);
        try {
            if (!HotelDirectionRightsManager.getInstance().isExperience()) {
                SinkLog.i(TAG, "startHotelBuyView,has right");
                return false;
            }
            HotelDirectionRightsManager.getInstance().reportPlayerLeave(mRemainTime, type);
            // For channel 11 with no pay listener, the cast stops with reason 128 for a key press
            // (type 14) or 129 with the trial time, and false is returned.
            if (AppIdHelper.getChannelType() == 11 && HotelDirectionRightsManager.getInstance().getHotelPayListener() == null) {
                //非回调状态
                SinkLog.i(TAG, "Cast FeeIs Callback stop play ");
                if (type == 14) {
                    StatusDispatcher.getInstance().setStopReason(mPlayInfo.sessionID, 128);
                    StatusDispatcher.getInstance().setStopDetail(mPlayInfo.sessionID, -1);
                } else {
                    StatusDispatcher.getInstance().setStopReason(mPlayInfo.sessionID, 129);
                    int time = HotelDirectionRightsManager.getInstance().getTime();
                    SinkLog.i(TAG, "Cast FeeIs Callback stop play time:" + time);
                    StatusDispatcher.getInstance().setStopDetail(mPlayInfo.sessionID, time);
                }
                StatusDispatcher.getInstance().dispatchStop(mPlayInfo);
                mBusinessEntity.finish();
                return false;
            }
            pausePlay();
            cancelUserTipsTimer();
            Intent intent = new Intent(Utils.getApplication(), TipActivity.class);
            intent.putExtra("type", type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivity(Utils.getApplication(), intent);
        } catch (Exception e) {
            SinkLog.i(TAG, "startHotelBuyView " + e);
        }
        return true;
    }

    private void startUserTipsTimer(long downTime) {
        SinkLog.i(TAG, "startUserTipsTimer downTime:" + downTime + ", mCountDownTimer:" + mCountDownTimer);
        // A zero time opens the buy screen at once; the timer is still started.
        if (downTime == 0) {
            startHotelBuyView(15);
        }
        // The timer ticks every 1000 ms from downTime.
        mCountDownTimer = new UserTipsTimer(this, downTime, 1000);
        mCountDownTimer.start();
        SinkLog.i(TAG, "startUserTipsTimer downTime:" + downTime + ", mCountDownTimer:" + mCountDownTimer);
    }

    private void cancelUserTipsTimer() {
        SinkLog.i(TAG, "cancelUserTipsTimer mRemainTime:" + mRemainTime);
        // mRemainTime is left as it is, so a later resume restarts the countdown from the stored
        // time.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

}
