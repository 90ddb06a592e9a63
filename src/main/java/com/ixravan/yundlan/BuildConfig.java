package com.ixravan.yundlan;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ixravan.yundlan";
    /** true: the receiver helper (com.ixravan.yundlan.LelinkHelper) is built into the app, no plugin is loaded */
    public static final boolean isLib = true;
}
