package com.hpplay.sdk.sink.protocol;

/**
 * Names of the modules a cast comes from, written to the log.
 */
final class ModuleCode {
    static final String Module_Bridge = "Bridge";

    private ModuleCode() {
    }
}
