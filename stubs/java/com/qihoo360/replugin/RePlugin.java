// Stand-in for the RePlugin plug-in host (com.qihoo360.replugin), a host program that no registry serves: the
// members the app calls. Plug-ins are kept in memory by name (the APK's file name without ".apk"), their version
// read from the APK; they run from the host's own class loader and context, as with BuildConfig.isLib.
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo360.replugin.model.PluginInfo;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RePlugin {
    private static final Map<String, PluginInfo> sPlugins = new ConcurrentHashMap<>();

    public static PluginInfo install(String path) {
        Context host = hostContext();
        PackageInfo pi = host.getPackageManager().getPackageArchiveInfo(path, 0);
        if (pi == null) {
            return null;
        }
        String name = new File(path).getName().replaceFirst("\\.apk$", "");
        PluginInfo info = new PluginInfo(name, pi.packageName, pi.versionCode, path);
        sPlugins.put(name, info);
        return info;
    }

    public static boolean uninstall(String pluginName) {
        return sPlugins.remove(pluginName) != null;
    }

    public static boolean isPluginInstalled(String pluginName) {
        return sPlugins.containsKey(pluginName);
    }

    public static int getPluginVersion(String pluginName) {
        PluginInfo info = sPlugins.get(pluginName);
        return info == null ? -1 : info.getVersion();
    }

    public static ClassLoader fetchClassLoader(String pluginName) {
        return isPluginInstalled(pluginName) ? RePlugin.class.getClassLoader() : null;
    }

    public static Context fetchContext(String pluginName) {
        return hostContext();
    }

    private static Context hostContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
