package com.hpplay.sdk.sink.store;

import android.util.Base64;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Stores key Base64-encoded in the "key_lelinkfp_data_b" preference; meant to run off the
 * calling thread, and failures are only logged.
 */
final class LelinkFpSaveTask implements Runnable {
    final String key;

    LelinkFpSaveTask(String key) {
        this.key = key;
    }

    @Override
    public void run() {
        try {
            String value = Base64.encodeToString(key.getBytes("UTF-8"), Base64.DEFAULT);
            Preference.getInstance().putString("key_lelinkfp_data_b", value);
        } catch (Exception e) {
            SinkLog.w("Preference", e);
        }
    }
}
