/*
 * Default IService implementation that stores the hosting Service and otherwise does nothing.
 * Option and action calls are only logged: they return 0, or null for getOption. onStartCommand
 * asks for START_STICKY, and every other lifecycle callback is empty. Subclasses such as
 * DaemonServiceEntity override the callbacks they need and reach the real service through
 * getService().
 */
package com.hpplay.sdk.sink.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.bpi.IService;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class BaseService implements IService {
    private final String TAG = "BaseService";
    /**
     * Set through setService; getService returns null until that has been called.
     */
    private Service mService;

    @Override
    public Object setOption(int option, Object... arg) {
        SinkLog.i(TAG, "setOption option: " + Utils.option(option));
        // Returns 0 for every option; nothing is stored.
        return 0;
    }

    @Override
    public Object getOption(int option, Object... arg) {
        SinkLog.i(TAG, "getOption option: " + Utils.option(option));
        // Returns null for every option.
        return null;
    }

    @Override
    public Object performAction(int action, Object... arg) {
        SinkLog.i(TAG, "performAction action: " + Utils.action(action));
        // Returns 0 for every action; the action is only logged.
        return 0;
    }

    public void setService(Service service) {
        this.mService = service;
    }

    @Override
    public void setBPImpl(IBPI IBPI) {
    }

    public Service getService() {
        return mService;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Default restart mode, overridden in DaemonServiceEntity by Feature.isSticky.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

    }
}
