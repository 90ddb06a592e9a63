/*
 * Callback through which license checks report failing codes to the host.
 */
package com.hpplay.sdk.sink.license;

public interface LicenseCallback {

    /**
     * Notifies the host of a license error.
     *
     * @param errorCode the error code
     */
    void onError(int errorCode);
}
