/*
 * Receives requestLicense results; onError gets -100 or a verified nonzero authCode.
 */
package com.hpplay.sdk.sink.license;

public interface LicenseCallback {

    void onSuccess();

    void onError(int i);
}
