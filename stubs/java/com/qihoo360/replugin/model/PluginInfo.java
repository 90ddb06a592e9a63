// Stand-in for RePlugin's plug-in record (see com.qihoo360.replugin.RePlugin).
package com.qihoo360.replugin.model;

/**
 * Holds only name, package, version and APK path, fixed at construction.
 */
public class PluginInfo {
    private final String name;
    private final String packageName;
    private final int version;
    private final String path;

    public PluginInfo(String name, String packageName, int version, String path) {
        this.name = name;
        this.packageName = packageName;
        this.version = version;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersion() {
        return version;
    }

    public String getPath() {
        return path;
    }
}
