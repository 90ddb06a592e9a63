/*
 * Manages a plugin-backed, room-based mirror receiver as a singleton. init creates a MirrorSupport
 * proxy, guarded by the isIniting and isInitSuccess flags that YoumeServerListener updates on
 * start, error and stop. The listener also passes each event on to the listeners registered here.
 * startServer expects a NetCastMirrorBean and joins its room through login, and stopServer leaves
 * it through logout. Render, frame-size and option queries go through the proxy and return a
 * default while it is null.
 */
package com.hpplay.sdk.sink.mirror.youme;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.mirror.IMirrorControl;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.plugin.PluginInfo;
import com.hpplay.sdk.sink.plugin.PluginManager;
import com.hpplay.sdk.sink.mirror.MirrorSupport;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.SinkUtils2;

import java.util.concurrent.CopyOnWriteArrayList;

public class YoumeEntrance implements IMirrorControl {
    private static final String TAG = "YoumeEntrance";
    private MirrorSupport mMirrorProxy;
    private static YoumeEntrance sInstance;

    private String mRoomID;
    private IRoomStatusListener mRoomStatusListener;

    /**
     * isIniting blocks a second init until a server event clears it; isInitSuccess makes a later
     * init replay onServerStart. Both are volatile because the listener writes them outside the
     * synchronized init.
     */
    volatile boolean isIniting = false;
    volatile boolean isInitSuccess = false;

    private YoumeEntrance() {

    }

    public static synchronized YoumeEntrance getInstance() {
        synchronized (YoumeEntrance.class) {
            if (sInstance == null) {
                sInstance = new YoumeEntrance();
            }
        }
        return sInstance;
    }

    /**
     * Copy-on-write list: dispatch in YoumeServerListener iterates a snapshot, so listeners may
     * add or remove themselves during dispatch without a ConcurrentModificationException.
     * Duplicates are kept, and a listener added twice is called twice.
     */
    CopyOnWriteArrayList<OnMirrorServerListener> mServerListenerList = new CopyOnWriteArrayList<OnMirrorServerListener>();

    public void setServerListener(OnMirrorServerListener listener) {
        mServerListenerList.add(listener);
        SinkLog.i(TAG, "setServerListener");
    }

    public void removeServerListener(OnMirrorServerListener servListener) {
        // The field is never reassigned, so the size check only skips the remove on an empty list
        // and logs it.
        if (mServerListenerList == null || mServerListenerList.size() < 1) {
            SinkLog.w(TAG, "removeServerListener,value is invalid");
            return;
        }
        mServerListenerList.remove(servListener);
    }

    public void removeAllServerListener() {
        SinkLog.i(TAG, "removeAllServerListener");
        if (mServerListenerList != null) {
            mServerListenerList.clear();
        }
    }

    @Override
    public synchronized boolean load(Context mContext) {
        boolean ret = false;
        if (PluginManager.getInstance().loadPlugin("PLUGIN_MIRROR", "YOUMI") != null) {
            ret = true;
        } else {
            PluginInfo info = PluginManager.getInstance().getPluginInfo("PLUGIN_MIRROR", "YOUMI");
            if (info == null) {
                ret = false;
            } else {
                SinkLog.i(TAG, "loadPlugin ");
                ret = PluginManager.getInstance().addPlugin(info);
            }
        }
        return ret;
    }

    @Override
    public synchronized void init(Context context, String libDir) {
        // Both guards run under the instance lock. For example, a first call sets isIniting and a
        // second call before any server event returns at once. After onServerStart clears
        // isIniting and sets isInitSuccess, a third call sets isIniting again and then replays
        // onServerStart, which clears it.
        if (isIniting) {
            SinkLog.w(TAG, "init ignore, is initing");
            return;
        } else {
            SinkLog.w(TAG, "init,1");
            isIniting = true;
        }
        if (isInitSuccess) {
            SinkLog.w(TAG, "init ignore, already inited");
            if (mServerListener != null) {
                mServerListener.onServerStart();
            }
            return;
        } else {
            SinkLog.w(TAG, "init,2");
        }
        mMirrorProxy = new MirrorSupport(context, "PLUGIN_MIRROR", "YOUMI");
        mMirrorProxy.setServerListener(mServerListener);
        mMirrorProxy.setAuthSdkDomainType(new Object[]{SinkUtils2.getAuthorServerType()});
        mMirrorProxy.initWithContext(context, libDir);
    }

    public String createYimUserID(Context context) {
        // Joins pendingUrl and uid with an underscore; for example, a pendingUrl of "abc" and a
        // uid of "42" give "abc_42".
        String userID = SessionManager.getInstance().pendingUrl + "_" + SessionManager.getInstance().getUid();
        return userID;
    }

    public void login(NetCastMirrorBean netCastMirrorBean) {
        // Needs an initialised proxy and a bean with a non-empty room id; any other input is
        // logged and ignored.
        if (mMirrorProxy == null || netCastMirrorBean == null || TextUtils.isEmpty(netCastMirrorBean.roomid)) {
            SinkLog.w(TAG, "login,value is invalid");
            return;
        }
        mRoomID = netCastMirrorBean.roomid;
        // Outside a meeting, the bean's userID is overwritten with the generated id, which changes
        // the caller's bean; in a meeting the supplied id is kept.
        if (!netCastMirrorBean.isMeeting) {
            netCastMirrorBean.userID = createYimUserID(SinkUtils.getApplication());
        }
        SinkLog.i(TAG, "login,roomID : " + netCastMirrorBean.roomid
                + " isMeeting: " + netCastMirrorBean.isMeeting + " userID："
                + netCastMirrorBean.userID + " sourceUserID:" + netCastMirrorBean.sourceUserID);
        // Null or empty user ids are passed as empty strings.
        mMirrorProxy.joinRoom(netCastMirrorBean.roomid, netCastMirrorBean.isMeeting,
                TextUtils.isEmpty(netCastMirrorBean.userID) ? "" : netCastMirrorBean.userID,
                TextUtils.isEmpty(netCastMirrorBean.sourceUserID) ? "" : netCastMirrorBean.sourceUserID,
                netCastMirrorBean.isWaitingCloudMirror);
        // Session info is set after joinRoom, from the same bean.
        mMirrorProxy.setSessionInfo(netCastMirrorBean.uri, netCastMirrorBean.suid, netCastMirrorBean.ms);
    }

    public void logout() {
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "logout");
            mMirrorProxy.stopServer();
        }
    }

    @Override
    public void startServer(Object... value) {
        SinkLog.w(TAG, "startServer mMirrorProxy:" + mMirrorProxy + ", values:" + value);
        // Only the first argument is used, and it must be a NetCastMirrorBean; any other input is
        // ignored without error.
        if (mMirrorProxy == null || value == null || value.length == 0 || !(value[0] instanceof NetCastMirrorBean)) {
            return;
        }
        login((NetCastMirrorBean) value[0]);
    }


    @Override
    public void startRender(Object surface, OutParameters outParameters) {
        if (mMirrorProxy != null) {
            mMirrorProxy.setMirrorPlayer(surface, outParameters.mimeType);
            mMirrorProxy.startRender(outParameters.sessionID, outParameters.mimeType);
        }
    }

    @Override
    public void stopRender(String sessionID, int mimeType) {
        if (mMirrorProxy != null) {
            mMirrorProxy.stopRender(sessionID, mimeType);
        }
    }

    @Override
    public void stopServer(Object... value) {
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "stopServer");
            logout();
        }
    }


    private OnMirrorServerListener mServerListener = new YoumeServerListener(this);

    @Override
    public long getFrameSize(int mimeType) {
        // Returns -1, not 0, when no proxy exists.
        long byteCnt = -1;
        if (mMirrorProxy == null) {
            return byteCnt;
        }
        byteCnt = mMirrorProxy.getByteCount(mimeType);
        return byteCnt;
    }

    @Override
    public String getRoomID() {
        return mRoomID;
    }

    public void setMultiChannelNet(boolean isUsedLocal) {
        if (mMirrorProxy != null) {
            SinkLog.i(TAG, "setMultiChannelNet,isUsedLocal " + isUsedLocal);
            mMirrorProxy.setMultiChannelNet2(new Object[]{isUsedLocal});
        }
    }

    public boolean isYimMeeting() {
        if (mMirrorProxy == null) {
            return false;
        }
        // Asks the proxy for option 50001 and treats a null or non-Boolean answer as not a
        // meeting.
        Object proxy = mMirrorProxy.getOption(mMirrorProxy.createOptionParameter(50001));
        if (proxy == null || !(proxy instanceof Boolean)) {
            return false;
        }
        return (boolean) proxy;
    }

    public IRoomStatusListener getRoomStatusListener() {
        return mRoomStatusListener;
    }

    @Override
    public void release() {
        // Resets both init flags so the next init builds a new proxy; the old reference stays set
        // until then.
        if (mMirrorProxy != null) {
            isIniting = false;
            isInitSuccess = false;
            mMirrorProxy.release();
        }
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
