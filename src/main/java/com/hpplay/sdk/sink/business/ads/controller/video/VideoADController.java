/*
 * Plays one video advertisement inside a layout controller. showAD resets the end-report flags and
 * builds a player view with a tip bar of two text views above it. It then chooses a video source
 * (CDN URL, cached file or streamed source URL), passes the player an OutParameters marked as an
 * ad, and queues the custom monitor reports by their times. Player callbacks drive what follows:
 * prepare shows the tips and stamps the start time; completion replays while repeats remain and
 * otherwise ends; error removes the file and ends with an error. release stops everything and
 * cancels queued monitor messages, and updateCountdown and updateSkipTip compose the countdown
 * text from the bean's skip and VIP settings.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common.ad.ADInputBean;
import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

public class VideoADController extends BaseADController {

    protected String TAG = "AD_VideoADController";
    Context mContext;
    String mVideoPath;
    PlayerView mPlayerView;
    protected IVideoUpdate mVideoUpdate;
    /**
     * Message code for a delayed custom monitor report; arg1 carries the index into tpCusurlArr.
     */
    private final int MSG_WHAT_CUSTOM_MONITOR = 1;
    RelativeLayout tipLayout;// 广告角标父容器
    protected TextView mCountdownTxt;
    protected TextView mAdTipTxt;
    /**
     * Wall-clock millis stamped in onPrepared; -1 means not started, and makeEnd and makePatch
     * then report a duration of -1.
     */
    protected long mADStartTime = -1;
    /**
     * Set by showAD so that release calls makeEnd for an ad that was actually shown.
     */
    private boolean isNeedReportEnd = false;
    /**
     * Guards makeEnd so onADEnd is sent at most once per showAD; showAD clears it again.
     */
    private boolean isReportEnd = false;
    private LBHandler mHandler;
    /**
     * Turns true in updateSkipTip once played time reaches skipPosition seconds; showAD resets it.
     */
    protected boolean canSkip = false;
    /**
     * Set by getVideoPath for a delay-cache ad (playType 3) with no cached file, so that
     * completion schedules a download.
     */
    boolean isNeedDownloadVideo = false;
    Session mSession;
    private IPlayer.OnInfoListener mOnInfoListener;


    public VideoADController(Context context) {
        this(context, null);
    }

    public VideoADController(Context context, EffectiveBean effectiveBean) {
        super(context);
        mContext = context;
        mSession = Session.getInstance();
        mEffectiveBean = effectiveBean;
        mHandler = new LBHandler(TAG, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_WHAT_CUSTOM_MONITOR) {
                    int index = msg.arg1;
                    // The index is checked against the current list when the queued message
                    // arrives; a missing bean, null list or out-of-range index skips the report.
                    if (checkMonitorIndex(index)) {
                        List<String> mtors = mEffectiveBean.tpCusurlArr.get(index).mtors;
                        // Only entries with a non-empty mtors list are reported; every URL in
                        // that list is then reported with the entry's time in milliseconds.
                        if (mtors != null && mtors.size() > 0) {
                            for (String s : mtors) {
                                SinkLog.i(TAG, "custom monitor report");
                                // The entry's time is in seconds and is sent in milliseconds, e.g.
                                // 2.5 becomes 2500.
                                ADRequest.reportEndAD(mContext, mEffectiveBean, s, (int) (mEffectiveBean.tpCusurlArr.get(index).time * 1000.0));
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Must be set before showAD, because initPlayerView copies the listener onto the PlayerView
     * when it builds it.
     */
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /**
     * The player view is added first, so the tip bar added after it is drawn on top; the bar stays
     * hidden until onPrepared.
     */
    private void init() {
        initPlayerView();
        tipLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (Feature.isTmallMagicBoxT17()) {
            tipLayout.setBackgroundColor(Color.BLACK);
        }
        addView(tipLayout, tipParams);

        mCountdownTxt = createBaseTipView(mContext);
        int leftARightPadding = Utils.getRelativeWidth(20);
        mCountdownTxt.setPadding(leftARightPadding, Utils.getRelativeWidth(17), leftARightPadding, Utils.getRelativeWidth(17));
        RelativeLayout.LayoutParams countDownTxtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countDownTxtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countDownTxtParams.addRule(RelativeLayout.CENTER_VERTICAL);
        countDownTxtParams.topMargin = Utils.getRelativeWidth(35);
        countDownTxtParams.rightMargin = Utils.getRelativeWidth(35);
        // The countdown gets a left margin of a third of the screen width, e.g. 640 on a 1920-wide
        // screen.
        countDownTxtParams.leftMargin = Utils.getScreenWidth(mContext) / 3;
        tipLayout.addView(mCountdownTxt, countDownTxtParams);

        mAdTipTxt = createBaseTipView(mContext);
        RelativeLayout.LayoutParams adTipTxtParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adTipTxtParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        adTipTxtParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mAdTipTxt.setPadding(Utils.getRelativeWidth(37), Utils.getRelativeWidth(17), Utils.getRelativeWidth(37), Utils.getRelativeWidth(17));
        adTipTxtParams.topMargin = Utils.getRelativeWidth(35);
        adTipTxtParams.leftMargin = Utils.getRelativeWidth(35);
        tipLayout.addView(mAdTipTxt, adTipTxtParams);
        // The left tip shows only when the bean has non-empty tips text.
        mAdTipTxt.setVisibility(INVISIBLE);

        if (mEffectiveBean != null && !TextUtils.isEmpty(mEffectiveBean.tips)) {
            mAdTipTxt.setVisibility(VISIBLE);
            mAdTipTxt.setText(mEffectiveBean.tips);
        }

        tipLayout.setVisibility(INVISIBLE);
    }


    /**
     * Full-screen by default; TYPE_SUB shrinks the view to a third of each dimension. Requires a
     * non-null mEffectiveBean.
     */
    private void initPlayerView() {
        mPlayerView = new PlayerView(mContext);
        int width = Utils.SCREEN_WIDTH;
        int height = Utils.SCREEN_HEIGHT;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (mEffectiveBean.adType == EffectiveBean.TYPE_SUB) {
            int borderWidth = (int) (Utils.SCREEN_WIDTH / 3f);
            int borderHeight = (int) (Utils.SCREEN_HEIGHT / 3f);
            params.width = borderWidth;
            params.height = borderHeight;
            // Position is derived from subADPosition in rows of three; for example, 4 gives
            // ceil(4/3) - 1 = 1, which is one third of the screen. The row gives top and the
            // column within the row gives left.
            int top = (int) ((Math.ceil(mEffectiveBean.subADPosition / 3f) - 1) * Utils.SCREEN_HEIGHT / 3d);
            // The column is (subADPosition - 1) % 3, so 4 gives column 0 and left 0, and 6 gives
            // column 2, two thirds of the width.
            int left = (int) (((mEffectiveBean.subADPosition - 1) % 3) * Utils.SCREEN_WIDTH / 3d);

            SinkLog.i( TAG, "createADController top: " + top + "  left: " + left);
            params.leftMargin = left;
            params.topMargin = top;
        }

        addView(mPlayerView, params);
        mPlayerView.setFocusable(true);
        mPlayerView.setFocusableInTouchMode(true);
        mPlayerView.requestFocus();
        // These listeners drive the lifecycle: prepare starts playback, error ends with an error,
        // and completion repeats or ends.
        mPlayerView.setOnPreparedListener(mPreparedListener);
        mPlayerView.setOnErrorListener(mErrorListener);
        mPlayerView.setOnCompletionListener(mCompletionListener);
        mPlayerView.setOnInfoListener(mOnInfoListener);
        mPlayerView.disableControl();
    }

    @Override
    public void showAD() {
        // Flags are reset per showing, so makeEnd can report again and skipping must be earned
        // again.
        isNeedReportEnd = true;
        isReportEnd = false;
        canSkip = false;
        if (mADCallback != null) {
            mADCallback.onADLoad(this);
        }
        init();
        // getVideoPath also creates mVideoUpdate, so it has to run before mVideoUpdate is checked
        // below.
        mVideoPath = getVideoPath();
        if (mVideoUpdate != null) {
            mVideoUpdate.onVideoStartLoad(this);
        }
        OutParameters out = new OutParameters();
        out.sessionID = "";
        out.isAD = true;
        out.playerChoice = getDefaultPlayerType();
        out.castType = Bridge.CASTTYPE_URL;

        if (!TextUtils.isEmpty(mVideoPath)) {
            out.url = mVideoPath;
            SinkLog.i(TAG, "setADBeans load video");
            if (mEffectiveBean != null) {
                // A pause-position ad is flagged for the player; makeEnd also keeps the player
                // alive for such ads when a callback is set.
                if (mEffectiveBean.adPosition == ADConstants.AD_PLAYER_PAUSE) {
                    out.isPauseAD = true;
                }
            }
            SinkLog.i(TAG, "showAD new out:" + System.identityHashCode(out) + " video url:" + mVideoPath);
            mPlayerView.setPlayInfo(out);
            // One delayed message is queued per monitor entry, delayed by its time in
            // milliseconds; release removes any still pending.
            if (mEffectiveBean != null && mEffectiveBean.tpCusurlArr != null && mEffectiveBean.tpCusurlArr.size() > 0) {
                SinkLog.i(TAG, "video patch,has custom monitor");
                int count = mEffectiveBean.tpCusurlArr.size();
                Message msg;
                for (int index = 0; index < count; index++) {
                    msg = mHandler.obtainMessage();
                    msg.arg1 = index;
                    msg.what = MSG_WHAT_CUSTOM_MONITOR;
                    mHandler.sendMessageDelayed(msg, (int) (mEffectiveBean.tpCusurlArr.get(index).time * 1000.0));
                }
            }
        } else {
            SinkLog.i(TAG, "setADBeans has no video");
            // With no usable path, makeError reports the error and then ends the ad.
            makeError("208007");
        }
    }

    /**
     * Notifies the update helper, then calls onSeekClick on the player with control disabled.
     */
    public void resume() {
        SinkLog.i(TAG, "resume");
        if (mVideoUpdate != null) {
            mVideoUpdate.onVideoResume(mPlayerView, mEffectiveBean);
        }
        if (mPlayerView != null) {
            mPlayerView.disableControl();
            mPlayerView.onSeekClick();
        }
    }

    public void pause() {
        SinkLog.i(TAG, "pause");
        if (mVideoUpdate != null) {
            mVideoUpdate.onVideoPause(mPlayerView, mEffectiveBean);
        }
        // onSeekClick is wrapped between enableControl and disableControl, so control ends
        // disabled, the same as after resume.
        if (mPlayerView != null) {
            mPlayerView.enableControl();
            mPlayerView.onSeekClick();
            mPlayerView.disableControl();
        }
    }

    private IPlayer.OnPreparedListener mPreparedListener = new IPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IPlayer player) {
            SinkLog.i(TAG, "onPrepared");
            // The tip bar appears and the start is reported before the start time is stamped and
            // playback begins.
            tipLayout.setVisibility(VISIBLE);
            makeStart();
            mADStartTime = System.currentTimeMillis();

            mVideoUpdate.onVideoPrepared(mPlayerView, mEffectiveBean);
            player.start();
            UILife.getInstance().dismissMiCover(mContext);
        }
    };

    final void makeStart() {
        SinkLog.i(TAG, "makeStart");
        if (mADCallback != null) {
            mADCallback.onADStart(this);
        }
    }

    private IPlayer.OnErrorListener mErrorListener = new IPlayer.OnErrorListener() {
        @Override
        public boolean onError(IPlayer player, int what, int extra) {
            SinkLog.w(TAG, "onError, rm video");
            // The file at mVideoPath is removed from the ad file manager before the error is
            // reported.
            mSession.getADFileManager().deleteAD(mVideoPath);
            makeError("208003");
            // makeEnd only resets the start time when a callback exists; this resets it in every
            // case.
            mADStartTime = -1;
            return false;
        }
    };

    /**
     * The error callback goes out first, then makeEnd releases the player and reports the end.
     */
    protected void makeError(String errorCode) {
        SinkLog.i(TAG, "makeError");
        if (mADCallback != null) {
            mADCallback.onADError(this, errorCode);
        }
        makeEnd();
    }

    protected void makeEnd() {
        if (isReportEnd) {
            return;
        }
        // The player is released unless this is a pause-position ad that has both a bean and a
        // callback.
        if (mEffectiveBean == null || mADCallback == null || mEffectiveBean.adPosition != ADConstants.AD_PLAYER_PAUSE) {
            releaseVideoPlayer();
        }
        if (mADCallback != null) {
            SinkLog.i(TAG, "makeEnd");
            isReportEnd = true;
            if (mADStartTime > 0) {
                long duration = System.currentTimeMillis() - mADStartTime;
                // Elapsed time is rounded to seconds, e.g. 14600 ms gives 15.
                mADCallback.onADEnd(this, (int) Math.round(duration / 1000d));
                mADStartTime = -1;
            } else {
                mADCallback.onADEnd(this, -1);
            }
        }
    }

    /**
     * Reports the seconds elapsed since the last stamp and restarts the clock, so each patch
     * measures only its own interval.
     */
    public void makePatch() {
        SinkLog.i(TAG, "makePatch");
        if (mADCallback != null) {
            if (mADStartTime > 0) {
                long duration = System.currentTimeMillis() - mADStartTime;
                mADCallback.onADPatch(this, (int) duration / 1000);
                mADStartTime = System.currentTimeMillis();
            } else {
                mADCallback.onADPatch(this, -1);
            }
        }
    }

    private IPlayer.OnCompletionListener mCompletionListener = new IPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IPlayer player) {
            // The delayed download is scheduled on each completion while the flag is set, before
            // the repeat decision.
            if (isNeedDownloadVideo) {
                downloadVideo();
            }
            SinkLog.i(TAG, "onCompletion, mRepeatCount:" + mRepeatCount);
            // mRepeatCount counts total plays: with 3, completions at 3 and 2 restart playback,
            // and the one at 1 ends the ad.
            if (mRepeatCount > 1) {
                mRepeatCount -= 1;
                player.start();
            } else {
                makeEnd();
            }
        }
    };

    @Override
    public int getADType() {
        if (mEffectiveBean == null) {
            return 1000;
        }
        return mEffectiveBean.adType;
    }

    @Override
    public boolean canSkipAD() {
        return canSkip;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        // Only for CombineVideoADController: when the stored key_httpserver_state is -100, the
        // HTTP server is restarted.
        if (this instanceof CombineVideoADController) {
            int mHttpState = Preference.getInstance().getInt("key_httpserver_state", 0);
            SinkLog.i(TAG, "release httpState:" + mHttpState);
            if (mHttpState == -100) {
                ServerTaskManager.getInstance().getServerBusiness().restartHttpServer();
            }
        }
        // Ends only an ad that showAD started; makeEnd's own guard stops a second onADEnd.
        if (isNeedReportEnd) {
            makeEnd();
        }
        if (mVideoUpdate != null) {
            mVideoUpdate.releaseUpdate();
            mVideoUpdate = null;
        }
        // Runs even after makeEnd, which may have kept the player for a pause ad, so the player is
        // always stopped here.
        releaseVideoPlayer();
        isNeedDownloadVideo = false;
        if (mHandler != null) {
            // Drops queued monitor messages so no report fires after release.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Listeners are cleared before stop and the reference dropped; later calls do nothing while
     * mPlayerView is null.
     */
    private void releaseVideoPlayer() {
        if (mPlayerView != null) {
            mPlayerView.setOnCompletionListener(null);
            mPlayerView.setOnErrorListener(null);
            mPlayerView.setOnPreparedListener(null);
            mPlayerView.stop();
            mPlayerView = null;
        }
    }

    /**
     * playType 1 streams sourceUrl. Otherwise a cached file is used if present; if not, playType 3
     * streams sourceUrl and downloads after completion, and any other type starts a download now.
     */
    protected String getVideoPath() {
        if (mEffectiveBean.playType == 1) {
            SinkLog.i(TAG, "getVideoPath cdn path");
            mVideoUpdate = new NetVideoUpdate(mContext);
            return mEffectiveBean.sourceUrl;
        }
        boolean isDelayCache = (mEffectiveBean.playType == 3);
        final ADInputBean bean = CreateUtils.createADInputBean(mEffectiveBean);
        String videoPath = mSession.getADFileManager().getADPath(bean, 0);
        if (!TextUtils.isEmpty(videoPath)) {
            SinkLog.i(TAG, "getVideoPath cache path,videoPath=" + videoPath);
            mVideoUpdate = new LocalVideoUpdate(mContext);
            return videoPath;
        }
        SinkLog.i(TAG, "isDelayCache=" + isDelayCache);
        if (isDelayCache) {
            isNeedDownloadVideo = true;
            mVideoUpdate = new NetVideoUpdate(mContext);
            return mEffectiveBean.sourceUrl;
        } else {
            mSession.getADFileManager().downloadAdVideo(bean, 0);
            // After starting the download, sourceUrl is returned only when free cache space is
            // below fileSize; otherwise null is returned and showAD reports an error.
            if (FileUtil.getAvailSize(mContext.getCacheDir().getAbsolutePath()) < mEffectiveBean.fileSize) {
                SinkLog.i(TAG, "getVideoPath little memory path");
                mVideoUpdate = new NetVideoUpdate(mContext);
                return mEffectiveBean.sourceUrl;
            }
        }
        SinkLog.i(TAG, "getVideoPath has none valid path");
        return null;
    }

    /**
     * Posts the download on this view 15 seconds later; it runs outside mHandler, so release does
     * not cancel it.
     */
    final void downloadVideo() {
        SinkLog.i(TAG, "downloadVideo");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SinkLog.i(TAG, "downloadVideo, start download video");
                mSession.getADFileManager().downloadAdVideo(
                        CreateUtils.createADInputBean(mEffectiveBean), 0);
            }
        }, 15 * 1000);
    }

    /**
     * The player choice passed to OutParameters: 2 when Feature.playAdByIjk() is true, else 1.
     */
    protected int getDefaultPlayerType() {
        if (Feature.playAdByIjk()) {
            return 2;
        } else {
            return 1;
        }
    }

    protected void updateCountdown(int totalDuration, int remainingDuration) {
        // Milliseconds are rounded to seconds with a floor of 1, e.g. 400 gives 0 and then 1, and
        // 1500 gives 2.
        int second = (int) Math.round(remainingDuration / 1000d);
        if (second == 0) {
            second = 1;
        }
        try {
            String info = second + Resource.getString("second");
            updateSkipTip(totalDuration, remainingDuration, info);
            // The text is refreshed first; a remaining time of zero or less then ends the ad.
            if (remainingDuration <= 0) {
                makeEnd();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Builds the countdown text: the countdown, an optional VIP prefix, and a skip segment after "
     * | ".
     */
    protected void updateSkipTip(int totalDuration, int remainingDuration, String countdownTip) {
        String currentStatusTip = "";
        if (mEffectiveBean.skipPosition > 0) {
            String skipTip = mEffectiveBean.skipTip;
            int playTime = totalDuration - remainingDuration;
            // Example: skipPosition 5, total 15000 and remaining 12000 give 3000 ms played, which
            // is under 5000, so the wait is (5000 - 3000) / 1000 = 2 seconds.
            if (playTime >= mEffectiveBean.skipPosition * 1000) {
                canSkip = true;
                if (!TextUtils.isEmpty(mEffectiveBean.skipTip)) {
                    currentStatusTip = " | " + skipTip;
                }
            } else {
                if (!TextUtils.isEmpty(mEffectiveBean.skipTip)) {
                    String skipDurationString = Resource.getString("ts");
                    int skipDuration = Math.max(1, Math.round((mEffectiveBean.skipPosition * 1000 - playTime) / 1000.0f));
                    // The "ts" resource's __TS__ placeholder takes the seconds left, never below
                    // 1.
                    skipDurationString = skipDurationString.replace("__TS__", skipDuration + "");
                    currentStatusTip = " | " + skipDurationString + skipTip;
                }
            }
        }
        // For non-VIP users with a positive window, the VIP tip is prefixed while played ms falls
        // within start to end seconds inclusive, e.g. 2 to 6 means 2000 to 6000.
        if (!mEffectiveBean.isVip && (mEffectiveBean.vipSkipTipEndTime - mEffectiveBean.vipSkipTipStartTime) > 0) {
            int playTime = totalDuration - remainingDuration;
            int vipStartTime = mEffectiveBean.vipSkipTipStartTime * 1000;
            int vipEndTime = mEffectiveBean.vipSkipTipEndTime * 1000;
            if (playTime >= vipStartTime && playTime <= vipEndTime) {
                countdownTip = mEffectiveBean.vipSkipTip + "  " + countdownTip;
            }
        }
        if (mCountdownTxt != null) {
            // When tipsArr is non-empty, tipsController writes the text and the strings built
            // above go unused.
            if (!TextUtils.isEmpty(mEffectiveBean.tipsArr)) {
                tipsController.updateTip(mCountdownTxt, totalDuration, remainingDuration, mEffectiveBean.skipPosition);
            } else {
                currentStatusTip = countdownTip + currentStatusTip;
                // A white span starts at index 0 and a #efd43c span runs from just after the first
                // '|' to the end; if span setup throws, plain text is shown instead.
                if (currentStatusTip.contains("|")) {
                    try {
                        int separatorIndex = currentStatusTip.indexOf("|");
                        SpannableString spannableString = new SpannableString(currentStatusTip);
                        ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(0xFFFFFFFF);
                        spannableString.setSpan(foregroundColorSpan1, 0, spannableString.length() - separatorIndex + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(Color.parseColor("#efd43c"));
                        spannableString.setSpan(foregroundColorSpan2, separatorIndex + 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mCountdownTxt.setText(spannableString);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                        mCountdownTxt.setText(currentStatusTip);
                    }
                } else {
                    mCountdownTxt.setText(currentStatusTip);
                }
            }
        }
    }

    /**
     * Returns "1" for a path starting with http, "2" for any other path, and null when no path was
     * chosen.
     */
    public String getADVideoSourceType() {
        if (TextUtils.isEmpty(mVideoPath)) {
            return null;
        }
        if (mVideoPath.startsWith("http")) {
            return String.valueOf(1);
        } else {
            return String.valueOf(2);
        }
    }

    /**
     * True only when the bean and its tpCusurlArr exist and the index is below the list size.
     */
    final boolean checkMonitorIndex(int index) {
        if (mEffectiveBean == null || mEffectiveBean.tpCusurlArr == null || mEffectiveBean.tpCusurlArr.size() <= index) {
            SinkLog.w(TAG, "checkMonitorIndex,index is invalid");
            return false;
        }
        return true;
    }
}
