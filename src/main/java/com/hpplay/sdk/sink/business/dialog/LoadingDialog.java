/*
 * Shows a full-screen overlay that wraps a LoadingView and can also display loading-ad images and
 * a watermark logo. show makes the overlay visible. In ad mode, when ProcessLoadingAD has a top or
 * bottom image URL, show adds the images once and can block dismissal for a configured number of
 * seconds. dismiss is refused while blocked (pausing the current player in ad mode); otherwise it
 * hides the overlay, clears ad mode and reports how long the ad stayed. The canDismiss,
 * showLoadingAD, isLoadingAD and loadingADStartTime flags are shared between show, dismiss,
 * showLoadingAD and the delayed dismiss runnable.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.bean.LoadingADBean;
import com.hpplay.sdk.sink.bean.cloud.WaterMarkBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessLoadingAD;
import com.hpplay.sdk.sink.business.view.LogoManager;
import com.hpplay.sdk.sink.business.widget.LoadingView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.store.ConfigCache;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public class LoadingDialog extends RelativeLayout {
    private final String TAG = "LoadingDialog";
    private Context mContext;
    View mLogoView;
    /**
     * Set only through showLoadingAD(boolean); gates image loading in show and the forced pause in
     * dismiss.
     */
    boolean showLoadingAD = false;
    private LoadingView mLoadingView;
    /**
     * False while a timed ad must stay on screen; set back to true only by mDelayDismissRunnable,
     * and isPausePlayer reports its inverse.
     */
    boolean canDismiss = true;
    /**
     * Keeps repeated show calls from adding the ad images again until dismiss resets it.
     */
    private boolean isLoadingAD = false;
    /**
     * Wall-clock start of a timed ad; 0 means there is no stay time to report.
     */
    private long loadingADStartTime = 0;

    public LoadingDialog(Context context, int type) {
        super(context);
        mContext = context;
        createView(type);
    }

    public void show(String title, String content) {
        show(title, content, null);
    }

    public void show(String title, String content, String noticeTitle) {
        if (mLoadingView == null) {
            SinkLog.w(TAG, "show invalid loadingView");
            return;
        }
        SinkLog.i(TAG, "show");
        setVisibility(View.VISIBLE);
        mLoadingView.show(title, content, noticeTitle);
        // Images are added only when ad mode is on and none were added since the last successful
        // dismiss.
        if (showLoadingAD && !isLoadingAD) {
            LoadingADBean.DataBean dataBean = ProcessLoadingAD.getInstance().getData();
            if (dataBean != null && (!TextUtils.isEmpty(dataBean.pageTopUrl) || !TextUtils.isEmpty(dataBean.pageBottomUrl))) {
                isLoadingAD = true;
                mLoadingView.addImage(dataBean.pageTopUrl, dataBean.pageBottomUrl);
                // Stored in seconds, e.g. 5 gives a 5000 ms delay; with 0 or no value the images
                // still show and the start is reported, but dismissal is not blocked and no end
                // time is reported.
                int time = Preference.getInstance().getInt("key_loading_page_time", 0);
                if (time > 0) {
                    loadingADStartTime = System.currentTimeMillis();
                    canDismiss = false;
                    postDelayed(mDelayDismissRunnable, time * 1000L);
                }
                SinkDataReport.getInstance().reportPageStart();
            }
        }
    }

    public void dismiss() {
        // While the ad timer is pending, the dismissal is dropped; in ad mode the dispatcher is
        // asked to pause the current player instead.
        if (!canDismiss) {
            SinkLog.i(TAG, "dismiss ignore:" + showLoadingAD);
            if (showLoadingAD) {
                //在这里处理强制暂停视频
                BridgeContext.getInstance().bridge.getDispatcher().handlePauseControl(UILife.getInstance().getCurrentPlayerInfo());
            }
            return;
        }
        SinkLog.i(TAG, "dismiss");
        setVisibility(View.GONE);
        // Runs with canDismiss true, so the background, logo and ad images are all cleared.
        showLoadingAD(false);
        isLoadingAD = false;
        if (loadingADStartTime > 0) {
            // E.g. a start at 1000 ms and now at 6000 ms reports a stay of 5000 ms; the start is
            // then zeroed so it is reported once.
            long stayTime = System.currentTimeMillis() - loadingADStartTime;
            SinkDataReport.getInstance().reportPageEnd(stayTime);
            loadingADStartTime = 0;
        }
        if (mLoadingView == null) {
            SinkLog.w(TAG, "dismiss invalid loadingView");
            return;
        }
        mLoadingView.dismiss();
    }

    private void createView(int type) {
        setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        // The type value is handed straight to LoadingView; the overlay itself fills its parent
        // and starts GONE until show.
        mLoadingView = new LoadingView(mContext, type);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mLoadingView.setParent(this);
        // The inner view never takes focus, so key focus stays with whatever holds it under the
        // overlay.
        mLoadingView.setFocusable(false);
        mLoadingView.setFocusableInTouchMode(false);
        addView(mLoadingView, p);
        setVisibility(GONE);
    }

    public static final int PROGRESS_CIRCLE = 0;
    public static final int PROGRESS_HORIZONTAL = 1;

    /**
     * 加载loading广告图是设置全黑还是透明
     */
    public void showLoadingAD(boolean flag) {
        showLoadingAD = flag;
        // Errors from changing the background or views are only logged.
        try {
            if (flag) {
                setBackgroundColor(Color.BLACK);
                addWaterMark();
            } else {
                // While dismissal is blocked, turning ad mode off leaves the black background,
                // logo and images in place; mDelayDismissRunnable then sees ad mode off and
                // dismisses.
                if (canDismiss) {
                    setBackgroundColor(Color.TRANSPARENT);
                    if (mLogoView != null) {
                        removeView(mLogoView);
                        mLogoView = null;
                    }
                    mLoadingView.removeImage();
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "isStartPlayLoading :" + e);
        }
    }

    /**
     * 加载loading态水印
     */
    private void addWaterMark() {
        WaterMarkBean.DataEntity.MarkBean bean = ConfigCache.getLoadingWaterMarkBean();
        // With no bean or showType 4, mLogoView stays null, so showLoadingAD(false) has nothing to
        // remove.
        if (bean == null || bean.showType == 4) {
            SinkLog.i(TAG, "addWaterMark ignore");
            return;
        }
        SinkLog.i(TAG, "addWaterMark :" + bean);
        // Pinned top-left, 55 high with 30 left and 25 top margins, all scaled by
        // Utils.getRelativeWidth.
        RelativeLayout.LayoutParams marginLogoParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(55));
        marginLogoParms.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        marginLogoParms.leftMargin = Utils.getRelativeWidth(30);
        marginLogoParms.topMargin = Utils.getRelativeWidth(25);
        // An empty logoUrl falls back to the bundled "watermark" image path.
        String logoUrl = TextUtils.isEmpty(bean.logoUrl) ? Resource.getImagePath("watermark") : bean.logoUrl;
        mLogoView = new LogoManager().createLogoView(mContext, BuUtils.getVideoLogoName(bean), logoUrl);
        addView(mLogoView, marginLogoParms);
        // showType 2 hides the logo after timeSpan seconds, e.g. 10 gives 10000 ms.
        if (bean.showType == 2) {
            delayHideWaterLogo(bean.timeSpan * 1000L);
        }
    }

    private void delayHideWaterLogo(long time) {
        mLogoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // showLoadingAD(false) may have nulled mLogoView before this runs; the logo
                    // becomes INVISIBLE and keeps its space.
                    if (mLogoView != null) {
                        mLogoView.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, "delayHideWaterLogo:" + e);
                }
            }
        }, time);
    }

    /**
     * Fires after the configured ad time and re-enables dismissal. If ad mode was already turned
     * off, it performs the refused dismissal and resumes play through the PlayController when one
     * exists. If ad mode is still on, the overlay stays until the next dismiss call.
     */
    private Runnable mDelayDismissRunnable = new Runnable() {
        @Override
        public void run() {
            canDismiss = true;
            if (!showLoadingAD) {
                dismiss();
                PlayController playController = UILife.getInstance().getPlayController();
                if (playController != null) {
                    playController.resumePlay();
                }
            }
        }
    };

    /**
     * Returns null when there is no loading view.
     */
    public TextView getTitleView() {
        if (mLoadingView == null) {
            return null;
        }
        return mLoadingView.getTitleView();
    }

    public TextView getContentView() {
        if (mLoadingView == null) {
            return null;
        }
        return mLoadingView.getContentView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes are passed on to the loading view only.
        if (mLoadingView != null) {
            mLoadingView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * True while a timed loading ad blocks dismissal.
     */
    public boolean isPausePlayer() {
        return !canDismiss;
    }
}
