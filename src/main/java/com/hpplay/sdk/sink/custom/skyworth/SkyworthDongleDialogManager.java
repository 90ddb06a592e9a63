/*
 * Process-wide singleton that decides when the 4K power notice appears. It shows only for sources
 * above 1920x1080, at most once per process and at most once per two hours. The last show time is
 * kept in PreferenceStore across restarts.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.app.Activity;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SkyworthDongleDialogManager {
    private final String tag = "SkyworthDongleDialogManager";

    private static SkyworthDongleDialogManager instance;
    private AtomicBoolean shownThisSession = new AtomicBoolean(false);
    private long lastShowTime;

    private SkyworthDongleDialogManager() {
        lastShowTime = PreferenceStore.getSkyworthDongle4kVideoTime();
        SinkLog.i(tag, "lastShowTime:" + lastShowTime);
    }

    public static synchronized SkyworthDongleDialogManager getInstance() {
        if (instance == null) {
            instance = new SkyworthDongleDialogManager();
        }
        return instance;
    }

    public boolean shouldShow4KDialog(Activity activity, int width, int height) {
        // The check skips only when both sides fit within 1920x1080, so 2560x1080 passes. The
        // dialog is shown as a side effect, and the return value is false on every path.
        if (width <= 1920 && height <= 1080) {
            SinkLog.i(tag, "isShow4KVideoDialog width:" + width + " and height:" + height + " not support");
            return false;
        }
        if (shownThisSession.get()) {
            SinkLog.i(tag, "isShow4KVideoDialog has been shown in the life cycle of application");
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        SinkLog.i(tag, "isShow4KVideoDialog time delta:" + (currentTimeMillis - lastShowTime));
        if (currentTimeMillis - lastShowTime > TimeUnit.HOURS.
                toMillis(2)) {
            showDialog(activity, currentTimeMillis);
        }
        return false;
    }

    private void showDialog(Activity activity, long currentTimeMillis) {
        SinkLog.i(tag, "showDialogByPlayControoler currentTimeMillis:" + currentTimeMillis);
        // The time is stored and the session flag set before the dialog shows, so a second call
        // right away is rejected.
        PreferenceStore.setSkyworthDongle4kVideoTime(currentTimeMillis);
        lastShowTime = currentTimeMillis;
        shownThisSession.set(true);
        new SkyworthCountDownDialog(activity).show();
    }

    public static void resetInstance() {
        // The next getInstance builds a fresh manager, which rereads the stored time and starts
        // with the session flag cleared.
        instance = null;
    }
}
