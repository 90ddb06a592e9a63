/*
 * Base for cloud mirroring entrances that drive a MirrorSupport proxy held in mMirrorProxy; nearly
 * every method does nothing while that proxy is null. startServer hands a NetCastMirrorBean to
 * login, which records the room id, fills in a generated user id outside meetings and passes
 * connection parameters and credentials to the proxy. startRender remembers the session and
 * attaches the surface. stopRender and stopServer act only for that session, or for any session
 * when none is recorded, and end in release or logout. Server callbacks arrive through a relay
 * that updates the volatile init flags before notifying every registered listener.
 */
package com.hpplay.sdk.sink.mirror;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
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

    private String mSession;

    public MirrorSupport mMirrorProxy;

    /**
     * Cleared by release and by every relay callback.
     */
    public volatile boolean isIniting = false;

    /**
     * True only from onServerStart until the next error, stop or release.
     */
    public volatile boolean isInitSuccess = false;

    /**
     * Copy-on-write, so the relay can iterate while listeners are added or removed; duplicates are
     * kept, and a listener added twice is notified twice.
     */
    public CopyOnWriteArrayList<OnMirrorServerListener> mServerListenerList = new CopyOnWriteArrayList<>();

    /**
     * Given to the support library; it fans start, error and stop out to every registered listener
     * after updating the init flags (ServerListenerRelay).
     */
    public OnMirrorServerListener mServerListener = new ServerListenerRelay(this);

    /**
     * 按session记录的邮寄类型
     */
    private static Map<String, Integer> mMailingTypeMap = new HashMap<>(1);

    /**
     * 导入最外层播放器的回调接口
     *
     * @param serverListener
     */
    public void setServerListener(OnMirrorServerListener serverListener) {
        mServerListenerList.add(serverListener);
        SinkLog.i(TAG, "setServerListener");
    }

    public void setOnErrorListener(IPlayer.OnErrorListener onErrorListener) {
        if (mMirrorProxy == null) {
            return;
        }
        mMirrorProxy.setOnErrorListener(onErrorListener);
        SinkLog.i(TAG, "setOnErrorListener");
    }

    /**
     * 删除用于最外层播放器的回调接口
     *
     * @param serverListener
     */
    public void removeServerListener(OnMirrorServerListener serverListener) {

        if (mServerListenerList == null || mServerListenerList.size() < 1) {
            SinkLog.w(TAG, "removeServerListener,value is invalid");
            return;
        }

        // Removing a listener that was never registered leaves the list unchanged.
        mServerListenerList.remove(serverListener);
    }

    /**
     * 删除所有用于最外层播放器的回调接口
     */
    public void removeAllServerListener() {
        SinkLog.i(TAG, "removeAllServerListener");
        if (mServerListenerList != null) {
            mServerListenerList.clear();
        }
    }

    /**
     * 释放镜像服务
     */
    @Override
    public void release() {
        // Without a proxy nothing is reset, neither the init flags nor the registration with
        // PublicCastClient.
        if (mMirrorProxy == null) {
            return;
        }
        SinkLog.i(TAG, "release");
        isIniting = false;
        isInitSuccess = false;
        mMirrorProxy.release();
        // Unregisters from the PublicCastClient singleton only after the proxy has been released.
        PublicCastClient.getInstance().setCloudMirrorEntrance(null);
    }

    /**
     * 获取投屏过程中的session字段
     */
    public String getSession() {
        return mSession;
    }

    public void login(NetCastMirrorBean netCastMirrorBean) {

        if (mMirrorProxy == null
                || netCastMirrorBean == null
                || TextUtils.isEmpty(netCastMirrorBean.roomid)) {
            SinkLog.w(TAG, "login,value is invalid");
            return;
        }
        // Stored before the proxy is called, so getRoomID reports the last login that passed the
        // checks even if the proxy login then fails.
        mRoomID = netCastMirrorBean.roomid;
        if (!netCastMirrorBean.isMeeting)
            netCastMirrorBean.userID = createYimUserID();
        SinkLog.i(TAG, "login,roomID : " + netCastMirrorBean.roomid + " isMeeting: " + netCastMirrorBean.isMeeting + " userID："
                + netCastMirrorBean.userID + " sourceUserID:" + netCastMirrorBean.sourceUserID);
        // Connection parameters are set on the proxy before login is called.
        mMirrorProxy.setConnectParams(netCastMirrorBean.uri, netCastMirrorBean.suid, netCastMirrorBean.ms, netCastMirrorBean.sid);
        // Null or empty user ids are passed to the proxy as empty strings.
        mMirrorProxy.login(netCastMirrorBean.roomid, netCastMirrorBean.isMeeting, TextUtils.isEmpty(netCastMirrorBean.userID) ? "" : netCastMirrorBean.userID, (!TextUtils.isEmpty(netCastMirrorBean.sourceUserID)) ? netCastMirrorBean.sourceUserID : "", netCastMirrorBean.isWaitingCloudMirror, netCastMirrorBean.token, netCastMirrorBean.neteaseUid);

    }

    public void logout(String session) {
        if (mMirrorProxy == null) {
            return;
        }
        mMirrorProxy.logout(session);
    }

    @Override
    public void startServer(Object... args) {
        SinkLog.w(TAG, "startServer mMirrorProxy:" + mMirrorProxy + ", values:" + args);
        if (mMirrorProxy == null) {
            return;
        }

        // Only the first argument is read; anything other than a NetCastMirrorBean in that slot is
        // silently ignored.
        if (args != null && args.length >= 1 && args[0] instanceof NetCastMirrorBean) {
            login((NetCastMirrorBean) args[0]);
        }

    }

    @Override
    public void startRender(Object surface, OutParameters outParameters) {
        if (mMirrorProxy == null) {
            return;
        }
        // This session becomes the one that later stopRender and stopServer calls are compared
        // with.
        mSession = outParameters.sessionID;
        mMirrorProxy.setSurface(surface, outParameters.mimeType);
        mMirrorProxy.startRender(outParameters.sessionID, outParameters.mimeType);
    }

    @Override
    public void stopRender(String session, int reason) {
        if (mMirrorProxy == null) {
            return;
        }
        // A mismatch is rejected only when a session has been recorded; for example mSession "s1"
        // and session "s2" return early, but with mSession null any session gets through.
        if ((!TextUtils.equals(session, mSession)) && (mSession != null)) {
            SinkLog.w(TAG, "========= stopRender mSession not match ==========" + session + " / " + mSession);
            return;
        }
        SinkLog.i(TAG, "+++++++++stopRender++++++++++++++");
        // The proxy's boolean result decides whether the whole entrance is released, which also
        // clears the init flags.
        if (mMirrorProxy.stopRender(session, reason)) {
            release();
        }
    }

    @Override
    public void stopServer(Object... args) {
        if (mMirrorProxy == null) {
            return;
        }
        // With no arguments nothing happens, and a null first argument only logs.
        if (args.length > 0) {
            if (args[0] == null) {
                SinkLog.i(TAG, "+++++++++ stopServer null session ++++++++++ ");
                return;
            }
            // Applies the same session-matching rule as stopRender, using the argument's string
            // form.
            if ((!TextUtils.equals(args[0].toString(), mSession)) && (mSession != null)) {
                SinkLog.w(TAG, "+++++++++stopServer mSession not match++++++++" + args[0].toString() + " / " + mSession);
                return;
            }
            SinkLog.i(TAG, "+++++++++ stopServer ++++++++++ ");
            logout((String) args[0]);
        }
    }

    @Override
    public long getFrameSize(int type) {
        if (mMirrorProxy == null) {
            // -1 signals that there is no proxy.
            return -1;
        }
        return mMirrorProxy.getFrameSize(type);
    }

    public String mRoomID;


    @Override
    public String getRoomID() {
        return mRoomID;
    }

    /**
     * 设置是否使用本地多通道网络
     *
     * @param isUsedLocal
     */
    public void setMultiChannelNet(boolean isUsedLocal) {
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "setMultiChannelNet,isUsedLocal " + isUsedLocal);
            // The flag is wrapped in a one-element Object array for the proxy call.
            mMirrorProxy.setMultiChannelNet(new Object[]{isUsedLocal});
        }
    }

    /**
     * 创建用于云镜像时的userID
     *
     * @return userID
     */
    public String createYimUserID() {
        // Joins the session's app id and uid with an underscore.
        return Session.getInstance().mAppId + "_" + Session.getInstance().getUid();
    }


    /**
     * upload mirror logs
     */
    public void uploadLog() {
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "uploadLog");
            mMirrorProxy.uploadLog();
        }
    }

    /**
     * 记录session对应的邮寄类型，true记为1，否则记为0
     */
    public static void setMailType(String session, boolean mailingType) {
        SinkLog.i(TAG, "setMailType session:" + session);
        // A later call for the same session replaces the earlier flag.
        mMailingTypeMap.put(session, mailingType ? 1 : 0);
    }

    /**
     * 获取session对应的邮寄类型，未设置时返回0
     */
    public static int getMailType(String session) {
        SinkLog.i(TAG, "getMailType session:" + session);
        Integer mailType = mMailingTypeMap.get(session);
        if (mailType == null) {
            return 0;
        }
        return mailType;
    }

    /**
     * 获取房间信息
     */
    public String getRoomInfo() {
        if (mMirrorProxy != null) {
            return mMirrorProxy.getRoomInfo();
        }
        // Returns an empty string rather than null when there is no proxy.
        return "";
    }

    @Override
    public abstract boolean load(Context context);

    @Override
    public abstract void init(Context context, String uid, int channel);

    /**
     * Only unregisters from PublicCastClient; the proxy and the init flags are left untouched.
     */
    public static void releaseInstance() {
        SinkLog.i(TAG, "releaseInstance");
        PublicCastClient.getInstance().setCloudMirrorEntrance(null);
    }

    /**
     * Each callback first clears isIniting, then sets isInitSuccess, then notifies the listeners
     * in the order they were registered.
     */
    private static class ServerListenerRelay implements OnMirrorServerListener {
        final CloudMirrorEntrance entrance;

        ServerListenerRelay(CloudMirrorEntrance entrance) {
            this.entrance = entrance;
        }

        @Override
        public void onServerStart() {
            this.entrance.isIniting = false;
            this.entrance.isInitSuccess = true;
            // The flags change before any listener runs, so a listener that reads isInitSuccess
            // already sees the new value.
            for (OnMirrorServerListener listener : this.entrance.mServerListenerList) {
                listener.onServerStart();
            }
        }

        @Override
        public void onServerError(int error) {
            this.entrance.isIniting = false;
            this.entrance.isInitSuccess = false;
            for (OnMirrorServerListener listener : this.entrance.mServerListenerList) {
                listener.onServerError(error);
            }
        }

        @Override
        public void onServerStop() {
            this.entrance.isIniting = false;
            this.entrance.isInitSuccess = false;
            for (OnMirrorServerListener listener : this.entrance.mServerListenerList) {
                listener.onServerStop();
            }
        }
    }
}
