/*
 * Reacts to the progress indicator moving by formatting the new value with
 * CreateUtils.generateTime and writing it into the controller's current-time label.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import com.hpplay.sdk.sink.business.widget.OnProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.util.CreateUtils;

class ControllerProgressListener implements OnProgressChangeListener{
    final MediaControllerView controller;
    ControllerProgressListener(MediaControllerView controller) {
        this.controller = controller;
    }
    @Override
    public void onProgressChanged(ProgressView progressView, long progress) {
        String time = CreateUtils.generateTime(progress);
        controller.currentTimeView.setText(time);
    }
}
