/*
 * Static helpers. Version queries, the install check and installing pass straight through to the
 * utility library's AppUtils; its class name clashes with this one, so it is written fully
 * qualified. The rest restarts the launch screen, ends the process, or derives a file name for a
 * downloaded package.
 */
package com.ixravan.yundlan.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * 应用相关工具类：版本、安装交给 Blankj 的 AppUtils；另有重启、退出、关闭所有页面和从下载地址取安装包名
 */
public class AppUtils {

    public static int getAppVersionCode() {
        return com.blankj.utilcode.util.AppUtils.getAppVersionCode();
    }

    public static int getAppVersionCode(String packageName) {
        return com.blankj.utilcode.util.AppUtils.getAppVersionCode(packageName);
    }

    public static String getAppVersionName() {
        return com.blankj.utilcode.util.AppUtils.getAppVersionName();
    }

    public static boolean isAppInstalled(String packageName) {
        return com.blankj.utilcode.util.AppUtils.isAppInstalled(packageName);
    }

    public static void installApp(File file) {
        com.blankj.utilcode.util.AppUtils.installApp(file);
    }

    /**
     * 重新打开应用的启动页，isKillProcess 时结束当前进程
     */
    public static void relaunchApp(boolean isKillProcess) {
        Context context = Utils.getApp();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            // NEW_TASK is required when starting an activity from the application context, and
            // CLEAR_TASK removes the existing task so the launch screen starts fresh.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        // The process is killed after startActivity returns, and this happens even when no launch
        // intent was found.
        if (isKillProcess) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * 关闭所有页面并结束进程
     */
    public static void exitApp() {
        finishAll();
        Process.killProcess(Process.myPid());
    }

    /**
     * 关闭所有页面
     */
    public static void finishAll() {
        ActivityUtils.finishAllActivities();
    }

    /**
     * 下载地址的文件名（不含参数），没有 .apk 后缀时补上
     */
    public static String getApkName(String apkUrl) {
        // The query and fragment are not part of the last path segment. For example, a path ending
        // in /d/app-v2 followed by ?x=1 gives "app-v2" and then "app-v2.apk"; a URL with no path
        // gives "upgrade.apk".
        String name = Uri.parse(apkUrl).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "upgrade";
        }
        return name.endsWith(".apk") ? name : name + ".apk";
    }
}
