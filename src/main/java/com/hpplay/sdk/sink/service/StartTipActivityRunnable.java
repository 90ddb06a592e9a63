/*
 * Opens TipActivity with the extra "type" set to 10, launched from the application context through
 * ComponentTrigger. FLAG_ACTIVITY_NEW_TASK is needed because an Activity is started from a context
 * that is not an Activity.
 */
package com.hpplay.sdk.sink.service;

import android.content.Intent;

import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Utils;

class StartTipActivityRunnable implements Runnable {
    final LelinkCastImpl impl;

    StartTipActivityRunnable(LelinkCastImpl impl) {
        this.impl = impl;
    }

    @Override
    public void run() {
        Intent intent1 = new Intent(Utils.getApplication(), TipActivity.class);
        intent1.putExtra("type", 10);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivity(Utils.getApplication(), intent1);
    }
}
