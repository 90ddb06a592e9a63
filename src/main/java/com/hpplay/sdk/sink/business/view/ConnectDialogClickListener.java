/*
 * Turns clicks on PreemptConnectDialog's buttons into either an opened panel or a choice code sent
 * to chooseListener: allow-once sends 3, allow-white 1, reject-once 4 and black-reject 2. The
 * preempt mode is read from preferences, with a default of 101, on every click.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.store.SinkPreferences;

class ConnectDialogClickListener implements View.OnClickListener {
    final PreemptConnectDialog owner;
    ConnectDialogClickListener(PreemptConnectDialog owner) { this.owner = owner; }

    @Override
    public void onClick(View v) {
        int mirrorChooseMode = SinkPreferences.getPreemptMode(101);
        if (v == owner.allowButton) {
            // The allow button opens its panel only when the bean had an id, the type is not 100
            // and the mode is neither 3 nor 4; otherwise it reports 3 at once. The reject button
            // below uses the same test without the type check and falls back to 4.
            if (owner.idValid && owner.type != 100 && (mirrorChooseMode != 3 && mirrorChooseMode != 4)) {
                owner.showAllowPanel();
            } else if (owner.chooseListener != null) {
                owner.chooseListener.onChoose(3);
            }
        } else if (v == owner.allowOnceButton) {
            if (owner.chooseListener != null) {
                owner.chooseListener.onChoose(3);
            }
        } else if (v == owner.allowWhiteButton) {
            if (owner.chooseListener != null) {
                owner.chooseListener.onChoose(1);
            }
        } else if (v == owner.rejectButton) {
            if (owner.idValid && (mirrorChooseMode != 3 && mirrorChooseMode != 4)) {
                owner.showRejectPanel();
            } else if (owner.chooseListener != null) {
                owner.chooseListener.onChoose(4);
            }
        } else if (v == owner.rejectOnceButton) {
            if (owner.chooseListener != null) {
                owner.chooseListener.onChoose(4);
            }
        } else if (v == owner.blackRejectButton) {
            if (owner.chooseListener != null) {
                owner.chooseListener.onChoose(2);
            }
        }
    }
}
