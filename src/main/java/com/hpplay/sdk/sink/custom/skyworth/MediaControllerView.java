/*
 * Builds a full-screen playback overlay and keeps it in step with the player: a top bar holds a
 * clock, and a bottom bar holds a play/pause icon, the current time, a progress bar and the
 * duration. The lifecycle callbacks prepare, prepared, start, pause, startSeek, startBuffering and
 * stop route through changeStatus. changeStatus slides the bars in or out, shows or hides the
 * loading view and the play icon, and then records the integer status that later callbacks test.
 * Timed work, an auto-hide after 3000 ms and a debounced seek after 500 ms, is posted to a
 * main-looper handler and run by ControllerHandlerCallback. prepare must come first: until it
 * supplies the player, position updates and seeks are dropped, and start, pause, startBuffering
 * and startSeek do nothing while the status is below 3.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.IView;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.widget.OnProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaControllerView extends AbsControllerView implements IView, PlayerPositionReader.OnChangeListener {
    private final String logTag = "SkyworthDongle_MediaControllerView";
    /**
     * These codes must match the literal case labels 1 and 2 that ControllerHandlerCallback
     * switches on.
     */
    private static final int MSG_HIDE_CONTROLS = 1;
    private static final int MSG_DELAY_START = 2;
    // Delay before the controls hide automatically
    private static final int AUTO_HIDE_DELAY_MS = 3000;
    // Delay to send seek request to media player
    public static final int SEEK_DELAY_MS = 500;

    private Context context;
    /**
     * Bound to the main looper, so hide and delayed-start messages run on the UI thread that owns
     * these views.
     */
    private LBHandler handler;


    private ImageView playPauseIcon;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private ProgressView progressView;
    private TextView durationView;
    /**
     * Package-private so ControllerProgressListener can write the formatted position into it.
     */
    TextView currentTimeView;
    private TextView clockView;

    /**
     * Null until prepare stores it; package-private because ControllerHandlerCallback calls seekTo
     * on it directly.
     */
    IMediaPlayer mediaPlayer;
    /**
     * Stays 0 until onChangePosition reads a positive duration from the player; while it is 0 or
     * less, each position update asks the player again.
     */
    private int duration = 0;

    // 1 stopped, 2 preparing, 3 prepared, 4 started, 5 buffering, 6 paused, 7 seeking, 9 error
    private int status = 1;
    /**
     * Name of the image last loaded into playPauseIcon, so updatePlayIcon reloads only when the
     * wanted image changes; the initial value matches neither image name, so the first call always
     * loads.
     */
    private String currentIconName = "";

    private OnProgressChangeListener progressChangeListener;

    public MediaControllerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
        handler = new LBHandler(Looper.getMainLooper(), logTag, new ControllerHandlerCallback(this));
        progressChangeListener = new ControllerProgressListener(this);
        // The listener must already exist here, because makeView registers progressChangeListener
        // on the progress bar and would otherwise register null.
        init(context);
    }

    private void init(Context context) {
        // Assigned before makeView because several views there are built from this field rather
        // than from the parameter.
        this.context = context;
        makeView(context);
    }

    /**
     * Every key event is reported as handled by returning true, with no action taken on it.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return true;
    }

    @Override
    public ViewGroup makeView(final Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams rootParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParam);
        this.addView(rootLayout);

        // ---------------------------------------------------------------------------------------
        // Top Controls
        // ---------------------------------------------------------------------------------------
        topLayout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams topLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(110));
        rootLayout.addView(topLayout, topLayoutParam);

        // ---------------------------------------------------------------------------------------
        // Top background
        // ---------------------------------------------------------------------------------------
        ImageView topBackground = new ImageView(context);
        topBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams topBackgroundParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(110));
        topLayout.addView(topBackground, topBackgroundParam);
        ImageProxy.with(context).load(Resource.getImagePath("skyworth_dongle_player_controller_top")).into(topBackground);

        // ---------------------------------------------------------------------------------------
        // Clock
        // ---------------------------------------------------------------------------------------
        clockView = new TextView(this.context);
        clockView.setTextColor(Color.WHITE);
        clockView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        RelativeLayout.LayoutParams clockLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        clockLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Pins the clock to the top-right corner with equal top and right margins.
        clockLayoutParam.topMargin = clockLayoutParam.rightMargin = Utils.getRelativeWidth(36);
        topLayout.addView(clockView, clockLayoutParam);

        // ---------------------------------------------------------------------------------------
        // Bottom Controls
        // ---------------------------------------------------------------------------------------
        bottomLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(102));
        bottomLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(bottomLayout, bottomLayoutParam);

        // ---------------------------------------------------------------------------------------
        // Bottom background
        // ---------------------------------------------------------------------------------------
        ImageView bottomBackground = new ImageView(context);
        bottomBackground.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams bottomBackgroundParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(360));
        bottomLayout.addView(bottomBackground, bottomBackgroundParam);
        ImageProxy.with(context).load(Resource.getImagePath("skyworth_dongle_player_controller_bottom")).into(bottomBackground);

        // ---------------------------------------------------------------------------------------
        // Play/pause icon
        // ---------------------------------------------------------------------------------------
        ImageView stepPlayPauseButton = new ImageView(this.context);
        // The generated id lets currentTimeView be placed RIGHT_OF this icon.
        stepPlayPauseButton.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams stepPlayPauseButtonParam = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(30), Utils.getRelativeWidth(36));
        stepPlayPauseButtonParam.topMargin = Utils.getRelativeWidth(35);
        stepPlayPauseButtonParam.leftMargin = Utils.getRelativeWidth(80);
        bottomLayout.addView(stepPlayPauseButton, stepPlayPauseButtonParam);
        // Kept so updatePlayIcon and hidePlayIcon can later change its image and alpha.
        playPauseIcon = stepPlayPauseButton;

        // ---------------------------------------------------------------------------------------
        // Current time position in media playing
        // ---------------------------------------------------------------------------------------
        currentTimeView = new TextView(context);
        currentTimeView.setId(Utils.generateViewId());
        currentTimeView.setTextColor(Color.parseColor("#efffffff"));
        currentTimeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        currentTimeView.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams currentTimeParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        currentTimeParam.topMargin = Utils.getRelativeWidth(36);
        currentTimeParam.leftMargin = Utils.getRelativeWidth(33);
        currentTimeParam.addRule(RelativeLayout.RIGHT_OF, stepPlayPauseButton.getId());
        bottomLayout.addView(currentTimeView, currentTimeParam);

        // ---------------------------------------------------------------------------------------
        // Duration of media playing
        // ---------------------------------------------------------------------------------------
        durationView = new TextView(context);
        durationView.setId(Utils.generateViewId());
        durationView.setTextColor(Color.parseColor("#efffffff"));
        durationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        durationView.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams durationTimeParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        durationTimeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        durationTimeParam.topMargin = Utils.getRelativeWidth(36);
        durationTimeParam.rightMargin = Utils.getRelativeWidth(80);
        bottomLayout.addView(durationView, durationTimeParam);

        // ---------------------------------------------------------------------------------------
        // Progress for media playing
        // ---------------------------------------------------------------------------------------
        RelativeLayout.LayoutParams seekParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        seekParam.addRule(RelativeLayout.RIGHT_OF, currentTimeView.getId());
        seekParam.topMargin = Utils.getRelativeWidth(2);
        seekParam.leftMargin = seekParam.rightMargin = Utils.getRelativeWidth(30);

        progressView = new ProgressView(context);
        progressView.setId(Utils.generateViewId());
        progressView.setMax(100L);
        progressView.setFocusable(false);
        progressView.setFocusableInTouchMode(false);
        progressView.setAnchor(Resource.getImageBitmap("skyworth_dongle_video_anchor"));
        progressView.setBackgroundColor(Color.parseColor("#5b5865"));
        progressView.setSecondaryProgressColor(Color.parseColor("#7b8287"));
        progressView.setProgressColor(Color.parseColor("#f57c23"));
        RelativeLayout.LayoutParams progressBarParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(14));
        progressBarParam.topMargin = Utils.getRelativeWidth(47);
        progressBarParam.leftMargin = progressBarParam.rightMargin = Utils.getRelativeWidth(30);
        // Anchoring between currentTimeView and durationView makes the bar stretch over the width
        // the two labels leave.
        progressBarParam.addRule(RelativeLayout.RIGHT_OF, currentTimeView.getId());
        progressBarParam.addRule(RelativeLayout.LEFT_OF, durationView.getId());
        bottomLayout.addView(progressView, progressBarParam);

        // Resets both labels to a zero time; onChangePosition fills in the real duration later.
        duration = 0;
        currentTimeView.setText(CreateUtils.generateTime(0L));
        durationView.setText(CreateUtils.generateTime(duration));
        progressView.setOnIndicatorChangeListener(progressChangeListener);
        // Overrides the earlier max of 100: the bar keeps max 0 until start() sets it to the
        // player's duration, and updateProgressUi skips its branch while max is 0.
        progressView.setMax(0L);
        return this;
    }

    @Override
    public void onChangePosition(int position) {
        // Updates are dropped until prepare supplies a player; while paused (status 6), the bar
        // stays where pause() left it, so late ticks cannot move it.
        if (mediaPlayer == null || progressView == null) return;
        if (status != 6) {
            progressView.setProgress(position);
            // Duration is read lazily: if the player reports 0 at the first tick, the check
            // repeats on each later tick until a positive value arrives.
            if (duration <= 0) {
                duration = mediaPlayer.getDuration();
                durationView.setText(CreateUtils.generateTime(duration));
            }
            updateProgressUi(position);
        } else {
            SinkLog.i(logTag, "onChangePosition ignore," + formatState(status));
        }
    }

    @Override
    public void prepare(IMediaPlayer player) {
        SinkLog.i(logTag, "prepare");
        this.mediaPlayer = player;
        // Status 2 hides the bars and the play icon and shows the loading view, which stays up
        // until start or pause hides it.
        changeStatus(2);
    }

    @Override
    public void prepared() {
        // Status 3 only calls UILife's dismissMiCover, but it is also the threshold that start,
        // pause, startBuffering and startSeek require.
        changeStatus(3);
    }

    @Override
    public void videoSizeChange(int width, int height) {

    }

    @Override
    public void start() {
        SinkLog.i(logTag, "start " + formatState(status));
        // Calls in status 1 or 2 are dropped, so a start reported before prepared cannot show the
        // icon or schedule a hide.
        if (status < 3) {
            SinkLog.i(logTag, "start ignore");
            return;
        }
        changeStatus(4);
        if (mediaPlayer != null) {
            // The bar's max becomes the player's duration, so progress and seek positions share
            // the player's position units.
            progressView.setMax(mediaPlayer.getDuration());
        }
        // Clearing the secondary progress makes getProgressPosition fall back to the played
        // position once playback runs.
        progressView.setSecondaryProgress(0L);

        // Cancels a delayed start queued by stopSeek, so it cannot seek again after playback has
        // already started.
        handler.removeMessages(MSG_DELAY_START);
    }

    @Override
    public void pause() {
        SinkLog.i(logTag, "pause " + formatState(status));
        if (status < 3) {
            SinkLog.i(logTag, "pause ignore");
            return;
        }
        // Status 6 shows the bars with the play image and schedules their hide after 3000 ms.
        changeStatus(6);

        // Drops any pending delayed start, so a queued seek cannot reposition the player or mark
        // it started after the pause.
        handler.removeMessages(MSG_DELAY_START);

        if (mediaPlayer != null) {
            // onChangePosition ignores ticks while paused, so the time label is set here once from
            // the player's current position.
            int position = mediaPlayer.getCurrentPosition();
            updateProgressUi(position);
            currentTimeView.setText(CreateUtils.generateTime(position));
        }
    }

    @Override
    public void stop() {
        SinkLog.i(logTag, "stop");
        changeStatus(1);
        // Both messages are removed, so neither an auto-hide nor a delayed start fires against a
        // stopped player.
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.removeMessages(MSG_DELAY_START);
    }

    @Override
    public void updateShowProgress(int position) {

    }

    @Override
    public void startBuffering() {
        SinkLog.i(logTag, "startBuffering " + formatState(status));
        if (status < 3) {
            SinkLog.i(logTag, "startBuffering ignore");
            return;
        }
        // Status 5 shows the loading view, hides the play icon and schedules the bars to hide.
        changeStatus(5);
    }

    @Override
    public void stopBuffering() {
        // Only logs; the status stays 5 until another transition replaces it.
        SinkLog.i(logTag, "stopBuffering");
    }

    @Override
    public void startSeek(int position) {
        SinkLog.i(logTag, "startSeek " + formatState(status));
        if (mediaPlayer == null) return;

        if (status < 3) {
            SinkLog.i(logTag, "startSeek ignore");
            return;
        }
        // Status 7 shows the bars without scheduling a hide, and showControls cancels any pending
        // hide, so the bars stay up while seeking until a later status schedules one.
        changeStatus(7);

        handler.removeMessages(MSG_DELAY_START);
    }

    @Override
    public void setProgressPosition(int position) {
        SinkLog.i(logTag, "setProgressPosition position: " + position);
        // The seek target goes into the secondary progress, which getProgressPosition prefers over
        // the played position while it is above 0.
        progressView.setSecondaryProgress(position);
        showSeekPosition();
        updateProgressUi(position);
    }

    @Override
    public void updateUiByLanguage() {

    }

    @Override
    public int getProgressPosition() {
        // Returns 0 if the bar is not built. Example: secondary 0 and progress 42000 give 42000;
        // secondary 60000 gives 60000 whatever the progress; the long is narrowed to int.
        int seekPosition = 0;
        if (progressView != null) {
            long pos = 0;
            if (progressView.getSecondProgress() > 0) {
                SinkLog.i(logTag, "getProgressPosition getSecondProgress:" + progressView.getSecondProgress());
                pos = progressView.getSecondProgress();
            } else {
                SinkLog.i(logTag, "getProgressPosition getProgress:" + progressView.getProgress());
                pos = progressView.getProgress();
            }
            seekPosition = (int) pos;
        }
        return seekPosition;
    }

    @Override
    public void stopSeek(int position) {
        SinkLog.i(logTag, "stopSeek");
        // Debounces seeks: each call drops the previous pending start and posts a new one with the
        // position in arg1, so of three calls within 500 ms only the last reaches the player; a
        // position of 0 leads to changeStatus(4) instead of seekTo.
        handler.removeMessages(MSG_DELAY_START);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_DELAY_START, position, -1), SEEK_DELAY_MS);
    }

    /**
     * Applies the view changes for newStatus and only then stores it, so cases 4 and 7 can compare
     * with the previous status to skip a repeated transition; unlisted codes such as 8 are stored
     * with no view change.
     */
    void changeStatus(int newStatus) {
        SinkLog.i(logTag, "changeViewStatus status: " + formatState(status) + " to " + formatState(newStatus));
        switch (newStatus) {
            case 1: // stopped
                hideControls();
                hidePlayIcon();
                break;
            case 2: // preparing
                hideControls();
                showLoadingView();
                hidePlayIcon();
                break;
            case 3: // prepared
                UILife.getInstance().dismissMiCover(context);
                break;
            case 4: // started
                // A repeated start is skipped, so it does not restart the 3000 ms hide timer or
                // re-run the icon fade.
                if (status == 4) {
                    SinkLog.i(logTag, "changeViewStatus to STATUS_START ignore");
                    break;
                }
                hideControlsDelayed(AUTO_HIDE_DELAY_MS);
                hideLoadingView();
                updatePlayIcon(4);
                break;
            case 5: // buffering
                showLoadingView();
                hideControlsDelayed(AUTO_HIDE_DELAY_MS);
                hidePlayIcon();
                break;
            case 6: // paused
                updatePlayIcon(6);
                // showControls cancels any pending hide, so the hide must be scheduled after it,
                // as below; in the reverse order the bars would stay up.
                showControls();
                hideLoadingView();
                hideControlsDelayed(AUTO_HIDE_DELAY_MS);
                break;
            case 7: // seeking
                if (status == 7) {
                    SinkLog.i(logTag, "changeViewStatus to STATUS_SEEK ignore");
                    break;
                }
                showControls();
                hideLoadingView();
                break;
            case 9: // error
                showControls();
                hideLoadingView();
                hidePlayIcon();
                hideSeekPosition();
                break;
            default:
                break;
        }
        status = newStatus;
    }

    /**
     * Final and package-private because ControllerHandlerCallback calls it for the auto-hide
     * message. It slides the top bar up and the bottom bar down by their own heights; the views
     * stay VISIBLE and are only translated. It returns early when the bars have not been built.
     */
    final void hideControls() {
        if (bottomLayout == null) return;
        animateTransY(topLayout, topLayout.getY(), -topLayout.getHeight());
        animateTransY(bottomLayout, bottomLayout.getY(), bottomLayout.getHeight());
    }

    private void showControls() {
        topLayout.setVisibility(VISIBLE);
        bottomLayout.setVisibility(VISIBLE);
        animateTransY(topLayout, topLayout.getY(), 0.f);
        // The bottom bar always starts from one height below its resting place, even if it is
        // already partly visible.
        animateTransY(bottomLayout, bottomLayout.getHeight(), 0.f);

        // Any queued auto-hide is dropped; callers that want one must schedule it afterwards.
        handler.removeMessages(MSG_HIDE_CONTROLS);
        if (clockView != null) {
            clockView.setVisibility(View.VISIBLE);
            // The clock is refreshed only when the bars are shown, so it does not tick while they
            // stay up.
            updateClock();
        }
    }

    private void hideControlsDelayed(int millisecond) {
        // Removing first keeps at most one hide pending, so each call restarts the countdown.
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_CONTROLS), millisecond);
    }

    private void updateClock() {
        if (clockView != null && clockView.getVisibility() == View.VISIBLE) {
            try {
                // HH:mm gives a 24-hour clock in the default time zone, e.g. 21:05; a formatting
                // failure is logged rather than thrown.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date date = new Date(System.currentTimeMillis());
                clockView.setText(sdf.format(date));
            } catch (Exception e) {
                SinkLog.w(logTag, e);
            }
        }
    }

    private void updatePlayIcon(int status) {
        // The icon fades to full opacity on every call; status 4 loads the pause image, status 6
        // the play image, and any other value only fades it in.
        animateAlpha(playPauseIcon, playPauseIcon.getAlpha(), 1.f);
        switch (status) {
            case 4:
                if (!"skyworth_dongle_pause".equals(currentIconName)) {
                    currentIconName = "skyworth_dongle_pause";
                    ImageProxy.with(context).load(Resource.getImagePath(currentIconName)).into(playPauseIcon);
                }
                break;
            case 6:
                if (!"skyworth_dongle_play".equals(currentIconName)) {
                    currentIconName = "skyworth_dongle_play";
                    ImageProxy.with(context).load(Resource.getImagePath(currentIconName)).into(playPauseIcon);
                }
                break;
        }
    }

    private void hidePlayIcon() {
        // Only the alpha changes; the image and currentIconName stay, so a later updatePlayIcon
        // with the same status skips the reload.
        animateAlpha(playPauseIcon, playPauseIcon.getAlpha(), 0.f);
    }



    private void showLoadingView() {
        SinkLog.i(logTag, "showLoadingView ");
        // The loading display is delegated to the UILife singleton with this view's context.
        UILife.getInstance().show(context);
    }

    private void hideLoadingView() {
        SinkLog.i(logTag, "hideLoadingView");
        UILife.getInstance().dismiss();
    }

    private void showSeekPosition() {
        SinkLog.i(logTag, "showSeekPosition");
    }

    private void hideSeekPosition() {
        SinkLog.i(logTag, "hideSeekPosition");
    }

    private void updateProgressUi(int position) {
        if (progressView.getMax() > 0) {
            if (progressView.getSecondProgress() > 0) {
                long percent = progressView.getSecondProgress();
                int width = progressView.getWidth();
            } else {
                long percent = progressView.getProgress();
                int width = progressView.getWidth();
            }
        }
    }

    private static void animateAlpha(View view, float from, float to) {
        // No duration is set here, so AnimationBuilder's own default applies.
        AnimationBuilder.newInstance()
                .with(view)
                .alpha(from, to)
                .start();
    }

    private void animateTransY(View view, float from, float to) {
        // Skips the animation when the view already sits at the target translation, so calling
        // hideControls twice starts no second slide; BigDecimal.valueOf compares both values
        // numerically after widening them to double.
        if (BigDecimal.valueOf(view.getTranslationY()).compareTo(BigDecimal.valueOf(to)) == 0) {
            return;
        }
        // Bar slides run for 300 ms, unlike the alpha fades, which set no duration.
        AnimationBuilder.newInstance()
                .with(view)
                .transY(from, to)
                .setDuration(300)
                .start();
    }


}
