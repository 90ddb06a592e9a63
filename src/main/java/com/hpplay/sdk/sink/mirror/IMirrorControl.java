package com.hpplay.sdk.sink.mirror;

import android.content.Context;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * One mirror back end (a cloud RTC service or a local plugin): loaded and started as a server,
 * then rendering each mirror session into a surface.
 */
public interface IMirrorControl {

    boolean load(Context context);

    void init(Context context, String path, int channel);

    void startServer(Object... args);

    void stopServer(Object... args);

    void startRender(Object surface, OutParameters outParameters);

    void stopRender(String session, int reason);

    long getFrameSize(int type);

    String getRoomID();

    void release();
}
