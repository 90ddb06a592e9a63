/*
 * Relays each trace callback into the shared LogWriter app log, using only the first argument,
 * prefixed with the owning LogWriterPrinter's timestamp.
 */
package com.hpplay.sdk.sink.upgrade.support;

import com.hpplay.common.log.ILogCallback;
import com.hpplay.logwriter.LogWriter;

class LogCallbackForwarder implements ILogCallback {
    private final LogWriterPrinter outerLogger;

    LogCallbackForwarder(LogWriterPrinter outerLogger) {
        this.outerLogger = outerLogger;
    }

    @Override
    public void onLogCallback(Object... objects) {
        LogWriter.getInstance().writeAppLog(outerLogger.getTimestamp() + objects[0]);
    }
}
