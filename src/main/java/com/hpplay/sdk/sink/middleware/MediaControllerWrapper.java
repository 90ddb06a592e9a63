/*
 * Player view that hosts a media controller supplied by the app through Session. addControllerView
 * builds the controller's view from the cast parameters, and the sink's player lifecycle calls are
 * turned into controller callbacks plus a view status. setMediaPlayer must run before start3,
 * which reads the player's duration. For castType 1 with mimeType 102, status changes also slide
 * the UISession's player control view in and out, hiding it after three seconds. Seeking, volume,
 * rotation and position are not handled here.
 */
package com.hpplay.sdk.sink.middleware;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.PlayerPositionListener;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.BasePlayerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

public class MediaControllerWrapper extends BasePlayerView implements PlayerPositionListener {
    private static final String TAG = "MediaControllerWrapper";

    private static final int STATUS_IDLE = 1;
    private static final int HIDE_DELAY_MS = 3000;
    /**
     * Last status from changeViewStatus, used only to log the transition.
     */
    private int       vs = STATUS_IDLE;
    private IMediaPlayer player;
    private IMediaController mediaController;
    private OutParameters parameters;
    private Context context;
    public MediaControllerWrapper(Context context, OutParameters parameters) {
        super(context,parameters);
        this.context = context;
        this.parameters = parameters;
    }

    /**
     * Caches the app controller and adds its view at full size (-1 is MATCH_PARENT). Returns false
     * when no controller exists or it yields no view, which makes MediaHelper fall back to a
     * built-in player.
     */
    public boolean addControllerView(){
        boolean result = false;
        mediaController = Session.getInstance().mAppMediaController;
        if(mediaController != null){
            View view = Session.getInstance().mAppMediaController.onCreateView(context, CreateUtils.createPlayInfo(parameters));
            if(view == null){
                SinkLog.w(TAG, "");
            }else {
                SinkLog.i(TAG, "convertMediaController");
                addView(view, new FrameLayout.LayoutParams(-1,-1));
                result = true;
            }
        }
        return result;
    }

    @Override
    public void setMediaPlayer(IMediaPlayer mediaPlayer) {
        // Ignored without an app controller. The player's own controls are disabled so only the
        // app's show; for an audio wrapper without a PlayController or music controller it returns
        // before onPrepare and status 2.
        if(mediaController!=null) {
            this.player = mediaPlayer;
            if (this.player instanceof AbsPlayerView) {
                ((AbsPlayerView) this.player).disableDefaultController();
            } else if (this.player instanceof AudioPlayerWrapper) {
                PlayController playController = UISession.getInstance().getPlayController();
                if (playController == null) return;
                MusicPlayController controller = playController.getMusicController();
                if (controller == null) return;
                controller.disableMusicController();
            }
            mediaController.onPrepare();
            changeViewStatus(2);
        }
    }

    @Override
    public void setSize(int w, int h) {
        if(mediaController!=null)
            mediaController.onVideoSizeChange(w,h);
    }

    @Override
    public void setRotation(int degree) {

    }

    @Override
    public void setDisplayMode(int mode) {

    }

    @Override
    public void start3() {
        if(mediaController!=null) {
            // Relies on setMediaPlayer having stored the player first.
            mediaController.onPrepared(player.getDuration());
            changeViewStatus(3);
        }
    }

    @Override
    public void pause() {
        if(mediaController!=null){
            mediaController.onPause();
            changeViewStatus(6);
        }
    }

    @Override
    public void showControls() {
        if(mediaController!=null){
            mediaController.onStop();
            changeViewStatus(9);
            // Status 9 slides the control view out, and any pending hide is cancelled.
            removeCallbacks(hideTask);
        }
    }

    @Override
    public void hideControls() {}

    @Override
    public void stop() {
        if(mediaController!=null){
            mediaController.onStart();
            changeViewStatus(4);
        }
    }

    @Override
    public void reset() {
        if(mediaController!=null){
            mediaController.onStartBuffering();
            changeViewStatus(5);
        }
    }

    @Override
    public void release() {
        if(mediaController!=null){
            mediaController.onStopBuffering();
        }
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(int msec) {}

    @Override
    public void setVolume(int volume) {}

    //---------------------------------------------------------------------------------//
    // view animation //
    //---------------------------------------------------------------------------------//
    private void changeViewStatus(int status) {
        // Animations apply only to castType 1 with mimeType 102: statuses 4 and 6 slide in and
        // then hide, 5 only restarts the hide timer, 7 slides in, 9 slides out. slideIn cancels
        // the hide task, so scheduleHide must come after it.
        SinkLog.i(TAG, "changeViewStatus status " + getStatusText(vs) + " to " + getStatusText(status));
        vs = status;
        if (parameters.castType == 1 && parameters.mimeType == 102) {
            switch (status) {
                case 4:
                case 6:
                    slideIn();
                    scheduleHide();
                    break;
                case 5:
                    scheduleHide();
                    break;
                case 7:
                    slideIn();
                    break;
                case 9:
                    slideOut();
                    break;
                default:
                    break;
            }
        }
    }

    private void scheduleHide() {
        // Removing first keeps a single pending hide, so each call restarts the 3000 ms countdown.
        removeCallbacks(hideTask);
        postDelayed(hideTask, HIDE_DELAY_MS);
    }

    Runnable hideTask = new MediaControllerHideTask(this);

    private void slideIn() {
        View v = UISession.getInstance().getPlayerControlView();
        if (v != null) {
            // Target 0 is the laid-out place; the hidden position is above it by the view height
            // plus Utils.getRelativeWidth(23), so if that call returns 20, a view 80 tall hides at
            // -100.
            animateTranslationY(v, 0 - v.getHeight() - Utils.getRelativeWidth(23), 0);
        }
        // Cancels the pending hide so the view stays until scheduleHide runs again.
        removeCallbacks(hideTask);
    }

    final void slideOut() {
        View v = UISession.getInstance().getPlayerControlView();
        if (v != null) {
            animateTranslationY(v, 0, 0 - v.getHeight() - Utils.getRelativeWidth(23));
        }
    }

    // Only the target position is animated; the start position is not applied.
    private void animateTranslationY(View view, float from, float to) {
        view.animate().translationY(to).setDuration(300).start();
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        // Every key is reported as handled.
        return true;
    }

    @Override
    public void onChangePosition(int position) {

    }
}
