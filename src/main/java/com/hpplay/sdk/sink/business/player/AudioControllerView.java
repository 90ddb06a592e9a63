/*
 * Builds the audio playback overlay: a bottom row holding a position label, a progress bar and a
 * duration label, plus a play icon placed above that row. Nothing is built for mirror casts, so
 * every view field stays null and the null checks in the update methods make them do nothing. The
 * player lifecycle drives the overlay. prepare keeps the player and hides everything, prepared
 * reads the duration and shows the row when it is positive, pause shows the icon, start hides it,
 * and setProgressPosition moves the bar and its label.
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
    private Context mContext;
    private OutParameters mPlayInfo;
    private IMediaPlayer mMediaPlayer;
    private View mProgressViewGroup;
    private ProgressView mProgressSeekBar;
    private TextView mPositionTxt;
    private TextView mDurationTxt;
    private UrlImageView mControlView;

    public AudioControllerView(Context context, OutParameters mPlayInfo) {
        super(context, mPlayInfo);
        this.mContext = context;
        this.mPlayInfo = mPlayInfo;
        initView();
    }

    private void initView() {
        // Mirror casts get no progress UI. All view fields stay null, and the later methods rely
        // on that through their null checks.
        if (mPlayInfo.castType == Bridge.CASTTYPE_MIRROR) {
            return;
        }
        LinearLayout progressWrapLayout = new LinearLayout(mContext);
        progressWrapLayout.setId(Utils.generateViewId());
        progressWrapLayout.setGravity(Gravity.CENTER);
        // The row starts invisible. setDuration shows it only once a positive duration is known.
        progressWrapLayout.setVisibility(View.INVISIBLE);
        // Clipping is turned off here and on wrapViewGroup, so children may draw beyond their own
        // bounds.
        progressWrapLayout.setClipChildren(false);
        progressWrapLayout.setClipToPadding(false);
        mProgressViewGroup = progressWrapLayout;

        mPositionTxt = new TextView(mContext);
        mPositionTxt.setTextColor(Color.WHITE);
        // getRelativeWidth already returns a scaled pixel value, so the text size is applied in
        // raw pixels rather than sp.
        mPositionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(45));
        mPositionTxt.setText(CreateUtils.generateTime(0));
        LinearLayout.LayoutParams progressPositionParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressPositionParams.leftMargin = Utils.getRelativeWidth(44);
        progressWrapLayout.addView(mPositionTxt, progressPositionParams);

        mProgressSeekBar = new ProgressView(mContext);
        mProgressSeekBar.setId(Utils.generateViewId());
        mProgressSeekBar.setFocusable(false);
        mProgressSeekBar.setFocusableInTouchMode(false);
        mProgressSeekBar.setAnchor(Resource.getImageBitmap("video_anchor"));
        mProgressSeekBar.setBackgroundColor(Color.parseColor("#80000000"));
        mProgressSeekBar.setProgressColor(Color.parseColor("#D3D3D3"));
        // 100 is only the initial maximum. setDuration replaces it with the real duration, so
        // positions passed to setProgressPosition are measured against it.
        mProgressSeekBar.setMax(100);
        LinearLayout.LayoutParams progressTotalParams = new LinearLayout.LayoutParams(
                Utils.getRelativeWidth(800), Utils.getRelativeWidth(60));
        // Weight 1 lets the bar take the width left between the two wrap-content time labels.
        progressTotalParams.weight = 1;
        progressTotalParams.leftMargin = progressTotalParams.rightMargin = Utils.getRelativeWidth(10);
        progressWrapLayout.addView(mProgressSeekBar, progressTotalParams);

        mDurationTxt = new TextView(mContext);
        mDurationTxt.setTextColor(Color.WHITE);
        mDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(45));
        mDurationTxt.setText(CreateUtils.generateTime(0));
        LinearLayout.LayoutParams progressTotalTimeParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressTotalTimeParams.rightMargin = Utils.getRelativeWidth(44);
        progressWrapLayout.addView(mDurationTxt, progressTotalTimeParams);

        mControlView = new UrlImageView(mContext);
        // The play icon stays hidden until pause() shows it.
        mControlView.setVisibility(View.GONE);
        ImageProxy.with(mContext)
                .load(Resource.getImagePath("video_play"))
                .into(mControlView);
        RelativeLayout wrapViewGroup = new RelativeLayout(mContext);
        wrapViewGroup.setClipChildren(false);
        wrapViewGroup.setClipToPadding(false);
        // The wrapper fills this controller, so ALIGN_PARENT_BOTTOM below places the row at the
        // controller's bottom edge.
        addView(wrapViewGroup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressParams.bottomMargin = Utils.getRelativeWidth(20);
        wrapViewGroup.addView(mProgressViewGroup, progressParams);

        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(190), Utils.getRelativeWidth(190));
        // The ABOVE rule needs the row's id, which is why progressWrapLayout was given a generated
        // id.
        controlParams.addRule(RelativeLayout.ABOVE, mProgressViewGroup.getId());
        controlParams.leftMargin = Utils.getRelativeWidth(60);
        controlParams.bottomMargin = Utils.getRelativeWidth(30);
        wrapViewGroup.addView(mControlView, controlParams);

    }

    /**
     * 重置显示的元素
     **/
    public void resetController() {
        // mProgressViewGroup is null only for mirror casts, where mControlView is also null, so
        // this one check covers both views.
        if (mProgressViewGroup == null) {
            return;
        }
        mProgressViewGroup.setVisibility(INVISIBLE);
        mControlView.setVisibility(GONE);
    }

    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // Every key event is reported as consumed without any action.
        return true;
    }

    /**
     * 设置播放长度
     **/
    public void setDuration(int duration) {
        SinkLog.i("MusicPlayController", "setDuration " + duration);
        if (mProgressSeekBar != null) {
            // The bar's maximum becomes the duration, so later setProgress calls use the same unit
            // as the player positions.
            mProgressSeekBar.setMax(duration);
        }
        if (mDurationTxt != null) {
            mDurationTxt.setText(CreateUtils.generateTime(duration));
        }
        // A duration of 0 or below leaves the row hidden; mProgressViewGroup is null checked here
        // like the other fields.
        if (duration > 0 && mProgressViewGroup != null) {
            mProgressViewGroup.setVisibility(VISIBLE);
        }
    }

    @Override
    public void prepare(IMediaPlayer mediaPlayer) {
        // The player is kept so prepared() can read its duration. Resetting hides the row and icon
        // left over from a previous item.
        this.mMediaPlayer = mediaPlayer;
        resetController();
    }

    /**
     * 播放器准备完成时回调，设置播放长度
     */
    @Override
    public void prepared() {
        SinkLog.i("MusicPlayController", "prepared " + mMediaPlayer);
        // If prepare() was never called, there is no player yet, and the duration stays unset.
        if (mMediaPlayer != null) {
            setDuration(mMediaPlayer.getDuration());
        }
    }

    /**
     * 视频暂停的时候会执行
     */
    @Override
    public void pause() {
        if (mControlView == null) {
            return;
        }
        // The play icon is shown while playback is paused.
        mControlView.setVisibility(VISIBLE);
    }

    /**
     * 视频开始播放的时候会执行
     */
    @Override
    public void start() {
        if (mControlView == null) {
            return;
        }
        // The play icon is hidden again once playback runs.
        mControlView.setVisibility(GONE);
    }

    /**
     * 视频停止播放的时候会执行
     */
    @Override
    public void stop() {

    }

    /**
     * 设置进度条显示的位置
     */
    @Override
    public void setProgressPosition(int newPosition) {
        if (mProgressSeekBar != null) {
            mProgressSeekBar.setProgress(newPosition);
        }
        if (mPositionTxt != null) {
            // The label formats the same raw position that the bar receives.
            mPositionTxt.setText(CreateUtils.generateTime(newPosition));
        }
    }

    /**
     * 获取进度条的显示位置
     */
    @Override
    public int getProgressPosition() {
        if (mProgressSeekBar == null) {
            return 0;
        }
        // getProgress is cast to int, so any fractional progress is dropped.
        return (int) mProgressSeekBar.getProgress();
    }

    /**
     * 触摸事件
     */
    public boolean isClickPlayerStatusView(MotionEvent e) {
        // The hit test is delegated to the base class, using the play icon as the target view.
        return super.isClickPlayerStatusView(e, mControlView);
    }

    /**
     * 开始缓冲
     */
    @Override
    public void startBuffering() {
    }

    /**
     * Buffering, seek, video size and language changes have no effect on this overlay.
     */
    @Override
    public void stopBuffering() {
    }

    @Override
    public void videoSizeChange(int width, int height) {

    }

    @Override
    public void startSeek(int newPosition) {

    }

    @Override
    public void stopSeek(int newPosition) {

    }

    @Override
    public void updateShowProgress(int showPosition) {

    }

    @Override
    public void updateUiByLanguage() {

    }
}
