/*
 * Decides whether the current Session app id appears in a comma-separated list of channel ids.
 */
package com.hpplay.sdk.sink.rights;

import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class RightsSpecialChannel {
    public static final String TAG = "RightsSpecialChannel";

    public final static String GUANG_FENG_19638 = "19638";
    public final static String GUANG_FENG_19640 = "19640";

    public static boolean isPcLanMirrorFreeChannel(String value) {
        if (TextUtils.isEmpty(value)) {
            SinkLog.w(TAG, "value is invalid");
            return false;
        }
        try {
            // Items are compared exactly with mAppId, untrimmed and case-sensitive: "100,200"
            // matches mAppId "200", but "100, 200" does not.
            String[] channelList = value.split(",");
            if (channelList != null && channelList.length > 0) {
                for (String item : channelList) {
                    if (!TextUtils.isEmpty(value) && item.equals(Session.getInstance().mAppId)) {
                        SinkLog.i(TAG, "isPcLanMirrorFreeChannel,mAppId: " + item);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

}
