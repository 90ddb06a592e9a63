/*
 * Builds a report of the installed packages returned by the package manager and turns it into
 * JSON, together with identity fields the caller sets (hid, uid, appVer, sdkVer, action). Call
 * cloneAppsList before toJson, or the "apps" array has no entries. If cloneAppsList is skipped or
 * returns early, toJson still writes an empty "apps" array. Each package becomes an AppInfo, and
 * JsonMapper converts each AppInfo into one array element.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.jsonwrapper.JsonArrayWrapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppListReportBean {
    private final String TAG = "AppListReportBean";
    public String hid;
    public String uid;
    public String appVer;
    public String sdkVer;
    public int action = 0;
    /**
     * Stays null until cloneAppsList finds at least one package; each such call replaces the list
     * rather than appending to it.
     */
    private List<AppInfo> apps;

    private static class AppInfo {
        public String packageName;
        String version;
        long firstInstallTime;
        long updateTime;
        String appName;
        int bSystemApp;
    }

    /**
     * A null context, an exception from the package manager or an empty package list returns early
     * without touching apps, so a list from an earlier call survives.
     */
    public void cloneAppsList(Context c) {
        if (c == null) {
            SinkLog.w(TAG, "cloneAppsList, value is invalid");
            return;
        }
        PackageManager pm = c.getPackageManager();
        List<PackageInfo> list = null;
        try {
            list = pm.getInstalledPackages(0);
        } catch (Exception e) {
            LeLog.w(TAG, e);
            return;
        }
        if (list == null || list.size() == 0) {
            SinkLog.w(TAG, "cloneAppsList, list is null");
            return;
        }
        apps = new ArrayList<>();
        for (PackageInfo pi : list) {
            AppInfo appInfo = new AppInfo();
            appInfo.packageName = pi.packageName;
            // getLongVersionCode exists from API 28 (P); older releases use the int versionCode
            // field. Both are stored as decimal strings.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appInfo.version = "" + pi.getLongVersionCode();
            } else {
                appInfo.version = "" + pi.versionCode;
            }
            appInfo.appName = pi.applicationInfo.loadLabel(c.getPackageManager()).toString();
            // Times are cut from milliseconds to whole seconds, e.g. 1600000000123 becomes
            // 1600000000.
            appInfo.firstInstallTime = pi.firstInstallTime / 1000;
            appInfo.updateTime = pi.lastUpdateTime / 1000;
            // FLAG_SYSTEM is reduced to 1 for system packages and 0 otherwise.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                appInfo.bSystemApp = 1;
            } else {
                appInfo.bSystemApp = 0;
            }
            apps.add(appInfo);
        }
    }

    public JSONObject toJson() {
        JsonObjectWrapper json = new JsonObjectWrapper();
        try {
            json.put("action", action);
            json.put("hid", hid);
            json.put("uid", uid);
            json.put("appVer", appVer);
            json.put("sdkVer", sdkVer);
            JsonArrayWrapper jsonArray = new JsonArrayWrapper();
            if (apps != null) {
                int size = apps.size();
                for (int i = 0; i < size; i++) {
                    AppInfo appInfo = apps.get(i);
                    JSONObject jsonObject = JsonMapper.toJsonObject(appInfo);
                    // Elements are placed by index i, which keeps the list order.
                    jsonArray.put(i, jsonObject);
                }
            }
            json.putArray("apps", jsonArray);
        } catch (Exception e) {
            // A failure is only logged; the partly filled object is still returned.
            SinkLog.w(TAG, e);
        }
        return json;
    }

}
