/*
 * Forwards the ISupport calls to a delegate chosen by a type code: three codes build a built-in
 * implementation directly, and any other code asks the plugin manager for one and registers a
 * listener for later loads. Delegate events and queries go through an inner callback, which relays
 * them to the callback the caller sets and answers some queries itself. Option and action calls
 * return null while no delegate exists or after the plugin is disabled.
 */
package com.hpplay.sdk.sink.support;

import android.content.Context;

import com.hpplay.sdk.sink.mirror.ne.NeImpl;
import com.hpplay.sdk.sink.mirror.trtc.TrtcImpl;
import com.hpplay.sdk.sink.mirror.zego.ZegoImpl;
import com.hpplay.sdk.sink.support.plugin.PluginManager;
import com.hpplay.support.ICallback;
import com.hpplay.support.ISupport;
import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

public class ProxySupport implements ISupport {
    private static final String TAG = "BaseSupport";
    String type;
    Context context;
    ICallback callback;
    protected ISupport impl;
    boolean disabled = false;
    private String pluginName;

    public ProxySupport(Context context, String pid, String type) {
        this.context = context;
        this.pluginName = pid;
        this.type = type;
        initSupport();
    }

    public void initSupport() {
        if ("1".equals(type)) {
            impl = new TrtcImpl();
            if (impl != null) {
                impl.setCallback(innerCallback);
            }
        } else if ("5".equals(type)) {
            impl = new ZegoImpl();
            if (impl != null) {
                impl.setCallback(innerCallback);
            }
        } else if ("6".equals(type)) {
            impl = new NeImpl();
            if (impl != null) {
                impl.setCallback(innerCallback);
            }
        } else {
            // The plugin may not be loaded yet, so impl can be null here; the listener registered
            // below fills it in when the load finishes.
            impl = PluginManager.getInstance().getSupport(pluginName, type);
            if (impl != null) {
                impl.setCallback(innerCallback);
            }
            PluginManager.getInstance().addListener(pluginName, type, new PluginLoadListener(this));
        }
    }

    @Override
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Field initializers run before the constructor body, so innerCallback already exists when the
     * constructor's initSupport call hands it to a delegate.
     */
    ICallback innerCallback = new SupportCallback(this);

    @Override
    public Object setOption(OptionParameter optionParameter) {
        if (impl != null && !disabled) {
            return impl.setOption(optionParameter);
        }
        return null;
    }

    @Override
    public Object getOption(OptionParameter optionParameter) {
        if (impl != null && !disabled) {
            return impl.getOption(optionParameter);
        }
        return null;
    }

    @Override
    public Object performAction(ActionParameter actionParameter) {
        if (impl != null && !disabled) {
            return impl.performAction(actionParameter);
        }
        return null;
    }
}
