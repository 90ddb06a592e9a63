/*
 * Shows a full-screen prompt when a sender tries to take over the receiver, either inside an
 * activity or inside a dialog. Attaching to a window runs init, which picks a countdown view or a
 * blocked-user view from showType and starts a one-second countdown or a five-second timeout on
 * the handler. Choices from the countdown view arrive through HarassChoiceListener, the tick
 * through HarassCountdownTask, and keys through handleKeyEvent; every path ends in dismiss, which
 * runs at most once per init. sendChoice reports the user's option to PreemptProcessor and clears
 * needReport, so at most one option is sent per prompt.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.view.PreemptBlackUserView;
import com.hpplay.sdk.sink.business.view.PreemptConnectView;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

public class HarassController extends FrameLayout {
    private final String tag = "PT_HarassController";

    int harassType;
    Handler handler = new Handler();
    private Context context;
    private Dialog dialog;
    private Activity activity;
    PreemptConnectView countdownView;
    private PreemptBlackUserView blackUserView;
    OutParameters outParameters;
    private String preemptUrl;
    private int preemptCode;
    private boolean disabled = false;
    private boolean dismissed = false;
    private int showType = -1;
    private boolean needReport = true;
    /**
     * Seconds left on the countdown prompt; reset to 15 by init and decremented by
     * HarassCountdownTask.
     */
    int countdown = 15;

    public HarassController(Context context, int harassType, OutParameters outParameters) {
        super(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            SinkLog.w(tag, "context must be activity");
        }
        this.context = context;
        this.harassType = harassType;
        this.outParameters = outParameters;
    }

    public HarassController(Context context, int showType, int harassType, Dialog dialog, OutParameters outParameters) {
        super(context);
        SinkLog.i(tag, "HarassController context ：" + context);
        this.context = context;
        this.showType = showType;
        this.harassType = harassType;
        this.dialog = dialog;
        this.outParameters = outParameters;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    /**
     * init runs on every attach: it resets dismissed, clears old child views and rebuilds the
     * prompt from showType.
     */
    private void init() {
        dismissed = false;
        removeAllViews();
        SinkLog.i(tag, "init");
        // Without user data in PreemptManager the prompt closes immediately with reason -1, which
        // reportDismiss does not report.
        if (PreemptManager.getInstance(context).getUserData() == null) {
            SinkLog.i(tag, "init can not find userdata");
            dismiss(-1);
            return;
        }
        SinkLog.i(tag, "init mShowType:" + showType);
        // The activity constructor leaves showType at -1, so it is read from the intent extra,
        // defaulting to 100; any exception here, including a missing activity, leaves the prompt
        // empty.
        if (showType <= 0) {
            try {
                showType = activity.getIntent().getIntExtra("showtype", 100);
            } catch (Exception e) {
                SinkLog.w(tag, "security failed " + e);
                return;
            }
        }
        // Type 100 shows the countdown prompt: it reports "01", arms the option report and
        // schedules the first tick one second later; 15 ticks later HarassCountdownTask dismisses
        // with reason 5.
        if (showType == 100) {
            countdownView = new PreemptConnectView(context, harassType);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(countdownView, p);
            countdownView.show();
            CloudDataReporter.getInstance().reportCastTypeEvent("01", outParameters);
            needReport = true;
            countdownView.setChooseListener(new HarassChoiceListener(this));
            countdown = 15;
            countdownView.updateCountdown(countdown);
            handler.postDelayed(countdownTask, 1000);
        } else if (showType == 2) {
            blackUserView = new PreemptBlackUserView(context);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(blackUserView, p);
            blackUserView.show();
            needReport = false;
            CloudDataReporter.getInstance().reportCastTypeEvent("06", outParameters);
            handler.postDelayed(blackUserTimeout, 5000);
        }
    }


    /**
     * Returns false for an empty path, or while BPIFileUtil reports a sound file download, without
     * touching the file system.
     */
    private boolean fileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)
                || BPIFileUtil.isDownLoadingSoundFile) {
            return false;
        }
        File file = new File(filePath);
        if (null != file && file.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Leaving the screen closes the prompt with reason 6, then cancels both pending timers.
     */
    public void onPause() {
        SinkLog.i(tag, "onPause");
        dismiss(6);
        release();
    }

    /**
     * The dismissed flag makes repeat calls return at once, so reasons are reported and the window
     * closed only once per init.
     */
    synchronized public void dismiss(final int reason) {
        if (dismissed) {
            return;
        }
        reportDismiss(reason);
        SinkLog.i(tag, "dismiss");
        SinkLog.i(tag, "dismiss mDisable:" + disabled);
        dismissed = true;
        // In disabled mode the controller removes itself from its parent, hands focus back to the
        // current business entity and closes any dialog; otherwise it finishes the activity, or
        // closes the dialog when there is no activity.
        if (disabled) {
            setVisibility(GONE);
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            BusinessEntity e = BusinessManager.getInstance().getBusinessEntity();
            if (e != null) {
                e.makeFocus();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        } else {
            if (activity != null) {
                activity.finish();
            } else if (dialog != null) {
                SinkLog.i(tag, " mDialog dismiss");
                dialog.dismiss();
            }
        }
        // If no option was sent yet, closing counts as option 5.
        if (needReport) {
            sendChoice(5);
        }
    }

    public void release() {
        SinkLog.i(tag, "release");
        cancelCallbacks();
    }

    final void cancelCallbacks() {
        handler.removeCallbacks(blackUserTimeout);
        handler.removeCallbacks(countdownTask);
    }

    /**
     * Child views get the key first; a key taken by the blocked-user view also cancels both
     * timers. Enter keys only stop the blocked-user timeout and are not consumed. Back is consumed
     * on both down and up, but acts only on up.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(tag, "handleKeyEvent");
        if (countdownView != null && countdownView.handleKeyEvent(event)) {
            return true;
        }
        if (blackUserView != null && blackUserView.handleKeyEvent(event)) {
            cancelCallbacks();
            return true;
        }
        boolean isHandle = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                handler.removeCallbacks(blackUserTimeout);
                break;
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // sendChoice clears needReport, so the dismiss call that follows does not also
                    // send option 5.
                    if (needReport) {
                        sendChoice(4);
                    }
                    dismiss(4);
                }
                isHandle = true;
                break;
        }
        return isHandle;
    }

    public void setPreemptParams(String preemptUrl, int preemptCode) {
        this.preemptUrl = preemptUrl;
        this.preemptCode = preemptCode;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    private Runnable blackUserTimeout = new BlackUserTimeoutTask(this);

    private Runnable countdownTask = new HarassCountdownTask(this);

    public void setShowType(int type) {
        this.showType = type;
    }

    /**
     * Clearing needReport before the call keeps dismiss from sending a second option for the same
     * prompt.
     */
    final void sendChoice(int i) {
        needReport = false;
        PreemptProcessor.getInstance(context).userOption(i, preemptUrl, preemptCode);
    }

    /**
     * Maps a dismiss reason to a cast-type event code; reasons without a case, such as -1, report
     * nothing.
     */
    private void reportDismiss(int reason) {
        switch (reason) {
            case 2:
                CloudDataReporter.getInstance().reportCastTypeEvent("06", outParameters);
            case 6:
                CloudDataReporter.getInstance().reportCastTypeEvent("05", outParameters);
                break;
            case 4:
                CloudDataReporter.getInstance().reportCastTypeEvent("03", outParameters);
                break;
            case 5:
                CloudDataReporter.getInstance().reportCastTypeEvent("04", outParameters);
                break;
        }
    }

}
