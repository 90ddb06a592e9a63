package com.hpplay.sdk.sink.store;

import android.util.Base64;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Stores the FP configuration off the calling thread, Base64-encoded under the key that
 * PreferenceStore.getLelinkFpData decodes.
 */
final class FpDataTask implements Runnable {
    private final String data;

    FpDataTask(String data) {
        this.data = data;
    }

    @Override
    public void run() {
        try {
            String value = Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT);
            Preference.getInstance().putString("key_lelinkfp_data_b", value);
        } catch (Exception e) {
            SinkLog.w("PreferenceStore", e);
        }
    }
}
