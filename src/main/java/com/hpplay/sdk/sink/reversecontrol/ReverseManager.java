/*
 * Keeps one ReverseController per source uid in a concurrent map and routes each call for a uid to
 * its controller. startServer replaces any existing controller and starts a new one, and send
 * forwards events by the uid carried in the parameters. Lookups return -1, null or false for a
 * null or unknown uid. Controllers are torn down by unRegisterEventReceiver or release, and a
 * controller whose listener stops on its own calls back into unRegisterEventReceiver to remove
 * itself. A separate plain map stores ports by id, apart from the controllers.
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

/**
 * Process-wide registry of one ReverseController per source uid.
 */
public class ReverseManager {
    private static final String TAG = "ReverseManager";
    private static ReverseManager instance = null;
    /**
     * Keyed by source uid, the same value used as the cuid for registering and unregistering.
     */
    private ConcurrentHashMap<String, ReverseController> controllers = new ConcurrentHashMap<>();
    /**
     * Filled only by setReverseChannel and read only by getStoredPort, independent of the
     * controllers' listening ports.
     */
    private Map<String, Integer> ports = new HashMap<>();
    private Context context = Session.getInstance().mContext;

    private ReverseManager() {
    }

    public static synchronized ReverseManager getInstance() {
        if (instance == null) {
            instance = new ReverseManager();
        }
        return instance;
    }

    /**
     * Before the listener binds, this is the controller's preferred port; after a fallback bind it
     * is the port the system chose.
     */
    public int getServerPort(String sourceUid) {
        if (sourceUid == null) return -1;
        ReverseController r = controllers.get(sourceUid);
        if (r == null) {
            return -1;
        }
        return r.getPort();
    }

    public String getIpAddress(String sourceUid) {
        if (sourceUid == null) return null;
        ReverseController r = controllers.get(sourceUid);
        if (r == null) {
            return null;
        }
        return r.getIpAddress();
    }

    public void startServer(String sourceUid, ReverseController.StartCallback callback) {
        if (sourceUid == null) return;
        ReverseController c = controllers.get(sourceUid);
        if (c != null) {
            // Starting again for the same uid releases the old controller first, so only one
            // server per uid runs.
            c.release();
        }
        // The new controller is put in the map only after start() has queued its listener,
        // replacing the released one under the same uid.
        c = new ReverseController();
        c.start(sourceUid, callback);
        controllers.put(sourceUid, c);
    }

    public void send(RcEventInfo value, OutParameters parameters) {
        if (parameters == null || TextUtils.isEmpty(parameters.sourceUid)) {
            SinkLog.w(TAG, "startSend ignore 0 " + parameters);
            return;
        }
        ReverseController r = controllers.get(parameters.sourceUid);
        if (r == null) {
            SinkLog.w(TAG, "startSend ignore 1 " + parameters);
            return;
        }
        r.send(value, parameters);
    }

    public boolean isListening(String sourceUid) {
        if (sourceUid == null) return false;
        ReverseController r = controllers.get(sourceUid);
        if (r == null) {
            return false;
        }
        return r.isListening();
    }

    /**
     * An exception from any controller ends the loop, leaving the remaining entries in the map.
     */
    public synchronized void release() {
        try {
            // Removing through the key-set iterator is allowed on ConcurrentHashMap while
            // iterating.
            for (Iterator it = controllers.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next();
                ReverseController r = controllers.get(key);
                r.release();
                it.remove();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

    }

    /**
     * The controller must already exist through startServer; registering twice is ignored.
     */
    public void registerEventReceiver(String cuid) {
        if (cuid == null) return;
        ReverseController r = controllers.get(cuid);
        if (r == null) {
            SinkLog.w(TAG, "registerEventReceiver ignore " + cuid);
            return;
        }
        // The flag is set by the controller's registerEventReceiver and cleared by its
        // unRegisterEventReceiver.
        if (r.isRegistered()) {
            SinkLog.w(TAG, "registerEventReceiver ignore, register already");
        } else {
            r.registerEventReceiver(cuid);
        }
    }

    public void unRegisterEventReceiver(String cuid) {
        if (cuid == null) return;
        ReverseController r = controllers.get(cuid);
        if (r == null) {
            SinkLog.w(TAG, "unRegisterEventReceiver ignore " + cuid);
            return;
        }
        r.unRegisterEventReceiver(cuid);
        // Unregistering also releases the controller and drops it from the map.
        r.release();
        // ReverseController.release sets its released flag before stopping the listener, so this
        // call does not loop back into unRegisterEventReceiver.
        controllers.remove(cuid);
    }

    /**
     * running is true from start until release, whether or not the server socket could be bound.
     */
    public boolean isReverseEnabled(String cuid) {
        if (cuid == null) return false;
        ReverseController r = controllers.get(cuid);
        if (r == null) {
            SinkLog.w(TAG, "isReverseEnabled ignore " + cuid);
            return false;
        }
        return r.isRunning();
    }

    public void setReverseChannel(String id, int port) {
        // A second call with the same id overwrites the earlier port.
        ports.put(id, port);
    }

    public int getStoredPort(String id) {
        // Unknown ids give 0. The HashMap is not synchronized.
        return ports.containsKey(id) && ports.get(id) != null ? ports.get(id) : 0;
    }

    /**
     * Dropping the instance does not release its controllers; a later getInstance builds an empty
     * registry.
     */
    public static void releaseInstance(){
        instance = null;
    }
}
