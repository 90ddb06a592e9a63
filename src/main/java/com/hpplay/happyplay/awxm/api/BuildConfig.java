package com.hpplay.happyplay.awxm.api;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hpplay.happyplay.awxm.api";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lecast";
  public static final int VERSION_CODE = 60066;
  public static final String VERSION_NAME = "6.00.66";
  public static final int BU_VERSION_CODE = 29767;
  public static final String BU_VERSION_NAME = "2.97.67-2025-05-14-17-37";
  public static final String API_COMMIT_ID = "412e731e5862cef997d93170552c712f853d32a8";
  public static final int FEATURE_MEDIA_CONTROLLER = 1;
  public static final String FEATURE_MD5 = "8653c3f19a8c3e1ad2cacaef6b5da572";
  public static final int USE_IM = 1;
  public static final int FEATURE_BU_CODE = 1;
  public static final int FEATURE_WR = 0;
  public static final int FEATURE_PRODUCT = 1;
  public static final int FEATURE_HISTORY_SINK = 1;
  public static final int FEATURE_FAVORITE_SINK = 1;
  public static final int FEATURE_DLNA_VALID_MODEL = 1;
}
