/*
 * Maps clicks on PreemptConnectDialog's six buttons to choice codes for chooseListener: 3 for
 * allow once, 1 for allow-white, 4 for reject once and 2 for black-reject. The main buttons answer
 * at once with 3 or 4 when the dialog has no valid id or the stored preempt mode is 3 or 4. Allow
 * also answers at once when preemptType is 100. Otherwise the main button opens its panel and
 * waits for the second click.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.store.PreferenceStore;

class DialogClickListener implements View.OnClickListener {
    private final PreemptConnectDialog dialog;

    DialogClickListener(PreemptConnectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Read on every click, so a changed preference takes effect without rebuilding the dialog.
        int mode = PreferenceStore.getPreemptMode(101);

        if (view == dialog.allowButton) {
            //允许一次统一的点击事件
            //当没有有效id时，不弹出二次确认弹窗，直接返回允许操作

            if (!dialog.hasValidId || dialog.preemptType == 100 || (mode == 3 || mode == 4)) {
                if (dialog.chooseListener != null) {
                    dialog.chooseListener.onChoose(3);
                }
                return;
            }
            dialog.showAllowPanel();
        } else if (view == dialog.allowOnceButton) {
            if (dialog.chooseListener != null) {
                dialog.chooseListener.onChoose(3);
            }
        } else if (view == dialog.allowWhiteButton) {
            if (dialog.chooseListener != null) {
                dialog.chooseListener.onChoose(1);
            }
        } else if (view == dialog.rejectButton) {
            // Unlike allow, reject does not check preemptType, so type 100 can still open the
            // reject panel.
            if (!dialog.hasValidId || mode == 3 || mode == 4) {
                if (dialog.chooseListener != null) {
                    dialog.chooseListener.onChoose(4);
                }
                return;
            }

            dialog.showRejectPanel();
        } else if (view == dialog.rejectOnceButton) {
            if (dialog.chooseListener != null) {
                dialog.chooseListener.onChoose(4);
            }
        } else if (view == dialog.blackRejectButton) {
            if (dialog.chooseListener != null) {
                dialog.chooseListener.onChoose(2);
            }
        }
    }
}
