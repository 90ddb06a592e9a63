/*
 * On each focus change of a dialog button, paints that button focused or normal. Then, while focus
 * is inside the allow or reject panel, it repaints the matching top-level button as disabled,
 * which marks the panel's origin.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.Button;

class ConnectDialogFocusListener implements View.OnFocusChangeListener {
    final PreemptConnectDialog owner;
    ConnectDialogFocusListener(PreemptConnectDialog owner) { this.owner = owner; }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        owner.setButtonState((Button) v, hasFocus ? owner.stateFocused : owner.stateNormal);
        if (owner.allowOnceButton.hasFocus() || owner.allowWhiteButton.hasFocus()) {
            owner.setButtonState(owner.allowButton, owner.stateDisabled);
        } else if (owner.rejectOnceButton.hasFocus() || owner.blackRejectButton.hasFocus()) {
            owner.setButtonState(owner.rejectButton, owner.stateDisabled);
        }
    }
}
