/*
 * Application startup records the launch time, initialises the utility library and one shared
 * OkHttp client, and the static accessors then hand device identity and projection settings to the
 * rest of the app. SN and fingerprint live in the utility library's default SharedPreferences and
 * so survive restarts, while room number and projection mode sit only in static fields and reset
 * to null and 0 with each new process. Any accessor that touches SPUtils depends on onCreate
 * having run Utils.init first.
 */
package com.ixravan.yundlan.app;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.ixravan.yundlan.constant.ConstantValue;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 应用入口：初始化工具库和网络请求，保存设备与投屏配置信息
 */
public class MyApp extends Application {
    private static final String SP_SN = "sn";
    private static final String SP_FINGERPRINT = "fingerprint";

    /****** 当前所在页面，心跳上报使用 ******/
    public static String LOCATION = "启动页";
    /****** 应用启动时间，心跳计算运行时长使用 ******/
    public static long sCurrentTimeMills;

    /**
     * Held in memory only; null until setRoomNumber is called.
     */
    private static String sRoomNumber;
    private static int sProjectionMode;

    @Override
    public void onCreate() {
        super.onCreate();
        // Taken before anything else so that heartbeat run time counts from process start.
        sCurrentTimeMills = System.currentTimeMillis();
        Utils.init(this);
        // Every request made through OkHttpUtils times out after 10 seconds when connecting,
        // reading or writing.
        OkHttpUtils.initClient(new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build());
    }

    /**
     * TCL设备从TCL服务获取并缓存的MAC优先，否则读取本机MAC
     */
    public static String getDeviceMac() {
        String mac = SPUtils.getInstance().getString(ConstantValue.DEVICE_MAC);
        if (TextUtils.isEmpty(mac)) {
            mac = DeviceUtils.getMacAddress();
        }
        // Never returns null, so callers can concatenate or compare the value directly; an empty
        // string means neither source gave a MAC.
        return mac == null ? "" : mac;
    }

    public static String getSn() {
        return SPUtils.getInstance().getString(SP_SN, "");
    }

    public static void setSn(String sn) {
        // Null is stored as an empty string, which matches the "" default that getSn returns for a
        // missing key.
        SPUtils.getInstance().put(SP_SN, sn == null ? "" : sn);
    }

    public static String getFingerprint() {
        return SPUtils.getInstance().getString(SP_FINGERPRINT, "");
    }

    public static void setFingerprint(String fingerprint) {
        SPUtils.getInstance().put(SP_FINGERPRINT, fingerprint == null ? "" : fingerprint);
    }

    public static String getRoomNumber() {
        return sRoomNumber;
    }

    public static void setRoomNumber(String roomNumber) {
        sRoomNumber = roomNumber;
    }

    public static int getProjectionMode() {
        return sProjectionMode;
    }

    public static void setProjectionMode(int projectionMode) {
        sProjectionMode = projectionMode;
    }

    public static String getDeviceIP() {
        // The true argument asks for an IPv4 address.
        return NetworkUtils.getIPAddress(true);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
