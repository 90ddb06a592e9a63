/*
 * Handles each video size change from the mirror player: counts it, feeds the size to the
 * heartbeat, and for a mirror stream with positive dimensions reports success once and settles the
 * MirrorFixer state. Every call, zero sizes included, also sends ServerTaskManager a CastInfo that
 * carries the new width and height.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class PopMirrorVideoSizeListener implements IPlayer.OnVideoSizeChangedListener {
    final PopMirrorController owner;

    PopMirrorVideoSizeListener(PopMirrorController owner) {
        this.owner = owner;
    }

    @Override
    public void onVideoSizeChanged(IPlayer player, int width, int height) {
        owner.videoSizeChangeCount++;
        SinkLog.i("PopMirrorController", "onVideoSizeChangedListener onVideoSizeChanged performance "
                + width + "/" + height + "  " + owner.videoSizeChangeCount);
        if (owner.cloudSession != null) {
            owner.cloudSession.setSize(width, height);
        }

        // Zero or negative sizes skip the report and the fixer; only the first positive size
        // reports success, since reportVideoSuccess sets videoReported.
        if (owner.playInfo.castType == 2 && owner.playInfo.mimeType == 102 && width > 0 && height > 0) {
            if (!owner.videoReported)
                owner.reportVideoSuccess(width, height);

            // Saves the device only when isFixed holds, then releases the fixer singleton.
            MirrorFixer fixer = MirrorFixer.getInstance();
            if (fixer != null) {
                if (fixer.isFixed(owner.playInfo)) {
                    fixer.saveFixedDevice(owner.playInfo);
                }
                MirrorFixer.releaseInstance();
            }
        }

        CastInfo info = CreateUtils.createCastInfo(owner.playInfo, 103);
        info.sizeInfo = new CastInfo.SizeInfo();
        info.sizeInfo.width = width;
        info.sizeInfo.height = height;
        SinkLog.i("PopMirrorController", "notifySizeChanged " + info.sizeInfo.width + "/" + info.sizeInfo.height);
        ServerTaskManager.getInstance().onCast(0, info);
    }
}
