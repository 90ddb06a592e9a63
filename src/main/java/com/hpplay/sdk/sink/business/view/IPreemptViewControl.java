/*
 * Contract for a preempt-connection prompt view: it takes a preempt bean, shows a countdown and
 * focus, reports choices, handles keys and exposes a code.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;

import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;

public interface IPreemptViewControl {
    void setPreemptBean(InputPreemptBean bean);

    /**
     * update countdown
     */
    void updateCountdown(int time);

    /**
     * To get focus
     */
    void makeFocus();

    void setOnChooseListener(PreemptConnectDialog.OnChooseListener listener);

    boolean handleKeyEvent(KeyEvent parameters);

    String getCode();
}
