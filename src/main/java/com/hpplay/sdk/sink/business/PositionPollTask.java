package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PositionPollTask implements Runnable {
    final PlayerPositionReader reader;

    PositionPollTask(PlayerPositionReader reader) {
        this.reader = reader;
    }

    @Override
    public void run() {
        // Without a player the loop ends and is not rescheduled until startRead is called again.
        if (null == reader.player) {
            SinkLog.w("PlayerPositionReader", "mPlayer is null,stop");
            return;
        }
        reader.position = reader.player.getCurrentPosition();
        reader.notifyPositionChanged(reader.position);
        // Duration is fetched until it becomes positive, then cached.
        if (reader.duration <= 0) {
            reader.duration = reader.player.getDuration();
        }

        try {
            // The stop applies only inside a known duration. Example: stop 5000 with duration
            // 60000 destroys the session at position 5000 or later.
            if (reader.stopPosition > 0 && reader.stopPosition < reader.duration
                    && reader.position >= reader.stopPosition) {
                SinkLog.i("PlayerPositionReader", "stop video:" + reader.position
                        + "/" + reader.stopPosition);
                UISession.getInstance().destroy();
            }
            // Each skip fires at most once; the flags are never reset by this reader.
            if (!reader.skippedBegin && reader.skipBeginPosition > 0
                    && reader.position < reader.skipBeginPosition) {

                reader.skippedBegin = true;
                reader.player.seekTo(reader.skipBeginPosition);
                SinkLog.i("PlayerPositionReader", "skip video begin:" + reader.position + "/" + reader.duration);
            } else if (!reader.skippedEnd && reader.skipEndOffset > 0
                    && reader.duration > 0
                    && reader.position >= (reader.duration - reader.skipEndOffset)) {
                reader.skippedEnd = true;
                SinkLog.i("PlayerPositionReader", "skip video end:" + reader.position + "/" + reader.duration);
                reader.player.seekTo(reader.duration);
            }
        } catch (Exception e) {
            SinkLog.w("PlayerPositionReader", "skip e:" + e.getMessage());
        }

        // Rescheduled even after a caught exception, so polling continues.
        reader.handler.postDelayed(this, 1000L);
    }
}
