/*
 * Draws the playback overlay for this sink. It has a bottom control strip with a seek bar, a
 * floating seek-time label, current and total time, a play-state icon and a clock, plus a thin
 * progress line along the bottom edge that a stored preference can hide. Player lifecycle
 * callbacks (prepare, start, pause, buffering, seek, stop) all pass through changeViewStatus,
 * which picks the show, hide and loading actions from the old and new status and then records the
 * new one. Position ticks arrive through onChangePosition and move both bars and the label.
 * Delayed hiding and the post-seek restart go through a main-looper handler served by
 * MiControllerHandler, and indicator changes on the seek bar go to MiProgressListener.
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

import com.hpplay.sdk.sink.business.IView;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.widget.OnProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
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

/**
 * The status constants are compared numerically. The guards test status < STATUS_PREPARED, so only
 * STOP (1) and PREPARE (2) make start, pause, startBuffering and startSeek return early.
 */
public class MiMediaControllerView extends AbsControllerView implements IView, PlayerPositionReader.OnChangeListener {
    /**
     * These are the values updateShowProgress accepts and makeView compares against the stored
     * preference; SHOW_PROGRESS makes the bottom line visible.
     */
    public static final int SHOW_PROGRESS = 1;
    public static final int HIDE_PROGRESS = 0;

    private static final String TAG = "MI_MediaControllerView";
    /**
     * This is how many milliseconds the strip stays up after a scheduled hide is queued by start,
     * buffering or pause.
     */
    private static final int DELAY_HIDE_CONTROLS = 3000;
    private static final String COVER_KEY = "mi_cover";

    static final int MSG_HIDE_CONTROLS = 0x1;
    /**
     * This is the delay in milliseconds before a seek is applied. Each stopSeek cancels the
     * pending message first, so a quick run of seek steps ends in one seek, sent 500 ms after the
     * last step.
     */
    public static final int DELAY_STOP_SEEK = 500;
    static final int MSG_DELAY_START = 0x02;

    private Context context;
    /**
     * This field is package-private so MiControllerHandler can seek it. It is null until prepare,
     * and every use checks for that.
     */
    IMediaPlayer mediaPlayer;

    private RelativeLayout controlLayout;
    private ProgressView progressView;
    private ProgressView bottomProgressView;
    /**
     * This field is package-private because MiProgressListener writes the indicator time into it.
     */
    TextView currentTimeText;
    private TextView durationText;
    private ImageView playStateIcon;
    private TextView clockText;
    /**
     * This field is package-private for MiProgressListener. It floats above the seek bar, and
     * updateSeekPosition moves it horizontally.
     */
    TextView seekPositionText;

    /**
     * Holds the name of the image last requested for playStateIcon. It starts empty, so the first
     * pause loads an image.
     */
    private String currentIconName = "";
    /**
     * Holds the total length shown in durationText. A value of 0 or less means it has not been
     * read yet, and onChangePosition fetches it from the player on the first tick where it is
     * still unset.
     */
    private int duration = 0;

    private static final int STATUS_STOP = 1;
    private static final int STATUS_PREPARE = 2;
    private static final int STATUS_PREPARED = 3;
    static final int STATUS_START = 4;
    private static final int STATUS_BUFFERING = 5;
    private static final int STATUS_PAUSE = 6;
    static final int STATUS_SEEK = 7;
    private static final int STATUS_END = 9;

    /**
     * Holds the current view state. It is written only at the end of changeViewStatus, so every
     * case inside that method can still read the previous state.
     */
    int status = STATUS_STOP;

    /**
     * Uses the main looper so delayed hides and seeks run on the UI thread, where views may be
     * touched.
     */
    private LBHandler handler = new LBHandler(Looper.getMainLooper(), TAG, new MiControllerHandler(this));

    /**
     * Built at field initialisation so it already exists when the constructor's makeView attaches
     * it to the seek bar.
     */
    private OnProgressChangeListener progressListener = new MiProgressListener(this);

    public MiMediaControllerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
        init(context);
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        this.context = context;
        makeView(context);

        // Going to STATUS_STOP right after building the views hides the strip and the play-state
        // icon before any player attaches.
        changeViewStatus(STATUS_STOP);
    }

    @Override
    public void prepare(IMediaPlayer mediaPlayer) {
        SinkLog.i(TAG, "prepare");
        // The player is stored before the status changes, so the guards in later callbacks can
        // read it.
        this.mediaPlayer = mediaPlayer;
        changeViewStatus(STATUS_PREPARE);
    }

    @Override
    public void prepared() {
        changeViewStatus(STATUS_PREPARED);
    }

    @Override
    public void start() {
        SinkLog.i(TAG, "start " + formatState(status));
        // Example: a start call arriving while status is STOP (1) or PREPARE (2) is only logged,
        // and the bars keep their old max.
        if (status < STATUS_PREPARED) {
            SinkLog.i(TAG, "start ignore");
            return;
        }
        changeViewStatus(STATUS_START);
        if (mediaPlayer != null) {
            // Both bars get the player's duration as their max, so the positions passed to
            // onChangePosition map straight onto the bar range.
            progressView.setMax(mediaPlayer.getDuration());
            bottomProgressView.setMax(mediaPlayer.getDuration());
        }
        // Clearing the secondary progress ends the seek preview. After this, getProgressPosition
        // and updateSeekPosition fall back to the primary progress.
        progressView.setSecondaryProgress(0);
        // Playback has resumed, so a delayed seek still waiting from stopSeek is dropped.
        handler.removeMessages(MSG_DELAY_START);
    }

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause " + formatState(status));
        if (status < STATUS_PREPARED) {
            SinkLog.i(TAG, "pause ignore");
            return;
        }

        changeViewStatus(STATUS_PAUSE);

        handler.removeMessages(MSG_DELAY_START);
        if (mediaPlayer != null) {
            // onChangePosition skips updates while paused, so the label and current time are set
            // once here from the player's real position.
            int currentPosition = mediaPlayer.getCurrentPosition();
            updateSeekPosition(currentPosition);
            currentTimeText.setText(CreateUtils.generateTime(currentPosition));
        }
    }

    @Override
    public void startBuffering() {
        SinkLog.i(TAG, "startBuffering " + formatState(status));
        if (status < STATUS_PREPARED) {
            SinkLog.i(TAG, "startBuffering ignore");
            return;
        }
        changeViewStatus(STATUS_BUFFERING);
    }

    @Override
    public void stopBuffering() {
        // This does not hide the loading view itself. The next switch to start, pause, seek or end
        // does that.
        SinkLog.i(TAG, "stopBuffering");
    }

    @Override
    public void startSeek(int position) {
        SinkLog.i(TAG, "startSeek " + formatState(status));
        if (mediaPlayer == null) {
            return;
        }

        if (status < STATUS_PREPARED) {
            SinkLog.i(TAG, "startSeek ignore");
            return;
        }

        // The first startSeek in a run shows the strip. Later calls while already seeking are
        // ignored inside changeViewStatus, and the pending delayed seek is cancelled.
        changeViewStatus(STATUS_SEEK);
        handler.removeMessages(MSG_DELAY_START);
    }

    @Override
    public void setProgressPosition(int position) {
        SinkLog.i(TAG, "setProgressPosition position: " + position);
        // The secondary progress holds the seek preview target, and the primary progress keeps the
        // playing position.
        progressView.setSecondaryProgress(position);
        showSeekPosition();
        updateSeekPosition(position);
    }

    @Override
    public int getProgressPosition() {
        // Prefers the seek preview over the playing position. Example: secondary 45000 gives
        // 45000; secondary 0 with progress 12000 gives 12000. It returns 0 when the bar is not
        // built.
        int position = 0;
        if (null != progressView) {
            if (progressView.getSecondProgress() > 0) {
                SinkLog.i(TAG, "getProgressPosition getSecondProgress:" + progressView.getSecondProgress());
                position = (int) progressView.getSecondProgress();
            } else {
                SinkLog.i(TAG, "getProgressPosition getProgress:" + progressView.getProgress());
                position = (int) progressView.getProgress();
            }
        }
        return position;
    }

    @Override
    public void stopSeek(int position) {
        SinkLog.i(TAG, "stopSeek");
        handler.removeMessages(MSG_DELAY_START);
        // The target position travels in arg1; arg2 (-1) is not read by MiControllerHandler.
        // Example: stopSeek(60000) seeks the player to 60000 after 500 ms, while stopSeek(0) only
        // returns the view to STATUS_START.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_DELAY_START, position, -1), DELAY_STOP_SEEK);
    }

    @Override
    public void stop() {
        SinkLog.i(TAG, "stop");
        // Both pending messages are cancelled, so neither a hide nor a delayed seek fires after
        // the stop.
        changeViewStatus(STATUS_STOP);
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.removeMessages(MSG_DELAY_START);
    }

    @Override
    public void onChangePosition(int position) {
        if (null != mediaPlayer && null != progressView) {
            // While paused, the bars and seek label stay frozen at the position pause recorded.
            if (status != STATUS_PAUSE) {
                progressView.setProgress(position);
                bottomProgressView.setProgress(position);

                // The duration is read lazily because the player may not know it at prepare time.
                // Once it is positive it is not read again.
                if (duration <= 0) {
                    duration = mediaPlayer.getDuration();
                    durationText.setText(CreateUtils.generateTime(duration));
                }
                updateSeekPosition(position);
            } else {
                SinkLog.i(TAG, "onChangePosition ignore," + formatState(status));
            }
        }
        // The clock is refreshed on every tick, whatever the status; updateClock itself skips the
        // work while the clock is hidden.
        updateClock();
    }

    @Override
    public void videoSizeChange(int width, int height) {
        SinkLog.i(TAG, "videoSizeChange");
    }

    @Override
    public void updateShowProgress(int show) {
        SinkLog.i(TAG, "updateShowProgress " + show);
        if (bottomProgressView != null) {
            // Any value other than SHOW_PROGRESS, not only HIDE_PROGRESS, removes the bottom line
            // from layout.
            if (show == SHOW_PROGRESS) {
                bottomProgressView.setVisibility(View.VISIBLE);
            } else {
                bottomProgressView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Every key event is reported as handled, and none of them changes the view.
        return true;
    }

    @Override
    public void updateUiByLanguage() {

    }

    /**
     * Runs the UI actions for newStatus while status still holds the old value, then stores
     * newStatus. Ignored repeats (START to START, SEEK to SEEK) still end in the assignment below.
     */
    void changeViewStatus(int newStatus) {
        SinkLog.i(TAG, "changeViewStatus status: " + formatState(status) + " to " + formatState(newStatus));
        switch (newStatus) {
            case STATUS_STOP: {
                hideControls();
                hidePlayStateIcon();
            }
            break;
            case STATUS_PREPARE: {
                hideControls();
                showLoadingView();
                hidePlayStateIcon();
            }
            break;
            case STATUS_PREPARED: {
                // Reaching PREPARED only dismisses the cover. The loading view shown at PREPARE
                // stays until a later state hides it.
                UILife.getInstance().dismissMiCover(context);
            }
            break;
            case STATUS_START: {
                // A repeated START is skipped so the pending hide is not pushed back again.
                if (status == STATUS_START) {
                    SinkLog.i(TAG, "changeViewStatus to STATUS_START ignore");
                    break;
                }
                // Coming out of pause, the strip is hidden at once (0 ms); from any other state it
                // stays for DELAY_HIDE_CONTROLS.
                if (status == STATUS_PAUSE) {
                    scheduleHideControls(0);
                } else {
                    scheduleHideControls(DELAY_HIDE_CONTROLS);
                }
                hideLoadingView();
                hidePlayStateIcon();
            }
            break;
            case STATUS_BUFFERING: {
                showLoadingView();
                // Buffering re-arms the hide timer, so a strip left showing from a pause still
                // slides away after 3 seconds.
                scheduleHideControls(DELAY_HIDE_CONTROLS);
                hidePlayStateIcon();
            }
            break;
            case STATUS_PAUSE: {
                showPlayStateIcon(STATUS_PAUSE);
                showControls();
                hideLoadingView();
                // showControls cancels pending hides, so the auto-hide for a pause has to be
                // scheduled after it.
                scheduleHideControls(DELAY_HIDE_CONTROLS);
            }
            break;
            case STATUS_END: {
                UILife.getInstance().dismissMiCover(context);
                showControls();
                hideLoadingView();
                hidePlayStateIcon();
                // At the end the strip stays up with no hide scheduled, and the floating seek
                // label is removed.
                hideSeekPosition();
            }
            break;
            case STATUS_SEEK: {
                if (status == STATUS_SEEK) {
                    SinkLog.i(TAG, "changeViewStatus to STATUS_SEEK ignore");
                    break;
                }
                // No hide is scheduled here, so the strip stays up for the whole seek until start
                // or pause reschedules one.
                showControls();
                hideLoadingView();
            }
            break;

        }
        status = newStatus;
    }

    private void scheduleHideControls(int delay) {
        // Removing the old message first means only the most recent delay decides when the strip
        // hides.
        handler.removeMessages(MSG_HIDE_CONTROLS);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_CONTROLS), delay);
    }

    /**
     * Slides the strip down by its own height and the logo up past the top edge. The clock is
     * hidden with the strip. The method is package-private so MiControllerHandler can call it.
     */
    final void hideControls() {
        if (controlLayout == null) {
            return;
        }

        animateTranslationY(
                controlLayout,
                controlLayout.getY(),
                controlLayout.getHeight()
        );
        View logoView = UILife.getInstance().getLogoView();
        if (logoView != null) {
            animateTranslationY(
                    logoView,
                    logoView.getY(),
                    0 - logoView.getHeight() - Utils.getRelativeWidth(23)
            );
        }
        if (clockText != null) {
            clockText.setVisibility(View.GONE);
        }
    }

    private void showControls() {
        // The visibility is set before animating because makeView leaves the strip INVISIBLE.
        controlLayout.setVisibility(View.VISIBLE);
        animateTranslationY(
                controlLayout,
                controlLayout.getHeight(),
                0f
        );
        View logoView = UILife.getInstance().getLogoView();
        if (logoView != null) {
            logoView.setVisibility(View.VISIBLE);
            animateTranslationY(
                    logoView,
                    0 - logoView.getHeight() - Utils.getRelativeWidth(23),
                    0f
            );
        }
        // Any pending hide is cancelled here. Callers that want an auto-hide must schedule it
        // after this call, as the PAUSE case does.
        handler.removeMessages(MSG_HIDE_CONTROLS);

        if (clockText != null) {
            clockText.setVisibility(View.VISIBLE);
            // The clock is made visible before updateClock, because that method only writes the
            // text while the clock is visible.
            updateClock();
        }
    }

    private void updateClock() {
        if (clockText != null && clockText.getVisibility() == View.VISIBLE) {
            try {
                // Formats the local time with a 24-hour pattern, for example 21:05. Formatting
                // errors are only logged.
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
                Date curDate = new Date(System.currentTimeMillis());
                clockText.setText(formatter.format(curDate));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    private void showPlayStateIcon(int status) {
        // The fade starts from the icon's current alpha, so an icon halfway through a fade
        // continues from there instead of jumping.
        animateAlpha(playStateIcon, playStateIcon.getAlpha(), 1f);

        if (status == STATUS_PAUSE) {
            // The pause image is loaded unless the recorded name is video_play.
            if (!"video_play".equals(currentIconName)) {
                currentIconName = "pause";
                ImageProxy.with(context).load(Resource.getImagePath(currentIconName)).into(playStateIcon);
            }
        }
    }

    private void hidePlayStateIcon() {
        animateAlpha(playStateIcon, playStateIcon.getAlpha(), 0f);
    }

    private void showLoadingView() {
        SinkLog.i(TAG, "showLoadingView ");
        UILife.getInstance().show(context);
    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UILife.getInstance().dismiss();
    }

    private void showSeekPosition() {
        SinkLog.i(TAG, "showSeekPosition");
        if (seekPositionText != null) {
            seekPositionText.setVisibility(VISIBLE);
        }
    }

    private void hideSeekPosition() {
        SinkLog.i(TAG, "hideSeekPosition");
        if (seekPositionText != null) {
            seekPositionText.setVisibility(INVISIBLE);
        }
    }

    private void updateSeekPosition(int position) {
        if (seekPositionText == null || progressView == null) {
            SinkLog.w(TAG, "setSeekPosition ignore");
            return;
        }
        seekPositionText.setText(CreateUtils.generateTime(position));
        long max = progressView.getMax();
        // The x position comes from the bar, not from position: the ratio of the secondary
        // progress (or of the primary when there is no preview) to max, times the bar width.
        // Example: max 100000, progress 50000 and width 1000 give 500. A max of 0 gives 0.
        int xIndex = max > 0 ? (int) ((progressView.getSecondProgress() > 0 ? (float) progressView.getSecondProgress() / max * progressView.getWidth() : (float) progressView.getProgress() / max * progressView.getWidth())) : 0;
        // Shifts by the bar's 40-unit left margin, minus half the label width, to centre the label
        // on the indicator, then clamps it to the screen. Example: 500 + 40 - 50 = 490 with a 100
        // px label; a result of -10 is clamped to 0.
        xIndex = Math.max(0, Math.min(
                xIndex + Utils.getRelativeWidth(40) - seekPositionText.getWidth() / 2,
                Utils.SCREEN_WIDTH - seekPositionText.getWidth()));
        seekPositionText.setX(xIndex);
    }

    @Override
    public ViewGroup makeView(Context context) {
        // The overlay fills its parent and takes no key focus, so focus stays with whatever view
        // holds it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout mainLayout = new RelativeLayout(context);
        mainLayout.setBackgroundColor(Color.TRANSPARENT);
        mainLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        this.addView(mainLayout);

        //control layout
        controlLayout = new RelativeLayout(context);
        // The strip is 200 relative units tall and pinned to the bottom; hideControls moves it
        // down by this height.
        RelativeLayout.LayoutParams controlLayoutParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(200));
        controlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(controlLayout, controlLayoutParam);

        //background
        ImageView background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams backgroundParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(200));
        controlLayout.addView(background, backgroundParam);
        ImageProxy.with(context).load(Resource.getImagePath("player_controller")).into(background);

        // seek position
        seekPositionText = new TextView(this.context);
        seekPositionText.setText("00:00");
        seekPositionText.setId(Utils.generateViewId());
        seekPositionText.setTextColor(Color.parseColor("#4DA1FF"));
        seekPositionText.setGravity(Gravity.CENTER);
        seekPositionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        seekPositionText.setTypeface(Typeface.SANS_SERIF);

        RelativeLayout.LayoutParams seekPositionParam = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekPositionParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        seekPositionParam.bottomMargin = Utils.getRelativeWidth(30);
        controlLayout.addView(seekPositionText, seekPositionParam);
        // The seek label starts invisible, and setProgressPosition shows it.
        hideSeekPosition();

        // progress bar
        progressView = new ProgressView(context);
        progressView.setId(Utils.generateViewId());
        // This max is only temporary: the end of makeView resets it to 0, and start later sets the
        // player duration.
        progressView.setMax(1000);
        progressView.setFocusable(false);
        progressView.setFocusableInTouchMode(false);
        progressView.setBackgroundColor(Color.parseColor("#4fffffff"));
        progressView.setSecondaryProgressColor(Color.parseColor("#82ABFA"));
        progressView.setProgressColor(Color.parseColor("#2F76FF"));
        RelativeLayout.LayoutParams progressViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(6));
        // The 40-unit side margins here are the offset that updateSeekPosition adds when placing
        // the label.
        progressViewParam.addRule(RelativeLayout.ABOVE, seekPositionText.getId());
        progressViewParam.leftMargin
                = progressViewParam.rightMargin
                = Utils.getRelativeWidth(40);
        controlLayout.addView(progressView, progressViewParam);

        // bottom progress
        bottomProgressView = new ProgressView(context);
        bottomProgressView.setId(Utils.generateViewId());
        bottomProgressView.setMax(1000);
        bottomProgressView.setFocusable(false);
        bottomProgressView.setFocusableInTouchMode(false);
        bottomProgressView.setBackgroundColor(Color.parseColor("#4fffffff"));
        bottomProgressView.setProgressColor(Color.parseColor("#2F76FF"));
        FrameLayout.LayoutParams bottomProgressViewParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(6));
        bottomProgressViewParam.gravity = Gravity.BOTTOM;
        // The bottom line is added to this view rather than to the strip, so it stays on screen
        // when the strip slides away.
        addView(bottomProgressView, bottomProgressViewParam);

        // The stored preference decides the starting visibility; updateShowProgress can change it
        // later.
        if (PreferenceStore.getMiShowProgress() == HIDE_PROGRESS) {
            bottomProgressView.setVisibility(GONE);
        }

        // time
        durationText = new TextView(context);
        durationText.setId(Utils.generateViewId());
        durationText.setTextColor(Color.parseColor("#a9ffffff"));
        durationText.setGravity(Gravity.CENTER);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(38));
        durationText.setTypeface(Typeface.SANS_SERIF);

        RelativeLayout.LayoutParams durationTextViewParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The time row is laid out from the right: total time at the edge, then "/", then current
        // time, then the play-state icon. Each is aligned to the bottom of the total-time text.
        durationTextViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        durationTextViewParam.addRule(RelativeLayout.ABOVE, progressView.getId());
        durationTextViewParam.rightMargin = Utils.getRelativeWidth(48);
        durationTextViewParam.bottomMargin = Utils.getRelativeWidth(5);
        controlLayout.addView(durationText, durationTextViewParam);

        TextView textSplit = new TextView(this.context);
        textSplit.setId(Utils.generateViewId());
        textSplit.setTextColor(Color.WHITE);
        textSplit.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        textSplit.setText("/");
        RelativeLayout.LayoutParams textSplitParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textSplitParam.addRule(RelativeLayout.LEFT_OF, durationText.getId());
        textSplitParam.rightMargin = Utils.getRelativeWidth(8);
        textSplitParam.addRule(RelativeLayout.ALIGN_BOTTOM, durationText.getId());
        controlLayout.addView(textSplit, textSplitParam);

        currentTimeText = new TextView(context);
        currentTimeText.setId(Utils.generateViewId());
        currentTimeText.setTextColor(Color.parseColor("#efffffff"));
        currentTimeText.setGravity(Gravity.CENTER);
        currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        RelativeLayout.LayoutParams currentTimeTextParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        currentTimeTextParam.addRule(RelativeLayout.LEFT_OF, textSplit.getId());
        currentTimeTextParam.addRule(RelativeLayout.ALIGN_BOTTOM, durationText.getId());
        currentTimeTextParam.rightMargin = textSplitParam.rightMargin;
        controlLayout.addView(currentTimeText, currentTimeTextParam);

        // play state icon
        ImageView ivPlayPause = new ImageView(this.context);
        RelativeLayout.LayoutParams playPauseParam = new RelativeLayout.LayoutParams(
                Utils.getRelativeWidth(32), Utils.getRelativeWidth(32));

        playPauseParam.addRule(RelativeLayout.LEFT_OF, currentTimeText.getId());
        playPauseParam.addRule(RelativeLayout.ALIGN_BOTTOM, durationText.getId());
        playPauseParam.rightMargin = Utils.getRelativeWidth(6);
        playPauseParam.bottomMargin = Utils.getRelativeWidth(8);
        controlLayout.addView(ivPlayPause, playPauseParam);
        playStateIcon = ivPlayPause;
        playStateIcon.setColorFilter(Color.parseColor("#e0ffffff"));

        //time
        clockText = new TextView(this.context);
        clockText.setTextColor(Color.WHITE);
        clockText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(42));
        RelativeLayout.LayoutParams clockTextParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        clockTextParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clockTextParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        clockTextParam.topMargin = clockTextParam.rightMargin = Utils.getRelativeWidth(40);
        mainLayout.addView(clockText, clockTextParam);

        // The strip and the logo start invisible, and the first showControls makes both visible.
        controlLayout.setVisibility(INVISIBLE);
        View logoView = UILife.getInstance().getLogoView();
        if (logoView != null) {
            logoView.setVisibility(INVISIBLE);
        }

        duration = 0;
        currentTimeText.setText(CreateUtils.generateTime(0L));
        durationText.setText(CreateUtils.generateTime(duration));
        progressView.setOnIndicatorChangeListener(progressListener);
        // A max of 0 keeps updateSeekPosition at x 0 until start sets the real duration.
        progressView.setMax(0);

        return this;
    }

    private static void animateAlpha(final View view, float start, float end) {
        AnimationBuilder.newInstance()
                .with(view)
                .alpha(start, end)
                .start();
    }

    private void animateTranslationY(final View view, float start, float end) {
        // Compares the current translation with the target exactly. When the view is already
        // there, no animation starts, so repeated hides or shows cause no flicker.
        if (BigDecimal.valueOf(view.getTranslationY()).compareTo(BigDecimal.valueOf(end)) == 0) {
            // Ignore duplicated request
            return;
        }
        AnimationBuilder.newInstance()
                .with(view)
                .transY(start, end)
                .setDuration(300)
                .start();
    }
}
