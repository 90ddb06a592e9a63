/*
 * Shows a pause-screen ad for position 2 over the player. The constructor adds a full-size, hidden
 * PauseADView to the root layout. requestAD asks ADRequest for ads, and onRequestAD keeps the
 * first valid one. showAD hands that ad to an ADDispatcher, which builds controllers through
 * createADController and reports back through the load, start and end callbacks. Those callbacks
 * add the inherited data reports, style the view and forward to the IADCallback; dismiss hides the
 * view and releases the dispatcher.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.bean.ADRequestBean;
import com.hpplay.sdk.sink.business.ads.ADDispatcher;
import com.hpplay.sdk.sink.business.ads.OnRequestADListener;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.ads.view.PauseADView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

/*
实现类为广告流程中的暂停视频广告相关类
 */
public class ProcessPauseAD extends ProcessDataReport implements OnRequestADListener {
    private final String TAG = "AD_ProcessPauseAD";
    private final int AD_POSITION = 2;

    private RelativeLayout mRootLayout;
    private Context mContext;
    private OutParameters mPlayInfo;
    //暂停广告控制view
    private PauseADView mADView;
    //暂停广告资源分发器
    private ADDispatcher mADDispatcher;
    //暂停广告资源请求类
    private ADRequest mADRequest;
    //有支持暂停广告返回的广告资源到bean
    private ADBean.DataBean mADBean;
    /**
     * Ad forms the pause position accepts; onRequestAD uses this list to filter the response.
     */
    private List<Integer> mSupportADList;
    /**
     * Background colour sent with the ad, applied in onADStart with a dark grey fallback.
     */
    private String mServerColor;
    /**
     * Set once the first main ad's load has been reported, so later loads in this instance are not
     * reported again; only the constructor clears it.
     */
    private boolean isReportADRequestComplete;

    public ProcessPauseAD(Context context, RelativeLayout root) {
        super(context);
        isReportADRequestComplete = false;
        mSupportADList = CreateUtils.createPauseSupportList();
        mContext = context;
        mRootLayout = root;
        mADView = new PauseADView(mContext);
        mADView.setClickable(true);
        // The view is attached once and stays in the layout; showing and dismissing only change
        // its visibility.
        mRootLayout.addView(mADView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mADView.setVisibility(View.GONE);
    }

    public void requestAD(OutParameters playInfo) {
        // The parent call stores its own play info and sets the shared position to 2. The local
        // mPlayInfo is set as well because onRequestAD reports with it.
        super.requestAD(playInfo, AD_POSITION);
        mPlayInfo = playInfo;
        // Each call builds a new ADRequest, with this object as the listener for onRequestAD.
        mADRequest = new ADRequest(mContext);
        mADRequest.setOnRequestADListener(this);
        ADRequestBean ADRequestBean = CreateUtils.createADRequestBean(playInfo, String.valueOf(AD_POSITION), 3);
        mADRequest.requestAD(ADRequestBean);
    }

    public void showAD() {
        // There is nothing to show until onRequestAD has stored a valid ad.
        if (mADBean == null) {
            return;
        }
        SinkLog.i(TAG, "showAD");
        // The dispatcher is created lazily and dismiss drops it, so every show after a dismiss
        // builds a new one.
        if (mADDispatcher == null) {
            mADDispatcher = new ADDispatcher(mContext, mADView.getADContainer(), this);
            mADDispatcher.setADCallback(this);
        }

        if (mADDispatcher.showAD(mADBean, true)) {
            // The view stays transparent until onADStart sets the server colour or the fallback.
            mADView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            mADView.setVisibility(View.VISIBLE);
        } else {
            // If the dispatcher refuses the ad, the view is hidden and the dispatcher is released.
            SinkLog.i(TAG, "showAD failed, there has valid main ad");
            dismiss();
        }
    }


    public void dismiss() {
        mADView.dismissBottomView();
        mADView.setVisibility(View.GONE);
        if (mADDispatcher != null) {
            mADDispatcher.release();
            mADDispatcher = null;
        }
    }

    public boolean isShown() {
        boolean shown = false;
        if (mADView != null) {
            // The view counts as shown only while it is attached and visible.
            if (mADView.getParent() != null) {
                if (mADView.getVisibility() == View.VISIBLE) {
                    shown = true;
                }
            }
        }
        return shown;
    }


    @Override
    public void onRequestAD(String sessionID, String url, ADBean ADBean) {
        SinkLog.i(TAG, "onRequestAD");
        boolean hasValidAD = false;
        List<ADBean.DataBean> validADList = mADRequest.getValidADs(ADBean, mSupportADList);
        if (validADList != null && validADList.size() > 0) {
            hasValidAD = true;
            // Only the first valid ad is kept; an empty brgb leaves any colour stored earlier in
            // place.
            mADBean = validADList.get(0);
            if (mADBean != null && !TextUtils.isEmpty(mADBean.brgb)) {
                SinkLog.i(TAG, "onRequestAD mADBean.brgb=" + mADBean.brgb);
                mServerColor = mADBean.brgb;
            }
        }
        SinkLog.i(TAG, "onRequestAD hasValidAD: " + hasValidAD);
        // With no valid ad, a failed request completion is reported and the callback gets onADEnd
        // with -1 in place of an ad type.
        if (!hasValidAD) {
            SinkDataReport.getInstance().onADRequestComplete(mPlayInfo, "", String.valueOf(AD_POSITION), 0, 0, false, 1);
            if (mADCallback != null) {
                mADCallback.onADEnd(this, -1);
            }
        }
    }


    @Override
    public void onADPatch(BaseADController baseADController, int delay) {
    }

    @Override
    public void onADLoad(BaseADController baseADController) {
        int adType = baseADController.getADType();
        // Only a main ad's load triggers the inherited request-complete report.
        if (!isReportADRequestComplete && adType == EffectiveBean.TYPE_MAIN) {
            isReportADRequestComplete = true;
            super.onADLoad(baseADController);
        }
        if (baseADController instanceof PicADController) {
            ((PicADController) baseADController).setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (baseADController instanceof QRADController) {
            // Applies equal margins on all four sides of the QR ad: 22 units scaled by
            // Utils.getRelativeWidth.
            int marginLR = Utils.getRelativeWidth(22);
            ((QRADController) baseADController).setMargin(marginLR,marginLR,marginLR,marginLR);
        }
        if (mADCallback != null) {
            mADCallback.onADLoad(this, adType);
        }
    }

    @Override
    public void onADStart(BaseADController baseADController) {
        super.onADStart(baseADController);
        if (mADView != null) {
            // An empty colour, or one that Color.parseColor rejects, falls back to #FF303030.
            if(TextUtils.isEmpty(mServerColor)){
                mADView.setBackgroundColor(Color.parseColor("#FF303030"));
            }else{
                try {
                    mADView.setBackgroundColor(Color.parseColor(mServerColor));
                } catch (Exception e) {
                    SinkLog.w(TAG, "onRequestAD color value invalid "+e);
                    mADView.setBackgroundColor(Color.parseColor("#FF303030"));
                }
            }
            // The bottom bar is shown only for main ads, judged by the bean's own type.
            if (baseADController != null && baseADController.getEffectiveBean().adType == EffectiveBean.TYPE_MAIN) {
                mADView.showBottomView();
            }
        } else {
            SinkLog.w(TAG, "onADStart mADView is null");
        }

        if (mADCallback != null) {
            if (baseADController != null) {
                mADCallback.onADStart(this, baseADController.getADType());
            }
        }
    }

    @Override
    public void onADEnd(BaseADController baseADController, int delay) {
        // The parent reports the end first, and the view is dismissed before the callback hears of
        // it.
        super.onADEnd(baseADController, delay);
        dismiss();

        if (mADCallback != null) {
            mADCallback.onADEnd(this, baseADController.getADType());
        }
    }

    @Override
    public BaseADController createADController(EffectiveBean effectiveBean) {
        BaseADController adController = null;
        // showType 1 is a picture and 2 a video. 3 is a QR code only when linkShowType is 1; any
        // other case returns null.
        switch (effectiveBean.showType) {
            case 1:
                adController = new PicADController(mContext);
                break;
            case 2:
                adController = new VideoADController(mContext);
                break;
            case 3:
                if (effectiveBean.linkShowType == 1) {
                    adController = new QRADController(mContext);
                }
                break;
            default:
                break;
        }
        return adController;
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // While the ad is shown, BACK is consumed on both press and release so it reaches no other
        // handler; the ad is dismissed only on release.
        if (isShown() && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.handleKeyEvent(event);
    }

    public void release() {
        // Hides the view and releases the dispatcher, then frees the request; the view stays
        // attached to the root layout.
        dismiss();
        if (mADRequest != null) {
            mADRequest.release();
            mADRequest = null;
        }
    }

}
