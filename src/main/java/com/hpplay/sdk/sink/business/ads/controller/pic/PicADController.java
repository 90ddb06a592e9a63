/*
 * Shows one image ad on the main thread, drawing its flag and tip texts and reporting load, start,
 * patch, error and end to the ad callback. showAD builds the views in init, then calls updateAD,
 * which loads the picture through ImageProxy and retries once without centerInside if the first
 * load fails. A successful load stamps mADStartTime and, on a first non-persistent show, starts a
 * one-second handler chain that runs updateCountDown until the countdown reaches zero and makeEnd
 * reports the seconds shown. isReportEnd limits end reporting to one call per updateAD, and
 * release reports a pending end before dropping the handler and callback.
 */
package com.hpplay.sdk.sink.business.ads.controller.pic;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PicADController extends BaseADController {

    protected String TAG = "AD_" + PicADController.class.getSimpleName();
    Context mContext;

    private final static int TIME_INTERVAL = 1 * 1000;//单位毫秒
    /**
     * Milliseconds left; updateAD sets it from durationMill, and each tick shows it and then
     * subtracts TIME_INTERVAL.
     */
    protected int mCountdown = 0;
    ImageView mADView;
    private TextView mAdTipTxt;//提示文案
    private TextView mFlagTxt;//角标
    private LBHandler mHandler;
    /**
     * Epoch milliseconds of the last start or patch, or -1 before the image shows and after an end
     * or a failed load; patch and end durations are measured from it.
     */
    protected long mADStartTime = -1;
    /**
     * Set by updateAD so release still reports an end for an ad whose countdown never finished,
     * such as a persistent one that runs no ticks.
     */
    private boolean isNeedReportEnd = false;
    /**
     * Keeps the end callback to at most one call until the next updateAD resets it.
     */
    private boolean isReportEnd = false;
    private RelativeLayout tipLayout;
    /**
     * When false, the tip layout stays GONE even after the picture loads.
     */
    private boolean canShowFlag = true;
    /**
     * Becomes true once the played time reaches the bean's skip position; canSkipAD returns it.
     */
    private boolean canSkip = false;

    public PicADController(Context context) {
        super(context);
        // Runnables posted here run on the main thread, which the view updates in updateCountDown
        // need.
        mHandler = new LBHandler(Looper.getMainLooper(), TAG);
        mContext = context;
    }

    /**
     * Needs mEffectiveBean to be set already, since the image size and the choice of flag view
     * depend on it.
     */
    private void init() {
        SinkLog.i(TAG, "init");
        mADView = new ImageView(mContext);
        mADView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int parentWidth = Utils.SCREEN_WIDTH;
        int parentHeight = Utils.SCREEN_HEIGHT;
        RelativeLayout.LayoutParams imgP = new RelativeLayout.LayoutParams(parentWidth, parentHeight);
        // Sub ads take a third of the screen each way and sit in a 3-by-3 grid; other types fill
        // the screen.
        if (mEffectiveBean.adType == EffectiveBean.TYPE_SUB) {
            int width = (int) (Utils.SCREEN_WIDTH / 3.0F);
            int height = (int) (Utils.SCREEN_HEIGHT / 3.0F);
            imgP.width = width;
            imgP.height = height;
            // The top margin uses the row ceil(subADPosition / 3) and the left margin the column
            // (subADPosition - 1) % 3, e.g. position 4 gives 1/3 of the screen height down and no offset across.
            int topP = (int) ((Math.ceil(mEffectiveBean.subADPosition / 3.0F) - 1) * Utils.SCREEN_HEIGHT / 3.0);
            int leftP = (int) (((mEffectiveBean.subADPosition - 1) % 3) * Utils.SCREEN_WIDTH / 3.0);
            SinkLog.i(TAG, "createADController top: " + topP + "  left: " + leftP);
            imgP.leftMargin = leftP;
            imgP.topMargin = topP;
        }
        addView(mADView, imgP);

        tipLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams tipP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(tipLayout, tipP);
        RelativeLayout.LayoutParams titleBarP = null;
        // A persistent ad gets a fixed "ad" label at the top right. A non-persistent main ad gets
        // a tip view that updateCountDown fills with the countdown. Other non-persistent types get
        // no flag view here.
        if (mEffectiveBean.persistent) {
            mFlagTxt = createADFlag(mContext);
            mFlagTxt.setPadding(Utils.getRelativeWidth(37), Utils.getRelativeWidth(10), Utils.getRelativeWidth(37), Utils.getRelativeWidth(10));
            String adStr = Resource.getString("ad");
            if (TextUtils.isEmpty(adStr)) {
                adStr = "广告";
                SinkLog.w(TAG, "updateCountdown get ad string failed");
            }
            mFlagTxt.setText(adStr);
            titleBarP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleBarP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            if (mEffectiveBean.adType == EffectiveBean.TYPE_MAIN) {
                mFlagTxt = createBaseTipView(mContext);
                titleBarP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(70));
                titleBarP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                titleBarP.topMargin = Utils.getRelativeWidth(30);
                titleBarP.rightMargin = Utils.getRelativeWidth(30);
                mFlagTxt.setPadding(Utils.getRelativeWidth(20), 0, Utils.getRelativeWidth(20), 0);
            }
        }

        if (mFlagTxt != null && titleBarP != null) {
            tipLayout.addView(mFlagTxt, titleBarP);
        }

        mAdTipTxt = createBaseTipView(mContext);
        RelativeLayout.LayoutParams contentP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(65));
        contentP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mAdTipTxt.setPadding(Utils.getRelativeWidth(37), Utils.getRelativeWidth(0), Utils.getRelativeWidth(37), Utils.getRelativeWidth(0));
        contentP.topMargin = Utils.getRelativeWidth(35);
        contentP.leftMargin = Utils.getRelativeWidth(35);
        tipLayout.addView(mAdTipTxt, contentP);

        // The tip keeps its slot but stays invisible unless the bean has tip text.
        mAdTipTxt.setVisibility(View.INVISIBLE);
        if (mEffectiveBean != null && !TextUtils.isEmpty(mEffectiveBean.tips)) {
            mAdTipTxt.setVisibility(View.VISIBLE);
            mAdTipTxt.setText(mEffectiveBean.tips);
        }
        // Stays hidden until photoCallSuccess shows it.
        tipLayout.setVisibility(View.GONE);

    }

    public void showFlag(boolean show) {
        this.canShowFlag = show;
    }

    @Override
    public void showAD() {
        // init has to come first because updateAD loads into the mADView that init creates.
        this.init();
        updateAD(false);
    }

    /**
     * Resets end reporting so this load gets its own end, fires onADLoad and restarts the
     * countdown from durationMill before the asynchronous load begins.
     */
    public void updateAD(final boolean isUpdateAD) {
        isNeedReportEnd = true;
        isReportEnd = false;
        if (mADCallback != null) {
            mADCallback.onADLoad(this);
        }
        mCountdown = mEffectiveBean.durationMill;
        SinkLog.i(TAG, "updateAD countdown: " + mCountdown);
        SinkLog.i(TAG, "updateAD mEffectiveBean.sourceUrl: " + mEffectiveBean.sourceUrl);
        ImageProxy.with(mContext).load(mEffectiveBean.sourceUrl).fit().centerInside().into(mADView, new Callback() {
            @Override
            public void onSuccess() {
                photoCallSuccess(isUpdateAD);
            }

            @Override
            public void onError() {
                // The second attempt drops centerInside. If it also fails, the start time is
                // cleared so makeEnd reports -1 after makeError.
                SinkLog.i(TAG, "showAD ,network request");
                ImageProxy.with(mContext).load(mEffectiveBean.sourceUrl)
                        .fit()
                        .into(mADView, new Callback() {
                            @Override
                            public void onSuccess() {
                                photoCallSuccess(isUpdateAD);
                            }

                            @Override
                            public void onError() {
                                SinkLog.i(TAG, "showAD onError" + " url " + mEffectiveBean.sourceUrl);
                                mADStartTime = -1;
                                makeError();
                            }


                        });
            }

        });
    }

    final void photoCallSuccess(boolean isUpdateAD) {
        SinkLog.i(TAG, "showAD onSuccess");
        // Only a first show of a non-persistent ad starts the tick chain; its first tick runs as
        // soon as the main thread is free and shows the full countdown.
        if (!isUpdateAD && mHandler != null && !mEffectiveBean.persistent) {
            mHandler.post(mShowDurationRunnable);
        }
        mADStartTime = System.currentTimeMillis();
        makeStart();

        if (canShowFlag) {
            tipLayout.setVisibility(View.VISIBLE);
        }
    }


    public void setScaleType(ImageView.ScaleType type) {
        if (mADView != null) mADView.setScaleType(type);
    }

    /**
     * 展示图片广告成功后调这里
     */
    private void makeStart() {
        SinkLog.i(TAG, "makeStart");
        if (mADCallback != null) {
            mADCallback.onADStart(this);
        }
    }

    /**
     * Reports whole seconds since the last start or patch and restarts the clock, or reports -1 if
     * the picture never showed.
     */
    protected void makePatch() {
        SinkLog.i(TAG, "makePatch");
        if (mADCallback != null) {
            if (mADStartTime > 0) {
                long aduration = System.currentTimeMillis() - mADStartTime;
                mADCallback.onADPatch(this, (int) aduration / 1000);
                mADStartTime = System.currentTimeMillis();
            } else {
                mADCallback.onADPatch(this, -1);
            }
        }
    }

    //图片加载失败时调这里
    final void makeError() {
        SinkLog.i(TAG, "makeError");
        if (mADCallback != null) {
            // The error code is passed as it stands; makeEnd follows so a failed ad still reports
            // an end.
            mADCallback.onADError(this, "208005");
        }
        makeEnd();
    }

    //图片广告结束调这里
    private void makeEnd() {
        // Example: after 2600 ms on screen the end reports Math.round(2.6) = 3 seconds; with no
        // start time it reports -1.
        if (isReportEnd) return;
        if (mADCallback != null) {
            SinkLog.i(TAG, "makeADEnd");
            isReportEnd = true;
            if (mADStartTime > 0) {
                long aduration = System.currentTimeMillis() - mADStartTime;
                mADCallback.onADEnd(this, (int) Math.round(aduration / 1000d));
                mADStartTime = -1;
            } else {
                mADCallback.onADEnd(this, -1);
            }
        }
    }


    /**
     * With durationMill 3000 the ticks show 3, 2 and 1 and leave the countdown at 0, so the fourth
     * tick, about three seconds after the first, calls makeEnd and posts nothing more.
     */
    protected void updateCountDown() {
        SinkLog.i(TAG, "updateCountDown " + mCountdown);
        if (mCountdown <= 0) {
            makeEnd();
        } else {
            // Persistent ads keep their fixed label, so only other ads get countdown text, and
            // only when a flag view exists.
            if (!mEffectiveBean.persistent) {
                if (mFlagTxt != null) {
                    String adStr = Resource.getString("ad");
                    if (TextUtils.isEmpty(adStr)) {
                        adStr = "广告";
                        SinkLog.w(TAG, "updateCountdown get ad string failed");
                    }
                    // Rounds to the nearest second but never shows 0; for example, 400 ms left
                    // shows 1.
                    int time = (int) Math.round(mCountdown / 1000d);
                    updateSkipTip(adStr + " " + (time == 0 ? 1 : time));
                }
            }
            // Subtracting after the display makes the next tick show one second less.
            mCountdown -= TIME_INTERVAL;
            mHandler.postDelayed(mShowDurationRunnable, TIME_INTERVAL);
        }
    }

    protected void updateSkipTip(String adStr) {
        SinkLog.i(TAG, "updateSkipTip " + canSkip + " duration:" + getDuration() + " left:" + mCountdown + " skip:" + mEffectiveBean.skipPosition);
        String skipStr = "";
        // skipPosition is in seconds, and a value of 0 or less turns skipping off. An empty
        // skipTip adds no skip text either way.
        if (mEffectiveBean.skipPosition > 0) {
            int playedTime = getDuration() - mCountdown;//已播放时间
            String skipTip = mEffectiveBean.skipTip;
            if (playedTime >= mEffectiveBean.skipPosition * 1000) {
                canSkip = true;
                if (!TextUtils.isEmpty(mEffectiveBean.skipTip)) {
                    skipStr = " | " + skipTip;
                }
            } else {
                if (!TextUtils.isEmpty(mEffectiveBean.skipTip)) {
                    // Before the skip point the text counts down to it, never below 1. With
                    // duration 15000, countdown 12000 and skipPosition 5, 3000 ms have played and
                    // round(2.0) = 2 fills the __TS__ slot of the "ts" string.
                    skipStr = " | " + Resource.getString("ts").replace("__TS__", "" + Math.max(1, Math.round((mEffectiveBean.skipPosition * 1000 - playedTime) / 1000.0f))) + skipTip;
                }
            }
        }

        if (mFlagTxt != null) {
            String tip = adStr + skipStr;
            // The text after the first bar is colored #efd43c over a white span laid from the
            // start; if setting the spans throws, the plain text is shown instead.
            if (tip.contains("|")) {
                try {
                    int index = tip.indexOf("|");
                    SpannableString spStr = new SpannableString(tip);
                    ForegroundColorSpan adSp = new ForegroundColorSpan(0xffffffff);
                    spStr.setSpan(adSp, 0, spStr.length() - index + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ForegroundColorSpan skipSp = new ForegroundColorSpan(Color.parseColor("#efd43c"));
                    spStr.setSpan(skipSp, index + 1, spStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mFlagTxt.setText(spStr);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    mFlagTxt.setText(tip);
                }
            } else {
                mFlagTxt.setText(tip);
            }
        }
    }


    /**
     * Each run is one tick; updateCountDown reposts this same runnable, so removing it in release
     * stops the chain.
     */
    private Runnable mShowDurationRunnable = new Runnable() {
        @Override
        public void run() {
            updateCountDown();
        }
    };


    /**
     * Starting length for the played-time math in updateSkipTip; subclasses may return a different
     * length.
     */
    protected int getDuration() {
        SinkLog.i(TAG, "getDuration " + mEffectiveBean.durationMill);
        return mEffectiveBean.durationMill;
    }

    @Override
    public int getADType() {
        return mEffectiveBean.adType;
    }

    @Override
    public boolean canSkipAD() {
        return canSkip;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (isNeedReportEnd) {
            makeEnd();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mShowDurationRunnable);
            mHandler = null;
        }
        mADCallback = null;
    }
}
