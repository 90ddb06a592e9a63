package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.feature.ILogCallback;

/**
 * Values the API layer hands to the SDK at run time: the class loader that loaded the SDK module
 * (plugins load through it) and the app's log callback.
 */
public class APIConstants {
    public static volatile ClassLoader sClassLoader;
    public static volatile ILogCallback sLogCallback;
}
