/*
 * Handler that turns message 1 into a long toast showing the text in the message's obj, running on
 * the looper it is given; other message codes get only the LBHandler handling.
 */
package com.hpplay.sdk.sink.business;

import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

class VideoFixerHandler extends LBHandler {
    final VideoFixer fixer;

    VideoFixerHandler(VideoFixer fixer, Looper looper, String name) {
        super(looper, name);
        this.fixer = fixer;
    }

    @Override
    public void handleMessage(Message message) {
        // The base LBHandler handling runs first for every message.
        super.handleMessage(message);
        switch (message.what) {
            // obj is turned into text with toString(); a null obj throws inside the try and is
            // only logged, so no toast appears.
            case 1:
                try {
                    // Xgimi368 devices get a plain long Toast instead of LeboToast; failures are
                    // only logged so that toast errors cannot break the handler thread.
                    if (Feature.isXgimi368(fixer.mContext)) {
                        Toast.makeText(fixer.mContext, message.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        LeboToast.show(fixer.mContext, message.obj.toString(), LeboToast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    SinkLog.w("VideoFixer", e);
                }
                break;
        }
    }
}
