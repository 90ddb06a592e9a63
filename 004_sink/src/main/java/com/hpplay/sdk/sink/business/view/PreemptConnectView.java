/*
 * Wraps a single PreemptConnectDialog that is built in the constructor while the wrapper stays
 * hidden. show attaches the dialog full size, fills it from PreemptManager's current bean and
 * makes the wrapper visible. Key events, countdown updates and the choose listener are passed on
 * to the dialog.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PreemptConnectView extends RelativeLayout {
    private String logTag = "PT_PreemptConnectView";
    private Context context;
    private PreemptConnectDialog dialog;

    public PreemptConnectView(Context context, int type) {
        super(context);
        initDialog(type);
    }

    private void initDialog(int type) {
        context = getContext();
        dialog = new PreemptConnectDialog(context, type);
        setVisibility(GONE);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(logTag, "handleKeyEvent");
        return (dialog != null) && dialog.handleKeyEvent(event);
    }

    /**
     * removeAllViews comes first because adding the dialog while it still has a parent would
     * throw. setPreemptBean runs before updateCountdown, which decides from the filled name
     * whether to hide the name line; the countdown starts at 15.
     */
    public void show() {
        removeAllViews();
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(dialog, params);
        dialog.requestDefaultFocus();
        PreemptBean bean = PreemptManager.getInstance(context).getCurrentBean();
        dialog.setPreemptBean(bean);
        dialog.updateCountdown(15);
        setVisibility(VISIBLE);
        SinkLog.i(logTag, "start show " + System.currentTimeMillis());
    }

    public void updateCountdown(int remainSeconds) {
        if (dialog != null) {
            dialog.updateCountdown(remainSeconds);
        }
    }

    public void setChooseListener(ConnectChooseListener chooseListener) {
        if (dialog != null) {
            dialog.setChooseListener(chooseListener);
        }
    }

}
