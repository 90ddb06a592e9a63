/*
 * Keeps the plugin configuration table in one SharedPreferences file and mirrors it in an
 * in-memory map keyed by SupportConfig.getPluginKey. On first use it wipes the file if it was
 * written under a different sdkType, then merges the stored entries with the built-in
 * SupportConfig.plugins list. syncPluginConfig applies a server PluginInfoBean on top of that
 * table: it stores and downloads new or newer plugins and marks listed versions disabled. The
 * listener is told about each disable, and release and reset let the table be dropped and rebuilt.
 */
package com.hpplay.sdk.sink.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.PluginInfoBean;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.support.SupportConfig;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//保存PluginInfo到sharedpreference
public class PluginConfigStore {
    private static final String TAG = "PluginConfigs";
    /**
     * Lazily created by getInstance and cleared by reset; the next getInstance after a reset
     * reloads everything from preferences.
     */
    private static PluginConfigStore instance;
    private final String prefName = "support_res";
    /**
     * Holds the live table for the process; getPlugins hands out this same map, so callers see
     * later syncs and removals.
     */
    private final ConcurrentHashMap<String, PluginInfo> plugins = new ConcurrentHashMap<>();
    private SharedPreferences prefs = null;
    /**
     * Optional; disables in syncPluginConfig only notify it when set, and setting it replaces any
     * earlier listener.
     */
    private PluginListener listener;
    /**
     * Stored as an int next to the plugin JSON strings, so readStoredPlugins has to skip it when
     * parsing.
     */
    private final String keyVersion = "key_version";
    private Context context;
    private PluginConfigStore() {
        // SessionManager must already hold the app context here, because getInstance builds the
        // store on first call.
        context = SessionManager.getInstance().appContext;
        prefs = context.getSharedPreferences(prefName, 0);
        // A fresh file returns -1, so it is cleared as well; any sdkType change drops every saved
        // plugin before the new type is recorded.
        if (prefs.getInt(keyVersion, -1) != SessionManager.sdkType) {
            prefs.edit().clear().commit();
        }
        prefs.edit().putInt(keyVersion, SessionManager.sdkType).commit();
        loadConfigs();
    }

    /**
     * Synchronized so concurrent first calls build only one instance and load the configs once.
     */
    public synchronized static PluginConfigStore getInstance() {
        if (instance == null) {
            instance = new PluginConfigStore();//1、加载配置文件
        }
        return instance;
    }

    public void setListener(PluginListener listener) {
        this.listener = listener;
    }

    public Map<String, PluginInfo> getPlugins() {
        return plugins;
    }

    /**
     * Looks up by SupportConfig.joinKey rather than getPluginKey, so it finds a plugin only when
     * both build the same key for it.
     */
    public PluginInfo getPlugin(String pluginGroupId, String pluginId) {
        return plugins.get(SupportConfig.joinKey(pluginGroupId, pluginId));
    }


    private void loadConfigs() {
        Map<String, PluginInfo> installedPlugins = readStoredPlugins();
        Map<String, PluginInfo> builtinPlugins = readBuiltinPlugins();
        // Merge order: with nothing stored the built-ins are used as is, and with no built-ins the
        // stored table is used as is.
        if (installedPlugins == null || installedPlugins.isEmpty()) {
            if (builtinPlugins != null) {
                plugins.putAll(builtinPlugins);
            }
            onConfigsLoaded();
        } else if (builtinPlugins == null || builtinPlugins.isEmpty()) {
            plugins.putAll(installedPlugins);
            onConfigsLoaded();
        } else {
            // Both tables are present: built-ins only fill keys missing from storage, so a saved
            // entry, with its version and disable flag, wins over the built-in one.
            for (String pluginKey : builtinPlugins.keySet()) {//存在新插件
                if (!installedPlugins.containsKey(pluginKey)) {
                    PluginInfo newPlugin = builtinPlugins.get(pluginKey);
                    if (newPlugin != null) {
                        installedPlugins.put(pluginKey, newPlugin);
                        try {
                            // Persists the newly seen built-in asynchronously through apply; a
                            // JSON failure is logged and the plugin still goes into the map.
                            prefs.edit().putString(SupportConfig.getPluginKey(newPlugin),
                                    newPlugin.toJson().toString()).apply();
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                    }
                }
            }
            plugins.putAll(installedPlugins);
            prefs.edit().commit();
            onConfigsLoaded();
        }
    }

    private void onConfigsLoaded() {
    }

    //解析SharedPreferences中保存的插件配置
    private Map<String, PluginInfo> readStoredPlugins() {
        // Every preference entry except the version key is treated as one plugin serialized as
        // JSON.
        Map<String, ?> allPluginsMap = prefs.getAll();
        if (allPluginsMap == null) {
            return null;
        } else {
            Map<String, PluginInfo> configs = new HashMap<>();
            for (Iterator<String> iterator = allPluginsMap.keySet().iterator(); iterator.hasNext(); ) {
                try {
                    String key = iterator.next();
                    if (keyVersion.equals(key)) continue;
                    // An entry that fails to parse is logged and skipped, so one bad value does
                    // not stop the rest from loading.
                    PluginInfo plugin = PluginInfo.parse(allPluginsMap.get(key).toString());
                    if (plugin != null) {
                        // Re-keyed from the parsed plugin instead of trusting the preference key
                        // it was read from.
                        configs.put(SupportConfig.getPluginKey(plugin), plugin);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            return configs;
        }
    }

    //读取本地插件表
    private Map<String, PluginInfo> readBuiltinPlugins() {
        // Returns null for a missing or empty list, which loadConfigs treats the same as an empty
        // table.
        List<PluginInfo> builtinConfigs = SupportConfig.plugins;
        if (builtinConfigs == null || builtinConfigs.isEmpty()) {
            return null;
        } else {
            Map<String, PluginInfo> configs = new HashMap<>();
            for (PluginInfo pluginInfo : builtinConfigs) {
                configs.put(SupportConfig.getPluginKey(pluginInfo), pluginInfo);
            }
            return configs;
        }
    }

    public void removePlugin(PluginInfo config) {
        // An empty key leaves both the map and the file untouched; the removal is written with
        // commit, so it is on disk when this returns.
        String pluginKey = SupportConfig.getPluginKey(config);
        if (!TextUtils.isEmpty(pluginKey)) {
            try {
                plugins.remove(pluginKey);
                prefs.edit().remove(pluginKey).commit();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }



    /**
     * 更新插件配置
     */
    public void syncPluginConfig(PluginInfoBean beans) {
        if (beans != null) {
            PluginInfoBean.DataBean dataBean = beans.data;
            if (dataBean != null) {
                if (dataBean.pluginInfoList != null && !dataBean.pluginInfoList.isEmpty()) {
                    for (PluginInfoBean.DataBean.PluginInfoListBean plugin : dataBean.pluginInfoList) {
                        // Entries without a download URL, md5 or plugin id are logged and ignored.
                        if (!TextUtils.isEmpty(plugin.downUrl) && !TextUtils.isEmpty(plugin.md5) && !TextUtils.isEmpty(plugin.pluginId)) {
                            PluginInfo installedPlugin = new PluginInfo(
                                    plugin.pluginGroupId,
                                    plugin.pluginId,
                                    plugin.pluginVersion,
                                    SupportConfig.getJarName(plugin.pluginId),
                                    SupportConfig.getImplClass(plugin.pluginId));
                            installedPlugin.url = plugin.downUrl;
                            installedPlugin.md5 = plugin.md5;
                            installedPlugin.disable = false;
                            installedPlugin.auto = plugin.isAuto;
                            // Only plugin ids that SupportConfig maps to an implementation class
                            // are applied; the rest are dropped without a log.
                            if (!TextUtils.isEmpty(SupportConfig.getImplClass(installedPlugin.pluginId))) {
                                //如果插件不存在，直接添加
                                PluginInfo currentPlugin = plugins.get(SupportConfig.getPluginKey(installedPlugin));
                                // Unknown plugin: saved, added to the map and downloaded.
                                if (currentPlugin == null) {
                                    try {
                                        prefs.edit().putString(SupportConfig.getPluginKey(installedPlugin),
                                                installedPlugin.toJson().toString()).apply();
                                    } catch (Exception e) {
                                        SinkLog.w(TAG, e);
                                    }
                                    plugins.put(SupportConfig.getPluginKey(installedPlugin), installedPlugin);
                                    PluginDownloader.getInstance().downloadPlugin(installedPlugin);
                                } else if (installedPlugin.version > currentPlugin.version) {
                                    //如果插件已经存在但是版本号更大，下载新版本，保存新插件配置
                                    try {
                                        prefs.edit().putString(SupportConfig.getPluginKey(installedPlugin),
                                                installedPlugin.toJson().toString()).apply();
                                    } catch (Exception e) {
                                        SinkLog.w(TAG, e);
                                    }
                                    PluginDownloader.getInstance().downloadPlugin(installedPlugin);
                                } else if (installedPlugin.version == currentPlugin.version) {
                                    //版本没更新，但是插件不存在，可能被删除了，也重新下载
                                    String dir = PluginPaths.getVersionDir(currentPlugin);
                                    if (!new File(dir).exists()) {
                                        PluginDownloader.getInstance().downloadPlugin(installedPlugin);
                                    }
                                }
                            }
                        } else {
                            SinkLog.w(TAG, "syncPluginConfig ignore, " + plugin.pluginId + "/" + plugin.md5);
                        }
                    }
                }
                if (dataBean.disabledList != null && !dataBean.disabledList.isEmpty()) {
                    for (PluginInfoBean.DataBean.DisabledListBean disabledBean : dataBean.disabledList) {
                        // Disabled ids are mapped through SupportConfig.getPluginId and that
                        // result is used directly as the map key.
                        String pluginId = SupportConfig.getPluginId(disabledBean.pluginId);
                        if (!TextUtils.isEmpty(pluginId)) {
                            try {
                                PluginInfo pluginInfo = plugins.get(pluginId);
                                //如果已存在插件配置&&禁用的版本号不小于插件版本号
                                if (pluginInfo != null && TextUtils.isDigitsOnly(disabledBean.pluginVersion) && Integer.parseInt(disabledBean.pluginVersion) >= pluginInfo.version) {
                                    // The flag is set on the shared map entry itself, then
                                    // persisted so loadConfigs restores it as disabled.
                                    pluginInfo.disable = true;
                                    prefs.edit().putString(SupportConfig.getPluginKey(pluginInfo),
                                            pluginInfo.toJson().toString()).apply();
                                    if (listener != null) {
                                        listener.onPluginDisable(SupportConfig.getPluginKey(pluginInfo));
                                    }
                                }
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only empties the map; the preferences and the instance stay, so lookups return nothing until
     * reset and getInstance reload them.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        plugins.clear();
    }

    public static void reset() {
        instance = null;
    }
}
