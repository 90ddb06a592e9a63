/*
 * Lazily created singleton that holds the play info and mirror view of a mirror session shown
 * inside a caller-supplied container. setPlayInfo must come before loadMirror, which builds a
 * PopMirrorController, attaches it to the container and registers the play info in BridgeContext
 * under its key. stopMirror dispatches the stop and asks the bridge to stop that key.
 * releaseInstance drops the singleton so the next getInstance starts fresh.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PopBusinessEntity {
    private static final String TAG = "PopBusinessEntity";

    private OutParameters mPlayInfo;
    private PopMirrorController mPlayController;

    private static PopBusinessEntity sInstance;

    private PopBusinessEntity() {
    }

    /**
     * Built on first call; after releaseInstance the next call creates a new, empty instance.
     */
    public static PopBusinessEntity getInstance() {
        if (sInstance == null) {
            sInstance = new PopBusinessEntity();
        }
        return sInstance;
    }

    public void setPlayInfo(OutParameters playInfo) {
        SinkLog.i(TAG, "setPlayInfo ");
        this.mPlayInfo = playInfo;
        // Start is dispatched as soon as the info is stored, before any view exists.
        StatusDispatcher.getInstance().dispatchStart(playInfo);
    }

    public OutParameters getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo " + mPlayInfo);
        return mPlayInfo;
    }

    public void loadMirror(String libPath, Context context, FrameLayout surfaceContainer) {
        // Reads both the container and mPlayInfo, so setPlayInfo must have been called with a
        // non-null value.
        SinkLog.i(TAG, "loadMirror w:" + surfaceContainer.getWidth());
        mPlayController = new PopMirrorController(context, mPlayInfo);
        mPlayController.init();
        mPlayController.setBackgroundColor(Color.TRANSPARENT);
        surfaceContainer.addView(mPlayController);
        BridgeContext.getInstance().outParametersMap.put(mPlayInfo.getKey(), mPlayInfo);
    }

    public void stopMirror(OutParameters info) {
        SinkLog.i(TAG, "stopMirror mPlayInfo:" + mPlayInfo);
        if (mPlayInfo == null) {
            return;
        }
        // An audio mirror stop for the same session as the current one is ignored and the mirror
        // keeps running; any other info, including null, stops the current session.
        if (info != null &&
                info.castType == Bridge.CASTTYPE_MIRROR &&
                info.mimeType == Bridge.MIMETYPE_AUDIO) {
            if (TextUtils.equals(mPlayInfo.sessionID, info.sessionID)) {
                return;
            }
        }
        StatusDispatcher.getInstance().dispatchStop(mPlayInfo);
        BridgeContext.getInstance().bridge.stop(mPlayInfo.getKey(), true);
    }

    public void initView(Bundle savedInstanceState) {
        SinkLog.i(TAG, "initView ");
    }

    public void updateDisplay() {
        SinkLog.i(TAG, "updateDisplay");
        // Does nothing until loadMirror has created the controller.
        if (mPlayController != null) {
            mPlayController.updateDisplay();
        }
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
