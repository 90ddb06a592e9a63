package com.hpplay.sdk.sink.support.proxy;

import android.content.Context;

import com.hpplay.sdk.sink.support.mirror.MirrorSupport;

/**
 * The name the mirror entrances create their MirrorSupport under.
 */
public class MirrorPluginProxy extends MirrorSupport {

    public MirrorPluginProxy(Context context, String pluginGroup, String pluginType, int sourceDeviceType) {
        super(context, pluginGroup, pluginType, sourceDeviceType);
    }
}
