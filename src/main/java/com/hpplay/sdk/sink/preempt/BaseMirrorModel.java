/*
 * Base class for the mirror preemption models. It holds the context, a log tag that subclasses
 * overwrite, and a callback. Each model implements setCallback, setCachedUser and connect.
 * isSameDevice is the shared check of whether two beans describe one device.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public abstract class BaseMirrorModel {
    protected String tag = "PT_BaseMirrorModel";
    protected Context context;
    public PreemptCallback callback;

    public BaseMirrorModel(Context context) {
        this.context = context;
    }

    public abstract void setCallback(PreemptCallback callback);

    public abstract void setCachedUser(InputPreemptBean cached);

    public abstract AuthResultBean connect(InputPreemptBean info);

    /**
     * 判断是否是同一个设备，true表示同一个设备
     * 判断原则：mac地址>uid>ip
     */
    public boolean isSameDevice(PreemptBean first, PreemptBean second) {
        // Either side being null means not the same device, so an unset cached user never matches.
        if (second == null || first == null) {
            SinkLog.i(tag, "sameDevice invalid input");
            return false;
        }
        //假如uid和mac都有的话，它的mac与uid有一个能对上就可以了
        if (Utils.isValidMac(first.mac) && Utils.isValidMac(second.mac) && TextUtils.equals(first.mac, second.mac)) {
            if ("02:00:00:00:00:00".equals(first.mac) || "00:00:00:00:00:00".equals(first.mac)) {
                // placeholder mac addresses do not identify a device
            } else {
                SinkLog.i(tag, "sameDevice mac " + second.mac);
                return true;
            }
        }
        // Tried even when the macs are invalid or differ. An empty uid string from second never
        // matches.
        if (!TextUtils.isEmpty(second.getUids()) && first.containsUid(second.getUids())) {
            SinkLog.i(tag, "sameDevice uids");
            return true;
        }
        // The ip counts only when both sides have netType 101 and second's ip is not empty. With
        // 101 on both sides and equal ips the result is true; with 101 against any other type it
        // is false even if the ips are equal.
        if (second.netType == 101 && second.netType == first.netType && !TextUtils.isEmpty(second.ip) && TextUtils.equals(first.ip, second.ip)) {
            SinkLog.i(tag, "sameDevice ip " + second.ip);
            return true;
        }
        return false;
    }

}
