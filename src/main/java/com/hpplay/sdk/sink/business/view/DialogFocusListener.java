/*
 * Repaints PreemptConnectDialog buttons as focus moves. The view whose focus changed becomes
 * focused or normal, and while any panel button holds focus its main button is painted dim.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.Button;

class DialogFocusListener implements View.OnFocusChangeListener {
    private final PreemptConnectDialog dialog;

    DialogFocusListener(PreemptConnectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // 1: 焦点状态, 2: 普通状态, 3: 暗色状态
        dialog.setButtonState((Button) view, hasFocus ? 1 : 2);
        //二级面板中的按钮获得焦点时，对应的一级按钮显示为暗色状态
        if (dialog.allowOnceButton.hasFocus() || dialog.allowWhiteButton.hasFocus()) {
            // This runs after the first repaint. When the view losing focus is the main button
            // itself, dim replaces the normal state that was just set.
            dialog.setButtonState(dialog.allowButton, 3);
        } else if (dialog.rejectOnceButton.hasFocus() || dialog.blackRejectButton.hasFocus()) {
            dialog.setButtonState(dialog.rejectButton, 3);
        }
    }
}
