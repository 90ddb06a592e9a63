package com.hpplay.sdk.sink.proxy;

/**
 * Per-load state of a module loader; the loaded entities themselves are kept in LelinkManager.
 */
class ModuleStore {
}
