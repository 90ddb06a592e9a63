/*
 * Holds one process-wide context, created lazily under a class lock by getInstance, whose public
 * concurrent maps let callers share input parameters, reverse-control handlers, UI lifecycle
 * objects and output parameters across threads.
 */
package com.hpplay.sdk.sink.protocol;

import com.hpplay.sdk.sink.api.IReverseControl;
import com.hpplay.sdk.sink.business.UILife;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//全局单例Bridge上下文
public final class BridgeContext implements Cloneable {

    private static BridgeContext instance;

    public static synchronized BridgeContext getInstance() {
        if (instance == null) {
            instance = new BridgeContext();
        }
        return instance;
    }

    private BridgeContext() {
    }

    public String describe() {
        StringBuilder builder = new StringBuilder();
        builder.append("BridgeContext{in=");
        builder.append(inParametersMap.toString());
        builder.append("}");
        return builder.toString();
    }

    /**
     * Shallow copy via Object.clone, so the copy shares the same map instances as the original.
     */
    protected Object cloneSelf() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Only drops the static reference; the next getInstance call builds a new context with empty
     * maps, while holders of the old one keep using it.
     */
    public static void clearInstance() {
        instance = null;
    }

    public Bridge bridge;
    public OutParameters outParameters;
    public Map<Integer, InParameters> inParametersMap = new ConcurrentHashMap<>();
    public Map<Object, IReverseControl> reverseControlMap = new ConcurrentHashMap<>();
    public Map<String, UILife> uiLifeMap = new ConcurrentHashMap<>();
    public Map<String, OutParameters> outParametersMap = new ConcurrentHashMap<>();
}
