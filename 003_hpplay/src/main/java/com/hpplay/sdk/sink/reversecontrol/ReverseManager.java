/*
 * A lazily created singleton that maps each source cuid to its ReverseController. startServer
 * replaces any existing controller for that cuid, and send routes events by parameters.sourceUid.
 * The register and unregister calls forward the IM sender's lifecycle, and unregistering also
 * removes the session. savedPorts is a separate per-cuid map that releaseAll does not touch.
 */
package com.hpplay.sdk.sink.reversecontrol;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReverseManager {
    private static final String TAG = "ReverseManager";
    private static ReverseManager instance;
    private ConcurrentHashMap<String, ReverseController> sessions = new ConcurrentHashMap<String, ReverseController>();
    private Map<String, Integer> savedPorts = new HashMap<String, Integer>();
    private Context context;

    private ReverseManager() {
        context = Session.getInstance().mContext;
    }

    public synchronized static ReverseManager getInstance() {
        if (instance == null) {
            instance = new ReverseManager();
        }
        return instance;
    }

    /**
     * Returns -1 for a null or unknown cuid. Otherwise it returns the controller's port, which may
     * be the fallback port after binding.
     */
    public int getSessionPort(String cuid) {
        if (cuid == null)
            return -1;
        ReverseController controller = sessions.get(cuid);
        return controller == null ? -1 : controller.getPort();
    }

    public String getSessionIpAddress(String cuid) {
        if (cuid == null)
            return null;
        ReverseController controller = sessions.get(cuid);
        return controller == null ? null : controller.getIpAddress();
    }

    /**
     * The old controller is released before the new one is stored. Its released flag is set first,
     * so its listener thread's later stopListen skips unregistering and cannot remove the
     * replacement from the map. Closing its server socket also frees the preferred port for the
     * new bind.
     */
    public void startServer(String cuid, RcServerListener listener) {
        if (cuid != null) {
            ReverseController controller = sessions.get(cuid);
            if (controller != null)
                controller.release();

            controller = new ReverseController();
            controller.startServer(cuid, listener);
            sessions.put(cuid, controller);
        }
    }

    public void send(MultiPointerEvent message, OutParameters parameters) {
        // Events with no parameters, an empty sourceUid or an unknown session are logged and
        // dropped.
        if (parameters == null || TextUtils.isEmpty(parameters.sourceUid)) {
            SinkLog.w(TAG, "startSend ignore 0 " + parameters);
            return;
        }
        ReverseController controller = sessions.get(parameters.sourceUid);
        if (controller == null) {
            SinkLog.w(TAG, "startSend ignore 1 " + parameters);
        } else {
            controller.send(message, parameters);
        }
    }

    public boolean isStartListen(String cuid) {
        if (cuid == null)
            return false;
        ReverseController controller = sessions.get(cuid);
        return controller == null ? false : controller.isListening();
    }

    /**
     * Each controller is released, then removed through the key-set iterator. An exception stops
     * the sweep and leaves the remaining sessions in place.
     */
    public synchronized void releaseAll() {
        try {
            Iterator i = sessions.keySet().iterator();
            while (i.hasNext()) {
                String cuid = (String) i.next();
                sessions.get(cuid).release();
                i.remove();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    public void registerEventReceiver(String cuid) {
        if (cuid != null) {
            ReverseController controller = sessions.get(cuid);
            if (controller == null) {
                SinkLog.w(TAG, "registerEventReceiver ignore " + cuid);
            } else {
                // A second registration is ignored, so an already running IM sender thread is not
                // replaced.
                if (controller.isEventRegistered()) {
                    SinkLog.w(TAG, "registerEventReceiver ignore, register already");
                } else {
                    controller.registerEventReceiver(cuid);
                }
            }
        }
    }

    public void unRegisterEventReceiver(String cuid) {
        if (cuid != null) {
            ReverseController controller = sessions.get(cuid);
            if (controller == null) {
                SinkLog.w(TAG, "unRegisterEventReceiver ignore " + cuid);
            } else {
                // Unregistering also drops the whole session. Afterwards getSessionPort returns -1
                // and send ignores this source. RcSocketListener.stopListen reaches this path when
                // a listener ends on its own.
                controller.unRegisterEventReceiver(cuid);
                sessions.remove(cuid);
            }
        }
    }

    public boolean isStartReverseServer(String cuid) {
        if (cuid == null) {
            return false;
        }
        ReverseController controller = sessions.get(cuid);
        if (controller == null) {
            SinkLog.w(TAG, "isStartReverseServer ignore " + cuid);
            return false;
        }
        return controller.isServerStarted();
    }

    public void setSavedPort(String cuid,int port){
        savedPorts.put(cuid,port);
    }

    /**
     * Returns 0 for a cuid that was never saved or was saved with a null value.
     */
    public int getSavedPort(String cuid){
        if(savedPorts.containsKey(cuid)){
            Integer port = savedPorts.get(cuid);
            return port == null ? 0 : port.intValue();
        }
        return 0;
    }

    /**
     * Drops the singleton without releasing its controllers. The next getInstance starts with an
     * empty map.
     */
    public static void reset() {
        instance = null;
    }
}
