package com.hpplay.sdk.sink.config;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Each channel check compares a fixed code with Session.mAppId, the same value that
 * ConfigControl uses as its app key name.
 */
public class ChannelCheck {
    public static final String CHANNEL_18660 = "18660";
    public static final String CHANNEL_10215 = "10215";
    public static final String CHANNEL_16963 = "16963";
    public static final String CHANNEL_18221 = "18221";
    public static final String CHANNEL_18300 = "18300";
    public static final String CHANNEL_16372 = "16372";
    private static final String LOG_TAG = "Channel";

    public static boolean is18660Channel() {
        // equals is called on the constant, so a null mAppId gives false rather than throwing.
        return "18660".equals(Session.getInstance().mAppId);
    }

    public static boolean is10215Channel() {
        return "10215".equals(Session.getInstance().mAppId);
    }

    public static boolean is16372Channel() {
        return "16372".equals(Session.getInstance().mAppId);
    }

    @Deprecated
    public static boolean isLeBoDongle() {
        String pendingUrl = Session.getInstance().mAppId;
        // These comparisons ignore case, unlike the is*Channel checks above, which use exact
        // equals.
        if ("16963".equalsIgnoreCase(pendingUrl) || "18221".equalsIgnoreCase(pendingUrl) || "18300".equalsIgnoreCase(pendingUrl)) {
            SinkLog.i(LOG_TAG, "isLeBoDongle");
            return true;
        }
        return false;
    }

    @Deprecated
    public static boolean isLeBoAmlogicDongle() {
        String pendingUrl = Session.getInstance().mAppId;
        if ("18221".equalsIgnoreCase(pendingUrl) || "18300".equalsIgnoreCase(pendingUrl)) {
            SinkLog.i(LOG_TAG, "isLeBoAmlogicDongle");
            return true;
        }
        return false;
    }
}
