/*
 * Presents a preemption prompt for a pending connecting user as a FrameLayout. Each time it is
 * attached, init chooses either a code view with a countdown (showType 100) or a blocked-user view
 * (showType 2) and schedules the matching timeout runnable. matchCode, handlePicResult, back-key
 * handling and onPause all end in dismiss. dismiss acts only once per init and closes the host: it
 * detaches this view when disabled, otherwise it finishes the Activity or dismisses the Dialog.
 * Each report clears reportEnabled, so dismiss sends its own result-5 report only when nothing was
 * reported before.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.preempt.PreemptController;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.view.ChooseListener;
import com.hpplay.sdk.sink.business.view.PreemptBlackUserView;
import com.hpplay.sdk.sink.business.view.PreemptConnectView;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

public class HarassController extends FrameLayout {
    private final String tag = "PT_HarassController";
    private ChooseListener harassCallback;
    PreemptConnectView codeView;
    private PreemptBlackUserView blackUserView;
    private Context context;
    private int type;
    private String extra;
    private Activity activity;
    private Dialog dialog;
    private boolean disabled = false;
    private boolean dismissed = false;//当前抢占界面是否已经消失
    private int showType = -1;
    private boolean reportEnabled = true;
    private String remoteIp;
    private int remotePort;
    private OutParameters params;
    /**
     * Read from preferences once, at construction, with 15 as the default. init forces it to 15
     * when type is 101, and the value is used as the on-screen countdown and sent along with the
     * code.
     */
    int timeOut = Preference.getInstance().getInt("harass_time_out", 15);


    /**
     * Dialog-hosted form: activity stays null, so when not disabled, dismiss closes the dialog.
     * The given showType means init does not read an intent.
     */
    public HarassController(Context context, int showType, int type, Dialog dialog, OutParameters params) {
        super(context);
        this.harassCallback = new OptionChooseListener(this);
        SinkLog.i(tag, "HarassController context ：" + context);
        this.context = context;
        this.showType = showType;
        this.type = type;
        this.dialog = dialog;
        this.params = params;
    }

    /**
     * Activity-hosted form: showType stays -1, so init reads it from the intent extra "showtype",
     * defaulting to 100. If the context is not an Activity, that read throws, the exception is
     * caught, and init returns with no view shown.
     */
    public HarassController(Context context, int type, OutParameters params, String extra) {
        super(context);
        this.harassCallback = new OptionChooseListener(this);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        } else {
            SinkLog.w(tag, "context must be activity");
        }

        this.context = context;
        this.type = type;
        this.extra = extra;
        this.params = params;
    }

    /**
     * Runs on every attach, so re-attaching resets dismissed and rebuilds the children from
     * scratch.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    private void init() {
        dismissed = false;
        removeAllViews();
        SinkLog.i(tag, "init");
        if (PreemptManager.getInstance(context).getConnectingUser() == null) {
            SinkLog.i(tag, "init can not find userdata");
            // dismissed was just reset and reportEnabled starts true, so this closes the host and
            // reports result 5.
            dismiss(-1);
            return;
        }
        SinkLog.i(tag, "init mShowType:" + showType);
        if (showType <= 0) {
            try {
                showType = activity.getIntent().getIntExtra("showtype", 100);
            } catch (Exception e) {
                SinkLog.w(tag, "security failed " + e);
                return;
            }
        }

        if (type == 101) {
            timeOut = 15;
        }

        // A showType other than 100 or 2 adds no view and schedules no timeout.
        if (showType == 100) {
            codeView = new PreemptConnectView(context, type, extra);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(codeView, lp);
            codeView.show();
            codeView.setCountdown(timeOut);
            reportEnabled = true;
            codeView.setChooseListener(harassCallback);
            postDelayed(codeTimeout, 1000);
        } else if (showType == 2) {
            blackUserView = new PreemptBlackUserView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(blackUserView, lp);
            blackUserView.show();
            // 禁止用户
            reportEnabled = false;
            postDelayed(blackUserTimeout, 5000);
        }

    }

    /**
     * Requires a source uid and a non-empty code. It sets the DescribeBean's cuid to the source
     * uid and sends the code together with timeOut.
     */
    private void sendHarassCode() {
        if (params == null || TextUtils.isEmpty(params.sourceUid)) {
            SinkLog.w(tag, "sendHarassCodeToSender,value is invalid 1");
            return;
        }
        if (codeView == null || TextUtils.isEmpty(codeView.getCode())) {
            SinkLog.w(tag, "sendHarassCodeToSender,value is invalid 2");
            return;
        }
        SinkLog.i(tag, "sendHarassCodeToSender");
        DescribeBean describeBean = com.hpplay.sdk.sink.pass.DescribeBeanBuilder.create(context, "", 46, 1, 2);
        describeBean.cuid = params.sourceUid;
        com.hpplay.sdk.sink.pass.PassManager.getInstance().getSender().sendPreemptCode(describeBean, timeOut, codeView.getCode());
    }

    public void matchCode(String code) {
        SinkLog.i(tag, "matchCode,code " + code);
        if (codeView == null || TextUtils.isEmpty(code)) {
            return;
        }
        // The comparison ignores case, so "ab12" matches "AB12". On a match, timeouts are
        // cancelled, result 3 is reported, and dismiss then skips its own report.
        if (code.equalsIgnoreCase(codeView.getCode())) {
            removeTimeouts();
            reportPreempt(3);
            dismiss(-1);
        }
    }

    //auth callback
    public void handlePicResult(int type) {
        // Type 6 reports result 3, type 7 sends no report at all, and any other type reports
        // result 4. The type is attached in both report cases.
        SinkLog.i(tag, "harassPicHandle,type: " + type);
        removeTimeouts();
        if (type == 6) {
            reportPreemptWithType(3, type);
        } else if (type == 7) {
            //禁止用户不报告
            reportEnabled = false;
        } else {
            reportPreemptWithType(4, type);
        }
        dismiss(type);
    }

    private boolean isFileExists(String filePath) {
        // Also false while a sound file download is flagged in progress, whatever the path.
        if (!TextUtils.isEmpty(filePath) && !BPIFileUtil.isDownLoadingSoundFile) {
            File file = new File(filePath);
            if (file != null && file.exists()) {
                return true;
            }
        }
        return false;
    }

    public void onPause() {
        SinkLog.i(tag, "onPause");
        // dismiss runs before release, so the host closes even if timeouts were still pending.
        dismiss(6);
        release();
    }

    /**
     * synchronized together with the dismissed flag, so only the first call between inits acts. It
     * also clears the PreemptController callback. The disabled path removes this view, returns
     * focus to the current business entity and dismisses any dialog.
     */
    public synchronized void dismiss(int connectType) {
        if (dismissed) {
            return;
        }
        PreemptController.getInstance().setCallback(null);
        SinkLog.i(tag, "dismiss");
        SinkLog.i(tag, "dismiss mDisable:" + disabled);
        dismissed = true;
        if (disabled) {
            setVisibility(GONE);
            if (this.getParent() != null) {
                ((ViewGroup) this.getParent()).removeView(this);
            }
            BusinessEntity businessEntity = UISession.getInstance().getBusinessEntity();
            if (businessEntity != null) {
                businessEntity.makeFocus();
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
        if (reportEnabled) {
            reportPreempt(5);
        }
    }

    public void release() {
        SinkLog.i(tag, "release");
        removeTimeouts();
    }

    /**
     * 清理定时任务
     */
    final void removeTimeouts() {
        removeCallbacks(blackUserTimeout);
        removeCallbacks(codeTimeout);
    }

    /**
     * Child views get the key first. A key consumed by the blocked-user view also cancels both
     * timeouts. Enter-type keys cancel only the blocked-user timeout and return false so the
     * caller keeps handling them. Back acts only on ACTION_UP, reporting 4 if still enabled and
     * then dismissing, but ACTION_DOWN is still reported as handled. Other keys return false.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handle = true;
        SinkLog.i(tag, "handleKeyEvent");
        if (codeView != null && codeView.handleKeyEvent(event)) {
            return true;
        }
        if (blackUserView != null && blackUserView.handleKeyEvent(event)) {
            removeTimeouts();
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                removeCallbacks(blackUserTimeout);
                handle = false;
                break;
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (reportEnabled) {
                        reportPreempt(4);
                    }
                    dismiss(4);
                }
                break;
            default:
                handle = false;
                break;
        }
        return handle;
    }

    /**
     * Both tasks hold this controller; removeTimeouts cancels whichever is pending.
     */
    private Runnable blackUserTimeout = new BlackUserTimeoutTask(this);

    private Runnable codeTimeout = new HarassCodeTimeoutTask(this);

    public void setRemote(String remoteIp, int remotePort) {
        this.remoteIp = remoteIp;
        this.remotePort = remotePort;
    }

    /**
     * Must be set before dismiss: true selects in-place removal instead of closing the Activity or
     * Dialog.
     */
    public void setDisabled(boolean disable) {
        this.disabled = disable;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }


    /**
     * 上报抢占处理结果
     */
    final void reportPreempt(int result) {
        // Cleared before reporting so a following dismiss does not add a result-5 report.
        reportEnabled = false;
        PreemptProcessor.getInstance(context).report(result, remoteIp, remotePort);
    }

    private void reportPreemptWithType(int result, int type) {
        reportEnabled = false;
        PreemptProcessor.getInstance(context).reportWithType(result, remoteIp, remotePort, type);
    }

}
