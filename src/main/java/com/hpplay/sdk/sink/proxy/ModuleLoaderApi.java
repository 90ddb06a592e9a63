package com.hpplay.sdk.sink.proxy;

/**
 * Loads the SDK's implementation classes (LelinkManager's IBPI, IService and IActivity) and
 * reports the outcome to its LoadCallback.
 */
public interface ModuleLoaderApi {
    void loadClasses();

    boolean isAvailable(String soPath);

    void setLoadCallback(LoadCallback loadCallback);

    void release();
}
