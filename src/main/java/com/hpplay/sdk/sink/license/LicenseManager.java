/*
 * Singleton front for licensing that picks OnlineLicense or UserLicense from the stored permission
 * mode and loads that implementation's cached result at once. It then forwards request and check
 * calls to the chosen implementation. requestLicense passes a ManagerCallback, so outcomes reach
 * ServerTaskManager. The SDK-free feature and hotel charge mode suppress requests, and having no
 * implementation makes checks pass.
 */
package com.hpplay.sdk.sink.license;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 授权管理类
 */

public class LicenseManager {
    private static final String TAG = "LicenseManager";
    /**
     * Stays null when the mode is neither 4 nor 5; checkLicense then returns true and
     * requestLicense does nothing.
     */
    private License license;
    private static LicenseManager instance;

    private LicenseManager() {
        if (license == null) {
            int licenseMode = PreferenceStore.getPermissionMode();
            // SDK type 9 forces mode 4 whatever the stored mode is; isLicensed repeats this rule,
            // so both places must change together.
            if (AppIdHelper.getSdkType() == 9) {
                licenseMode = 4;
            }
            setLicenseMode(licenseMode);
        }
    }

    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    /**
     * @param mode 4：在线授权；5：用户授权
     */
    public void setLicenseMode(int mode) {
        // Any other mode keeps the current implementation, which is null on first construction,
        // yet its cache is still reloaded.
        if (mode == 4) {
            license = new OnlineLicense();
        } else if (mode == 5) {
            license = new UserLicense();
        }
        readCachedLicense();
    }

    /**
     * 是否为需要授权的模式
     */
    public boolean isLicensed() {
        if (Feature.isSdkFree()) {
            return false;
        }
        int licenseMode = PreferenceStore.getPermissionMode();
        if (AppIdHelper.getSdkType() == 9) {
            licenseMode = 4;
        }
        return (licenseMode == 4)
                || (licenseMode == 5);
    }

    /**
     * 是否为酒店收费模式
     */
    final boolean isHotelChargeMode() {
        int hotelMode = HotelDirectionRightsManager.getInstance().getUserChargeMode();
        SinkLog.i(TAG, "requestLicense, hotelMode:" + hotelMode);
        return (hotelMode == 1 || hotelMode == 2);
    }

    /**
     * 请求授权接口
     */
    public void requestLicense() {
        // Each check silently skips the request, in this order: no session token, an SDK-free
        // build, hotel charge mode 1 or 2, then no implementation.
        if (TextUtils.isEmpty(Session.getInstance().mToken)) {
            return;
        }
        if (Feature.isSdkFree()) {
            return;
        }
        if (isHotelChargeMode()) {
            return;
        }
        if (license == null) {
            SinkLog.i(TAG, "requestLicense, license is null");
            return;
        }
        license.requestLicense(new ManagerCallback(this));
    }

    private void readCachedLicense() {
        if (license == null) {
            SinkLog.i(TAG, "readCachedLicense, license is null");
            return;
        }
        license.readCachedLicense();
    }

    /**
     * 检查本地授权信息
     */
    public boolean checkLicense() {
        if (license == null) {
            SinkLog.i(TAG, "checkLicense, license is null");
            // With no licensing implementation chosen, the check passes.
            return true;
        }
        return license.checkLicense();
    }

    /**
     * The next getInstance builds a new manager that re-reads the permission mode and the cached
     * license.
     */
    public static void resetInstance() {
        instance = null;
    }

}
