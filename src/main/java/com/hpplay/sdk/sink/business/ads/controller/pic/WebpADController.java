/*
 * Shows a WebP ad, animated or still, in a full-screen ImageView. WebpDecoder writes frames into
 * two reused bitmaps, and each frame is posted to a main-looper handler. showAD builds the views,
 * starts decoding through updateAD and setImage, and queues one delayed custom-monitor message per
 * tpCusurlArr entry. The first decoded frame makes photoCallSuccess start the one-second
 * countdown, record the start time and report start. Decoder finish or error leads to makeEnd,
 * which frees the decoder, view and bitmaps and reports the end at most once per updateAD; release
 * drops pending handler work and the callback.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.player.UrlResolver;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.webpdec.WebpDecoder;

import java.util.List;

public class WebpADController extends BaseADController {
    protected String TAG = "WebpADController";
    ImageView mADView;
    Context mContext;
    private TextView mAdTipTxt;
    private TextView mCountdownTxt;
    private RelativeLayout tipLayout;
    /**
     * Countdown step in ms: each tick of updateCountDown subtracts this and schedules the next
     * tick after the same delay.
     */
    private final int TIME_INTERVAL = 1000;
    /**
     * Remaining display time in ms, loaded from durationMill by updateAD; it can drop to zero or
     * below on the last tick, which stops the timer.
     */
    protected int mCountdown = 0;
    /**
     * Wall-clock time of the first shown frame; -1 means none, and makeEnd then reports -1 as the
     * duration.
     */
    protected long mADStartTime = -1;
    /**
     * Set by updateAD so that release knows an end report may still be owed.
     */
    private boolean isNeedReportEnd = false;
    /**
     * Makes makeEnd report onADEnd once; updateAD clears it for the next load.
     */
    private boolean isReportEnd = false;
    private boolean canShowFlag = true;
    /**
     * Turned on by updateSkipTip once elapsed time reaches skipPosition seconds; nothing here
     * turns it off again.
     */
    private boolean canSkip = false;
    private final int MSG_WHAT_CUSTOM_MONITOR = 1; //自定义监播上报消息
    private LBHandler mHandler;
    /**
     * Created in setImage, destroyed and nulled in releaseWebpDecoder.
     */
    private WebpDecoder mWebpDecoder = null;

    public WebpADController(Context context) {
        super(context);
        mContext = context;
        // Bound to the main looper, so monitor reports, frame display and countdown ticks all run
        // on the UI thread.
        mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == MSG_WHAT_CUSTOM_MONITOR) {
                    int index = msg.arg1;
                    // The delayed message may run after the bean or its list changed, so the index
                    // is checked again before use.
                    if (checkMonitorIndex(index)) {
                        List<String> mtors = mEffectiveBean.tpCusurlArr.get(index).mtors;
                        // The report runs when the entry's mtors list is not empty; then every url
                        // in that list is reported with that entry's time in ms.
                        if (mtors != null && mtors.size() > 0) {
                            for (String url : mtors) {
                                SinkLog.i(TAG, "custom monitor report");
                                ADRequest.reportEndAD(mContext, mEffectiveBean, url, (int) (mEffectiveBean.tpCusurlArr.get(index).time * 1000));
                            }
                        }
                    }

                }
                return false;
            }
        });
    }

    final boolean checkMonitorIndex(int index) {
        // An index is accepted only when the bean and its list exist and the list has more than
        // index entries.
        if (mEffectiveBean != null && mEffectiveBean.tpCusurlArr != null && mEffectiveBean.tpCusurlArr.size() > index) {
            return true;
        } else {
            SinkLog.w(TAG, "checkMonitorIndex,index is invalid");
            return false;
        }
    }

    /**
     * Builds a full-screen image view and a top-aligned tip bar, with the countdown text on the
     * right and the optional ad tip on the left. The bar starts GONE and photoCallSuccess shows it
     * later.
     */
    private void init() {
        SinkLog.i(TAG, "init");
        mADView = new ImageView(mContext);
        mADView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int width = Utils.SCREEN_WIDTH;
        int height = Utils.SCREEN_HEIGHT;
        RelativeLayout.LayoutParams drawParams = new RelativeLayout.LayoutParams(width, height);
        addView(mADView, drawParams);
        tipLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(tipLayout, tipParams);
        mCountdownTxt = createBaseTipView(mContext);
        int paddingV = Utils.getRelativeWidth(20);
        int paddingH = Utils.getRelativeWidth(17);
        mCountdownTxt.setPadding(paddingV, paddingH, paddingV, paddingH);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.topMargin = Utils.getRelativeWidth(35);
        rightParams.rightMargin = Utils.getRelativeWidth(35);
        // A left margin of a third of the screen width limits how far the right-aligned countdown
        // text can spread leftwards.
        rightParams.leftMargin = Utils.getScreenWidth(mContext) / 3;
        tipLayout.addView(mCountdownTxt, rightParams);
        mAdTipTxt = createBaseTipView(mContext);
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(65));
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        int padding = Utils.getRelativeWidth(37);
        mAdTipTxt.setPadding(padding, Utils.getRelativeWidth(0), padding, Utils.getRelativeWidth(0));
        leftParams.topMargin = Utils.getRelativeWidth(35);
        leftParams.leftMargin = Utils.getRelativeWidth(35);
        tipLayout.addView(mAdTipTxt, leftParams);
        // The left tip keeps its layout space while hidden, and is shown only when the bean has
        // non-empty tips.
        mAdTipTxt.setVisibility(View.INVISIBLE);
        if (mEffectiveBean != null && !TextUtils.isEmpty(mEffectiveBean.tips)) {
            mAdTipTxt.setVisibility(View.VISIBLE);
            mAdTipTxt.setText(mEffectiveBean.tips);
        }
        tipLayout.setVisibility(GONE);
    }

    /**
     * Read once by photoCallSuccess on the first frame, so it must be set before that frame
     * arrives to have any effect.
     */
    public void showFlag(boolean showFlag) {
        this.canShowFlag = showFlag;
    }

    @Override
    public void showAD() {
        // init must come first: setImage returns at once while mADView is null, and
        // photoCallSuccess uses tipLayout.
        init();
        updateAD(false);
        if (mEffectiveBean != null && mEffectiveBean.tpCusurlArr != null && mEffectiveBean.tpCusurlArr.size() > 0) {
            SinkLog.i(TAG, "video patch,has custom monitor");
            int size = mEffectiveBean.tpCusurlArr.size();
            for (int i = 0; i < size; i++) {
                Message msg = mHandler.obtainMessage();
                msg.arg1 = i;
                msg.what = MSG_WHAT_CUSTOM_MONITOR;
                // Each message fires time seconds after showAD, e.g. times 0 and 5 give delays of
                // 0 ms and 5000 ms; release removes any still pending.
                mHandler.sendMessageDelayed(msg, (int) (mEffectiveBean.tpCusurlArr.get(i).time * 1000));
            }
        }
    }

    /** 双buffer轮流显示*/
    static int bitmapIndex;
    /**
     * These static fields are shared by every instance of this class; setImage resets
     * isFirstFrameDecoded before each decode.
     */
    static Bitmap[] bitmaps = new Bitmap[2];
    static boolean isFirstFrameDecoded = false;

    /**
     * May be called off the UI thread; the bitmap is shown on the handler. The first frame after
     * setImage also triggers photoCallSuccess(false), once.
     */
    final void webpDecoderAvailable(final Bitmap bitmap) {
        try {
            if (mHandler == null) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isFirstFrameDecoded) {
                        SinkLog.i(TAG, "WebpDecoder onAvailable isFirstFrame decoded");
                        isFirstFrameDecoded = true;
                        photoCallSuccess(false);
                    }
                    try {
                        // releaseWebpDecoder recycles the buffers and nulls the view, so a frame
                        // posted before release is skipped here.
                        if (!bitmap.isRecycled() && mADView != null) {
                            mADView.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            });
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Moves the decoder's finish onto the handler so makeEnd runs on the UI thread; it does
     * nothing after release has nulled the handler.
     */
    final void webpDecoderFinish() {
        try {
            if (mHandler == null) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    makeEnd();
                }
            });
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Same hop for decoder errors, leading to makeError and then makeEnd.
     */
    final void webpDecoderError(final int error) {
        try {
            if (mHandler == null) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    makeError(error);
                }
            });
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    private void setImage(final String uri) {
        if (mADView == null) return;
        isFirstFrameDecoded = false;
        // Loop count comes from the bean's pn and defaults to 1 when there is no bean.
        int loopCount = 1;
        if (mEffectiveBean != null)
            loopCount = mEffectiveBean.pn;
        SinkLog.i(TAG, "setImage url: " + uri + ", loopCount:" + loopCount);
        mWebpDecoder = WebpDecoder.create(uri, loopCount, new WebpDecoder.OnWebpAvailableListener() {
            @Override
            public Bitmap getBitmap(int width, int height) {
                // Alternates buffers 1, 0, 1, and so on, so the decoder fills one bitmap while the
                // other may still be on screen. Each buffer is allocated once at the first
                // requested size and then reused.
                bitmapIndex = (bitmapIndex + 1) % 2;
                if (bitmaps[bitmapIndex] == null) {
                    bitmaps[bitmapIndex] = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                }
                return bitmaps[bitmapIndex];
            }

            @Override
            public void onAvailable(final Bitmap bitmap) {
                webpDecoderAvailable(bitmap);
            }

            @Override
            public void onFinish() {
                SinkLog.i(TAG, "WebpDecoder onFinish");
                webpDecoderFinish();
            }

            @Override
            public void onError(int error) {
                SinkLog.i(TAG, "WebpDecoder onError:" + error);
                webpDecoderError(error);
            }
        });
    }

    /**
     * Requires mEffectiveBean to be non-null: it is read right away for durationMill and
     * sourceUrl. Resets the end-report flags, fires onADLoad, loads the countdown, then starts
     * decoding the resolved URL.
     */
    public void updateAD(boolean changeUrl) {
        isNeedReportEnd = true;
        isReportEnd = false;
        if (mADCallback != null) {
            mADCallback.onADLoad(this);
        }
        mCountdown = mEffectiveBean.durationMill;
        SinkLog.i(TAG, "updateAD countdown: " + mCountdown);
        SinkLog.i(TAG, "updateAD mEffectiveBean.sourceUrl: " + mEffectiveBean.sourceUrl);
        String logoImage = UrlResolver.resolveUrl(mEffectiveBean.sourceUrl, mContext);
        try {
            // An exception while creating the decoder is only logged, so no error or end callback
            // follows from it.
            setImage(logoImage);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    final void photoCallSuccess(boolean changeUrl) {
        SinkLog.i(TAG, "showAD onSuccess");
        // The countdown runs only for a first load of a non-persistent ad; persistent ads never
        // get the timer.
        if (!changeUrl && mHandler != null && !mEffectiveBean.persistent) {
            mHandler.post(mShowDurationRunnable);
        }
        // Timing starts at the first frame, so the reported duration covers display time and not
        // load time.
        mADStartTime = System.currentTimeMillis();
        makeStart();
        if (canShowFlag) {
            tipLayout.setVisibility(VISIBLE);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        if (mADView != null) {
            mADView.setScaleType(scaleType);
        }
    }

    private void makeStart() {
        SinkLog.i(TAG, "makeStart");
        if (mADCallback != null) {
            mADCallback.onADStart(this);
        }
    }

    final void makeError(int error) {
        SinkLog.i(TAG, "makeError error:" + error);
        if (mADCallback != null) {
            // The error code is "208005" followed by the decoder's error number, e.g. error 3
            // gives "2080053".
            mADCallback.onADError(this, "208005" + error);
        }
        makeEnd();
    }

    /**
     * Tears down in order: decoder, view, then buffers. It resets bitmapIndex to 0, so the next
     * getBitmap starts at buffer 1, because (0 + 1) % 2 is 1.
     */
    private void releaseWebpDecoder() {
        SinkLog.i(TAG, "releaseWebpDecoder mWebpDecoder:" + mWebpDecoder);
        try {
            if (mWebpDecoder != null) {
                WebpDecoder.destroy(mWebpDecoder);
                SinkLog.i(TAG, "releaseWebpDecoder mWebpDecoder end");
                mWebpDecoder = null;
            }
            if (mADView != null) {
                mADView.setImageBitmap(null);
                mADView.setVisibility(INVISIBLE);
                removeView(mADView);
                mADView = null;
            }
            if (bitmaps != null) {
                for (int i = 0; i < 2; i++) {
                    // A slot is nulled only when it held a bitmap that was not yet recycled.
                    if (bitmaps[i] != null) {
                        if (!bitmaps[i].isRecycled()) {
                            bitmaps[i].recycle();
                            bitmaps[i] = null;
                        }
                    }
                }

            }
            bitmapIndex = 0;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * The decoder and view are freed on every call, even when the end was already reported.
     */
    final void makeEnd() {
        releaseWebpDecoder();
        if (isReportEnd) {
            return;
        }
        if (mADCallback != null) {
            SinkLog.i(TAG, "makeADEnd");
            isReportEnd = true;
            if (mADStartTime > 0) {
                double cur = (System.currentTimeMillis() - mADStartTime);
                // Elapsed ms are rounded to whole seconds, e.g. 2600 ms gives 3 and 2400 ms gives
                // 2.
                mADCallback.onADEnd(this, (int) Math.round(cur / 1000));
                mADStartTime = -1;
            } else {
                mADCallback.onADEnd(this, -1);
            }
        }
    }

    /**
     * 定时器更新倒计时
     */
    private Runnable mShowDurationRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountDown();
        }
    };

    /**
     * Each tick shows the remaining seconds, subtracts 1000 and reposts while time was left before
     * the subtraction. For 2500 ms it shows 3, 2, 1: 500 ms rounds to 1, and the next value, -500,
     * stops it. Reaching zero only stops the timer; in this code the end comes from the decoder's
     * finish or error.
     */
    protected void updateCountDown() {
        SinkLog.i(TAG, "updateCountDown " + mCountdown);
        if (mCountdown > 0) {
            if (!mEffectiveBean.persistent && mCountdownTxt != null) {
                String tip = Resource.getString("ad");
                if (TextUtils.isEmpty(tip)) {
                    SinkLog.w(TAG, "updateCountdown get ad string failed");
                    tip = "广告";
                }
                // 剩余时间四舍五入到秒，最少显示1秒
                int countdown = (int) Math.round(mCountdown / 1000d);
                // Values under 500 ms, e.g. 400, round to 0 and are shown as 1.
                if (countdown == 0) {
                    countdown = 1;
                }
                updateSkipTip(tip + " " + countdown);
            }
            mCountdown -= TIME_INTERVAL;
            mHandler.postDelayed(mShowDurationRunnable, TIME_INTERVAL);
        }
    }

    /**
     * 获取到tip信息，在此处做可以跳过逻辑
     */
    protected void updateSkipTip(String tip) {
        SinkLog.i(TAG, "updateSkipTip " + canSkip + " duration:" + getDuration() + " left:" + mCountdown + " " + "skip:" + mEffectiveBean.skipPosition + " mEffectiveBean.tipsArr:" + mEffectiveBean.tipsArr);
        String skipTip = "";
        String skipTxt = "";
        if (mEffectiveBean.skipPosition > 0) {
            // Elapsed ms equal duration minus remaining, taken before this tick's subtraction.
            // With duration 10000 and skipPosition 5, remaining 8000 gives elapsed 2000, so 3
            // seconds replace __TS__; remaining 5000 gives elapsed 5000 and sets canSkip.
            int cur = getDuration() - mCountdown;
            skipTip = mEffectiveBean.skipTip;
            if (cur >= mEffectiveBean.skipPosition * 1000) {
                canSkip = true;
                if (!TextUtils.isEmpty(mEffectiveBean.skipTip)) {
                    skipTxt = " | " + skipTip;
                }
            } else {
                if (!TextUtils.isEmpty(mEffectiveBean.skipTip)) {
                    skipTxt = " | " + Resource.getString("ts").replace("__TS__", "" + Math.max(1, Math.round((mEffectiveBean.skipPosition * 1000 - cur) / 1000f))) + skipTip;
                }
            }
        }
        if (mCountdownTxt != null) {
            // When tipsArr is set, tipsController draws the text and the method returns. canSkip
            // has still been updated above.
            if (!TextUtils.isEmpty(mEffectiveBean.tipsArr)) {
                //有tip时，自己控制tip展示
                tipsController.updateTip(mCountdownTxt, getDuration(), mCountdown, mEffectiveBean.skipPosition);
                return;
            }
            String result = tip + skipTxt;
            // The text after the '|' separator is tinted #efd43c. If the spans cannot be applied,
            // the plain text is shown instead.
            if (result.contains("|")) {
                try {
                    int i = result.indexOf("|");
                    SpannableString textSpanR = new SpannableString(result);
                    textSpanR.setSpan(new ForegroundColorSpan(Color.WHITE), 0, textSpanR.length() - i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    textSpanR.setSpan(new ForegroundColorSpan(Color.parseColor("#efd43c")), i + 1, textSpanR.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mCountdownTxt.setText(textSpanR);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    mCountdownTxt.setText(result);
                }
            } else {
                mCountdownTxt.setText(result);
            }
        }
        if (mCountdownTxt != null) {
            String result = tip + skipTxt;
            if (result.contains("|")) {
                try {
                    int i = result.indexOf("|");
                    SpannableString textSpanR = new SpannableString(result);
                    textSpanR.setSpan(new ForegroundColorSpan(Color.WHITE), 0, textSpanR.length() - i + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    textSpanR.setSpan(new ForegroundColorSpan(Color.parseColor("#efd43c")), i + 1, textSpanR.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mCountdownTxt.setText(textSpanR);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    mCountdownTxt.setText(result);
                }
            } else {
                mCountdownTxt.setText(result);
            }
        }
    }

    /**
     * Total ad length in ms, taken straight from the bean and used both for elapsed time and for
     * the tips controller.
     */
    protected int getDuration() {
        SinkLog.i(TAG, "getDuration " + mEffectiveBean.durationMill);
        return mEffectiveBean.durationMill;
    }

    @Override
    public int getADType() {
        return mEffectiveBean.adType;
    }

    /**
     * 是否已到可跳过广告的时间
     */
    @Override
    public boolean canSkipAD() {
        // Reports the flag that updateSkipTip sets once the skip point is reached.
        return canSkip;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        // The end report is owed only after updateAD has run. It is made before the callback is
        // cleared so that onADEnd can still be delivered.
        if (isNeedReportEnd) {
            makeEnd();
        }
        try {
            if (mHandler != null) {
                // Drops pending monitor reports, countdown ticks and posted frames. Nulling the
                // handler makes later decoder callbacks return at their null check.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        mADCallback = null;
    }
}
