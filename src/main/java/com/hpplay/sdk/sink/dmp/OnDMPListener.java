package com.hpplay.sdk.sink.dmp;

/**
 * Results of the media server browser, set with LelinkCast.setDMPListener.
 */
public interface OnDMPListener {
    void onDeviceFound(DeviceBean device);

    void onBrowseResult(FolderBean folder);

    /**
     * @param deviceId the device asked, null when the search itself failed
     */
    void onError(String deviceId, String message);
}
