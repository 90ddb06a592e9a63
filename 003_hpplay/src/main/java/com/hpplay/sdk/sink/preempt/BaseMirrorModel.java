/*
 * Decides whether two sender identities belong to one device; subclasses supply the listener
 * wiring, the connect decision and the connected-user record. isSameDevice tries MAC, then uid,
 * then IP, and returns true at the first rule that matches.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptResult;
import com.hpplay.sdk.sink.preempt.bean.UserIdentity;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public abstract class BaseMirrorModel {
    protected Context mContext;
    protected String logTag = "PT_BaseMirrorModel";
    public PreemptListener listener;

    public abstract void setListener(PreemptListener listener);

    public abstract PreemptResult connect(InputPreemptBean inputBean);

    public abstract void setConnectedUser(InputPreemptBean inputBean);

    public BaseMirrorModel(Context context) {
        mContext = context;
    }

    /**
     * Returns false when either side is null or when no rule matches.
     */
    public boolean isSameDevice(UserIdentity connectedUser, UserIdentity condition) {
        // 如果连接目标条件为空，则无法判断是否相同
        if (condition == null || connectedUser == null) {
            SinkLog.i(logTag, "sameDevice invalid input");
            return false;
        }

        // 根据mac判断是否同一设备
        if (Utils.isValidMac(connectedUser.mac)
                && Utils.isValidMac(condition.mac)
                && TextUtils.equals(connectedUser.mac, condition.mac)
                && !"02:00:00:00:00:00".equals(connectedUser.mac)
                && !"00:00:00:00:00:00".equals(connectedUser.mac)) {
            SinkLog.i(logTag, "sameDevice mac " + condition.mac);
            return true;
        }

        // 根据uid判断是否同一设备
        if (!TextUtils.isEmpty(condition.getUid()) && connectedUser.containsUid(condition.getUid())) {
            SinkLog.i(logTag, "sameDevice uids");
            return true;
        }

        // 如果是局域网设备，则根据端ip判断是否同一设备
        if (condition.netType == 101
                && condition.netType == connectedUser.netType
                && !TextUtils.isEmpty(condition.userIp)
                && TextUtils.equals(connectedUser.userIp, condition.userIp)) {
            SinkLog.i(logTag, "sameDevice ip " + condition.userIp);
            return true;
        }

        return false;
    }
}
