/*
 * Callbacks for remote control: a TelecontrolBean action to run, a changed server port, and a
 * finished start.
 */
package com.hpplay.sdk.sink.telecontrol;

import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;

public interface ControlListener {
    TelecontrolBean onExecuteAction(TelecontrolBean device);

    void onChangeServerPort(int port);

    void onStartControlFinish();
}
