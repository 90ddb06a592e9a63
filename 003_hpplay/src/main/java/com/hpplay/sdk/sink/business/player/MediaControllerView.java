/*
 * Drives the on-screen playback controller that sits over the video: player callbacks move it
 * through numbered view states, and each state slides a bottom progress bar, a status icon, the
 * title and shared UISession views in or out. Most callbacks funnel into changeViewStatus, which
 * records the new status and picks what to show, hide or schedule for it. stop, pause, reset and
 * seekTo act only once status has reached 3 through start3. Playback ticks reach the bar through
 * onChangePosition and drag updates through setRotation, and the bar's listener then refreshes the
 * current-time label. Every scheduleAutoHide posts a HideProgressTask 3000 ms later, and any later
 * show of the bar cancels it.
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
import com.hpplay.sdk.sink.business.PlayerPositionListener;
import com.hpplay.sdk.sink.business.ContainerProvider;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.mediasource.MediaSourceManager;
import com.hpplay.sdk.sink.business.widget.ProgressListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.math.BigDecimal;

public class MediaControllerView extends BasePlayerView implements PlayerPositionListener,
        ContainerProvider {
    /**
     * Milliseconds passed to postDelayed for hideRunnable; each scheduleAutoHide call starts this
     * window again from zero.
     */
    public static final int HIDE_DELAY = 3000;
    private static final String TAG = "MediaControllerView";

    /**
     * The other statuses are plain literals in changeViewStatus; callbacks test status < 3 to
     * ignore events that arrive before start3 set status 3.
     */
    private static final int STATUS_INIT = 1;

    /**
     * Only scheduleAutoHide posts this, and it removes the previous post first, so at most one
     * hide is pending; showProgressView and showControls cancel it.
     */
    Runnable hideRunnable = new HideProgressTask(this);
    private Context context;
    private IMediaPlayer player;
    private ImageView statusIcon;
    private ImageView controllerBg;
    private TextView titleView;
    private RelativeLayout bottomBar;
    private ProgressView progressView;
    /**
     * Key of the image last loaded into statusIcon; it is checked before each load so the same
     * image is not loaded twice.
     */
    private String currentImageKey = "";
    /**
     * Player position when the drag began; setRotation compares against it to choose the forward
     * or rewind icon.
     */
    private int seekStartPosition = 0;
    /**
     * Player position when the loading overlay was last shown; onChangePosition leaves buffering
     * once playback moves 2000 ms away from it.
     */
    private int loadingPosition = 0;
    /**
     * Stays 0 until onChangePosition reads a positive duration from the player, which then also
     * fills durationView.
     */
    private int duration = 0;
    private int status = STATUS_INIT;
    /**
     * Guards showProgressView so a bar that is already shown does not replay its slide-in
     * animation.
     */
    private boolean progressShowing = false;
    /**
     * Guards showStatusView in the same way for the status icon; hideStatusView clears it.
     */
    private boolean statusShowing = false;
    /**
     * -1 means no target; while a target is set, setRotation leaves the progress bar where it is.
     */
    private int seekTarget = -1;

    TextView currentTimeView;
    private TextView durationView;

    private OutParameters outParameters;

    public MediaControllerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
        this.context = context;
        this.outParameters = outParameters;
        init(context);
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        createContainer(context);
        changeViewStatus(STATUS_INIT);
    }

    @Override
    public void setMediaPlayer(IMediaPlayer player) {
        SinkLog.i(TAG, "prepare");
        this.player = player;
        // Status 2 builds the loading overlay, and showLoadingView reads the player's position, so
        // the player is stored before this call.
        changeViewStatus(2);
    }

    @Override
    public void start3() {
        SinkLog.i(TAG, "prepared");
        // Clears any seek target left from an earlier drag so setRotation moves the progress bar
        // again.
        seekTarget = -1;
        changeViewStatus(3);
    }

    @Override
    public void stop() {
        SinkLog.i(TAG, "start " + getStatusText(status));
        if (status < 3) {
            SinkLog.i(TAG, "start ignore");
        } else {
            // Status 4 shows the bar and the status icon and arms auto-hide; the player's duration
            // then sets the bar's range, replacing the 0 set in createContainer.
            changeViewStatus(4);
            if (player != null) {
                progressView.setDuration(player.getDuration());
            }
        }
    }

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause " + getStatusText(status));
        if (status < 3) {
            SinkLog.i(TAG, "pause ignore");
        } else {
            changeViewStatus(6);
        }
    }

    @Override
    public void reset() {
        SinkLog.i(TAG, "startBuffering " + getStatusText(status));
        if (status < 3) {
            SinkLog.i(TAG, "startBuffering ignore");
        } else {
            // Status 5 shows the loading overlay and records the current position as
            // loadingPosition for onChangePosition.
            changeViewStatus(5);
        }
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "stopBuffering");
    }

    @Override
    public void seekTo(int position) {
        SinkLog.i(TAG, "startSeek " + getStatusText(status));
        if (player != null) {
            if (status < 3) {
                SinkLog.i(TAG, "startSeek ignore");
            } else {
                // The player is held still while the user drags; setDisplayMode later seeks to the
                // target or restarts playback.
                player.pause();
                // The position before the drag is the reference that setRotation uses to tell
                // forward from backward.
                seekStartPosition = player.getCurrentPosition();
                if (Feature.isHisiDongle()) {// 记录拖动目标，到达前不更新进度
                    seekTarget = position;
                }
                changeViewStatus(7);
            }
        }
    }

    @Override
    public void setRotation(int position) {
        // For example, with seekStartPosition 10000, position 12000 gives 1 (forward) and 8000 or
        // 10000 gives 2.
        int direction = position > seekStartPosition ? 1 : 2;

        // On a dongle with target 30000, updates for 20000 and 25000 leave the bar alone, and the
        // update for exactly 30000 clears the target and moves the bar.
        if (seekTarget > 0) {
            if (position == seekTarget) {
                seekTarget = -1;
            }
        }
        if (seekTarget == -1) {
            progressView.setProgress(position);
        }
        // Forward drags show the fast-forward icon; otherwise the play icon appears only when
        // position equals duration - 5000 exactly (55000 for a 60000 ms media), and the rewind
        // icon in every other case.
        if (direction == 1) {
            if (!"video_seek_ff".equals(currentImageKey)) {
                currentImageKey = "video_seek_ff";
                ImageLoader2.with(context)
                        .load(Resource.getImagePath(currentImageKey))
                        .fit().into(statusIcon);
            }
        } else {
            if (player != null && position == player.getDuration() - 5000) {   //距结尾 5 秒处显示播放图标
                if (!"video_play".equals(currentImageKey)) {
                    currentImageKey = "video_play";
                    ImageLoader2.with(context)
                            .load(Resource.getImagePath(currentImageKey))
                            .fit().into(statusIcon);
                }
            } else {
                if (!"video_seek_rew".equals(currentImageKey)) {
                    currentImageKey = "video_seek_rew";
                    ImageLoader2.with(context)
                            .load(Resource.getImagePath(currentImageKey))
                            .fit().into(statusIcon);
                }
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns the bar's progress, not the player's, so during a drag it reports the dragged
        // position.
        return progressView != null ? (int) progressView.getProgress() : 0;
    }

    @Override
    public void setDisplayMode(int position) {
        SinkLog.i(TAG, "stopSeek");
        if (player != null) {
            // For example, 42000 seeks the player there; 0 or less resumes it through start()
            // after the pause that seekTo made.
            if (position > 0) {
                player.seekTo(position);
            } else {
                player.start();
            }
        }
    }


    @Override
    public void showControls() {
        SinkLog.i(TAG, "stop");
        // Status 9 hides the bar and the loading overlay; removing hideRunnable afterwards keeps a
        // pending hide from running the slide-out again.
        changeViewStatus(9);
        removeCallbacks(hideRunnable);
    }

    @Override
    public void onChangePosition(int currentPosition) {// 非seek触发的进度变化

        if (player == null) {
            return;
        }
        if (progressView == null) {
            return;
        }
        // While paused or dragging, the bar shows a held or user-set position, so player ticks
        // must not overwrite it.
        if (status == 6) {
            return;
        }
        if (status == 7) {
            return;
        }

        int mediaPlayerCurrent = player.getCurrentPosition();
        progressView.setProgress(mediaPlayerCurrent);
        // For example, loadingPosition 30000 and a current position of 32100 differ by 2100, so
        // stop() moves the view to status 4 and the overlay is dismissed.
        if (status == 5) {
            if (Math.abs(mediaPlayerCurrent - loadingPosition) >= 2000) {
                SinkLog.i(TAG, "onChangePosition trig start, " + loadingPosition + "/" + mediaPlayerCurrent);
                stop();
            }
        }
        // The duration is read once it is positive; while the player reports 0 or less, it is read
        // again on every tick.
        if (duration <= 0) {
            duration = player.getDuration();
            durationView.setText(CreateUtils.formatDuration(duration));
        }
    }

    @Override
    public void setSize(int width, int height) {
        SinkLog.i(TAG, "videoSizeChange mWidth " + width + "  mHeight " + height);
    }

    @Override
    public void setDecodeMode(int decodeMode) {
        SinkLog.i(TAG, "updateShowProgress");
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Every key event is reported as consumed, and none of them does anything here.
        return true;
    }

    @Override
    public void hideControls() {
        // Only refreshes the shared overlay texts: the casting tip while status is 2 and there is
        // no media title, and the loading tip (plus the menu tip when cloud AC is on) while status
        // is 5.
        if (status == 2) {
            if (outParameters == null || TextUtils.isEmpty(outParameters.mediaTitle)) {
                if (UISession.getInstance().getTitleView() != null) {
                    UISession.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
                }
            }
        }
        if (status == 5) {
            if (UISession.getInstance().getTitleView() != null) {
                UISession.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_loading"));
            }
            if (UISession.getInstance().getContentView() != null) {
                if (CloudSwitch.getInstance().isCloudAcEnabled()) {
                    UISession.getInstance().getContentView().setText(Resource.getString("player_loading_tip_menu"));
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SinkLog.i(TAG, "onTouchEvent");
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                // A tap while paused re-enters status 6 to bring the bar back; while playing it
                // re-enters 4, dismisses loading and restarts the 3000 ms hide.
                if (status == 6) {
                    changeViewStatus(6);
                } else if (status == 4) {
                    changeViewStatus(4);
                    showProgressView();
                    hideLoadingView();
                    scheduleAutoHide();
                }
                break;
            default:
                break;
        }
        // The base class still receives the event after the status handling.
        return super.onTouchEvent(event);
    }

    private void changeViewStatus(int status) {
        // Kept so a repeated status 9 can be recognised and ignored below.
        int originStatus = this.status;
        SinkLog.i(TAG, "changeViewStatus status " + getStatusText(this.status) + " to " + getStatusText(status));
        // Must be worked out before this.status is overwritten; a pause that directly follows a
        // seek keeps the bar on screen without auto-hide.
        boolean isSeekToPause = this.status == 7
                && status == 6;
        this.status = status;
        switch (status) {
            case STATUS_INIT:
                break;
            case 2: // prepare
                String subTitle = null;
                // The subtitle is built only when the cloud switch allows it; the media name is
                // looked up by the current play URL.
                if (CloudSwitch.getInstance().isMsShow()) {
                    String mediaName = MediaSourceManager.getInstance().params.get(outParameters.getPlayUrl());
                    String deviceName = DeviceUtils.getSourceDeviceName(outParameters.sourceDeviceName,
                            outParameters.sourceDeviceType, outParameters.castType, outParameters.protocol);
                    String deviceNameReplace = Resource.getString("source_device_is_playing");
                    if (!TextUtils.isEmpty(mediaName) || !TextUtils.isEmpty(deviceName)) {
                        // With both names, both placeholders are filled; with only one, the
                        // missing one becomes "" and the "上" and "on " fragments are removed from
                        // the template.
                        if (!TextUtils.isEmpty(mediaName) && !TextUtils.isEmpty(deviceName)) {
                            subTitle = deviceNameReplace.replace("__MEDIA__", mediaName).replace("__NAME__", deviceName);
                        } else {
                            if (TextUtils.isEmpty(deviceName)) {
                                deviceName = "";
                            }
                            if (TextUtils.isEmpty(mediaName)) {
                                mediaName = "";
                            }
                            subTitle = deviceNameReplace.replace("__NAME__", deviceName).replace("上", "")
                                    .replace("on ", "").replace("__MEDIA__", mediaName);
                        }
                    }
                }
                // Without a media title, the casting tip is shown as the overlay title instead.
                if (outParameters == null || TextUtils.isEmpty(outParameters.mediaTitle)) {
                    showLoadingView(Resource.getString("player_loading_tip_casting"), null, subTitle);
                } else {
                    showLoadingView(outParameters.mediaTitle, null, subTitle);
                }
                hideStatusView();
                break;
            case 3: // prepared
                break;
            case 4: // start
                // When the TCL rotate animation applies, the bar stays hidden and the status icon
                // slides away; otherwise both are shown, with the pause image.
                boolean tcl = SinkUtils.isSupportTCLAnimation(Preference.getInstance().getRotatePlan(), outParameters);
                if (!tcl) {
                    showProgressView();
                }
                // LETV devices get a transparent background while playing; status 9 sets it back
                // to opaque black.
                if (Feature.isLETV()) {
                    setBackgroundColor(0x00000000);
                }
                // showProgressView cancels hideRunnable, so scheduling must come after it or the
                // bar would never auto-hide.
                scheduleAutoHide();
                hideLoadingView();
                if (tcl) {
                    hideStatusView();
                } else {
                    showStatusView(status);
                }
                break;
            case 5: // buffering start
                // The bar is left to auto-hide behind the loading overlay after 3000 ms.
                showLoadingView(Resource.getString("player_loading_tip_loading"));
                scheduleAutoHide();
                break;
            case 6: // pause
                showStatusView(6);
                showProgressView();
                hideLoadingView();
                SinkLog.i(TAG, "STATUS_PAUSE isSeekToPause：" + isSeekToPause);
                // Auto-hide applies only when the "show progress when paused" preference is off
                // and the pause did not come straight from a seek.
                if (!PreferenceStore.isShowProgressWhenPaused() && !isSeekToPause) {
                    scheduleAutoHide();
                }
                break;
            case 7: // seek start
                // No auto-hide is scheduled here, and showProgressView cancels any pending one, so
                // the bar stays up for the whole drag.
                showStatusView(7);
                showProgressView();
                hideLoadingView();
                break;
            case 9: // stop
                // A repeated stop is skipped so the hide animations and the background change do
                // not run twice.
                if (originStatus == status) {
                    SinkLog.w(TAG, "changeViewStatus ignore, already stop");
                } else {
                    if (Feature.isLETV()) {
                        setBackgroundColor(0xff000000);
                    }
                    hideProgressView();
                    hideLoadingView();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The bar is shown before auto-hide is scheduled, because showProgressView cancels any pending
     * hide.
     */
    public void onSingleClick() {
        SinkLog.i(TAG, "handleSingleClick");
        showProgressView();
        scheduleAutoHide();
        showStatusView(status);
    }

    private void scheduleAutoHide() {
        // Removing before posting means a burst of calls leaves one hide, 3000 ms after the last
        // call.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    /**
     * Package-visible so HideProgressTask can call it; the status icon stays on screen while
     * paused so the play image remains visible.
     */
    final void hideProgressView() {
        SinkLog.i(TAG, "hideProgressView");
        progressShowing = false;
        if (bottomBar != null) {
            if (status != 6) {
                hideStatusView();
            }
            animateTranslationY(bottomBar, bottomBar.getY(),
                    bottomBar.getHeight());
            if (controllerBg != null) {
                animateTranslationY(controllerBg, controllerBg.getY(),
                        controllerBg.getHeight());
            }
            View controlView = UISession.getInstance().getPlayerControlView();
            // The control view is faded and hidden only when running on the main thread.
            if(controlView != null &&
                    Looper.myLooper() == Looper.getMainLooper()){
                controlView.clearAnimation();
                animateAlpha(controlView, controlView.getAlpha(), 0);
                controlView.setVisibility(View.INVISIBLE);
            }

            View subtitleView = UISession.getInstance().getPlayerSubtitleView();
            if (subtitleView != null) {
                // The subtitle slides down by its own height plus a relative 157; showProgressView
                // brings it back to 0.
                animateTranslationY(subtitleView, 0,
                        subtitleView.getHeight() + Utils.getRelativeWidth(157));
            }

            animateAlpha(titleView, titleView.getAlpha(), 0);
            BusinessEntity entity = UISession.getInstance().getBusinessEntity();
            if (entity != null) {
                // The back view is detached while the bar is hidden; showProgressView attaches it
                // again.
                entity.removeBackView(UISession.getInstance().getBackView());
            }
        }
    }

    private void showProgressView() {
        SinkLog.i(TAG, "showProgress " + progressShowing);
        // The slide-in runs only from the hidden state; the steps after this block run on every
        // call.
        if (!progressShowing) {
            progressShowing = true;
            animateTranslationY(bottomBar, bottomBar.getHeight(), 0);
            if (controllerBg != null) {
                animateTranslationY(controllerBg, controllerBg.getHeight(), 0);
            }
            View controlView = UISession.getInstance().getPlayerControlView();
            if(controlView != null){
                controlView.clearAnimation();
                animateAlpha(controlView, controlView.getAlpha(), 1);
                controlView.setVisibility(View.VISIBLE);
            }

            View subtitleView = UISession.getInstance().getPlayerSubtitleView();
            if (subtitleView != null) {
                animateTranslationY(subtitleView, subtitleView.getHeight() +
                        Utils.getRelativeWidth(101), 0);
            }

            animateAlpha(titleView, titleView.getAlpha(), 1);

        } else {
            SinkLog.i(TAG, "showProgress ignore, progress is showing");
        }
        // Any show cancels a pending hide, even when the bar was already visible; callers that
        // want auto-hide must schedule it afterwards.
        removeCallbacks(hideRunnable);
        if (UISession.getInstance().getBusinessEntity() != null) {
            UISession.getInstance().getBusinessEntity().addBackView(UISession.getInstance().getBackView());
        }
    }

    private void showStatusView(int status) {
        // The icon slides in only once, but its image is refreshed on every call.
        if (!statusShowing) {
            statusShowing = true;
            statusIcon.setVisibility(View.VISIBLE);
            animateTranslationY(statusIcon, statusIcon.getY(), 0);
        } else {
            SinkLog.i(TAG, "showStatusView ignore, status is showing");
        }
        updateStatusImage(status);// 更新图片状态
    }

    private void updateStatusImage(int status) {
        // Status 4 shows the pause image and 6 shows the play image; 7 keeps whatever icon
        // setRotation last loaded.
        switch (status) {
            case 4: // start
                if (!"video_pause".equals(currentImageKey)) {
                    currentImageKey = "video_pause";
                    ImageLoader2.with(context)
                            .load(Resource.getImagePath(currentImageKey))
                            .fit().into(statusIcon);
                }
                break;
            case 6: // pause
                if (!"video_play".equals(currentImageKey)) {
                    currentImageKey = "video_play";
                    ImageLoader2.with(context)
                            .load(Resource.getImagePath(currentImageKey))
                            .fit().into(statusIcon);
                }
                break;
            case 7: // seek start
                break;
            default:
                break;
        }
    }

    private void hideStatusView() {
        statusShowing = false;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusIcon
                .getLayoutParams();
        // For example, with a 96 px icon and a 31 px bottom margin, translationY becomes 127,
        // which moves the icon fully below its parent's bottom edge.
        int height = statusIcon.getHeight();
        float y = params.bottomMargin + height;
        animateTranslationY(statusIcon, statusIcon.getY(), y);
    }

    private void showLoadingView(String title) {
        // The menu tip is added as content only when cloud AC is enabled.
        showLoadingView(title,
                CloudSwitch.getInstance().isCloudAcEnabled() ? Resource.getString("player_loading_tip_menu") : null);
    }

    private void showLoadingView(String title, String content) {
        showLoadingView(title, content, null);
    }

    private void showLoadingView(String title, String content, String subTitle) {
        SinkLog.i(TAG, "showLoadingView");
        UISession.getInstance().show(context, title, content, subTitle);
        // Any exception here, including a player that is still null, leaves loadingPosition at 0.
        try {
            loadingPosition = player.getCurrentPosition();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            loadingPosition = 0;
        }
    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UISession.getInstance().dismiss();
    }

    @Override
    public ViewGroup createContainer(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The overlay and its children are made non-focusable.
        setFocusable(false);
        setFocusableInTouchMode(false);
        RelativeLayout container = new RelativeLayout(context);
        container.setBackgroundColor(Color.TRANSPARENT);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(container);

        // 自定义视频控制栏 开始=================================
        // status icon
        statusIcon = new ImageView(context);
        // The icon stays invisible until showStatusView first reveals it.
        statusIcon.setVisibility(View.INVISIBLE);
        statusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        statusIcon.setFocusable(false);
        statusIcon.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(96),
                Utils.getRelativeWidth(96));
        lp.leftMargin = Utils.getRelativeWidth(44);
        lp.bottomMargin = Utils.getRelativeWidth(31);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(statusIcon, lp);
        // Recording the key means the first updateStatusImage(4) does not load the same pause
        // image again.
        currentImageKey = "video_pause";
        ImageLoader2.with(this.context)
                .load(Resource.getImagePath(currentImageKey))
                .fit().into(statusIcon);
        controllerBg = new ImageView(context);
        controllerBg.setScaleType(ImageView.ScaleType.FIT_XY);
        lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(200));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(controllerBg, lp);

        ImageLoader2.with(context)
                .load(Resource.getImagePath("player_controller"))
                .into(controllerBg);
        bottomBar = new RelativeLayout(context);
        bottomBar.setBackgroundColor(Color.TRANSPARENT);
        bottomBar.setId(Utils.generateViewId());
        lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(200));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.leftMargin = Utils.getRelativeWidth(150);
        container.addView(bottomBar, lp);
        // The bar starts at the screen height, below the visible area, until showProgressView
        // animates its translationY to 0.
        bottomBar.setY(Utils.SCREEN_HEIGHT);
        currentTimeView = new TextView(context);
        currentTimeView.setId(Utils.generateViewId());
        currentTimeView.setTextColor(Color.WHITE);
        currentTimeView.setGravity(Gravity.CENTER);
        currentTimeView.setBackgroundColor(Color.TRANSPARENT);
        currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(31));
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        currentTimeView.setMinWidth(Utils.getRelativeWidth(130));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = Utils.getRelativeWidth(57);
        bottomBar.addView(currentTimeView, lp);
        // duration
        durationView = new TextView(context);
        durationView.setId(Utils.generateViewId());
        durationView.setTextColor(Color.WHITE);
        durationView.setGravity(Gravity.CENTER);
        durationView.setBackgroundColor(Color.TRANSPARENT);
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(31));
        lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        durationView.setMinWidth(Utils.getRelativeWidth(130));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.rightMargin = Utils.getRelativeWidth(39);
        lp.bottomMargin = Utils.getRelativeWidth(57);
        bottomBar.addView(durationView, lp);
        // progress
        progressView = new ProgressView(context);
        progressView.setDuration(1000);
        progressView.setFocusable(false);
        progressView.setFocusableInTouchMode(false);
        progressView.setThumb(Resource.getBitmap("video_anchor"));
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                Utils.getRelativeWidth(60));
        // The progress bar spans the space between the two time labels, which is why both labels
        // got ids above.
        lp.addRule(RelativeLayout.RIGHT_OF, currentTimeView.getId());
        lp.addRule(RelativeLayout.LEFT_OF, durationView.getId());
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        lp.bottomMargin = Utils.getRelativeWidth(45);
        bottomBar.addView(progressView, lp);
        bottomBar.setClipChildren(false);
        bottomBar.setClipToPadding(false);
        titleView = new TextView(this.context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxWidth(Utils.getScreenWidth(this.context) / 2);
        if (outParameters != null && outParameters.mediaTitle != null) {
            titleView.setText(outParameters.mediaTitle);
        }
        titleView.setMaxEms(0x000E);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(Utils.getRelativeWidth(10), Utils.getRelativeWidth(10), Utils.getRelativeWidth(20), 0);
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title sits above bottomBar, pulled down by a negative margin; it starts fully
        // transparent and fades in and out with the bar.
        lp.addRule(RelativeLayout.ABOVE, bottomBar.getId());
        lp.leftMargin = Utils.getRelativeWidth(44);
        lp.bottomMargin = -Utils.getRelativeWidth(43);
        container.addView(titleView, lp);
        titleView.setAlpha(0);
        // 自定义视频控制栏 结束=================================
        duration = 0;
        currentTimeView.setText(CreateUtils.formatDuration(0));
        durationView.setText(CreateUtils.formatDuration(duration));
        // Field initializers have already run by the time the constructor calls init, so
        // progressListener is set here.
        progressView.setProgressListener(progressListener);
        progressView.setDuration(0);
        return this;
    }

    private void animateAlpha(View view, float startY, float endY) {
        // Fades the view's alpha from startY to endY.
        AnimationBuilder.create()
                .target(view)
                .alpha(startY, endY)
                .start();

    }

    private void animateTranslationY(View view, float startY, float endY) {
        // The exact BigDecimal comparison skips views already at endY; startY is not used, and the
        // 300 ms animation starts from the view's current translation.
        if (BigDecimal.valueOf(view.getTranslationY()).compareTo(BigDecimal.valueOf(endY)) != 0) {
            view.animate()
                    .translationY(endY)
                    .setDuration(300)
                    .start();
        }
    }

    public boolean handleTouch(MotionEvent event) {
        // Reports whether the touch falls on the status icon, using the base class check.
        return super.isTouchInside(event, statusIcon);
    }

    /**
     * Writes each progress change into currentTimeView.
     */
    private ProgressListener progressListener = new ProgressChangeListener(this);


}
