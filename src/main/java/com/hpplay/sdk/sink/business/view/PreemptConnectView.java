/*
 * Wraps one connect prompt chosen at construction and forwards show, key, countdown, code and
 * listener calls to it through IPreemptViewControl. A non-empty code selects the picture dialog;
 * otherwise netType 100 selects the cloud dialog and any other value the plain connect dialog.
 * show() attaches the prompt full-size, gives it focus and passes it the manager's connecting
 * user.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PreemptConnectView extends RelativeLayout {
    private Context mContext;
    private String TAG = "PT_PreemptConnectView";
    private IPreemptViewControl mConnectDialog;

    public PreemptConnectView(Context context, int netType, String code, String mirrorResultId) {
        super(context);
        init(netType, code, mirrorResultId);
    }

    private void init(int netType, String code, String mirrorResultId) {
        mContext = getContext();
        if (!TextUtils.isEmpty(code)) {
            mConnectDialog = new PreemptPicConnectDialog(mContext, netType, code);
        } else {
            if (netType == 100) {
                mConnectDialog = new PreemptCloudConnectDialog(mContext, netType, mirrorResultId);
            } else {
                mConnectDialog = new PreemptConnectDialog(mContext, netType);
            }
        }
        // Starts hidden; nothing is attached until show() runs.
        setVisibility(GONE);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "handleKeyEvent");
        // Returns false when no dialog exists, leaving the key to the caller.
        return mConnectDialog != null && mConnectDialog.handleKeyEvent(event);
    }

    public void show() {
        removeAllViews();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The cast requires each IPreemptViewControl chosen in init to also be a RelativeLayout,
        // or show() throws ClassCastException.
        addView((RelativeLayout) mConnectDialog, params);
        mConnectDialog.makeFocus();
        // The bean is fetched on every show, so a dialog shown again later sees the current
        // connecting user.
        InputPreemptBean bean = PreemptManager.getInstance(mContext).getConnectingUser();
        mConnectDialog.setPreemptBean(bean);
        setVisibility(VISIBLE);
        SinkLog.i(TAG, "start show " + System.currentTimeMillis());
    }

    public void updateCountdown(int progress) {
        if (mConnectDialog != null) {
            mConnectDialog.updateCountdown(progress);
        }
    }

    /**
     * getCode 返回弹窗的验证码
     *
     * @return 验证码，弹窗不存在时为 null
     */
    public String getCode() {
        if (mConnectDialog != null) {
            return mConnectDialog.getCode();
        }
        SinkLog.w(TAG, "getCode,ignore");
        return null;
    }

    public void setOnChooseListener(PreemptConnectDialog.OnChooseListener onChooseListener) {
        if (mConnectDialog != null) {
            mConnectDialog.setOnChooseListener(onChooseListener);
        }
    }

}
