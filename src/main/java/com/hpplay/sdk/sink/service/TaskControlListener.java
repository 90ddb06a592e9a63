/*
 * Telecontrol callbacks for a ServerTaskManager. A port change is saved in PreferenceStore and
 * passed to the manager's bridge. When control startup finishes, taskRunning is cleared before
 * triggerTask is called, the same clear-then-trigger order that TaskTimeoutRunnable uses.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.telecontrol.TelecontrolProcessor;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class TaskControlListener extends TelecontrolProcessor {
    final ServerTaskManager manager;

    TaskControlListener(ServerTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public void onChangeServerPort(int port) {
        SinkLog.i("ServerTaskManager", "startDaemonBusiness PlayControl restart at new port : " + port);
        PreferenceStore.setTeleControlPort(port);
        manager.bridge.changeTeleControlPort(port);
    }

    @Override
    public void onStartControlFinish() {
        SinkLog.i("ServerTaskManager", "onStartControlFinish startup is complete  ");
        manager.taskRunning = false;
        manager.triggerTask();
    }

}
