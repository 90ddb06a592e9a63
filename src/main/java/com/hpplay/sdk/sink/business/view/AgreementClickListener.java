/*
 * Forwards every click on the view it is attached to straight to the owning AgreementLayout's
 * onButtonClick, and keeps no state of its own.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

class AgreementClickListener implements View.OnClickListener {
    final AgreementLayout layout;

    AgreementClickListener(AgreementLayout agreementLayout) {
        this.layout = agreementLayout;
    }

    @Override
    public void onClick(View view) {
        layout.onButtonClick();
    }
}
