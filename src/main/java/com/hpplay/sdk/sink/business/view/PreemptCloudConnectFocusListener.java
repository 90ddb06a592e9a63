/*
 * Repaints a button as focused or normal whenever its focus changes, and shows the reject button
 * as pressed while the reject panel holds focus.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.Button;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PreemptCloudConnectFocusListener implements View.OnFocusChangeListener {
    final PreemptCloudConnectDialog dialog;

    PreemptCloudConnectFocusListener(PreemptCloudConnectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        SinkLog.i("PT_PreemptCloudConnectDialog", "onFocusChange  v" + v);
        // 1 = focused, 2 = normal, 3 = pressed
        dialog.setButtonState((Button) v, hasFocus ? 1 : 2);
        // This check runs on every focus change, so the reject button stays grey while either
        // panel button has focus.
        if (dialog.rejectOnceButton.hasFocus() || dialog.blackRejectButton.hasFocus()) {
            dialog.setButtonState(dialog.rejectButton, 3);
        }
    }
}
