package com.hpplay.sdk.sink.api;

/**
 * Progress of a log upload. The upload reports onPrepare and onResult; by default onResult hands
 * the server's answer on to uploadLogStatus, null when the upload failed.
 */
public interface IUploadLogCallback {

    default void onPrepare() {
    }

    default void onResult(boolean success, Object result) {
        uploadLogStatus(success && result != null ? UploadLogResult.formJson(String.valueOf(result)) : null);
    }

    default void uploadLogStatus(UploadLogResult result) {
    }
}
