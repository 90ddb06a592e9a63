package com.hpplay.sdk.sink.store;

/**
 * The player settings PlayerTypeChooser reads, under the names it uses for PreferenceStore's.
 */
public class StoreSettings {

    /** The local player filter: 1 system, 3 Hisi, 4 AllWinner decoder (PreferenceStore's mirror decoder). */
    public static int getPlayerFilter() {
        return PreferenceStore.getMirrorDecoder();
    }

    /** The mirror surface type set with setMirrorSurfaceType: 1 SurfaceView, 2 and 5 GL, 4 soft decode. */
    public static int getMirrorDecodeMode() {
        return PreferenceStore.getSurfaceType();
    }

    /** The video surface type set with setVideoSurfaceType: 1 SurfaceView, 2 GL. */
    public static int getVideoSurfaceMode() {
        return PreferenceStore.getVideoSurfaceType();
    }

    /** The player the app chose with choosePlayer: 1 system, 2 ijk. */
    public static int getVideoPlayerMode() {
        return PreferenceStore.getPlayerType();
    }

    /** A Hisi dongle follows the player the app chose; 1 is the system player. */
    public static int getDonglePlayerType() {
        return PreferenceStore.getPlayerType();
    }
}
