/*
 * Builds an app-inventory report: cloneAppsList copies the installed packages returned by
 * PackageManager into AppInfo records, and toJson writes the identity and version fields plus one
 * JSON object per record under "apps". For the array to hold entries, cloneAppsList must run
 * before toJson. Without that call, toJson still emits an empty "apps" array. A failed package
 * query or serialization step is logged rather than thrown.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.jsonwrapper.JsonArrayWrapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppListReportBean {
    private final String TAG = "AppListReportBean";
    public int action = 0;
    public String hid;
    public String uid;
    public String appVer;
    public String sdkVer;
    private List<AppInfo> apps;

    /**
     * Fills apps from the package list. A null context, a throwing query or an empty result
     * returns early and leaves any earlier apps list untouched.
     */
    public void cloneAppsList(Context context) {
        if (context == null) {
            SinkLog.w(TAG, "cloneAppsList, value is invalid");
            return;
        }
        List<PackageInfo> packlist = null;
        PackageManager pm = context.getPackageManager();
        try {
            packlist = pm.getInstalledPackages(0);
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return;
        }

        if (packlist == null || packlist.size() == 0) {
            SinkLog.w(TAG, "cloneAppsList, list is null");
            return;
        }
        // The list is replaced, not appended to, so repeated calls do not accumulate duplicate
        // entries.
        apps = new ArrayList<>();
        for (PackageInfo packageInfo : packlist) {
            AppInfo appInfo = new AppInfo();
            appInfo.packageName = packageInfo.packageName;
            // From API 28 the long version code is read, so values above Integer.MAX_VALUE
            // survive; older releases only offer the int versionCode.
            if (Build.VERSION.SDK_INT >= 28) {
                appInfo.version = "" + packageInfo.getLongVersionCode();
            } else {
                appInfo.version = "" + packageInfo.versionCode;
            }
            appInfo.appName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
            // Install and update times arrive in milliseconds and are stored as whole seconds,
            // e.g. 1500000000123 becomes 1500000000.
            appInfo.firstInstallTime = packageInfo.firstInstallTime / 1000;
            appInfo.updateTime = packageInfo.lastUpdateTime / 1000;
            // Any set FLAG_SYSTEM bit marks the package as a system app (1); otherwise the value
            // is 0.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                appInfo.bSystemApp = 0;
            } else {
                appInfo.bSystemApp = 1;
            }
            apps.add(appInfo);
        }
    }

    /**
     * If a put throws, the exception is logged and the partly filled root is still returned.
     */
    public JSONObject toJson() {
        JsonObjectWrapper root = new JsonObjectWrapper();
        try {
            root.put("action", action);
            root.put("hid", hid);
            root.put("uid", uid);
            root.put("appVer", appVer);
            root.put("sdkVer", sdkVer);
            JsonArrayWrapper array = new JsonArrayWrapper();
            if (apps != null) {
                int size = apps.size();
                for (int i = 0; i < size; i++) {
                    array.putObject(i, JsonWrapper.toJsonObject(apps.get(i)));
                }
            }
            root.putArray("apps", array);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return root;
    }

    public static class AppInfo {
        public String packageName;
        public String appName;
        public String version;
        public long firstInstallTime;
        public long updateTime;
        public long lastRunTime;
        public int bSystemApp;
    }
}
