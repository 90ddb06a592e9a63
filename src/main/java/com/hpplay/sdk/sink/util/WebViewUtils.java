package com.hpplay.sdk.sink.util;

import android.os.Build;
import android.os.Process;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Lets a WebView be built when the SDK runs inside a system app: Android refuses WebView in
 * processes with the system uid, unless WebViewFactory already holds a provider. hookWebView makes
 * that provider itself, through the same factory class the system would use; in any other process
 * it leaves WebView alone.
 */
public class WebViewUtils {
    private static final String TAG = "WebViewUtils";

    public static void hookWebView() {
        if (Process.myUid() != Process.SYSTEM_UID) {
            return;
        }
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field providerField = factoryClass.getDeclaredField("sProviderInstance");
            providerField.setAccessible(true);
            if (providerField.get(null) != null) {
                return;
            }
            Method getProviderClass = factoryClass.getDeclaredMethod("getProviderClass");
            getProviderClass.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClass.invoke(null);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            Object provider;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Method create = providerClass.getMethod("create", delegateClass);
                provider = create.invoke(null, delegateConstructor.newInstance());
            } else {
                Constructor<?> constructor = providerClass.getConstructor(delegateClass);
                provider = constructor.newInstance(delegateConstructor.newInstance());
            }
            providerField.set(null, provider);
            SinkLog.i(TAG, "hookWebView provider set");
        } catch (Throwable e) {
            SinkLog.w(TAG, "hookWebView " + e);
        }
    }
}
