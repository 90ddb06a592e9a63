package com.hpplay.sdk.sink.upgrade.support;

/**
 * The host build's settings under the names this SDK version calls them by. Each is read (and cached)
 * from the host's BuildConfig by BuildConfigSupport: the product type (Feature.PRODUCT_*) from
 * FEATURE_PRODUCT, the channel from FLAVOR, the api version from VERSION_CODE, the BU version from
 * BU_VERSION_CODE / BU_VERSION_NAME.
 */
public final class AppIdHelper {

    public static int getProductType() {
        return BuildConfigSupport.getFeatureProduct();
    }

    public static int getSdkType() {
        return getProductType();
    }

    public static int getAppType() {
        return getProductType();
    }

    public static int getAppIdType() {
        return getProductType();
    }

    public static int getChannelType() {
        return getProductType();
    }

    public static String getChannel() {
        return BuildConfigSupport.getFlavor();
    }

    public static String getChannelId() {
        return getChannel();
    }

    public static String getAppId() {
        return getChannel();
    }

    public static String getBuildType() {
        return BuildConfigSupport.getBuildType();
    }

    public static int getFeatureDlnaValidModel() {
        return BuildConfigSupport.getFeatureDlnaValidModel();
    }

    public static boolean isDebug() {
        return BuildConfigSupport.isDebug();
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static int getApiVersion() {
        return BuildConfigSupport.getVersionCode();
    }

    /**
     * Updates are kept apart per api version: data_update/&lt;VERSION_CODE&gt;.
     */
    public static String getUpdateDirName() {
        return String.valueOf(getApiVersion());
    }

    public static int getBuVersionCode() {
        return BuildConfigSupport.getBuVersionCode();
    }

    public static int getBuVersion() {
        return getBuVersionCode();
    }

    public static int getLocalVersion() {
        return getBuVersionCode();
    }

    public static int getVersion() {
        return getBuVersionCode();
    }

    public static String getBuVersionName() {
        return BuildConfigSupport.getBuVersionName();
    }

    public static String getVersionName() {
        return getBuVersionName();
    }

    public static String getFeatureMd5() {
        return BuildConfigSupport.getFeatureMd5();
    }

    public static int getWrBuildState() {
        return BuildConfigSupport.getFeatureWr();
    }

    public static int getFavoriteDeviceState() {
        return BuildConfigSupport.getFeatureFavoriteSink();
    }

    public static int getHistoryDeviceState() {
        return BuildConfigSupport.getFeatureHistorySink();
    }
}
