/*
 * Copies the seek bar's indicator position into the time labels. Each change writes the formatted
 * time to the current-time text and, unless the view is seeking, to the floating seek label.
 */
package com.hpplay.sdk.sink.custom.mi;

import com.hpplay.sdk.sink.business.widget.OnProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.util.CreateUtils;

class MiProgressListener implements OnProgressChangeListener {

    private final MiMediaControllerView owner;

    MiProgressListener(MiMediaControllerView owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(ProgressView progressView, long progress) {
        String time = CreateUtils.generateTime(progress);
        owner.currentTimeText.setText(time);

        // While seeking, the seek label's text is set by setProgressPosition through
        // updateSeekPosition instead.
        if (owner.status != MiMediaControllerView.STATUS_SEEK) {
            owner.seekPositionText.setText(time);
        }
    }

}
