/*
 * Hosts one cast session on screen: a RelativeLayout, built on an Activity, that uses the play
 * info's castType and mimeType to pick a photo view, an audio controller or a video or mirror
 * player, plus optional ads, logo, menu, subtitle and tip overlays. init() drives setup, and
 * handleKeyEvent() passes remote keys through the menu, ad, music, photo and mirror tip layers
 * before handling them itself. The Activity lifecycle methods end in stopCast() and release().
 * Flags such as stopped, released, finished, stopSent and dispatchedOutside make repeated teardown
 * calls do nothing. finishReason, set before finishPlayer(), picks the stop reason and decides
 * whether a complete or a stop goes to the protocol callback. A main-looper handler carries the
 * delayed loading, tip, buffer and tick messages, and release() and stopPlayer() cancel them.
 */
package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.jobs.AsyncRunnableJob;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.LoopModeController;
import com.hpplay.sdk.sink.adapter.MirrorZoomConfig;
import com.hpplay.sdk.sink.api.IMirrorStopReasonListener;
import com.hpplay.sdk.sink.auth.RightsManager;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.SwitchBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean.DataEntity.MarkBean;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessorCallback;
import com.hpplay.sdk.sink.business.ads.cloud.AdCloudManager;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPostADRequester;
import com.hpplay.sdk.sink.business.controller.DanmakuController;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.usb.UsbRightsManager;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.player.MirrorVideoView;
import com.hpplay.sdk.sink.business.player.PhotoImageView;
import com.hpplay.sdk.sink.business.player.PhotoSurfaceView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.business.player.rotate.RotatePlayerView;
import com.hpplay.sdk.sink.business.view.MenuHintView;
import com.hpplay.sdk.sink.business.view.MirrorTipView;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.PlayerSettingCallback;
import com.hpplay.sdk.sink.business.view.WaterLogoView;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.cloud.MirrorHeartbeat;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.QualityCollector;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.RotateBean;
import com.hpplay.sdk.sink.feature.ScaleBean;
import com.hpplay.sdk.sink.freead.FreeAdRequest;
import com.hpplay.sdk.sink.middleware.MediaHelper;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.pass.DanmakuListener;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.player.DecoderGLSurface;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.player.LelinkPlayerUtils;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.FeatureConfigCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.subtitle.widget.SimpleSubtitleView;
import com.hpplay.sdk.sink.upgrade.support.AutoTestLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ActivityLauncher;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.EventCodeMapper;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MultiChannelUtils;
import com.hpplay.sdk.sink.util.PlayInfoCompleter;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VideoCacheUtils;
import com.hpplay.sdk.sink.util.VolumeControl;
import com.hpplay.sdk.sink.util.timer.BaseCastTimer;
import com.hpplay.sdk.sink.util.timer.CastTimer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the PlayInfoCallback that hands out the current play info, and as the
 * PlayerSettingCallback that the settings fragment calls when the user changes player type,
 * decoder, audio track or rotation. Only non-mirror menus register it, in showMenu.
 */
public class PlayController extends RelativeLayout implements PlayInfoCallback, PlayerSettingCallback {
    private static final int MEGABYTE = 1024 * 1024;

    /**
     * Player states passed to notifyPlayerStatus. Of these, only STATE_ERROR is tested in this
     * class, where it pops an open settings menu off the back stack.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_STOPPED = 3;
    public static final int STATE_ERROR = 4;
    public static final int STATE_COMPLETE = 5;

    public static final int MSG_HEARTBEAT = 7;
    public static final int MSG_TIMEOUT = 8;
    public static final int MSG_TICK = 9;

    private static final String TAG = "PlayController";

    /**
     * Set only for mirror video casts in initVideoPlayer. It shows the top tips and may consume
     * key events and the first Back press.
     */
    MirrorTipView mirrorTipView;
    MusicPlayController musicPlayController;
    DanmakuController mediaController;
    private PassMessageParser passManager;
    private WaterLogoView logoView;
    private MenuHintView menuView;
    /**
     * Display size that refreshActivityOrientation replays into setActivityOrientation with byCast
     * false. No method in this class assigns it.
     */
    int tempDisplayWidth;
    int tempDisplayHeight;
    private BasePlayerView adPlayerView;
    /**
     * Created for each video or mirror player. reportStopEvent reads its screen and play times for
     * the end report, then resets it.
     */
    BaseCastTimer castTimer;
    MirrorHeartbeat cloudAdTracker;
    MirrorReportHelper reportHelper;
    ADProcessor adBridge;
    private RelativeLayout container;
    private FrameLayout menuContainer;
    private PlayerSetFragment settingFragment;
    private PhotoView photoView;
    AbsPlayerView playerView;
    private SimpleSubtitleView subtitleView;
    private PlayerPositionReader playDurationTracker;
    /**
     * Why the session ended; 0 means no reason. This class sets 1 on a user Back exit, 4 on a play
     * or mirror error, 8 on Back with no content view and 9 on a loading timeout.
     * dispatchStopStatus turns it into a stop reason and shouldReportComplete uses it to choose
     * between complete and stop.
     */
    int finishReason = 0;
    Session session = Session.getInstance();
    private ProtocolManager protocolManager = ProtocolManager.getInstance();
    int status = 0;

    private final int MSG_MIRROR_CHECK = 0;
    private final int MSG_VIDEO_LOADING = 1;
    private final int MSG_START_CHECK = 2;
    private final int MSG_SHOW_TIPS = 3;
    private final int MSG_BUFFER_REPORT = 4;
    private final int MSG_STALL_CHECK = 5;
    private final int MSG_REPORT_TICK = 6;
    private final int MSG_CUSTOM_100 = 100;
    private final int MSG_CUSTOM_200 = 200;
    private final int MSG_TIME_PLAY = 300;
    private final int MSG_CAST_TICK = 7;
    private final int TIMEOUT_MIRROR_MS = 60000;
    /**
     * The timing constants build on DELAY_SHORT_MS: a 3 s ack, a 10 s loading step, a 60 s wait
     * before the playlist tip, a 30 s wait before the video tip and final loading step, and a 1 s
     * tick.
     */
    private final int DELAY_SHORT_MS = 1000;
    private final long DELAY_ACK_MS = (long) 3 * DELAY_SHORT_MS;
    private final int DELAY_LOADING_MS = 10 * DELAY_SHORT_MS;
    private final int TIMEOUT_PLAYLIST_MS = 60 * DELAY_SHORT_MS;
    private final int TIMEOUT_VIDEO_MS = 30 * DELAY_SHORT_MS;
    private final int INTERVAL_ONE_SEC_MS = DELAY_SHORT_MS;

    /**
     * Time of the last Back press that only showed the exit toast. The next Back within the
     * configured window exits.
     */
    private long lastBackKeyTime = 0;
    private int orientation = 0;
    private AsyncRunnableJob loadJob = null;
    /**
     * True when the last cast's shape disagreed with the device's orientation at the time, so that
     * a later refresh with byCast false re-applies the orientation once.
     */
    private boolean castLandscape = false;
    /**
     * Set by the first sendStop. It is never cleared, so each controller sends at most one
     * complete or stop to the protocol callback.
     */
    private boolean stopSent = false;
    /**
     * When true, handleMirrorError skips the toast for error codes that have no dedicated message.
     */
    boolean errorToastMuted = false;
    /**
     * Makes handlePlayError act once per player set-up. initVideoPlayer clears it for each new
     * player view.
     */
    private boolean loadFailed = false;
    /**
     * Cleared when a player is built. Once it is true, reportVideoFailed stops reporting failures
     * for URL casts, except code 100103320.
     */
    boolean videoReported = false;
    boolean stopped = false;
    boolean released = false;
    private boolean finished = false;
    private boolean dispatchedOutside = false;
    boolean adEnded = false;
    boolean playListMode = false;
    boolean buffering = true;
    int tickCount = 0;
    private int netDelay = 0;
    private int netDelayAudio = 0;
    private int netDelayVideo = 0;
    private int netDelayExtra = 0;
    /**
     * The constructor sets this to 15000 ms.
     */
    private int checkIntervalMs = -1;
    private boolean waterLogoHidden = false;
    private boolean rightsRemoved = false;
    VideoFixer videoFixer = null;
    boolean ready = false;
    private boolean lowMemoryNotified = false;
    /**
     * Index of the audio track chosen through selectTrack. -1 means none has been chosen, and
     * getSelectedTrack reports that as track 0.
     */
    int selectedTrack = -1;
    private double playbackSpeed = 1.0;
    public boolean paused = false;
    private View speedTipView = null;
    /**
     * Rotate plan saved before rotation forces plan 2. -1 means nothing is saved.
     * enablePlayerAngleRotate and release write it back to the preference store.
     */
    private int savedRotatePlan = -1;
    boolean mirrorStarted = false;
    HashMap<Integer, Integer> pendingTasks = new HashMap<>();
    Runnable timeTickTask = new TimeTickTask(this);
    /**
     * Bound to the main looper, so delayed messages and their handling in PlayHandlerCallback run
     * on the UI thread. Each removeMessages call in this class cancels one pending step.
     */
    LBHandler handler = new LBHandler(Looper.getMainLooper(), TAG, new PlayHandlerCallback(this));
    /**
     * The player listener objects are created once per controller and attached to every player
     * view that initVideoPlayer builds.
     */
    IPlayer.OnPreparedListener preparedListener = new PlayerPreparedListener(this);
    IPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeChangedListener(this);
    IPlayer.OnErrorListener errorListener = new PlayerErrorListener(this);
    IPlayer.OnCompletionListener completionListener = new PlayerCompletionListener(this);
    IPlayer.OnInfoListener infoListener = new PlayerInfoListener(this);
    private ADProcessorCallback adListener = new PlayADCallback(this);
    private DanmakuListener castListener = new PlayControllerDanmakuListener(this);
    Activity activity;
    BusinessEntity businessEntity;
    /**
     * playInfo drives playback. reportInfo collects report fields and is usually a separate clone,
     * until updatePlayInfo points both at the same bean.
     */
    OutParameters playInfo;
    OutParameters reportInfo;

    public PlayController(Context context, BusinessEntity view, OutParameters info) {
        super(context);
        // The views, requested orientation and fragment transactions used below all need an
        // Activity, so any other Context is rejected with an IllegalArgumentException.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            throw new IllegalArgumentException("context must be activity");
        }
        businessEntity = view;
        playInfo = info;
        paused = false;
        SinkLog.i(TAG, "dispatch mPlayInfo out:" + System.identityHashCode(playInfo));
        // reportInfo takes a clone() of the session's sourceMap entry for the same key, so report
        // fields are set on a separate object. With no entry, the incoming info doubles as the
        // report bean.
        OutParameters playbackBean = session.sourceMap.get(playInfo.getKey());
        if (playbackBean != null) {
            OutParameters newPlaybackBean = playbackBean.clone();
            SinkLog.i(TAG, "PlayController out:" + System.identityHashCode(playbackBean)
                    + " to clone:" + System.identityHashCode(newPlaybackBean));
            reportInfo = newPlaybackBean;
        }
        if (reportInfo == null) {
            SinkLog.i(TAG, "can not find reportBean from sourceMap, use playInfo as reportBean");
            reportInfo = info;
        }
        // castHandleType always comes from the incoming info, even when reportInfo is a clone of
        // the older stored entry.
        reportInfo.castHandleType = info.castHandleType;
        SinkLog.i(TAG, "dispatch mReportBean out: " + System.identityHashCode(reportInfo));
        // The url ID is copied only when playInfo lacks one and the stored entry has one. This
        // keeps the media controller and rights lookup, which read urlID, working.
        if (TextUtils.isEmpty(playInfo.urlID) && !TextUtils.isEmpty(reportInfo.urlID)) {
            playInfo.urlID = reportInfo.urlID;
            SinkLog.i(TAG, "dispatch copy uri from reportBean");
        }
        // Request headers are built only for castType 1 with mimeType 102. They are stored on
        // info, which is the same object as playInfo.
        if (playInfo.castType == 1 && playInfo.mimeType == 102) {
            info.headers = SinkUtils.buildHeaders(activity, playInfo);
        }
        checkIntervalMs = 15000;
    }

    /**
     * 退出投屏恢复横竖屏
     */
    private void resetActivityOrientation() {
        // A zero preference means this class never changed the Activity's orientation, so exit
        // leaves it alone. Any other value forces landscape back on exit.
        int type = Preference.getInstance().getInt("set_activity_orienttation", 0);
        if (type != 0 && activity != null) {
            SinkLog.i(TAG, "resetActivityOrientation orientation:" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 设置横竖屏
     */
    final void setActivityOrientation(int width, int height, boolean byCast) {
        // Does nothing when the preference is zero or either size is zero or negative. With
        // byCast, castLandscape records whether the content's shape differs from the device's
        // current orientation: 720x1280 on a landscape screen gives true, and 1280x720 on a
        // landscape screen gives false. Either way the requested orientation then follows the
        // content.
        int type = Preference.getInstance().getInt("set_activity_orienttation", 0);
        if (type == 0 || width <= 0 || height <= 0) {
            return;
        }
        SinkLog.i(TAG, "setActivityOrientation byCast:" + byCast + " width/height:" + width + "/" + height);
        if (byCast) {
            int phoneOrientation = DeviceUtils.getScreenOrientation(activity.getApplicationContext());
            if (width < height && phoneOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                castLandscape = true;
            } else if (width > height && phoneOrientation == Configuration.ORIENTATION_PORTRAIT) {
                castLandscape = true;
            } else {
                castLandscape = false;
            }
            applyActivityOrientation(width, height);
        } else {
            if (!byCast && castLandscape) {
                applyActivityOrientation(width, height);
            }
            castLandscape = byCast;
        }
    }

    /**
     * Rejects only negative sizes, so 0x0 and square sizes count as landscape. For example,
     * 1080x1920 requests portrait and 1920x1080 requests landscape.
     */
    private void applyActivityOrientation(int width, int height) {
        int type = Preference.getInstance().getInt("set_activity_orienttation", 0);
        if (type == 0 || activity == null || width < 0 || height < 0) {
            SinkLog.w(TAG, "setActivityOrientation invalid ");
            return;
        }
        int orientation;
        if (width < height) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        SinkLog.i(TAG, "setActivityOrientation orientation:" + orientation);
        activity.setRequestedOrientation(orientation);
    }

    public void refreshActivityOrientation() {
        SinkLog.i(TAG, "refreshActivityOrientation tempDisplayWidth/tempDisplayHeight:"
                + tempDisplayWidth + "/" + tempDisplayHeight);
        setActivityOrientation(tempDisplayWidth, tempDisplayHeight, false);
    }

    @Override
    public void onChangePlayerType() {
        // Both menu callbacks restart playback at the position the player view reports at that
        // moment.
        if (null != playerView) {
            playerView.restartAt(playerView.getCurrentPosition());
        }
    }

    @Override
    public void onChangeVideoSurfaceDecoderType() {
        if (null != playerView) {
            playerView.restartAt(playerView.getCurrentPosition());
        }
    }

    @Override
    public void onChangeAudioTrack(int type) {
        selectTrack(type);
    }

    @Override
    public void onPlayerAngleRotateChange(int type) {
        enablePlayerAngleRotate(type);
    }

    @Override
    public void onChangeVideoDecoderType(int deviceType) {
        // The chosen decoder is stored on playInfo before the restart. A value of 2 goes through
        // restartWithDecoder; any other value takes a plain restart. Nothing happens when playInfo
        // is null.
        if (playInfo != null) {
            playInfo.videoDecoder = deviceType;
        } else {
            return;
        }
        if (deviceType == 2) {
            playerView.restartWithDecoder(playerView.getCurrentPosition(), 2);
        } else {
            playerView.restartAt(playerView.getCurrentPosition());
        }
    }

    public void scheduleHeartbeat() {
        // Any pending report is removed first, so at most one MSG_BUFFER_REPORT is queued. Its
        // delay is the loading image time from the preference store.
        handler.removeMessages(MSG_BUFFER_REPORT);
        handler.sendEmptyMessageDelayed(MSG_BUFFER_REPORT, PreferenceStore.getLoadingImgTime());
    }

    public void init() {
        SinkLog.i(TAG, "init performance");
        // Clears the teardown guards for this session. stopSent is not part of this reset, so a
        // stop already sent stays sent.
        ready = false;
        finishReason = 0;
        stopped = false;
        released = false;
        finished = false;
        dispatchedOutside = false;
        adEnded = false;
        // The ad processor singleton reports through adListener. release() later releases it and
        // drops the instance.
        adBridge = ADProcessor.getInstance();
        adBridge.setCallback(adListener);
        // The pass-through message parser is a singleton. release() removes both listeners so that
        // it stops calling into this controller.
        passManager = PassMessageParser.getInstance();
        passManager.setDanmakuListener(castListener);
        passManager.setPropertyListener(new ReceiverPropertyManager(getContext(), this, this));
        // Player, photo and music views go into this container, which is added first. Logo, menu,
        // tips and the ad view are added to this layout later and are drawn above it.
        container = new RelativeLayout(activity);
        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(container, containerLayoutParams);
        businessEntity.addPinCodeView(this);
        // Completion of playInfo runs before any castType or mimeType test below.
        PlayInfoCompleter.complete(activity, playInfo);
        // For mimeType 102, only castType 2 requests a mirror ad here. Every other media type
        // queues MSG_START_CHECK for one second later.
        if (playInfo.mimeType == 102) {
            if (playInfo.castType == 2) {
                adBridge.requestMirrorAd(activity, this, playInfo);
            }
        } else {
            handler.sendEmptyMessageDelayed(MSG_START_CHECK, INTERVAL_ONE_SEC_MS);
        }
        SinkLog.i(TAG, "init castType:" + playInfo.castType + " mimeType:" + playInfo.mimeType);
        if (playInfo.mimeType != 103) {
            PhotoSaveTipView.canShowTip = true;
        }
        // castType 2 chooses by mimeType: 103 builds the photo view, 101 the audio controller, and
        // anything else the mirror player after a platform check.
        if (playInfo.castType == 2) {
            if (playInfo.mimeType == 103) {
                initPhotoPlayer();
            } else if (playInfo.mimeType == 101) {
                initAudioController();
            } else {
                String errorCode = null;
                // Below JELLY_BEAN, or when the device does not pass the mirror check,
                // handleMirrorError reports the code. With extra -1 it then finishes the session,
                // and init returns before any overlay is built.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    errorCode = "100102002";
                } else if (!DeviceUtils.isMirrorSupported()) {
                    errorCode = "100102003";
                }
                if (errorCode != null) {
                    handleMirrorError(errorCode, -1);
                    return;
                }
                initPlayer();
            }
            if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
                TimeOutCheckUtil.getInstance().startCheck(playInfo.sessionID);
            }
            // The source-device tip is added for castType 2 except with protocol 102 or audio.
            if (playInfo.protocol != 102 && playInfo.mimeType != 101) {
                setMirrorSourceDeviceInfo();
            }
        } else if (playInfo.mimeType == 103) {
            initPhotoPlayer();
        } else {
            // URL casts that are not audio return early. loadPlayer and loadAd build the player
            // and overlays themselves, so they skip the overlay calls at the end of init.
            if (playInfo.mimeType != 101) {
                boolean isFreeAd = FreeAdRequest.getInstance().isFreeAd(
                        playInfo.getPlayUrl(),
                        FreeAdRequest.getInstance().getAdConfig(Feature.showAgreement()));
                SinkLog.i(TAG, "freeAD:" + isFreeAd);
                // A free-ad URL, or a redirect listener with a pending ad extend, plays at once.
                // Otherwise loadAd decides whether an ad comes first.
                if (isFreeAd) {
                    loadPlayer();
                    return;
                }
                if (Session.getInstance().mRedirectListener != null
                        && !TextUtils.isEmpty(Session.getInstance().mAdExtend)) {
                    SinkLog.i(TAG, "init,redirect app is free ad");
                    loadPlayer();
                    return;
                }
                loadAd();
                return;
            }
            // An audio URL gets a music controller only in audio play mode 1. In any other mode no
            // content view is created here, but the overlays are still added.
            if (PreferenceStore.getAudioPlayMode() == 1) {
                initAudioController();
            }
        }
        initLogoView();
        initMenuView();
        initSpeedTipsView();
    }

    public void loadAd() {
        SinkLog.i(TAG, "loadAd");
        // The ad extend is cleared before each request.
        Session.getInstance().mAdExtend = null;
        // If requestAd accepts, nothing more is built here. Only when it declines are the player
        // and overlays created at once.
        if (adBridge.requestAd(activity, this, playInfo)) {
            SinkLog.i(TAG, "init add ADController");
        } else {
            initPlayer();
            initLogoView();
            initMenuView();
            initSpeedTipsView();
        }
    }

    public void loadPlayer() {
        // Builds the player and overlays first, then requests an ad anyway. The request result is
        // ignored.
        SinkLog.i(TAG, "loadPlayer extend:" + session.mAdExtend);
        initPlayer();
        initLogoView();
        initMenuView();
        initSpeedTipsView();
        adBridge.requestAd(activity, this, playInfo);
    }

    /**
     * 初始化 logo 信息，默认展示5秒后隐藏
     */
    final void initLogoView() {
        // showType 4 means no logo at all. Returning here leaves logoView null.
        FeatureConfigCache.getInstance();
        MarkBean markBean = FeatureConfigCache.getMarkBean(playInfo.castType, playInfo.mimeType);
        if (markBean != null && markBean.showType == 4) {
            SinkLog.i(TAG, "initLogoView, logo hide ");
            return;
        }
        if (logoView != null) {
            SinkLog.w(TAG, "initLogoView ignore");
            return;
        }
        // logoView is assigned before the cloud switch checks below. If a switch then returns
        // early, later calls still stop at the guard above, and no logo view is ever added.
        logoView = new WaterLogoView();
        LayoutParams logoLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                Utils.getRelativeWidth(55));
        logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (playInfo.castType == 2 && playInfo.mimeType == 102) {
            if (!CloudSwitch.getInstance().isMirrorLogoEnabled()) {
                SinkLog.w(TAG, "initLogoView ignore 1");
                return;
            }
        } else {
            if (!CloudSwitch.getInstance().isLogoEnabled()) {
                SinkLog.w(TAG, "initLogoView ignore 2");
                return;
            }
        }
        logoLayoutParams.leftMargin = Utils.getRelativeWidth(30);
        logoLayoutParams.topMargin = Utils.getRelativeWidth(25);
        // The logo image comes from the cloud mark's URL when it has one, otherwise from the
        // bundled watermark resource.
        String logoFromCloud = "";
        if (markBean != null && !TextUtils.isEmpty(markBean.logoUrl)) {
            logoFromCloud = markBean.logoUrl;
        } else {
            logoFromCloud = Resource.getImageUrl("watermark");
        }
        View logoView = this.logoView.createView(activity, SinkUtils.toLogoConfig(markBean), logoFromCloud);
        addView(logoView, logoLayoutParams);
        // With no mark config on mimeType 102, or with showType 3, waterLogoHidden is set and the
        // logo hides after 5 s. showType 2 hides it after timeSpan seconds, so a timeSpan of 8
        // gives 8000 ms.
        if (markBean == null && playInfo.mimeType == 102) {
            waterLogoHidden = true;
            delayHideWaterLogo(logoView, 5 * 1000);
        } else if (markBean != null && markBean.showType == 3) {
            waterLogoHidden = true;
            delayHideWaterLogo(logoView, 5 * 1000);
        } else {
            waterLogoHidden = false;
            if (markBean != null && markBean.showType == 2) {
                delayHideWaterLogo(logoView, markBean.timeSpan * 1000L);
            }
            if (!isLogoHidden()) {
                delayHideWaterLogo(logoView, 5 * 1000);
            }
        }
    }

    /**
     * 延时隐藏
     */
    private void delayHideWaterLogo(View logoView, long time) {
        if (playInfo == null) {
            SinkLog.i(TAG, "delayHideWaterLogo ,mPlayInfo is empty");
        }
        // Mirror casts with the hide-mirror-logo preference make the logo invisible at once
        // instead of waiting. Everything else posts WaterLogoHider on the logo view with the given
        // delay.
        if ((playInfo != null && playInfo.castType == 2) && PreferenceStore.isHideMirrorWaterLogo()) {
            if (logoView != null) {
                logoView.setVisibility(INVISIBLE);
            }
            SinkLog.i(TAG, "delayHideWaterLogo ,mirror set hide water logo");
        } else {
            logoView.postDelayed(new WaterLogoHider(this, logoView), time);
        }
    }

    final void initMenuView() {
        if (menuView != null) {
            SinkLog.w(TAG, "initMenuView ignore");
            return;
        }
        // Audio (101) and photo (103) never get the menu hint.
        if (playInfo.mimeType == 101) {
            return;
        }
        if (playInfo.mimeType == 103) {
            return;
        }
        // Mirror video needs the mirror menu switch. When the rotate check in SinkUtils is on and
        // the player is landscape, the hint is also skipped.
        if (playInfo.castType == 2
                && playInfo.mimeType == 102) {
            if (!CloudSwitch.getInstance().isMirrorMenuEnabled()) {
                SinkLog.w(TAG, "initMenuView ignore 1");
                return;
            } else if (SinkUtils.isTclRotate()) {
                if (playerView != null && playerView.isLandscape()) {
                    SinkLog.w(TAG, "initMenuView,tcl rotate landScape ignore");
                    return;
                }
            }
        } else {
            if (!CloudSwitch.getInstance().isMenuEnabled()) {
                SinkLog.w(TAG, "initMenuView ignore 2");
                return;
            }
        }

        // Play modes 2 and 3, or an app-supplied media controller, also suppress the hint.
        if (BasePlayerView.playMode == 2
                || BasePlayerView.playMode == 3
                || Session.getInstance().mAppMediaController != null) {
            return;
        }
        // The hint sits at the bottom right, 157 relative units up, at the same height as the
        // speed tip.
        menuView = new MenuHintView();
        View view = menuView.createView(activity);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.rightMargin = Utils.getRelativeWidth(44);
        layoutParams.bottomMargin = Utils.getRelativeWidth(157);
        addView(view, layoutParams);
    }

    final void initPlayer() {
        // URL casts with a play-info callback build the player asynchronously through
        // UrlDecryptTask. Any earlier job is cancelled first, so only the latest one runs. All
        // other casts build it directly.
        if (playInfo.castType == 1
                && session.mIPlayInfoCallBack != null) {
            if (loadJob != null) {
                loadJob.cancel(true);
            }
            loadJob = AsyncManager.getInstance().exeRunnable(
                    "initVdo", new UrlDecryptTask(this), null);
        } else {
            initVideoPlayer();
        }
    }

    private void prepareAdCache() {
        if (playInfo.isAD || VideoCacheUtils.getInstance().getCache(playInfo.getPlayUrl()) != null) {
        }
    }

    final void initVideoPlayer() {
        SinkLog.i(TAG, "initVideoPlayer performance");
        if (playInfo != null && playInfo.getPlayUrl() != null
                && VideoCacheUtils.getInstance().getCache(playInfo.getPlayUrl()) != null) {
            prepareAdCache();
        }
        // Rotate plan 0 uses PlayerView; any other plan uses RotatePlayerView.
        // enablePlayerAngleRotate changes this plan before restarting.
        if (Preference.getInstance().getRotatePlan() == 0) {
            playerView = new PlayerView(activity, playInfo);
        } else {
            playerView = new RotatePlayerView(activity, playInfo);
        }
        LayoutParams vdoLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Focus goes to the player view so that it receives remote keys first.
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        playerView.requestFocus();
        container.addView(playerView, vdoLayoutParams);
        checkSdkChannel();
        // Clears the failure and start-report flags for this new player, and attaches the shared
        // listener objects.
        loadFailed = false;
        videoReported = false;
        playerView.setPlayInfo(playInfo);
        playerView.setOnPreparedListener(preparedListener);
        playerView.setOnVideoSizeChangedListener(videoSizeListener);
        playerView.setOnErrorListener(errorListener);
        playerView.setOnCompletionListener(completionListener);
        playerView.setOnInfoListener(infoListener);
        // At most one loading or tip message is pending. Protocol 2 shows a tip after 30 s and a
        // titled cast after 60 s. Otherwise a loading message with step 1 fires after 10 s.
        handler.removeMessages(MSG_VIDEO_LOADING);
        handler.removeMessages(MSG_SHOW_TIPS);
        if (playInfo.protocol == 2) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_TIPS, TIMEOUT_VIDEO_MS);
        } else if (!TextUtils.isEmpty(playInfo.mediaTitle)) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_TIPS, TIMEOUT_PLAYLIST_MS);
        } else {
            Message msg = handler.obtainMessage();
            msg.what = MSG_VIDEO_LOADING;
            msg.arg1 = 1;
            handler.sendMessageDelayed(msg, DELAY_LOADING_MS);
        }
        castTimer = new CastTimer();
        if (playInfo.castType == 2) {
            // Mirror video that the cloud switch disables shows a full-screen hint, sends a forced
            // stop and detaches the UI. It returns before the menu container exists, so showMenu
            // refuses later.
            if (playInfo.mimeType == 102) {
                Feature.setMstarRenderModel(1);
                if (!CloudSwitch.getInstance().isMirrorEnabled()) {
                    addView(CreateUtils.createHintView(activity, Resource.getString("white_no_use")),
                            new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    sendStop(false, true);
                    UISession.getInstance().detach(activity);
                    UISession.getInstance().dismiss();
                    return;
                }
                // 顶部提示
                mirrorTipView = new MirrorTipView(activity);
                mirrorTipView.setPlayInfo(playInfo);
                if (Feature.getConferenceType() == 1) {
                    mirrorTipView.setSourceIp(playInfo.sourceIp);
                }
                mirrorTipView.setBackgroundColor(Color.TRANSPARENT);
                RelativeLayout.LayoutParams tipLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                addView(mirrorTipView, tipLayoutParams);
                mirrorTipView.startShow();
                adPlayerView = MediaHelper.createAdView(activity, playInfo);
                RelativeLayout.LayoutParams adLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT);
                addView(adPlayerView, adLayoutParams);
                playerView.setAdView(adPlayerView);
                cloudAdTracker = new MirrorHeartbeat();
                cloudAdTracker.start(playInfo, castTimer);
                handler.sendEmptyMessageDelayed(MSG_MIRROR_CHECK, 5000L);
                AudioPlayerWrapper wrapper = AudioPlayerWrapper.getInstance();
                if (wrapper != null) {
                    wrapper.stopPlay();
                }
            }
        } else {
            // URL and other non-mirror casts get a fixer, an ad view and a position reader seeded
            // with playDuration. The ad view must implement PlayerPositionListener, because it is
            // cast to that type to receive positions.
            videoFixer = new VideoFixer(activity);
            adPlayerView = MediaHelper.createAdView(activity, playInfo);
            RelativeLayout.LayoutParams adLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(adPlayerView, adLayoutParams);
            playerView.setAdView(adPlayerView);
            playerView.prepareView();
            playDurationTracker = new PlayerPositionReader();
            playDurationTracker.setPlayerView(playerView);
            playDurationTracker.setPlayDuration(playInfo.playDuration);
            playerView.setPositionReader(playDurationTracker);
            playDurationTracker.setListener((PlayerPositionListener) adPlayerView);
        }

        // 创建 MenuView 的承载容器
        menuContainer = new FrameLayout(activity);
        // 必须要设置 ID，Fragment 才会生效
        menuContainer.setId(Utils.generateViewId());
        addView(menuContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The danmaku controller is attached to the player view. stopPlayer detaches it from the
        // player before stopping.
        initMediaController(playerView);
        playerView.setMediaController(mediaController);
    }

    private void checkSdkChannel() {
        SinkLog.i(TAG, "checkSdkChannel " + ConfigControl.IS_TEST_BUILD);
        // Only test builds add a red fixed notice near the bottom left of the container.
        if (ConfigControl.IS_TEST_BUILD) {
            TextView text_test = CreateUtils.createTextView(activity,
                    "\u6b64\u7248\u672c\u4ec5\u4f9b\u6d4b\u8bd5\uff0c\u8bf7\u52ff\u6b63\u5f0f\u96c6\u6210",
                    Utils.getRelativeWidth(25));
            text_test.setTextColor(Color.RED);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = Utils.getRelativeWidth(100);
            layoutParams.leftMargin = Utils.getRelativeWidth(30);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(text_test, layoutParams);
        }
    }

    public void setSubtitle(String subtitlePath) {
        // An empty path changes nothing. The subtitle view is created once and placed at the
        // bottom of the container, then reset and rebound to the current player on each call, so
        // it needs playerView to be set.
        if (TextUtils.isEmpty(subtitlePath)) {
            return;
        }
        SinkLog.i(TAG, "setSubtitle subtitle:" + subtitlePath);
        if (subtitleView == null) {
            subtitleView = new SimpleSubtitleView(activity);
            subtitleView.setTextColor(Color.WHITE);
            subtitleView.setTextSize(Utils.getRelativeWidth(24));
            subtitleView.setGravity(Gravity.CENTER);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = Utils.getRelativeWidth(20);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(subtitleView, layoutParams);
        }
        subtitleView.reset();
        subtitleView.bindToMediaPlayer(playerView.getPlayer());
        subtitleView.setSubtitlePath(subtitlePath);
    }

    private void setMirrorSourceDeviceInfo() {
        if (playInfo == null) {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfo invalid play info");
            return;
        }
        // Runs only when mirror tips type is 1 and the source uid is known.
        if (PreferenceStore.getMirrorTipsType() != 1) {
            return;
        }
        if (TextUtils.isEmpty(playInfo.sourceUid)) {
            SinkLog.w(TAG, "setMirrorSourceDeviceInfo invalid source uid");
            return;
        }
        String name4Tips = "";
        // Protocol 103 looks the sender up through the public cast client; others use the
        // session's device map. sourceDeviceName is replaced only by a non-empty name.
        if (playInfo.protocol == 103) {
            NetCastUserBean netCastUserBean = PublicCastClient.getInstance().getUser(playInfo.sourceUid);
            if (null != netCastUserBean && !TextUtils.isEmpty(netCastUserBean.sname)) {
                playInfo.sourceDeviceName = netCastUserBean.sname;
            }
        } else {
            LelinkDeviceBean deviceBean = null;
            deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(playInfo.sourceUid);
            if (deviceBean != null && !TextUtils.isEmpty(deviceBean.name)) {
                playInfo.sourceDeviceName = deviceBean.name;
            }
        }
        name4Tips = playInfo.sourceDeviceName;
        // The display name is derived from device type, cast type and protocol. The tip text is
        // added at the bottom left of the container.
        name4Tips = DeviceUtils.getSourceDisplayName(name4Tips, playInfo.sourceDeviceType, playInfo.castType,
                playInfo.protocol);
        TextView tipsView = CreateUtils.createTextView(activity, name4Tips + Resource.getString("source_device_is_mirroring"),
                Utils.getRelativeWidth(30));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = Utils.getRelativeWidth(42);
        layoutParams.leftMargin = Utils.getRelativeWidth(30);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(tipsView, layoutParams);
    }

    private void initAudioController() {
        SinkLog.i(TAG, "initAudioController");
        musicPlayController = new MusicPlayController(activity);
        musicPlayController.setPlayInfo(playInfo);
        container.addView(musicPlayController, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        checkSdkChannel();
        // Audio casts have no player view, so the danmaku controller is attached to this layout
        // instead.
        initMediaController(this);
        musicPlayController.setMediaController(mediaController);
    }

    private void initMediaController(ViewGroup parent) {
        mediaController = new DanmakuController();
        // Uses the application context, and tags the controller with the cast's url ID.
        mediaController.attach(parent, activity.getApplicationContext());
        mediaController.setUrlId(playInfo.urlID);
    }

    private void initPhotoPlayer() {
        SinkLog.i(TAG, "initPhotoPlayer");
        // A registered photo surface listener selects the surface-based photo view; otherwise an
        // image view is used.
        if (session.mPhotoSurfaceListener == null) {
            photoView = new PhotoImageView(activity);
        } else {
            photoView = new PhotoSurfaceView(activity);
        }
        photoView.setPlayInfo(playInfo);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.addView(photoView, layoutParams);
        checkSdkChannel();
        UISession.getInstance().attach(activity);
    }

    final void requestCastControl(int replyAction) {
        SinkLog.i(TAG, "requestCastControl");
        // Control is requested first and then started, both for the current play info.
        ControlManager.getInstance().requestControl(playInfo, replyAction);
        ControlManager.getInstance().startControl(playInfo);
    }

    public void startByCastControl(OutParameters bean, int duration) {
        if (playInfo == null) {
            SinkLog.i(TAG, "startByCastControl mPlayInfo is null");
        } else {
            SinkLog.i(TAG, "startByCastControl,");
            // When both casts are castType 2 with audio or video types, they count as the same if
            // Utils.isAboutSameCast says so. Otherwise the keys must be equal, so key "a" against
            // current key "b" is only logged.
            if (playInfo.castType == 2
                    && bean.castType == 2
                    && (bean.mimeType == 101 || bean.mimeType == 102)
                    && (playInfo.mimeType == 101 || playInfo.mimeType == 102)) {
                if (Utils.isAboutSameCast(bean, playInfo)) {
                    castControlByKey(bean.getKey(), duration);
                } else {
                    SinkLog.i(TAG, "startByCastControl mirror isSameCast is false");
                }
            } else if (!TextUtils.equals(bean.getKey(), playInfo.getKey())) {
                SinkLog.i(TAG, "startByCastControl key not equals key1:"
                        + bean.getKey() + " key2:" + playInfo.getKey());
            } else {
                SinkLog.i(TAG, "startByCastControl castType:" + playInfo.castType
                        + " mimeType:" + playInfo.mimeType);
                castControlByKey(bean.getKey(), duration);
            }
        }
    }

    private void stopPhotoPlayer() {
        if (photoView != null) {
            photoView.stopPlay();
        }
    }

    private void castControlByKey(String key, int duration) {
        // A photo cast stops its photo view. A URL video pauses and then lets
        // castShortVideoControl decide the loop mode; other combinations do nothing further.
        if (playInfo.mimeType == 103) {
            stopPhotoPlayer();
        }
        if ((playInfo.castType == 1) && (playInfo.mimeType == 102)) {
            if (playerView != null) {
                playerView.pausePlay();
            }
            castShortVideoControl(key, duration);
        }
    }

    public void resumePlay() {
        SinkLog.i(TAG, "resumePlay");
        if (playerView != null) {
            playerView.start();
        }

        if (musicPlayController != null) {
            musicPlayController.resumePlay();
        }
    }

    public void castShortVideoControl(String key, int duration) {
        SinkLog.i(TAG, "castShortVideoControl key:" + key + " limitDuration:" + duration);
        // Applies only to castType 1 with mimeType 102 and an equal key, once the player knows its
        // video info and a positive duration.
        if (playInfo.castType != 1 || playInfo.mimeType != 102) {
            SinkLog.i(TAG, "castShortVideoControl PlayInfo.castType not url or mimeType not video");
        } else if (!TextUtils.equals(key, playInfo.getKey())) {
            SinkLog.i(TAG, "castShortVideoControl key not equals key1:" + key + " key2:" + playInfo.getKey());
        } else if ((playerView != null) && playerView.getVideoInfo() != null && playerView.getDuration() > 0) {
            int position = playerView.getPlayPosition();
            // LoopModeController weighs the current position, the total duration and the limit
            // duration to decide whether the short video should loop.
            boolean isEnableLoop = LoopModeController.getInstance().isLoopMode(activity.getApplicationContext(),
                    position, playInfo, playerView.getDuration(), duration);
            SinkLog.i(TAG, "castShortVideoControl set loopMode:" + isEnableLoop);
            playerView.setLoopMode(isEnableLoop);
        }
    }

    /**
     * 显示菜单页面
     */
    public void showMenu() {
        // Mirror casts use setting type 2, others type 1. Only type 1 registers this controller
        // for the setting callbacks.
        int settingType = 2;
        // The container must be attached two levels deep and findable by ID in the Activity.
        // Otherwise the fragment transaction would have no target.
        if (menuContainer == null || menuContainer.getParent() == null
                || menuContainer.getParent().getParent() == null) {
            SinkLog.w(TAG, "showMenu ignore,invalid container");
            return;
        }
        if (activity != null && activity.findViewById(menuContainer.getId()) == null) {
            SinkLog.w(TAG, "showMenu ignore, container not added");
            return;
        }
        if (finished) {
            SinkLog.w(TAG, "showMenu ignore,already call method finish");
            return;
        }
        if (playInfo.castType == 2) {
            if (!CloudSwitch.getInstance().isMirrorMenuEnabled()) {
                SinkLog.w(TAG, "showMenu ignore");
                return;
            }
        } else {
            if (!CloudSwitch.getInstance().isMenuEnabled()) {
                SinkLog.w(TAG, "showMenu ignore");
                return;
            }
            settingType = 1;
        }
        // Only one settings fragment at a time. Adding it to the back stack lets Back pop it.
        if (settingFragment != null && settingFragment.isAdded()) {
            SinkLog.w(TAG, "showMenu ignore, already added");
        } else {
            SinkLog.i(TAG, "showMenu ");
            try {
                settingFragment = new PlayerSetFragment();
                settingFragment.setSettingType(settingType);
                if (settingType == 1) {
                    settingFragment.setOnChangePlayerListener(this);
                }
                if (activity != null) {
                    activity.getFragmentManager().beginTransaction()
                            .add(menuContainer.getId(), settingFragment)
                            .addToBackStack("PlayerSetFragment").commit();
                } else {
                    SinkLog.w(TAG, "showMenu mActivity is null");
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // The mirror tips are hidden once the menu opens.
            if (null != mirrorTipView) {
                mirrorTipView.hideTips();
            }
        }
    }

    private void removeMenuFragment() {
        // Called from onPause and release. Errors from the transaction are logged.
        if (settingFragment != null) {
            try {
                activity.getFragmentManager().beginTransaction()
                        .remove(settingFragment).commit();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    public void setFinishReason(int reason) {
        SinkLog.i(TAG, "setFinishReason:" + reason);
        finishReason = reason;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        // Only one content view is told: the player view first, then the photo view, then the
        // music controller. The mirror tip relayouts only when the orientation value actually
        // changes.
        if (playerView != null) {
            playerView.onConfigurationChanged(newConfig);
            if (mirrorTipView != null && orientation != newConfig.orientation) {
                orientation = newConfig.orientation;
                mirrorTipView.refreshLayout();
            }
        } else if (photoView != null) {
            photoView.onConfigurationChanged(newConfig);
        } else if (musicPlayController != null) {
            musicPlayController.onConfigurationChanged(newConfig);
        }
    }

    public void handleConfigChange(boolean screenLandScape, Configuration newConfig) {
        // Same priority order as onConfigurationChanged. In landscape the logo is shown, and in
        // portrait it is hidden, independent of which view handled the change.
        if (playerView != null) {
            playerView.handleConfigChange(screenLandScape, newConfig);
        } else if (photoView != null) {
            photoView.handleConfigChange(screenLandScape, newConfig);
        } else if (musicPlayController != null) {
            musicPlayController.handleConfigChange(screenLandScape, newConfig);
        }
        if (screenLandScape) {
            if (logoView != null) {
                logoView.show();
            }
            if (mirrorTipView != null) {
                mirrorTipView.onLandscape();
            }
        } else {
            if (logoView != null) {
                logoView.hide();
            }
            if (mirrorTipView != null) {
                mirrorTipView.onPortrait();
            }
        }
    }

    protected void onResume() {
        SinkLog.i(TAG, "onResume");
        paused = false;
        if (mediaController != null) {
            mediaController.resume();
        }
        // Quality collection starts on resume and stops on pause for the same play info.
        QualityCollector.getInstance().start(activity, playInfo);
    }

    protected void onPause() {
        SinkLog.i(TAG, "onPause");
        paused = true;
        if (mediaController != null) {
            mediaController.pause();
        }
        // The menu fragment is removed and the UI session detached whenever the Activity pauses.
        removeMenuFragment();
        UISession.getInstance().detach(activity);
        QualityCollector.getInstance().stop(playInfo);
    }

    protected void onStop() {
        SinkLog.i(TAG, "onStop");
        // The outside dispatch runs before stopCast, which reads adEnded and handleInside to
        // decide whether local teardown is skipped. stopCast's guard makes the repeat in onDestroy
        // a no-op.
        dispatchUrlOutside();
        stopCast();
        if (mediaController != null) {
            mediaController.release();
        }
        resetActivityOrientation();
    }

    protected void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        // removeTempRights runs before activity is nulled, because it does nothing while activity
        // is null.
        dispatchUrlOutside();
        stopCast();
        CreateUtils.clearPlayInfo(playInfo);
        removeTempRights();
        activity = null;
        paused = true;
    }

    /**
     * 去除临时媒资权限
     */
    private void removeTempRights() {
        // When activity or playInfo is null the flag is set without removing anything. An empty
        // source uid, found directly or through the url ID, returns without setting the flag, so a
        // later call retries.
        if (rightsRemoved) {
            SinkLog.i(TAG, "removeTemRights, is removed");
            return;
        }
        String sourceUid = null;
        if (activity != null && playInfo != null) {
            sourceUid = playInfo.sourceUid;
            if (TextUtils.isEmpty(sourceUid)) {
                sourceUid = PassMessageParser.getInstance().getSourceUid(playInfo.urlID);
                if (TextUtils.isEmpty(sourceUid)) {
                    SinkLog.i(TAG, "onDestroy,sourceUid is empty");
                    return;
                }
            }
            RightsManager.getInstance().removeTempRights(sourceUid);
        }
        rightsRemoved = true;
    }

    final void stopCast() {
        // Runs once per controller.
        if (stopped) {
            SinkLog.w(TAG, "stopCast ignore, already stopped");
            return;
        }
        if (playInfo != null) {
            AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + " stop cast. castType:" + playInfo.castType + " protocol:"
                    + playInfo.protocol + " plugin:" + playInfo.plugin
                    + " mimeType:" + playInfo.mimeType + " finishReason:" + finishReason);
        }
        stopped = true;
        SinkLog.i(TAG, "stopCast mFinishReason: " + finishReason);
        if (playInfo != null) {
            // When the URL was dispatched outside after the main ad, only the flag is set. No
            // player is stopped or released here.
            if (!playInfo.handleInside && adEnded) {
                SinkLog.i(TAG, "dispatch url outside");
                return;
            }
        }
        // Music and photo casts release their own view and skip sendStop and release() here. Video
        // and mirror casts stop the player, send one stop and release everything.
        boolean needComplete = shouldReportComplete();
        if (musicPlayController != null) {
            musicPlayController.release(needComplete);
        } else if (photoView != null) {
            photoView.release();
        } else {
            stopPlayer();
            // finishReason 3 sends a complete, with shouldReportComplete false as the force flag.
            // Every other reason sends a stop whose force flag is the complete decision. For
            // example, finishReason 1 gives stop(key, true), and finishReason 4 on protocol 102
            // gives stop(key, false).
            switch (finishReason) {
                case 3:
                    sendStop(true, needComplete);
                    break;
                default:
                    sendStop(false, needComplete);
                    break;
            }
            release();
        }
    }

    private boolean shouldReportComplete() {
        // Reasons 3, 4, 5 and 9 give false, while 0, 1, 7 and 8 give true. Protocol 2 turns reason
        // 4 back to true.
        boolean needComplete = ((finishReason != 3)
                && (finishReason != 5)
                && (finishReason != 4)
                && (finishReason != 9));
        if (playInfo.protocol == 2
                && finishReason == 4) {
            needComplete = true;
        }

        // 音频播放结束时，仍有同协议的视频资源则不发 complete
        if (musicPlayController != null && finishReason == 0) {
            if (playInfo.protocol == 2 && protocolManager.castMap.size() > 0) {
                for (Map.Entry<String, OutParameters> entry : protocolManager.castMap.entrySet()) {
                    OutParameters bean = entry.getValue();
                    if (bean == null) {
                        continue;
                    }
                    if (bean.protocol == 2 && bean.mimeType == 102) {
                        SinkLog.i(TAG, "");
                        needComplete = false;
                        break;
                    }
                }
            }
        }
        return needComplete;
    }

    private void dispatchUrlOutside() {
        // Only casts handled outside dispatch, only after the main ad ended, and only once per
        // controller.
        if (playInfo.handleInside) {
            return;
        }
        if (!adEnded) {
            SinkLog.w(TAG, "dispatchUrlOutSide ignore, main ad not end");
            return;
        }
        SinkLog.i(TAG, "dispatchUrlOutSide dispatch outSide " + dispatchedOutside + "  " + this);
        if (dispatchedOutside) {
            SinkLog.i(TAG, "dispatchUrlOutSide ignore, already dispatched");
            return;
        }
        dispatchedOutside = true;
        StatusDispatcher.getInstance().dispatchOutside(playInfo);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending loading and tip messages would otherwise fire after the view has left the
        // window.
        handler.removeMessages(MSG_VIDEO_LOADING);
        handler.removeMessages(MSG_SHOW_TIPS);
    }

    /**
     * 捕获按键事件
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // A mirror ad view sees every key except Menu while the settings menu is not visible. It
        // never consumes the key, so the chain below still runs.
        if ((adPlayerView != null) && (adPlayerView instanceof MirrorVideoView)
                && (event.getKeyCode() != KeyEvent.KEYCODE_MENU)
                && ((settingFragment == null) || (!settingFragment.isVisible()))) {
            adPlayerView.handleKeyEvent(event);
        }

        // In the SinkUtils rotate mode, releasing Home finishes the player, and the key still goes
        // through the chain below.
        if ((playerView != null) && (SinkUtils.isTclRotateMode(playerView.getRotateMode(), playInfo))) {
            if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                SinkLog.i(TAG, "handleKeyEvent,tcl rotate press home key");
                finishPlayer();
            }
        }
        // The first layer in this order that consumes the key wins: settings menu, ad processor
        // (skipped for USB rights type 2), the music controller if shown, photo view, then mirror
        // tips. If the menu is visible but does not consume the key, the key goes straight to
        // CustomHelper.
        if ((settingFragment != null) && (settingFragment.isVisible() || settingFragment.isShow())) {
            if (settingFragment.dispatchKeyEvent(event)) {
                SinkLog.i(TAG, "handleKeyEvent mMirrorSetFragment");
                return true;
            }
        } else if ((UsbRightsManager.getInstance().getRightsType(playInfo) != 2)
                && (adBridge != null) && (adBridge.handleKeyEvent(event))) {
            SinkLog.i(TAG, "handleKeyEvent mADProcessor");
            return true;
        } else if ((musicPlayController != null) && (musicPlayController.isShown())
                && (musicPlayController.handleKeyEvent(event))) {
            SinkLog.i(TAG, "handleKeyEvent mMusicController");
            return true;
        } else if ((photoView != null) && (photoView.handleKeyEvent(event))) {
            return true;
        } else if ((mirrorTipView != null) && (mirrorTipView.handleKeyEvent(event))) {
            return true;
        } else {
            // Menu, or D-pad down on a non-mirror cast, opens the menu on key up. A landscape
            // mirror in the SinkUtils rotate mode swallows the key instead.
            if ((event.getAction() == KeyEvent.ACTION_UP)
                    && ((event.getKeyCode() == KeyEvent.KEYCODE_MENU
                    || ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
                    && (playInfo.castType != 2))))) {
                if (playerView != null && playerView.isLandscape()
                        && playInfo != null
                        && playInfo.castType == 2
                        && SinkUtils.isTclRotate()) {
                    SinkLog.i(TAG, "tcl rotate,mirror landscape dismiss menu");
                    return true;
                }
                showMenu();
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        // backType is the exit window in seconds, 2 by default. A press outside
                        // the window only toasts and records the time, for example a first press
                        // at t=0 and a second at 1500 ms exits with backType 2. Zero exits on the
                        // first press.
                        int backType = Preference.getInstance().getInt("back_exit_directly", 2);
                        // 两次返回间隔超过设定时间时只提示，否则退出
                        if (backType != 0
                                && System.currentTimeMillis() - lastBackKeyTime >= backType * 1000) {
                            // The mirror tip may consume the first press, in which case no toast
                            // is shown and the press time is not recorded.
                            if (mirrorTipView != null && mirrorTipView.handleBack()) {
                                return true;
                            }
                            int gravity = 0;
                            if (playerView != null) {
                                gravity = playerView.getToastGravity();
                            } else if (photoView != null) {
                                gravity = photoView.getToastGravity();
                            }
                            ToastHelper.showWithGravity(activity.getApplicationContext(),
                                    Resource.getString("back_exit"), ToastHelper.TYPE_DEFAULT, gravity);
                            lastBackKeyTime = System.currentTimeMillis();
                        } else {
                            // With no content view the reason is 8; otherwise it is 1, and the
                            // post-stop type is set to 2 for the business entity.
                            if (playerView == null && photoView == null && musicPlayController == null) {
                                SinkLog.i(TAG, "onBack mVideoView:" + playerView);
                                finishReason = 8;
                            } else {
                                finishReason = 1;
                                setPostStopType(2);
                            }
                            // Conference type 2 on mirror video stops by mimeType 102 and sends a
                            // forced stop before finishing.
                            if (Feature.getConferenceType() == 2
                                    && playInfo != null
                                    && playInfo.castType == 2
                                    && playInfo.mimeType == 102) {
                                StatusDispatcher.getInstance().stopByMimeType(102);
                                sendStop(false, true);
                            }
                            finishPlayer();
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // D-pad up and down change volume only on devices that match Feature's
                        // check; elsewhere they fall through to CustomHelper.
                        if (Feature.isEvizen(activity)) {
                            VolumeControl.getInstance().volumeUp();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (Feature.isEvizen(activity)) {
                            VolumeControl.getInstance().volumeDown();
                            return true;
                        }
                        break;
                    // Key code 165 zooms the mirror and is not consumed, so CustomHelper still
                    // receives it.
                    case 165:
                        zoomMirror();
                        break;
                    default:
                        break;
                }
            }
        }
        return CustomHelper.handleKeyEvent(activity, event);
    }

    private void zoomMirror() {
        // Only when mirror zoom is enabled, on castType 2, with a player view. The shared decoder
        // scale grows by 0.12 per press. Once it passes 1.48 it wraps to 1.0, and no toast is
        // shown at 1.0.
        if (MirrorZoomConfig.isEnabled() && playInfo != null && playInfo.castType == 2 && playerView != null) {
            DecoderGLSurface.setScale(DecoderGLSurface.getScale() + 0.12f);
            if (DecoderGLSurface.getScale() > 1.48f) {
                DecoderGLSurface.setScale(1.0f);
            }
            if (DecoderGLSurface.getScale() > 1.0f) {
                // The toast shows the step count, computed as (scale - 1) / 0.12 truncated to an
                // int.
                ToastHelper.show(activity, "镜像放大" + (int) ((DecoderGLSurface.getScale() - 1.0f) / 0.12f),
                        ToastHelper.TYPE_HINT);
            }
            playerView.setZoom(DecoderGLSurface.getScale());
        }
    }

    public void release() {
        SinkLog.i(TAG, "release " + released);
        // Runs once per controller.
        if (!released) {
            // The angle-rotate flag is cleared, and any rotate plan saved by
            // enablePlayerAngleRotate is written back.
            Session.getInstance().isEnablePlayerAngleRotate = 0;
            if (savedRotatePlan != -1) {
                PreferenceStore.setRotatePlan(savedRotatePlan);
            }
            released = true;
            waterLogoHidden = false;
            removeTempRights();
            handler.removeMessages(MSG_VIDEO_LOADING);
            handler.removeMessages(MSG_SHOW_TIPS);
            handler.removeMessages(MSG_START_CHECK);
            handler.removeMessages(MSG_CUSTOM_100);
            handler.removeMessages(MSG_BUFFER_REPORT);
            // Mirror casts also broadcast the surface-destroy intent and stop the cast tick.
            if (playInfo.castType == 2) {
                sendDestroySurfaceViewMsg();
                handler.removeMessages(MSG_CAST_TICK);
            }
            SinkLog.i(TAG, "release status callback TYPE_STOP video");
            // The stop status goes out before the views and singletons below are torn down.
            dispatchStopStatus();
            if (photoView != null) {
                photoView.release();
                photoView = null;
            }
            // The ad processor singleton is released and its instance dropped, so the next
            // controller's init gets a fresh one.
            if (adBridge != null) {
                adBridge.release();
                adBridge = null;
                ADProcessor.releaseInstance();
            }
            ControlManager.getInstance().release();
            // The parser outlives this controller, so both listeners are cleared before the
            // reference is dropped.
            if (passManager != null) {
                passManager.setDanmakuListener(null);
                passManager.setPropertyListener(null);
                passManager = null;
            }
            if (mediaController != null) {
                mediaController.release();
                mediaController = null;
            }
            if (mirrorTipView != null) {
                mirrorTipView.release();
                mirrorTipView = null;
            }
            if (loadJob != null) {
                loadJob.cancel(true);
                loadJob = null;
            }
            AdCloudManager.release();
            VideoPostADRequester.release();
            cancelTimePlay();
            // menuContainer is nulled before the fragment is removed. removeMenuFragment only
            // needs the fragment and the Activity.
            menuContainer = null;
            removeMenuFragment();
            releaseMusic();
            // Except for mirror audio, casts handled inside report their stop timings and let the
            // business entity post content. Casts dispatched outside skip both.
            if ((playInfo.castType != 2) || (playInfo.mimeType != 101)) {
                if (subtitleView != null) {
                    subtitleView = null;
                }
                if ((playInfo != null) && (playInfo.handleInside)) {
                    reportStopEvent();
                    if (businessEntity != null) {
                        SinkLog.i(TAG, "release, processContentPost");
                        businessEntity.processContentPost();
                    }
                    StatusDispatcher f = StatusDispatcher.getInstance();
                    if ((null != f) && (playInfo.castType == 2)
                            && (f.getStopReason(playInfo.sessionID) == 2)) {
                    }
                } else {
                    SinkLog.i(TAG, "release stop ignore,dispatch url outside");
                }
            }
        }
    }

    private void dispatchStopStatus() {
        int stopReason;
        // Log labels name each case: 1 user exit to 102, 3 player complete to 109, 4 player error
        // to 108, 7 server stop to 104, 8 Back in ad to 106, 9 timeout to 2. Any other reason maps
        // to -1.
        switch (finishReason) {
            case 1:
                SinkLog.i(TAG, "release StopReason: STOP_USEREXIT");
                stopReason = 102;
                break;
            case 3:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_COMPLETE");
                stopReason = 109;
                break;
            case 4:
                SinkLog.i(TAG, "release StopReason: STOP_BY_PLAYER_ERROR");
                stopReason = 108;
                break;
            case 7:
                SinkLog.i(TAG, "release StopReason: STOP_BY_SERVER");
                stopReason = 104;
                break;
            case 8:
                SinkLog.i(TAG, "release StopReason: STOP_BY_BACKKEY_IN_AD");
                stopReason = 106;
                break;
            case 9:
                SinkLog.i(TAG, "release StopReason: STOP_TIMEOUT");
                stopReason = 2;
                break;
            default:
                stopReason = -1;
                break;
        }
        SinkLog.i(TAG, "dispatchStopStatus mStopReason : " + stopReason);
        // A stop reason of -1 leaves the stored stop reason and status untouched. dispatchStop is
        // sent in every case.
        if (stopReason != -1 && playInfo != null) {
            StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, stopReason);
            StatusDispatcher.getInstance().setStatus(playInfo.sessionID, -1);
        }
        StatusDispatcher.getInstance().dispatchStop(playInfo);
    }

    /**
     * 删除延时消息
     */
    public void cancelDelayedCheck() {
        if (handler != null) {
            handler.removeMessages(MSG_CUSTOM_100);
        }
    }

    /**
     * 销毁音频播放器
     */
    public void releaseMusic() {
        if (musicPlayController != null) {
            SinkLog.i(TAG, "releaseMusic mFinishReason: " + finishReason);
            // finishReason 5 releases the music controller with false; every other reason passes
            // true.
            if (finishReason == 5) {
                musicPlayController.release(false);
            } else {
                musicPlayController.release(true);
            }
        }
    }

    /**
     * 销毁图片显示
     */
    public void releasePhoto() {
        if (photoView != null) {
            SinkLog.i(TAG, "releasePhoto mFinishReason: " + finishReason);
            if (playInfo != null) {
                // A session with no stop reason yet (below 1) gets 111 and status -1.
                // dispatchStopStatus then runs and overwrites it for mapped reasons, so
                // finishReason 1 ends with 102.
                if (StatusDispatcher.getInstance().getStopReason(playInfo.sessionID) < 1) {
                    SinkLog.i(TAG, "releasePhoto stopReson: "
                            + StatusDispatcher.getInstance().getStopReason(playInfo.sessionID));
                    StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 111);
                    StatusDispatcher.getInstance().setStatus(playInfo.sessionID, -1);
                }
            }
            dispatchStopStatus();
            photoView.release();
        }
    }

    /**
     * 播放结束上报时间
     */
    private void reportStopEvent() {
        SinkLog.i(TAG, "reportStopEvent");
        long screenTime = 0;
        long playTime = 0;
        // Times are read before the timer is reset, so a second call would report zeros.
        if (castTimer != null) {
            screenTime = castTimer.getScreenTime();
            playTime = castTimer.getPlayTime();
            castTimer.reset();
        }
        // The mirror heartbeat stops only for mirror video.
        if ((playInfo.castType == 2) && (playInfo.mimeType == 102) && (cloudAdTracker != null)) {
            cloudAdTracker.stop();
        }
        reportEnd(playTime, screenTime);
    }

    public void sendDestroySurfaceViewMsg() {
        SinkLog.i(TAG, "sendDestroySurfaceViewMsg");
        // Sent as a broadcast through ActivityLauncher with the activity as context. release()
        // sends it for castType 2.
        Intent intent = new Intent("com.hpplay.happyplay.aw.destorysurfaceview");
        ActivityLauncher.sendBroadcast(activity, intent);
    }

    public void stopPlayer() {
        // A changed playback rate is reset before stopping, so the next player starts at normal
        // rate.
        if (LelinkPlayerUtils.isRateChanged()) {
            SinkLog.i(TAG, "stop, reset player rate!");
            LelinkPlayerUtils.resetRate();
        }

        // Protocol 103 or a multi-channel mirror also stops the cloud mirror server for this
        // session.
        if (playInfo.protocol == 103 || isMultiMirror()) {
            CloudMirrorEntrance mirrorAgent = PublicCastClient.getInstance().getMirrorEntrance();
            if (mirrorAgent != null) {
                mirrorAgent.stopServer(playInfo.sessionID);
            }
        }
        if (playerView != null) {
            // The danmaku controller is detached before the player stops.
            playerView.setMediaController((DanmakuController) null);
            playerView.stop();
        }
        // Mirror or video casts reset the session audio status and set the render model back to 0,
        // which initVideoPlayer had set to 1 for mirror video.
        if ((playInfo.castType == 2) || (playInfo.mimeType == 102)) {
            Session.getInstance().mAudioPlayerStatus = 0;
            Feature.setMstarRenderModel(0);
        }
        // Pending loading and tip messages and the time-tick runnable are dropped.
        handler.removeMessages(MSG_VIDEO_LOADING);
        handler.removeMessages(MSG_SHOW_TIPS);
        handler.removeCallbacks(timeTickTask);
    }

    public void setPostStopType(int type) {
        // Passed on only while both the business entity and playInfo exist.
        if ((businessEntity != null) && (playInfo != null)) {
            businessEntity.setPostStopType(type);
        } else {
            SinkLog.i(TAG, "canShowVideoPostAD false,value is invalid");
        }
    }

    public void finishPlayer() {
        SinkLog.i(TAG, "finish " + finished);
        // Runs once per controller. A multi-channel mirror stops its cloud server before the
        // business entity finishes.
        if (finished) {
            return;
        }
        if (isMultiMirror()) {
            SinkLog.i(TAG, "finallyFinish,multi channel, sink exit youme mirror");
            CloudMirrorEntrance mirrorAgent = PublicCastClient.getInstance().getMirrorEntrance();
            if (mirrorAgent != null) {
                mirrorAgent.stopServer(playInfo.sessionID);
            }
        }
        finished = true;
        businessEntity.finish();
    }

    private boolean isMultiMirror() {
        // True only on a multi-channel build for castType 2 with protocol 103.
        if (!MultiChannelUtils.isMultiChannel()) {
            return false;
        }
        if (playInfo == null) {
            return false;
        }
        if (playInfo.castType == 2 && playInfo.protocol == 103) {
            SinkLog.i(TAG, "isMultiMirror,true");
            return true;
        }
        return false;
    }

    public void sendStop(boolean needComplete, boolean forceStopConnect) {
        if (stopSent) {
            SinkLog.w(TAG, "sendStop ignore, already send");
            return;
        }
        SinkLog.i(TAG, "sendStop complete: " + needComplete + "  forceStopConnect: " + forceStopConnect);
        stopSent = true;
        // needComplete sends complete, or completeFromPlayList in playlist mode. Otherwise a stop
        // carries forceStopConnect. With no protocol callback, nothing is sent, but the guard is
        // still set.
        if (protocolManager.callback != null) {
            if (needComplete) {
                if (playListMode) {
                    protocolManager.callback.completeFromPlayList(playInfo.getKey());
                } else {
                    protocolManager.callback.complete(playInfo.getKey());
                }
            } else {
                protocolManager.callback.stop(playInfo.getKey(), forceStopConnect);
            }
        }
    }

    private void failWithCode(String subErrorCode) {
        handlePlayError(subErrorCode, null);
    }

    // 设置播放异常处理
    private void handlePlayError(String code, String msg) {
        // Acts on the first failure per player set-up. Code 100103320 is only reported and does
        // not end playback.
        if (loadFailed) {
            return;
        }
        loadFailed = true;
        reportVideoFailed(code, msg);
        if ("100103320".equals(code)) {
            return;
        }
        // The default reason is error (4). Code 100103002 becomes a timeout (9) with its own
        // toast, and 100103003 shows the unsupported-format toast. The error is then dispatched
        // and the session finished.
        finishReason = 4;
        if ("100103002".equals(code)) {
            finishReason = 9;
            ToastHelper.show(activity, Resource.getString("loading_timeout"),
                    ToastHelper.TYPE_DEFAULT);
        } else if ("100103003".equals(code)) {
            ToastHelper.show(activity, Resource.getString("KEY_video_format_not_support"),
                    ToastHelper.TYPE_DEFAULT);
        } else {
            ToastHelper.show(activity, Resource.getString("video_play_error"),
                    ToastHelper.TYPE_DEFAULT);
        }
        StatusDispatcher.getInstance().dispatchError(playInfo, code, msg);
        finishPlayer();
    }

    /**
     * 镜像播放错误处理
     */
    final void handleMirrorError(String code, int extra) {
        // Code 100102004 on mirror video with protocol 6 lets MirrorFixer try a repair. When it
        // cannot fix this play info, its state is cleared.
        if ("100102004".equals(code)
                && playInfo.mimeType == 102
                && playInfo.protocol == 6) {
            MirrorFixer fixer = MirrorFixer.getCurrent();
            if (fixer == null) {
                fixer = MirrorFixer.getInstance();
            }
            if (fixer.canFix(playInfo)) {
                fixer.fix(activity, playInfo);
            } else {
                MirrorFixer.clear();
            }
        }

        // The error is dispatched in every case. extra 1 stops after logging, while any other
        // value is reported, and only 100103320 avoids finishing.
        StatusDispatcher.getInstance().dispatchError(playInfo, code, String.valueOf(extra));
        if (extra == 1) {
            SinkLog.w(TAG, "maybe error, just print " + code);
            return;
        } else {
            reportVideoFailed(code, String.valueOf(extra));
            if ("100103320".equals(code)) {
                return;
            }
            IMirrorStopReasonListener stopReasonListener = Session.getInstance().mMirrorStopReasonListener;
            // A registered stop-reason listener that applies to this cast gets reason 5 instead of
            // any toast.
            if (null != stopReasonListener
                    && SinkUtils.needMirrorStopReason(playInfo)) {
                stopReasonListener.onMirrorStopReason(5, null);
            } else if (!TextUtils.isEmpty(code)) {
                // 100102002 and 100102003 show the unsupported toast. 100102001 and 100102004 show
                // the error toast. 100102005 and all other codes toast only while errorToastMuted
                // is false.
                if (code.equals("100102002") || code.equals("100102003")) {
                    ToastHelper.show(activity, Resource.getString("mirror_play_unsupport"),
                            ToastHelper.TYPE_DEFAULT);
                } else if (code.equals("100102001") || code.equals("100102004")) {
                    ToastHelper.show(activity, Resource.getString("mirror_play_error"),
                            ToastHelper.TYPE_DEFAULT);
                } else {
                    if (!errorToastMuted) {
                        if ("100102005".equals(code)) {
                            ToastHelper.show(activity, Resource.getString("KEY_mirror_loading_failed"),
                                    ToastHelper.TYPE_DEFAULT);
                        } else {
                            ToastHelper.show(activity, Resource.getString("mirror_play_error"),
                                    ToastHelper.TYPE_DEFAULT);
                        }
                    }
                }
            }
            // Every non-ignored mirror error ends with reason 4, which gives stop reason 108.
            finishReason = 4;
            finishPlayer();
        }
    }

    public void requestPlayerFocus() {
        if (playerView != null) {
            playerView.requestFocus();
        }
    }

    public AbsPlayerView getPlayerView() {
        return this.playerView;
    }

    public void setPlayerFlag(boolean isFlag) {
        if (null != playerView) {
            playerView.setPlayerFlag(isFlag);
        }
    }

    public int getCurrentPosition() {
        // -1 means there is no player view.
        return playerView == null ? -1 : playerView.getPlayPosition();
    }

    public int getDuration() {
        return playerView == null ? -1 : playerView.getTotalDuration();
    }

    public void updatePlayInfo(OutParameters bean) {
        SinkLog.i(TAG, "updatePlayInfo " + bean);
        // playInfo and reportInfo become the same bean from here on, so report fields are written
        // onto the play info.
        playInfo = bean;
        reportInfo = bean;
        if (PlayerActiveControl.getInstance() != null) {
            PlayerActiveControl.getInstance().updateMediaAssets(playInfo);
        }
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public MusicPlayController getMusicController() {
        return this.musicPlayController;
    }

    public OutParameters getPlayInfo() {
        return playInfo;
    }

    public MirrorTipView getMirrorTipView() {
        return mirrorTipView;
    }

    public int getPlayerState() {
        return null != playerView ? playerView.getPlayerState() : -1;
    }

    public void notifyPlayerStatus(int state) {
        // An error state pops an open settings menu off the back stack before the state reaches
        // the views.
        if (state == STATE_ERROR && settingFragment != null && settingFragment.isAdded()) {
            try {
                activity.getFragmentManager().popBackStack();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        if (playerView != null) {
            playerView.notifyStatus(state);
        }
        if (musicPlayController != null) {
            musicPlayController.notifyStatus(state);
        }
    }

    public void setPlayerMode(int mode) {
        if (null != playerView) {
            playerView.setPlayerMode(mode);
        }
    }

    /**
     * 设置当前广告播放状态
     */
    public void setAdStatus(int adStatus) {
        if (null != adPlayerView) {
            adPlayerView.setAdStatus(adStatus);
        }
    }

    public void updatePosition(String key, int position) {
        if (playInfo == null) {
            SinkLog.i(TAG, "updatePosition mPlayInfo is null");
        } else {
            SinkLog.i(TAG, "updatePosition key: " + key + " position: " + position +
                    " mPlayInfo.getKey():" + playInfo.getKey());
            // Matches when the given key equals the current key or is a substring of it, for
            // example key "123" against "abc-123".
            if (TextUtils.equals(playInfo.getKey(), key) || playInfo.getKey().contains(key)) {
                playInfo.position = position;
            }
        }
    }

    public void refreshUi() {
        if (playInfo == null || activity == null) {
            return;
        }
        // Runs PlayStartTask on the UI thread. Nothing happens once the Activity has been cleared
        // in onDestroy.
        activity.runOnUiThread(new PlayStartTask(this));
    }

    /**
     * 获取播放时长
     */
    public int getPlayedTime() {
        // Returns 0 when there is no position reader, which is the case for mirror, photo and
        // audio casts.
        return playDurationTracker == null ? 0 : playDurationTracker.getPosition();
    }

    public void updatePinCode(String pinCode) {
        // The mirror tip and the business entity each receive the pin code.
        if (null != mirrorTipView) {
            mirrorTipView.updatePinCode(pinCode);
        }
        if ((null != businessEntity) && (playInfo != null)) {
            businessEntity.updatePinCode(pinCode);
        } else {
            SinkLog.i(TAG, "updatePinCode false,value is invalid");
        }
    }

    public int rotate(RotateBean bean) {
        // -1 is returned when playInfo is missing, when the media type is neither 102 nor 103, or
        // when the matching view is absent. Otherwise the view's own code is returned.
        int code = -1;
        if (playInfo == null) {
            return code;
        }
        switch (playInfo.mimeType) {
            case 102:
                if (playerView == null) {
                    SinkLog.w(TAG, "rotate ignore");
                } else {
                    code = playerView.rotate(bean.direction, bean.duration);
                }
                break;
            case 103:
                if (photoView == null) {
                    SinkLog.w(TAG, "rotate ignore");
                } else {
                    code = photoView.rotate(bean.direction, bean.duration);
                }
                break;
            default:
                break;
        }
        return code;
    }

    public int scale(ScaleBean bean) {
        // Same rules as rotate, with -1 when nothing applies. The float scale is widened to double
        // for the player view.
        int code = -1;
        if (playInfo == null) {
            return code;
        }
        switch (playInfo.mimeType) {
            case 102:
                if (playerView == null) {
                    SinkLog.w(TAG, "scale ignore");
                } else {
                    code = playerView.scale((double) bean.scale);
                }
                break;
            case 103:
                if (photoView == null) {
                    SinkLog.w(TAG, "scale ignore");
                } else {
                    code = photoView.scale(bean.scale);
                }
                break;
            default:
                break;
        }
        return code;
    }

    private void onVideoStarted(int videoWidth, int videoHeight) {
        videoReported = true;
        CastDataReport.reportStart(reportInfo, videoWidth, videoHeight);
        startTimeTick();
    }

    /**
     * 上报播放失败数据
     */
    private void reportVideoFailed(String failType, String extra) {
        // URL casts that already reported a successful start skip failure reports, except code
        // 100103320. All other casts always report.
        if ((playInfo != null)
                && (playInfo.castType == 1)
                && (videoReported)
                && !"100103320".equals(failType)) {
            SinkLog.i(TAG, "reportVideoFailed ignore, reason is reported success");
            return;
        } else {
            String playerInfo = null;
            if (playerView != null) {
                playerInfo = playerView.getPlayerInfo();
            }

            // The player choice is copied onto reportInfo so that the failure report records which
            // player was used.
            if (playInfo != null) {
                reportInfo.playerChoice = playInfo.playerChoice;
            }
            CastDataReport.reportFailed(reportInfo, failType, extra, playerInfo);
        }
    }

    /**
     * 视频播放完成停止事件上报
     */
    private void reportEnd(long playTime, long screenTime) {
        SinkLog.i(TAG, "reportEnd " + reportInfo);
        if (reportInfo == null) {
            return;
        }
        // Only mimeType 102 sends an end report. Position and duration are -1 without a position
        // reader.
        switch (reportInfo.mimeType) {
            case 102:
                int pos = -1;
                int duration = -1;
                if (playDurationTracker != null) {
                    pos = playDurationTracker.getPosition();
                    duration = playDurationTracker.getDuration();
                }
                SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO " + pos + "/" + duration + "  " + playDurationTracker);
                // With a report helper, its size and track info are sent and the last argument is
                // -1. Without it, the size is 0 and the last argument is the player's total
                // duration.
                if (reportHelper != null) {
                    CastDataReport.reportEnd(reportInfo, reportHelper.getHeight(), reportHelper.getWidth(),
                            reportHelper.getTrackInfo(), playTime, screenTime, pos, duration, -1);
                    reportHelper.reset();
                } else {
                    CastDataReport.reportEnd(reportInfo, 0, 0, "",
                            playTime, screenTime, pos, duration, getDuration());
                }
                // The reader is released and nulled here, so refreshTrack and getPlayedTime see no
                // reader afterwards.
                if (playDurationTracker != null) {
                    playDurationTracker.release();
                    playDurationTracker = null;
                }
                break;
            default:
                break;
        }
    }

    private void handleInfo(int what, int extra) {
        if (extra == 700) {
            CastDataReport.reportEvent(reportInfo, "100103317");
            StatusDispatcher.getInstance().dispatchEvent(playInfo);
        } else if (what == 2) {
            if (extra == 704) {
                CastDataReport.reportEvent(reportInfo, "100103319");
            } else {
                if (extra == 3) {
                    buffering = false;
                    handler.removeMessages(MSG_REPORT_TICK);
                }
                if (extra == 10002
                        && buffering
                        && playerView != null
                        && playerView.isStarted()
                        && !handler.hasMessages(MSG_REPORT_TICK)) {
                    handler.sendEmptyMessageDelayed(MSG_REPORT_TICK, INTERVAL_ONE_SEC_MS);
                }
            }
        } else {
            if (extra == 804) {
                buffering = false;
                handler.removeMessages(MSG_REPORT_TICK);
            }
            if (extra == 805
                    && buffering
                    && playerView != null
                    && playerView.isStarted()
                    && !handler.hasMessages(MSG_REPORT_TICK)) {
                handler.sendEmptyMessageDelayed(MSG_REPORT_TICK, INTERVAL_ONE_SEC_MS);
            }
        }
    }

    final void reportErrorCode(int errorCode) {
        // Code 700 while the mirror heartbeat is running reports a dedicated event and dispatches
        // it. Other codes go through EventCodeMapper, and an empty mapping reports nothing.
        if ((errorCode == 700) && (cloudAdTracker != null)
                && cloudAdTracker.hasStarted()) {
            CastDataReport.reportEvent(reportInfo, "100102700");
            StatusDispatcher.getInstance().dispatchEvent(playInfo);
        } else {
            String subReportCode = EventCodeMapper.getReportCode(errorCode);
            if (!TextUtils.isEmpty(subReportCode)) {
                CastDataReport.reportEvent(reportInfo, subReportCode);
            }
        }
    }

    public View getLogoView() {
        // The logo view is returned only when waterLogoHidden is set. showLogo and hideLogo follow
        // the same rule.
        return ((logoView == null) || !waterLogoHidden) ? null : logoView.getView();
    }

    final void showLogo() {
        if ((logoView == null) || !waterLogoHidden) {
            return;
        }
        logoView.show();
    }

    final void hideLogo() {
        if ((logoView == null) || !waterLogoHidden) {
            return;
        }
        logoView.hide();
    }

    public View getMenuView() {
        return menuView == null ? null : menuView.getView();
    }

    public View createSpeedTipsView(Context context) {
        // A centred row of three texts: a leading hint, a rounded white "OK" badge and a trailing
        // hint, all sized relative to the screen width.
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setPadding(0, Utils.getRelativeWidth(7), 0, Utils.getRelativeWidth(7));

        TextView textView1 = new TextView(context);
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView1.setTextColor(Color.WHITE);
        textView1.setText(Resource.getString("player_speed_tips_txt_1"));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(textView1, textParams);

        TextView textView2 = new TextView(context);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView2.setTextColor(Color.BLACK);
        textView2.setText("OK");
        textView2.setPadding(Utils.getRelativeWidth(15), 0, Utils.getRelativeWidth(15), 0);
        Utils.setBackgroundDrawable(textView2,
                DrawableUtils.createRoundDrawable(20, "#ffffffff"));

        LinearLayout.LayoutParams textParams2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams2.leftMargin = Utils.getRelativeWidth(6);
        mainLayout.addView(textView2, textParams2);

        TextView textView3 = new TextView(context);
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        textView3.setTextColor(Color.WHITE);
        textView3.setText(Resource.getString("player_speed_tips_txt_2"));

        LinearLayout.LayoutParams textParams3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams3.leftMargin = Utils.getRelativeWidth(6);
        mainLayout.addView(textView3, textParams3);

        return mainLayout;
    }

    final void initSpeedTipsView() {
        // The preference becomes true once the tip has been shown, so from then on no tip view is
        // created.
        boolean isShow = Preference.getInstance().getBoolean("speed_tips_show", false);
        SinkLog.i(TAG, "initSpeedTipsView isShow " + isShow);
        if (isShow) {
            return;
        }
        // The tip is created invisible at the bottom centre; showSpeedTipsView reveals it.
        speedTipView = createSpeedTipsView(activity);
        LayoutParams speedTipViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        speedTipViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        speedTipViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        speedTipViewLayoutParams.bottomMargin = Utils.getRelativeWidth(157);
        addView(speedTipView, speedTipViewLayoutParams);
        speedTipView.setVisibility(INVISIBLE);
    }

    public void showSpeedTipsView() {
        SinkLog.i(TAG, "showSpeedTipsView mSpeedTipView:" + speedTipView);
        if (activity == null) {
            return;
        }
        if (speedTipView == null) {
            return;
        }
        boolean isShow = Preference.getInstance().getBoolean("speed_tips_show", false);
        SinkLog.i(TAG, "showSpeedTipsView isShow " + isShow);
        // The preference is set before the tip becomes visible, so the tip appears at most once
        // across sessions.
        if ((speedTipView != null) && !isShow) {
            Preference.getInstance().putBoolean("speed_tips_show", true);
            speedTipView.setVisibility(VISIBLE);
        }
    }

    public void hideSpeedTipsView() {
        SinkLog.i(TAG, "hideSpeedTipsView mSpeedTipView:" + speedTipView);
        if (speedTipView == null) {
            return;
        }
        // The view is removed and nulled, so later show calls return early.
        removeView(speedTipView);
        speedTipView = null;
    }

    /**
     * 暂停广告
     */
    public void pauseAds() {
        // Pauses the logo, the ad view and the ad processor, skipping any that do not exist.
        if (logoView != null) {
            logoView.pause();
        }
        if (null != adPlayerView) {
            adPlayerView.pause();
        }
        if (adBridge != null) {
            adBridge.pause();
        }
    }

    private void setLoadingText(String text) {
        if (UISession.getInstance().getLoadingTextView() != null) {
            UISession.getInstance().getLoadingTextView().setText(text);
        }
        handler.removeMessages(MSG_VIDEO_LOADING);
        Message msg = handler.obtainMessage();
        msg.what = MSG_VIDEO_LOADING;
        if (TextUtils.equals(text, Resource.getString("timeout_loading_step_1"))) {
            msg.arg1 = 2;
            handler.sendMessageDelayed(msg, DELAY_LOADING_MS);
        } else {
            msg.arg1 = 3;
            handler.sendMessageDelayed(msg, TIMEOUT_VIDEO_MS);
        }
    }

    public boolean isReady() {
        return ready;
    }

    final boolean isLogoHidden() {
        if (null != playInfo) {
            if (playInfo.castType == 2) {
                if (playInfo.mimeType == 102) {
                }
            }
        }
        return false;
    }

    public void onLowMemory() {
        SinkLog.i(TAG, "onLowMemory");
        // Warns once per controller and only for castType 2. Devices that match Feature's dongle
        // check never warn.
        if (Feature.isLeBoDongle()
                || lowMemoryNotified) {
            return;
        }
        if ((null != playInfo) && (playInfo.castType == 2)) {
            lowMemoryNotified = true;
            ToastHelper.showWarning(activity, Resource.getString("KEY_low_memory"),
                    ToastHelper.TYPE_DEFAULT);
        }
    }

    public int getFixerState() {
        // 1 when a fixer exists and reports the current player as fixed, otherwise 0.
        return (videoFixer != null) && (videoFixer.isFixed(playerView.getPlayer()) == true) ? 1 : 0;
    }

    final void startTimePlay() {
        SwitchBean cloudBean = CloudSwitch.getInstance().getSwitchBean();
        if (cloudBean != null) {
            // pathAdTime is in seconds, so 30 schedules MSG_TIME_PLAY after 30000 ms. Without a
            // switch bean nothing is scheduled.
            SinkLog.i(TAG, "startTimePlayTime: " + (cloudBean.pathAdTime * 1000));
            handler.sendEmptyMessageDelayed(MSG_TIME_PLAY, cloudBean.pathAdTime * 1000);
        }
    }

    private void cancelTimePlay() {
        if (handler != null) {
            // release() calls this so that a pending timed play cannot fire after teardown.
            if (handler.hasMessages(MSG_TIME_PLAY)) {
                SinkLog.i(TAG, "cancelTimePlayTime");
                handler.removeMessages(MSG_TIME_PLAY);
            }
        }
    }

    private void updateMirrorStats(MirrorPlayer mirrorPlayer) {
        if (Feature.getConferenceType() != 0) {
            readDelays(mirrorPlayer);

            if (netDelay > 0) {
                if (netDelay > 60000) {
                    SinkLog.w(TAG, "invalid net delay " + netDelay);
                } else {
                    PreferenceStore.setNetDelay((long) netDelay);
                }
            }
            ICastLagCallback callback = Session.getInstance().mCastLagCallback;
            if (callback != null) {
                ICastLagCallback.CastLag lag = new ICastLagCallback.CastLag();
                lag.delay = netDelay;
                callback.onLag(lag);
            }
        } else if (tickCount % 5 == 0) {
            readDelays(mirrorPlayer);

            reportHelper.updateDelay(netDelay, netDelayAudio);
            if (netDelay > 0) {
                if (netDelay > 60000) {
                    SinkLog.w(TAG, "invalid net delay " + netDelay);
                } else {
                    PreferenceStore.setNetDelay((long) netDelay);
                }
            }

            ICastLagCallback callback = Session.getInstance().mCastLagCallback;
            if (callback != null) {
                ICastLagCallback.CastLag lag = new ICastLagCallback.CastLag();
                lag.delay = netDelay;
                callback.onLag(lag);
            }
        }
        if (checkIntervalMs >= 1000) {
            if (tickCount % (checkIntervalMs / 1000) == 0) {
                readDelays(mirrorPlayer);
            }
        }
        handler.postDelayed(timeTickTask, INTERVAL_ONE_SEC_MS);
    }

    private void readDelays(MirrorPlayer mirrorPlayer) {
        netDelay = mirrorPlayer.getDelay(0);
        netDelayAudio = mirrorPlayer.getDelay(1);
        netDelayVideo = mirrorPlayer.getDelay(2);
        netDelayExtra = mirrorPlayer.getDelay(3);
    }

    public void setProtocol(int protocol) {
        if (playInfo != null) {
            playInfo.protocol = protocol;
        }
    }

    /**
     * 更新音频视频index
     */
    public void refreshTrack() {
        if (playDurationTracker != null) {
            // Only video and URL casts have a position reader to refresh.
            playDurationTracker.updatePlayInfo(playInfo);
        }
    }

    /**
     * 更新播放列表
     */
    public void updatePlayList(String action, DramaInfo[] draw) {
        if (null == playInfo) {
            return;
        }
        try {
            // "clear-playlist" drops the list. "append-playlist" puts the new items after the old
            // ones, so 3 existing plus 2 new gives 5 in that order, and a null array is ignored.
            // Any other action only refreshes the menu.
            if ("clear-playlist".equals(action)) {
                playInfo.urls = null;
            } else if ("append-playlist".equals(action)) {
                if (draw == null) {
                    return;
                }
                int len = draw.length;
                if (playInfo.urls != null) {
                    // 拼接原有列表和新列表
                    DramaInfo[] urls = new DramaInfo[len + playInfo.urls.length];
                    System.arraycopy(playInfo.urls, 0, urls, 0, playInfo.urls.length);
                    System.arraycopy(draw, 0, urls, playInfo.urls.length, draw.length);
                    playInfo.urls = urls;
                } else {
                    playInfo.urls = draw;
                }
            }
            // The open menu is refreshed after either change. Exceptions are logged and do not
            // propagate.
            updateMenu();
        } catch (Exception e) {
            SinkLog.w(TAG, "updateMenuPlayList:" + e.getMessage());
        }
    }

    final void updateMenuTrack() {
        try {
            // The menu is refreshed only when there is a real track choice, that is, more than one
            // audio track. Any exception, including one from a missing player view, is logged.
            List<TrackBean> audioTracks = playerView.getAudioTracks();
            if ((null != audioTracks) && (audioTracks.size() > 1)) {
                updateMenu();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "updateMenuTrack:" + e.getMessage());
        }
    }

    public void selectTrack(int type) {
        // Choosing the current track does nothing, and so does choosing 0 before any choice, since
        // -1 already counts as track 0.
        if ((selectedTrack == type) || ((selectedTrack == -1) && (type == 0))) {
            SinkLog.w(TAG, "selectTrack ignore");
            return;
        }
        if (playerView != null) {
            List<TrackBean> audioTracks = playerView.getAudioTracks();
            // With two tracks, only indices 0 and 1 are accepted. A valid choice is stored and
            // playback restarts at the current position.
            if ((audioTracks == null) || (audioTracks.size() <= 1)
                    || (type < 0 || type >= audioTracks.size())) {
                SinkLog.i(TAG, "selectTrack ignore, index out of track list: " + type);
            } else {
                selectedTrack = type;
                playerView.restartAt(playerView.getCurrentPosition());
            }
        }
    }

    public int getSelectedTrack() {
        return selectedTrack < 0 ? 0 : selectedTrack;
    }

    public void updateMenu() {
        if (settingFragment != null && settingFragment.isAdded()) {
            settingFragment.updateMenu();
        }
    }

    private void startTimeTick() {
        if ((playInfo != null) && (playInfo.castType == 2)
                && (handler != null) && !handler.hasMessages(MSG_CAST_TICK)) {
            SinkLog.i(TAG, "startTimeTick");
            Message msg = handler.obtainMessage();
            msg.what = MSG_CAST_TICK;
            handler.sendMessageDelayed(msg, 60000L);
        } else {
            SinkLog.i(TAG, "startTimeTick ignore");
        }
    }

    public boolean enablePlayerAngleRotate(int type) {
        if (playInfo != null) {
            Session.getInstance().isEnablePlayerAngleRotate = type;
            SinkLog.i(TAG, "enablePlayerAngleRotate: " + type);
            // Type 1 saves the current rotate plan, forces plan 2 and decoder 1, then restarts
            // with decoder 2. Any other type restores the default decoder and the saved plan, then
            // restarts with the preferred decoder. It needs a player view and always returns
            // false.
            if (type == 1) {
                savedRotatePlan = PreferenceStore.getRotatePlan();
                playInfo.videoDecoder = 1;
                PreferenceStore.setRotatePlan(2);
                playerView.restartWithDecoder(playerView.getCurrentPosition(), 2);
            } else {
                playInfo.videoDecoder = PreferenceStore.getDefaultVideoDecoder();
                if (savedRotatePlan != -1) {
                    PreferenceStore.setRotatePlan(savedRotatePlan);
                    savedRotatePlan = -1;
                }
                playerView.restartWithDecoder(playerView.getCurrentPosition(), PreferenceStore.getVideoDecoder());
            }
        } else {
            SinkLog.i(TAG, "enablePlayerAngleRotate mPlayInfo is null...");
        }

        return false;
    }

    @Override
    public OutParameters callbackPlayInfo() {
        // Hands the current play info to whoever asks through PlayInfoCallback.
        return getPlayInfo();
    }
}
