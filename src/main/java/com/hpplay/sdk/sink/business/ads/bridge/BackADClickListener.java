/*
 * Sends clicks on the back ad's two buttons to the owning processor, recording the close type
 * before dismissing.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.view.View;

class BackADClickListener implements View.OnClickListener {
    final BackADProcessor owner;

    BackADClickListener(BackADProcessor owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Exit sets close type 1 and see-more sets 0; clicks on any other view are ignored.
        if (v == owner.view.getExitButton()) {
            owner.closeType = 1;
            owner.dismiss();
        } else if (v == owner.view.getSeeMoreButton()) {
            owner.closeType = 0;
            owner.dismiss();
        }

    }
}
