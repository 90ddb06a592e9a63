/*
 * Builds and drives the playback overlay: a bottom panel with seek bar, elapsed and total time,
 * status icon and a floating seek-position label, plus a thin bottom progress bar outside the
 * panel and a corner clock. Player callbacks from setMediaPlayer through stop mostly call
 * changeStatus, which maps an integer status to showing or hiding the panel, loading view and
 * icon, then stores the new status for later comparisons. A main-looper handler holds two delayed
 * messages, MSG_HIDE_CONTROLS and MSG_SEEK_END, which many transitions cancel or reschedule.
 * onChangePosition feeds playback progress into both bars and the label except while status is 6.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ContainerProvider;
import com.hpplay.sdk.sink.business.PlayerPositionListener;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.widget.ProgressListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * createContainer builds the overlay into this view and returns this view itself, so the container
 * it provides is the whole overlay.
 */
public class MediaControllerView
        extends BasePlayerView
        implements PlayerPositionListener, ContainerProvider {

    /**
     * stopSeek posts MSG_SEEK_END after this delay; a new stopSeek within 500 ms replaces the
     * pending one, so only the last call in a burst is delivered.
     */
    public static final int SEEK_DELAY_MS = 500;
    /**
     * Values for updateShowProgress; it tests only for 1, so 0 or any other value hides the mini
     * bar.
     */
    public static final int PROGRESS_HIDE = 0;
    public static final int PROGRESS_SHOW = 1;

    private static final String TAG = "MI_MediaControllerView";
    private static final String COVER_KEY = "mi_cover";
    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int MSG_SEEK_END = 2;
    private static final int HIDE_DELAY_MS = 3000;

    // UI 控件相关
    private RelativeLayout controlPanel;
    private ImageView statusIcon;
    private TextView durationView;
    private ProgressView seekBar;
    private ProgressView miniProgressBar;
    private TextView clockView;
    private Context context;
    TextView seekPositionView;
    TextView currentTimeView;

    // 媒体流播放器
    IMediaPlayer mediaPlayer;
    /**
     * Total length cached for durationView; stays 0 until onChangePosition finds a player and
     * reads a positive duration.
     */
    private int duration = 0;
    // 播放状态
    int status = 1;

    /**
     * Name of the image last loaded into statusIcon; updateCoverImage checks it before loading.
     */
    private String currentImageName = "";

    /**
     * Bound to the main looper so delayed hides and seek ends run on the UI thread.
     */
    private LBHandler handler = new LBHandler(Looper.getMainLooper(), TAG,
            new ControllerHandlerCallback(this));

    /**
     * Attached to seekBar at the end of createContainer.
     */
    private ProgressListener seekListener = new SeekProgressListener(this);

    public MediaControllerView(Context context, OutParameters openInfo) {
        super(context, openInfo);
        // The view tree must exist before changeStatus runs, since it animates controlPanel and
        // statusIcon.
        init(context);
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        this.context = context;
        createContainer(context);
        // 初始化播放状态
        changeStatus(1);
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        // Consumes every key event without acting on it.
        return true;
    }

    @Override
    public void setMediaPlayer(IMediaPlayer player) {
        SinkLog.i(TAG, "prepare");
        // Status 2 hides the controls and shows the loading view while the player prepares.
        mediaPlayer = player;
        // 设定播放器的状态
        changeStatus(2);
    }

    @Override
    public void onPrepared() {
        // Status 3 dismisses the cover; from here on start, pause, startBuffering and startSeek
        // are no longer ignored.
        changeStatus(3);
    }

    @Override
    public void start() {
        SinkLog.i(TAG, "start " + getStatusText(status));
        // Status below 3 means the player is not prepared yet.
        if (status < 3) {
            SinkLog.i(TAG, "start ignore");
            return;
        }
        changeStatus(4);
        // Both bars get the real duration here; until then createContainer left it at 0, so
        // updateSeekPosition placed the label at the left edge.
        if (this.mediaPlayer != null) {
            seekBar.setDuration(this.mediaPlayer.getDuration());
            miniProgressBar.setDuration(this.mediaPlayer.getDuration());
        }
        // 清除seek进度
        seekBar.setBufferProgress(0);
        // 移除seek结束消息
        handler.removeMessages(MSG_SEEK_END);
    }

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause " + getStatusText(status));
        if (status < 3) {
            SinkLog.i(TAG, "pause ignore");
            return;
        }
        // Status 6 shows the controls and the pause icon; the label is then pinned to the current
        // position because onChangePosition skips updates while paused.
        changeStatus(6);
        // 移除seek结束消息
        handler.removeMessages(MSG_SEEK_END);
        if (this.mediaPlayer != null) {
            // Example: position 65000 places the label from bar state and writes the formatted
            // position into currentTimeView.
            long currentPlayTime = mediaPlayer.getCurrentPosition();
            updateSeekPosition((int) currentPlayTime);
            currentTimeView.setText(CreateUtils.formatDuration(currentPlayTime));
        }
    }

    @Override
    public void startBuffering() {
        SinkLog.i(TAG, "startBuffering " + getStatusText(status));
        // Same preparation guard as start.
        if (status < 3) {
            SinkLog.i(TAG, "startBuffering ignore");
            return;
        }
        // Status 5 shows loading and restarts the 3 s hide timer.
        changeStatus(5);
    }

    @Override
    public void stopBuffering() {
        SinkLog.i(TAG, "stopBuffering");
    }

    @Override
    public void startSeek(int value) {
        SinkLog.i(TAG, "startSeek " + getStatusText(status));
        // Without a player this call changes nothing, not even the status.
        if (mediaPlayer != null) {
            if (status < 3) {
                SinkLog.i(TAG, "startSeek ignore");
                return;
            }
            changeStatus(7);

            // Cancels a pending seek end so it cannot arrive while a new seek is in progress.
            handler.removeMessages(MSG_SEEK_END);
        }
    }

    @Override
    public void setProgressPosition(int progress) {
        SinkLog.i(TAG, "setProgressPosition position: " + progress);
        seekBar.setBufferProgress(progress);
        showSeekPosition();
        updateSeekPosition(progress);
    }

    @Override
    public int getProgressPosition() {
        // A buffer progress above 0 means a seek target is pending and wins over play progress;
        // e.g. buffer 0, progress 42000 returns 42000. A target of exactly 0 reads as no target,
        // and a missing seekBar gives 0.
        int position = 0;
        if (seekBar != null) {
            if (seekBar.getBufferProgress() > 0) {
                SinkLog.i(TAG, "getProgressPosition getSecondProgress:" + seekBar.getBufferProgress());
                position = (int) seekBar.getBufferProgress();
            } else {
                SinkLog.i(TAG, "getProgressPosition getProgress:" + seekBar.getProgress());
                position = (int) seekBar.getProgress();
            }
        }

        return position;
    }

    @Override
    public void stopSeek(int arg1) {
        SinkLog.i(TAG, "stopSeek");
        // Remove-then-send keeps a single pending seek end; arg1 travels as the message's arg1
        // with arg2 set to -1.
        handler.removeMessages(MSG_SEEK_END);
        handler.sendMessageDelayed(
                handler.obtainMessage(MSG_SEEK_END, arg1, -1), SEEK_DELAY_MS);
    }

    @Override
    public void stop() {
        // Status 1 hides everything, and both pending messages are dropped so neither runs after
        // stop.
        SinkLog.i(TAG, "stop");
        // 重置为初始状态
        changeStatus(1);
        // 移除定时隐藏控制条的消息
        handler.removeMessages(MSG_HIDE_CONTROLS);
        // 移除seek结束的消息
        handler.removeMessages(MSG_SEEK_END);
    }

    @Override
    public void onChangePosition(int progress) {
        // Without a player or bar only the clock is refreshed.
        if (mediaPlayer == null || seekBar == null) {
            updateClock();
            return;
        }
        // 暂停状态下不更新进度
        if (status != 6) {
            // Both bars track the same position; the mini bar may be GONE but still updates.
            seekBar.setProgress(progress);
            miniProgressBar.setProgress(progress);
            // Duration is read lazily and re-read on each tick while it is 0 or less, so a player
            // reporting 0 early is picked up later.
            if (duration <= 0) {
                duration = mediaPlayer.getDuration();
                durationView.setText(CreateUtils.formatDuration(duration));
            }
            updateSeekPosition(progress);
        } else {
            SinkLog.i(TAG, "onChangePosition ignore," + getStatusText(status));
        }
        // Refreshed on every position tick, so the clock follows the minute while shown.
        updateClock();
    }

    @Override
    public void videoSizeChange(int videoWidth, int videoHeight) {
        SinkLog.i(TAG, "videoSizeChange");
    }

    @Override
    public void release() {
    }

    @Override
    public void updateShowProgress(int state) {
        // state 1 shows the mini bar; any other value hides it.
        SinkLog.i(TAG, "updateShowProgress " + state);
        if (miniProgressBar != null) {
            if (state == 1) {
                miniProgressBar.setVisibility(VISIBLE);
            } else {
                miniProgressBar.setVisibility(GONE);
            }
        }
    }

    /**
     * 状态切换
     */
    final void changeStatus(int newStatus) {
        // Status codes as set here: 1 from init and stop, 2 from setMediaPlayer, 3 from
        // onPrepared, 4 from start, 5 from startBuffering, 6 from pause, 7 from startSeek. status
        // is assigned only after the switch, so cases can compare against the old one; values
        // without a case only update status.
        SinkLog.i(TAG, "changeViewStatus status: " + getStatusText(status) + " to " + getStatusText(newStatus));

        switch (newStatus) {

            // Reset: controls slide away and the icon fades out.
            case 1:
                hideControls();
                hideStatusIcon();
                break;

            case 2:
                hideControls();
                showLoading();
                hideStatusIcon();
                break;

            // Prepared only dismisses the cover; nothing else in the overlay changes.
            case 3:
                UISession.getInstance().dismissMiCover(context);
                break;

            // 缓冲
            case 5:
                // 显示加载视图
                showLoading();
                // 重置定时隐藏
                scheduleHide(3000);
                hideStatusIcon();
                break;

            // 开始播放
            case 4:
                // A repeated start does not restart the hide timer.
                if (status == 4) {
                    SinkLog.i(TAG, "changeViewStatus to STATUS_START ignore");
                    break;
                }
                // Resuming from pause hides the controls at once (delay 0); any other entry hides
                // them after 3 s.
                if (status == 6) {
                    scheduleHide(0);
                } else {
                    scheduleHide(3000);
                }
                hideLoading();
                hideStatusIcon();
                break;

            // 暂停
            case 6:
                // Fade in the pause icon, then show the controls; scheduleHide after showControls
                // restarts the timer that showControls just cancelled.
                updateCoverImage(6);
                // 显示控制条
                showControls();
                hideLoading();
                scheduleHide(3000);
                break;

            // Controls stay up with no hide scheduled, and the seek label is hidden.
            case 9:
                UISession.getInstance().dismissMiCover(context);
                showControls();
                hideLoading();
                hideStatusIcon();
                hideSeekPosition();
                break;

            // seek
            case 7:
                // A repeated seek keeps the controls as they are.
                if (status == 7) {
                    SinkLog.i(TAG, "changeViewStatus to STATUS_SEEK ignore");
                    break;
                }
                // 显示控制条
                showControls();
                // 隐藏加载图标
                hideLoading();
                break;

            default:
                break;
        }
        // Stored after the switch, including for unhandled codes.
        status = newStatus;
    }

    /**
     * 重置自动隐藏
     */
    private void scheduleHide(int delayInMillis) {
        // Removing first keeps only one hide pending; a delay of 0 still runs later, through the
        // handler.
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_CONTROLS), delayInMillis);
    }

    /**
     * 隐藏所有控制条
     */
    final void hideControls() {
        // The panel slides down by its own height; the external player control view slides up past
        // the top by its height plus a margin of relative 23. Nothing happens before controlPanel
        // exists.
        if (controlPanel != null) {
            slideTo(controlPanel, controlPanel.getY(), controlPanel.getHeight());
            View miControlView = UISession.getInstance().getPlayerControlView();
            if (miControlView != null) {
                slideTo(miControlView, miControlView.getY(),
                        0 - miControlView.getHeight() - Utils.getRelativeWidth(23));
            }
            if (clockView != null) {
                clockView.setVisibility(GONE);
            }
        }
    }

    /**
     * 显示所有控制条
     */
    private void showControls() {
        // Must become visible before sliding because createContainer leaves the panel INVISIBLE.
        controlPanel.setVisibility(VISIBLE);

        slideTo(controlPanel, controlPanel.getHeight(), 0);
        View miControlView = UISession.getInstance().getPlayerControlView();
        if (miControlView != null) {
            miControlView.setVisibility(VISIBLE);
            slideTo(miControlView,
                    0 - miControlView.getHeight() - Utils.getRelativeWidth(23), 0);
        }
        // Cancelling the hide keeps the controls up until a caller schedules a new one.
        handler.removeMessages(MSG_HIDE_CONTROLS);

        if (clockView != null) {
            clockView.setVisibility(VISIBLE);
            updateClock();
        }
    }

    private void updateClock() {
        // Only a visible clock is updated; the 24-hour HH:mm text uses the default locale and time
        // zone, and any formatting error is logged, not thrown.
        if (clockView != null && clockView.getVisibility() == VISIBLE) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                Date currentTime = new Date(System.currentTimeMillis());
                clockView.setText(simpleDateFormat.format(currentTime));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    private void updateCoverImage(int type) {
        // The icon fades in for any type; only type 6 loads a new image, and only when
        // currentImageName is not "video_play".
        fadeAlpha(statusIcon, statusIcon.getAlpha(), 1);
        switch (type) {
            case 6:
                if ("video_play".equals(currentImageName)) {
                    break;
                }

                currentImageName = "pause";
                ImageLoader2.with(context)
                        .load(Resource.getImagePath(currentImageName))
                        .into(statusIcon);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏状态图标
     */
    private void hideStatusIcon() {
        // Fades from the current alpha, so a half-shown icon fades from where it is.
        fadeAlpha(statusIcon, statusIcon.getAlpha(), 0);
    }

    /**
     * 显示加载图标
     */
    private void showLoading() {
        SinkLog.i(TAG, "showLoadingView ");
        // Loading display is delegated to the UISession singleton.
        UISession.getInstance().show(context);
    }

    /**
     * 隐藏加载图标
     */
    private void hideLoading() {
        SinkLog.i(TAG, "hideLoadingView");
        UISession.getInstance().dismiss();
    }

    /**
     * 显示seek位置
     */
    private void showSeekPosition() {
        SinkLog.i(TAG, "showSeekPosition");
        // Made visible only from setProgressPosition.
        if (seekPositionView != null) {
            seekPositionView.setVisibility(VISIBLE);
        }
    }

    private void hideSeekPosition() {
        SinkLog.i(TAG, "hideSeekPosition");
        // INVISIBLE keeps the label's layout space, so seekBar, laid out ABOVE it, does not shift.
        if (seekPositionView != null) {
            seekPositionView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateSeekPosition(int progress) {
        // Without the label or bar the position is not shown.
        if (seekPositionView == null || seekBar == null) {
            SinkLog.w(TAG, "setSeekPosition ignore");
            return;
        }
        // The text comes from the argument, but the x position comes from the bar's own state.
        seekPositionView.setText(CreateUtils.formatDuration(progress));
        // The local duration shadows the field and reads the bar's duration instead.
        long duration = seekBar.getDuration();
        int x;
        // x = progress / duration * bar width; e.g. buffer 0, progress 25000, duration 100000,
        // width 1600 gives 400.
        if (duration > 0) {
            if (seekBar.getBufferProgress() > 0) {
                x = (int) (((float) seekBar.getBufferProgress() / duration) * seekBar.getWidth());
            } else {
                x = (int) (((float) seekBar.getProgress() / duration) * seekBar.getWidth());
            }
        } else {
            x = 0;
        }
        // Shifts by the bar's left margin and centres the label; with margin m and label width
        // 100: 400 + m - 50.
        x += Utils.getRelativeWidth(40) - seekPositionView.getWidth() / 2;
        // Clamped to [0, SCREEN_WIDTH - label width] so the label never leaves the screen.
        x = Math.max(0, Math.min(x, Utils.SCREEN_WIDTH - seekPositionView.getWidth()));
        seekPositionView.setX(x);
    }

    @Override
    public ViewGroup createContainer(Context context) {
        // The overlay fills its parent and does not take focus.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout container = new RelativeLayout(context);
        container.setBackgroundColor(Color.TRANSPARENT);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(container);

        // Bottom-aligned panel, relative 200 tall, that slides in and out as a unit.
        controlPanel = new RelativeLayout(context);

        RelativeLayout.LayoutParams controlPanelLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(200));
        controlPanelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(controlPanel, controlPanelLayoutParams);

        // Stretched background image behind the panel's controls.
        ImageView temp = new ImageView(context);
        temp.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(200));
        controlPanel.addView(temp, tempParams);
        ImageLoader2.with(context).load(Resource.getImagePath("player_controller")).into(temp);

        // Bottom-anchored label that the seek bar sits above; it starts hidden.
        seekPositionView = new TextView(this.context);
        seekPositionView.setText("00:00");
        seekPositionView.setId(Utils.generateViewId());
        seekPositionView.setTextColor(Color.parseColor("#4DA1FF"));
        seekPositionView.setGravity(Gravity.CENTER);
        seekPositionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        seekPositionView.setTypeface(Typeface.SANS_SERIF);
        RelativeLayout.LayoutParams seekPositionViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekPositionViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        seekPositionViewParams.bottomMargin = Utils.getRelativeWidth(30);
        controlPanel.addView(seekPositionView, seekPositionViewParams);
        hideSeekPosition();

        // Left and right margins of relative 40 match the offset updateSeekPosition adds to the
        // label's x.
        seekBar = new ProgressView(context);
        seekBar.setId(Utils.generateViewId());
        seekBar.setDuration(1000);
        seekBar.setFocusable(false);
        seekBar.setFocusableInTouchMode(false);
        seekBar.setTrackColor(Color.parseColor("#4fffffff"));
        seekBar.setBufferColor(Color.parseColor("#82ABFA"));
        seekBar.setProgressColor(Color.parseColor("#2F76FF"));
        RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(6));
        seekBarParams.addRule(RelativeLayout.ABOVE, seekPositionView.getId());
        seekBarParams.leftMargin = Utils.getRelativeWidth(40);
        seekBarParams.rightMargin = Utils.getRelativeWidth(40);
        controlPanel.addView(seekBar, seekBarParams);

        // Added to this view, not controlPanel, so it stays on screen while the panel is slid
        // away; hidden at start when the stored preference is 0.
        miniProgressBar = new ProgressView(context);
        miniProgressBar.setId(Utils.generateViewId());
        miniProgressBar.setDuration(1000);
        miniProgressBar.setFocusable(false);
        miniProgressBar.setFocusableInTouchMode(false);
        miniProgressBar.setTrackColor(Color.parseColor("#4fffffff"));
        miniProgressBar.setProgressColor(Color.parseColor("#2F76FF"));
        FrameLayout.LayoutParams miniProgressBarParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(6));
        miniProgressBarParams.gravity = Gravity.BOTTOM;
        addView(miniProgressBar, miniProgressBarParams);
        if (PreferenceStore.getMiShowProgress() == 0) {
            miniProgressBar.setVisibility(GONE);
        }

        // Right-aligned above seekBar; the "/" separator, currentTimeView and statusIcon chain
        // leftward from it with LEFT_OF, all bottom-aligned to it.
        durationView = new TextView(context);
        durationView.setId(Utils.generateViewId());
        durationView.setTextColor(Color.parseColor("#a9ffffff"));
        durationView.setGravity(Gravity.CENTER);
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(38));
        durationView.setTypeface(Typeface.SANS_SERIF);
        RelativeLayout.LayoutParams durationViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 靠右对齐
        durationViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        durationViewParams.addRule(RelativeLayout.ABOVE, seekBar.getId());
        durationViewParams.rightMargin = Utils.getRelativeWidth(48);
        durationViewParams.bottomMargin = Utils.getRelativeWidth(5);
        controlPanel.addView(durationView, durationViewParams);

        TextView textView = new TextView(this.context);
        textView.setId(Utils.generateViewId());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        textView.setText("/");
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.addRule(RelativeLayout.LEFT_OF, durationView.getId());
        textViewParams.rightMargin = Utils.getRelativeWidth(8);
        textViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, durationView.getId());
        controlPanel.addView(textView, textViewParams);

        currentTimeView = new TextView(context);
        currentTimeView.setId(Utils.generateViewId());
        currentTimeView.setTextColor(Color.parseColor("#efffffff"));
        currentTimeView.setGravity(Gravity.CENTER);
        currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        RelativeLayout.LayoutParams currentTimeViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        currentTimeViewParams.addRule(RelativeLayout.LEFT_OF, textView.getId());
        currentTimeViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, durationView.getId());
        currentTimeViewParams.rightMargin = textViewParams.rightMargin;
        controlPanel.addView(currentTimeView, currentTimeViewParams);

        // Local copy is stored into the statusIcon field below; fadeAlpha and updateCoverImage use
        // the field.
        ImageView statusIcon = new ImageView(this.context);
        RelativeLayout.LayoutParams durationIconViewParams = new RelativeLayout.LayoutParams(
                Utils.getRelativeWidth(32), Utils.getRelativeWidth(32));
        durationIconViewParams.addRule(RelativeLayout.LEFT_OF, currentTimeView.getId());
        durationIconViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, durationView.getId());
        durationIconViewParams.rightMargin = Utils.getRelativeWidth(6);
        durationIconViewParams.bottomMargin = Utils.getRelativeWidth(8);
        controlPanel.addView(statusIcon, durationIconViewParams);
        this.statusIcon = statusIcon;
        statusIcon.setColorFilter(Color.parseColor("#e0ffffff"));

        //右上角时钟
        clockView = new TextView(this.context);
        // Placed on the container, outside controlPanel, so sliding the panel does not move it;
        // hideControls and showControls toggle its visibility.
        clockView.setTextColor(Color.WHITE);
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(42));
        RelativeLayout.LayoutParams clockViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        clockViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clockViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        clockViewParams.rightMargin = clockViewParams.topMargin = Utils.getRelativeWidth(40);
        container.addView(clockView, clockViewParams);

        // Panel and external control view start INVISIBLE; showControls makes them visible.
        controlPanel.setVisibility(INVISIBLE);
        View miControlView = UISession.getInstance().getPlayerControlView();
        if (miControlView != null) {
            miControlView.setVisibility(INVISIBLE);
        }

        // Both time texts start at the formatted value of 0.
        duration = 0;
        currentTimeView.setText(CreateUtils.formatDuration(0));
        durationView.setText(CreateUtils.formatDuration(duration));
        seekBar.setProgressListener(seekListener);
        // Bar duration stays 0 until start sets the player's duration.
        seekBar.setDuration(0);

        return this;
    }

    private static void fadeAlpha(View view, float fromAlpha, float toAlpha) {
        AnimationBuilder.create()
                .target(view)
                .alpha(fromAlpha, toAlpha)
                .start();
    }

    private void slideTo(View view, float sourceY, float targetY) {
        // Skips the animation when translationY already equals targetY, so repeated show or hide
        // calls do not replay it; otherwise animates from sourceY to targetY over 300 ms.
        if (BigDecimal.valueOf(view.getTranslationY()).compareTo(
                BigDecimal.valueOf(targetY)) != 0) {
            AnimationBuilder.create()
                    .target(view)
                    .translationY(sourceY, targetY)
                    .duration(300)
                    .start();
        }
    }
}
