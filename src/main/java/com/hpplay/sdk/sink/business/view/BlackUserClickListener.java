/*
 * On click, replaces the owner's contentView with a new PreemptDeviceManagerView that fills the
 * owner and uses show type 2. Its mode comes from the preempt bean, or is 100 when there is no
 * bean. Each click builds a fresh manager view and stores it in deviceManagerView.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;
import android.widget.RelativeLayout;

class BlackUserClickListener implements View.OnClickListener {
    final PreemptBlackUserView owner;
    BlackUserClickListener(PreemptBlackUserView owner) { this.owner = owner; }

    @Override
    public void onClick(View view) {
        owner.removeView(owner.contentView);
        owner.deviceManagerView = new PreemptDeviceManagerView(owner.context);
        if (owner.preemptBean != null) {
            owner.deviceManagerView.setMode(owner.preemptBean.mode);
        } else {
            owner.deviceManagerView.setMode(100);
        }
        owner.deviceManagerView.setShowType(2);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        owner.addView(owner.deviceManagerView, params);
    }
}
