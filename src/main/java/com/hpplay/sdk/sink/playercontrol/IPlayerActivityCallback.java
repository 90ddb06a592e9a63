package com.hpplay.sdk.sink.playercontrol;

import android.app.Activity;

/**
 * Set by the host app (Session.mActivityCallback) to hear the player activity's lifecycle.
 */
public interface IPlayerActivityCallback {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);
}
