/*
 * Builds an overlay layout that sits on top of a mirroring session. It holds an optional pin code
 * badge, a bottom-right row with a frame rate and bitrate readout and a red text slot, an optional
 * scale tip, an on-demand monitor view and a USB trial countdown. The owner feeds periodic decoder
 * counters to updateDecodeStats, which turns counter deltas into rates, shows them, reports them
 * to QualityCollector and raises a one-time weak-decode warning message. Lag callbacks pass each
 * delay to the monitor view, the pass channel and any registered ICastLagCallback. Timed work goes
 * through a main-looper LBHandler, and the methods that read outParameters return early or give
 * defaults until setOutParameters is called.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.TrafficStats;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.usb.UsbRightsManager;
import com.hpplay.sdk.sink.business.monitor.MonitorView;
import com.hpplay.sdk.sink.business.monitor.bean.StutterStats;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.QualityCollector;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.custom.hisense.ScaleTipView;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ActivityLauncher;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;

/**
 * Used to show the various information when mirroring.
 */
public class MirrorTipView extends RelativeLayout {
    /**
     * Also passed to the LBHandler, so handler logs share this tag.
     */
    private final String TAG = "MirrorTipView";
    /**
     * Pin code show type:do not show it.
     */
    public static final int SHOW_NONE = 0;
    /**
     * Pin code show type:show it at start and hide it after a timeout.
     */
    public static final int SHOW_PINCODE_DELAYED = 1;
    /**
     * Pin code show type:show it at start.
     */
    public static final int SHOW_PINCODE = 2;

    /**
     * Not a case in init's pin code switch, so a show type of 3 falls to the default branch and no
     * pin code view is built.
     */
    public static final int SHOW_TRAIL = 3;

    /**
     * Like SHOW_TRAIL, a show type of 4 reaches init's default branch and shows no pin code.
     */
    public static final int SHOW_FULL = 4;

    Context context;

    private ValueAnimator heightAnimator;

    private LinearLayout pinCodeLayout;
    private TextView pinCodeText;

    private TextView fpsText;
    /**
     * lastLs0 to lastLs3 keep the previous values of ls[0] to ls[3]; updateDecodeStats divides the
     * difference by the elapsed time to get per-second rates.
     */
    private long lastLs1 = 0;
    private long lastLs0 = 0;
    private long lastLs3 = 0;
    private long lastLs2 = 0;
    /**
     * Makes the weak-decode warning one-shot: once sent, it is never sent again for this view.
     */
    private boolean firstWeak = true;
    /**
     * Counts consecutive weak samples; any sample that is not weak resets it to 0.
     */
    private int weakCount = 0;

    private final int weakCountThreshold = 5; // consecutive weak samples before the warning message is sent
    private final int weakSpaceThreshold = 10; // min gap between input and output fps counted as weak

    private long lastRxBytes = 0;
    /**
     * -1 means no sample has been taken yet, so the first updateDecodeStats call only records
     * baselines and returns 0.
     */
    private long lastSampleTime = -1;

    /**
     * Stored even when no pin code view exists, because the lag callbacks report it.
     */
    private String sourceIp;
    private PinCodeSetting pinCodeSetting;
    private MonitorView monitorView;
    private TextView delayText;
    private ScaleTipView scaleTipView;

    /**
     * pauseTimer and resumeTimer refuse to act while this is zero or below; showTrailDialog resets
     * it to -1.
     */
    long remainTime = -1;
    private CountDownTimer countDownTimer;
    TextView remainTimeText;
    LinearLayout usbTrialLayout;
    private OutParameters outParameters;
    private boolean trailShown = false;

    /**
     * refreshText shows overrideText when it is non-empty and falls back to this text otherwise.
     */
    private String defaultText = "";
    String overrideText = "";

    /**
     * 180 * 1000 ms is three minutes, which matches the "3:00" label set when no trial count is
     * available.
     */
    private final long defaultTrailTimeMs = 180 * 1000;
    private final int tickIntervalMs = 1000;
    private final long hideSetDelayMs = 5 * 1000;
    private final long pinCodeTimeoutMs = 15 * 1000;

    /**
     * Message codes posted to the handler; each delayed send is paired with removeMessages of the
     * same code so that only one is pending.
     */
    private final int msgHideSet = 1;
    private final int msgPinCodeTimeout = 2;
    private final int msgWeakWarning = 3;
    private final int msgTextTimeout = 4;
    /**
     * Bound to the main looper so delayed messages arrive on the UI thread; release sets it to
     * null.
     */
    private LBHandler handler = new LBHandler(Looper.getMainLooper(), TAG, new MirrorTipMessageHandler(this));

    /**
     * Read once at construction, so later changes to the preference do not turn the readout text
     * on or off.
     */
    private boolean fpsEnabled = false;
    /**
     * Cached by setOutParameters so the lag callbacks do not redo the pass-session lookup on every
     * event.
     */
    private boolean supportDelayPass = false;

    public MirrorTipView(Context context) {
        this(context, null);
    }

    public MirrorTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MirrorTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        fpsEnabled = PreferenceStore.isShowFps();
        init(context);
    }

    public void setOutParameters(OutParameters outParameters) {
        this.outParameters = outParameters;
        // Recomputed whenever the parameters change, because the answer depends on their channel
        // and uid.
        supportDelayPass = isSupportMirrorDecodeDelayPass();
    }

    /**
     * Returns true only if the source channel equals "19388" (case ignored), the source uid is
     * non-empty and the pass session for that uid reports feature 45; every other case returns
     * false.
     */
    private boolean isSupportMirrorDecodeDelayPass() {
        if (outParameters == null || TextUtils.isEmpty(outParameters.sourceChannel)) {
            SinkLog.infoSecondary(TAG, "isSupportMirrorDecodeDelayPass,false 1");
            return false;
        }
        if (!"19388".equalsIgnoreCase(outParameters.sourceChannel)) {
            SinkLog.infoSecondary(TAG, "isSupportMirrorDecodeDelayPass,false 2");
            return false;
        }
        if (TextUtils.isEmpty(outParameters.sourceUid)) {
            return false;
        }
        if (PassMessageParser.getInstance().getPassSession(outParameters.sourceUid).hasFeature(45)) {
            SinkLog.infoSecondary(TAG, "isSupportMirrorDecodeDelayPass,true");
            return true;
        }
        return false;
    }

    /**
     * Builds the child views once. The pin code badge is built only for conference type 1 or one
     * specific package name, while the stats row and the optional scale tip are always considered.
     */
    private void init(Context context) {
        SinkLog.infoSecondary(TAG, "init");
        this.context = context;
        if (1 == Feature.getConferenceType() ||
                "com.hpplay.happyplay.ent".equals(context.getPackageName())) {
            pinCodeSetting = obtainPinCodeSetting();
            // Show type is resolved in order: the setting's own showType, then the stored
            // preference, then the isShow flag. For example, -1 and then -1 with isShow true gives
            // SHOW_PINCODE.
            int showType = pinCodeSetting.showType;
            if (showType == -1) {
                showType = PreferenceStore.getMirrorPinShowType();
            }
            if (showType == -1) {
                showType = pinCodeSetting.isShow ? SHOW_PINCODE : SHOW_NONE;
            }
            switch (showType) {
                case SHOW_PINCODE_DELAYED:
                    createPinCodeView();
                    // Posts the pin code timeout 15 s after creation; showPinCode removes this
                    // message before re-arming it.
                    handler.sendEmptyMessageDelayed(msgPinCodeTimeout, pinCodeTimeoutMs);
                    break;
                case SHOW_PINCODE:
                    createPinCodeView();
                    break;
                default:
                    SinkLog.infoSecondary(TAG, "don't show pincode");
                    break;

            }
        }

        // Container anchored bottom-right with 20-unit relative margins; it holds textRow, which
        // carries fpsText and delayText side by side.
        LinearLayout mFpsLayout = new LinearLayout(this.context);
        mFpsLayout.setOrientation(LinearLayout.VERTICAL);
        mFpsLayout.setGravity(Gravity.RIGHT);
        // The gray rounded backdrop is added only in conference type 1 with fps display on;
        // otherwise the text relies on its shadow for contrast.
        if (1 == Feature.getConferenceType() && PreferenceStore.isShowFps()) {
            GradientDrawable shape = createRoundBackground(Color.parseColor("#696969"));
            Utils.setBackgroundDrawable(mFpsLayout, shape);
        }
        LayoutParams mFpsLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        mFpsLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mFpsLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        mFpsLayoutParams.rightMargin = Utils.getRelativeWidth(20);
        mFpsLayoutParams.bottomMargin = Utils.getRelativeWidth(20);
        addView(mFpsLayout, mFpsLayoutParams);

        LinearLayout textRow = new LinearLayout(this.context);
        mFpsLayout.setOrientation(LinearLayout.HORIZONTAL);
        mFpsLayout.addView(textRow, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        this.fpsText = new TextView(this.context);
        this.fpsText.setTextColor(Color.WHITE);
        // A failure while styling fpsText is only logged; the view is still added below with
        // default styling.
        try {
            this.fpsText.setShadowLayer(3.0F, 2.0F, 2.0F, Color.parseColor("#CC000000"));
            this.fpsText.setTextSize(0, Utils.getRelativeWidth(24));
        } catch (Exception e) {
            SinkLog.warnSecondary(TAG, "init mFpsTxt " + e);
        }

        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textRow.addView(fpsText, lparams);

        // Red text slot whose content comes from refreshText (default or override text).
        delayText = new TextView(context);
        delayText.setTextColor(Color.parseColor("#E53935"));
        delayText.setTextSize(0, Utils.getRelativeWidth(24));

        lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparams.leftMargin = Utils.getRelativeWidth(4);

        textRow.addView(delayText, lparams);

        int rotatePlan = Preference.getInstance().getRotatePlan();
        // The scale tip exists only for decode mode 5 with rotate plan 2 or 3 and the preference
        // enabled. It starts GONE and becomes visible through onSetDisplay or
        // onConfigurationChanged.
        if (5 == BasePlayerView.defaultDecodeMode
                && (rotatePlan == 3 || rotatePlan == 2)
                && PreferenceStore.isScaleTipEnabled()) {
            scaleTipView = new ScaleTipView(context);
            scaleTipView.setVisibility(GONE);
            addView(scaleTipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Reads pinCodeSetting, which is assigned only in init's pin code branch. The badge is placed
     * by point[0] and point[1] as left and top margins, with the title shown only when
     * titleTextSize is positive.
     */
    private void createPinCodeView() {
        pinCodeLayout = new LinearLayout(context);
        GradientDrawable shape = createRoundBackground(pinCodeSetting.bgColor);
        int margin = Utils.getRelativeWidth(18);
        pinCodeLayout.setPadding(margin, 0, margin, 0);
        Utils.setBackgroundDrawable(pinCodeLayout, shape);
        pinCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams codeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        codeParams.addRule(ALIGN_PARENT_LEFT);
        codeParams.leftMargin = pinCodeSetting.point[0];
        codeParams.topMargin = pinCodeSetting.point[1];
        addView(pinCodeLayout, codeParams);
        if (pinCodeSetting.titleTextSize > 0) {
            TextView titleText = new TextView(context);
            titleText.setText(Resource.getString("pin_code"));
            titleText.setTextColor(pinCodeSetting.titleTextColor);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeSetting.titleTextSize);
            pinCodeLayout.addView(titleText);
        }
        pinCodeText = new TextView(context);
        pinCodeText.setTextColor(pinCodeSetting.contentTextColor);
        pinCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeSetting.contentTextSize);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap before the code is added only when a title precedes it.
        if (pinCodeSetting.titleTextSize > 0) {
            textParams.leftMargin = Utils.getRelativeWidth(20);
        }
        pinCodeLayout.addView(pinCodeText, textParams);
        // Seeds the initial code from the same source that init's condition selected;
        // PinCodeCreator may return null, in which case the text stays empty until updatePinCode
        // is called.
        if (1 == Feature.getConferenceType()) {
            updatePinCode(ConferenceManager.getInstance().getPinCode());
        } else if ("com.hpplay.happyplay.ent".equals(context.getPackageName())) {
            PinCodeCreator creator = PinCodeCreator.getInstance();
            if (creator != null) {
                updatePinCode(creator.getPinCode());
            }
        }
    }

    /**
     * Shows the scale UI each time a display size is set.
     */
    public void onSetDisplay(int width, int height) {
        SinkLog.infoSecondary(TAG, "setDisplay");
        if (scaleTipView != null) {
            scaleTipView.setVisibility(View.VISIBLE);
            scaleTipView.showScaleUI();
        }
    }

    /**
     * Re-shows the scale UI after a configuration change, when scaleTipView exists.
     */
    public void onConfigurationChanged() {
        SinkLog.infoSecondary(TAG, "onConfigurationChanged");
        if (scaleTipView != null) {
            scaleTipView.setVisibility(View.VISIBLE);
            scaleTipView.showScaleUI();
        }
    }

    /**
     * Starts from the session's setting, or a new one with a 36-unit title when none exists, then
     * fills any unset field with a default. A color of 0 counts as unset, and a point array that
     * is not exactly two long is replaced.
     */
    private PinCodeSetting obtainPinCodeSetting() {
        PinCodeSetting setting = Session.getInstance().getPinCodeSetting();
        if (setting == null) {
            setting = new PinCodeSetting();
            setting.titleTextSize = Utils.getRelativeWidth(36);
        }
        if (setting.point == null || setting.point.length != 2) {
            setting.point = new int[]{Utils.getRelativeWidth(20), Utils.getRelativeWidth(30)};
        }
        if (setting.titleTextColor == 0) {
            setting.titleTextColor = Color.parseColor("#b3ffffff");
        }
        if (setting.contentTextSize <= 0) {
            setting.contentTextSize = Utils.getRelativeWidth(48);
        }
        if (setting.contentTextColor == 0) {
            setting.contentTextColor = Color.WHITE;
        }
        if (setting.bgColor == 0) {
            setting.bgColor = Color.parseColor("#696969");
        }
        return setting;
    }

    /**
     * Stores the ip first so that lag callbacks have it even when no pin code view is attached;
     * the background is changed only while pinCodeText has a parent.
     */
    public void setPinCodeBackgroundBySourceIp(String ip) {
        sourceIp = ip;
        if (pinCodeText == null || pinCodeText.getParent() == null) {
            return;
        }
        SinkLog.infoSecondary(TAG, "setPinCodeBackgroundBySourceIp:" + ip);
        StaffBean staffBean = PassMessageParser.getInstance().getStaffBean(ip);
        PinCodeSetting setting = Session.getInstance().getPinCodeSetting();
        int color;
        // A session setting's bgColor wins. Without one, a darker translucent color is used when
        // the ip has a staff bean, and gray is used otherwise.
        if (setting == null) {
            if (staffBean == null) {
                color = Color.parseColor("#696969");
            } else {
                color = Color.parseColor("#66000000");
            }
        } else {
            color = setting.bgColor;
        }
        Utils.setBackgroundDrawable((View) pinCodeText.getParent(), createRoundBackground(color));
    }

    /**
     * Rounded fill with a 15-unit relative corner radius, shared by the pin code badge and the
     * stats backdrop.
     */
    private GradientDrawable createRoundBackground(int color) {
        int radius = Utils.getRelativeWidth(15);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(radius);
        return shape;
    }

    /**
     * Does nothing when the pin code view was never built.
     */
    public void updatePinCode(String pinCode) {
        SinkLog.infoSecondary(TAG, "updatePinCode:" + pinCode);
        if (pinCodeText != null) {
            pinCodeText.setText(pinCode);
        }
    }

    /**
     * Removes any pending timeout first so an earlier timer cannot cut this showing short. perm
     * true leaves it up; false re-arms the 15 s timeout.
     */
    public void showPinCode(boolean perm) {
        handler.removeMessages(msgPinCodeTimeout);
        if (pinCodeLayout == null) {
            createPinCodeView();
        }
        pinCodeLayout.setVisibility(View.VISIBLE);
        if (!perm) {
            handler.sendEmptyMessageDelayed(msgPinCodeTimeout, pinCodeTimeoutMs);
        }
    }

    public void hidePinCode() {
        pinCodeLayout.setVisibility(View.GONE);
    }

    /**
     * Cancels any running height animation so two animators never write the same view. It then
     * animates the subtitle view's height from its current value to 82 units over 300 ms and
     * re-arms the 5 s hide message on every call.
     */
    public void showSetView() {
        if (null != heightAnimator) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        View setView = UISession.getInstance().getPlayerSubtitleView();
        if (setView != null) {
            // The null check covers calls after release, which clears the handler.
            if (handler != null) {
                handler.removeMessages(msgHideSet);
                handler.sendEmptyMessageDelayed(msgHideSet, hideSetDelayMs);
            }
            heightAnimator = ValueAnimator.ofInt(setView.getHeight(), Utils.getRelativeWidth(82));
            heightAnimator.setDuration(300);
            heightAnimator.setInterpolator(new LinearInterpolator());
            heightAnimator.addUpdateListener(new TipShowUpdater(this, setView));
            heightAnimator.start();
        }
    }

    /**
     * Preference value 1 keeps the menu icon showing, so nothing is animated; otherwise the view's
     * height animates to 0 over 300 ms.
     */
    public void hideSetView() {
        // 1: the mirror menu icon is always shown
        if (PreferenceStore.getMirrorMenuShow() == 1) {
            SinkLog.infoSecondary(TAG, "hideSetView,always show mirror menu icon");
        } else {
            if (null != heightAnimator) {
                heightAnimator.cancel();
                heightAnimator = null;
            }
            View setView = UISession.getInstance().getPlayerSubtitleView();
            if (setView != null) {
                heightAnimator = ValueAnimator.ofInt(setView.getHeight(),
                        0);
                heightAnimator.setDuration(300);
                heightAnimator.setInterpolator(new LinearInterpolator());
                heightAnimator.addUpdateListener(new TipHeightUpdater(this, setView));
                heightAnimator.start();
            }
        }
    }

    /**
     * ls[1] gives output fps (returned), ls[0] input fps, ls[2] the fps compared for weakness and
     * ls[3] bytes per second. ls of length 4 or less, or null, returns 0 and leaves baselines
     * untouched.
     */
    public int updateDecodeStats(long[] ls, HashMap<Integer, Integer> collector) {
        // When ls has more than 10 entries and ls[6] is at least 300, a toast is shown on every
        // call; the wording depends on whether gateway RTT is below 150.
        if (ls != null && ls.length > 10) {
            if (ls[6] >= 300) {
                if (QualityCollector.getInstance().getGatewayRtt() < 150) {
                    ToastHelper.showToastWithGravity(this.getContext(), Resource.getString("push_mirror_video_quality_bad"), Toast.LENGTH_SHORT, 0, Gravity.CENTER);
                } else {
                    ToastHelper.showToastWithGravity(this.getContext(), Resource.getString("mirror_video_quality_bad"), Toast.LENGTH_SHORT, 0, Gravity.CENTER);
                }
            }
        }
        if (ls != null && ls.length > 3) {
            long ls0 = ls[0];
            long ls1 = ls[1];
            long ls2 = ls[2];
            long ls3 = ls[3];
            long rxBytes = getRxBytes();
            int fps = 0;
            if (lastSampleTime > 0) {
                // Rates are per elapsed second. For example, with 2 s between samples and ls1 up
                // by 50, fps is 25.
                double sampleDur = (System.currentTimeMillis() - lastSampleTime) / 1000.0;
                lastSampleTime = System.currentTimeMillis();
                double count00 = (ls1 - lastLs1) / sampleDur;
                fps = (int) (count00);
                double count0 = (ls0 - lastLs0) / sampleDur;
                // Bytes per second divided by 1024 gives KB/s. rxKb uses the device-wide
                // TrafficStats counter, so it includes all received traffic.
                double kb = (ls3 - lastLs3) / sampleDur;
                int kbInteger = (int) ((kb) / 1024);
                int rxKb = (int) (((rxBytes - lastRxBytes) / sampleDur) / 1024);

                double count2 = (ls2 - lastLs2) / sampleDur;
                int inputFpsInt = (int) (count0);

                int outputFpsInt = (int) (count2);
                int decodeInputSpace = inputFpsInt - outputFpsInt;
                // Weak means a positive output rate that trails the input by at least 10. For
                // example, input 30 and output 18 gives a gap of 12, so weakCount rises; five in a
                // row send msgWeakWarning, once only.
                if (outputFpsInt > 0 && inputFpsInt > outputFpsInt && decodeInputSpace >= weakSpaceThreshold) {
                    weakCount++;
                    logDebug(" decode weak, space:" + decodeInputSpace + " count:" + weakCount + " first:" + firstWeak);
                    if (weakCount >= weakCountThreshold && firstWeak) {
                        firstWeak = false;
                        handler.sendEmptyMessage(msgWeakWarning);
                    }
                } else {
                    logDebug(" decode strong " + decodeInputSpace);
                    weakCount = 0;
                }
                QualityCollector.getInstance().setOutVideoFps(fps);
                QualityCollector.getInstance().setFeedVideoFps(inputFpsInt);
                QualityCollector.getInstance().setFeedVideoRate((long) kbInteger);
                // Empty unless the protocol is 103, in which case network and memory figures are
                // appended.
                String linkText = buildStatsText(this.outParameters);

                if (fpsEnabled) {
                    // Reads as input/output/feedKB K/rxKB K plus link text, for example
                    // "30/25/512K/600K".
                    this.fpsText.setText(inputFpsInt + "/" + fps + "/" + kbInteger
                            + "K/" + rxKb + "K " + linkText);
                }
                // Collector keys mirror the text: 0 input fps, 1 output fps, 2 feed KB/s, 3
                // received KB/s.
                if (collector != null) {
                    collector.put(1, fps);
                    collector.put(0, inputFpsInt);
                    collector.put(2, kbInteger);
                    collector.put(3, rxKb);
                }
            } else {
                lastSampleTime = System.currentTimeMillis();
            }
            // Baselines are updated on every valid call, including the first, so the next call
            // measures from here.
            lastLs1 = ls1;
            lastLs0 = ls0;
            lastLs3 = ls3;
            lastRxBytes = rxBytes;
            lastLs2 = ls2;
            return fps;
        }
        return 0;
    }

    /**
     * Builds a suffix such as "/08/35/03%/512M/1" from gateway RTT, pull RTT, loss, used memory
     * and plugin. Loss is rounded by adding 0.5 before truncation, so 2.6 becomes 03.
     */
    private String buildStatsText(OutParameters outParameters) {
        String text = "";
        if (outParameters != null && outParameters.protocol == 103) {
            String serviceRtt = "/" + padNumber((int) (QualityCollector.getInstance().getGatewayRtt()), 2);
            serviceRtt = serviceRtt + "/" + padNumber((int) (QualityCollector.getInstance().getPullRtcRtt()), 2);
            String downloadLoss = "/" + padNumber((int) (QualityCollector.getInstance().getNetDownloadLoss() + 0.5), 2) + "%";
            String memory = "/" + formatMemory((int) QualityCollector.getInstance().getUsedMemory());
            String plugin;
            // Plugin codes 1, 3, 4 and 5 map to 1 to 4; any other value shows 0.
            switch (this.outParameters.plugin) {
                case 1:
                    plugin = "/1";
                    break;
                case 3:
                    plugin = "/2";
                    break;
                case 4:
                    plugin = "/3";
                    break;
                case 5:
                    plugin = "/4";
                    break;
                default:
                    plugin = "/0";
                    break;
            }

            text = serviceRtt + downloadLoss + memory + plugin;
        }
        return text;
    }


    public void showFps() {
        if (fpsText != null) {
            fpsText.setVisibility(View.VISIBLE);
        }

    }

    public void hideFps() {
        if (fpsText != null) {
            fpsText.setVisibility(View.GONE);
        }
    }


    private void logDebug(String msg) {
    }

    /**
     * Device-wide total of bytes received, as reported by TrafficStats.
     */
    private long getRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    /**
     * Built at most once, and only when the feature is enabled. It is made non-focusable and
     * non-clickable so keys and touches keep reaching the views behind it.
     */
    public void showMonitorView() {
        if (monitorView == null && Feature.isMirrorMonitorViewEnable()) {
            monitorView = new MonitorView(context);
            monitorView.setFocusable(false);
            monitorView.setFocusableInTouchMode(false);
            monitorView.setClickable(false);
            monitorView.setBackgroundColor(Color.TRANSPARENT);
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(monitorView, layoutParams);
            monitorView.requestRefresh();
        }
    }

    /**
     * Returns whether a monitor view existed. A removeView failure is only logged, and the view is
     * still released and cleared.
     */
    public boolean hideMonitorView() {
        if (monitorView != null) {
            try {
                removeView(monitorView);
            } catch (Exception e) {
                SinkLog.warnThrowableSecondary(TAG, e);
            }
            monitorView.release();
            monitorView = null;
            return true;
        }
        return false;
    }

    /**
     * Send-side lag (type 0) goes to the monitor view, to the pass channel when supported and to
     * the registered callback.
     */
    public void onSendLag(int delay) {
        if (monitorView != null) {
            monitorView.showStutterLevel(delay);
        }
        if (supportDelayPass) {
            PassMessageParser.getInstance().sendMirrorDecodeDelayMessage(outParameters, 0, StutterStats.getSendLagLevel(delay));
        }
        if (Session.getInstance().mCastLagCallback != null) {
            sendLagCallback(0, StutterStats.getSendLagLevel(delay), delay, sourceIp);
        }
    }

    /**
     * Receive-side lag, reported as type 1 to the same three consumers.
     */
    public void onRecvLag(int delay) {
        if (monitorView != null) {
            monitorView.showSmoothLevel(delay);
        }
        if (supportDelayPass) {
            PassMessageParser.getInstance().sendMirrorDecodeDelayMessage(outParameters, 1, StutterStats.getSendLagLevel(delay));
        }
        if (Session.getInstance().mCastLagCallback != null) {
            sendLagCallback(1, StutterStats.getRecvLagLevel(delay), delay, sourceIp);
        }
    }

    /**
     * Only conference type 0 delivers the callback. The field is re-read here, so a callback
     * cleared in the meantime is skipped.
     */
    private void sendLagCallback(int type, int level, int delay, String sourceIp) {
        if (Feature.getConferenceType() != 0) {
            return;
        }
        SinkLog.infoSecondary(TAG, "setCallback type:" + type + " level:" + level + " delay:" + delay + " sourceIp:" + sourceIp);
        ICastLagCallback callback = Session.getInstance().mCastLagCallback;
        if (callback != null) {
            ICastLagCallback.CastLag castLag = new ICastLagCallback.CastLag();
            castLag.type = type;
            castLag.level = level;
            castLag.delay = delay;
            castLag.sourceIp = sourceIp;
            callback.onLag(castLag);
        }
    }

    /**
     * Holding the center key until repeat count 8 opens the monitor view without consuming the
     * key. The scale tip then gets first chance to consume the event.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (Utils.isCenterKey(event) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 8) {
            showMonitorView();
        }
        if (scaleTipView != null && scaleTipView.handleKeyEvent(event)) {
            return true;
        }
        boolean handle = false;
        // USB trial handling applies only to protocol 102 with rights state 2, and only on
        // ACTION_UP. Back is forwarded to the open web view; otherwise the center key opens the
        // VIP web view.
        if (outParameters != null && outParameters.protocol == 102
                && UsbRightsManager.getInstance().getRightsState(outParameters) == 2) {
            Session.getInstance();
            boolean webViewShowing = UsbRightsManager.getInstance().isWebViewShowing();
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (webViewShowing) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        UsbRightsManager.getInstance().dispatchKeyEvent(event);
                        handle = true;
                    }
                } else if (Utils.isCenterKey(event)) {
                    MirrorTipWebViewListener listener = new MirrorTipWebViewListener(this);
                    // On success the trial countdown is paused while the web view is up; on
                    // failure a toast is shown. Either way the key counts as handled.
                    if (!UsbRightsManager.getInstance().openVipWebView(context, this, 1, listener)) {
                        ToastHelper.showToast(context, Resource.getString("usb_mirror_request_error"), Toast.LENGTH_SHORT);
                    } else {
                        pauseTimer();
                    }
                    handle = true;
                }
            }
        }
        return handle;
    }

    /**
     * Bottom-centered panel on a transparent-to-black gradient with the remaining-time label, the
     * countdown text and a purchase button, then starts the countdown with 1 s ticks.
     */
    private void showUsbTrialView() {
        SinkLog.infoSecondary(TAG, "showUsbTrialView");
        usbTrialLayout = new LinearLayout(context);
        int[] colorArrays = new int[]{Color.parseColor("#00000000"), Color.parseColor("#FF000000")};
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorArrays);
        usbTrialLayout.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(usbTrialLayout, shape);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(CENTER_HORIZONTAL);
        addView(usbTrialLayout, layoutParams);
        LinearLayout msgLayout = new LinearLayout(context);
        msgLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams msgLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        msgLayoutParams.bottomMargin = Utils.getRelativeWidth(60);
        usbTrialLayout.addView(msgLayout, msgLayoutParams);
        TextView remainTimeTips = new TextView(context);
        remainTimeTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        remainTimeTips.setTextColor(Color.WHITE);
        remainTimeTips.setText(Resource.getString("remain_ex_time"));
        msgLayout.addView(remainTimeTips, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        remainTimeText = new TextView(context);
        remainTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        remainTimeText.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams remainTimeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        remainTimeParams.leftMargin = Utils.getRelativeWidth(3);
        remainTimeParams.bottomMargin = Utils.getRelativeWidth(20);
        msgLayout.addView(remainTimeText, remainTimeParams);

        long trialCount = UsbRightsManager.getInstance().getTrialCount();
        long trialTime;
        // A positive trial count is taken as minutes, so 2 gives 120000 ms; otherwise the
        // three-minute default is used.
        if (trialCount > 0) {
            trialTime = trialCount * 1000 * 60;
            String countText = trialTime + ":00";
            remainTimeText.setText(countText);
        } else {
            trialTime = defaultTrailTimeMs;
            remainTimeText.setText("3:00");
        }
        startTimer(trialTime, tickIntervalMs);
        // No click listener is set on the button; the center key path in handleKeyEvent opens the
        // purchase web view.
        Button buyVipBtn = new Button(context);
        buyVipBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        buyVipBtn.setTextColor(Color.WHITE);
        buyVipBtn.setText(Resource.getString("buy_vip_by_ok"));
        int strokeWidth = Utils.getRelativeWidth(1);
        int roundRadius = Utils.getRelativeWidth(30);
        int strokeColor = Color.parseColor("#2C83FE");
        int fillColor = Color.parseColor("#2C83FE");
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        buyVipBtn.setBackgroundDrawable(gd);
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(360), Utils.getRelativeWidth(70));
        btnParams.leftMargin = Utils.getRelativeWidth(10);
        msgLayout.addView(buyVipBtn, btnParams);
    }

    /**
     * Cancels and drops the timer but keeps remainTime, so resumeTimer can start again from it.
     */
    public void pauseTimer() {
        if (countDownTimer == null) {
            SinkLog.info(TAG, "pause timer error,count down timer is null");
            return;
        }
        if (remainTime <= 0) {
            SinkLog.info(TAG, "pause timer error, mRemainTime can not be zero");
            return;
        }
        countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * Refuses while a timer already exists, so a resume cannot run two countdowns at once.
     */
    public void resumeTimer() {
        if (countDownTimer != null) {
            SinkLog.info(TAG, "reStart timer error,count down timer is not null");
            return;
        }
        if (remainTime <= 0) {
            SinkLog.info(TAG, "reStart timer error, mRemainTime can not be zero");
            return;
        }
        startTimer(remainTime, tickIntervalMs);
    }

    /**
     * The countdown gets a reference to this view, and the returned timer is kept for pause,
     * resume and release.
     */
    public void startTimer(long remainTime, long intervalTime) {
        countDownTimer = new MirrorCountDownTimer(this, remainTime, intervalTime).
                start();
    }

    /**
     * Runs once per view and only while a countdown exists. It stops the timer and clears
     * remainTime so resume cannot restart it.
     */
    final void showTrailDialog() {
        if (countDownTimer == null || trailShown) {
            return;
        }
        trailShown = true;
        countDownTimer.cancel();
        countDownTimer = null;
        remainTime = -1;
        // Opens the tip only if this view's parameters are protocol 102 and have the same key as
        // the business entity's last played item.
        BusinessEntity entity = UISession.getInstance().getBusinessEntity();
        if (entity == null) {
            SinkLog.infoSecondary(TAG, "showTrailDialog ignore 1");
            return;
        }
        OutParameters lastOutParameters = entity.getLastPlayInfo();
        if (lastOutParameters == null) {
            SinkLog.infoSecondary(TAG, "showTrailDialog ignore 2");
            return;
        }
        if (outParameters == null) {
            SinkLog.infoSecondary(TAG, "showTrailDialog ignore 3");
            return;
        }
        if (outParameters.protocol != 102) {
            SinkLog.infoSecondary(TAG, "showTrailDialog ignore 4");
            return;
        }
        if (!TextUtils.equals(outParameters.getKey(), lastOutParameters.getKey())) {
            SinkLog.infoSecondary(TAG, "showTrailDialog ignore 5");
            return;
        }
        SinkLog.infoSecondary(TAG, "showTrailDialog");
        // The UI session is torn down before the tip activity starts. FLAG_ACTIVITY_NEW_TASK is
        // required by Android when starting an activity from a context that is not an Activity.
        UISession.getInstance().destroy();
        final Intent intent = new Intent(context, TipActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("isLogin", VipAuthManager.getInstance().isLoggedOut());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityLauncher.launchActivity(context, intent);
    }

    /**
     * Uses the same protocol 102 and rights state 2 test as handleKeyEvent, so the panel and its
     * key handling appear together.
     */
    public void showUsbTrialIfNeeded() {
        if (outParameters == null || outParameters.protocol != 102
                || UsbRightsManager.getInstance().getRightsState(outParameters)
                != 2) {
            return;
        }
        showUsbTrialView();
    }

    /**
     * Prepends zeros to the number until it has the given width.
     */
    private String padNumber(int num, int digit) {
        // For example, padNumber(7, 2) gives "07"; numbers already at least that wide are returned
        // unchanged.
        String tmp = num + "";
        while (tmp.length() < digit) {
            tmp = "0" + tmp;
        }
        return tmp;
    }

    /**
     * Takes kilobytes. 524288 KB gives "512M", and 2097152 KB is 2048 MB, which gives "2.00G";
     * String.format uses the default locale for the decimal mark.
     */
    private String formatMemory(int memoryKb) {
        int memoryMb = memoryKb / 1024;
        String memory;
        if (memoryMb < 1024) {
            memory = memoryMb + "M";
        } else {
            memory = String.format("%.2f", memoryMb / 1024f) + "G";
        }
        return memory;
    }

    /**
     * Shown in delayText unless an override text is set.
     */
    public void setDefaultPinText(String pinText) {
        this.defaultText = pinText;
        refreshText();
    }

    /**
     * Replaces any pending expiry. A positive timeout posts msgTextTimeout after timeoutSec
     * seconds, with 1000L keeping the multiply in long; zero or less keeps the text until it is
     * replaced.
     */
    public void setOverrideText(String pinText, int timeoutSec) {
        handler.removeMessages(msgTextTimeout);
        overrideText = pinText;
        refreshText();
        if (timeoutSec > 0) {
            handler.sendEmptyMessageDelayed(msgTextTimeout, timeoutSec * 1000L);
        }
    }

    /**
     * An empty override falls back to the default text.
     */
    final void refreshText() {
        String text = defaultText;
        if (!TextUtils.isEmpty(overrideText)) {
            text = overrideText;
        }
        if (delayText != null) {
            delayText.setText(text);
        }
    }

    /**
     * Clearing the handler makes showSetView skip its re-arm; the monitor view and any running
     * countdown are released too.
     */
    public void release() {
        SinkLog.infoSecondary(TAG, "release");
        if (handler != null) {
            handler.removeMessages(msgHideSet);
            handler = null;
        }
        if (monitorView != null) {
            monitorView.release();
            monitorView = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
