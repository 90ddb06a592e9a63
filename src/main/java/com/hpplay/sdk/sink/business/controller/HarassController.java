/*
 * Shows an incoming-connection prompt as a FrameLayout and reports the local user's decision to
 * PreemptProcessor. On attach, init picks a view by show type: 100 is an accept/reject prompt with
 * a one-second countdown, and 2 is a blocked-user notice that closes itself. The show type comes
 * from a constructor, setShowType, or the hosting Activity's "showtype" intent extra. The choice
 * listener, key events, code and verify-number checks, picture callbacks, timeout and onPause all
 * end in dismiss, which runs once and closes the host. isNeedSendConnectMsg records whether a
 * decision is still owed; dismiss sends option 5 if it is.
 */
package com.hpplay.sdk.sink.business.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.preempt.HarassControllerManager;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.view.PreemptBlackUserView;
import com.hpplay.sdk.sink.business.view.PreemptConnectDialog;
import com.hpplay.sdk.sink.business.view.PreemptConnectView;
import com.hpplay.sdk.sink.pass.MessageCreator;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

/**
 * 接听控制器
 */
public class HarassController extends FrameLayout {
    private final String TAG = "PT_HarassController";
    PreemptConnectView mConnectController;
    private PreemptBlackUserView mBlackController;

    private Context mContext;
    /**
     * 100 selects the connect prompt and 2 the blocked-user notice; zero or below makes init read
     * it from the Activity intent.
     */
    private int mShowType;
    private int mNetType;
    private Dialog mDialog;
    private Activity mActivity;
    private String mIdentity;//当前请求连接的用户标识
    /**
     * When true, dismiss detaches this view from its parent instead of finishing the Activity.
     */
    private boolean mDisable = false;
    /**
     * Lets dismiss act only once per init; init clears it again.
     */
    private boolean isDismissed = false;

    private String mShowHarassPic;

    private int mIDType;

    private OutParameters mPlayInfo;
    private String mVerifyNum;

    public HarassController(Context context, int showType, int netType, Dialog dialog, OutParameters playInfo) {
        super(context);
        SinkLog.i(TAG, "HarassController context ：" + context);
        mContext = context;
        mShowType = showType;
        mNetType = netType;
        mDialog = dialog;
        mPlayInfo = playInfo;
    }


    /**
     * Sets the show type to -1 so init reads it from the intent. Without an Activity, mActivity
     * stays null, the intent lookup lands in init's catch, and no view is added.
     */
    public HarassController(Context context, int netType, OutParameters playInfo, String showHarassPic, String verifyNum) {
        super(context);
        mShowType = -1;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        } else {
            SinkLog.w(TAG, "context must be activity");
        }
        mContext = context;
        mNetType = netType;
        mShowHarassPic = showHarassPic;
        mVerifyNum = verifyNum;
        mPlayInfo = playInfo;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    /**
     * Starts true and is cleared by either sendConnectMessage, so only one decision goes out per
     * prompt.
     */
    private boolean isNeedSendConnectMsg = true;
    //超时时间配置
    int mConnectTime = Preference.getInstance().getInt("harass_time_out", 15);

    private void init() {
        isDismissed = false;
        removeAllViews();
        SinkLog.i(TAG, "init");
        // With no connecting user the prompt closes at once, and the still-true flag makes dismiss
        // send option 5.
        InputPreemptBean userData = PreemptManager.getInstance(mContext).getConnectingUser();
        if (userData == null) {
            SinkLog.i(TAG, "init can not find userdata");
            dismiss(-1);
            return;
        }
        SinkLog.i(TAG, "init mShowType:" + mShowType);
        // Catching Exception also covers a null mActivity, so init then returns without adding a
        // view.
        if (mShowType <= 0) {
            try {
                mShowType = mActivity.getIntent().getIntExtra("showtype", 100);
            } catch (Exception e) {
                SinkLog.w(TAG, "security failed " + e);
                return;
            }
        }

        // Network type 101 always gets 15 seconds, whatever the preference says.
        if (mNetType == 101) {
            mConnectTime = 15;
        }
        // Shows the start value, then ticks every second. For example, 15 reaches 0 after 15 ticks
        // and calls dismiss(5).
        if (mShowType == 100) {
            mConnectController = new PreemptConnectView(mContext, mNetType, mShowHarassPic, mVerifyNum);
            RelativeLayout.LayoutParams attr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(mConnectController, attr);
            mConnectController.show();
            mConnectController.updateCountdown(mConnectTime);
            isNeedSendConnectMsg = true;
            mConnectController.setOnChooseListener(mOnChooseListener);
            postDelayed(mCountdownRunnable, 1000);
        } else if (mShowType == 2) {
            mBlackController = new PreemptBlackUserView(mContext);
            RelativeLayout.LayoutParams attr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(mBlackController, attr);
            mBlackController.show();
            isNeedSendConnectMsg = false;
            postDelayed(mBlackRunnable, 5 * 1000);
        }


    }


    /**
     * Sends the prompt's code and the remaining seconds to the sender named by sourceUid. It needs
     * both the sender uid and a non-empty code.
     */
    private void sendHarassCodeToSender() {
        if (mPlayInfo == null || TextUtils.isEmpty(mPlayInfo.sourceUid)) {
            SinkLog.w(TAG, "sendHarassCodeToSender,value is invalid 1");
            return;
        }

        if(mConnectController==null||TextUtils.isEmpty(mConnectController.getCode())){
            SinkLog.w(TAG, "sendHarassCodeToSender,value is invalid 2");
            return;
        }
        SinkLog.i(TAG,"sendHarassCodeToSender");
        DescribeBean describeBean = MessageCreator.newDescribeBean(mContext, "",
                46, 1, 2);
        describeBean.cuid = mPlayInfo.sourceUid;
        PassParser.getInstance().getPassSender().sendHarassCode(describeBean, mConnectTime,
                mConnectController.getCode());
    }

    /**
     * A case-insensitive match with the prompt's code counts as accept (option 3); a non-matching
     * or empty code is ignored.
     */
    public void matchCode(String code) {
        SinkLog.i(TAG,"matchCode,code "+code);
        if (mConnectController != null && !TextUtils.isEmpty(code) && code.equalsIgnoreCase(mConnectController.getCode())) {
            releaseRunnable();
            sendConnectMessage(3);
            dismiss(-1);
        }
    }

    /**
     * Type 6 accepts, type 7 closes without any message, and any other type rejects with option 4.
     * The type goes along with the option.
     */
    public void harassPicHandle(int type)  {
        SinkLog.i(TAG,"harassPicHandle,type: "+type);
        releaseRunnable();
        if (type == 6) {
            sendConnectMessage(3, type);
        } else if (type == 7) {
            isNeedSendConnectMsg = false;
        } else {
            sendConnectMessage(4, type);
        }
        dismiss(type);
    }

    /**
     * True only for a non-empty path to an existing file while no sound download is in progress.
     */
    private boolean isExistSoundFile(String path) {
        return !TextUtils.isEmpty(path) && !BPIFileUtil.isDownLoadingSoundFile && new File(path).exists();
    }


    /**
     * Forwards the option unchanged. That clears the flag, so the dismiss that follows sends
     * nothing more.
     */
    private PreemptConnectDialog.OnChooseListener mOnChooseListener = new PreemptConnectDialog.OnChooseListener() {
        @Override
        public void onChoose(int option) {
            SinkLog.i(TAG, "init setOnChooseListener option: " + option);
            releaseRunnable();
            sendConnectMessage(option);
            dismiss(-1);
        }
    };
    private Runnable mBlackRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss(-1);
        }
    };

    /**
     * Each tick lowers the remaining time. At zero it dismisses, which sends option 5 if no
     * decision was sent. Ticks stop once mConnectController is null.
     */
    private Runnable mCountdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mConnectController != null) {
                mConnectTime--;
                if (mConnectTime <= 0) {
                    dismiss(5);
                } else {
                    mConnectController.updateCountdown(mConnectTime);
                    postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Dismisses first so an undecided prompt still reports option 5, then cancels any pending
     * callbacks.
     */
    public void onPause() {
        SinkLog.i(TAG, "onPause");
        dismiss(6);
        release();
    }

    /**
     * synchronized together with isDismissed means only the first caller closes the host and sends
     * the fallback message. It also clears the controller registered with HarassControllerManager.
     */
    public synchronized void dismiss(int chooseOption) {
        if (isDismissed) {
            return;
        }
        HarassControllerManager.getInstance().setHarassController(null);
        SinkLog.i(TAG, "dismiss");
        SinkLog.i(TAG, "dismiss mDisable:" + mDisable);
        isDismissed = true;
        // Detached mode removes the view, returns focus to the current UI entry and also closes
        // any dialog. Otherwise it finishes the Activity or, if there is none, dismisses the
        // dialog.
        if (mDisable) {
            setVisibility(View.GONE);
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            BusinessEntity uiEntry = UILife.getInstance().getUIEntry();
            if (uiEntry != null) {
                uiEntry.makeFocus();
            }
            if (mDialog != null) mDialog.dismiss();
        } else if (mActivity != null) {
            mActivity.finish();
        } else if (mDialog != null) {
            SinkLog.i(TAG, " mDialog dismiss");
            mDialog.dismiss();
        }

        // Clears the remark on the user still held as connecting.
        InputPreemptBean inputBean = PreemptManager.getInstance(mContext).getConnectingUser();
        if (inputBean != null) {
            inputBean.remark = null;
        }
        if (isNeedSendConnectMsg) {
            sendConnectMessage(5);
        }
    }


    public void release() {
        SinkLog.i(TAG, "release");
        releaseRunnable();
    }

    /**
     * Cancels both the countdown and the blocked-view auto-close. removeCallbacks has no effect
     * for a runnable that is not posted.
     */
    final void releaseRunnable() {
        removeCallbacks(mBlackRunnable);
        removeCallbacks(mCountdownRunnable);
    }

    /**
     * Child views get the event first. A key the blocked view consumes also cancels its
     * auto-close.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "handleKeyEvent");
        if (mConnectController != null && mConnectController.handleKeyEvent(event)) {
            return true;
        }
        if (mBlackController != null && mBlackController.handleKeyEvent(event)) {
            releaseRunnable();
            return true;
        }
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only key-up rejects and dismisses, but key-down is consumed as well so it goes
                // no further.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (isNeedSendConnectMsg) {
                        sendConnectMessage(4);
                    }
                    dismiss(4);
                }
                return true;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                // Confirm keys keep the blocked notice open by cancelling its auto-close, and
                // return false so the event is not consumed here.
                removeCallbacks(mBlackRunnable);
                return false;
            default:
                return false;
        }
    }

    /**
     * Identity and type go with every userOption call made by sendConnectMessage.
     */
    public void setIdentity(String identity, int IDType) {
        this.mIdentity = identity;
        this.mIDType = IDType;
    }

    public void setDisable(boolean disable) {
        this.mDisable = disable;
    }

    public void setShowType(int showType) {
        this.mShowType = showType;
    }

    /**
     * Ignored if there is no prompt or no expected number. An exact match accepts with type 8. A
     * mismatch rejects with type 9 and sets the flag back, so a later dismiss still sends option
     * 5.
     */
    public void checkVerifyNum(String verifyNum) {
        if (mConnectController == null) {
            SinkLog.i(TAG, "checkVerifyNum ignore, mConnectController is null");
            return;
        }

        if (TextUtils.isEmpty(mVerifyNum)) {
            SinkLog.i(TAG, "checkVerifyNum ignore, mVerifyNum is isEmpty");
            return;
        }

        if (mVerifyNum.equals(verifyNum)) {
            sendConnectMessage(3, 8);
            dismiss(-1);
        } else {
            sendConnectMessage(4, 9);
            isNeedSendConnectMsg = true;
        }

    }


    /**
     * Clears the flag before reporting, so a following dismiss does not send a second decision.
     */
    final void sendConnectMessage(int chooseOption) {
        isNeedSendConnectMsg = false;
        PreemptProcessor.getInstance(mContext).userOption(chooseOption, mIdentity, mIDType);
    }

    private void sendConnectMessage(int chooseOption, int type) {
        isNeedSendConnectMsg = false;
        PreemptProcessor.getInstance(mContext).userOption(chooseOption, mIdentity, mIDType, type);
    }
}
