/*
 * Builds an audio playback overlay: a bottom-anchored bar with the position text, a weighted
 * progress bar and the duration text, plus a play icon placed above the bar. The bar stays
 * invisible until a positive duration arrives through start3() or setDuration(). setMediaPlayer()
 * hides the bar again for each new player. pause() shows the play icon and stop() hides it.
 * Several base-class hooks are left empty, and every key event is consumed.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.business.widget.UrlImageView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class AudioPlayerView extends BasePlayerView {
    private Context context;

    /**
     * The widget fields are created together in initViews() and stay null when that branch is
     * skipped, so the methods below null-check them.
     */
    private View controlLayout;
    private TextView durationText;
    private TextView positionText;
    private ProgressView progressView;
    private UrlImageView playIcon;

    private OutParameters outParameters;

    /**
     * Set by setMediaPlayer() and read only by start3() to fetch the duration.
     */
    private IMediaPlayer mediaPlayer;

    public AudioPlayerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
        this.context = context;
        this.outParameters = outParameters;

        initViews();
    }

    private void initViews() {
            // mirror casts (castType 2) get no playback controls
            if (outParameters.castType != 2) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setId(Utils.generateViewId());
                linearLayout.setGravity(Gravity.CENTER);
                // Starts hidden. setDuration() reveals it only for a duration above zero.
                linearLayout.setVisibility(View.INVISIBLE);
                // With clipping off, the thumb and the icon can draw past this layout's bounds.
                linearLayout.setClipChildren(false);
                linearLayout.setClipToPadding(false);
                controlLayout = linearLayout;

                positionText = new TextView(context);
                positionText.setTextColor(Color.WHITE);
                positionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(45));
                positionText.setText(CreateUtils.formatDuration(0L));
                LinearLayout.LayoutParams positionTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                positionTextLayoutParams.leftMargin = Utils.getRelativeWidth(44);
                linearLayout.addView(positionText, positionTextLayoutParams);

                progressView = new ProgressView(context);
                progressView.setId(Utils.generateViewId());
                progressView.setFocusable(false);
                progressView.setFocusableInTouchMode(false);
                progressView.setThumb(Resource.getBitmap("video_anchor"));
                progressView.setTrackColor(Color.parseColor("#80000000"));
                progressView.setProgressColor(Color.parseColor("#D3D3D3"));
                // Placeholder length until setDuration() passes the real one.
                progressView.setDuration(100L);
                LinearLayout.LayoutParams progressViewParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(800), Utils.getRelativeWidth(60));
                // Weight 1 lets the bar take whatever width the two texts leave. The 800-unit
                // width is only the starting size.
                progressViewParams.weight = 1;
                progressViewParams.leftMargin = progressViewParams.rightMargin = Utils.getRelativeWidth(10);
                linearLayout.addView(progressView, progressViewParams);

                durationText = new TextView(context);
                durationText.setTextColor(Color.WHITE);
                durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(45));
                durationText.setText(CreateUtils.formatDuration(0L));
                LinearLayout.LayoutParams durationTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                durationTextLayoutParams.rightMargin = Utils.getRelativeWidth(44);
                linearLayout.addView(durationText, durationTextLayoutParams);

                playIcon = new UrlImageView(context);
                playIcon.setVisibility(View.GONE);
                // The image loads asynchronously, but the icon stays GONE until pause().
                ImageLoader2.with(context).load(Resource.getImagePath("video_play")).into(playIcon);

                RelativeLayout relativeLayout = new RelativeLayout(context);
                relativeLayout.setClipChildren(false);
                relativeLayout.setClipToPadding(false);
                addView(relativeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

                RelativeLayout.LayoutParams controlLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Pins the control bar to the bottom edge, 20 relative units up.
                controlLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                controlLayoutParams.bottomMargin = Utils.getRelativeWidth(20);
                relativeLayout.addView(controlLayout, controlLayoutParams);

                RelativeLayout.LayoutParams playIconParams = new RelativeLayout.LayoutParams(Utils
                        .getRelativeWidth(190), Utils.getRelativeWidth(190));
                // This rule depends on the id generated for controlLayout, so the icon sits
                // directly above the bar.
                playIconParams.addRule(RelativeLayout.ABOVE, controlLayout.getId());
                playIconParams.leftMargin = Utils.getRelativeWidth(60);
                playIconParams.bottomMargin = Utils.getRelativeWidth(30);
                relativeLayout.addView(playIcon, playIconParams);
            }
    }


    @Override
    public void showControls() {

    }

    @Override
    public void hideControls() {

    }

    /**
     * Hides the bar and the icon. Only controlLayout is checked, because playIcon is always
     * created in the same branch.
     */
    public void hideControls2() {
        if (controlLayout != null ) {
            controlLayout.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.GONE);
        }
    }


    @Override
    public void setDisplayMode(int mode) {

    }

    /**
     * Sets the progress range and the duration text to the same value. For example, 0 leaves the
     * bar hidden, while any positive value makes it visible.
     */
    public void setDuration(int duration) {
        SinkLog.i("MusicPlayController", "setDuration " + duration);
        if (progressView != null) {
            progressView.setDuration(duration);
        }

        if (durationText != null) {
            durationText.setText(CreateUtils.formatDuration(duration));
        }

        if (duration > 0) {
            controlLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Moves the progress thumb and rewrites the position text to the given value, which is passed
     * on unchanged.
     */
    @Override
    public void setRotation(int position) {
        if (progressView != null) {
            progressView.setProgress(position);
        }


        if (positionText != null) {
            positionText.setText(CreateUtils.formatDuration(position));
        }
    }

    /**
     * Reads the position back from the progress bar, truncated to int, or returns 0 when no
     * controls exist.
     */
    @Override
    public int getCurrentPosition() {
      return   progressView == null? 0 : (int) progressView.getProgress();

    }

    @Override
    public void setSize(int videoWidth, int videoHeight) {

    }

    @Override
    public void setMediaPlayer(IMediaPlayer mPlayer) {
        mediaPlayer = mPlayer;
        hideControls2();
    }

    @Override
    public void setDecodeMode(int mode) {

    }

    @Override
    public void start3() {
        SinkLog.i("MusicPlayController", "prepared " + mediaPlayer);
        if (mediaPlayer != null) {
            setDuration(mediaPlayer.getDuration());
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void stop() {
        if (playIcon != null) {
            playIcon.setVisibility(GONE);
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void pause() {
        if (playIcon != null) {
            playIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void seekTo(int time) {

    }

    /**
     * Reports whether the touch falls inside the play icon, as judged by the base class.
     */
    public boolean handleTouch(MotionEvent ev) {
        return super.isTouchInside(ev, playIcon);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return true;
    }
}
