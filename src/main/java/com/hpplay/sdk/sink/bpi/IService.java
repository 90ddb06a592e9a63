package com.hpplay.sdk.sink.bpi;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * The SDK's side of the daemon Service: the host Service hands it itself and the implementation
 * (IBPI), and forwards each of its callbacks.
 */
public interface IService {
    Object setOption(int option, Object... values);

    Object getOption(int option, Object... values);

    Object performAction(int action, Object... values);

    void setService(Service service);

    void setBPImpl(IBPI impl);

    void onCreate();

    void onStart(Intent intent, int startId);

    int onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    void onTrimMemory(int level);

    IBinder onBind(Intent intent);

    boolean onUnbind(Intent intent);

    void onRebind(Intent intent);

    void onTaskRemoved(Intent rootIntent);
}
