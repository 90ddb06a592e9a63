/*
 * Chooses the player view for a cast, and routes loading dialogs and key events to the app's media
 * controller when Session has one.
 */
package com.hpplay.sdk.sink.middleware;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

import com.hpplay.sdk.sink.business.player.AudioPlayerView;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.player.MirrorVideoView;
import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.CreateUtils;

public class MediaHelper {
    /**
     * An app controller wins when it yields a view; otherwise mimeType 101 gives an audio view,
     * castType 2 with mimeType 102 a mirror view, and anything else comes from CustomHelper. A
     * wrapper that failed addControllerView is replaced in every branch.
     */
    public static BasePlayerView createPlayer(Context context, OutParameters parameters) {
        BasePlayerView playerView = null;
        if(Session.getInstance().mAppMediaController != null){
            playerView = new MediaControllerWrapper(context,parameters);
            if(((MediaControllerWrapper)playerView).addControllerView()){
                return playerView;
            }
        }

        if(parameters.mimeType == 101){
            playerView = new AudioPlayerView(context, parameters);
        }else if(parameters.castType == 2&&parameters.mimeType == 102){
            return new MirrorVideoView(context, parameters);
        }else {
            playerView = CustomHelper.createPlayerView(context,parameters);
        }

        return playerView;
    }

    /**
     * Null when no app controller is set.
     */
    public static Dialog createLoadingDialog(Context context, OutParameters parameters){
       return  Session.getInstance().mAppMediaController!=null?Session.getInstance().mAppMediaController.onCreateLoading(context, CreateUtils.createPlayInfo(parameters)):null;
    }

    public static boolean dispatchKeyEvent(KeyEvent event){
        // Returns false without an app controller, leaving the key unconsumed.
        return Session.getInstance().mAppMediaController!=null? Session.getInstance().mAppMediaController.handleKeyEvent(event):false;
    }

}
