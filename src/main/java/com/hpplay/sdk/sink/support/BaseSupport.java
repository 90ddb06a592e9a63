/*
 * Wraps one support implementation behind the ISupport interface. The constructor picks a delegate
 * by pluginType: a built-in RTC implementation for types "1", "5", "6" or "7", or otherwise a
 * plugin obtained from PluginManager. Every setOption, getOption and performAction call is then
 * forwarded to that delegate. Each delegate is given pluginCallback rather than the caller's
 * callback, so events reach whichever ICallback was most recently passed to setCallback, even one
 * set after construction. For plugin types, a BaseSupportPluginListener may later swap the
 * delegate or set disabled; once disabled is set, forwarding returns null.
 */
package com.hpplay.sdk.sink.support;

import android.content.Context;

import com.hpplay.sdk.sink.mirror.lertc.LeRTCImpl;
import com.hpplay.sdk.sink.mirror.ne.NeImpl;
import com.hpplay.sdk.sink.mirror.trtc.TrtcImpl;
import com.hpplay.sdk.sink.mirror.zego.ZegoImpl;
import com.hpplay.sdk.sink.support.plugin.PluginManager;
import com.hpplay.support.ICallback;
import com.hpplay.support.ISupport;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;
import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

public class BaseSupport implements ISupport {
    private static final String TAG = "BaseSupport";

    Context context;
    ICallback callback;

    protected ISupport delegate;
    private String pluginId;
    String pluginType;
    boolean disabled = false;

    /**
     * Reads callback at call time, so delegate events are dropped (onCallback) or answered with
     * null (onQuery) until setCallback has run.
     */
    ICallback pluginCallback = new ICallback() {
        @Override
        public void onCallback(CallbackParameter parameter) {
            if (callback != null)
                callback.onCallback(parameter);
        }

        @Override
        public Object onQuery(QueryParameter parameter) {
            return callback != null ? callback.onQuery(parameter) : null;
        }
    };

    public BaseSupport(Context context, String pluginId, String pluginType) {
        this.context = context;
        this.pluginId = pluginId;
        this.pluginType = pluginType;
        initSupport();
    }

    /**
     * 初始化库
     */
    public void initSupport() {
        if ("1".equals(pluginType)) {
            delegate = new TrtcImpl();
            if (delegate != null) {
                delegate.setCallback(pluginCallback);
            }
        } else if ("5".equals(pluginType)) {
            delegate = new ZegoImpl();
            if (delegate != null) {
                delegate.setCallback(pluginCallback);
            }
        } else if ("6".equals(pluginType)) {
            delegate = new NeImpl();
            if (delegate != null) {
                delegate.setCallback(pluginCallback);
            }

        } else if ("7".equals(pluginType)) {
            delegate = new LeRTCImpl();
            if (delegate != null) {
                delegate.setCallback(pluginCallback);
            }
        } else {
            // The plugin may not be available yet, in which case delegate stays null and the
            // forwarding methods return null. The listener registered next installs a delegate
            // when its onPluginLoaded is called.
            delegate = PluginManager.getInstance().getSupport(pluginId, pluginType);
            if (delegate != null)
                delegate.setCallback(pluginCallback);

            PluginManager.getInstance().addListener(pluginId, pluginType, new BaseSupportPluginListener(this));
        }

    }

    @Override
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public Object setOption(OptionParameter parameter) {
        if (delegate != null && !disabled) {
            return delegate.setOption(parameter);
        }
        return null;
    }

    @Override
    public Object getOption(OptionParameter parameter) {
        if (delegate != null && !disabled) {
            return delegate.getOption(parameter);
        }
        return null;
    }

    @Override
    public Object performAction(ActionParameter parameter) {
        if (delegate != null && !disabled) {
            return delegate.performAction(parameter);
        }
        return null;
    }
}
