package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PopBusinessManager {
    private static final String TAG = "PopBusinessEntity";
    private OutParameters playInfo;
    private static PopBusinessManager instance;
    private PopMirrorController mirrorView;

    private PopBusinessManager() {
    }

    /**
     * The lazy singleton has no locking; it is meant for a single thread.
     */
    public static PopBusinessManager getInstance() {
        if (instance == null) {
            instance = new PopBusinessManager();
        }
        return instance;
    }

    public void setPlayInfo(OutParameters playInfo) {
        SinkLog.i(TAG, "setPlayInfo ");
        this.playInfo = playInfo;
        StatusDispatcher.getInstance().dispatchStart(playInfo);
    }

    public OutParameters getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo " + playInfo);
        return playInfo;
    }

    public void loadMirror(String url, Context context, FrameLayout container) {
        SinkLog.i(TAG, "loadMirror w:" + container.getWidth());
        mirrorView = new PopMirrorController(context, playInfo);
        mirrorView.init();
        mirrorView.setBackgroundColor(Color.TRANSPARENT);
        container.addView(mirrorView);
        // playInfo must have been set earlier, or getKey throws.
        ProtocolManager.getInstance().playInfoMap.put(playInfo.getKey(), playInfo);
    }

    public void stopMirror(OutParameters playInfo) {
        SinkLog.i(TAG, "stopMirror mPlayInfo:" + this.playInfo);
        if (this.playInfo != null) {
            // A stop for the same session with castType 2 and mimeType 101 is ignored; any other
            // request, including null, stops the current session.
            if (playInfo == null || playInfo.castType != 2 || playInfo.mimeType != 101
                    || !TextUtils.equals(this.playInfo.sessionID, playInfo.sessionID)) {
                StatusDispatcher.getInstance().dispatchStop(this.playInfo);
                ProtocolManager.getInstance().sessionManager.stop(this.playInfo.getKey(), true);
            }
        }
    }

    public void initView(Bundle savedInstanceState) {
        SinkLog.i(TAG, "initView ");
    }

    public void updateDisplay() {
        SinkLog.i(TAG, "updateDisplay");
        if (mirrorView != null) {
            mirrorView.updateDisplay();
        }
    }

    /**
     * Clears only the singleton reference; the mirror view is not removed from its container.
     */
    public static void release() {
        instance = null;
    }

}
