/*
 * Base video ad controller: show2 builds a full-screen or grid-cell PlayerView with a top overlay
 * for countdown and title, chooses the source and its VideoUpdate helper through getVideoPath,
 * hands the helper this controller, starts playback and schedules custom-monitor messages at their
 * offsets. Countdown ticks go through updateCountdown and updateText, which render the remaining
 * seconds, skip hint and tag text and end the ad at zero. Show, patch, error and end events reach
 * the inherited listener; notifyEnd reports the end once per show, and release tears down helper,
 * player and pending messages. effectiveBean must be set before show2.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common.ad.ADInputBean;
import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class VideoADController extends BaseADController {
    /**
     * Subclasses overwrite this in their constructors, but handler below is built during field
     * initialisation and so gets the base value.
     */
    protected String tag = "AD_VideoADController";

    String videoPath;
    Context context;
    RelativeLayout overlayLayout;
    protected TextView countdownText;
    protected TextView titleText;
    PlayerView playerView;
    Session session;
    private final int defaultPlayer = 1;
    protected VideoUpdate videoUpdate;
    private IPlayer.OnInfoListener infoListener;
    /**
     * Stays -1 until set elsewhere; while it is not positive, patch and end events report -1
     * seconds.
     */
    protected long startTimeMillis = -1;
    private boolean started = false;
    private boolean ended = false;
    /**
     * Becomes true once elapsed time reaches skipTime; isFullScreen returns it.
     */
    protected boolean skippable = false;
    /**
     * True when a sourceType 3 ad had no cached file and streams from its URL instead; cleared by
     * release.
     */
    boolean delayCache = false;
    /**
     * Receives one what=1 message per custom monitor, with arg1 holding that monitor's index.
     */
    private LBHandler handler = new LBHandler(tag, new CustomMonitorHandler(this));
    private IPlayer.OnPreparedListener preparedListener = new PreparedListener(this);
    private IPlayer.OnErrorListener errorListener = new ErrorListener(this);
    private IPlayer.OnCompletionListener completionListener = new CompletionListener(this);

    /**
     * effectiveBean may be null here; getADType copes with that, but initPlayer, getVideoPath and
     * updateText read it without a null check.
     */
    public VideoADController(Context context, ADInfo effectiveBean) {
        super(context);
        this.context = context;
        session = Session.getInstance();
        this.effectiveBean = effectiveBean;
    }

    public VideoADController(Context context) {
        this(context, null);
    }

    public void setInfoListener(IPlayer.OnInfoListener listener) {
        this.infoListener = listener;
    }

    /**
     * Adds the player first and the overlay after it, so the overlay is drawn on top; the overlay
     * starts invisible and nothing in this class makes it visible.
     */
    private void initLayout() {
        initPlayer();
        overlayLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (Feature.isTmallMagicBoxT17()) {
            overlayLayout.setBackgroundColor(Color.BLACK);
        }
        addView(overlayLayout, relativeParams);
        countdownText = createTextView(context);
        int padding = Utils.getRelativeWidth(20);
        countdownText.setPadding(padding, Utils.getRelativeWidth(17), padding, Utils.getRelativeWidth(17));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.topMargin = Utils.getRelativeWidth(35);
        layoutParams.rightMargin = Utils.getRelativeWidth(35);
        // Keeps the countdown out of the left third of the screen, where the title sits.
        layoutParams.leftMargin = Utils.getScreenWidth(context) / 3;
        overlayLayout.addView(countdownText, layoutParams);

        titleText = createTextView(context);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
        titleText.setPadding(Utils.getRelativeWidth(37), Utils.getRelativeWidth(17), Utils.getRelativeWidth(37), Utils.getRelativeWidth(17));
        titleParam.topMargin = Utils.getRelativeWidth(35);
        titleParam.leftMargin = Utils.getRelativeWidth(35);
        overlayLayout.addView(titleText, titleParam);
        titleText.setVisibility(INVISIBLE);

        // The title is shown only for a non-empty effectiveBean.title.
        if (effectiveBean != null && !TextUtils.isEmpty(effectiveBean.title)) {
            titleText.setVisibility(VISIBLE);
            titleText.setText(effectiveBean.title);
        }

        overlayLayout.setVisibility(INVISIBLE);
    }

    private void initPlayer() {

        playerView = new PlayerView(context);
        int width = Utils.SCREEN_WIDTH;
        int height = Utils.SCREEN_HEIGHT;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        if (effectiveBean.adType == 1001) {
            // Each cell is a third of the screen in each direction: 1920x1080 gives a 640x360
            // player.
            int x = (int) (Utils.SCREEN_WIDTH / 3f);
            int y = (int) (Utils.SCREEN_HEIGHT / 3f);
            params.width = x;
            params.height = y;
            // place the player into its cell of a 3x3 screen grid
            int top = (int) ((Math.ceil(effectiveBean.position / 3f) - 1.0) * Utils.SCREEN_HEIGHT / 3.0);
            // Top comes from the row index and left from the column index; position 5 gives
            // row 2, column 2, i.e. a third of width and height.
            int left = (int) (((effectiveBean.position - 1) % 3) * Utils.SCREEN_WIDTH / 3.0);
            SinkLog.i(tag, "createADController top: " + top + "  left: " + left);
            params.leftMargin = left;
            params.topMargin = top;
        }
        addView(playerView, params);
        playerView.setFocusable(true);
        playerView.setFocusableInTouchMode(true);
        playerView.requestFocus();
        playerView.setOnPreparedListener(preparedListener);
        playerView.setOnErrorListener(errorListener);
        playerView.setOnCompletionListener(completionListener);
        // infoListener is passed only here, so setInfoListener must be called before show2 to take
        // effect.
        playerView.setOnInfoListener(infoListener);
        playerView.refreshState();
    }

    /**
     * Resets the per-show flags first so that a repeated show reports its end again.
     */
    @Override
    public void show2() {
        started = true;
        ended = false;
        skippable = false;
        if (listener != null) {
            listener.onADShow(this);
        }
        initLayout();
        // getVideoPath also picks videoUpdate, so it must run before the helper is given this
        // controller.
        videoPath = getVideoPath();
        if (videoUpdate != null) {
            videoUpdate.setController(this);
        }
        OutParameters out = new OutParameters();
        out.sessionID = "";
        out.isAD = true;
        out.playerChoice = getPlayerType();
        out.castType = 1;
        // With no path the ad fails with code 208007, which also ends it and releases the player.
        if (!TextUtils.isEmpty(videoPath)) {
            out.url = videoPath;
            SinkLog.i(tag, "setADBeans load video");
            SinkLog.i(tag, "showAD new out:" + System.identityHashCode(out) + " video url:" + videoPath);
            playerView.setPlayInfo(out);
            if (effectiveBean != null && effectiveBean.customMonitors != null && effectiveBean.customMonitors.size() > 0) {
                SinkLog.i(tag, "video patch,has custom monitor");
                int size = effectiveBean.customMonitors.size();
                // Delays count from show2, not from prepare: a monitor time of 2.5 s posts its
                // message 2500 ms later.
                for (int i = 0; i < size; i++) {
                    Message message = handler.obtainMessage();
                    message.arg1 = i;
                    message.what = 1;
                    handler.sendMessageDelayed(message, (int) (effectiveBean.customMonitors.get(i).time * 1000.0));
                }
            }
        } else {
            SinkLog.i(tag, "setADBeans has no video");
            notifyError("208007");
        }
    }

    /**
     * The helper is notified before the player is touched; both resume and pause call
     * togglePlayPause, so the two are expected to alternate.
     */
    public void resume() {
        SinkLog.i(tag, "resume");
        if (videoUpdate != null) {
            videoUpdate.onVideoResume(playerView, effectiveBean);
        }
        if (playerView != null) {
            playerView.refreshState();
            playerView.togglePlayPause();
        }
    }

    public void pause() {
        SinkLog.i(tag, "pause");
        if (videoUpdate != null) {
            videoUpdate.onVideoPause(playerView, effectiveBean);
        }
        if (playerView != null) {
            playerView.prepareForPause();
            playerView.togglePlayPause();
            playerView.refreshState();
        }
    }

    final void notifyStart() {
        SinkLog.i(tag, "makeStart");
        if (listener != null) {
            listener.onADStart(this);
        }
    }

    /**
     * Reports whole seconds since startTimeMillis, then restarts the interval: 7400 ms gives 7.
     * Without a start time it reports -1.
     */
    public void notifyPatch() {
        SinkLog.i(tag, "makePatch");
        if (listener != null) {
            if (startTimeMillis > 0) {
                long diff = System.currentTimeMillis() - startTimeMillis;
                listener.onADPatch(this, (int) diff / 1000);
                startTimeMillis = System.currentTimeMillis();
            } else {
                listener.onADPatch(this, -1);
            }
        }
    }

    /**
     * The listener sees onADError before onADEnd.
     */
    protected void notifyError(String errorCode) {
        SinkLog.i(tag, "makeError");
        if (listener != null) {
            listener.onADError(this, errorCode);
        }
        notifyEnd();
    }

    /**
     * Releases the player on the first call; ended is set only when a listener exists, so only
     * then do later calls return early.
     */
    protected void notifyEnd() {
        if (ended) {
            return;
        } else {
            releasePlayer();
            if (listener == null) {
                return;
            }
        }
        SinkLog.i(tag, "makeEnd");
        ended = true;
        // Seconds are rounded here, unlike in notifyPatch: 2600 ms gives 3.
        if (startTimeMillis > 0) {
            long diff = System.currentTimeMillis() - startTimeMillis;
            listener.onADEnd(this, (int) Math.round((diff / 1000.0)));
            startTimeMillis = -1;
        } else {
            listener.onADEnd(this, -1);
        }
    }

    @Override
    public int getADType() {
        // 1000 is returned when no ad data is set.
        if (effectiveBean == null) {
            return 1000;
        }
        return effectiveBean.adType;
    }


    @Override
    public boolean isFullScreen() {
        return skippable;
    }

    @Override
    public void release() {
        SinkLog.i(tag, "release");
        // For the combine subclass only, an HTTP server state of -100 stored in preferences
        // triggers a server reset.
        if (this instanceof CombineVideoADController) {
            int state = Preference.getInstance().getInt("key_httpserver_state", 0);
            SinkLog.i(tag, "release httpState:" + state);
            if (state == -100) {
                ServerTaskManager.getInstance().getServerBusiness().resetServer();
            }
        }
        // An ad that was shown reports its end before the helper and player are torn down;
        // notifyEnd skips this if the end was already reported.
        if (started) {
            notifyEnd();
        }
        if (videoUpdate != null) {
            videoUpdate.release();
            videoUpdate = null;
        }
        releasePlayer();
        delayCache = false;
        // Drops custom-monitor messages still pending.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Detaches the prepared, error and completion listeners before stopping; the info listener
     * stays attached.
     */
    private void releasePlayer() {
        if (playerView != null) {
            playerView.setOnCompletionListener(null);
            playerView.setOnErrorListener(null);
            playerView.setOnPreparedListener(null);
            playerView.stop();
            playerView = null;
        }
    }

    /**
     * False when there is no ad data or monitor list, or the index is past its end, e.g. index 3
     * of a 3-item list.
     */
    private boolean isMonitorIndexValid(int index) {
        boolean isValid = true;
        if (effectiveBean == null || effectiveBean.customMonitors == null || effectiveBean.customMonitors.size() <= index) {
            SinkLog.w(tag, "checkMonitorIndex,index is invalid");
            isValid = false;
        }
        return isValid;
    }

    /**
     * sourceType 1 streams the URL with NetVideoUpdate. Otherwise a cached file is used with
     * LocalVideoUpdate; on a cache miss, sourceType 3 streams the URL and sets delayCache, while
     * other types start a download and stream only when free cache space is below fileSize,
     * returning null otherwise.
     */
    protected String getVideoPath() {
        String videoPath;
        if (effectiveBean.sourceType == 1) {
            SinkLog.i(tag, "getVideoPath cdn path");
            videoUpdate = new NetVideoUpdate(context);
            videoPath = effectiveBean.sourceUrl;
        } else {
            boolean isDelay;
            if (effectiveBean.sourceType == 3) {
                isDelay = true;
            } else {
                isDelay = false;
            }
            ADInputBean bean = CreateUtils.createAdInputBean(effectiveBean);
            videoPath = session.getADFileManager().getADPath(bean, 0);
            if (!TextUtils.isEmpty(videoPath)) {
                SinkLog.i(tag, "getVideoPath cache path," + "videoPath=" + videoPath);
                videoUpdate = new LocalVideoUpdate(context);
            } else {
                SinkLog.i(tag, "isDelayCache=" + isDelay);
                if (isDelay) {
                    delayCache = true;
                    videoUpdate = new NetVideoUpdate(context);
                    videoPath = effectiveBean.sourceUrl;
                } else {
                    session.getADFileManager().downloadAdVideo(bean, 0);
                    if (FileUtil.getAvailSize(context.getCacheDir().getAbsolutePath()) < effectiveBean.fileSize) {
                        SinkLog.i(tag, "getVideoPath little memory path");
                        videoUpdate = new NetVideoUpdate(context);
                        videoPath = effectiveBean.sourceUrl;
                    } else {
                        SinkLog.i(tag, "getVideoPath has none valid path");
                        videoPath = null;
                    }
                }
            }
        }
        return videoPath;
    }

    final void downloadVideo() {
        SinkLog.i(tag, "downloadVideo");
        // Posts DownloadVideoTask 15000 ms later through this view's own message queue.
        postDelayed(new DownloadVideoTask(this), 15 * 1000);
    }

    protected int getPlayerType() {
        // The value goes into OutParameters.playerChoice: 2 when Feature.playAdByIjk() holds, else
        // 1.
        if (Feature.playAdByIjk()) {
            return 2;
        }
        return 1;
    }

    /**
     * countdown is in milliseconds and rounded to seconds, with 0 shown as 1: 2600 gives 3 and 300
     * gives 1. The label updates before the end check, so the last tick still renders.
     */
    protected void updateCountdown(int total, int countdown) {
        int second = (int) Math.round(countdown / 1000.0);
        if (second == 0) {
            second = 1;
        }
        try {
            String status = second + Resource.getString("second");
            updateText(total, countdown, status);
            if (countdown <= 0) {
                notifyEnd();
            }
        } catch (Exception e) {
            // Any failure in building or setting the text is logged, and the end check for that
            // tick is skipped.
            SinkLog.w(tag, e);
        }
    }

    /**
     * Elapsed time is total minus countdown. With skipTime 5, total 15000 and countdown 12000,
     * 3000 ms have passed, so the hint shows 2 seconds left; from 5000 ms on, skippable is true
     * and only skipText is shown. skippable is set even when skipText is empty.
     */
    protected void updateText(int total, int countdown, String status) {
        String skip = "";
        if (effectiveBean.skipTime > 0) {
            String skipBtnTitle = effectiveBean.skipText;
            int duration = total - countdown;
            if (duration >= effectiveBean.skipTime * 1000) {
                skippable = true;
                if (!TextUtils.isEmpty(effectiveBean.skipText)) {
                    skip = " | " + skipBtnTitle;
                }
            } else {
                if (!TextUtils.isEmpty(effectiveBean.skipText)) {
                    float tsFloat = (float) (effectiveBean.skipTime * 1000 - duration) / 1000;
                    // Rounded and kept at least 1, so the hint never shows 0 seconds.
                    long ts = Math.max(1, Math.round(tsFloat));
                    skip = " | " + Resource.getString("ts").replace("__TS__", ts + "") + skipBtnTitle;
                }
            }
        }

        if (!effectiveBean.tagHidden) {
            // The tag shows while elapsed time lies within tagStartTime to tagEndTime seconds
            // inclusive, and only when the end is after the start.
            if (effectiveBean.tagEndTime - effectiveBean.tagStartTime > 0) {
                int duration = total - countdown;
                int startTime = effectiveBean.tagStartTime * 1000;
                int endTime = effectiveBean.tagEndTime * 1000;
                if (duration >= startTime && duration <= endTime) {
                    status = effectiveBean.tagText + "  " + status;
                }
            }
        }

        if (countdownText != null) {
            // A non-empty customCountdown bypasses the status, tag and skip text; rendering is
            // left to NetTimeoutRunnable.updateCountdownText.
            if (!TextUtils.isEmpty(effectiveBean.customCountdown)) {
                NetTimeoutRunnable.updateCountdownText(countdownText, total, countdown, effectiveBean.skipTime);
            } else {
                String text = status + skip;
                // Text after the | separator gets the accent colour; if setting the spans throws,
                // plain text is shown.
                if (text.contains("|")) {
                    try {
                        int index = text.indexOf("|");
                        SpannableString spannableString = new SpannableString(text);
                        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spannableString.length() - index + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#efd43c")), index + 1, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        countdownText.setText(spannableString);
                    } catch (Exception e) {
                        SinkLog.w(tag, e);
                        countdownText.setText(text);
                    }
                } else {
                    countdownText.setText(text);
                }
            }
        }
    }


    public String getVideoType() {
        // "1" for a path starting with http (https included), "2" for any other non-empty path
        // such as a cached file, null when there is none.
        return TextUtils.isEmpty(videoPath) ? null : videoPath.startsWith("http") ? String.valueOf(1) : String.valueOf(2);
    }
}
