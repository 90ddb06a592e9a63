/*
 * Builds the on-screen controls for audio playback: a bottom row with the position text, a
 * progress bar and the duration text, plus a play icon placed above that row. In mirror casts
 * nothing is built, so all view fields stay null and the update methods check for null before
 * using them. The player lifecycle drives the view: prepare stores the player and hides the
 * controls, prepared reads the duration and reveals the row, pause shows the icon, start hides it,
 * and setProgressPosition moves the bar and the position text together. Key events are all
 * reported as handled, and several callbacks do nothing.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.business.widget.UrlImageView;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class AudioControllerView extends AbsControllerView {


    /**
     * Play icon, shown while paused and hidden while playing; null in mirror casts.
     */
    private UrlImageView mControlView;
    private IMediaPlayer mMediaPlayer;
    private Context mContext;
    private OutParameters mPlayInfo;
    private ProgressView mProgressSeekBar;
    private TextView mPositionTxt;
    private TextView mDurationTxt;
    /**
     * Row holding position text, bar and duration text; resetController uses it as the sign that
     * the views exist.
     */
    private View mProgressViewGroup;

    public AudioControllerView(Context context, OutParameters playInfo) {
        super(context,playInfo);
        mContext = context;
        mPlayInfo = playInfo;
        initView();
    }

    private void initView() {
        // Mirror casts get no controls, and returning here leaves every view field null.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR){
            return;
        }
        LinearLayout progressViewGroup = new LinearLayout(mContext);
        progressViewGroup.setId(Utils.generateViewId());
        progressViewGroup.setGravity(Gravity.CENTER);
        // The row starts invisible and becomes visible only once setDuration receives a positive
        // duration.
        progressViewGroup.setVisibility(View.INVISIBLE);
        // Clipping is turned off on the row and its RelativeLayout parent so children may draw
        // beyond their bounds.
        progressViewGroup.setClipChildren(false);
        progressViewGroup.setClipToPadding(false);
        mProgressViewGroup = progressViewGroup;

        mPositionTxt = new TextView(mContext);
        mPositionTxt.setTextColor(Color.WHITE);
        mPositionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(45));
        mPositionTxt.setText(CreateUtils.generateTime(0));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.getRelativeWidth(44);
        progressViewGroup.addView(mPositionTxt, layoutParams);

        mProgressSeekBar = new ProgressView(mContext);
        mProgressSeekBar.setId(Utils.generateViewId());
        mProgressSeekBar.setFocusable(false);
        mProgressSeekBar.setFocusableInTouchMode(false);
        mProgressSeekBar.setAnchor(Resource.getImageBitmap("video_anchor"));
        mProgressSeekBar.setBackgroundColor(Color.parseColor("#80000000"));
        mProgressSeekBar.setProgressColor(Color.parseColor("#D3D3D3"));
        // setDuration later replaces this max with the media duration, so progress values and the
        // max share one unit.
        mProgressSeekBar.setMax(100);
        layoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(800), Utils.getRelativeWidth(60));
        // Weight 1 gives the bar any width left over once the two labels are measured.
        layoutParams.weight = 1.0f;
        layoutParams.leftMargin = layoutParams.rightMargin = Utils.getRelativeWidth(10);
        progressViewGroup.addView(mProgressSeekBar, layoutParams);

        mDurationTxt = new TextView(mContext);
        mDurationTxt.setTextColor(Color.WHITE);
        mDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(45));
        mDurationTxt.setText(CreateUtils.generateTime(0));
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = Utils.getRelativeWidth(44);
        progressViewGroup.addView(mDurationTxt, layoutParams);


        mControlView = new UrlImageView(mContext);
        // Starts hidden; pause is what makes it visible.
        mControlView.setVisibility(GONE);

        ImageProxy.with(mContext).load(Resource.getImagePath("video_play")).into(mControlView);

        RelativeLayout controlViewGroup = new RelativeLayout(mContext);
        controlViewGroup.setClipChildren(false);
        controlViewGroup.setClipToPadding(false);
        addView(controlViewGroup, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams progressViewGroupParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the row to the bottom of the control area, 20 relative units up.
        progressViewGroupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressViewGroupParams.bottomMargin = Utils.getRelativeWidth(20);
        controlViewGroup.addView(progressViewGroup, progressViewGroupParams);

        RelativeLayout.LayoutParams stopBtLayoutParam = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(190), Utils.getRelativeWidth(190));
        // This rule refers to the id generated for the row, so the setId call on the row must
        // happen before this rule is added.
        stopBtLayoutParam.addRule(RelativeLayout.ABOVE, progressViewGroup.getId());
        stopBtLayoutParam.leftMargin = Utils.getRelativeWidth(60);
        stopBtLayoutParam.bottomMargin = Utils.getRelativeWidth(30);
        controlViewGroup.addView(mControlView, stopBtLayoutParam);
    }

    /**
     * Hides the row and icon between items; the icon is created together with the row, so checking
     * the row alone covers both.
     */
    public void resetController() {
        if (mProgressViewGroup == null) {
            return;
        }
        mProgressViewGroup.setVisibility(View.INVISIBLE);
        mControlView.setVisibility(GONE);
    }

    /**
     * The bar's max becomes the duration, e.g. 180000 gives max 180000, so setProgressPosition
     * must pass positions in the same unit. A duration of 0 sets max 0 and leaves the row's
     * visibility unchanged; it never hides the row.
     */
    public void setDuration(int duration) {
        SinkLog.i("MusicPlayController", "setDuration " + duration);
        if (mProgressSeekBar != null) mProgressSeekBar.setMax(duration);
        if (mDurationTxt != null) {
            mDurationTxt.setText(CreateUtils.generateTime(duration));
        }
        if (duration > 0 && mProgressViewGroup != null) {
            mProgressViewGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the player for prepared to query, then hides the controls until a duration arrives.
     */
    @Override
    public void prepare(IMediaPlayer playerAgent) {
        mMediaPlayer = playerAgent;
        resetController();
    }

    @Override
    public void prepared() {
        // If prepare has not been called, the player is null and the duration is never read.
        SinkLog.i("MusicPlayController", "prepared " + mMediaPlayer);
        if (mMediaPlayer != null) {
            setDuration(mMediaPlayer.getDuration());
        }
    }


    @Override
    public void pause() {
        // In mirror casts there is no icon, so pause and start have nothing to show or hide.
        if (mControlView == null) {
            return;
        }
        mControlView.setVisibility(VISIBLE);
    }

    @Override
    public void start() {
        if (mControlView == null) {
            return;
        }
        mControlView.setVisibility(GONE);
    }

    public void startSeek(int progress) {
    }

    public void stopSeek(int progress) {
    }

    /**
     * Updates the bar and the formatted position text with the same value; neither is changed in
     * mirror casts.
     */
    public void setProgressPosition(int position) {
        if (mProgressSeekBar != null) mProgressSeekBar.setProgress(position);
        if (mPositionTxt != null) {
            mPositionTxt.setText(CreateUtils.generateTime(position));
        }
    }

    public void updateShowProgress(int position) {
    }

    @Override
    public int getProgressPosition() {
        // Returns 0 when no bar was built; otherwise the bar's progress is cast to int.
        if (mProgressSeekBar == null)
            return 0;
        else return (int) mProgressSeekBar.getProgress();

    }

    public boolean isClickPlayerStatusView(MotionEvent event) {
        // Hit-tests against the play icon, which is null in mirror casts.
        return super.isClickPlayerStatusView(event, mControlView);
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Reports every key event as handled without acting on it.
        return true;
    }


    public void updateUiByLanguage() {

    }

    @Override
    public void videoSizeChange(int width, int height) {
        //nothing to do
    }

    @Override
    public void startBuffering() {
    }

    @Override
    public void stopBuffering() {
    }

    @Override
    public void stop() {

    }
}
