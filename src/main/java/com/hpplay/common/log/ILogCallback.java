package com.hpplay.common.log;

/**
 * Receives each formatted log line (objects[0]) while LeLog's trace is enabled.
 */
public interface ILogCallback {
    void onLogCallback(Object... objects);
}
