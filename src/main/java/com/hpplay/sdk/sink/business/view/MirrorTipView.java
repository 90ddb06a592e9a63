/*
 * Builds and drives the overlay drawn on top of a mirroring session: an optional pin-code badge, a
 * frame-rate readout with a network-status icon, an optional scale tip, a USB trial countdown, and
 * a debug monitor panel. The owner pushes data in through setPlayInfo, updateFps, netLag,
 * decodeLag and the quality-tip methods, and forwards key events through handleKeyEvent. One
 * main-looper handler carries the delayed work: hiding the menu and the pin badge, showing the
 * weak-decode toast, and resetting the network icon. Counter snapshots kept between updateFps
 * calls turn cumulative totals into per-second rates. A CountDownTimer whose remaining time is
 * saved on every tick lets the USB trial pause and resume.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.TrafficStats;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.monitor.MonitorView;
import com.hpplay.sdk.sink.business.monitor.bean.LagBean;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.QualityCollection;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.custom.hisense.ScaleTipView;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.HashMap;

/**
 * A RelativeLayout whose children are all created in code; the constructors build it, and
 * setPlayInfo should be called before the lag and USB methods, because they read mPlayInfo.
 */
public class MirrorTipView extends RelativeLayout {

    private final String TAG = "MirrorTipView";
    /**
     * Kept from init and used for every child view, image load, toast and activity start.
     */
    Context mContext;
    private TextView mFpsTxt;
    /**
     * Cumulative output-frame count from the previous updateFps call, subtracted from the next
     * sample to get a rate; fps_in, fps_bitrate and fps_de do the same for the input frames, input
     * volume and decoded frames.
     */
    private long fps_out;
    private long fps_in;
    private long fps_bitrate;
    private long fps_de;

    /**
     * Becomes false after the first weak-decode toast and nothing shown resets it, so that toast
     * appears at most once per view.
     */
    private boolean firstShowDeWeakTip = true;
    /**
     * Counts consecutive updateFps samples in which decoding lags input by at least
     * FPS_WEAK_INTERVAL; any other sample resets it to zero.
     */
    private int mWeakCount = 0;
    /**
     * Number of consecutive weak samples needed before the weak-decode toast is posted.
     */
    private final int FPS_THRESHOLD = 5;
    /**
     * Minimum gap, in frames per second, between input and decode rates for a sample to count as
     * weak.
     */
    private final int FPS_WEAK_INTERVAL = 10;

    /**
     * Total received bytes from TrafficStats at the previous sample, used to compute the
     * device-wide receive rate.
     */
    private long sys_net = 0;
    /**
     * Time of the previous sample in milliseconds; -1 means no baseline yet, so the next updateFps
     * call only records one.
     */
    private long preRefreshTime = -1;


    private MonitorView mMonitorView;
    private PinCodeSetting mPinCodeSetting;
    private LinearLayout mPinCodeContainer;
    private ImageView mNetStatusView;
    private TextView mPinCodeView;
    private String mSourceIp;
    /**
     * Created only when the Hisense scale condition in init holds; null otherwise, and every use
     * checks for null.
     */
    private ScaleTipView mScaleTipView;
    /**
     * Current session parameters set by setPlayInfo; the USB, lag-pass and cloud-info paths all
     * depend on it.
     */
    private OutParameters mPlayInfo;

    public MirrorTipView(Context context) {
        this(context, null);
    }

    public MirrorTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The field initializers, including mHandler, run before this body, so init can already post
     * delayed messages. showFps is read before init, and mLagCalculate is created before any
     * updateFps call can use it.
     */
    public MirrorTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        showFps = PreferenceStore.isShowFps();
        mLagCalculate = new LagCalculate();
        init(context);
        addMirrorLagView();
    }

    /**
     * The decode-delay pass check is computed only here and cached; later changes to the pass
     * session are not seen until setPlayInfo is called again.
     */
    public void setPlayInfo(OutParameters playInfo) {
        mPlayInfo = playInfo;
        isSupportMirrorDecodeDelayPass = isSupportMirrorDecodeDelayPass();
    }

    /**
     * Returns true only when sourceChannel equals "19388" (ignoring case), sourceUid is non-empty,
     * and the pass session for that uid reports support for message 45; each failed check returns
     * false.
     */
    private boolean isSupportMirrorDecodeDelayPass() {
        boolean supportMirrorDecodeDelayPass;
        if (mPlayInfo == null || TextUtils.isEmpty(mPlayInfo.sourceChannel)) {
            supportMirrorDecodeDelayPass = false;
            SinkLog.i(TAG, "isSupportMirrorDecodeDelayPass,false 1");
        } else if (!"19388".equalsIgnoreCase(mPlayInfo.sourceChannel)) {
            supportMirrorDecodeDelayPass = false;
            SinkLog.i(TAG, "isSupportMirrorDecodeDelayPass,false 2");
        } else if (TextUtils.isEmpty(mPlayInfo.sourceUid) || !PassParser.getInstance().getPassSession(mPlayInfo.sourceUid).isSupportMessage(45)) {
            supportMirrorDecodeDelayPass = false;
        } else {
            supportMirrorDecodeDelayPass = true;
            SinkLog.i(TAG, "isSupportMirrorDecodeDelayPass,true");
        }
        return supportMirrorDecodeDelayPass;
    }

    private LagCalculate mLagCalculate;


    /**
     * Builds the fixed children in three blocks: the pin badge (conference mode or a specific host
     * package only), the bottom-right frame-rate text with the top-right network icon, and the
     * optional full-screen scale tip.
     */
    @SuppressLint("WrongConstant")
    private void init(Context context) {
        SinkLog.i(TAG, "init");
        mContext = context;
        //会议码
        if (1 == Feature.getConferenceType() || "com.hpplay.happyplay.ent".equals(mContext.getPackageName())) {
            mPinCodeSetting = initPinCodeSetting();
            // The show type is resolved in order: the setting's showType, then the stored
            // preference, then isShow mapped to 2 (always) or 0 (never). For example, -1 in the
            // setting with 1 stored gives 1, so the badge hides after DELAY_HIDE_PIN.
            int showType = mPinCodeSetting.showType;
            if (showType == -1) {
                showType = PreferenceStore.getMirrorPinShowType();
            }
            if (showType == -1) {
                showType = mPinCodeSetting.isShow ? 2 : 0;
            }
            switch (showType) {
                default: //don't show pin
                    SinkLog.i(TAG, "don't show pincode");
                    break;
                case 1: //show 15 second hide
                    createPinView();
                    mHandler.sendEmptyMessageDelayed(WHAT_HIDE_PIN, DELAY_HIDE_PIN);
                    break;
                case 2://show always
                    createPinView();
                    break;
            }
        }
        {
            // The frame-rate container is anchored bottom-right with 20-unit margins. It gets a
            // rounded background only in conference mode and only when showing fps is enabled.
            LinearLayout fpsContainer = new LinearLayout(mContext);
            fpsContainer.setOrientation(LinearLayout.VERTICAL);
            fpsContainer.setGravity(Gravity.RIGHT);
            if (1 == Feature.getConferenceType() && PreferenceStore.isShowFps()) {
                Utils.setBackgroundDrawable(fpsContainer, getPinCodeBackgroundDrwable(Color.parseColor("#696969")));
            }
            LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            containerParams.addRule(ALIGN_PARENT_BOTTOM);
            containerParams.addRule(ALIGN_PARENT_RIGHT);
            containerParams.rightMargin = Utils.getRelativeWidth(20);
            containerParams.bottomMargin = Utils.getRelativeWidth(20);
            this.addView(fpsContainer, containerParams);

            LinearLayout fpsLl = new LinearLayout(mContext);
            fpsContainer.setOrientation(LinearLayout.HORIZONTAL);
            LayoutParams fpsLlParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fpsContainer.addView(fpsLl, fpsLlParams);

            mFpsTxt = new TextView(mContext);
            mFpsTxt.setTextColor(Color.WHITE);
            mFpsTxt.setAlpha(0.8f);
            try {
                mFpsTxt.setShadowLayer(3, 2, 2, Color.parseColor("#CC000000"));
                mFpsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(18));
            } catch (Exception e) {
                SinkLog.w(TAG, "init mFpsTxt " + e);
            }
            LinearLayout.LayoutParams fpsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            fpsLl.addView(mFpsTxt, fpsLayoutParams);

            mNetStatusView = new ImageView(mContext);
            // The icon starts in the normal state; netLag and updateNetworkTip swap the image
            // later.
            ImageProxy.with(mContext).load(Resource.getImagePath("icon_net_normal_2")).into(mNetStatusView);
            RelativeLayout.LayoutParams netParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(40), Utils.getRelativeWidth(40));
            netParams.addRule(ALIGN_PARENT_TOP);
            netParams.addRule(ALIGN_PARENT_RIGHT);
            netParams.rightMargin = Utils.getRelativeWidth(20);
            netParams.topMargin = Utils.getRelativeWidth(20);
            this.addView(mNetStatusView, netParams);
        }
        {
            int rotatePlan = Preference.getInstance().getRotatePlan();
            // The scale tip needs all three conditions: the controller feature constant equal to
            // 5, a rotate plan of 2 or 3, and the Hisense scale preference enabled. It is added
            // hidden, as a full-size overlay.
            int controllerPlanFromVip = AbsControllerView.FEATURE_MEDIA_CONTROLLER;
            if (controllerPlanFromVip == 5 && (rotatePlan == 3 || rotatePlan == 2) && PreferenceStore.isHisenseScaleEnable()) {
                mScaleTipView = new ScaleTipView(mContext);
                mScaleTipView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                this.addView(mScaleTipView, lp);
            }
        }
    }


    /**
     * Needs mPinCodeSetting to be set already, which initPinCodeSetting in init does. It places
     * the badge at point[0], point[1] from the top-left, then fills in the current pin code from
     * the matching source.
     */
    private void createPinView() {
        mPinCodeContainer = new LinearLayout(mContext);
        Utils.setBackgroundDrawable(mPinCodeContainer, getPinCodeBackgroundDrwable(mPinCodeSetting.bgColor));
        int padding = Utils.getRelativeWidth(18);
        mPinCodeContainer.setPadding(padding, 0, padding, 0);
        mPinCodeContainer.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams pinViewContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pinViewContainerParams.addRule(ALIGN_PARENT_LEFT);
        pinViewContainerParams.leftMargin = mPinCodeSetting.point[0];
        pinViewContainerParams.topMargin = mPinCodeSetting.point[1];
        this.addView(mPinCodeContainer, pinViewContainerParams);
        {
            if (mPinCodeSetting.titleTextSize > 0) {
                TextView pinTitleTxt = new TextView(mContext);
                pinTitleTxt.setText(Resource.getString("pin_code"));
                pinTitleTxt.setTextColor(mPinCodeSetting.titleTextColor);
                pinTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPinCodeSetting.titleTextSize);
                mPinCodeContainer.addView(pinTitleTxt);
            }
            mPinCodeView = new TextView(mContext);
            mPinCodeView.setTextColor(mPinCodeSetting.contentTextColor);
            mPinCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPinCodeSetting.contentTextSize);
            LinearLayout.LayoutParams pinParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (mPinCodeSetting.titleTextSize > 0) {
                pinParams.leftMargin = Utils.getRelativeWidth(20);
            }
            mPinCodeContainer.addView(mPinCodeView, pinParams);
        }
        // Conference mode takes its code from ConferenceManager, the host-package case takes it
        // from PinCodeCreator, and any other case leaves the text empty until updatePinCode is
        // called.
        if (1 == Feature.getConferenceType()) {
            String pinCode = ConferenceManager.getInstance().getPinCode();
            updatePinCode(pinCode);
        } else if ("com.hpplay.happyplay.ent".equals(mContext.getPackageName())) {
            PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
            if (pinCodeCreator != null) {
                updatePinCode(pinCodeCreator.getPinCode());
            }
        }
    }

    /**
     * 设置显示分辨率
     */
    public void setDisplay(int width, int height) {
        // Width and height are not used; the only effect is to reveal the scale tip when one was
        // created.
        SinkLog.i(TAG, "setDisplay");
        if (mScaleTipView != null) {
            mScaleTipView.setVisibility(View.VISIBLE);
            mScaleTipView.showScaleTipUi();
        }
    }

    /**
     * 配置改变
     */
    public void onConfigurationChanged() {
        SinkLog.i(TAG, "onConfigurationChanged");
        if (mScaleTipView != null) {
            mScaleTipView.setVisibility(View.VISIBLE);
            mScaleTipView.showScaleTipUi();
        }
    }

    /**
     * 获取设置Pin码的相关配置参数
     */
    private PinCodeSetting initPinCodeSetting() {
        // When the session already holds a setting, that same object is returned, so the defaults
        // below are written into the session's setting as well.
        PinCodeSetting pinCodeSettingFromSession = Session.getInstance().getPinCodeSetting();
        PinCodeSetting pinCodeSetting = pinCodeSettingFromSession == null ? new PinCodeSetting() : pinCodeSettingFromSession;
        if (pinCodeSettingFromSession == null) {
            // The default title size is applied only when there is no session setting, so a
            // session setting with titleTextSize 0 keeps the title hidden.
            pinCodeSetting.titleTextSize = Utils.getRelativeWidth(36);
        }
        // A point that is missing or not exactly two ints is replaced, so createPinView can always
        // read point[0] and point[1].
        if (pinCodeSetting.point == null || pinCodeSetting.point.length != 2) {
            pinCodeSetting.point = new int[]{Utils.getRelativeWidth(20), Utils.getRelativeWidth(30)};
        }
        if (pinCodeSetting.titleTextColor == 0) {
            pinCodeSetting.titleTextColor = Color.parseColor("#b3ffffff");
        }
        if (pinCodeSetting.contentTextSize <= 0) {
            pinCodeSetting.contentTextSize = Utils.getRelativeWidth(48);
        }
        if (pinCodeSetting.contentTextColor == 0) {
            pinCodeSetting.contentTextColor = Color.WHITE;
        }
        if (pinCodeSetting.bgColor == 0) {
            pinCodeSetting.bgColor = Color.parseColor("#696969");
        }
        return pinCodeSetting;
    }

    /**
     * The IP is stored even when there is no visible pin badge, because netLag and decodeLag pass
     * mSourceIp to the lag callback.
     */
    public void setPinCodeBackgroundBySourceIp(String sourceIp) {
        mSourceIp = sourceIp;
        if (mPinCodeView == null || mPinCodeView.getParent() == null) {
            return;
        }
        SinkLog.i(TAG, "setPinCodeBackgroundBySourceIp:" + sourceIp);
        StaffBean staffBean = PassParser.getInstance().getStaffBean(sourceIp);
        int bgColor;
        PinCodeSetting pinCodeSettingFromSession = Session.getInstance().getPinCodeSetting();
        // With no session setting, the badge uses #696969 when no staff record matches the IP and
        // #66000000 when one does; with a session setting, its bgColor always wins.
        if (pinCodeSettingFromSession == null) {
            bgColor = staffBean == null ? Color.parseColor("#696969") : Color.parseColor("#66000000");
        } else {
            bgColor = pinCodeSettingFromSession.bgColor;
        }
        Utils.setBackgroundDrawable((View) mPinCodeView.getParent(), getPinCodeBackgroundDrwable(bgColor));
    }

    /**
     * Used for both the pin badge and the conference fps panel: a solid fill with corners rounded
     * by a relative 15 units.
     */
    private GradientDrawable getPinCodeBackgroundDrwable(int solidColor) {
        int radius = Utils.getRelativeWidth(15);
        GradientDrawable pinCodeViewGradientDrawable = new GradientDrawable();
        pinCodeViewGradientDrawable.setColor(solidColor);
        pinCodeViewGradientDrawable.setCornerRadius(radius);
        return pinCodeViewGradientDrawable;
    }

    /**
     * 更新PINCODE
     */
    public void updatePinCode(String txt) {
        SinkLog.i(TAG, "updatePinCode:" + txt);
        if (mPinCodeView != null) {
            mPinCodeView.setText(txt);
        }
    }

    /**
     * 显示PINCODE控件
     */
    public void showPinView(boolean isEnduring) {
        // Any pending auto-hide is removed first, so an enduring show is not hidden by a timer
        // left over from an earlier timed show.
        mHandler.removeMessages(WHAT_HIDE_PIN);
        if (mPinCodeContainer == null) {
            createPinView();
        }
        mPinCodeContainer.setVisibility(View.VISIBLE);
        // A non-enduring show hides the badge again after DELAY_HIDE_PIN, 15 seconds.
        if (!isEnduring) {
            mHandler.sendEmptyMessageDelayed(WHAT_HIDE_PIN, DELAY_HIDE_PIN);
        }
    }

    /**
     * 隐藏PINCODE控件
     */
    public void hidePinView() {
        mPinCodeContainer.setVisibility(View.GONE);
    }

    private ValueAnimator mMenuAnimator;

    /**
     * 展示设置界面
     */
    public void showSetView() {
        // The running animator is cancelled so two animators do not write the menu height at the
        // same time.
        if (mMenuAnimator != null) {
            mMenuAnimator.cancel();
            mMenuAnimator = null;
        }
        final View menuView = UILife.getInstance().getMenuView();
        if (menuView == null) {
            return;
        }
        // Each show restarts the auto-hide timer, so the menu stays open until DELAY_HIDE_MENU (5
        // seconds) passes without another show.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_HIDE_MENU);
            mHandler.sendEmptyMessageDelayed(WHAT_HIDE_MENU, DELAY_HIDE_MENU);
        }
        // Animates the menu view's layout height from its current value to a relative 82 units
        // over 300 ms. Starting from the current height lets a show interrupt a half-finished hide
        // smoothly.
        mMenuAnimator = ValueAnimator.ofInt(menuView.getHeight(), Utils.getRelativeWidth(82));
        mMenuAnimator.setDuration(300);
        mMenuAnimator.setInterpolator(new LinearInterpolator());
        mMenuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (menuView == null) {
                    return;
                }
                int height = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = menuView.getLayoutParams();
                lp.height = height;
                menuView.setLayoutParams(lp);
            }
        });
        mMenuAnimator.start();
    }

    /**
     * 隐藏设置界面
     */
    public void hideSetView() {
        // When the menu-show preference is 1 the menu stays visible, so this also ignores the
        // auto-hide message that showSetView posts.
        if (PreferenceStore.getMirrorMenuShow() == 1) {
            SinkLog.i(TAG, "hideSetView,always show mirror menu icon");
            return;
        }
        if (mMenuAnimator != null) {
            mMenuAnimator.cancel();
            mMenuAnimator = null;
        }
        final View menuView = UILife.getInstance().getMenuView();
        if (menuView == null) {
            return;
        }
        // Collapses the menu height to zero over 300 ms, starting from wherever the previous
        // animation left it.
        mMenuAnimator = ValueAnimator.ofInt(menuView.getHeight(), 0);
        mMenuAnimator.setDuration(300);
        mMenuAnimator.setInterpolator(new LinearInterpolator());
        mMenuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (menuView == null) {
                    return;
                }
                int height = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams lp = menuView.getLayoutParams();
                lp.height = height;
                menuView.setLayoutParams(lp);
            }
        });
        mMenuAnimator.start();
    }

    /**
     * 输入，输出Fps
     */
    public int updateFps(OutParameters playInfo, long[] ins, HashMap<Integer, Integer> map) {
        int fps_out_tmp = 0;
        // A toast is shown on every call where ins has more than 10 entries and ins[6] is at least
        // 300. A gateway RTT under 150 chooses the push-side message; otherwise the generic
        // bad-quality message is used.
        if (ins != null && ins.length > 10 && ins[6] >= 300) {
            float gatewayRtt = QualityCollection.getInstance().getGatewayRtt();
            if (gatewayRtt < 150) {
                LeboToast.show(getContext(), Resource.getString("push_mirror_video_quality_bad"),
                        Toast.LENGTH_SHORT, 0, Gravity.CENTER);
            } else {
                LeboToast.show(getContext(), Resource.getString("mirror_video_quality_bad"),
                        Toast.LENGTH_SHORT, 0, Gravity.CENTER);
            }
        }

        // At least four entries are needed for the four counters below; shorter arrays change
        // neither the snapshots nor the baseline time.
        if (ins != null && ins.length > 3) {
            long in = ins[0];
            long out = ins[1];
            long deFrames = ins[2];
            long inKBytes = ins[3];

            long sys = getNetworkRxBytes();
            long fps_space;
            {
                // The first sample only records the time; its counters are still saved below, so
                // the second call yields the first rates.
                if (preRefreshTime <= 0) {
                    preRefreshTime = System.currentTimeMillis();
                } else {
                    fps_space = System.currentTimeMillis() - preRefreshTime;
                    preRefreshTime = System.currentTimeMillis();
                    // Each delta is divided by the elapsed seconds. For example, output going from
                    // 100 to 130 over 1500 ms gives 30 / 1.5 = 20 fps. Volume and received-byte
                    // deltas are also divided by 1024, so 3,145,728 over 1.5 s gives 2048.
                    double dSpace = (double) fps_space / 1000.0;
                    int fps_out_t = (int) ((double) (out - fps_out) / dSpace);
                    int fps_in_t = (int) ((double) (in - fps_in) / dSpace);
                    int inKBytesSpace = (int) (((double) (inKBytes - fps_bitrate) / dSpace) / 1024);
                    int net = (int) (((double) (sys - sys_net) / dSpace) / 1024);
                    int fps_de_t = (int) ((double) (deFrames - fps_de) / dSpace);

                    // A sample counts as weak only if decoding produced frames, input outpaces
                    // decoding, and the gap is at least 10. Input 30 with decode 18 (gap 12) is
                    // weak; with decode 0 the sample is treated as strong.
                    if (fps_de_t > 0 && fps_in_t > fps_de_t &&
                            (fps_in_t - fps_de_t) >= FPS_WEAK_INTERVAL) {
                        mWeakCount++;
                        logDebug(" decode weak, space:" + (fps_in_t - fps_de_t) + " count:" + mWeakCount
                                + " first:" + firstShowDeWeakTip);
                        // Five weak samples in a row post the toast message once; after that,
                        // firstShowDeWeakTip stays false.
                        if (mWeakCount >= FPS_THRESHOLD && firstShowDeWeakTip) {
                            firstShowDeWeakTip = false;
                            mHandler.sendEmptyMessage(WHAT_WEAK_TIP);
                        }
                    } else {
                        logDebug(" decode strong " + (fps_in_t - fps_de_t));
                        mWeakCount = 0;
                    }
                    fps_out_tmp = fps_out_t;
                    // The per-second input rate also goes to the lag calculator and
                    // QualityCollection, which other quality reporting reads.
                    mLagCalculate.updateFps(playInfo, fps_in_t);
                    QualityCollection.getInstance().setOutFps(fps_out_t);
                    QualityCollection.getInstance().setFeedFps(fps_in_t);
                    QualityCollection.getInstance().setFeedRate(inKBytesSpace);

                    String cloudInfo = getCloudInfo(mPlayInfo);
                    // The readout has the form "in:<fps>/<rate>KBs out:<fps>/<net>KBs" plus cloud
                    // details. It is written only when showFps was enabled at construction.
                    if (showFps) {
                        mFpsTxt.setText("in:" + fps_in_t + "/" + inKBytesSpace + "KBs" + " out:" +
                                fps_out_t + "/" + net + "KBs" + " " + cloudInfo);
                    }

                    // Key 0 holds the input fps, 1 the output fps, 2 the input rate and 3 the
                    // device receive rate; the map is filled only when rates were computed.
                    if (map != null) {
                        map.put(1, fps_out_t);
                        map.put(0, fps_in_t);
                        map.put(2, inKBytesSpace);
                        map.put(3, net);
                    }
                }
            }
            // The snapshots are updated on every valid call, including the first, so the next call
            // measures from this sample.
            fps_out = out;
            fps_in = in;
            fps_bitrate = inKBytes;
            sys_net = sys;
            fps_de = deFrames;
        }
        return fps_out_tmp;
    }

    /**
     * Adds RTT, pull RTT and loss figures only for cloud-mirror sessions; every other protocol
     * gets an empty string, so the fps text has nothing after it.
     */
    private String getCloudInfo(OutParameters playInfo) {
        String cloudInfo = "";
        if (playInfo != null && playInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR) {
            cloudInfo += " rtt:" + format((int) QualityCollection.getInstance().getGatewayRtt(), 2) + "ms";
            cloudInfo += " r" + format((int) QualityCollection.getInstance().getPullStreamRtt(), 2) + "ms";
            // Adding 0.5 before the int cast rounds a non-negative loss to the nearest whole
            // number: 2.6 becomes 3 and 2.4 becomes 2.
            cloudInfo += " loss:" + format((int) (0.5 + QualityCollection.getInstance().getNetDownloadLoss()), 2);
            String pluginName = "";
            // The plugin code becomes a short tag; a code not listed leaves the tag empty, so the
            // text ends with " by:".
            switch (mPlayInfo.plugin) {
                case 1:
                    pluginName = "ym";
                    break;
                case 5:
                    pluginName = "tx";
                    break;
                case 4:
                    pluginName = "wy";
                    break;
                case 3:
                    pluginName = "jg";
                    break;
                case 6:
                    pluginName = "le_p2p";
                    break;
            }
            cloudInfo += " by:" + pluginName;
        }
        return cloudInfo;
    }

    /**
     * Left-pads the decimal text with zeros to at least bit characters. With bit 2, 7 becomes
     * "07", while 123 and -5 already have two or more characters and stay as they are.
     */
    private String format(int num, int bit) {
        String dcs = "" + num;
        while (dcs.length() < bit) {
            dcs = "0" + dcs;
        }
        return dcs;
    }

    private String formatMemory(int num) {
        int mb = num / 1024;
        if (mb < 1024) {
            return mb + "M";
        }
        float GB = (float) mb / 1024f;
        return String.format("%.2f", GB) + "G";
    }

    /**
     * Changes visibility only; whether text is written is still decided by the showFps flag read
     * at construction.
     */
    public void showFps() {
        if (mFpsTxt != null) {
            mFpsTxt.setVisibility(View.VISIBLE);
        }
    }

    public void hideFps() {
        if (mFpsTxt != null) {
            mFpsTxt.setVisibility(View.GONE);
        }
    }

    private boolean showFps;

    // 获取接收网络数据
    private long getNetworkRxBytes() {
        // TrafficStats reports bytes received by the whole device, so the "out" figure in the
        // readout includes traffic from other apps.
        return TrafficStats.getTotalRxBytes();
    }

    /**
     * Creates the monitor only once and only when the feature is enabled. It is full-size but not
     * focusable or clickable, so key and touch input still reach the other views.
     */
    public void showMonitorView() {
        if (mMonitorView == null && Feature.isMirrorMonitorViewEnable()) {
            mMonitorView = new MonitorView(mContext);
            mMonitorView.setFocusable(false);
            mMonitorView.setFocusableInTouchMode(false);
            mMonitorView.setClickable(false);
            mMonitorView.setBackgroundColor(0);
            RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mMonitorView, lp);
            mMonitorView.startMonitor();
        }
    }

    /**
     * Returns true only when a monitor existed and was torn down, which lets callers tell whether
     * anything was dismissed.
     */
    public boolean dismissMonitorView() {
        if (mMonitorView != null) {
			 try {
                removeView(mMonitorView);
            }catch(Exception e){
                SinkLog.w(TAG,e);
            }
            mMonitorView.release();
            mMonitorView = null;
            return true;
        }
        return false;
    }

    /**
     * Cached by setPlayInfo; when false, neither lag method sends a pass message.
     */
    private boolean isSupportMirrorDecodeDelayPass;

    /**
     * Maps the delay to a network level with LagBean, updates the icon for the listed protocols
     * only, then reports the level through the pass channel and the lag callback when each is
     * available.
     */
    public void netLag(int playerProtocol, int delay) {
        if (mMonitorView != null) {
            mMonitorView.netLag(delay);
        }
        int netLevel = LagBean.getNetLevel(delay);
        if (playerProtocol == 3 ||
                playerProtocol == 6 || playerProtocol == 2 ||
                playerProtocol == 102 || playerProtocol == 104) {
            // Levels 0 and 1 show the normal icon, 2 and 3 the weak icon, and 4 the bad icon; any
            // other level leaves the icon as it was.
            switch (netLevel) {
                case 0:
                case 1:
                    ImageProxy.with(mContext).load(Resource.getImagePath("icon_net_normal_2")).into(mNetStatusView);
                    break;
                case 2:
                case 3:
                    ImageProxy.with(mContext).load(Resource.getImagePath("icon_net_weak_2")).into(mNetStatusView);
                    break;
                case 4:
                    ImageProxy.with(mContext).load(Resource.getImagePath("icon_net_bad_2")).into(mNetStatusView);
                    break;
            }
        }
        // Type 0 marks this as a network-lag report; decodeLag sends type 1.
        if (isSupportMirrorDecodeDelayPass) {
            PassParser.getInstance().sendMirrorDecodeDelayMessage(mPlayInfo, 0, netLevel);
        }
        if (Session.getInstance().mCastLagCallback == null) {
            return;
        }
        setCallback(0, netLevel, delay, mSourceIp);
    }

    /**
     * 根据拉流rtt和丢包率更新网络状态图标
     */
    private void updateNetStatusByRttLoss() {
        int pullStreamRtt = (int) Math.ceil(QualityCollection.getInstance().getPullStreamRtt());
        int netDownloadLoss = (int) Math.ceil(QualityCollection.getInstance().getNetDownloadLoss());
        if (pullStreamRtt > 500 || netDownloadLoss > 50) {
            //差
            ImageProxy.with(mContext).load(Resource.getImagePath("icon_net_bad_2")).into(mNetStatusView);
        } else if (pullStreamRtt >= 300 || netDownloadLoss >= 30) {
            //弱
            ImageProxy.with(mContext).load(Resource.getImagePath("icon_net_weak_2")).into(mNetStatusView);
        } else {
            //good
            ImageProxy.with(mContext).load(Resource.getImagePath("icon_net_normal_2")).into(mNetStatusView);
        }
    }

    /**
     * The pass message uses the network-level mapping of the delay, while the lag callback
     * receives the decode-level mapping.
     */
    public void decodeLag(int delay) {
        if (mMonitorView != null) {
            mMonitorView.decodeLag(delay);
        }
        if (isSupportMirrorDecodeDelayPass) {
            PassParser.getInstance().sendMirrorDecodeDelayMessage(mPlayInfo, 1, LagBean.getNetLevel(delay));
        }
        if (Session.getInstance().mCastLagCallback == null) {
            return;
        }
        setCallback(1, LagBean.getDecodeLevel(delay), delay, mSourceIp);
    }

    /**
     * Does nothing in conference modes. The type argument distinguishes network lag (0) from
     * decode lag (1), and the level is whichever mapping the caller chose.
     */
    private void setCallback(int type, int netLevel, int delay, String sourceIp) {
        if (Feature.getConferenceType() != 0) {
            // 只有普通单镜像使用callback
            return;
        }
        SinkLog.i(TAG, "setCallback type:" + type + " level:" + netLevel + " delay:" + delay + " sourceIp:" + sourceIp);
        ICastLagCallback callback = Session.getInstance().mCastLagCallback;
        if (callback != null) {
            ICastLagCallback.CastLag lagInfo = new ICastLagCallback.CastLag();
            lagInfo.type = type;
            lagInfo.level = netLevel;
            lagInfo.delay = delay;
            lagInfo.sourceIp = sourceIp;
            callback.onLag(lagInfo);
        }
    }

    /**
     * Returns true when the event is consumed. Order: a long centre press can open the monitor,
     * the scale tip may consume the event, and only then is USB trial handling tried.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // Holding the centre key until its ninth ACTION_DOWN (repeat count 8) opens the monitor.
        // The event still continues through the checks below.
        if (Utils.isCenterKey(event) && event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getRepeatCount() == 8) {
            showMonitorView();
        }
        if (mScaleTipView != null) {
            if (mScaleTipView.handleKeyEvent(event)) {
                return true;
            }
        }
        // USB handling needs play info with protocol 102 and a USB show type of 2, the same
        // conditions showUsbTrailTip uses to create the trial view.
        if (mPlayInfo == null) {
            return false;
        }
        if (mPlayInfo.protocol != 102) {
            return false;
        }
        if (UsbRightsManager.getInstance().getUsbShowType(mPlayInfo) != 2) {
            return false;
        }
        Session.getInstance();
        boolean isWebViewShowing = UsbRightsManager.getInstance().isWebViewShowing();
        // Only key releases are handled. While the USB web page is showing, BACK is forwarded to
        // it; otherwise a centre release opens the VIP page.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (isWebViewShowing) {
                if (((event.getKeyCode()) == KeyEvent.KEYCODE_BACK)) {
                    UsbRightsManager.getInstance().handleWebViewKeyEvent(event);
                    return true;
                }
            } else {
                if (Utils.isCenterKey(event)) {
                    // Runs when the web page closes. A user with the USB feature and a negative
                    // limit time has the trial tips hidden; anyone else has the paused countdown
                    // resumed from its saved remaining time.
                    VipAuthWebView.OnWebViewFinishedListener listener = new VipAuthWebView.OnWebViewFinishedListener() {
                        @Override
                        public void onWebViewFinished() {
                            //验证是否是vip
                            boolean isVip = RightsManager.getSingleInstance().hasVipFeature("LEBO_USBJX")
                                    && UsbRightsManager.getInstance().getLimitTime() < 0;
                            if (isVip) {
                                if (mUsbTipsContainer != null) {
                                    mUsbTipsContainer.setVisibility(View.GONE);
                                }
                            } else {
                                restartUsbCountDown();
                            }
                        }
                    };
                    // The countdown is paused only when the page actually opened, so a failed
                    // request leaves it running and shows an error toast instead.
                    if (UsbRightsManager.getInstance().jump2UsbVipWeb(mContext,
                            MirrorTipView.this, 1, listener)) {
                        pauseUsbCountDown();
                    } else {
                        LeboToast.show(mContext, Resource.getString("usb_mirror_request_error"), 0);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    LinearLayout mUsbTipsContainer;
    TextView mRemainTimeTextView;

    /**
     * Builds the bottom-centre trial banner: a label, the remaining-time text and a VIP button,
     * over a transparent-to-black gradient. It then starts the countdown.
     */
    private void showUsbTrialView() {
        SinkLog.i(TAG, "showUsbTrialView");
        mUsbTipsContainer = new LinearLayout(mContext);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#00000000"), Color.parseColor("#FF000000")});
        mUsbTipsContainer.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(mUsbTipsContainer, gradientDrawable);
        LayoutParams tipsContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipsContainerParams.addRule(ALIGN_PARENT_BOTTOM);
        tipsContainerParams.addRule(CENTER_HORIZONTAL);
        this.addView(mUsbTipsContainer, tipsContainerParams);
        LinearLayout remainTimeTextTips = new LinearLayout(mContext);
        remainTimeTextTips.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rtttParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rtttParams.bottomMargin = Utils.getRelativeWidth(60);
        mUsbTipsContainer.addView(remainTimeTextTips, rtttParams);
        TextView remainExTime = new TextView(mContext);
        remainExTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        remainExTime.setTextColor(Color.WHITE);
        remainExTime.setText(Resource.getString("remain_ex_time"));
        LinearLayout.LayoutParams lx = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        remainTimeTextTips.addView(remainExTime, lx);
        mRemainTimeTextView = new TextView(mContext);
        mRemainTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        mRemainTimeTextView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams tx = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tx.leftMargin = Utils.getRelativeWidth(3);
        tx.bottomMargin = Utils.getRelativeWidth(20);
        remainTimeTextTips.addView(mRemainTimeTextView, tx);
        // This local shadows the mRemainTime field; the field is set by the first onTick.
        long mRemainTime = DEFAULT_MILLIS_IN_FUTURE;
        //剩余时间根据接口返回

        //如果存在剩余时间
        long limitTime = UsbRightsManager.getInstance().getLimitTime();
        // A positive limit is taken as minutes. For example, 2 gives 120,000 ms and the text
        // "2:00"; otherwise the 180,000 ms default is used, with "3:00".
        if (limitTime > 0) {
            mRemainTime = limitTime * 1000 * 60;
            mRemainTimeTextView.setText(limitTime + ":00");
        } else {
            mRemainTimeTextView.setText("3:00");
        }
        startCountDownTimer(mRemainTime, COUNT_DOWN_INTERVAL);
        Button openVip = new Button(mContext);
        openVip.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        openVip.setTextColor(Color.WHITE);
        openVip.setText(Resource.getString("buy_vip_by_ok"));
        int mOpenVipTextSize = Utils.getRelativeWidth(1);
        int mOpenVipTextRadius = Utils.getRelativeWidth(30);
        int mOpenVipTextStrokeColor = Color.parseColor("#2C83FE");
        int mOpenVipTextSolidColor = Color.parseColor("#2C83FE");
        GradientDrawable openVipGradientDrawable = new GradientDrawable();
        openVipGradientDrawable.setColor(mOpenVipTextSolidColor);
        openVipGradientDrawable.setCornerRadius(mOpenVipTextRadius);
        openVipGradientDrawable.setStroke(mOpenVipTextSize, mOpenVipTextStrokeColor);
        openVip.setBackgroundDrawable(openVipGradientDrawable);
        LinearLayout.LayoutParams openVipParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(360),
                Utils.getRelativeWidth(70));
        openVipParams.leftMargin = Utils.getRelativeWidth(10);
        remainTimeTextTips.addView(openVip, openVipParams);
    }

    /**
     * Set once the trial ends, so showTrailDialog launches the tip activity at most once.
     */
    private boolean isUsbMirrorFinish;
    private CountDownTimer mTimer;
    /**
     * Milliseconds left at the last tick; -1 once the trial has finished, which makes pause and
     * restart refuse.
     */
    long mRemainTime = -1;

    /**
     * Cancels and drops the timer but keeps mRemainTime, so restartUsbCountDown can continue from
     * the last tick.
     */
    public void pauseUsbCountDown() {
        if (mTimer == null) {
            SinkLog.I(TAG, "pause timer error,count down timer is null");
            return;
        }
        if (mRemainTime <= 0) {
            SinkLog.I(TAG, "pause timer error, mRemainTime can not be zero");
            return;
        }
        mTimer.cancel();
        mTimer = null;
    }

    /**
     * Refuses when a timer already exists, so two timers never count at once; it resumes from the
     * time saved at the last tick.
     */
    public void restartUsbCountDown() {
        if (mTimer != null) {
            SinkLog.I(TAG, "reStart timer error,count down timer is not null");
            return;
        }
        if (mRemainTime <= 0) {
            SinkLog.I(TAG, "reStart timer error, mRemainTime can not be zero");
            return;
        }
        startCountDownTimer(mRemainTime, COUNT_DOWN_INTERVAL);
    }

    /**
     * Replaces mTimer with a new running timer; the caller must have cancelled any earlier timer,
     * which pause and showTrailDialog do.
     */
    public void startCountDownTimer(long timeSpace, long countDownInterval) {
        mTimer = new CountDownTimer(timeSpace, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds. For example, 125,400 ms
                // gives 2 whole minutes and (125,400 − 120,000) / 1000 = 5 seconds, shown as
                // "2:05".
                double minutes = Math.floor((double) millisUntilFinished / (60 * 1000));
                int mRemainMinutes = (int) minutes;
                String mRemainMinutesString = String.valueOf(mRemainMinutes);
                int completeMinutes = (int) minutes;
                String mRemainSecondsString = String.valueOf(
                        (millisUntilFinished - (completeMinutes * 1000 * 60L)) / 1000);
                if (mRemainTimeTextView != null) {
                    if (mRemainSecondsString.length() == 1) {
                        mRemainTimeTextView.setText(mRemainMinutesString + ":0" + mRemainSecondsString);
                    } else {
                        mRemainTimeTextView.setText(mRemainMinutesString + ":" + mRemainSecondsString);
                    }
                }
                // Saving the remaining time on every tick is what lets a pause followed by a
                // restart resume within about one interval.
                mRemainTime = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                SinkLog.i(TAG, "onFinish");
                showTrailDialog();
            }
        }.start();
    }

    /**
     * Runs when the countdown finishes. It needs a live timer and an unfinished trial, ends the
     * trial first, and then opens the tip activity only if this view's session is still the latest
     * protocol-102 session in the UI.
     */
    final void showTrailDialog() {
        if (mTimer == null) {
            return;
        }
        if (isUsbMirrorFinish) {
            return;
        }
        isUsbMirrorFinish = true;
        mTimer.cancel();
        mTimer = null;

        // Reset before the checks below, so the trial counts as over even when the dialog is
        // skipped.
        mRemainTime = -1;

        BusinessEntity entity = UILife.getInstance().getUIEntry();
        if (entity == null) {
            SinkLog.i(TAG, "showTrailDialog ignore 1");
            return;
        }
        OutParameters lastPlayInfo = entity.getLastPlayInfo();
        if (lastPlayInfo == null) {
            SinkLog.i(TAG, "showTrailDialog ignore 2");
            return;
        }
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "showTrailDialog ignore 3");
            return;
        }
        if (mPlayInfo.protocol != 102) {
            SinkLog.i(TAG, "showTrailDialog ignore 4");
            return;
        }
        // Play-info keys are compared so a countdown from an older session cannot close a newer
        // one.
        if (!TextUtils.equals(mPlayInfo.getKey(), lastPlayInfo.getKey())) {
            SinkLog.i(TAG, "showTrailDialog ignore 5");
            return;
        }
        SinkLog.i(TAG, "showTrailDialog");
        UILife.getInstance().finish();
        Intent intent = new Intent(mContext, TipActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("isLogin", VipAuthSDK.getInstance().isLogin());
        // The new-task flag lets the activity start even when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivity(mContext, intent);
    }

    /**
     * The trial banner appears only for protocol 102 with USB show type 2. Each call builds and
     * adds a new banner.
     */
    public void showUsbTrailTip() {
        if (mPlayInfo == null) {
            return;
        }
        if (mPlayInfo.protocol != 102) {
            return;
        }
        if (UsbRightsManager.getInstance().getUsbShowType(mPlayInfo) != 2) {
            return;
        }
        showUsbTrialView();
    }

    public void showOwnQualityTip(int level) {
        updateNetworkTip(level);
    }

    /**
     * The icon follows the source's level for duration seconds and then goes back to normal.
     * Removing the pending reset first means the newest call decides when that reset happens; a
     * duration of 0 or less keeps the level until it is changed again.
     */
    public void showSourceQualityTip(int level, int duration) {
        mHandler.removeMessages(WHAT_NETWORK_TIP);
        updateNetworkTip(level);
        if (duration > 0) {
            mHandler.sendEmptyMessageDelayed(WHAT_NETWORK_TIP, duration * 1000L);
        }
    }

    /**
     * Level 0 is normal, -1 weak and -2 bad; any other value leaves the icon unchanged.
     */
    final void updateNetworkTip(int level) {
        switch (level) {
            case 0:
                ImageProxy.with(mContext).load(Resource.getImagePath("icon_net_normal_2")).into(mNetStatusView);
                break;
            case -1:
                ImageProxy.with(mContext).load(Resource.getImagePath("icon_net_weak_2")).into(mNetStatusView);
                break;
            case -2:
                ImageProxy.with(mContext).load(Resource.getImagePath("icon_net_bad_2")).into(mNetStatusView);
                break;
        }
    }

    /**
     * The default trial length, 180 seconds, used when no positive limit is known; it matches the
     * "3:00" text.
     */
    private final long DEFAULT_MILLIS_IN_FUTURE = 180 * 1000;       //倒计时时间
    private final int COUNT_DOWN_INTERVAL = 1000;//倒计时间隔
    private final long DELAY_HIDE_MENU = 5000;
    private final long DELAY_HIDE_PIN = 15000;

    private final int WHAT_HIDE_MENU = 1;
    private final int WHAT_HIDE_PIN = 2;
    private final int WHAT_WEAK_TIP = 3;
    private final int WHAT_NETWORK_TIP = 4;
    /**
     * Bound to the main looper so every delayed action touches views on the UI thread. Returning
     * false lets the handler's default processing run as well.
     */
    private LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG, new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_MENU:
                    hideSetView();
                    break;
                case WHAT_HIDE_PIN:
                    hidePinView();
                    break;
                // The weak-decode message depends on the configured maximum frame rate: one
                // message for 60, another for any other value.
                case WHAT_WEAK_TIP:
                    if (PreferenceStore.getFpsMax() == 60) {
                        LeboToast.showResource(mContext, "de_weak_60", LeboToast.LENGTH_LONG);
                    } else {
                        LeboToast.showResource(mContext, "de_weak_30", LeboToast.LENGTH_LONG);
                    }
                    break;
                // This is the expiry that showSourceQualityTip schedules: the source tip text is
                // cleared and the icon goes back to normal.
                case WHAT_NETWORK_TIP:
                    sourceNetworkQualityTip = "";
                    updateNetworkTip(0);
                    break;
            }
            return false;
        }
    });
    String sourceNetworkQualityTip = "";

    private void addMirrorLagView() {
        SinkLog.i(TAG, "addMirrorLagView");
        if (mMonitorView != null) {
            return;
        }
        if (!Feature.isMirrorLagViewEnable()) {
            return;
        }
    }

    /**
     * Stops the menu auto-hide, releases the monitor and cancels the countdown. mHandler is set to
     * null here, which showSetView checks before posting.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_HIDE_MENU);
            mHandler = null;
        }
        if (mMonitorView != null) {
            mMonitorView.release();
            mMonitorView = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private String networkQualityTip = "";

    private void logDebug(String msg) {
    }
}
