/*
 * Runs when a player has prepared. It logs and dispatches the prepare event, cancels the loading
 * timeout and progress messages, and requests cast control and play timing. It then applies
 * follow-ups that depend on the cast type: track selection, video size fixing, a slow-network
 * toast and a delayed AI task.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.custom.CustomHelper;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AutoTestLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.NetworkUtils2;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.business.widget.ToastHelper;

class PreparedListener implements IPlayer.OnPreparedListener {
    final PlayController owner;

    PreparedListener(PlayController owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(IPlayer mp) {
        if (owner.playInfo != null) {
            AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + " play ok. castType: " + owner.playInfo.castType + " protocol: " + owner.playInfo.protocol + " plugin:" + owner.playInfo.plugin + " mimeType:" + owner.playInfo.mimeType);
        }
        SinkLog.i("PlayController", "onPreparedListener onPrepared performance");
        StatusDispatcher.getInstance().dispatchPrepare(owner.playInfo);
        int width = mp.getVideoWidth();
        int height = mp.getVideoHeight();
        // Removing messages 3 and 1 stops PlayHandlerCallback's loading timeout and progress steps
        // from failing a playback that has already started.
        owner.handler.removeMessages(3);
        owner.handler.removeMessages(1);
        if (owner.playInfo.castType == 1) {
            owner.onVideoStarted(width, height);

        }
        owner.requestCastControl(mp.getDuration());
        owner.startTimePlay();
        // castType 1 with mimeType 102 also posts message 2, which starts ad preparation and the
        // content-post hook, and selects the chosen track again.
        if (owner.playInfo.castType == 1 && owner.playInfo.mimeType == 102) {
            owner.handler.sendEmptyMessage(2);
            owner.updateMenuTrack();
            if (owner.playerView != null) {
                owner.playerView.selectTrack(owner.selectedTrack);
            }
        }
        CustomHelper.show4KVideoDialog(owner.activity, width, height);
        if (owner.videoFixer != null && owner.playerView != null) {
            owner.videoFixer.fixVideoSize(owner.playerView.resumePlayer(), width, height);
        }
        if (owner.playInfo.castType == 2
                && owner.playInfo.mimeType == 102) {
            int netType = NetworkUtils2.getNetType(owner.getContext());
            // The toast shows at most once per Session instance, because the flag is set before it
            // is shown.
            if (netType == 1 && !Session.getInstance().mShowedSlowNetToast) {
                Session.getInstance().mShowedSlowNetToast = true;
                ToastHelper.showToastIfEnabled(owner.activity, Resource.getString("KEY_slow_mirror_network"), ToastHelper.defaultMode);
            }
        }
        if (owner.isLogoHidden()) {
            // Only when the logo is hidden does an AiInvokeRunnable run, 5000 ms later.
            owner.postDelayed(new AiInvokeRunnable(this), 5000);
        }
    }
}
