/*
 * Receives the file-creation callback from the screenshot file observer and stores the created
 * path on the processor. The processor reads that path after its latch wait to decide whether the
 * screenshot succeeded.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class TelecontrolScreenShotListener implements com.hpplay.sdk.sink.util.ScreenShotListener {
    final TelecontrolProcessor processor;

    TelecontrolScreenShotListener(TelecontrolProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onScreenShotFileCreate(String path) {
        SinkLog.i("TelecontrolProcessor", "onExecuteAction onScreenShotFileCreate path = " + path);
        processor.screenShotPath = path;
    }
}
