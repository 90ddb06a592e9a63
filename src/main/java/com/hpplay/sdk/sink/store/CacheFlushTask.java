/*
 * Walks the owner's stored report entries once under the ReportCache class lock, so no two passes,
 * or a pass and any other code locking that class, overlap. Each value is JSON holding time, data
 * and type. For each entry the pass either removes it through ReportCache or hands its key, data
 * and type to ReportCache.upload. A store of 1000 or more entries is cleared whole instead of
 * walked.
 */
package com.hpplay.sdk.sink.store;

import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Re-uploads cached events in the background. When reports are still queued, the flush is put off
 * through cacheDirty and drainPending runs it later.
 */
class CacheFlushTask implements Runnable {
    final ReportCache owner;

    CacheFlushTask(ReportCache owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (ReportCache.class) {
            try {
                // Returns without touching the store; the flag records that a pass is still owed.
                if (owner.pendingReports.size() > 0) {
                    owner.cacheDirty.set(true);
                    return;
                }
                // Cleared here because this run does the owed pass itself.
                owner.cacheDirty.set(false);
                Map<String, ?> all = owner.prefs.getAll();
                SinkLog.i("SinkDataCache", "handleCache size:" + all.size());
                if (all.size() <= 0) {
                    return;
                }
                // At 1000 entries or more the whole store is cleared, and nothing in it is
                // uploaded.
                if (all.size() >= 1000) {
                    owner.prefs.edit().clear().apply();
                    return;
                }
                long now = System.currentTimeMillis();
                Iterator iterator = all.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry) iterator.next();
                    try {
                        JsonObjectWrapper json = new JsonObjectWrapper(entry.getValue());
                        long time = json.optLong("time");
                        // entries older than 15 days are dropped instead of uploaded
                        if (now - time >= 1296000000L) {
                            ReportCache.removeCache(owner, entry.getKey());
                        } else {
                            String data = json.optString("data");
                            int type = json.optInt("type");
                            ReportCache.upload(owner, entry.getKey(), data, type);
                        }
                    } catch (JSONException e) {
                        // An entry that cannot be parsed is removed, so it is not retried on every
                        // later pass.
                        e.printStackTrace();
                        ReportCache.removeCache(owner, entry.getKey());
                    }
                }
            } catch (Exception e) {
                SinkLog.w("SinkDataCache", "handleCache :" + e);
            }
        }
    }
}
