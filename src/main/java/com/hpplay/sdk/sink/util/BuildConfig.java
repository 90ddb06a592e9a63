package com.hpplay.sdk.sink.util;

public class BuildConfig {
    public static final int mFeatures = 223;
    public static final String mVersion = "6.00.66";
    public static final int mVersionInt = 60066;
    //渠道号
    public static String sChannel = "lecast";
    //app渠道
    public static String sAPKChannel = "";
    //BUild.apk版本号
    public static int sBUVersion = -1;
    //BUild.apk版本名字
    public static String sBUVersionName;

    public static int im = 1;

    public static int FEATURE_WR = 0;

    public static final String APP_ID = "1001";
    public static final String APP_ID_LEBOAPK = "1002";
}
