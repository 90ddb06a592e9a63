package com.hpplay.sdk.sink.mirror;

import android.text.TextUtils;

import com.hpplay.sdk.sink.pass.ICloudMirrorCallback;
import com.hpplay.sdk.sink.pass.MessageEntity;
import com.hpplay.sdk.sink.pass.PassBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks the mirror sessions relayed to the mirror server, the app's cloud mirror side
 * (Session.mICloudMirrorCallback). A sender's pass-through message outside its client and control
 * sessions opens one and is handed on; the session's local mirror cast then starts while the
 * tracker is ready, and a disconnect ends it. One relayed mirror casts at a time.
 */
public class TransTracker {
    private static final String TAG = "TransTracker";
    public static final int CAST_STATUS_IDLE = 0;
    /**
     * Sessions are tracked and none of them casts.
     */
    public static final int CAST_STATUS_READY = 1;
    public static final int CAST_STATUS_CASTING = 2;

    private static TransTracker sInstance;
    private final Map<String, MirrorInfo> mMirrorInfoMap = new ConcurrentHashMap<>();
    private volatile int mMirrorCastStatus = CAST_STATUS_IDLE;

    private TransTracker() {
    }

    public static synchronized TransTracker getInstance() {
        if (sInstance == null) {
            sInstance = new TransTracker();
        }
        return sInstance;
    }

    public MirrorInfo getMirrorInfo(String sessionID) {
        if (TextUtils.isEmpty(sessionID)) {
            return null;
        }
        return mMirrorInfoMap.get(sessionID);
    }

    public int getMirrorCastStatus() {
        return mMirrorCastStatus;
    }

    /**
     * The sender's activity property messages count only while a mirror session is relayed.
     */
    public boolean isInternalEnable() {
        return !mMirrorInfoMap.isEmpty();
    }

    /**
     * Opens the message's mirror session if it is new and hands the message on to the mirror
     * server.
     */
    public void transMessageToMirrorServer(String sourceUid, MessageEntity.MessageData data) {
        String sessionID = data.getSessionID();
        if (TextUtils.isEmpty(sessionID)) {
            SinkLog.w(TAG, "transMessageToMirrorServer ignore, no session, type: " + data.getMsgType());
            return;
        }
        if (!mMirrorInfoMap.containsKey(sessionID)) {
            mMirrorInfoMap.put(sessionID, new MirrorInfo(sessionID, sourceUid));
            if (mMirrorCastStatus == CAST_STATUS_IDLE) {
                mMirrorCastStatus = CAST_STATUS_READY;
            }
        }
        ICloudMirrorCallback mirrorServer = Session.getInstance().mICloudMirrorCallback;
        SinkLog.i(TAG, "transMessageToMirrorServer session: " + sessionID + " type: " + data.getMsgType() + " server: " + mirrorServer);
        if (mirrorServer == null) {
            return;
        }
        PassBean bean = new PassBean();
        bean.passSessionID = sourceUid;
        bean.msgID = sessionID;
        bean.msg = data.getContent();
        bean.in = new PassBean.In();
        mirrorServer.onReceiveMessage(bean);
    }

    public void onMirrorCastStart(String sessionID, OutParameters playInfo) {
        MirrorInfo info = getMirrorInfo(sessionID);
        if (info == null) {
            SinkLog.w(TAG, "onMirrorCastStart ignore, untracked session " + sessionID);
            return;
        }
        SinkLog.online(TAG, "onMirrorCastStart " + sessionID + " key: " + playInfo.getKey());
        info.playInfo = playInfo;
        mMirrorCastStatus = CAST_STATUS_CASTING;
    }

    /**
     * Ends the session's relay; the tracker is ready again while other sessions stay.
     */
    public void onMirrorCastStop(String sessionID) {
        MirrorInfo info = TextUtils.isEmpty(sessionID) ? null : mMirrorInfoMap.remove(sessionID);
        if (info == null) {
            return;
        }
        SinkLog.i(TAG, "onMirrorCastStop " + info);
        // Another session's cast goes on when this one never cast.
        if (info.playInfo != null || mMirrorInfoMap.isEmpty()) {
            mMirrorCastStatus = mMirrorInfoMap.isEmpty() ? CAST_STATUS_IDLE : CAST_STATUS_READY;
        }
    }
}
