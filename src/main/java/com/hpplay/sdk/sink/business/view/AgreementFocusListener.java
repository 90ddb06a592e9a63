/*
 * Repaints the AgreementLayout's agree button to show focus: FOCUSED_COLOR when the watched view
 * gains focus, NORMAL_COLOR when it loses it.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class AgreementFocusListener implements View.OnFocusChangeListener {
    final AgreementLayout layout;

    AgreementFocusListener(AgreementLayout agreementLayout) {
        layout = agreementLayout;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only the button's background changes, whichever view reported the focus change.
        if (hasFocus) {
            layout.agreeButton.setBackgroundColor(AgreementLayout.FOCUSED_COLOR);
        } else {
            layout.agreeButton.setBackgroundColor(AgreementLayout.NORMAL_COLOR);
        }
    }
}
