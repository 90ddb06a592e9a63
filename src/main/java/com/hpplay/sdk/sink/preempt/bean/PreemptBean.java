/*
 * Holds the device fields shared by cached and incoming preempt entries. uids is kept as one
 * string of distinct uids joined by semicolons.
 */
package com.hpplay.sdk.sink.preempt.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PreemptBean {

    private final String TAG = "PreemptBean";
    private final String UID_SEPARATOR = ";";

    public String uids;
    public String mac;
    public String ip;
    public String name;
    public String uuid;

    public int netType;

    public String getUids() {
        return uids;
    }

    /**
     * Keeps uids free of duplicates by ignoring a uid that is empty, contains the separator or is
     * already listed. With uids "a", adding "b" gives "a;b", and adding "a" again changes nothing.
     */
    public void addUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "addUid ignore, empty uid");
            return;
        }
        if (uid.contains(UID_SEPARATOR)) {
            SinkLog.i(TAG, "addUid ignore, uid contains split");
            return;
        }

        if (TextUtils.isEmpty(uids)) {
            uids = uid;
            SinkLog.i(TAG, "addUid empty uids");
            return;
        }

        if (containsUid(uid)) {
            SinkLog.i(TAG, "addUid ignore, uids already contain this uid");
            return;
        }
        uids = uids + UID_SEPARATOR + uid;
        SinkLog.i(TAG, "addUid append uid: " + uid);

    }

    /**
     * Splits on the separator and looks for an exact match, so "ab" is not found in "a;b". Returns
     * false when either side is empty.
     */
    public boolean containsUid(String uid) {
        if (TextUtils.isEmpty(uids) || TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "containsUid empty uids: " + uids + " or uid: " + uid);
            return false;
        }
        String[] ids = uids.split(UID_SEPARATOR);
        for (String id : ids) {
            if (TextUtils.equals(uid, id)) {
                return true;
            }
        }
        return false;
    }
}
