package com.hpplay.sdk.sink.rights;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hpplay.sdk.sink.rights";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lecast";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
}
