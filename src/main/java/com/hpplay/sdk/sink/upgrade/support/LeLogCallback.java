package com.hpplay.sdk.sink.upgrade.support;

import com.hpplay.common.log.ILogCallback;
import com.hpplay.logwriter.LogWriter;

/**
 * Receives LeLog's trace lines while tracing is on and writes the first argument, time-stamped, into
 * the app log.
 */
class LeLogCallback implements ILogCallback {
    private final LeLogSink sink;

    LeLogCallback(LeLogSink sink) {
        this.sink = sink;
    }

    @Override
    public void onLogCallback(Object... objects) {
        LogWriter.getInstance().writeAppLog(sink.getTimeStamp() + objects[0]);
    }
}
