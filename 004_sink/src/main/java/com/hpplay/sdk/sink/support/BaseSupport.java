/*
 * Wraps a plugin obtained from PluginManager behind the ISupport interface and forwards option and
 * action calls to it. The constructor stores the name and version, loads the plugin at once, and
 * registers a PluginLoadListener so that a later load can replace loadedPlugin or a disable notice
 * can stop forwarding. The plugin is given BaseSupportCallback instead of the caller's callback,
 * so setCallback works whether it is called before or after the plugin arrives.
 */
package com.hpplay.sdk.sink.support;

import android.content.Context;

import com.hpplay.sdk.sink.plugin.PluginManager;
import com.hpplay.support.ICallback;
import com.hpplay.support.ISupport;
import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

public class BaseSupport implements ISupport {
    private static final String TAG = "BaseSupport";
    Context context;

    private String pluginName;
    String pluginVersion;
    protected ISupport loadedPlugin;
    ICallback callback;

    ICallback pluginCallback = new BaseSupportCallback(this);
    boolean pluginDisabled = false;

    public BaseSupport(Context context, String pluginName, String pluginVersion) {
        this.context = context;
        this.pluginName = pluginName;
        this.pluginVersion = pluginVersion;
        loadPlugin();
    }

    @Override
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public Object setOption(OptionParameter parameter) {
        // Returns null while no plugin is loaded or after it was disabled; getOption and
        // performAction follow the same rule.
        return (null != loadedPlugin && !pluginDisabled) ? loadedPlugin.setOption(parameter) : null;
    }

    @Override
    public Object getOption(OptionParameter parameter) {
        return (null != loadedPlugin && !pluginDisabled) ? loadedPlugin.getOption(parameter) : null;
    }

    @Override
    public Object performAction(ActionParameter parameter) {
        return (null != loadedPlugin && !pluginDisabled) ? loadedPlugin.performAction(parameter) : null;
    }

    /**
     * Each call registers another listener with PluginManager, in addition to the immediate load.
     */
    public void loadPlugin() {
        loadedPlugin = PluginManager.getInstance().loadPlugin(pluginName, pluginVersion);

        if (null != loadedPlugin)
            loadedPlugin.setCallback(pluginCallback);

        PluginManager.getInstance().addListener(pluginName, pluginVersion, new PluginLoadListener(this));
    }
}
