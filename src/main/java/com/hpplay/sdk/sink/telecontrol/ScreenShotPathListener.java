/*
 * Receives the path of each newly created screenshot file from a ScreenShotFileObserver and stores
 * it on the processor, where the screenshot command reads it after its wait ends.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ScreenShotFileObserver;

class ScreenShotPathListener implements ScreenShotFileObserver.onScreenShotFileCreateListener {
    final TelecontrolProcessor processor;

    ScreenShotPathListener(TelecontrolProcessor processor) {
        this.processor = processor;
    }

    @Override
    public void onScreenShotFileCreate(String path) {
        SinkLog.i("TelecontrolProcessor", "onExecuteAction onScreenShotFileCreate path = " + path);
        processor.screenShotPath = path;
    }
}
