/*
 * Checks a video's size against the largest size the device decoder reports for its codec. When
 * the video cannot be decoded, it posts message 1 with a localized warning text to the fixer's
 * handler. HEVC players need a valid decoder bean before any size check is made, while AVC goes
 * straight to the size query.
 */
package com.hpplay.sdk.sink.business;

import android.os.Build;

import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

class CodecCheckTask implements Runnable {
    final VideoFixer fixer;
    final LelinkPlayer player;
    final int width;
    final int height;

    CodecCheckTask(VideoFixer fixer, LelinkPlayer player, int width, int height) {
        this.fixer = fixer;
        this.player = player;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        if (fixer.isHevcPlayer(player)) { //h265
            if (fixer.decoder.isValid()) {
                // getMaxSize gives width then height; a result that is null or not of length 2
                // skips the check, and no message is sent.
                int[] hevcLevel = fixer.decoder.getMaxSize("video/hevc");
                if (hevcLevel != null && hevcLevel.length == 2) {
                    SinkLog.i("VideoFixer", "fix hevc " + hevcLevel[0] + "/" + hevcLevel[1]);
                    // A zero or negative limit turns the check off. Example: with a limit of
                    // 1920/1080, a 1920x1200 video is not wider, but 1200 > 1080, so the warning
                    // is posted.
                    if (hevcLevel[0] > 0 && hevcLevel[1] > 0 && (width > hevcLevel[0] || height > hevcLevel[1])) {
                        fixer.handler.sendMessage(fixer.handler.obtainMessage(1, Resource.getString("unsupported_resolution")));
                    }
                }
            } else {
                SinkLog.i("VideoFixer", "fix invalid hevc bean");
                fixer.handler.sendMessage(fixer.handler.obtainMessage(1, Resource.getString("unsupported_decode")));
            }
        } else { //h264
            int[] avcLevel = fixer.decoder.getMaxSize("video/avc");
            if (avcLevel != null && avcLevel.length == 2) {
                SinkLog.i("VideoFixer", "fix avc " + avcLevel[0] + "/" + avcLevel[1]);
                if (avcLevel[0] > 0 && avcLevel[1] > 0 && (width > avcLevel[0] || height > avcLevel[1])) {
                    fixer.handler.sendMessage(fixer.handler.obtainMessage(1, Resource.getString("unsupported_resolution")));
                }
            } else {
                SinkLog.i("VideoFixer", "fix invalid avc bean");
                // With no usable AVC limit, only devices below API 21 fall back to a fixed
                // 1920x1080 bound; newer devices get no message.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && (width > 1920 || height > 1080)) {
                    fixer.handler.sendMessage(fixer.handler.obtainMessage(1, Resource.getString("unsupported_resolution_2")));
                }
            }
        }
    }
}
