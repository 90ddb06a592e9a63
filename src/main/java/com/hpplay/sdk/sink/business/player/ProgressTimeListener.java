/*
 * Keeps a PlayerStatusView's position label in step with its progress bar by formatting each new
 * time with CreateUtils.formatDuration.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.widget.ProgressListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.util.CreateUtils;

class ProgressTimeListener implements ProgressListener {
    final PlayerStatusView owner;

    ProgressTimeListener(PlayerStatusView owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(ProgressView progressView, long time) {
        String timeText = CreateUtils.formatDuration(time);
        // Runs on every progress change, so the label always shows the latest position.
        owner.positionTextView.setText(timeText);
    }
}
