/*
 * Holds a MirrorSupport proxy, which subclasses supply through the abstract init and load, and
 * routes mirror start and stop calls through it. startServer hands a NetCastMirrorBean to login,
 * which joins the cloud room. startRender records the session ID, and stopRender and stopServer
 * act only when their session matches it or none is recorded. Proxy events reach mServerListener,
 * which passes them to every listener added with setServerListener. A static map records per
 * session whether it is a mail type, and release and releaseInstance detach the entrance from
 * PublicCastClient.
 */
package com.hpplay.sdk.sink.mirror;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.mirror.youme.IRoomStatusListener;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.mirror.MirrorSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CloudMirrorEntrance implements IMirrorControl {
    private static final String TAG = "CloudMirrorEntrance";
    /**
     * Static, so it is shared by every instance and subclass; setMailType stores only 0 or 1 here.
     */
    private static Map<String, Integer> mMailingTypeMap = new HashMap<>(1);
    public MirrorSupport mMirrorProxy;
    /**
     * release resets both flags to false; nothing shown here sets them to true.
     */
    public volatile boolean isIniting = false;
    public volatile boolean isInitSuccess = false;
    /**
     * Copy-on-write lets the loops in mServerListener run while another thread adds or removes
     * listeners, because each loop walks a snapshot; each add or remove copies the array.
     */
    public CopyOnWriteArrayList<OnMirrorServerListener> mServerListenerList = new CopyOnWriteArrayList<>();
    /**
     * Forwards each callback to every registered listener in list order; with an empty list each
     * method returns without doing anything.
     */
    public OnMirrorServerListener mServerListener = new OnMirrorServerListener() {
        @Override
        public void onConnect() {
            if (mServerListenerList == null) {
                return;
            }
            if (mServerListenerList.size() < 1) {
                return;
            }
            for (Object listener : mServerListenerList) {
                ((OnMirrorServerListener) listener).onConnect();
            }
        }

        @Override
        public void onDisConnect() {
            if (mServerListenerList == null) {
                return;
            }
            if (mServerListenerList.size() < 1) {
                return;
            }
            for (Object listener : mServerListenerList) {
                ((OnMirrorServerListener) listener).onDisConnect();
            }
        }

        @Override
        public void onChangeVideoSize(int width, int height) {
            if (mServerListenerList == null) {
                return;
            }
            if (mServerListenerList.size() < 1) {
                return;
            }
            for (Object listener : mServerListenerList) {
                ((OnMirrorServerListener) listener).onChangeVideoSize(width, height);
            }
        }

        @Override
        public void onImage(byte[] bytes) {
            if (mServerListenerList == null) {
                return;
            }
            if (mServerListenerList.size() < 1) {
                return;
            }
            for (Object listener : mServerListenerList) {
                ((OnMirrorServerListener) listener).onImage(bytes);
            }
        }


    };
    public String mRoomID;
    private String mSession;
    private IRoomStatusListener mRoomStatusListener;

    /**
     * Duplicates are not filtered, so adding the same listener twice makes it receive every event
     * twice.
     */
    public void setServerListener(OnMirrorServerListener listener) {
        mServerListenerList.add(listener);
        SinkLog.i(TAG, "setServerListener");
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        if (mMirrorProxy != null) {
            mMirrorProxy.setErrorListener(listener);
            SinkLog.i(TAG, "setOnErrorListener");
        }
    }

    public void removeServerListener(OnMirrorServerListener listener) {
        if (mServerListenerList == null || mServerListenerList.size() < 1) {
            SinkLog.w(TAG, "removeServerListener,value is invalid");
            return;
        }
        // CopyOnWriteArrayList.remove drops only the first matching entry, so a listener added
        // twice needs two removals.
        mServerListenerList.remove(listener);
    }

    public void removeAllServerListener() {
        SinkLog.i(TAG, "removeAllServerListener");
        if (mServerListenerList != null) {
            mServerListenerList.clear();
        }
    }

    @Override
    public void release() {
        // While the proxy is null the whole release is skipped, so the flags keep their values;
        // the proxy reference is kept after it is released.
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "release");
            isIniting = false;
            isInitSuccess = false;
            mMirrorProxy.release();
            // Clears the entrance that PublicCastClient holds so later calls no longer reach this
            // object.
            PublicCastClient.getInstance().setCloudMirrorEntrance((CloudMirrorEntrance) null);
        }
    }

    public IRoomStatusListener getRoomStatusListener() {
        return mRoomStatusListener;
    }


    public String getSession() {
        return mSession;
    }

    public void login(NetCastMirrorBean netCastMirrorBean) {
        // Login needs a proxy and a bean with a non-empty room ID; otherwise it only logs.
        if (mMirrorProxy == null || netCastMirrorBean == null || TextUtils.isEmpty(netCastMirrorBean.roomid)) {
            SinkLog.w(TAG, "login,value is invalid");
            return;
        }
        mRoomID = netCastMirrorBean.roomid;
        // A meeting keeps the caller's userID; any other room gets createYimUserID written into
        // the caller's bean.
        if (!netCastMirrorBean.isMeeting) {
            netCastMirrorBean.userID = createYimUserID();
        }
        SinkLog.i(TAG, "login,roomID : " + netCastMirrorBean.roomid + " isMeeting: " + netCastMirrorBean.isMeeting
                + " userID：" + netCastMirrorBean.userID + " sourceUserID:" + netCastMirrorBean.sourceUserID);
        // Session info is handed over before startMirror so the mirror starts with it in place.
        mMirrorProxy.setSessionInfo(netCastMirrorBean.uri, netCastMirrorBean.suid, netCastMirrorBean.ms, netCastMirrorBean.sid);
        // Null or empty user IDs are passed as "" rather than null.
        mMirrorProxy.startMirror(netCastMirrorBean.roomid, netCastMirrorBean.isMeeting,
                TextUtils.isEmpty(netCastMirrorBean.userID) ? "" : netCastMirrorBean.userID,
                TextUtils.isEmpty(netCastMirrorBean.sourceUserID) ? "" : netCastMirrorBean.sourceUserID,
                netCastMirrorBean.isWaitingCloudMirror, netCastMirrorBean.token, netCastMirrorBean.neteaseUid);
    }

    /**
     * Leaving the room is done by passing the session to the proxy's startVideoSession.
     */
    public void logout(String session) {
        if (mMirrorProxy != null) {
            mMirrorProxy.startVideoSession(session);
        }
    }

    @Override
    public abstract void init(Context context, String session, int mirrorType);

    @Override
    public abstract boolean load(Context context);

    @Override
    public void startServer(Object... values) {
        SinkLog.w(TAG, "startServer mMirrorProxy:" + mMirrorProxy + ", values:" + values);
        if (mMirrorProxy == null || values == null) {
            return;
        }
        // Only a NetCastMirrorBean first argument triggers login; any other type is ignored.
        if (values[0] instanceof NetCastMirrorBean) {
            NetCastMirrorBean bean = (NetCastMirrorBean) values[0];
            login(bean);
        }
    }

    @Override
    public void startRender(Object cxt, OutParameters outParameters) {
        if (mMirrorProxy == null) {
            return;
        }
        // Stored so stopRender and stopServer can ignore stop requests that belong to another
        // session.
        mSession = outParameters.sessionID;
        mMirrorProxy.setMirrorPlayer(cxt, outParameters.mimeType);
        mMirrorProxy.startRender(outParameters.sessionID, outParameters.mimeType);
    }

    @Override
    public void stopRender(String sessionID, int mirrorExitTime) {
        if (mMirrorProxy == null) {
            return;
        }
        // Example: with mSession "A", stopRender("B") logs and returns; while mSession is null any
        // session ID passes.
        if (!TextUtils.equals(sessionID, mSession) && mSession != null) {
            SinkLog.e(TAG, "========= stopRender mSession not match ==========" + sessionID + " / " + mSession);
            return;
        }
        SinkLog.i(TAG, "+++++++++stopRender++++++++++++++");
        // The proxy decides whether stopping the render also ends the mirror; only then is release
        // run.
        boolean needRelease = mMirrorProxy.stopRender(sessionID, mirrorExitTime);
        if (needRelease) {
            release();
        }

    }

    @Override
    public void stopServer(Object... values) {
        if (mMirrorProxy == null || values.length <= 0) {
            return;
        }
        // A null first value ends the call after logging, before the session check.
        if (values[0] == null) {
            SinkLog.i(TAG, "+++++++++ stopServer null session ++++++++++ ");
            return;
        }
        if (!TextUtils.equals(values[0].toString(), mSession) && mSession != null) {
            SinkLog.e(TAG, "+++++++++stopServer mSession not match++++++++" + values[0].toString() + " / " + mSession);
            return;
        }
        SinkLog.i(TAG, "+++++++++ stopServer ++++++++++ ");
        // The first value is cast to String, so it is expected to be the session ID.
        logout((String) values[0]);
    }

    @Override
    public long getFrameSize(int type) {
        if (mMirrorProxy == null) {
            // -1 marks that no proxy exists.
            return -1;
        }
        return mMirrorProxy.getTransferredBytes(type);
    }

    @Override
    public String getRoomID() {
        return mRoomID;
    }

    public void setMultiChannelNet(boolean isUsedLocal) {
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "setMultiChannelNet,isUsedLocal " + isUsedLocal);
            // The flag is wrapped in a one-element Object array for the proxy call.
            mMirrorProxy.setMultiChannelNet(new Object[]{Boolean.valueOf(isUsedLocal)});
        }
    }

    public String createYimUserID() {
        // Example: app ID "123" and uid "u9" give "123_u9".
        return Session.getInstance().mAppId + "_"
                + Session.getInstance().getUid();
    }

    public void uploadLog() {
        if (mMirrorProxy == null) {
            return;
        }
        SinkLog.i(TAG, "uploadLog");
        // Uploading the log here consists only of closing the proxy's dump file.
        mMirrorProxy.closeDumpFile();
    }

    public static void setMailType(String session, boolean isMail) {
        SinkLog.i(TAG, "setMailType session:" + session);
        // true maps to 1 and false to 0; a later call for the same session overwrites the earlier
        // value.
        int value = 0;
        if (isMail) {
            value = 1;
        }
        mMailingTypeMap.put(session, value);
    }

    public static int getMailType(String session) {
        SinkLog.i(TAG, "getMailType session:" + session);
        Integer mailType = mMailingTypeMap.get(session);
        // A session never set reads as 0, the same as isMail false.
        if (mailType == null) {
            return 0;
        }
        return mailType;
    }

    public static void releaseInstance() {
        SinkLog.i(TAG, "releaseInstance");
        // Unlike release, this leaves the proxy and the init flags untouched.
        PublicCastClient.getInstance().setCloudMirrorEntrance((CloudMirrorEntrance) null);
    }

}
