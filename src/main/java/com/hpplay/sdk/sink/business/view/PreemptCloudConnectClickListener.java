/*
 * Turns clicks on the dialog's five buttons into choice codes for its choiceListener: allow-once
 * sends 3, allow-white 1, reject-once 4 and black-reject 2. The reject button either sends 4 at
 * once or opens the reject panel.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PreemptCloudConnectClickListener implements View.OnClickListener {
    final PreemptCloudConnectDialog dialog;

    PreemptCloudConnectClickListener(PreemptCloudConnectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int mode = PreferenceStore.getPreemptMode(100);
        if (v == dialog.allowOnceButton) {
            if (dialog.choiceListener != null) {
                dialog.choiceListener.onChoose(3);
            }
        } else if (v == dialog.allowWhiteButton) {
            if (dialog.choiceListener != null) {
                dialog.choiceListener.onChoose(1);
            }
        } else if (v == dialog.rejectButton) {
            SinkLog.w("PT_PreemptCloudConnectDialog", "mRejectBtn hasValidID:" + dialog.hasValidId
                    + ", modelType:" + mode);
            // With no valid id, or when the stored preempt mode is 3 or 4, the reject button skips
            // the panel and sends 4, the same code as reject-once.
            if (!dialog.hasValidId || mode == 3 || mode == 4) {
                if (dialog.choiceListener != null) {
                    dialog.choiceListener.onChoose(4);
                }
            } else {
                dialog.showRejectPanel();
            }
        } else if (v == dialog.rejectOnceButton) {
            if (dialog.choiceListener != null) {
                dialog.choiceListener.onChoose(4);
            }
        } else if (v == dialog.blackRejectButton) {
            if (dialog.choiceListener != null) {
                dialog.choiceListener.onChoose(2);
            }
        }
    }
}
