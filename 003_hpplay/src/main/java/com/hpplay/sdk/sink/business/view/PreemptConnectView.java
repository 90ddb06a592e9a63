/*
 * Hosts one connection-request dialog behind the ViewController interface and forwards calls to
 * it. createDialog picks the implementation once: a non-empty layout path selects
 * PreemptConnectDialog2, otherwise type 100 selects PreemptCloudConnectDialog and any other type
 * selects PreemptConnectDialog. The host stays hidden until show attaches the dialog, focuses it,
 * loads the connecting user and makes itself visible. setCountdown, getCode and setChooseListener
 * pass straight through.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 获取预抢占状态下的系统弹窗
 */
public class PreemptConnectView extends RelativeLayout {
    private String logTag = "PT_PreemptConnectView";
    private Context context;
    private ViewController viewController;

    public PreemptConnectView(Context context, int type, String layoutPath) {
        super(context);
        createDialog(type, layoutPath);
    }

    private void createDialog(int type, String layoutPath) {
        context = getContext();
        if (!TextUtils.isEmpty(layoutPath)) {
            viewController = new PreemptConnectDialog2(context, type, layoutPath);
        } else {
            if (type == 100) {
                viewController = new PreemptCloudConnectDialog(context, type);
            } else {
                viewController = new PreemptConnectDialog(context, type);
            }
        }
        //默认不显示弹窗
        this.setVisibility(GONE);
    }

    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(logTag, "handleKeyEvent");
        if (viewController != null) {
            return viewController.onKeyEvent(event);
        }
        return false;
    }

    public void show() {
        // Clearing the children first stops repeated show calls from attaching the dialog twice.
        // The cast requires every ViewController chosen in createDialog to be a RelativeLayout.
        this.removeAllViews();
        RelativeLayout.LayoutParams view = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView((RelativeLayout) viewController, view);
        viewController.release();
        PreemptManager instance = PreemptManager.getInstance(context);
        PreemptBean preemptBean = instance.getConnectingUser();
        // The user comes from PreemptManager and may be null. PreemptConnectDialog then just logs
        // a warning and keeps its earlier content.
        viewController.setCallback(preemptBean);
        this.setVisibility(VISIBLE);
        SinkLog.i(logTag, "start show " + System.currentTimeMillis());
    }


    // =========================== control area ===========================

    public void setCountdown(int num) {
        if (viewController != null) {
            viewController.setEntryType(num);
        }
    }

    public String getCode() {
        if (viewController != null) {
            return viewController.getViewName();
        }
        SinkLog.w(logTag, "getCode,ignore");
        return null;
    }

    public void setChooseListener(ChooseListener listener) {
        if (viewController != null) {
            viewController.setViewListener(listener);
        }
    }

}
