/*
 * Reads build settings from a BuildConfig-style class through ApiSupport lookups by class and
 * field name. It tries the named API class first and falls back to a legacy class with
 * single-letter field names. Each getter receives its value as a string and converts it to a
 * boolean, int or String. Most getters cache the result in a static field, where a sentinel (empty
 * string, 0 or -1) means not yet loaded. The getters are independent and may be called in any
 * order; one whose lookup yields nothing keeps its sentinel and repeats the lookup on the next
 * call, unless it writes a default before looking.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.text.TextUtils;

public final class BuildConfigSupport {
    private static final String TAG = "BuildConfigSupport";


    /**
     * Every getter checks this class first. The product, conference, MD5, WR, favorite and history
     * features are read only from this class and have no fallback.
     */
    private static final String BUILD_CONFIG_CLASS = "com.hpplay.happyplay.awxm.api.BuildConfig";
    /**
     * Used only when the first class is not found. Some getters read a single field here, while
     * getAuthDomain, getBuVersionCode and getBuVersionName scan a run of consecutive single-letter
     * names instead.
     */
    private static final String LEGACY_BUILD_CONFIG_CLASS =
            "com.hpplay.happyplay.a.a.a";

    /**
     * This flag is only ever set to true. Once a lookup reports true, later calls keep returning
     * true even if the lookup then finds nothing.
     */
    private static boolean debug = false;
    private static String API_PACKAGE = "com.hpplay.happyplay.awxm" +
            ".api";

    /**
     * Not cached, so the class lookup runs again on every call. A value of "true" in any letter
     * case sets the flag; anything else, including a missing field, leaves the previous result in
     * place.
     */
    public static boolean isDebug() {
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "DEBUG",
                    "boolean");
        } else if (ApiSupport.findClassByName(LEGACY_BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS, "a",
                    "boolean");
        }
        if (field != null) {
            if (field.equalsIgnoreCase("true")) {
                debug = true;
            }
        }
        SinkLog.i(TAG, "isDEBUG DEBUG:" + debug);
        return debug;
    }

    /**
     * Empty until the first getBuildType call. After that call it always holds a non-empty value,
     * so the lookup runs only once.
     */
    private static String buildType = "";

    public static String getBuildType() {
        if (!TextUtils.isEmpty(buildType)) {
            return buildType;
        }
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "BUILD_TYPE", ApiSupport.TYPE_STRING);
        } else if (ApiSupport.findClassByName(LEGACY_BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS, "c",
                    ApiSupport.TYPE_STRING);
        }
        // Only "debug" in any letter case is kept as read, so "Debug" stays "Debug". Null or any
        // other value, such as "staging", becomes "release".
        if (field != null && field.equalsIgnoreCase("debug")) {
            buildType = field;
        } else {
            buildType = "release";
        }
        SinkLog.i(TAG, "getBuildType BUILD_TYPE:" + buildType);
        return buildType;
    }

    private static String flavor = "";

    public static String getFlavor() {
        if (!TextUtils.isEmpty(flavor)) {
            return flavor;
        }
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FLAVOR",
                    ApiSupport.TYPE_STRING);
        } else if (ApiSupport.findClassByName(LEGACY_BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS, "d",
                    ApiSupport.TYPE_STRING);
        }
        // A missing field leaves flavor empty, and so does an empty string read from the class. In
        // both cases the lookup runs again on the next call.
        if (field != null) {
            flavor = field;
        }
        SinkLog.i(TAG, "getFLAVOR FLAVOR:" + flavor);
        return flavor;
    }

    private static int versionCode = 0;

    public static int getVersionCode() {
        if (versionCode != 0) {
            return versionCode;
        }
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "VERSION_CODE", "int");
        } else if (ApiSupport.findClassByName(LEGACY_BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS, "e",
                    "int");
        }
        // A non-numeric value is logged and leaves versionCode at 0, as does a stored 0. Either
        // case makes the next call repeat the lookup.
        if (field != null) {
            try {
                versionCode = Integer.parseInt(field);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getVersionCode VERSION_CODE:" + versionCode);
        return versionCode;
    }

    private static String versionName = "";

    public static String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "VERSION_NAME", ApiSupport.TYPE_STRING);
        } else if (ApiSupport.findClassByName(LEGACY_BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS, "f",
                    ApiSupport.TYPE_STRING);
        }
        // As with flavor, a missing or empty name keeps the cache empty, so the lookup is retried
        // on each call.
        if (field != null) {
            versionName = field;
        }
        SinkLog.i(TAG, "getVersionName VERSION_NAME:" + versionName);
        return versionName;
    }

    private static String authDomain = "";

    public static String getAuthDomain() {
        if (!TextUtils.isEmpty(authDomain)) {
            return authDomain;
        }
        // The default is written before the lookup. The cache is therefore never empty afterwards,
        // and a failed lookup still settles on the default.
        authDomain = DEFAULT_AUTH_DOMAIN;
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "AUTH_DOMAIN", ApiSupport.TYPE_STRING);
        } else if (ApiSupport.findClassByName(LEGACY_BUILD_CONFIG_CLASS)) {
            // Legacy obfuscated config: scan fields named 'g', 'h', ... for a URL
            int length =
                    ApiSupport.getFieldsLengthFrom(LEGACY_BUILD_CONFIG_CLASS) - 6;
            for (int i = 0; i < length; i++) {
                field =
                        ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS
                                        , String.valueOf((char) (103 + i)),
                                ApiSupport.TYPE_STRING);
                if (field != null && field.contains("http://")) {
                    break;
                }
            }
        }
        if (field != null) {
            if (field.contains("http://")) {
                authDomain = field;
            }
        }
        SinkLog.i(TAG, "getAuthDomain AUTH_DOMAIN:" + authDomain);
        return authDomain;
    }

    private static final String DEFAULT_AUTH_DOMAIN =
            "http://sdkauth.sink.example/Author/TVAuthor/?";

    private static int buVersionCode = 0;

    public static int getBuVersionCode() {
        if (buVersionCode != 0) {
            return buVersionCode;
        }
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            String field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "BU_VERSION_CODE", "int");
            // Integer.parseInt throws NumberFormatException on null or non-numeric text. The
            // exception is logged and buVersionCode stays 0, so the next call looks again.
            try {
                buVersionCode = Integer.parseInt(field);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } else if (ApiSupport.findClassByName(LEGACY_BUILD_CONFIG_CLASS)) {
            // Covers the same name range as getAuthDomain (field count minus six, same first
            // name), but each name is read with an int type hint.
            int length =
                    ApiSupport.getFieldsLengthFrom(LEGACY_BUILD_CONFIG_CLASS) - 6;
            for (int i = 0; i < length; i++) {
                String field =
                        ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS
                                , String.valueOf((char) (103 + i)), "int");
                if (field != null) {
                    try {
                        buVersionCode = Integer.parseInt(field);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    // Only values from 101 to 99998 end the scan. A value such as 20 is parsed,
                    // but the scan continues. If nothing qualifies, the last parsed value stays in
                    // buVersionCode and is returned below; any non-zero value is also served from
                    // the cache on later calls.
                    if (buVersionCode > 100 && buVersionCode < 99999) {
                        SinkLog.i(TAG, "getBuVersionCode " +
                                "BU_VERSION_CODE:" + buVersionCode);
                        return buVersionCode;
                    }
                }
            }
        }
        SinkLog.i(TAG, "getBuVersionCode BU_VERSION_CODE: " +
                buVersionCode);
        return buVersionCode;
    }

    private static String buVersionName = "";

    public static String getBuVersionName() {
        if (!TextUtils.isEmpty(buVersionName)) {
            return buVersionName;
        }
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            // The result is stored directly. A null or empty value keeps the cache empty, and the
            // next call looks again.
            buVersionName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "BU_VERSION_NAME", ApiSupport.TYPE_STRING);
        } else if (ApiSupport.findClassByName(LEGACY_BUILD_CONFIG_CLASS)) {
            // This scan starts one name later than the scans in getAuthDomain and getBuVersionCode
            // and covers one name fewer. Its length is field count minus seven, so a 10-field
            // class yields 3 names.
            int length =
                    ApiSupport.getFieldsLengthFrom(LEGACY_BUILD_CONFIG_CLASS) - 7;
            for (int i = 0; i < length; i++) {
                String field =
                        ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS
                                , String.valueOf((char) (104 + i)),
                                ApiSupport.TYPE_STRING);
                // The first non-null value wins, and its content is not checked.
                if (field != null) {
                    buVersionName = field;
                    break;
                }
            }
        }
        SinkLog.i(TAG, "getBuVersionName BU_VERSION_NAME:" + buVersionName);
        return buVersionName;
    }

    private static int featureDlnaValidModel = -1;

    public static int getFeatureDlnaValidModel() {
        if (featureDlnaValidModel != -1) {
            return featureDlnaValidModel;
        }
        // The -1 sentinel is replaced with the default 1 before the lookup, so every later call
        // returns from the cache even when the lookup fails.
        featureDlnaValidModel = 1;
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "FEATURE_DLNA_VALID_MODEL", "int");
        } else if (ApiSupport.findClassByName(LEGACY_BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS, "i",
                    "int");
            // In the legacy class, a second name is tried when the first is absent.
            if (field == null) {
                field = ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS,
                        "j", "int");
            }
        }
        // A non-numeric value is logged and keeps the default of 1.
        if (field != null) {
            try {
                featureDlnaValidModel = Integer.parseInt(field);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        SinkLog.i(TAG, "getFeatureDlnaValidModel FEATURE_DLNA_VALID_MODEL:"
                + featureDlnaValidModel);
        return featureDlnaValidModel;
    }

    private static int featureProduct = -1;

    public static int getFeatureProduct() {
        if (featureProduct != -1) {
            return featureProduct;
        }
        // The default 0 is cached before the lookup. A missing class, a missing field or a parse
        // failure all settle on 0, and the lookup runs only once.
        featureProduct = 0;
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "FEATURE_PRODUCT", "int");
        }
        if (field != null) {
            try {
                featureProduct = Integer.parseInt(field);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getFeatureProduct :" + featureProduct);
        return featureProduct;
    }

    private static int featureIsFreeMode = -1;

    public static int getFeatureIsFreeMode() {
        if (featureIsFreeMode != -1) {
            return featureIsFreeMode;
        }
        // Defaults to 1 before the lookup, so a missing field or unparseable text yields 1.
        featureIsFreeMode = 1;
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "FEATURE_IS_FREE_MODE", "int");
        } else if (ApiSupport.findClassByName(LEGACY_BUILD_CONFIG_CLASS)) {
            // The legacy class is read first with a boolean type hint under one name, then with an
            // int type hint under the next name.
            field = ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS, "j",
                    "boolean");
            if (field == null) {
                field = ApiSupport.getValueByName(LEGACY_BUILD_CONFIG_CLASS, "k",
                        "int");
            }
        }
        if (field != null) {
            // Boolean text maps to 0 or 1 in any letter case, so "FALSE" gives 0. Any other text
            // is parsed as an int, so "2" gives 2.
            if (field.equalsIgnoreCase("false")) {
                featureIsFreeMode = 0;
            } else if (field.equalsIgnoreCase("true")) {
                featureIsFreeMode = 1;
            } else {
                try {
                    featureIsFreeMode = Integer.parseInt(field);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        SinkLog.i(TAG, "getFeatureIsFreeMode FEATURE_IS_FREE_MODE:"
                + featureIsFreeMode);
        return featureIsFreeMode;
    }

    private static int featureIsConference = -1;

    public static int getFeatureIsConference() {
        if (featureIsConference != -1) {
            return featureIsConference;
        }
        // Follows the same default-then-lookup pattern as getFeatureProduct, but this getter
        // writes no log line.
        featureIsConference = 0;
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "FEATURE_IS_CONFERENCE", "int");
        }
        if (field != null) {
            try {
                featureIsConference = Integer.parseInt(field);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return featureIsConference;
    }

    private static String featureMd5 = "";

    public static String getFeatureMd5() {
        if (!TextUtils.isEmpty(featureMd5)) {
            return featureMd5;
        }
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "FEATURE_MD5", ApiSupport.TYPE_STRING);
        }
        // Nothing is cached when the field is missing or empty, so each call repeats the lookup.
        if (field != null) {
            featureMd5 = field;
        }
        SinkLog.i(TAG, "getFeatureMd5 FEATURE_MD5:" + featureMd5);
        return featureMd5;
    }

    private static int featureWr = -1;

    public static int getFeatureWr() {
        if (featureWr != -1) {
            return featureWr;
        }
        // Default 0 is cached up front, as in getFeatureProduct, so the lookup runs once.
        featureWr = 0;
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "FEATURE_WR", "int");
        }
        if (field != null) {
            try {
                featureWr = Integer.parseInt(field);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getFeatureWr :" + featureWr);
        return featureWr;
    }

    private static int featureFavoriteSink = -1;

    public static int getFeatureFavoriteSink() {
        if (featureFavoriteSink != -1) {
            return featureFavoriteSink;
        }
        // Default 0 is cached up front, so a missing or unparseable field settles on 0 after one
        // lookup.
        featureFavoriteSink = 0;
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "FEATURE_FAVORITE_SINK", "int");
        }
        if (field != null) {
            try {
                featureFavoriteSink = Integer.parseInt(field);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getFeatureFavoriteSink :" + featureFavoriteSink);
        return featureFavoriteSink;
    }

    private static int featureHistorySink = -1;

    public static int getFeatureHistorySink() {
        if (featureHistorySink != -1) {
            return featureHistorySink;
        }
        // Default 0 is cached up front, so a missing or unparseable field settles on 0 after one
        // lookup.
        featureHistorySink = 0;
        String field = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            field = ApiSupport.getValueByName(BUILD_CONFIG_CLASS,
                    "FEATURE_HISTORY_SINK", "int");
        }
        if (field != null) {
            try {
                featureHistorySink = Integer.parseInt(field);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getFeatureHistorySink :" + featureHistorySink);
        return featureHistorySink;
    }
}
