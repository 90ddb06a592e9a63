package com.hpplay.sdk.sink.proxy;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Marks in the log where a module load starts, under the loader's tag.
 */
class ModuleTracer {
    final String tag;
    final long startTime;

    ModuleTracer(String tag) {
        this.tag = tag;
        this.startTime = System.currentTimeMillis();
        SinkLog.i(tag, "module load start " + startTime);
    }
}
