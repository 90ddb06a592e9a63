/*
 * Start, message and stop notices, each carrying a MicroBean.
 */
package com.hpplay.sdk.sink.feature;

public interface IMicroCallback {
    void onStartMicro(MicroBean bean);

    void onReceiveMicroMessage(MicroBean bean);

    void onStopMicro(MicroBean bean);
}
