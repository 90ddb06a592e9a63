/*
 * Callback reporting whether a photo finished loading or failed to load.
 */
package com.hpplay.sdk.sink.business.player;

public interface IPhotoListener {
    void onLoadSuccess();

    void onLoadFailed();
}
