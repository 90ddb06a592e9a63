/*
 * A full-screen overlay that draws a media player's controls (a bottom panel with position text,
 * progress bar and duration text, a play/pause status icon and a title) and shows or hides them
 * from a numeric view state. Player callbacks such as prepare, start, pause, startBuffering,
 * startSeek and stop each map to a state code and go through changeViewStatus, which drives the
 * loading view, panel and icon. onChangePosition feeds the player's current position into the
 * progress bar, whose indicator listener then rewrites the position text. showProgress slides the
 * panel in and cancels mRunnable, while hideProgress reschedules mRunnable to slide it out after
 * SHOW_INTERVAL, so calling one after the other means "show now, hide in three seconds". The logo,
 * menu, back button and loading view are shared through the UILife singleton.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.IView;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.mediasource.MediaSourceManager;
import com.hpplay.sdk.sink.business.widget.OnProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.math.BigDecimal;

public class MediaControllerView extends AbsControllerView implements IView, PlayerPositionReader.OnChangeListener {
    private static final String TAG = "MediaControllerView";
    /**
     * Delay in milliseconds passed to postDelayed in hideProgress before mRunnable hides the
     * panel.
     */
    public static final int SHOW_INTERVAL = 3000;// 播放控制面板等栏目的显示时间
    private static final int WHAT_HIDE_PROGRESS = 1;
    private Context mContext;
    private ProgressView mProgressSeekBar;
    private ImageView mPlayerStatusView;
    private TextView mTitleView;
    private IMediaPlayer mPlayer;
    /**
     * Name of the image now loaded into mPlayerStatusView; every load first compares against it,
     * so the same image is not requested twice in a row.
     */
    private String mPreImg = "";
    /**
     * Player position captured in startSeek; setProgressPosition compares incoming positions with
     * it to pick the fast-forward or rewind icon.
     */
    private int mSeekStartPosition = 0;
    /**
     * Player position when the loading view was last shown; onChangePosition uses it to leave the
     * buffering state once playback has moved on by 2 s.
     */
    private int mLoadingStartPosition = 0;
    TextView mPositionView;
    private TextView mDurationView;
    /**
     * Zero or less means the duration is not yet known, and onChangePosition keeps asking the
     * player until it gets a positive value.
     */
    private int mDuration = 0;
    private RelativeLayout mControlPanelLayout;
    private ImageView mPanelBgView;
    /**
     * Current state code: 1 connecting, 2 preparing, 3 prepared, 4 playing, 5 buffering, 6 paused,
     * 7 seeking, 9 stopped. The order matters, because start, pause, startBuffering and startSeek
     * drop calls while the code is below 3.
     */
    private int mViewStatus = 1;
    /**
     * Guards showProgress, so the slide-in animation runs only on the first call after a hide and
     * repeated taps do not restart it.
     */
    private boolean isProgressViewShow = false;
    private OutParameters mPlayInfo;
    private boolean isStatusViewShow = false;
    /**
     * -1 means no pending target. On a Hisi dongle it holds the requested seek position, and
     * progress bar updates stay frozen until setProgressPosition reports exactly that position.
     */
    private int mSeekTarget = -1;

    /**
     * Views are built here before any player exists; mPlayer stays null until prepare is called.
     */
    public MediaControllerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
        this.mContext = context;
        this.mPlayInfo = outParameters;
        init(context);
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        makeView(context);
        // State 1 only records the code and logs, since the switch case for it does nothing.
        changeViewStatus(1);
    }

    @Override
    public void prepare(IMediaPlayer mp) {
        SinkLog.i(TAG, "prepare");
        mPlayer = mp;
        changeViewStatus(2);
    }

    @Override
    public void prepared() {
        SinkLog.i(TAG, "prepared");
        // Clears any Hisi seek target so later setProgressPosition calls move the bar again.
        mSeekTarget = -1;
        changeViewStatus(3);
    }

    @Override
    public void start() {
        SinkLog.i(TAG, "start " + formatState(mViewStatus));
        // Example: a start arriving while the state is 2 (preparing) is logged and dropped.
        if (mViewStatus < 3) {
            SinkLog.i(TAG, "start ignore");
            return;
        }
        changeViewStatus(4);
        if (mPlayer != null) {
            // makeView leaves the bar's max at 0, so the real duration becomes the max only once
            // playback starts.
            mProgressSeekBar.setMax(mPlayer.getDuration());
        }
    }

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause " + formatState(mViewStatus));
        if (mViewStatus < 3) {
            SinkLog.i(TAG, "pause ignore");
            return;
        }
        changeViewStatus(6);
    }

    @Override
    public void startBuffering() {
        SinkLog.i(TAG, "startBuffering " + formatState(mViewStatus));
        if (mViewStatus < 3) {
            SinkLog.i(TAG, "startBuffering ignore");
            return;
        }
        changeViewStatus(5);
    }

    @Override
    public void stopBuffering() {
        SinkLog.i(TAG, "stopBuffering");
    }

    @Override
    public void startSeek(int position) {
        SinkLog.i(TAG, "startSeek " + formatState(mViewStatus));
        // Needs both a player and a state of at least 3. It pauses playback and records the
        // position where the seek began.
        if (mPlayer == null) return;
        if (mViewStatus < 3) {
            SinkLog.i(TAG, "startSeek ignore");
            return;
        }
        mPlayer.pause();
        mSeekStartPosition = mPlayer.getCurrentPosition();
        if (Feature.isHisiDongle()) {
            mSeekTarget = position;
        }
        changeViewStatus(7);
    }

    @Override
    public void setProgressPosition(int position) {
        int flag; // 快进 1 快退 2
        if (position > mSeekStartPosition) {
            flag = 1;
        } else {
            flag = 2;
        }
        // Example: with a Hisi target of 120000, a call with 100000 leaves the bar as it is; the
        // call with 120000 clears the target, and the bar is set from then on.
        if (mSeekTarget > 0 && position == mSeekTarget) {
            mSeekTarget = -1;
        }
        if (mSeekTarget == -1) {
            mProgressSeekBar.setProgress(position);
        }

        if (flag == 1) {//快进
            if (!"video_seek_ff".equals(mPreImg)) {
                mPreImg = "video_seek_ff";
                ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
            }
        } else {//快退
            //当前位置为视频总时长-5s时显示播放按钮
            if (mPlayer != null && position == (mPlayer.getDuration() - 5000)) {
                if (!"video_play".equals(mPreImg)) {
                    mPreImg = "video_play";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
                }
            } else {
                if (!"video_seek_rew".equals(mPreImg)) {
                    mPreImg = "video_seek_rew";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
                }
            }
        }
    }

    @Override
    public int getProgressPosition() {
        // Returns the bar's progress cut to int, or 0 before makeView has built the bar.
        if (mProgressSeekBar != null) {
            return (int) mProgressSeekBar.getProgress();
        }
        return 0;
    }

    @Override
    public void stopSeek(int position) {
        SinkLog.i(TAG, "stopSeek");
        if (mPlayer != null) {
            if (position > 0) {
                mPlayer.seekTo(position);
            } else {
                mPlayer.start();
            }
        }
    }

    @Override
    public void stop() {
        SinkLog.i(TAG, "stop");
        // A second stop returns early inside changeViewStatus, but the pending auto-hide is still
        // removed here.
        changeViewStatus(9);
        removeCallbacks(mRunnable);
    }

    @Override
    public void onChangePosition(int curPosition) {
        if (mPlayer == null || mProgressSeekBar == null) {
            return;
        }
        if (mViewStatus == 6 || mViewStatus == 7) {
            return;
        }
        int now = mPlayer.getCurrentPosition();
        mProgressSeekBar.setProgress(now);
        if (mViewStatus == 5) {//缓冲中进度前进超过2s 强制切换为播放状态
            // Example: buffering began at 30000 and the player now reports 32000, so start() moves
            // the view to state 4 (playing).
            if (Math.abs(now - mLoadingStartPosition) >= 2000) {
                SinkLog.i(TAG, "onChangePosition trig start, " + mLoadingStartPosition + "/" + now);
                start();
            }
        }
        if (mDuration <= 0) {//时长未知时重新获取
            mDuration = mPlayer.getDuration();
            // Only the duration text is refreshed here; the bar's max is set in start.
            mDurationView.setText(CreateUtils.generateTime(mDuration));
        }
    }

    @Override
    public void videoSizeChange(int mWidth, int mHeight) {
        // Only logs, and no layout change follows from a new video size.
        SinkLog.i(TAG, "videoSizeChange mWidth " + mWidth + "  mHeight " + mHeight);
    }

    @Override
    public void updateShowProgress(int pos) {
        // Only logs; the pos argument is not applied.
        SinkLog.i(TAG, "updateShowProgress");
    }

    @Override
    public void updateUiByLanguage() {
        //如果正在投屏，如果title文字是默认的“正在投屏至……”才更新 如果是正常的媒体标题不做改动
        if (mViewStatus == 2) {
            if ((mPlayInfo == null || TextUtils.isEmpty(mPlayInfo.mediaTitle))
                    && UILife.getInstance().getTitleView() != null) {//如果没有传标题给sdk
                UILife.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
            }
        }
        //如果正在缓冲 更新loadingview文案
        if (mViewStatus == 5) {
            if (UILife.getInstance().getTitleView() != null) {
                UILife.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_loading"));
            }
            if (UILife.getInstance().getContentView() != null && Switch.getInstance().isVideoSettingEnable()) {//视频设置开关打开时显示菜单提示
                UILife.getInstance().getContentView().setText(Resource.getString("player_loading_tip_menu"));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SinkLog.i(TAG, "onTouchEvent");
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mViewStatus == 6) {
                changeViewStatus(6);
            } else if (mViewStatus == 4) {
                changeViewStatus(4);
                showProgress();
                hideLoadingView();
                hideProgress();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        //消费所有按键事件，不再分发
        return true;
    }

    /**
     * Applies the visibility rules for the new state. isSeekToPause must be worked out before
     * mViewStatus is overwritten, because it depends on the previous state being 7.
     */
    private void changeViewStatus(int status) {
        final int preStatus = mViewStatus;
        SinkLog.i(TAG, "changeViewStatus status " + formatState(mViewStatus) + " to " + formatState(status));
        boolean isSeekToPause = false;
        if (mViewStatus == 7 && status == 6) {
            isSeekToPause = true;
        }
        mViewStatus = status;
        boolean supportTCLAnimation;
        switch (status) {
            case 1: // 连接中
                //不做任何操作
                break;
            case 2: // 准备中
                String mediaSource = null;
                if (Switch.getInstance().isShowMediaSource()) {
                    // Looks up a media source name keyed by the play URL, used only when the cloud
                    // switch allows showing it.
                    mediaSource =
                            MediaSourceManager.getSingleInstance().mediaSourceMap.get(mPlayInfo.getPlayUrl());
                    String deviceName = DeviceUtils.getSourceDeviceName(mPlayInfo.sourceDeviceName, mPlayInfo.sourceDeviceType,
                            mPlayInfo.castType, mPlayInfo.protocol);
                    String playingFrom = Resource.getString("source_device_is_playing");
                    // The localized template carries __NAME__ and __MEDIA__ placeholders. When
                    // just one of device name and media source is known, the missing one becomes
                    // "" and the connecting words "上" and "on " are removed. When neither is
                    // known, the source line is null.
                    if (!TextUtils.isEmpty(mediaSource) || !TextUtils.isEmpty(deviceName)) {
                        if (TextUtils.isEmpty(mediaSource) || TextUtils.isEmpty(deviceName)) {
                            if (TextUtils.isEmpty(deviceName)) {
                                deviceName = "";
                            }
                            if (TextUtils.isEmpty(mediaSource)) {
                                mediaSource = "";
                            }
                            playingFrom = playingFrom.replace("__NAME__", deviceName);
                            playingFrom = playingFrom.replace("上", "");
                            playingFrom = playingFrom.replace("on ", "");
                            playingFrom = playingFrom.replace("__MEDIA__", mediaSource);
                        } else {
                            playingFrom = playingFrom.replace("__MEDIA__", mediaSource).replace("__NAME__", deviceName);
                        }
                        mediaSource = playingFrom;
                    } else {
                        mediaSource = null;
                    }
                }

                // The media title given by the sender wins, and the generic casting tip is the
                // fallback.
                if (mPlayInfo != null && !TextUtils.isEmpty(mPlayInfo.mediaTitle)) {
                    showLoadingView(mPlayInfo.mediaTitle, null, mediaSource);
                } else {
                    showLoadingView(Resource.getString("player_loading_tip_casting"), null, mediaSource);
                }
                hideStatusView();
                break;
            case 3: // 准备完成
                //不做任何操作
                break;
            case 4: // 播放
                // The progress panel and play/pause icon appear only when the TCL animation is
                // unsupported and vodType is non-zero. hideProgress then schedules the 3 s
                // auto-hide and hideLoadingView removes the loading view in every case.
                supportTCLAnimation = BuUtils.isSupportTCLAnimation(Preference.getInstance().getRotatePlan(), mPlayInfo);
                if (!supportTCLAnimation && mPlayInfo.vodType != 0) {
                    showProgress();
                }
                if (Feature.isLETV()) {
                    setBackgroundColor(Color.TRANSPARENT);
                }
                hideProgress();
                hideLoadingView();
                if (!supportTCLAnimation && mPlayInfo.vodType != 0) {//不支持该动画且vodType不为0时显示播放暂停图标
                    showStatusView(4);
                } else {
                    hideStatusView();
                }
                break;
            case 6: // 暂停
                showStatusView(6);
                showProgress();
                hideLoadingView();
                SinkLog.i(TAG, "STATUS_PAUSE isSeekToPause：" + isSeekToPause);
                // The panel stays up if the preference asks for it or if the pause comes straight
                // from seeking (state 7). Otherwise it is scheduled to hide after 3 s.
                if (PreferenceStore.isShowProgressWhenPaused() || isSeekToPause) {
                    //保持进度条显示
                } else {
                    hideProgress();
                }
                break;
            case 5: // 缓冲
                // The buffering tip replaces the panel, and any visible panel is scheduled to
                // hide.
                showLoadingView(Resource.getString("player_loading_tip_loading"));
                hideProgress();
                break;
            case 7: // 拖动
                showStatusView(7);
                showProgress();
                hideLoadingView();
                break;
            case 9: // 停止
                // Repeated stops are ignored, so the background and hide animations run once per
                // stop.
                if (preStatus == 9) {
                    SinkLog.w(TAG, "changeViewStatus ignore, already stop");
                    return;
                }
                if (Feature.isLETV()) {
                    setBackgroundColor(Color.BLACK);
                }
                hideProgressView();
                hideLoadingView();
                break;
        }
    }

    //根据当前状态显示进度条和状态图标
    public void handleSingleClick() {
        SinkLog.i(TAG, "handleSingleClick");
        showProgress();
        hideProgress();
        showStatusView(mViewStatus);
    }

    /**
     * Hides nothing at once. It restarts the 3 s timer, and removing the old callback first stops
     * repeated calls from stacking hides.
     */
    private void hideProgress() {
        removeCallbacks(mRunnable);
        postDelayed(mRunnable, SHOW_INTERVAL);
    }

    /**
     * Slides the panel and its background down by their own height, fades out the title and logo,
     * and moves the menu down. The status icon stays visible while paused, so the play icon
     * remains on screen.
     */
    final void hideProgressView() {
        SinkLog.i(TAG, "hideProgressView");
        isProgressViewShow = false;
        if (mControlPanelLayout == null) {
            return;
        }
        if (mViewStatus != 6) {
            hideStatusView();
        }
        transYView(mControlPanelLayout, mControlPanelLayout.getY(), mControlPanelLayout.getHeight());
        if (mPanelBgView != null) {
            transYView(mPanelBgView, mPanelBgView.getY(), mPanelBgView.getHeight());
        }
        final View logoView = UILife.getInstance().getLogoView();
        // The logo is changed only on the main thread; from any other thread it is left as it is.
        if (logoView != null && Looper.myLooper() == Looper.getMainLooper()) {//仅在主线程操作logo
            logoView.clearAnimation();
            alphaView(logoView, logoView.getAlpha(), 0f);
            logoView.setVisibility(View.INVISIBLE);
        }
        View menuView = UILife.getInstance().getMenuView();
        if (menuView != null) {
            transYView(menuView, 0f, menuView.getHeight() + Utils.getRelativeWidth(157));
        }
        alphaView(mTitleView, mTitleView.getAlpha(), 0f);
        BusinessEntity uiEntry = UILife.getInstance().getUIEntry();
        if (uiEntry != null) {
            //hide时才移除后退按钮
            uiEntry.removeBackView(UILife.getInstance().getBackView());
        }

    }

    /**
     * Slides the panel and background from their height back to translation 0 and fades in the
     * logo and title. The pending auto-hide is cancelled even if the panel was already shown.
     */
    private void showProgress() {
        SinkLog.i(TAG, "showProgress " + isProgressViewShow);
        if (!isProgressViewShow) {
            //防止频繁点击闪动
            isProgressViewShow = true;
            transYView(mControlPanelLayout, mControlPanelLayout.getHeight(), 0f);
            if (mPanelBgView != null) {
                transYView(mPanelBgView, mPanelBgView.getHeight(), 0f);
            }
            final View logoView = UILife.getInstance().getLogoView();
            if (logoView != null) {
                logoView.clearAnimation();
                alphaView(logoView, logoView.getAlpha(), 1f);
                logoView.setVisibility(View.VISIBLE);
            }
            View menuView = UILife.getInstance().getMenuView();
            if (menuView != null) {
                transYView(menuView, menuView.getHeight() + Utils.getRelativeWidth(101), 0f);
            }
            alphaView(mTitleView, mTitleView.getAlpha(), 1f);

        } else {
            SinkLog.i(TAG, "showProgress ignore, progress is showing");
        }
        removeCallbacks(mRunnable);
        if (UILife.getInstance().getUIEntry() != null) {
            //show时加后退按钮
            UILife.getInstance().getUIEntry().addBackView(UILife.getInstance().getBackView());
        }
    }

    /**
     * The first call after a hide makes the icon visible and slides it to translation 0. Every
     * call then updates the image for the given state.
     */
    private void showStatusView(int status) {
        if (!isStatusViewShow) {
            isStatusViewShow = true;
            mPlayerStatusView.setVisibility(View.VISIBLE);
            transYView(mPlayerStatusView, mPlayerStatusView.getY(), 0f);
        } else {
            SinkLog.i(TAG, "showStatusView ignore, status is showing");
        }
        changeStatusView(status);
    }

    private void changeStatusView(final int status) {
        switch (status) {
            // While playing the icon shows the pause image, since that is the action the icon
            // offers; while paused it shows the play image.
            case 4: // 播放
                if (!"video_pause".equals(mPreImg)) {
                    mPreImg = "video_pause";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
                }
                break;
            case 6: // 暂停
                if (!"video_play".equals(mPreImg)) {
                    mPreImg = "video_play";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
                }
                break;
        }

    }

    /**
     * Moves the icon down by its height plus its bottom margin, so it ends fully below the bottom
     * edge. Example: with the built size 96 and margin 31 in relative units, it moves by 127.
     */
    private void hideStatusView() {
        isStatusViewShow = false;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerStatusView.getLayoutParams();
        float moveY = (mPlayerStatusView.getHeight() + (float) layoutParams.bottomMargin);
        transYView(mPlayerStatusView, mPlayerStatusView.getY(), moveY);
    }

    private void showLoadingView(String title) {
        String menuTip;
        // The menu tip is only shown when the video setting switch is on; otherwise null is
        // passed.
        if (Switch.getInstance().isVideoSettingEnable()) {//视频设置开关打开时显示菜单提示
            menuTip = Resource.getString("player_loading_tip_menu");
        } else {
            menuTip = null;
        }
        showLoadingView(title, menuTip);
    }

    private void showLoadingView(String title, String menuTip) {
        showLoadingView(title, menuTip, null);
    }

    /**
     * Shows the shared loading view, tells any loading listener, and records the player position
     * for the 2 s buffering check in onChangePosition.
     */
    private void showLoadingView(String title, String menuTip, String mediaSource) {
        SinkLog.i(TAG, "showLoadingView");
        UILife.getInstance().show(mContext, title, menuTip, mediaSource);
        if (mLoadingListener != null) {
            mLoadingListener.onLoadingShow(title, menuTip, mediaSource);
        }
        try {
            // Any exception, including one from a null player, leaves the start position at 0.
            mLoadingStartPosition = mPlayer.getCurrentPosition();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            mLoadingStartPosition = 0;
        }
    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UILife.getInstance().dismiss();
        if (mLoadingListener != null) {
            mLoadingListener.onLoadingDismiss();
        }
    }

    /**
     * Keeps the position text in step with the bar, whenever its progress is set.
     */
    private OnProgressChangeListener mIndicatorChangeListener = new OnProgressChangeListener() {
        @Override
        public void onProgressChanged(ProgressView progressView, long progress) {
            String time = CreateUtils.generateTime(progress);
            mPositionView.setText(time);
        }
    };

    /**
     * Posted by hideProgress and removed by showProgress and stop; running it slides the panel
     * away.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            hideProgressView();
        }
    };

    @Override
    public ViewGroup makeView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout mainContainer = new RelativeLayout(context);
        mainContainer.setBackgroundColor(Color.TRANSPARENT);
        mainContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mainContainer);

        mPlayerStatusView = new ImageView(context);
        mPlayerStatusView.setVisibility(View.INVISIBLE);
        mPlayerStatusView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPlayerStatusView.setFocusable(false);
        mPlayerStatusView.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(96), Utils.getRelativeWidth(96));
        statusParams.leftMargin = Utils.getRelativeWidth(44);
        statusParams.bottomMargin = Utils.getRelativeWidth(31);
        statusParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainContainer.addView(mPlayerStatusView, statusParams);
        //默认显示暂停图标
        mPreImg = "video_pause";
        ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);

        mPanelBgView = new ImageView(context);
        mPanelBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageBgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(200));
        imageBgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainContainer.addView(mPanelBgView, imageBgParams);
        ImageProxy.with(context).load(Resource.getImagePath("player_controller")).into(mPanelBgView);
        // playerControlPanel;
        mControlPanelLayout = new RelativeLayout(context);
        mControlPanelLayout.setBackgroundColor(Color.TRANSPARENT);
        mControlPanelLayout.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(200));
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressParams.leftMargin = Utils.getRelativeWidth(150);
        mainContainer.addView(mControlPanelLayout, progressParams);
        // Starts off screen; later show and hide calls animate translationY rather than Y.
        mControlPanelLayout.setY(Utils.SCREEN_HEIGHT);
        //time count
        mPositionView = new TextView(context);
        mPositionView.setId(Utils.generateViewId());
        mPositionView.setTextColor(Color.WHITE);
        mPositionView.setGravity(Gravity.CENTER);
        mPositionView.setBackgroundColor(Color.TRANSPARENT);
        mPositionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(31));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mPositionView.setMinWidth(Utils.getRelativeWidth(130));
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = Utils.getRelativeWidth(57);
        mControlPanelLayout.addView(mPositionView, params);

        mDurationView = new TextView(context);
        mDurationView.setId(Utils.generateViewId());
        mDurationView.setTextColor(Color.WHITE);
        mDurationView.setGravity(Gravity.CENTER);
        mDurationView.setBackgroundColor(Color.TRANSPARENT);
        mDurationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(31));
        RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mDurationView.setMinWidth(Utils.getRelativeWidth(130));
        durationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        durationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        durationParams.rightMargin = Utils.getRelativeWidth(39);
        durationParams.bottomMargin = Utils.getRelativeWidth(57);
        mControlPanelLayout.addView(mDurationView, durationParams);


        mProgressSeekBar = new ProgressView(context);
        // This max is overwritten by setMax(0) at the end of makeView, and the real max is set in
        // start.
        mProgressSeekBar.setMax(1000L);
        mProgressSeekBar.setFocusable(false);
        mProgressSeekBar.setFocusableInTouchMode(false);
        mProgressSeekBar.setAnchor(Resource.getImageBitmap("video_anchor"));
        RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(60));
        seekBarParams.addRule(RelativeLayout.RIGHT_OF, mPositionView.getId());
        seekBarParams.addRule(RelativeLayout.LEFT_OF, mDurationView.getId());
        seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        seekBarParams.rightMargin = 0;
        seekBarParams.leftMargin = 0;
        seekBarParams.bottomMargin = Utils.getRelativeWidth(45);
        mControlPanelLayout.addView(mProgressSeekBar, seekBarParams);
        //增加属性 : 防止进度条滑块被切割。
        mControlPanelLayout.setClipChildren(false);
        mControlPanelLayout.setClipToPadding(false);

        mTitleView = new TextView(mContext);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        mTitleView.setMaxLines(1);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setMaxWidth(Utils.getScreenWidth(mContext) / 2);
        if (mPlayInfo != null && mPlayInfo.mediaTitle != null) {
            mTitleView.setText(mPlayInfo.mediaTitle);
        }
        mTitleView.setMaxEms(14);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setPadding(Utils.getRelativeWidth(10), Utils.getRelativeWidth(10), Utils.getRelativeWidth(20), 0);
        RelativeLayout.LayoutParams titleViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleViewParams.addRule(RelativeLayout.ABOVE, mControlPanelLayout.getId());
        titleViewParams.leftMargin = Utils.getRelativeWidth(44);
        // A negative bottom margin pulls the title down over the top of the panel by 43 relative
        // units.
        titleViewParams.bottomMargin = 0 - Utils.getRelativeWidth(43);
        mainContainer.addView(mTitleView, titleViewParams);
        mTitleView.setAlpha(0f);

        mDuration = 0;
        mPositionView.setText(CreateUtils.generateTime(0));
        mDurationView.setText(CreateUtils.generateTime(mDuration));

        mProgressSeekBar.setOnIndicatorChangeListener(mIndicatorChangeListener);
        mProgressSeekBar.setMax(0);
        return this;
    }

    /**
     * Fades the view's alpha from start to end through the shared animation builder.
     */
    private void alphaView(View UIView, float start, float end) {
        AnimationBuilder.newInstance().with(UIView).alpha(start, end).start();
    }

    /**
     * Animates translationY from its current value to end over 300 ms, and does nothing when
     * translationY already equals end. BigDecimal compares the two floats by numeric value.
     */
    private void transYView(View UIView, float start, float end) {
        BigDecimal decimal = BigDecimal.valueOf(UIView.getTranslationY());
        BigDecimal valueOf = BigDecimal.valueOf(end);
        if (decimal.compareTo(valueOf) == 0) {//不执行同值动画
            return;
        }
        UIView.animate().translationY(end).setDuration(300).start();
    }


    /**
     * Runs the base class hit test against the play/pause status icon.
     */
    public boolean isClickPlayerStatusView(MotionEvent ev) {
        return super.isClickPlayerStatusView(ev, mPlayerStatusView);
    }


}
