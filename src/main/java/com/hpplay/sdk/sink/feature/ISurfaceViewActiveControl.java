package com.hpplay.sdk.sink.feature;

/**
 * The app reports whether the picture of the cast named by key was shown.
 */
public interface ISurfaceViewActiveControl {
    void showImageSuccess(String key);

    void showImageFailed(String key);
}
