package com.hpplay.sdk.sink.feature.mediacontroller;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.playercontrol.PlayInfo;

/**
 * A player control bar and loading dialog supplied by the app in place of the SDK's own.
 */
public interface IMediaController {
    View onCreateView(Context context, PlayInfo playInfo);

    Dialog onCreateLoading(Context context, PlayInfo playInfo);

    boolean handleKeyEvent(KeyEvent event);

    void onPrepare();

    void onPrepared(int duration);

    void onVideoSizeChange(int width, int height);

    void onStart();

    void onPause();

    void onStop();

    void onStartBuffering();

    void onStopBuffering();
}
