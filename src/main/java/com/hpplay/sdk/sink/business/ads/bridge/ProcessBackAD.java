/*
 * Runs the exit ad shown when the user backs out of playback. Construction adds a hidden
 * full-screen BackADView with Exit and Continue buttons to the root layout. requestAD fetches ads,
 * and onRequestAD keeps the first valid one. A Back key then calls showAD, which hands the ad to
 * an ADDispatcher, and the dispatcher's controller callbacks colour the view, reveal the buttons,
 * and relay to the IADCallback. Exit, Continue, or Back record mDismissStatus and hide the view.
 * The dispatcher is released on dismiss, so a later showAD builds a new one.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.hpplay.sdk.sink.business.ads.view.BackADView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

/**
 * 退出广告
 */
public class ProcessBackAD extends ProcessDataReport implements OnRequestADListener {

    private final String TAG = "ProcessBackAD";
    /**
     * Position 3 is passed both to the reporting superclass and to the request bean, next to the
     * type string "3".
     */
    private final int AD_POSITION = 3;

    private Context mContext;
    private RelativeLayout mRootLayout;
    /**
     * Package-private, so other classes in this package can reach the view directly.
     */
    BackADView mADView;

    private OutParameters mPlayInfo;
    private ADRequest mADRequest;
    private ADDispatcher mADDispatcher;
    private ADBean.DataBean mADBean;
    /*
      dismiss状态值
      -1：默认值， 表示没有点击关闭按钮也不是点继续播放按钮
      0：继续播放， 1：退出
     */
    int mDismissStatus = -1;
    /**
     * Ensures the superclass load report fires once, and only for the first main ad.
     */
    private boolean isReportADRequestComplete = false;
    /**
     * The background colour from the ad's brgb field. It is applied in onADStart, where an invalid
     * value falls back to the default.
     */
    private String mServerColor;
    private List<Integer> mSupportADList;
    /**
     * Only stored and returned here. ADProcessor notes that it is not enough on its own to tell
     * whether video is paused.
     */
    private boolean isPreVideoPause = false;
    private Button mExitBtn;
    private Button mContinueBtn;

    /**
     * The view is added at match-parent size and then hidden, and being clickable stops touches
     * from reaching the player underneath. The shared click listener is attached to both buttons.
     */
    public ProcessBackAD(Context context, RelativeLayout rootLayout) {
        super(context);
        mSupportADList = CreateUtils.createBackSupportList();

        mContext = context;
        mRootLayout = rootLayout;
        mADView = new BackADView(mContext);
        mADView.setClickable(true); // 阻断事件穿透
        mRootLayout.addView(mADView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mADView.setVisibility(View.GONE);
        mExitBtn = mADView.getExitBtn();
        mContinueBtn = mADView.getContinueBtn();
        mExitBtn.setOnClickListener(mOnClickListener);
        mContinueBtn.setOnClickListener(mOnClickListener);
    }

    /**
     * Registers the play info for reporting, then starts a fresh ADRequest with this object as the
     * listener. The result arrives in onRequestAD, and nothing is shown until showAD.
     */
    public void requestAD(OutParameters playInfo) {
        super.requestAD(playInfo, AD_POSITION);
        mPlayInfo = playInfo;
        mADRequest = new ADRequest(mContext);
        mADRequest.setOnRequestADListener(this);
        ADRequestBean requestBean = CreateUtils.createADRequestBean(playInfo, "3", AD_POSITION);
        mADRequest.requestAD(requestBean);
    }

    /**
     * Does nothing until onRequestAD has stored an ad. If the dispatcher refuses the ad, the ad is
     * dropped so later Back presses no longer try it. The background stays transparent until
     * onADStart sets the real colour.
     */
    public void showAD() {
        if (mADBean == null) {
            return;
        }
        SinkLog.i(TAG, "showAD");
        if (mADDispatcher == null) {
            mADDispatcher = new ADDispatcher(mContext, mADView.getADContainer(), this);
            mADDispatcher.setADCallback(this);
        }
        if (mADDispatcher.showAD(mADBean, true)) {
            mADView.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            mADView.setVisibility(View.VISIBLE);
        } else {
            SinkLog.i(TAG, "showAD failed, there has valid main ad");
            mADBean = null;
            dismiss();
        }
    }

    /**
     * Hides the view and frees the dispatcher, but keeps mADBean. A later Back press therefore
     * takes the showAD branch again.
     */
    public void dismiss() {
        mADView.dismissBottomView();
        mADView.setVisibility(View.GONE);
        if (mADDispatcher != null) {
            mADDispatcher.release();
            mADDispatcher = null;
        }
    }

    /**
     * Requires the view to be both attached and visible. A hidden or detached view counts as not
     * shown.
     */
    public boolean isShown() {
        return mADView != null && mADView.getParent() != null && mADView.getVisibility() == View.VISIBLE;
    }

    public void setDismissStatus(int status) {
        mDismissStatus = status;
    }

    public int getDismissStatus() {
        return mDismissStatus;
    }

    public void setPreVideoPause(boolean pause) {
        isPreVideoPause = pause;
    }

    public boolean isPreVideoPause() {
        return isPreVideoPause;
    }

    @Override
    public void onRequestAD(String sid, String adType, ADBean adBean) {
        SinkLog.i(TAG, "onRequestAD");
        boolean hasValidAD = false;
        //获取返回广告,取第一个
        List<ADBean.DataBean> adBeans = mADRequest.getValidADs(adBean, mSupportADList);
        if (adBeans != null && adBeans.size() > 0) {
            mADBean = adBeans.get(0);
            if (mADBean != null && !TextUtils.isEmpty(mADBean.brgb)) {
                SinkLog.i(TAG, "onRequestAD mADBean.brgb=" + mADBean.brgb);
                mServerColor = mADBean.brgb;
            }
            hasValidAD = true;
        }
        SinkLog.i(TAG, "onRequestAD hasValidAD: " + hasValidAD);
        if (!hasValidAD) {
            // 广告没有取到（无广告）时上报
            SinkDataReport.getInstance().onADRequestComplete(mPlayInfo, "",
                    "3", 0, 0, false, 1);
            if (mADCallback != null) {
                mADCallback.onADEnd(this, -1);
            }
        }
    }

    @Override
    public void onADLoad(BaseADController controller) {
        int adType = controller.getADType();
        // Reports the request as complete only on the first main-ad load. Sub-ad loads and later
        // loads skip the superclass report.
        if (!isReportADRequestComplete
                && adType == EffectiveBean.TYPE_MAIN) {
            isReportADRequestComplete = true;
            super.onADLoad(controller);
        }

        // Pictures are cropped to fill the container, and QR codes get an equal relative margin of
        // 22 units on every side.
        if (controller instanceof PicADController) {
            ((PicADController) controller).setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if (controller instanceof QRADController) {
            int dimensionWidth = Utils.getRelativeWidth(22);
            ((QRADController) controller).setMargin(dimensionWidth, dimensionWidth, dimensionWidth, dimensionWidth);
        }
        if (mADCallback != null) {
            mADCallback.onADLoad(this, adType);
        }
    }

    @Override
    public void onADStart(BaseADController controller) {
        super.onADStart(controller);
        if (mADView != null) {
            // Without a server colour, or when Color.parseColor throws on it, the background falls
            // back to "#FF303030".
            if (TextUtils.isEmpty(mServerColor)) {
                mADView.setBackgroundColor(Color.parseColor("#FF303030"));
            } else {
                try {
                    mADView.setBackgroundColor(Color.parseColor(mServerColor));
                } catch (Exception e) {
                    SinkLog.w(TAG, "onRequestAD color value invalid " + e);
                    mADView.setBackgroundColor(Color.parseColor("#FF303030"));
                }
            }
            // The Exit and Continue buttons appear and take focus only when a main ad starts, not
            // a sub ad.
            if (controller != null && controller.getEffectiveBean().adType == EffectiveBean.TYPE_MAIN) {
                mADView.requestBtnFocus();
                mADView.showBottomView();
            }
        } else {
            SinkLog.w(TAG, "onRequestAD mADView is null");
        }
        if (mADCallback != null && controller != null) {
            mADCallback.onADStart(this, controller.getADType());
        }
    }

    @Override
    public void onADEnd(BaseADController controller, int reason) {
        // Hides the view before notifying the host, so the host sees the exit ad already gone.
        super.onADEnd(controller, reason);
        dismiss();
        if (mADCallback != null) {
            mADCallback.onADEnd(this, controller.getADType());
        }
    }

    @Override
    public BaseADController createADController(EffectiveBean mEffectiveBean) {
        // Case 3 without linkShowType 1 falls through to default and returns null. For example,
        // showType 3 with linkShowType 0 creates no controller.
        switch (mEffectiveBean.showType) {
            case 1:
                return new PicADController(mContext);
            case 2:
                return new VideoADController(mContext);
            case 3:
                if (mEffectiveBean.linkShowType == 1) {
                    return new QRADController(mContext);
                }
            default:
                return null;
        }
    }

    /**
     * Hides the ad and stops any pending request. The view stays in the root layout, but hidden.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        dismiss();
        if (mADRequest != null) {
            mADRequest.release();
            mADRequest = null;
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        int action = event.getAction();
        if (Utils.isCenterKey(event) && isShown()) {
            if (action == KeyEvent.ACTION_UP) {
                if (mExitBtn.hasFocus()) {
                    //当前退出按钮选中下点击退出
                    mExitBtn.performClick();
                } else if (mContinueBtn.hasFocus()) {
                    //当前继续播放按钮选中下点击继续播放
                    mContinueBtn.performClick();
                }
            }
            return true;
        }
        // 上下键屏蔽，左右键在两个按钮之间切换焦点
        switch (event.getKeyCode()) {
            // If an ad has been fetched but not shown yet, Back shows it on release and consumes
            // both actions, so the screen is not left before the ad appears. If the ad is already
            // shown, Back counts as Exit (status 1).
            case KeyEvent.KEYCODE_BACK:
                if (mADBean != null && mADDispatcher == null) {
                    if (action == KeyEvent.ACTION_UP) {
                        showAD();
                    }
                    // 防止触发预览广告之前直接退出界面
                    return true;
                } else if (isShown()) {
                    if (action == KeyEvent.ACTION_UP) {
                        mDismissStatus = 1;
                        dismiss();
                    }
                    return true;
                }
                break;
            // Up and down are swallowed while the ad is shown, so focus cannot leave the two
            // buttons.
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isShown()) {
                    return true;
                }
                break;
            // Left and right each just swap focus between the two buttons, because there are only
            // two to move between.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (isShown()) {
                    if (action == KeyEvent.ACTION_UP) {
                        if (mExitBtn.hasFocus()) {
                            //当前退出按钮选中下左按钮移动到继续播放
                            mContinueBtn.requestFocus();
                        } else {
                            //当前继续播放按钮选中下左按钮移动到退出
                            mExitBtn.requestFocus();
                        }
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isShown()) {
                    if (action == KeyEvent.ACTION_UP) {
                        if (mExitBtn.hasFocus()) {
                            //当前退出按钮选中下右按钮移动到继续播放
                            mContinueBtn.requestFocus();
                        } else {
                            //当前继续播放按钮选中下右按钮移动到退出
                            mExitBtn.requestFocus();
                        }
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        // Keys not handled here go to the superclass.
        return super.handleKeyEvent(event);
    }

    @Override
    public void onADPatch(BaseADController controller, int code) {
    }

    /**
     * Exit records status 1 and Continue records status 0, and both then hide the ad.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mADView.getExitBtn()) {
                mDismissStatus = 1;
                dismiss();
            } else if (v == mADView.getContinueBtn()) {
                mDismissStatus = 0;
                dismiss();
            }
        }
    };

}
