/*
 * Installs one of two RePlugin-hosted casting SDK variants, hotel and self, and builds that
 * variant's helper object. initSDK uninstalls the other variant. It keeps the chosen plugin when
 * its version is at least 4. Otherwise it copies the bundled APK from assets into app files and
 * installs it on a background thread. Outside library builds, getInstance needs the variant
 * installed as initSDK leaves it; it then calls the plugin's static getInstance factory by
 * reflection, passing credentials and a config listener backed by MyApp. Neither flow throws on
 * failure: initSDK reports through its listener, and getInstance returns null.
 */
package com.ixravan.yundlan.utils;

import android.content.Context;
import android.util.Log;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.ixravan.baseleink.ILelinkConfigListener;
import com.ixravan.baseleink.ILelinkHelper;
import com.ixravan.yundlan.BuildConfig;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.constant.ConstantValue;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class LelinkUtils {
    /**
     * Plugin names used with RePlugin; installSDK checks isPluginInstalled by this name after
     * installing, so the bundled APK has to register under the same name.
     */
    private static String SDK_HOTEL = "hotel";
    private static String SDK_SELF = "self";
    private static final String TAG = "LelinkUtils";

    /**
     * type 1 selects the hotel variant and type 2 the self variant; any other value does nothing
     * and the listener is never called. onSuccess comes synchronously when the installed plugin is
     * reused, otherwise later from installSDK's task callbacks.
     */
    public static void initSDK(final Context context, int type, final InstallSDKListener listener) {
        if (type == 1) {
            // Uninstalling the other variant first means the two plugins are not left installed
            // side by side.
            if (RePlugin.isPluginInstalled(SDK_SELF)) {
                RePlugin.uninstall(SDK_SELF);
                Log.i(TAG, "卸载自费版本");
            }
            // Version 4 is the lowest accepted; a hotel plugin at version 3, or no hotel plugin at
            // all, leads to reinstalling from the bundled asset.
            if (RePlugin.isPluginInstalled(SDK_HOTEL) && RePlugin.getPluginVersion(SDK_HOTEL) >= 4) {
                Log.i(TAG, "使用酒店版");
                listener.onSuccess();
            } else {
                // Path is relative to the APK's assets folder; apkName is the file name the asset
                // is copied to under getFilesDir().
                String apkPath = "external" + File.separator + "hotel.apk";
                Log.i(TAG, "安装酒店版");
                installSDK(context, apkPath, "hotel.apk", SDK_HOTEL, listener);
            }
        } else if (type == 2) {
            if (RePlugin.isPluginInstalled(SDK_HOTEL)) {
                Log.i(TAG, "卸载酒店版本");
                RePlugin.uninstall(SDK_HOTEL);
            }
            if (RePlugin.isPluginInstalled(SDK_SELF) && RePlugin.getPluginVersion(SDK_SELF) >= 4) {
                Log.i(TAG, "使用自费版");
                listener.onSuccess();
            } else {
                String apkPath = "external" + File.separator + "self.apk";
                Log.i(TAG, "安装自费版");
                installSDK(context, apkPath, "self.apk", SDK_SELF, listener);
            }
        }
    }

    public interface InstallSDKListener {
        void onSuccess();

        void onFail();
    }

    /**
     * Copying and installing run off the calling thread on ThreadUtils' single-thread executor.
     * Each of the task's result callbacks (success, cancel, failure) calls the listener once.
     */
    private static void installSDK(final Context context, final String apkPath, final String apkName, final String pluginName, final InstallSDKListener listener) {
        ThreadUtils.executeBySingle(new ThreadUtils.Task<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                // True only when the copy succeeded, the copied file exists and RePlugin.install
                // returned a PluginInfo; an exception thrown here is routed by ThreadUtils to
                // onFail(Throwable).
                if (copyAssetsFileToAppFiles(context, apkPath, apkName)) {
                    String copiedPath = context.getFilesDir().getAbsolutePath() + File.separator + apkName;
                    File newPlugin = new File(copiedPath);
                    if (newPlugin.exists()) {
                        PluginInfo info = RePlugin.install(copiedPath);
                        if (info != null) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                return false;
            }

            @Override
            public void onSuccess(Boolean result) {
                // When the copy or install fails here, an error is logged and the listener's
                // onFail is called.
                if (result) {
                    // Rechecks by pluginName, so an APK that installed under some other plugin
                    // name still counts as a failure.
                    if (RePlugin.isPluginInstalled(pluginName)) {
                        listener.onSuccess();
                    } else {
                        Log.e(TAG, "copy file error");
                        listener.onFail();
                    }
                } else {
                    Log.e(TAG, "copy file error");
                    listener.onFail();
                }
            }

            @Override
            public void onCancel() {
                listener.onFail();
                Log.e(TAG, "copy file cancel");
            }

            @Override
            public void onFail(Throwable t) {
                listener.onFail();
                Log.e(TAG, "copy file fail : " + t);
            }
        });
    }

    /**
     * Returns the helper built by com.ixravan.yundlan.LelinkHelper's static getInstance(Context,
     * String, String, ILelinkConfigListener), or null if the class, method or call fails. type
     * matters only outside library builds: 1 picks hotel with APP_ID/APP_SECRET, and any other
     * value, including 2, picks self with APP_ID2/APP_SECRET2.
     */
    public static ILelinkHelper getInstance(Context context, int type) {
        // Library builds look the class up on the app's own class path. They use the caller's
        // context and the first credential pair whatever type is, and show no toast on failure.
        if (BuildConfig.isLib) {
            try {
                Class<?> clazz = Class.forName("com.ixravan.yundlan.LelinkHelper");
                Method getInstanceMethod = clazz.getDeclaredMethod("getInstance", Context.class, String.class, String.class, ILelinkConfigListener.class);
                // The listener reads IP, serial and projection mode from MyApp on every call, so
                // the SDK sees current values rather than ones fixed when the helper is created.
                Object result = getInstanceMethod.invoke(null, context, ConstantValue.APP_ID, ConstantValue.APP_SECRET, new ILelinkConfigListener() {
                    @Override
                    public String getIp() {
                        String ip = MyApp.getDeviceIP();
                        Log.e(TAG, "投屏获取ip地址: " + ip);
                        return ip;
                    }

                    @Override
                    public String getSn() {
                        return MyApp.getSn();
                    }

                    @Override
                    public int getProjectionMode() {
                        return MyApp.getProjectionMode();
                    }
                });
                return (ILelinkHelper) result;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String pluginName;
            String appId;
            String appSecret;

            if (type == 1) {
                pluginName = SDK_HOTEL;
                appId = ConstantValue.APP_ID;
                appSecret = ConstantValue.APP_SECRET;
            } else {
                pluginName = SDK_SELF;
                appId = ConstantValue.APP_ID2;
                appSecret = ConstantValue.APP_SECRET2;
            }

            // A missing plugin, or any exception while loading or invoking, falls through to the
            // failure toast and a null return.
            if (RePlugin.isPluginInstalled(pluginName)) {
                try {
                    // The class is loaded through the plugin's own class loader, and the factory
                    // receives the plugin's context instead of the caller's.
                    ClassLoader cl = RePlugin.fetchClassLoader(pluginName);
                    Class<?> clazz = cl.loadClass("com.ixravan.yundlan.LelinkHelper");
                    Context pluginContext = RePlugin.fetchContext(pluginName);
                    Method getInstanceMethod = clazz.getDeclaredMethod("getInstance", Context.class, String.class, String.class, ILelinkConfigListener.class);

                    Object result = getInstanceMethod.invoke(null, pluginContext, appId, appSecret, new ILelinkConfigListener() {
                        @Override
                        public String getIp() {
                            String ip = MyApp.getDeviceIP();
                            Log.e(TAG, "投屏获取ip地址: " + ip);
                            return ip;
                        }

                        @Override
                        public String getSn() {
                            return MyApp.getSn();
                        }

                        @Override
                        public int getProjectionMode() {
                            return MyApp.getProjectionMode();
                        }
                    });

                    return (ILelinkHelper) result;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            ToastUtils.showShort("SDK 初始化失败");
        }
        return null;
    }

    /**
     * Copies an asset into the app's private files directory in 1024-byte chunks, replacing any
     * file of the same name. For example, a 2500-byte asset is written as 1024, 1024 and 452
     * bytes. Returns false if opening, reading or writing throws.
     */
    private static boolean copyAssetsFileToAppFiles(Context context, String path, String apkName) {
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(path);
            byte[] buffer = new byte[1024];
            int length = 0;
            fos = context.openFileOutput(apkName, Context.MODE_PRIVATE);
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Errors while closing are only printed; they do not change the value returned.
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
