package com.hpplay.sdk.sink.middleware;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AudioControllerView;
import com.hpplay.sdk.sink.business.player.MediaControllerView;
import com.hpplay.sdk.sink.business.player.MirrorControllerView;
import com.hpplay.sdk.sink.custom.mi.MiMediaControllerView;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

/**
 * Picks the controller view for a cast, and passes keys and the loading dialog to the media
 * controller the app set.
 */
public class MediaControllerProcessor {
    private static final String TAG = "MediaControllerProcessor";

    /**
     * A mirror gets the mirror controls, audio the audio controls; a video gets the controller of
     * the media controller plan (AbsControllerView.FEATURE_MEDIA_CONTROLLER).
     */
    public static AbsControllerView getMediaController(Context context, OutParameters playInfo) {
        SinkLog.i(TAG, "getMediaController plan: " + AbsControllerView.FEATURE_MEDIA_CONTROLLER);
        if (playInfo.castType == Bridge.CASTTYPE_MIRROR) {
            return new MirrorControllerView(context, playInfo);
        }
        if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
            return new AudioControllerView(context, playInfo);
        }
        switch (AbsControllerView.FEATURE_MEDIA_CONTROLLER) {
            case AbsControllerView.MEDIA_CONTROLLER_MI:
                return new MiMediaControllerView(context, playInfo);
            case AbsControllerView.MEDIA_CONTROLLER_SKYWORTH_DONGLE:
                return new com.hpplay.sdk.sink.custom.skyworth.MediaControllerView(context, playInfo);
            default:
                return new MediaControllerView(context, playInfo);
        }
    }

    /**
     * True when the app's media controller consumed the key; false when none is set.
     */
    public static boolean handleKeyEvent(KeyEvent event) {
        IMediaController controller = Session.getInstance().mAppMediaController;
        return controller != null && controller.handleKeyEvent(event);
    }

    /**
     * The app's loading dialog for the cast; null when the app set no media controller or gives
     * none, and the SDK's own loading view is used.
     */
    public static Dialog getLoadingDialog(Context context, OutParameters playInfo) {
        IMediaController controller = Session.getInstance().mAppMediaController;
        return controller == null ? null : controller.onCreateLoading(context, CreateUtils.createPlayInfo(playInfo));
    }
}
