/*
 * Builds the overlay laid over a mirroring session on the receiver: a pin-code badge, a debug
 * statistics line, an optional scale tip, a signal monitor and a USB trial countdown bar with a
 * buy button. The constructor reads the fps preference and calls init, which decides whether the
 * pin code appears and adds the debug and scale-tip views. The host then feeds the view counter
 * samples through updateStats, signal changes through onLevelChanged and onDelayChanged, and
 * remote-control keys through handleKeyEvent. The handler, countdown timer and height animator are
 * shared by these paths, and release cancels the timer and drops the handler and monitor.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.auth.VipAuthManager;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.monitor.MonitorView;
import com.hpplay.sdk.sink.business.monitor.bean.SignalRecorder;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.router.BusinessRouter;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.custom.CustomRequestHandler;
import com.hpplay.sdk.sink.custom.hisense.ScaleTipView;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.IntentSender;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.HashMap;

public class MirrorTipView extends RelativeLayout {
    private final String tag = "MirrorTipView";

    /**
     * Kept from init so that views built later, such as the pin badge, monitor and trial bar, use
     * the same context.
     */
    Context context;
    private LinearLayout pinCodeLayout;
    private TextView pinCodeText;
    /**
     * Remembered by updateBackgroundBySourceIp even when no pin badge exists, so that later lag
     * callbacks can report which sender they concern.
     */
    private String sourceIp;
    LinearLayout trialLayout;
    TextView trailTimeText;
    private CountDownTimer countDownTimer;
    /**
     * Filled once by createPinCodeSetting in init; showPinCode reads it, so showPinCodeView relies
     * on init having taken that branch.
     */
    private PinCodeSetting pinCodeSetting;
    private OutParameters outParameters;

    private TextView debugText;
    /**
     * statFirst to statThird and lastTotalRx hold the cumulative counters from the previous
     * updateStats call, so each call can turn the difference into a per-second rate.
     */
    private long statFirst = 0;
    private long statSecond = 0;
    private long statFourth = 0;
    private long statThird = 0;
    /**
     * Cleared after the first run of weak decode samples, so message 3 is sent at most once for
     * the life of this view.
     */
    private boolean firstWeakPending = true;
    private int weakCount = 0;
    private int weakLevel = 0;
    /**
     * Number of consecutive weak samples needed before message 3 is sent; one strong sample resets
     * the run to zero.
     */
    private final int weakCountLimit = 5;
    /**
     * Smallest gap between the two per-second rates in updateStats that counts as weak decoding.
     */
    private final int weakSpaceLimit = 10;
    private long lastTotalRx = 0l;
    /**
     * Negative until the first updateStats call, which only records a baseline because there is no
     * earlier sample to divide by.
     */
    private long lastSampleTime = -1;
    private ScaleTipView scaleTipView;

    /**
     * Read by pauseCountDown and resumeCountDown, which refuse to act while it is zero or
     * negative; showTrailDialog sets it back to -1.
     */
    long remainTime = -1;
    private MonitorView monitorView;
    /**
     * Makes showTrailDialog act only once, even if it is reached again.
     */
    private boolean trialShown = false;
    private final long trialDurationMs = 3 * 60 * 1000L;
    private final int tickIntervalMs = 1000;
    private final long menuHideDelayMs = 5000L;
    private final long pinCodeHideDelayMs = 15000L;
    /**
     * The three show-type codes compared in init; any other value, including 0, means the pin code
     * is not shown.
     */
    private final int showTypeTimed = 1;
    private final int showTypeAlways = 2;
    private final int showTypeTrial = 3;
    /**
     * Messages 1, 2 and 3 posted here are handled by HandlerCallback; the callback gets this view
     * passed in.
     */
    private Handler handler = new Handler(new HandlerCallback(this));
    private ValueAnimator heightAnimator;
    private boolean debugInfoEnabled = false;

    public MirrorTipView(Context context) {
        this(context, null);
    }

    public MirrorTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The fps preference is read before init, so the later debug text update in updateStats
     * follows the setting at construction time.
     */
    public MirrorTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        debugInfoEnabled = SinkPreferences.isShowFps();
        init(context);
    }

    public void setOutParameters(OutParameters outParameters) {
        this.outParameters = outParameters;
    }

    /**
     * Adds child views in order: the pin badge first when it is shown, then the debug box and last
     * the scale tip, so the scale tip is drawn on top.
     */
    private void init(Context context) {
        SinkLog.i(tag, "init");
        this.context = context;
        // The pin badge is considered only at upgrade support level 1 or when running under the
        // one package name checked here; otherwise pinCodeSetting stays null.
        if (1 == Feature.getUpgradeSupportLevel() || "com.hpplay.happyplay.ent".equals(context.getPackageName())) {
            pinCodeSetting = createPinCodeSetting();
            // The show type is resolved in three steps: the session setting, then the stored
            // preference, then the isShow flag, which maps to always (2) or none (0). For example,
            // -1, -1 and isShow true give showTypeAlways.
            int showType = pinCodeSetting.showType;
            if (showType == -1) showType = SinkPreferences.getMirrorPinShowType();
            if (showType == -1) showType = pinCodeSetting.isShow ? showTypeAlways : 0;
            switch (showType) {
                case showTypeTimed:
                    showPinCode();
                    // Shows the badge and posts message 2 after 15 s; showPinCodeView removes and
                    // reposts this same message.
                    handler.sendEmptyMessageDelayed(2, pinCodeHideDelayMs);
                    break;
                case showTypeAlways:
                    showPinCode();
                    break;
                default:
                    SinkLog.i(tag, "don't show pincode");
                    break;
            }
        }
        LinearLayout debugContainer = new LinearLayout(this.context);
        debugContainer.setOrientation(LinearLayout.VERTICAL);
        debugContainer.setGravity(Gravity.RIGHT);
        // The grey debug background is set only at support level 1 with fps display on, so in
        // other cases the text has no backing box.
        if (1 == Feature.getUpgradeSupportLevel()) {
            if (SinkPreferences.isShowFps()) {
                SinkUtils.setViewBackground(debugContainer, createBackground(Color.parseColor("#696969")));
            }
        }
        RelativeLayout.LayoutParams debugContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        debugContainerParams.addRule(ALIGN_PARENT_BOTTOM);
        debugContainerParams.addRule(ALIGN_PARENT_RIGHT);
        debugContainerParams.rightMargin = SinkUtils.scaleIntToScreen(42);
        debugContainerParams.bottomMargin = SinkUtils.scaleIntToScreen(48);
        addView(debugContainer, debugContainerParams);
        debugText = new TextView(this.context);
        debugText.setTextColor(Color.WHITE);
        debugText.setTextSize(TypedValue.COMPLEX_UNIT_PX, SinkUtils.scaleIntToScreen(40));
        LinearLayout.LayoutParams debugLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        debugContainer.addView(debugText, debugLayoutParams);
        int mode = Preference.getInstanceFromApp().getMode();
        // The scale tip is built only when the player's default scale is 5, the stored mode is 2
        // or 3 and the preference allows it; it starts hidden until onDisplaySet or
        // onConfigurationChanged shows it.
        if (BasePlayerView.sDefaultScale == 5 && (mode == 3 || mode == 2) && SinkPreferences.isScaleTipEnable()) {
            scaleTipView = new ScaleTipView(this.context);
            scaleTipView.setVisibility(GONE);
            addView(scaleTipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds the badge as a horizontal row of an optional title and the code text, placed at the
     * pixel offsets in pinCodeSetting.point from the top-left corner. It then fills in the code
     * from one of two sources chosen by the same test as in init.
     */
    private void showPinCode() {
        pinCodeLayout = new LinearLayout(context);
        SinkUtils.setViewBackground(pinCodeLayout, createBackground(pinCodeSetting.bgColor));
        int padding = SinkUtils.scaleIntToScreen(18);
        pinCodeLayout.setPadding(padding, 0, padding, 0);
        pinCodeLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_LEFT);
        params.leftMargin = pinCodeSetting.point[0];
        params.topMargin = pinCodeSetting.point[1];
        addView(pinCodeLayout, params);
        TextView titleText;
        // A title size of 0 or less leaves out the title, and the code text then gets no left
        // margin.
        if (pinCodeSetting.titleTextSize > 0) {
            titleText = new TextView(context);
            titleText.setText(Resource.getString("pin_code"));
            titleText.setTextColor(pinCodeSetting.titleTextColor);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeSetting.titleTextSize);
            pinCodeLayout.addView(titleText);
        }
        pinCodeText = new TextView(context);
        pinCodeText.setTextColor(pinCodeSetting.contentTextColor);
        pinCodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinCodeSetting.contentTextSize);
        LinearLayout.LayoutParams pinCodeTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (pinCodeSetting.titleTextSize > 0) pinCodeTextParams.leftMargin = SinkUtils.scaleIntToScreen(20);
        pinCodeLayout.addView(pinCodeText, pinCodeTextParams);
        if (1 == Feature.getUpgradeSupportLevel()) {
            updatePinCode(CustomRequestHandler.getInstance().getPinCode());
        } else if ("com.hpplay.happyplay.ent".equals(context.getPackageName())) {
            PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
            if (pinCodeCreator != null) {
                updatePinCode(pinCodeCreator.getPinCode());
            }
        }
    }

    /**
     * The display size is not used; any call reveals the scale tip again and asks it to show its
     * hint.
     */
    public void onDisplaySet(int displayWidth,int displayHeight) {
        SinkLog.i(tag, "setDisplay");
        if (scaleTipView != null) {
            scaleTipView.setVisibility(VISIBLE);
            scaleTipView.showTip();
        }
    }

    public void onConfigurationChanged() {
        SinkLog.i(tag, "onConfigurationChanged");
        if (scaleTipView != null) {
            scaleTipView.setVisibility(VISIBLE);
            scaleTipView.showTip();
        }
    }

    /**
     * Takes the session's pin settings, or new defaults when there are none, and fills each unset
     * field. Zero colors and a point array that is not exactly two long count as unset. The title
     * size is given a default only when a fresh setting is made, so a session setting with title
     * size 0 keeps the badge without a title.
     */
    private PinCodeSetting createPinCodeSetting() {
        PinCodeSetting pinCodeSetting = SessionManager.getInstance().getPinCodeSetting();
        if (pinCodeSetting == null) {
            pinCodeSetting = new PinCodeSetting();
            pinCodeSetting.titleTextSize = SinkUtils.scaleIntToScreen(36);
        }
        if (pinCodeSetting.point == null || pinCodeSetting.point.length != 2) {
            pinCodeSetting.point = new int[]{SinkUtils.scaleIntToScreen(20), SinkUtils.scaleIntToScreen(30)};
        }
        if (pinCodeSetting.titleTextColor == 0) {
            pinCodeSetting.titleTextColor = Color.parseColor("#b3ffffff");
        }
        if (pinCodeSetting.contentTextSize <= 0) {
            pinCodeSetting.contentTextSize = SinkUtils.scaleIntToScreen(48);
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
     * Colors the badge by sender: with no session setting the badge is grey when the sender has no
     * staff record and translucent black when it has one; with a session setting its bgColor
     * always wins. The call returns early, after storing the IP, when the code text is missing or
     * detached.
     */
    public void updateBackgroundBySourceIp(String sourceIp) {
        this.sourceIp = sourceIp;
        if (pinCodeText == null || pinCodeText.getParent() == null) {
            return;
        }
        SinkLog.i(tag, "setPinCodeBackgroundBySourceIp:" + sourceIp);
        StaffBean staffBean = PassParser.getInstance().getStaffBean(sourceIp);
        int bgColor;
        PinCodeSetting pinCodeSetting = SessionManager.getInstance().getPinCodeSetting();
        if (pinCodeSetting == null) {
            if (staffBean == null) {
                bgColor = Color.parseColor("#696969");
            } else {
                bgColor = Color.parseColor("#66000000");
            }
        } else {
            bgColor = pinCodeSetting.bgColor;
        }
        SinkUtils.setViewBackground((View) pinCodeText.getParent(), createBackground(bgColor));
    }

    /**
     * Rounded rectangle with a screen-scaled 15 px radius, shared by the pin badge and the debug
     * box.
     */
    private GradientDrawable createBackground(int bgColor) {
        int radius = SinkUtils.scaleIntToScreen(15);
        GradientDrawable background = new GradientDrawable();
        background.setColor(bgColor);
        background.setCornerRadius(radius);
        return background;
    }

    /**
     * Does nothing besides logging when the badge was never built, so callers may send codes at
     * any time.
     */
    public void updatePinCode(String pinCode) {
        SinkLog.i(tag, "updatePinCode:" + pinCode);
        if (pinCodeText != null) {
            pinCodeText.setText(pinCode);
        }
    }

    /**
     * Removes any pending message 2 first so only one timer stays active, builds the badge on
     * first use, and posts message 2 again after 15 s unless once is true.
     */
    public void showPinCodeView(boolean once) {
        handler.removeMessages(2);
        if (pinCodeLayout == null) showPinCode();
        pinCodeLayout.setVisibility(VISIBLE);
        if (!once) handler.sendEmptyMessageDelayed(2, pinCodeHideDelayMs);
    }

    public void hidePinCodeView() {
        pinCodeLayout.setVisibility(GONE);
    }

    /**
     * Cancels any running height animation so two animators do not drive the menu at the same
     * time, then animates the mirror menu from its current height to a scaled 82 px over 300 ms.
     * Each call also pushes message 1 five seconds later.
     */
    public void showSetView() {
        if (heightAnimator != null) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        // The menu view belongs to BusinessManager, not to this layout; with no menu nothing is
        // animated and no message is posted.
        View menuLayout = BusinessManager.getInstance().getMirrorMenuView();
        if (menuLayout == null) return;
        if (handler != null) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, menuHideDelayMs);
        }
        heightAnimator = ValueAnimator.ofInt(menuLayout.getHeight(), SinkUtils.scaleIntToScreen(82));
        heightAnimator.setDuration(300);
        heightAnimator.setInterpolator(new LinearInterpolator());
        heightAnimator.addUpdateListener(new ShowAnimListener(this, menuLayout));
        heightAnimator.start();
    }

    public void hideSetView() {
        // A stored menu setting of 1 keeps the menu open, so the hide request is dropped before
        // any animation is cancelled.
        if (SinkPreferences.getMirrorMenuShow() == 1) {
            SinkLog.i(tag, "hideSetView,always show mirror menu icon");
            return;
        }
        if (heightAnimator != null) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        View menuLayout = BusinessManager.getInstance().getMirrorMenuView();
        if (menuLayout == null) return;
        // Animates from the current height down to 0 over 300 ms, so a hide started mid-show
        // continues from where the show stopped.
        heightAnimator = ValueAnimator.ofInt(menuLayout.getHeight(), 0);
        heightAnimator.setDuration(300);
        heightAnimator.setInterpolator(new LinearInterpolator());
        heightAnimator.addUpdateListener(new HideAnimListener(this, menuLayout));
        heightAnimator.start();
    }

    /**
     * Takes at least four cumulative counters and turns their change since the last call into
     * per-second values. For example, if the first counter went from 100 to 160 over 2 s, fps is
     * 30; a received-byte change of 2,048,000 over 2 s gives 1000 K. Returns fps, which is 0 on
     * the first call or when the array is null or shorter than four.
     */
    public int updateStats(long[] statsSource, HashMap<Integer, Integer> onUpdateStats) {
        int fps = 0;
        if (null != statsSource && statsSource.length > 3) {
            long fpsStatsFrst = statsSource[0];
            long fpsStatsSecnd = statsSource[1];
            long statsQueue = statsSource[2];
            long rateUseStatsSource = statsSource[3];
            // Received bytes come from the device-wide TrafficStats total, so other traffic on the
            // device is counted in rateUseDown as well.
            long rxBytes = getTotalRxBytes();
            if (lastSampleTime > 0) {
                double elapseTime = (System.currentTimeMillis() - lastSampleTime) / 1000.0;
                lastSampleTime = System.currentTimeMillis();
                fps = (int) ((fpsStatsFrst - statFirst) / elapseTime);
                int fpsTx = (int) ((fpsStatsSecnd - statSecond) / elapseTime);
                int rateUseUp = (int) ((rateUseStatsSource - statFourth) / elapseTime / 1024);
                int rateUseDown = (int) ((rxBytes - lastTotalRx) / elapseTime / 1024);
                // detect the state of decode
                int statsQueueMs = (int) ((statsQueue - statThird) / elapseTime);
                // Decoding counts as strong when the third counter's rate is zero or less, is at
                // least fpsTx, or trails it by less than 10. For example, fpsTx 30 and a queue
                // rate 15 give a gap of 15, which is weak.
                if (statsQueueMs <= 0 || fpsTx <= statsQueueMs || (fpsTx - statsQueueMs) < weakSpaceLimit) {//decode is strong
                    logDebug(" decode strong " + (fpsTx - statsQueueMs));
                    weakCount = 0;
                } else {//decode is weak
                    if (weakLevel < 3) {

                    }
                    weakCount++;
                    logDebug(" decode weak, space:" + (fpsTx - statsQueueMs) + " count:" + weakCount + " first:" + firstWeakPending);
                    // Five weak samples in a row, such as at one call per second five seconds of
                    // lagging decode, post message 3 once.
                    if (weakCount >= weakCountLimit && firstWeakPending) {
                        firstWeakPending = false;
                        handler.sendEmptyMessage(3);
                    }
                }
                // The debug line reads fps/fpsTx/upK/downK, for example 30/30/120K/1000K.
                if (debugInfoEnabled) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(fps);
                    sb.append("/");
                    sb.append(fpsTx);
                    sb.append("/");
                    sb.append(rateUseUp);
                    sb.append("K");
                    sb.append("/");
                    sb.append(rateUseDown);
                    sb.append("K");
                    debugText.setText(sb.toString());
                }
                // Map keys are fixed: 0 is fpsTx, 1 is fps, 2 is the upload rate and 3 is the
                // download rate, both in K per second.
                if (null != onUpdateStats) {
                    onUpdateStats.put(1, fps);
                    onUpdateStats.put(0, fpsTx);
                    onUpdateStats.put(2, rateUseUp);
                    onUpdateStats.put(3, rateUseDown);
                }
            } else {
                lastSampleTime = System.currentTimeMillis();
            }
            // Baselines are updated on every valid call, including the first, so the next call
            // measures only the latest interval.
            statFirst = fpsStatsFrst;
            statSecond = fpsStatsSecnd;
            statFourth = rateUseStatsSource;
            lastTotalRx = rxBytes;
            statThird = statsQueue;
        }
        return fps;
    }

    public void showDebugText() {
        if (debugText != null) debugText.setVisibility(VISIBLE);
    }

    public void hideDebugText() {
        if (debugText != null) debugText.setVisibility(GONE);
    }

    private void logDebug(String text) {
    }

    private long getTotalRxBytes() {
        return android.net.TrafficStats.getTotalRxBytes();
    }

    /**
     * The monitor is created at most once, and only when the feature allows it; it is made
     * non-focusable and non-clickable so that keys and clicks are not taken from the rest of the
     * overlay.
     */
    public void showMonitorView() {
        if (monitorView == null && Feature.shouldShowMirrorMonitor()) {
            monitorView = new MonitorView(context);
            monitorView.setFocusable(false);
            monitorView.setFocusableInTouchMode(false);
            monitorView.setClickable(false);
            monitorView.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams monitorLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(monitorView, monitorLayoutParams);
            monitorView.startMonitor();
        }
    }

    /**
     * Returns true only when a monitor existed; a failure in removeView is logged and the monitor
     * is still released and dropped.
     */
    public boolean removeMonitorView() {
        boolean hidden = false;
        if (monitorView != null) {
            try {
                removeView(monitorView);
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
            monitorView.release();
            monitorView = null;
            hidden = true;
        }
        return hidden;
    }

    /**
     * Updates the monitor if shown, then reports a type 0 lag event whose level comes from
     * SignalRecorder.levelOf.
     */
    public void onLevelChanged(int levelTag) {
        if (null != monitorView) {
            monitorView.updateLevel(levelTag);
        }
        if (SessionManager.getInstance().castLagCallback != null) {
            notifyLagCallback(0, SignalRecorder.levelOf(levelTag), levelTag, sourceIp);
        }
    }

    /**
     * Reports a type 1 lag event whose level is derived from the delay by
     * SignalRecorder.defaultLevel.
     */
    public void onDelayChanged(int delay) {
        if (null != monitorView) {
            monitorView.updateDelay(delay);
        }
        if (SessionManager.getInstance().castLagCallback != null) {
            notifyLagCallback(1, SignalRecorder.defaultLevel(delay), delay, sourceIp);
        }
    }

    /**
     * Reports only at upgrade support level 0; at other levels level and delay changes reach the
     * monitor but no callback.
     */
    private void notifyLagCallback(int callbackType, int callbackLevel, int callbackDelay, String sourceIp) {
        if (Feature.getUpgradeSupportLevel() == 0) {
            SinkLog.i(tag, "setCallback type:" + callbackType + " level:" + callbackLevel + " delay:" + callbackDelay + " sourceIp:" + sourceIp);
            ICastLagCallback lagCallback = SessionManager.getInstance().castLagCallback;
            if (lagCallback != null) {
                ICastLagCallback.CastLag lag = new ICastLagCallback.CastLag();
                lag.type = callbackType;
                lag.level = callbackLevel;
                lag.delay = callbackDelay;
                lag.sourceIp = sourceIp;
                lagCallback.onLag(lag);
            }
        }
    }

    /**
     * Returns true when the key is consumed. Only a 102-protocol session at mirror level 2 handles
     * keys past the scale tip, and then only on key up: while the router dialog shows, back is
     * forwarded to the router; otherwise confirm requests USB mirroring and pauses the countdown.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handled = true;
        // holding the confirm key opens the monitor view
        if (SinkUtils.isConfirmKey(event) && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Key repeat makes the count rise while the key is held, so the monitor opens once on
            // the ninth down event of a single press.
            if (event.getRepeatCount() == 8) {
                showMonitorView();
            }
        }
        // The scale tip gets the key first; if it consumes it, the USB logic below is skipped.
        if (scaleTipView != null && scaleTipView.handleKeyEvent(event)) {
            return handled;
        }
        if (null == outParameters || outParameters.protocol != 102) {
            handled = false;
        } else if (BusinessRouter.getInstance().getMirrorLevel(outParameters) != 2) {
            handled = false;
        } else {
            SessionManager.getInstance();
            boolean isOnRoting = BusinessRouter.getInstance().isDialogShowing();
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (isOnRoting) {
                    int keyCode = event.getKeyCode();
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        BusinessRouter.getInstance().handleKeyEvent(event);
                    } else {
                        handled = false;
                    }
                } else if (SinkUtils.isConfirmKey(event)) {
                    UsbRequestCallback callback = new UsbRequestCallback(this);
                    // A successful request pauses the trial countdown, and UsbRequestCallback
                    // receives the outcome; a refused request only shows a toast and leaves the
                    // timer running.
                    if (BusinessRouter.getInstance().requestUsbMirror(context, this, 1, callback)) {
                        pauseCountDown();
                    } else {
                        ToastUtil.show(context, Resource.getString("usb_mirror_request_error"), Toast.LENGTH_SHORT);
                    }
                } else {
                    handled = false;
                }
            } else {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * Adds a bottom-centred bar with a transparent-to-black gradient holding the remaining-time
     * label, the time text and a buy button, and starts the countdown at once.
     */
    private void showUsbTrialView() {
        SinkLog.i(tag, "showUsbTrialView");
        trialLayout = new LinearLayout(context);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#00000000"), Color.parseColor("#FF000000")});
        trialLayout.setOrientation(LinearLayout.VERTICAL);
        SinkUtils.setViewBackground(trialLayout, drawable);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);

        addView(trialLayout, params);
        LinearLayout timeLayout = new LinearLayout(context);
        timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        childLayoutParam.bottomMargin = SinkUtils.scaleIntToScreen(60);
        trialLayout.addView(timeLayout, childLayoutParam);


        TextView preTimeText = new TextView(context);
        preTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SinkUtils.scaleIntToScreen(40)
        );
        preTimeText.setTextColor(Color.WHITE);
        preTimeText.setText(Resource.getString("remain_ex_time"));
        LinearLayout.LayoutParams preTimeLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        timeLayout.addView(preTimeText, preTimeLayoutParams);

        trailTimeText = new TextView(context);
        trailTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SinkUtils.scaleIntToScreen(40)
        );
        trailTimeText.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams trailTimeTextParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        trailTimeTextParams.leftMargin = SinkUtils.scaleIntToScreen(3);
        trailTimeTextParams.bottomMargin = SinkUtils.scaleIntToScreen(20);
        timeLayout.addView(trailTimeText, trailTimeTextParams);

        // This local variable is separate from the remainTime field. A positive trial length in
        // minutes is shown as minutes with ":00" and turned into milliseconds, for example 5
        // giving "5:00" and 300000 ms; zero or less falls back to 3 minutes.
        long remainTime = BusinessRouter.getInstance().getTrialMinutes();
        if (remainTime > 0) {
            remainTime *= 1000 * 60;
            trailTimeText.setText(remainTime / (1000 * 60) + ":00");
        } else {
            remainTime = trialDurationMs;
            trailTimeText.setText("3:00");
        }
        // Ticks every second; TrialCountDownTimer gets this view and the two durations.
        startCountDown(remainTime, tickIntervalMs);
        Button buyVipButton = new Button(context);
        buyVipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                SinkUtils.scaleIntToScreen(30)
        );
        buyVipButton.setTextColor(Color.WHITE);
        buyVipButton.setText(Resource.getString("buy_vip_by_ok"));
        //setting backgroud
        int strokeWidth = SinkUtils.scaleIntToScreen(1); // 边框宽度
        int roundRadius = SinkUtils.scaleIntToScreen(30);//圆角半径
        int strokeColor = Color.parseColor("#2C83FE");//边框颜色
        int fillColor = Color.parseColor("#2C83FE");//内部填充颜色
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        buyVipButton.setBackgroundDrawable(gd);
        LinearLayout.LayoutParams buyLayoutParams = new LinearLayout.LayoutParams(
                SinkUtils.scaleIntToScreen(360), SinkUtils.scaleIntToScreen(70));
        buyLayoutParams.leftMargin = SinkUtils.scaleIntToScreen(10);
        timeLayout.addView(buyVipButton, buyLayoutParams);

    }

    /**
     * Cancels and drops the timer so that resumeCountDown can make a new one; it refuses when
     * there is no timer or remainTime is not positive.
     */
    public void pauseCountDown() {
        if (countDownTimer == null) {
            SinkLog.I(tag, "pause timer error,count down timer is null");
            return;
        }
        if (remainTime <= 0) {
            SinkLog.I(tag, "pause timer error, mRemainTime can not be zero");
            return;
        }
        countDownTimer.cancel();
        countDownTimer = null;
    }

    /**
     * Refuses while a timer still exists or remainTime is not positive, so a resume without a
     * pause does not start a second timer.
     */
    public void resumeCountDown() {
        if (countDownTimer != null) {
            SinkLog.I(tag, "reStart timer error,count down timer is not null");
            return;
        }
        if (remainTime <= 0) {
            SinkLog.I(tag, "reStart timer error, mRemainTime can not be zero");
            return;
        }
        startCountDown(remainTime, tickIntervalMs);
    }

    /**
     * Replaces countDownTimer with the started timer; any earlier timer is not cancelled here.
     */
    public void startCountDown(long totalTime, long tickInterval) {
        countDownTimer = new TrialCountDownTimer(this, totalTime, tickInterval).start();
    }

    /**
     * Runs once: it needs a live timer and an unset trialShown, then cancels the timer and sets
     * remainTime to -1 so that a later resume does nothing. The expiry dialog opens only when the
     * last played item has the same key as this 102-protocol session, so a timer left over from an
     * earlier session does not stop the current one.
     */
    final void showTrailDialog() {
        if (countDownTimer == null) return;
        if (trialShown) return;
        trialShown = true;
        countDownTimer.cancel();
        countDownTimer = null;
        remainTime = -1;
        // check if need to show trial expired dialog;
        BusinessEntity businessEntity = BusinessManager.getInstance().getBusinessEntity();
        if (null == businessEntity) {
            SinkLog.i(tag, "showTrailDialog ignore 1");
            return;
        }
        OutParameters lastOutParameters = businessEntity.getLastPlayInfo();
        if (null == lastOutParameters) {
            SinkLog.i(tag, "showTrailDialog ignore 2");
            return;
        }
        if (null == outParameters) {
            SinkLog.i(tag, "showTrailDialog ignore 3");
            return;
        }
        if (outParameters.protocol != 102) {
            SinkLog.i(tag, "showTrailDialog ignore 4");
            return;
        }
        if (!TextUtils.equals(outParameters.getKey(), lastOutParameters.getKey())) {
            SinkLog.i(tag, "showTrailDialog ignore 5");
            return;
        }
        SinkLog.i(tag, "showTrailDialog");
        // Stops playback before starting the dialog; NEW_TASK is set because the context may not
        // be an Activity.
        BusinessManager.getInstance().stopPlay();
        Intent trailIntent = new Intent(context, TipActivity.class);
        trailIntent.putExtra("type", 5);
        trailIntent.putExtra("isLogin", VipAuthManager.getInstance().isUuidEmpty());
        trailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentSender.startActivity(context, trailIntent);
    }

    /**
     * Builds the trial bar only for a 102-protocol session at mirror level 2, the same test
     * handleKeyEvent applies; each call adds another bar.
     */
    public void checkUsbTrial() {
        if (null != outParameters && outParameters.protocol == 102) {
            if (BusinessRouter.getInstance().getMirrorLevel(outParameters) == 2) {
                showUsbTrialView();
            }
        }
    }

    /**
     * Clears pending message 1, drops the handler, then releases the monitor and cancels the
     * countdown.
     */
    public void release() {
        SinkLog.i(tag, "release");
        if (handler != null) {
            handler.removeMessages(1);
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
