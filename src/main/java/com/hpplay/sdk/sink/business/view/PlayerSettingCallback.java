/*
 * Callbacks notified when player settings change: player or decoder type, audio track, or
 * rotation.
 */
package com.hpplay.sdk.sink.business.view;

public interface PlayerSettingCallback {

    void onChangePlayerType();

    void onChangeVideoDecoderType(int decoderType);

    void onChangeVideoSurfaceDecoderType();

    void onChangeAudioTrack(int trackID);

    void onPlayerAngleRotateChange(int flip);

}
