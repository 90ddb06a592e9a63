package com.hpplay.sdk.sink.store;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Copies the value derived for key into the "key_lelinkfp_data_b" preference; meant to run off the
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
            String value = PreferenceStore.access$2000(key);
            Preference.getInstance().putString("key_lelinkfp_data_b", value);
        } catch (Exception e) {
            SinkLog.w("Preference", e);
        }
    }
}
