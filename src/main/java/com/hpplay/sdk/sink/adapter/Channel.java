/*
 * Static checks that compare the current session app id with fixed app-id constants to choose
 * channel-specific behaviour. Each call reads Session.getInstance().mAppId afresh, so results
 * follow whatever id is set at that moment.
 */
package com.hpplay.sdk.sink.adapter;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class Channel {
    private static final String TAG = "Channel";

    public static final String APP_ID_18660 = "18660";
    public static final String APP_ID_10215 = "10215";
    public static final String APP_ID_16372 = "16372";
    public static final String APP_ID_16963 = "16963";
    public static final String APP_ID_18221 = "18221";
    public static final String APP_ID_18300 = "18300";
    public static final String APP_ID_19388 = "19388";

    /**
     * Calling equals on the constant makes a null app id yield false instead of throwing.
     */
    public static boolean isApp18660() {
        return APP_ID_18660.equals(Session.getInstance().mAppId);
    }

    public static boolean isApp10215() {
        return APP_ID_10215.equals(Session.getInstance().mAppId);
    }

    public static boolean isApp16372() {
        return APP_ID_16372.equals(Session.getInstance().mAppId);
    }

    @Deprecated
    public static boolean isLeBoDongle() {
        String appId = Session.getInstance().mAppId;
        // Matches three ids; the two ids checked by isLeBoAmlogicDongle are a subset of these, so
        // that check implies this one.
        if (APP_ID_16963.equalsIgnoreCase(appId)
                || APP_ID_18221.equalsIgnoreCase(appId)
                || APP_ID_18300.equalsIgnoreCase(appId)) {
            SinkLog.i(TAG, "isLeBoDongle");
            return true;
        }
        return false;
    }

    @Deprecated
    public static boolean isLeBoAmlogicDongle() {
        String appId = Session.getInstance().mAppId;
        if (APP_ID_18221.equalsIgnoreCase(appId) || APP_ID_18300.equalsIgnoreCase(appId)) {
            SinkLog.i(TAG, "isLeBoAmlogicDongle");
            return true;
        }
        return false;
    }
}
