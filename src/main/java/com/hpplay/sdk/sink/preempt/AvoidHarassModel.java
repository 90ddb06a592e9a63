/*
 * Decides whether a mirroring connection may go ahead when the sender is not the cached previous
 * user. connect reads the list type saved for the input through PreemptSaver and asks the callback
 * (type 1) whether the user uuid matches. It then compares the input with the cached user through
 * isSameDevice. setCachedUser must be called first, or no device ever matches. The decision is
 * returned in the authResult of an AuthResultBean.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;

import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 屏蔽打扰类抢占模式
 * 与上一轮连接用户不是同一设备或同一用户时，按缓存的名单类型决定是否放行
 */

public class AvoidHarassModel extends BaseMirrorModel {
    /**
     * Overwritten on every connect call; it is set to 100 when PreemptSaver holds no cached bean
     * for the input.
     */
    private int listType = 3;
    private InputPreemptBean cachedUser;

    public AvoidHarassModel(Context context) {
        super(context);
        this.tag = "PT_AvoidHarassModel";
    }

    @Override
    public void setCallback(PreemptCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setCachedUser(InputPreemptBean cachedUser) {
        this.cachedUser = cachedUser;
    }

    @Override
    public AuthResultBean connect(InputPreemptBean input) {
        SinkLog.i(tag, "connect ");
        CachedPreemptBean cached = PreemptSaver.getInstance(context).getCachedBean(input);
        if (cached == null) {
            listType = 100;
        } else {
            listType = cached.listType;
        }
        SinkLog.i(tag, "connect listType: " + listType);
        AuthResultBean result = new AuthResultBean();
        result.inputPreemptBean = input;
        // Left null even when a cached bean was found; only its listType is used.
        result.cachedPreemptBean = null;
        boolean isTheSameUserUuid = false;
        // Without a callback, or if the callback throws or returns something other than a Boolean,
        // the uuid counts as not matching.
        if (null != callback) {
            try {
                // callback type 1: check whether the user uuid matches
                Object ret = callback.onCallback(1, input.userUuid);
                if (null != ret && ret instanceof Boolean) {
                    isTheSameUserUuid = (boolean) ret;
                }
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
        SinkLog.i(tag, "connect isTheSameUserUuid: " + isTheSameUserUuid);
        //不是同一台设备
        if (!isSameDevice(cachedUser, input) && !isTheSameUserUuid) {
            // Reached only when both the device and the uuid differ. List types 100 and 3 give 499
            // (logged as user option) and type 2 gives 453 (logged as used). Any other type falls
            // through to a pass, so listType 1 gives 200.
            if (listType == 100 || listType == 3) {
                result.authResult = 499;
                SinkLog.i(tag, "connect MSG_USER_OPTION");
                return result;
            } else if (listType == 2) {
                result.authResult = 453;
                SinkLog.i(tag, "connect MSG_USED");
                return result;
            }
        }
        // A matching device or uuid always passes, whatever the list type.
        result.authResult = 200;
        SinkLog.i(tag, "connect MSG_PASS");
        return result;
    }
}
