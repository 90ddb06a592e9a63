/*
 * Connects the sink to a cloud IM channel and handles cast traffic in both directions over it.
 * connect() builds a capability JSON and opens IMEntrance with mLMsgReceiver attached. Each
 * incoming operation message is split into a hex action code and a body, then routed by
 * handleCastMsg to the URL-push, cloud-mirror, playback-control, rights, harassment-check and
 * hotel handlers. Connect, push and mirror messages fill mSourceSUMap, mSourceUserMap and
 * mCastMap, and the send* methods read those maps to address status, pass-through and service
 * replies back to the right source through sendIMMsg. Mirror casts go through startCast, which
 * swaps the shared mCloudMirrorEntrance and waits for its server-start callback before handing the
 * stored message to the registered listener.
 */
package com.hpplay.sdk.sink.cloud;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.imsdk.IMConnectBean;
import com.hpplay.imsdk.IMEntrance;
import com.hpplay.imsdk.OnConnectServerListener;
import com.hpplay.imsdk.OnReceiveMessageListener;
import com.hpplay.logwriter.LogWriter;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IMMsgBean;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.bean.cloud.CIBNHeatBean;
import com.hpplay.sdk.sink.bean.cloud.CapbilityBean;
import com.hpplay.sdk.sink.bean.cloud.IMUploadLogBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastCommandBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastControlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastMirrorBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastStatusBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUrlBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.NetPassBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.business.preempt.HarassControllerManager;
import com.hpplay.sdk.sink.business.preempt.PreemptProcessor;
import com.hpplay.sdk.sink.business.rights.HotelDirectionRightsManager;
import com.hpplay.sdk.sink.business.view.VipAuthWebView;
import com.hpplay.sdk.sink.common.datareport.ImEventReporter;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.feature.CastReadyBean;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.mirror.OnMirrorServerListener;
import com.hpplay.sdk.sink.mirror.lertc.LeRTCEntrance;
import com.hpplay.sdk.sink.mirror.ne.NeEntrance;
import com.hpplay.sdk.sink.mirror.trtc.TrtcEntrance;
import com.hpplay.sdk.sink.mirror.zego.ZegoEntrance;
import com.hpplay.sdk.sink.pass.NetCastPassSender;
import com.hpplay.sdk.sink.pass.PassBean;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.pincode.bean.DataBean;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;
import com.hpplay.sdk.sink.rights.EnterpriseAuthManager;
import com.hpplay.sdk.sink.rights.VideoRightsManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.rights.bean.NetVipAuthBean;
import com.hpplay.sdk.sink.rights.bean.VipCompanyRightBean;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.PluginDownLoader;
import com.hpplay.sdk.sink.support.plugin.PluginPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Encode;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.MacUtil;
import com.hpplay.sdk.sink.util.MultiChannel;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ToastUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lazily created singleton. Only startCast and the two mirror-entrance accessors synchronize on
 * the instance. The maps below are plain HashMaps, written from IM callbacks and AsyncManager
 * runnables.
 */
public class PublicCastClient {
    private static final String TAG = "IM_PublicCastClient";
    /**
     * Action codes are compared against the hex prefix parsed in onOperationMsg. The same codes
     * serve as the opt of outgoing messages; for example, every start, pause, stop, error and
     * position report goes out as ACTION_PLAY_STATUS.
     */
    private static final int ACTION_PUSH = 0x20001FF; //推送投屏消息
    private static final int ACTION_MIRROR = 0x20002FF; //镜像投屏消息
    private static final int ACTION_PLAY_CONTROL = 0x20004FF; //播放控制消息
    private static final int ACTION_PLAY_STATUS = 0x20003FF; //播放状态消息
    private static final int ACTION_AUTHORIZED = 0x20013FF; //推送授权信息
    private static final int ACTION_CAST_CONTROL = 0x20014FF;
    private static final int ACTION_PASS = 0x20017FF;//透传消息
    private static final int ACTION_VIP_AUTH = 0x20018FF;
    private static final int ACTION_SINK_SERVICE_MESSAGE = 0x20035FF;
    private static final int ACTION_CONNECT = 0x20005FF; //用户连接消息
    private static final int ACTION_DISCONNECT = 0x20038FF; //用户离开消息
    private static final int ACTION_ELECTRONIC = 0x20019FF;
    private static final int ACTION_UPDATE_SWITCH = 0x20006FF;
    private static final int ACTION_USER_LOGIN = 0x20020FF;
    private static final int ACTION_USER_PROHIBITED = 0x200201FF;//群禁言
    private static final int ACTION_STOP_PLAY = 0x20025FF;//停止播放消息
    private static final int ACTION_UPLOAD_LOG = 0x20030FF;//关联错误日志查询上报
    private static final int MSG_CLOUD_MIRROR = 1;
    private static final int ACTION_CONNECT_MESSAGE = 0x20007FF;//自定义连接消息
    private static final int ACTION_DEVICE_RIGHTS_UPDATE = 0x20036FF;//更新设备权益
    private static final int ACTION_COMPANY_RIGHTS = 0x20031FF;//获取商家用户权益
    private static final int ACTION_PUSH_LIST = 0x20037FF;//推送播放列表

    private static final int ACTION_MSG_P2P = 0x20058FF;//点对点消息

    private static final int ACTION_RECOGNITION = 0x20048FF;//人脸识别消息
    /**
     * This value falls inside the ACTION_APP_MSG_START..ACTION_APP_MSG_END range, so it reaches
     * the default branch of handleCastMsg, which tests for it before falling back to the generic
     * IM message callback.
     */
    public static final int ACTION_RECOGNITION_TEMP = 0x30015FF;//人脸识别消息临时定义

    public static final int ACTION_TOUCH_RC_MESSAGE = 0x20034FF;//触摸遥控消息

    private static final int ACTION_MEETING_CONNECT = 0x21007FF;//会议连接消息

    @Deprecated
    private static final int ACTION_3RD_MONITOR = 0x20015FF;//三方监播消息

    /**
     * Inclusive range. An action inside it that has no explicit case is forwarded to Session's
     * mIMMsgCallback with its opt and raw body.
     */
    private static final int ACTION_APP_MSG_START = 0x30000FF;//业务消息起始
    private static final int ACTION_APP_MSG_END = 0x4FFFFFF;//业务消息结束

    private static final int ACTION_HARASS_PIC_ENSURE = 0x20053FF;//骚扰确认
    private static final int ACTION_HARASS_PIC_CANCEL = 0x20054FF;//骚扰取消
    private static final int ACTION_HOTEL_RIGHT_NOTIFY = 0x20021FF;//酒店续费成功提示
    private static final int ACTION_HOTEL_NOTIFY_TV_GENERAL_MSG = 0x20062FF;//酒店电视通用消息


    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static PublicCastClient instance;
    private IMEntrance mIMEntrance;
    OnReceivePublicCastListener mPublicCastListener;
    Context mContext;
    private volatile static String mIMRoot;
    /**
     * Time of the last connect() call that passed all of its guards. It is compared with the
     * current time to skip a repeat call within 1000 ms.
     */
    private static volatile long mImConnectTime;
    /**
     * Room id of the last mirror cast that passed startCast's early checks. A mirror message for
     * the same room is ignored until disconnect() clears this field.
     */
    private volatile static String mLastRoomID;
    /**
     * Maps session id to source uid. Connect, push and mirror messages fill it. sendMsg resolves
     * its target here, so a session that was never recorded cannot be answered.
     */
    Map<String, String> mSourceSUMap = new HashMap<String, String>();
    /**
     * Maps source uid to the user bean from connect messages. sendPass requires an entry here, and
     * a disconnect message looks its user up here.
     */
    Map<String, NetCastUserBean> mSourceUserMap = new HashMap<String, NetCastUserBean>();
    /**
     * Media durations in milliseconds by session id, stored by sendDuration and read by
     * sendPosition.
     */
    private Map<String, Integer> mDurationMap = new HashMap<String, Integer>();
    /**
     * URL cast beans by session id. This map only supplies the uri field of outgoing status
     * messages when the caller gives none.
     */
    private Map<String, NetCastUrlBean> mCastMap = new HashMap<String, NetCastUrlBean>();
    private NetCastPassSender mNetCastPassSender;
    /**
     * Counts sendPosition calls so that only every third one is sent. sendStart resets it to 0.
     */
    private int mPositionCount = 0;
    /**
     * Set by sendPause and cleared by sendStart. While it is true, sendPosition sends nothing.
     */
    private boolean isVideoPaused = false;
    /**
     * Start time of IM connection timing. reportConnectEnd does nothing while it is 0.
     */
    private static long mConnectTime;

    private PublicCastClient(Context context) {
        mIMEntrance = IMEntrance.getInstance();
        mContext = context;
        mNetCastPassSender = new NetCastPassSender(mContext);
    }

    /**
     * Shows a long toast with the expiry time only when type is 1 and expireTime is non-empty.
     * Malformed JSON is swallowed, so nothing is shown.
     */
    public void parseHotelRightMsg(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(message);
            int type = obj.optInt("type");
            String expireTime = obj.optString("expireTime");
            if (type == 1 && !TextUtils.isEmpty(expireTime)) {
                // The toast is posted to the main looper so it is shown from the main thread,
                // whichever thread delivered the IM message.
                new LBHandler(Looper.getMainLooper(), TAG).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(Utils.getApplication(), "兑换成功，投屏权益" + expireTime + "后过期", Toast.LENGTH_LONG);
                    }
                });
            }
        } catch (Exception e) {

        }
    }


    /**
     * Sends a point-to-point reply straight through IMEntrance as ACTION_MSG_P2P. Unlike sendIMMsg
     * it adds no trace id, and its result is only logged. The P2P handler calls it with empty
     * content when LeRTC P2P is not supported.
     */
    public void sendAnswer(String content, String sourceUid, String deviceId){
        mIMEntrance.sendSingleMsg(ACTION_MSG_P2P, content, sourceUid, deviceId, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                SinkLog.w(TAG, "sendSingleMsg to " + sourceUid+" / " + deviceId +" result:"+asyncHttpParameter.out.result);
            }
        });
    }

    /**
     * Declines a mirror cast that was held back by the cast-ready callback by sending stop type
     * "4". sendStop finds the source through mSourceSUMap, which the ACTION_MIRROR handler filled
     * before the callback ran.
     */
    public void stopCastAfterReady(NetCastMirrorBean mirrorBean) {
        SinkLog.i(TAG, "stopCastAfterReady...");
        sendStop(mirrorBean.sid, mirrorBean.uri, "4");
    }

    /**
     * Starts a cloud mirror cast. First it rejects forbidden casts (stop type "3"), repeats of the
     * last room and a mirror so that is not ready yet. Then it records the room, tears down or
     * keeps the previous entrance, builds a new entrance from pol and loads it, and reports stop
     * type "1" on failure. Finally it registers the one-shot server listener, reports the receive,
     * inits the entrance and notifies the cloud mirror callback. It is synchronized so two mirror
     * messages cannot swap mCloudMirrorEntrance at once.
     */
    public synchronized void startCast(final NetCastMirrorBean mirrorBean) {
        if (BuFeature.forbiddenCast(mContext, "", 103) != 0) {
            SinkLog.w(TAG, "onMsg mirror forbiddenCast");
            sendStop(mirrorBean.sid, mirrorBean.uri, "3");
            return;
        }
        // The ACTION_MIRROR handler rejects an empty roomid before reaching here. A public caller
        // must also pass a non-null roomid.
        if (mirrorBean.roomid.equalsIgnoreCase(mLastRoomID)) {
            SinkLog.w(TAG, "ACTION_MIRROR,the same roomID");
            return;
        }
        // Returns before mLastRoomID is set, so a later message for the same room is still
        // accepted once the plugin is available.
        if (!PluginDownLoader.getInstance().supportMirrorDeskByOutsideSo("mirror_so",mirrorBean.suid,mirrorBean.sid,true)) {
            SinkLog.w(TAG, "onMsg mirror,outside so is downloading");
            return;
        }
        mLastRoomID = mirrorBean.roomid;
        if (mCloudMirrorEntrance != null) {
            OutParameters currentCastInfo = UILife.getInstance().getCurrentPlayerInfo();
            String oldRoomId = mCloudMirrorEntrance.getRoomID();
            OutParameters currentPlayerInfo = UILife.getInstance().getCurrentPlayerInfo();
            // If the current player is already a cloud mirror, multi-channel is supported and the
            // new room equals the running entrance's room, the entrance keeps running so the new
            // channel joins it. Otherwise the current render is stopped, or the entrance is
            // released when nothing is playing.
            if (currentPlayerInfo != null
                    && currentPlayerInfo.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                    && MultiChannel.isSupportMultiChannel()
                    && TextUtils.equals(mirrorBean.roomid, oldRoomId)) {
                //多通道加入房间时不需要stop
            } else if (currentCastInfo != null) {
                SinkLog.w(TAG, "+++++stopRender+++++++++");
                mCloudMirrorEntrance.stopRender(currentCastInfo.sessionID, currentCastInfo.mimeType);
            } else {
                SinkLog.w(TAG, "+++++release+++++++++");
                mCloudMirrorEntrance.release();
            }
        } else {
            SinkLog.w(TAG, "CloudMirrorEntrance is null...");
        }
        SinkLog.online(TAG, "ACTION_MIRROR start +++++++++++++++++++++++++pol : " + mirrorBean.pol);
        ReverseManager.getInstance().setReverseChannel(mirrorBean.suid, mirrorBean.rc_channel);
        // pol selects the entrance and the plugin id reported below: "1" gives TrtcEntrance and 5,
        // "5" gives ZegoEntrance and 3, "6" gives NeEntrance and 4, and "7" gives LeRTCEntrance
        // and 0. Any other value only logs and leaves the previous instance in
        // mCloudMirrorEntrance.
        String mirrorType = mirrorBean.pol;
        int pluginId = 0;
        if (POL_TRTC_SUPPORT.equalsIgnoreCase(mirrorType)) {
            mCloudMirrorEntrance = new TrtcEntrance();
            pluginId = 5;
        } else if (POL_ZEGO_SUPPORT.equalsIgnoreCase(mirrorType)) {
            mCloudMirrorEntrance = new ZegoEntrance();
            pluginId = 3;
        } else if (POL_NE_SUPPORT.equals(mirrorType)) {
            mCloudMirrorEntrance = new NeEntrance();
            pluginId = 4;
        } else if (POL_LERTC_P2P_SUPPORT.equalsIgnoreCase(mirrorType)) {
            mCloudMirrorEntrance = new LeRTCEntrance();
        } else {
            SinkLog.w(TAG, "ACTION_MIRROR,start invalid mirrorType");
        }
        // Every failure path here sends stop type "1" when a session id exists. mLastRoomID stays
        // set, so a resend for the same room returns at the room check until disconnect() clears
        // it.
        if (!BuFeature.isSupportCloudMirror(mirrorType) || mCloudMirrorEntrance == null || !mCloudMirrorEntrance.load(mContext)) {
            SinkLog.w(TAG, "not support YouMe or load YouMe fail");
            if (!TextUtils.isEmpty(mirrorBean.sid)) {
                sendStop(mirrorBean.sid, mirrorBean.uri, "1");
            }
            SinkLog.online(TAG, "ACTION_MIRROR end");
            return;
        }
        // mMirrorMsg holds the raw mirror JSON stored by the ACTION_MIRROR handler. onServerStart
        // replays it through handleMirrorCast, and onServerError re-parses it to send a stop.
        mMirrorMsg = mirrorBean.msg;
        // The listener is removed before it is set, so an entrance reused from an earlier cast
        // does not hold it twice.
        mCloudMirrorEntrance.removeServerListener(mMirrorServerListener);
        mCloudMirrorEntrance.setServerListener(mMirrorServerListener);
        // 200 is the source device type used when no connected user with an app_id is known for
        // suid. Otherwise Utils.getDeviceType maps that user's app_id.
        int fromType = 200;
        if (mSourceUserMap != null) {
            NetCastUserBean sourceBean = getUserBeanByUid(mirrorBean.suid);
            if (sourceBean != null && !TextUtils.isEmpty(sourceBean.app_id)) {
                fromType = Utils.getDeviceType(sourceBean.app_id);
            }
        }
        try {
            // The receive is reported to the bridge dispatcher with realSessionID taken from ms.
            // Exceptions are logged so entrance init below still runs.
            OutParameters outParameters = new OutParameters();
            outParameters.sessionID = mirrorBean.sid;
            outParameters.urlID = mirrorBean.uri;
            outParameters.castType = Bridge.CASTTYPE_MIRROR;
            outParameters.mimeType = Bridge.MIMETYPE_VIDEO;
            outParameters.protocol = Bridge.PROTOCOL_CLOUD_MIRROR;
            outParameters.plugin = pluginId;
            outParameters.sourceUid = mirrorBean.suid;

            outParameters.realSessionID = mirrorBean.ms;
            outParameters.sourceDeviceType = fromType;
            BridgeContext.getInstance().bridge.getDispatcher().reportReceive(outParameters);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        try {
            mCloudMirrorEntrance.init(mContext, PluginPath.getSplitSoPluginPath("mirror_so"), fromType);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "ACTION_MIRROR,mirrorBean.cuid:" + mirrorBean.suid + ", appid:" + mirrorBean.app_id + ", sourceDeviceType:" + fromType);
        // The cloud mirror callback gets a PassBean whose passSessionID is the source uid, whose
        // msgID is the session id and whose in.sourceAppID is the message's app_id.
        if (Session.getInstance().mICloudMirrorCallback != null) {
            PassBean passBean = new PassBean();
            passBean.passSessionID = mirrorBean.suid;
            passBean.msgID = mirrorBean.sid;
            passBean.in = new PassBean.In();
            passBean.in.sourceAppID = mirrorBean.app_id;
            Session.getInstance().mICloudMirrorCallback.onReceiveMessage(passBean);
        }
        SinkLog.online(TAG, "ACTION_MIRROR end");
    }

    /**
     * Runs startCast on an AsyncManager worker and logs any exception so it does not escape the
     * runnable. The ACTION_MIRROR handler calls this when the cast-ready callback does not claim
     * the cast with 501.
     */
    public void startCastAfterReady(final NetCastMirrorBean mirrorBean) {
        AsyncManager.getInstance().exeRunnable("stCstAfRad", new Runnable() {
            @Override
            public void run() {
                SinkLog.online(TAG, "startCastAfterReady...");
                try {
                    startCast(mirrorBean);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }, null);
    }

    /**
     * Decodes the push (including AES-encrypted bodies) and applies head and tail durations. The
     * "set-playlist" prop_type goes through the full URL-cast path, which records the maps and
     * notifies the listener. Any other prop_type only updates the menu playlist of the current
     * PlayController, and is dropped when there is none.
     */
    final void handlePushList(String message) {
        NetCastUrlBean netCastUrlBean = processPushMsg(message);
        SinkLog.i(TAG, "handlePushList netCastUrlBean:" + netCastUrlBean);
        if (netCastUrlBean == null) {
            return;
        }
        PlayerSetting.getInstance().setVideoBeginAndEnd(netCastUrlBean.uri, netCastUrlBean.headDuration, netCastUrlBean.tailDuration);
        if ("set-playlist".equals(netCastUrlBean.prop_type)) {
            processPushMsg(netCastUrlBean);
        } else {
            PlayController playController = UILife.getInstance().getPlayController();
            if (playController == null) {
                return;
            }
            playController.updateMenuPlayList(netCastUrlBean.prop_type, netCastUrlBean.playlist);
        }
    }

    /**
     * Called from onServerStart with the stored raw message. It re-parses that message, applies
     * the same csid substitution as the ACTION_MIRROR handler, and hands the bean to the listener.
     */
    final void handleMirrorCast(String message) {
        NetCastMirrorBean mirrorBean = JsonWrapper.fromJson(message, NetCastMirrorBean.class);
        if (mirrorBean == null) {
            SinkLog.w(TAG, "msg cloud mirror,value is invalid");
            return;
        }
        if (!TextUtils.isEmpty(mirrorBean.csid)) {
            // csid, when present, replaces sid
            mirrorBean.sid = mirrorBean.csid;
        }
        SinkLog.w(TAG, "msg cloud mirror, roomid:" + mirrorBean.roomid);
        if (mPublicCastListener != null) {
            mPublicCastListener.onReceiveMirrorCast(mirrorBean);
        }
    }

    /**
     * Returns null when parsing fails or no listener is set, so a push with no listener is dropped
     * entirely. The pass content pc is processed from the outer message before the encryption
     * check. For an encrypted push the bean returned is the one parsed from the decrypted sbody,
     * so fields of the outer message are not carried into it.
     */
    private NetCastUrlBean processPushMsg(String message) {
        SinkLog.i(TAG, "processPushMsg ");
        NetCastUrlBean urlBean = NetCastUrlBean.formJSON(message);
        if (urlBean == null || mPublicCastListener == null) {
            SinkLog.i(TAG, "urlBean is null or listener is null");
            return null;
        }
        if (TextUtils.isEmpty(urlBean.pc)) {
            SinkLog.i(TAG, "onMsg Pass content is empty");
        } else {
            processPassMsg(urlBean.pc);
        }
        if (urlBean.isEncrypt()) {
            SinkLog.i(TAG, "onMsg aes encrypt");
            if (TextUtils.isEmpty(urlBean.sbody)) {
                SinkLog.i(TAG, "url push encrypt error:sbody is empty");
                return null;
            }
            String data = decodeAesData(urlBean.sbody);
            if (TextUtils.isEmpty(data)) {
                SinkLog.i(TAG, "url push encrypt error:data is empty");
                return null;
            }
            return JsonWrapper.fromJson(data, NetCastUrlBean.class);
        }
        SinkLog.i(TAG, "onMsg not encrypt");
        return urlBean;
    }

    /**
     * Entrance of the current or last mirror cast. startCast replaces it, and the synchronized
     * accessors below share the instance lock with startCast.
     */
    CloudMirrorEntrance mCloudMirrorEntrance;
    volatile String mMirrorMsg = null;
    /**
     * One-shot server listener. Every callback removes it from the current entrance, so a later
     * startCast must register it again.
     */
    OnMirrorServerListener mMirrorServerListener = new OnMirrorServerListener() {
        @Override
        public void onServerStart() {
            // An empty mMirrorMsg means no mirror message was stored, so there is nothing to
            // replay.
            if (TextUtils.isEmpty(mMirrorMsg)) {
                SinkLog.i(TAG, "onServerStart,value is invalid");
                return;
            }
            SinkLog.i(TAG, "onServerStart");
            handleMirrorCast(mMirrorMsg);
            if (mCloudMirrorEntrance != null) {
                mCloudMirrorEntrance.removeServerListener(mMirrorServerListener);
            }
        }

        @Override
        public void onServerStop() {
            SinkLog.i(TAG, "onServerStop");
            if (mCloudMirrorEntrance != null) {
                mCloudMirrorEntrance.removeServerListener(mMirrorServerListener);
            }
        }

        @Override
        public void onServerError(int state) {
            if (TextUtils.isEmpty(mMirrorMsg)) {
                SinkLog.i(TAG, "onServerError,value is invalid");
                return;
            }
            SinkLog.i(TAG, "YouMe onServerError " + state);
            // The bean is re-parsed from the raw message, so sid is the message's own sid field,
            // without the csid substitution applied in handleMirrorCast.
            NetCastMirrorBean mirrorBean = JsonWrapper.fromJson(mMirrorMsg, NetCastMirrorBean.class);
            if (mirrorBean != null && !TextUtils.isEmpty(mirrorBean.sid)) {
                sendStop(mirrorBean.sid, mirrorBean.uri, "1");
            }
            if (mCloudMirrorEntrance != null) {
                mCloudMirrorEntrance.removeServerListener(mMirrorServerListener);
            }
        }
    };


    /**
     * pol values that startCast compares with the mirror message's pol field when it picks an
     * entrance.
     */
    public static final String POL_TRTC_SUPPORT = "1";
    public static final String POL_YIM_SUPPORT = "4";
    public static final String POL_ZEGO_SUPPORT = "5";
    public static final String POL_NE_SUPPORT = "6";
    public static final String POL_LERTC_P2P_SUPPORT = "7";

    private OnReceiveMessageListener mLMsgReceiver = new OnReceiveMessageListener() {
        @Override
        public void onOperationMsg(long opt, String message) {
            // opt values 29, 31 to 37, 39 and 40 are dropped without parsing. Every other opt is
            // treated as a cast message.
            switch ((int) opt) {
                case 29:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                case 37:
                case 39:
                case 40:
                    break;
                default:
                    // message format: "<hex action>,<body>"
                    String[] parts = message.split(",");
                    // For "20001FF,{...}", parts[0] is "20001FF", which parses in base 16 to
                    // ACTION_PUSH. The body is taken with substring after the first comma, so
                    // commas inside the JSON are kept. A message without a comma throws in
                    // substring; the exception is caught and logged.
                    try {
                        long action = Long.valueOf(parts[0], 16);
                        SinkLog.online(TAG, "run action: " + action);
                        handleCastMsg(action, message.substring(parts[0].length() + 1));
                    } catch (Exception e) {
                        SinkLog.w(TAG, "run analysis msg failed " + e);
                    }
                    break;
            }
        }

        @Override
        public void onMsg(long opt, String message) {

        }

        // Dispatches one decoded message. Pass messages are not logged here because of their
        // volume, but every message is still reported to ImEventReporter. A return inside a case
        // exits the whole method.
        public void handleCastMsg(long opt, final String message) {
            if (opt != ACTION_PASS) {
                SinkLog.online(TAG, "onMsg action: " + Long.toHexString(opt) + " msg:" + message);
            }
            ImEventReporter.getInstance().reportImReceive(message);

            // The switch uses the int cast of opt, and every explicit case constant fits in an
            // int. The default branch compares the original long against the app-message range.
            switch ((int) opt) {
                case ACTION_RECOGNITION:
                    if (Session.getInstance().mRecognitionCallback != null) {
                        Session.getInstance().mRecognitionCallback.onRecognitionState(message);
                    }
                    break;
                case ACTION_TOUCH_RC_MESSAGE:

                    break;
                case ACTION_PUSH: {//推送投屏消息
                    SinkLog.online(TAG, "onMsg push");
                    // A push is decoded and, when valid, recorded in mSourceSUMap and mCastMap
                    // before the listener gets it.
                    NetCastUrlBean netCastUrlBean = processPushMsg(message);
                    if (netCastUrlBean != null) {
                        processPushMsg(netCastUrlBean);
                    }
                }
                break;
                case ACTION_MIRROR: {//镜像投屏消息
                    // Mirror setup runs on an AsyncManager worker, off the IM callback, because
                    // the cast-ready callback and startCast may load plugins.
                    AsyncManager.getInstance().exeRunnable("acMiror", new Runnable() {
                        public void run() {
                            SinkLog.online(TAG, "ACTION_MIRROR");
                            NetCastMirrorBean mirrorBean = JsonWrapper.fromJson(message, NetCastMirrorBean.class);
                            if (mirrorBean == null) {
                                SinkLog.w(TAG, "ACTION_MIRROR,value is invalid 1");
                                return;
                            }
                            // A mirror without a room cannot start, so the source is told to stop
                            // with type "1".
                            if (TextUtils.isEmpty(mirrorBean.roomid)) {
                                SinkLog.w(TAG, "ACTION_MIRROR,value is invalid 2");
                                sendStop(mirrorBean.sid, mirrorBean.uri, "1");
                                return;
                            }
                            if (!TextUtils.isEmpty(mirrorBean.csid)) {
                                // csid, when present, replaces sid
                                mirrorBean.sid = mirrorBean.csid;
                            }
                            // The session is recorded before the ready callback runs, so a
                            // sendStop from the callback or from stopCastAfterReady can find the
                            // source uid.
                            mSourceSUMap.put(mirrorBean.sid, mirrorBean.suid);
                            mirrorBean.msg = message;
                            // A return value of 501 means the callback claims the cast: nothing
                            // starts here, and startCastAfterReady or stopCastAfterReady must be
                            // called later to continue or decline it.
                            if (Session.getInstance().mCastReadyCallback != null) {
                                CastReadyBean castReadyBean = new CastReadyBean();
                                try {
                                    // A non-numeric pol leaves castReadyBean.protocol at its
                                    // default, and the cast continues.
                                    castReadyBean.protocol = Integer.parseInt(mirrorBean.pol);
                                } catch (Exception e) {
                                    SinkLog.w(TAG, "ACTION_MIRROR " + e);
                                }
                                castReadyBean.castType = 501;
                                castReadyBean.playInfo = mirrorBean;
                                int castStatus = Session.getInstance().mCastReadyCallback.onCastReady(castReadyBean);
                                if (castStatus == 501) {
                                    return;
                                }
                            }
                            startCastAfterReady(mirrorBean);
                        }
                    }, null);
                }
                break;
                case ACTION_PLAY_CONTROL://播放控制消息
                    SinkLog.online(TAG, "onMsg play control");
                    // The command is always passed to the listener. A command whose st is 3 also
                    // raises a bridge-stop CastInfo keyed by the command's uri.
                    NetCastCommandBean commandBean = JsonWrapper.fromJson(message, NetCastCommandBean.class);
                    if (mPublicCastListener != null) {
                        mPublicCastListener.onReceiveCommend(commandBean);
                    }
                    if (Integer.parseInt(commandBean.st) == 3) {
                        CastInfo castInfo = new CastInfo();
                        castInfo.infoType = CastInfo.TYPE_BRIDGE_STOP;
                        castInfo.key = commandBean.uri;
                        ServerTaskManager.getInstance().onCast(1, castInfo);
                    }
                    break;
                case ACTION_PLAY_STATUS://播放状态消息
                    break;
                case ACTION_VIP_AUTH://会员授权信息
                    // A non-empty uuid that differs from the current VIP uuid ends handling. An
                    // empty uuid passes the check. Type 3 logs the user out and reports VIP status
                    // 1. The rights logout is skipped when ConfigControl.isLeboApk is set.
                    NetVipAuthBean netVipAuthBean = NetVipAuthBean.formJson(message);
                    if (!TextUtils.isEmpty(netVipAuthBean.uuid) && VipAuthSDK.getInstance() != null && !netVipAuthBean.uuid.equalsIgnoreCase(VipAuthSDK.getInstance().getVUUID())) {
                        SinkLog.i(TAG, "onMsg ACTION_VIP_AUTH, id is invalid");
                        return;
                    }
                    if (netVipAuthBean.type == 0x3) {
                        SinkLog.online(TAG, "onMsg ACTION_VIP_AUTH, logout kick");
                        if (!ConfigControl.isLeboApk) {
                            VideoRightsManager.getInstance().userLogout();
                        }
                        if (mWebViewLogoutKickListener != null) {
                            mWebViewLogoutKickListener.onLogoutKick();
                        }
                        VipAuthSDK.getInstance().logout();
                        VipAuthSDK.getInstance().callBackVipStatus(1);
                    }
                    break;
                case ACTION_SINK_SERVICE_MESSAGE:

                    break;
                case ACTION_CONNECT_MESSAGE://连接消息
                    break;
                case ACTION_CONNECT://接收到消息用户连接到当前群组
                    SinkLog.online(TAG, "performance cloud msg connect");
                    // The user is recorded and passed to the preempt logic in processConnectMsg.
                    processConnectMsg(message);
                    break;
                case ACTION_AUTHORIZED://授权
                    IBusinessCallback businessCb = Session.getInstance().mBusinessCallback;
                    if (businessCb != null) {
                        businessCb.onActionEvent(1, message);
                    } else {
                        SinkLog.i(TAG, "onMsg businessCallback is null");
                    }
                    break;
                case ACTION_DISCONNECT://用户离开消息
                    SinkLog.online(TAG, "onMsg disconnect");
                    // The leaving user is looked up by suid in mSourceUserMap, and an unknown uid
                    // is ignored. The entry stays in the map, so pass messages to that uid are
                    // still accepted afterwards.
                    try {
                        JSONObject object = new JSONObject(message);
                        String uid = object.optString("suid");
                        NetCastUserBean users = mSourceUserMap.get(uid);
                        if (users != null) {
                            ClientInfo clientInfo = CreateUtils.createClientInfo(users);
                            ServerTaskManager.getInstance().onDisconnect(0, clientInfo);
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, "onMsg disconnect error:" + e);
                    }
                    break;
                case ACTION_UPDATE_SWITCH:
                    // An update-switch message re-runs SDK authentication.
                    AuthSDK.getInstance().authSDK();
                    break;
                case ACTION_DEVICE_RIGHTS_UPDATE:
                    SinkLog.online(TAG, "onMsg device rights update");
                    //invoke refresh interface
                    VipAuthSDK.getInstance().vipAuth();
                    break;
                case ACTION_COMPANY_RIGHTS:
                    SinkLog.online(TAG, "onMsg company rights");
                    // A non-empty ehid is saved as the enterprise account before the VIP rights
                    // refresh, so the refresh can use it.
                    VipCompanyRightBean companyRightBean = VipCompanyRightBean.parseJson(message);
                    if (!TextUtils.isEmpty(companyRightBean.ehid)) {
                        EnterpriseAuthManager.getInstance().saveCompanyAccount(companyRightBean.ehid);
                    }
                    VipAuthSDK.getInstance().vipAuth();
                    break;
                case ACTION_CAST_CONTROL: {

                    SinkLog.i(TAG, "onMsg,hpplay control,stop play");
                    // Only allowcast 0 shows the reject dialog. Any other value, or unparsable
                    // JSON, is ignored.
                    NetCastControlBean controlBean = JsonWrapper.fromJson(message, NetCastControlBean.class);
                    if (controlBean != null) {
                        if (controlBean.allowcast == 0) {
                            ControlManager.getInstance().showCastReject(controlBean.reason);
                        }
                    }
                    break;
                }
                case ACTION_STOP_PLAY://停止播放消息
                    SinkLog.online(TAG, "onMsg,stop play");
                    processStopPlayMsg(message);
                    break;
                case ACTION_UPLOAD_LOG://关联错误日志查询上报
                    SinkLog.online(TAG, "onMsg upload log");
                    // A log upload is requested only when the message has an eid and LogWriter is
                    // already collecting. The same request is then sent over pass and written
                    // through BPIFileUtil.
                    IMUploadLogBean uploadLogBean = JsonWrapper.fromJson(message, IMUploadLogBean.class);
                    if (uploadLogBean != null && !TextUtils.isEmpty(uploadLogBean.eid)) {
                        if (LogWriter.getInstance().isStartCollectLog()) {
                            UploadLogBean uploadLog = new UploadLogBean();
                            uploadLog.errorCode = uploadLogBean.et;
                            uploadLog.errorId = uploadLogBean.eid;
                            uploadLog.isDrive = true;
                            PassParser.getInstance().sendUploadLogMessages(uploadLog);
                            BPIFileUtil.processUploadLogMsg(uploadLog);
                        }
                    }
                    break;
                case ACTION_PUSH_LIST:
                    SinkLog.online(TAG, "onMsg push list");
                    // This return leaves handleCastMsg when the play-list feature is off, so the
                    // list is not parsed at all.
                    if (!Feature.isPlayListEnable()) {
                        return;
                    }
                    handlePushList(message);
                    break;
                case ACTION_PASS: {
                    // The pc field holds XOR-encoded content, decoded in processPassMsg.
                    NetPassBean passBean = JsonWrapper.fromJson(message, NetPassBean.class);
                    if (passBean != null) {
                        processPassMsg(passBean.pc);
                    }
                }
                break;
                case ACTION_3RD_MONITOR:
                case ACTION_ELECTRONIC:
                    break;
                case ACTION_USER_LOGIN:
                case ACTION_USER_PROHIBITED:
                    // Login and prohibition messages are forwarded unchanged, with their opt, to
                    // the IM message callback when one is set.
                    if (Session.getInstance().mIMMsgCallback != null) {
                        IMMsgBean callbackMsgBean = new IMMsgBean();
                        callbackMsgBean.opt = opt;
                        callbackMsgBean.message = message;
                        Session.getInstance().mIMMsgCallback.onMsgReceived(callbackMsgBean);
                    }
                    break;
                case ACTION_MSG_P2P:
                    // Only data type "1" whose content JSON has type "offer" is handled. Without
                    // LeRTC P2P support an empty answer is sent. Otherwise a fresh LeRTCEntrance
                    // is initialized with an empty plugin path and type 105 and produces the
                    // answer from the offer's sdp. A content field that is not JSON ends in the
                    // catch.
                    try {
                        JSONObject data = new JSONObject(message);
                        String sourceUId = data.optString("suid");
                        String appId = data.optString("appId");
                        String content = data.optString("content");
                        JSONObject mirrorMsg = new JSONObject(content);
                        String contentType = mirrorMsg.optString("type");
                        if(TextUtils.equals(data.optString("type"),"1") && "offer".equals(contentType)){
                            if(!BuFeature.isSupportLeRTCP2P()){
                                SinkLog.w(TAG, "Not supportLeRTCP2P");
                                sendAnswer("",sourceUId,appId);
                                return;
                            }
                            LeRTCEntrance leRTCEntrance = new LeRTCEntrance();
                            leRTCEntrance.init(mContext,"",105);
                            String sdpValue = mirrorMsg.optString("sdp");
                            SinkLog.w(TAG, "sdp : "+sdpValue);
                            leRTCEntrance.getAnswer( sdpValue, sourceUId, appId);
                        }
                    }catch (Exception e) {
                        SinkLog.w(TAG, "Handle cast msg " + opt + "exception : " + e);
                    }
                    break;
                // Code 6 is used only when the message uid is this device's uid and the picture id
                // stored for suid in PreemptProcessor equals picId, ignoring case. Every other
                // outcome, including bad JSON, falls through to code 5 and a wrong-picture toast.
                // With no harass controller nothing happens.
                case ACTION_HARASS_PIC_ENSURE://图片确认消息
                    SinkLog.online(TAG, "onMsg,harass pic ensure,msg: " + message);
                    HarassController harassController = HarassControllerManager.getInstance().getHarassController();
                    if (harassController == null) {
                        SinkLog.w(TAG, "onMsg,harass pic ensure,value is invalid");
                        return;
                    }
                    try {
                        JSONObject picJo = new JSONObject(message);
                        String uid = picJo.optString("uid", "");
                        String sUid = picJo.optString("suid", "");
                        String picId = picJo.optString("picId");
                        if (!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase(Session.getInstance().getUid())) {
                            String targetPicId = PreemptProcessor.getInstance(Utils.getApplication()).mNetPreemptPicVerify.get(sUid);
                            if (!TextUtils.isEmpty(targetPicId) && targetPicId.equalsIgnoreCase(picId)) {
                                harassController.harassPicHandle(6);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    harassController.harassPicHandle(5);
                    new LBHandler(Looper.getMainLooper(), TAG).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(Utils.getApplication(), Resource.getString("preempt_pic_ensure_wrong"), Toast.LENGTH_LONG);
                        }
                    });
                    break;
                case ACTION_HARASS_PIC_CANCEL:
                    SinkLog.online(TAG, "onMsg,harass pic cancel");
                    try {
                        // Code 7 dismisses the tip only when the uid is this device's and a
                        // picture check is pending for suid. Otherwise only a failure is logged.
                        JSONObject picJo = new JSONObject(message);
                        String uid = picJo.optString("uid", "");
                        String sUid = picJo.optString("suid", "");
                        if (!TextUtils.isEmpty(uid) && uid.equalsIgnoreCase(Session.getInstance().getUid())) {
                            String targetPicId = PreemptProcessor.getInstance(Utils.getApplication()).mNetPreemptPicVerify.get(sUid);
                            if (!TextUtils.isEmpty(targetPicId) && HarassControllerManager.getInstance().getHarassController() != null) {
                                SinkLog.i(TAG, "onMsg,harass pic cancel,dismiss tip");
                                HarassControllerManager.getInstance().getHarassController().harassPicHandle(7);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    SinkLog.i(TAG, "onMsg,harass pic cancel fail");
                    break;
                case ACTION_HOTEL_RIGHT_NOTIFY:
                    SinkLog.i(TAG, "onMsg hotel rights msg:" + message);
                    // The toast is shown from the message itself, and the user rights are then
                    // requested again from the server.
                    parseHotelRightMsg(message);
                    HotelDirectionRightsManager.getInstance().requestHotelUserRights();
                    break;
                case ACTION_HOTEL_NOTIFY_TV_GENERAL_MSG:
                    SinkLog.i(TAG, "onMsg hotel general msg:" + message);
                    if (!TextUtils.isEmpty(message)) {
                        try {
                            JSONObject object = new JSONObject(message);
                            int msgType = object.optInt("type", 0);
                            // Only type 1, the default being 0, triggers a hotel info request.
                            // Other types are ignored.
                            if (msgType == 1) {
                                HotelDirectionRightsManager.getInstance().requestHotelInfo();
                            }
                        } catch (Exception e) {
                            SinkLog.i(TAG, "Handle cast msg " + opt + "exception : " + e);
                        }
                    }
                    break;
                default:
                    if (opt >= ACTION_APP_MSG_START && opt <= ACTION_APP_MSG_END) {
                        SinkLog.i(TAG, "onMsg IM app msg");
                        if (opt == ACTION_RECOGNITION_TEMP) {
                            if (Session.getInstance().mRecognitionCallback != null) {
                                Session.getInstance().mRecognitionCallback.onRecognitionState(message);
                            }
                        } else if (Session.getInstance().mIMMsgCallback != null) {
                            IMMsgBean callbackMsgBean = new IMMsgBean();
                            callbackMsgBean.opt = opt;
                            callbackMsgBean.message = message;
                            Session.getInstance().mIMMsgCallback.onMsgReceived(callbackMsgBean);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Records session to uid and session to bean, then calls the listener without a null check.
     * Every caller gets this bean from processPushMsg(String), which returns null when no listener
     * is set.
     */
    private void processPushMsg(NetCastUrlBean netCastUrlBean) {
        if (netCastUrlBean == null) {
            SinkLog.i(TAG, "processPushMsg urlBean is null");
            return;
        }
        mSourceSUMap.put(netCastUrlBean.sid, netCastUrlBean.suid);
        mCastMap.put(netCastUrlBean.sid, netCastUrlBean);
        mPublicCastListener.onReceiveUrlCast(netCastUrlBean);
    }


    /**
     * Connection outcome handling. Success reports result 0 and releases the AuthSDK IM task. An
     * auth callback with code 2 refreshes the IM root. A restart goes through reconnect(). Failure
     * reports result 1 and calls getIMRoot(true). Success and failure are both relayed to
     * Session's public connect listener.
     */
    private OnConnectServerListener mConnectServerListener = new OnConnectServerListener() {
        @Override
        public void onConnectSuccess() {
            SinkLog.i(TAG, "onConnectSuccess");
            reportConnectEnd(0);
            AuthSDK.getInstance().IMTaskRelease();
            if (Session.getInstance().mPublicConnectListener != null) {
                Session.getInstance().mPublicConnectListener.onConnect();
            }
        }

        @Override
        public void onAuthCallback(String authResult) {
            SinkLog.i(TAG, "onAuthCallback");
            try {
                JSONObject object = new JSONObject(authResult);
                int code = object.optInt("code");
                SinkLog.i(TAG, "authResult,code: " + code);
                if (code == 2) {
                    AuthSDK authSDK = AuthSDK.getInstance();
                    if (authSDK != null) {
                        authSDK.getIMRoot(false);
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        @Override
        public void onRestart() {
            SinkLog.i(TAG, "onRestart");
            reconnect();
        }

        @Override
        public void onConnectFailed() {
            SinkLog.i(TAG, "onConnectFailed");
            reportConnectEnd(1);
            AuthSDK.getInstance().getIMRoot(true);
            if (Session.getInstance().mPublicConnectListener != null) {
                Session.getInstance().mPublicConnectListener.onConnectFailed();
            }
        }
    };

    public VipAuthWebView.IWebViewLogoutKickListener mWebViewLogoutKickListener;

    /**
     * Records a connecting source and hands it to the preempt logic. sname is URL-decoded, and a
     * failed decode keeps the raw name. The uid goes into both maps even when sid is empty; an
     * empty sid is reported as a failed connect with its own code, but handling continues. A
     * non-empty sm creates a pass session type 2. The preempt input bean (type 100) carries mac,
     * uid, name, vuuid and device type, and supportRtc is read from whether that pass session
     * supports message 58.
     */
    final void processConnectMsg(String message) {
        NetCastUserBean sourceUser = JsonWrapper.fromJson(message, NetCastUserBean.class);
        if (sourceUser != null && !TextUtils.isEmpty(sourceUser.suid)) {
            SinkLog.i(TAG, "onMsg connect, sourceUid: " + sourceUser.suid + "  user id: " + sourceUser.vuuid);
            if (!TextUtils.isEmpty(sourceUser.sname)) {
                try {
                    sourceUser.sname = URLDecoder.decode(sourceUser.sname, "utf-8");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            // The put happens before the sid check, so an empty or null sid also becomes a key.
            // HashMap accepts a null key.
            mSourceSUMap.put(sourceUser.sid, sourceUser.suid);
            mSourceUserMap.put(sourceUser.suid, sourceUser);
            if (!TextUtils.isEmpty(sourceUser.sid)) {
                SinkDataReport.getInstance().reportConnect(true, sourceUser.suid, null);
            } else {
                SinkLog.w(TAG, "connect ignore, sid is null");
                SinkDataReport.getInstance().reportConnect(false, sourceUser.suid, "100201002");
            }
            if (mPublicCastListener != null) {
                SinkLog.i(TAG, "onMsg mPublicCastListener: " + mPublicCastListener);
                mPublicCastListener.onReceiveConnect(sourceUser);
            }
            PassSessionBean passSessionBean = null;
            if (!TextUtils.isEmpty(sourceUser.sm)) {
                SinkLog.i(TAG, "connect sm: " + sourceUser.sm);
                passSessionBean = new PassSessionBean(sourceUser.suid, 2, sourceUser.sm);
                PassParser.getInstance().addPassSession(sourceUser.suid, passSessionBean);
            }
            int deviceType = Utils.getDeviceType(sourceUser.app_id);
            InputPreemptBean inputBean = new InputPreemptBean(100, deviceType);
            inputBean.mac = sourceUser.mac;
            inputBean.addUid(sourceUser.suid);
            inputBean.name = sourceUser.sname;
            inputBean.vuuid = sourceUser.vuuid;
            if (passSessionBean != null) {
                inputBean.supportRtc = passSessionBean.isSupportMessage(58);
            }
            PreemptProcessor.getInstance(mContext).connectNet(inputBean, sourceUser);
        } else {
            SinkLog.w(TAG, "connect can not find user info or suid is empty ");
            SinkDataReport.getInstance().reportConnect(false, null, "100201001");
        }
    }

    /**
     * Shows the reject dialog only when allowcast is 0 and the media code, series code and cp code
     * of the current player's info all equal the message's values, ignoring case. Any missing
     * piece returns silently.
     */
    final void processStopPlayMsg(String message) {
        CIBNHeatBean cibnHeatBean = JsonWrapper.fromJson(message, CIBNHeatBean.class);
        if (cibnHeatBean == null || cibnHeatBean.allowcast != 0) {
            SinkLog.w(TAG, "processStopPlayMsg,stop play,value is invalid");
            return;
        }
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null || playController.getPlayInfo() == null) {
            SinkLog.w(TAG, "processStopPlayMsg,stop play,playController is invalid");
            return;
        }
        PlayerInfoBean playerInfoBean = PassParser.getInstance().getPlayerInfo(playController.getPlayInfo().urlID);
        if (playerInfoBean == null
                || TextUtils.isEmpty(playerInfoBean.mediaCode)
                || TextUtils.isEmpty(playerInfoBean.mediaScode)
                || TextUtils.isEmpty(playerInfoBean.mediaCpcode)) {
            SinkLog.w(TAG, "processStopPlayMsg,stop play,playerInfoBean is invalid");
            return;
        }
        if (playerInfoBean.mediaCode.equalsIgnoreCase(cibnHeatBean.media_code) && playerInfoBean.mediaScode.equalsIgnoreCase(cibnHeatBean.media_seriescode) && playerInfoBean.mediaCpcode.equalsIgnoreCase(cibnHeatBean.media_cpcode)) {
            ControlManager.getInstance().showCastReject(cibnHeatBean.reason);
        }
    }

    /**
     * Base64-decodes sbody, takes the first 16 bytes as the CBC IV and the rest as the ciphertext,
     * and decrypts with the app secret's bytes as the AES key. For example, a 48-byte decode gives
     * a 16-byte IV and 32 bytes of ciphertext. Every failure returns null, and processPushMsg then
     * drops the push.
     */
    private String decodeAesData(String sbody) {
        SinkLog.i(TAG, "decodeAesData:" + sbody);
        String key = Session.getInstance().mAppSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "decodeAesData error: key is empty");
            return null;
        }
        byte[] decodeBytes;
        try {
            decodeBytes = Base64.decode(sbody, Base64.DEFAULT);
        } catch (Exception e) {
            SinkLog.i(TAG, "decodeAesData error:sbody base64 decode error " + e);
            return null;
        }
        // Fewer than 16 bytes cannot hold the IV, and copyOfRange would then produce a short IV.
        if (decodeBytes == null || decodeBytes.length < 16) {
            SinkLog.i(TAG, "decodeAesData error:decodeBytes is null or length less-than 16");
            return null;
        }
        byte[] iv = Arrays.copyOfRange(decodeBytes, 0, 16);
        byte[] originData = Arrays.copyOfRange(decodeBytes, 16, decodeBytes.length);
        byte[] data = null;
        try {
            data = EncryptUtil.decryptAES(originData, key.getBytes(), "AES/CBC/PKCS5Padding", iv);
        } catch (Exception e) {
            SinkLog.i(TAG, "decodeAesData error:decryptAES error " + e);
            return null;
        }
        if (data == null) {
            SinkLog.i(TAG, "decodeAesData error:decryptAES empty");
            return null;
        }
        // The plaintext is turned into a string with the platform default charset.
        return new String(data);
    }

    /**
     * Decodes pass content in the reverse of encodeXORData's order: XOR-decode with the app
     * secret, then URL-decode as UTF-8. The result must be a JSON array, and each element is
     * parsed by PassParser in order. If the URL-decode fails, the XOR output is used as is.
     */
    final void processPassMsg(String pc) {
        SinkLog.i(TAG, "processPassMsg");
        if (TextUtils.isEmpty(pc)) {
            SinkLog.w(TAG, "processPassMsg error:data is empty");
            return;
        }
        String data = decodeXORData(pc);
        try {
            data = URLDecoder.decode(data, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, "processPassMsg :" + e.getMessage());
        }
        if (TextUtils.isEmpty(data)) {
            SinkLog.w(TAG, "processPassMsg error:decodeXORData is empty");
            return;
        }
        List<String> contentList = JsonWrapper.fromJson(data, ArrayList.class);
        if (contentList == null || contentList.isEmpty()) {
            SinkLog.w(TAG, "processPassMsg contentList is empty");
            return;
        }
        PassParser passParser = PassParser.getInstance();
        for (String content : contentList) {
            passParser.parseMessage(content);
        }
    }

    /**
     * URL-encodes the message as UTF-8, then XOR-encodes it with the app secret. An empty secret
     * is only logged. Any exception returns null, which makes sendPassIgnoreConnect return false.
     */
    private String encodeXORData(String msg) {
        String key = Session.getInstance().mAppSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "encodeXORData appsecret is empty");
        }
        try {
            return Encode.encode(URLEncoder.encode(msg, "utf-8"), key);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    private String decodeXORData(String msg) {
        String key = Session.getInstance().mAppSecret;
        if (TextUtils.isEmpty(key)) {
            SinkLog.i(TAG, "decodeXORData appsecret is empty");
        }
        return Encode.decode(msg, key);
    }

    /**
     * Requires the IM monitor feature and a non-zero mConnectTime. The duration is in milliseconds
     * since mConnectTime and is reported against the current IM root together with result 0 or 1.
     */
    final void reportConnectEnd(int result) {
        if (!Feature.isSupportImMonitor()) {
            return;
        }
        if (mConnectTime == 0) {
            return;
        }
        long duration = System.currentTimeMillis() - mConnectTime;
        ImEventReporter.getInstance().reportConnectEnd(CloudAPI.sIMRoot, duration, result);
    }

    /**
     * Without an IM root it runs full SDK auth and returns without connecting. A missing token
     * triggers token re-auth, but the connect below still runs. The listener is told a reconnect
     * is in progress before connect().
     */
    public void reconnect() {
        if (TextUtils.isEmpty(CloudAPI.sIMRoot)) {
            SinkLog.w(TAG, "reconnect ignore " + this);
            AuthSDK.getInstance().authSDK();
            return;
        }
        if (TextUtils.isEmpty(Session.getInstance().mToken)) {
            SinkLog.w(TAG, "reconnect miss token");
            AuthSDK.getInstance().authSDKByInvalidToken();
        }
        SinkLog.i(TAG, "reconnect " + Session.getInstance().mPublicConnectListener);
        if (Session.getInstance().mPublicConnectListener != null) {
            Session.getInstance().mPublicConnectListener.onReconnecting();
        }
        connect();
    }

    /**
     * Each guard returns without touching IMEntrance. checkSwitch also disconnects when IM is
     * disabled. The capability is rebuilt on every connect, so the current network and feature
     * state are sent.
     */
    public void connect() {
        if (!checkSwitch()) {
            SinkLog.w(TAG, "connect,im switch disable");
            return;
        }
        if (TextUtils.isEmpty(CloudAPI.sIMRoot)) {
            SinkLog.w(TAG, "value is invalid");
            return;
        }
        if (BuildConfig.im == 0) {
            SinkLog.w(TAG, "IM is delete when build");
            return;
        }
        // A call within 1000 ms of the last accepted one is skipped only when mIMRoot also equals
        // the current root.
        if ((System.currentTimeMillis() - mImConnectTime) < 1000 && TextUtils.equals(mIMRoot, CloudAPI.sIMRoot)) {
            return;
        }
        SinkLog.w(TAG, "connect im " + CloudAPI.sIMRoot);
        mImConnectTime = System.currentTimeMillis();
        Session session = Session.getInstance();
        IMConnectBean connectBean = new IMConnectBean();
        connectBean.imUrl = CloudAPI.sIMRoot;
        connectBean.uid = "" + session.getUid();
        connectBean.appid = session.mAppId;
        connectBean.sdkVersion = 60066;
        connectBean.token = session.mToken;
        connectBean.capability = generateCapability();
        // Stays 0 unless the monitor feature is on and reportConnect asks for a report. It is
        // handed to the IMOnConnectServerListener set below.
        long connectStartTime = 0;
        if (Feature.isSupportImMonitor()) {
            long startTime = System.currentTimeMillis();
            boolean needReport = ImEventReporter.getInstance().reportConnect(connectBean.imUrl);
            if (needReport) {
                connectStartTime = startTime;
            }
        }
        mIMEntrance.connect(connectBean);
        mIMEntrance.setReceiveMessageListener(mLMsgReceiver);
        mIMEntrance.setOnConnectListener(new IMOnConnectServerListener(connectStartTime));
    }

    /**
     * Builds the capability JSON the IM server receives on connect and on updateCapability. It
     * carries the URL-encoded BSSID, device name, local IP and remote port, feature flags, the
     * supported mirror protocols and several state flags.
     */
    private String generateCapability() {
        CapbilityBean capbilityBean = new CapbilityBean();
        try {
            String bssid = NetworkUtils.getWifiBSSID(mContext);
            if (!TextUtils.isEmpty(bssid)) {
                capbilityBean.bssid = URLEncoder.encode(bssid, "utf-8");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        capbilityBean.name = PreferenceStore.getDeviceName();
        capbilityBean.localip = Session.getInstance().getIPAddress(mContext);
        capbilityBean.localport = "" + PreferenceStore.getRemotePort();
        // Flags are positional characters. Position 2 is forced to "0", position 3 is RTSP support
        // and position 4 is play-list support. For example, with RTSP usable and play lists off,
        // "11000100" becomes "11010100".
        StringBuilder feBuilder = new StringBuilder("11000100");
        feBuilder.replace(2, 3, "0");
        if (isSupportRTSP()) {
            feBuilder.replace(3, 4, "1");
        } else {
            feBuilder.replace(3, 4, "0");
        }
        if (Feature.isPlayListEnable()) {
            feBuilder.replace(4, 5, "1");
        } else {
            feBuilder.replace(4, 5, "0");
        }
        capbilityBean.fe = feBuilder.toString();
        capbilityBean.ver = "1.3";
        capbilityBean.pol = "";
        // A protocol chosen by the user (any value above 0) replaces the full cloud-mirror ability
        // list, so only that protocol is advertised.
        int userProtocol = PreferenceStore.getKeyRtcProtocol();
        if (userProtocol > 0) {
            capbilityBean.pol = "" + userProtocol;
            SinkLog.i(TAG, "user switch connect only support " + userProtocol);
        } else {
            capbilityBean.pol = BuFeature.getCloudMirrorAbility();
        }
        capbilityBean.dsn = DeviceUtils.getDongleDSN();
        // "3" is advertised with multi-channel support and "0" without; sendSinkServiceMsg uses
        // the same rule.
        capbilityBean.tunnels = MultiChannel.isSupportMultiChannel() ? "3" : "0";
        capbilityBean.sdkVer = Utils.getAllVersion();
        capbilityBean.wr = "" + Feature.getWrState();
        capbilityBean.mtr = Feature.isSupportImMonitor() ? "1" : "0";
        capbilityBean.mirrorSecure = "" + Feature.getMirrorSecureState();
        capbilityBean.appRightsSync = "" + (ConfigControl.isLeboApk ? 1 : 0);
        capbilityBean.dPublish = "" + ((Session.getInstance().getCustomSetting() == null) ? 0 : 1);
        String json = capbilityBean.toJson().toString();
        SinkLog.online(TAG, "generateCapability,capability:" + json);
        return json;
    }

    /**
     * RTSP is advertised only on API 19 or newer and only when the lelink player is usable.
     */
    private boolean isSupportRTSP() {
        if (Build.VERSION.SDK_INT < 19) {
            return false;
        }
        if (!Switch.getInstance().isLelinkPlayerUseable()) {
            return false;
        }
        return true;
    }

    /**
     * Pushes a freshly built capability over the existing connection without reconnecting. It is
     * skipped when IM is built out.
     */
    public void updateCapability(){
        if(mIMEntrance != null && BuildConfig.im !=0) {
            mIMEntrance.updateCapability(generateCapability());
        }else {
            SinkLog.w(TAG, "updateCapability ignore " + BuildConfig.im);
        }
    }

    /**
     * Tells the public connect listener, closes the IM connection and clears mLastRoomID, so the
     * same mirror room can start again after reconnecting.
     */
    public void disconnect() {
        if (BuildConfig.im == 0) {
            SinkLog.w(TAG, "IM is delete when build");
            return;
        }
        SinkLog.i(TAG, "disconnect");
        if (Session.getInstance().mPublicConnectListener != null) {
            Session.getInstance().mPublicConnectListener.onDisconnect();
        }
        mIMEntrance.disconnect();
        mLastRoomID = null;
    }

    /**
     * Has a side effect: when IM is disabled it calls disconnect() before returning false.
     */
    public boolean checkSwitch() {
        if (!Switch.getInstance().isIMEnable()) {
            disconnect();
            SinkLog.i(TAG, "cs 0 ");
            return false;
        }
        SinkLog.i(TAG, "cs 1 ");
        return true;
    }

    public NetCastUserBean getUserBeanByUid(String suid) {
        if (TextUtils.isEmpty(suid)) {
            return null;
        } else {
            return mSourceUserMap.get(suid);
        }
    }

    /**
     * Two-step lookup: session id to source uid through mSourceSUMap, then uid to user. It returns
     * null if either step finds nothing.
     */
    public NetCastUserBean getUserBeanBySessionId(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        return getUserBeanByUid(mSourceSUMap.get(sessionId));
    }

    /**
     * Only URL pushes are stored in mCastMap, so a mirror session yields null here unless the
     * caller passes its uri.
     */
    private String getUriBySessionId(String sessionId) {
        if (sessionId != null) {
            NetCastUrlBean urlBean = mCastMap.get(sessionId);
            if (urlBean != null) {
                return urlBean.uri;
            }
        }
        return null;
    }

    /**
     * A null session id is ignored silently. A session with no recorded source is logged and
     * dropped. Otherwise the message goes through sendIMMsg with no result listener.
     */
    public void sendMsg(String sessionId, int action, String message) {
        if (BuildConfig.im == 0) {
            SinkLog.w(TAG, "IM is delete when build");
            return;
        }
        if (sessionId != null) {
            String suid = mSourceSUMap.get(sessionId);
            if (!TextUtils.isEmpty(suid)) {
                sendIMMsg(action, message, suid, null);
            } else {
                SinkLog.w(TAG, "sendMsg can not find cast user info");
            }
        }
    }

    public void sendMsgBySourceUid(String suid, int action, String message) {
        if (TextUtils.isEmpty(suid) || BuildConfig.im == 0) {
            SinkLog.w(TAG, "sendMsgBySourceUid,value is invalid");
            return;
        }
        sendIMMsg(action, message, suid, null);
    }

    /**
     * Status "1". dramaid is added only when this session is the current player's session. It also
     * resets the position throttle and the pause flag, so the next sendPosition reports at once.
     */
    public void sendStart(String sessionID) {
        SinkLog.i(TAG, "sendStart sessionID: " + sessionID);
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "1";
        statusBean.uri = getUriBySessionId(sessionID);
        OutParameters currentCastInfo = UILife.getInstance().getCurrentPlayerInfo();
        if (currentCastInfo != null && TextUtils.equals(sessionID, currentCastInfo.sessionID)) {
            statusBean.dramaid = currentCastInfo.getDramaId();
        }
        sendMsg(sessionID, ACTION_PLAY_STATUS, statusBean.toJson().toString());
        mPositionCount = 0;
        isVideoPaused = false;
    }

    /**
     * Status "2". The flag is set before sending, so position reports stop even if the send finds
     * no source.
     */
    public void sendPause(String sessionID) {
        SinkLog.i(TAG, "sendPause,sessionID: " + sessionID);
        isVideoPaused = true;
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "2";
        statusBean.uri = getUriBySessionId(sessionID);
        sendMsg(sessionID, ACTION_PLAY_STATUS, statusBean.toJson().toString());
    }

    /**
     * Status "3" with std as the stop reason. This file uses "1" for mirror failures, "3" for a
     * forbidden cast and "4" for a cast declined after the ready check. An explicit uri wins over
     * the one stored for the session.
     */
    public void sendStop(String sessionID, String uri, String stopType) {
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "3";
        statusBean.std = stopType;
        if (TextUtils.isEmpty(uri)) {
            statusBean.uri = getUriBySessionId(sessionID);
        } else {
            statusBean.uri = uri;
        }
        SinkLog.i(TAG, "sendStop sessionID: " + sessionID + " / " + statusBean.uri);
        sendMsg(sessionID, ACTION_PLAY_STATUS, statusBean.toJson().toString());
    }

    /**
     * Stop status "3" with std "100" and the secure-mirror message. The target is the given uid if
     * any, else the session's recorded source; with no target nothing is sent. It goes through
     * sendIMMsg directly, not sendMsg.
     */
    public void sendMirrorSecureStop(String uid, String sessionID, String uri, String mirrorSecureMsg) {
        if (BuildConfig.im == 0) {
            SinkLog.w(TAG, "sendMirrorSecureStop,IM is delete when build");
            return;
        }
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.mirrorSecureMsg = mirrorSecureMsg;
        statusBean.sid = sessionID;
        statusBean.st = "3";
        statusBean.std = "100";
        String targetUid = "";
        if (TextUtils.isEmpty(uri)) {
            statusBean.uri = getUriBySessionId(sessionID);
        } else {
            statusBean.uri = uri;
        }
        String sendMsg = statusBean.toJson().toString();
        SinkLog.i(TAG, "sendMirrorSecureStop sessionID: " + sessionID + " sourceUID: " + uid + " / " + statusBean.uri + " sendMsg: " + sendMsg);
        if (!TextUtils.isEmpty(uid)) {
            targetUid = uid;
        } else if (sessionID != null) {
            targetUid = mSourceSUMap.get(sessionID);
        }
        if (TextUtils.isEmpty(targetUid)) {
            SinkLog.w(TAG, "sendMirrorSecureStop,sourceUID is null");
            return;
        }
        sendIMMsg(ACTION_PLAY_STATUS, sendMsg, targetUid, null);
    }

    /**
     * Status "4", addressed like the other status messages through the session's recorded source.
     */
    public void sendError(String sessionID) {
        SinkLog.i(TAG, "sendError," + "sessionID " + sessionID);
        NetCastStatusBean statusBean = new NetCastStatusBean();
        statusBean.sid = sessionID;
        statusBean.st = "4";
        statusBean.uri = getUriBySessionId(sessionID);
        sendMsg(sessionID, ACTION_PLAY_STATUS, statusBean.toJson().toString());
    }

    /**
     * Sends only to uids that sent a connect message. Otherwise it returns false without encoding.
     */
    public boolean sendPass(String sourceUid, String messsage) {
        SinkLog.i(TAG, "sendPass");
        NetCastUserBean netCastUserBean = mSourceUserMap.get(sourceUid);
        if (netCastUserBean != null) {
            return sendPassIgnoreConnect(sourceUid, messsage);
        } else {
            SinkLog.i(TAG, "sendPass sourceUid:" + sourceUid + " can not find cast user info");
            return false;
        }
    }

    /**
     * 发送透传消息不判断是否有连接过
     */
    public boolean sendPassIgnoreConnect(String sourceUid, String messsage) {
        // true means the encoded message was handed to NetCastPassSender, not that it was
        // delivered. The content is XOR-encoded and wrapped as a NetPassBean pc field with action
        // ACTION_PASS.
        String content = encodeXORData(messsage);
        if (TextUtils.isEmpty(content)) {
            SinkLog.i(TAG, "sendPassIgnoreConnect encrypt xor data is empty");
            return false;
        }
        if (mNetCastPassSender == null) {
            SinkLog.i(TAG, "sendPassIgnoreConnect NetCastPassSender is null");
            return false;
        }
        NetPassBean netPassBean = new NetPassBean();
        netPassBean.pc = content;
        mNetCastPassSender.sendPassThroughMessage(sourceUid, ACTION_PASS, netPassBean.toJson().toString());
        return true;
    }

    /**
     * Only stores the duration. It goes out later inside position reports from sendPosition.
     */
    public void sendDuration(String sessionID, int duration) {
        SinkLog.i(TAG, "sendDuration");
        mDurationMap.put(sessionID, duration);
    }

    /**
     * Sends on calls 0, 3, 6 and so on after the last sendStart; the counter grows on every call
     * that is not paused. Milliseconds become whole seconds: position 65400 gives period "65", and
     * a stored duration of 3600000 gives "3600". With no stored duration the field is left unset.
     */
    public void sendPosition(String sessionID, int position) {
        if (isVideoPaused || TextUtils.isEmpty(sessionID)) {
            return;
        }
        if ((mPositionCount % 3) == 0) {
            NetCastStatusBean statusBean = new NetCastStatusBean();
            statusBean.sid = sessionID;
            statusBean.st = "0";
            statusBean.period = "" + position / 1000;
            if (mDurationMap.containsKey(sessionID)) {
                statusBean.duration = "" + mDurationMap.get(sessionID) / 1000;
            }
            statusBean.uri = getUriBySessionId(sessionID);
            sendMsg(sessionID, ACTION_PLAY_STATUS, statusBean.toJson().toString());
        }
        mPositionCount++;
    }

    /**
     * Removes the cached LelinkDeviceBean for the session's source when both its appID and the
     * connected user's sc are non-empty and differ, ignoring case. An empty value on either side
     * keeps the cache.
     */
    private void checkSourceDeviceInfoMap(String sessionID) {
        if (TextUtils.isEmpty(sessionID) || mSourceSUMap.isEmpty()) {
            return;
        }
        String sourceUid = mSourceSUMap.get(sessionID);
        PublicCastClient publicCastClient = PublicCastClient.getInstance();
        NetCastUserBean castUserBean = publicCastClient.getUserBeanByUid(sourceUid);
        String appid = "";
        if (castUserBean != null && !TextUtils.isEmpty(castUserBean.sc)) {
            appid = castUserBean.sc;
        }
        SinkLog.i(TAG, "checkSourceDeviceInfoMap appid: " + appid + ",sourceUid:" + sourceUid);
        if (Session.getInstance().mSourceDeviceInfoMap != null) {
            LelinkDeviceBean lelinkDeviceBean = Session.getInstance().mSourceDeviceInfoMap.get(sourceUid);
            if (lelinkDeviceBean != null
                    && (!TextUtils.isEmpty(lelinkDeviceBean.appID) && !TextUtils.isEmpty(appid) && !appid.equalsIgnoreCase(lelinkDeviceBean.appID))) {
                SinkLog.i(TAG, "checkSourceDeviceInfoMap lelinkDeviceBean.appID: " + lelinkDeviceBean.appID);
                Session.getInstance().mSourceDeviceInfoMap.remove(sourceUid);
            }
        }
    }

    /**
     * The source's cached device info is checked before the connect status is sent back to it as
     * ACTION_CONNECT_MESSAGE.
     */
    public void sendConnectMessage(NetCastConnectBean connectBean) {
        if (connectBean == null) {
            SinkLog.w(TAG, "sendConnectMessage,value is invalid");
            return;
        }
        checkSourceDeviceInfoMap(connectBean.sid);
        SinkLog.i(TAG, "sendConnectMessage status: " + connectBean.st + " statusDetail: " + connectBean.std
                + " cm: " + connectBean.cm + " time: " + connectBean.time + " pics: " + connectBean.pics);
        sendMsg(connectBean.sid, ACTION_CONNECT_MESSAGE, connectBean.toJson().toString());
    }

    /**
     * Maps the push response to a trace result. ret 1 becomes 0, any other ret is reported as is,
     * and an empty or unparsable response becomes -1. For example, {"ret":1} gives 0, {"ret":5}
     * gives 5, and a response without ret gives optInt's 0.
     */
    final void reportPushResult(String traceId, String suid, String result) {
        if (TextUtils.isEmpty(result)) {
            ImEventReporter.getInstance().reportTraceMsgEnd(traceId, suid, "/1/push", -1);
            return;
        }
        try {
            JSONObject resObj = new JSONObject(result);
            int ret = resObj.optInt("ret");
            SinkLog.online(TAG, "reportPushResult ret: " + ret);
            if (ret == 1) {
                ImEventReporter.getInstance().reportTraceMsgEnd(traceId, suid, "/1/push", 0);
            } else {
                ImEventReporter.getInstance().reportTraceMsgEnd(traceId, suid, "/1/push", ret);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            ImEventReporter.getInstance().reportTraceMsgEnd(traceId, suid, "/1/push", -1);
        }
    }

    /**
     * Central outgoing path. It opens a trace and embeds the trace id in the message when one is
     * returned, and uses the source's app id as the device id, or "" when none is known. The trace
     * is closed from the response: resultType 0 is parsed by reportPushResult, and anything else
     * is reported as -1. The caller's listener always runs after the trace is closed.
     */
    public void sendIMMsg(final int opt, String msg, final String suid, final AsyncHttpRequestListener listener) {
        final String traceId = ImEventReporter.getInstance().reportTraceMsg(suid, "/1/push");
        if (!TextUtils.isEmpty(traceId)) {
            msg = ImEventReporter.getInstance().addTraceId(traceId, msg);
        }
        String deviceId = BuUtils.getSourceAppId(suid);
        if (deviceId == null) {
            deviceId = "";
        }
        SinkLog.online(TAG, "sendIMMsg: " + suid + "," + opt + "," + msg);
        mIMEntrance.sendSingleMsg(opt, msg, suid, deviceId, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                if (asyncHttpParameter.out.resultType == 0) {
                    SinkLog.online(TAG, "sendIMMsg result " + asyncHttpParameter.out.result);
                    reportPushResult(traceId, suid, asyncHttpParameter.out.result);
                } else {
                    SinkLog.online(TAG, "sendIMMsg failed " + opt);
                    ImEventReporter.getInstance().reportTraceMsgEnd(traceId, suid, "/1/push", -1);
                }
                if (listener != null) {
                    listener.onRequestResult(asyncHttpParameter);
                }
            }
        });
    }

    /**
     * Tells a source how to reach this sink's local service. Every service port field carries
     * Session.serverPort, the remote port comes from PreferenceStore, and the mac is sent as an
     * MD5. tunnels, wr and mtr follow the same rules as generateCapability. It is dropped when
     * suid is empty or IM is built out.
     */
    public void sendSinkServiceMsg(String suid) {
        int port = Session.getInstance().serverPort;
        String hostName = DeviceUtils.getDomain(mContext);
        DataBean data = new DataBean();
        data.ip = Session.getInstance().getIPAddress(mContext);//ip地址
        data.port = "" + port;//服务端口
        data.raop_port = "" + port;
        data.airplay_port = "" + port;
        data.mirror_port = "" + port;
        data.link_port = "" + port;
        data.agent_port = "" + port;
        data.remote_port = "" + PreferenceStore.getRemotePort();
        data.mac = MacUtil.getMacMd5(mContext);//mac地址,md5加密
        data.version = Utils.getAllVersion();//版本号
        data.tmp = "" + System.currentTimeMillis();
        data.hostname = hostName;
        data.name = PreferenceStore.getDeviceName();
        data.extendStr = "";
        data.uid = Session.getInstance().getUid();
        data.hid = Session.getInstance().getHid();
        data.a = Session.getInstance().mAppId;
        data.pt = "2";
        data.tunnels = (MultiChannel.isSupportMultiChannel() ? "3" : "0");
        data.wr = "" + Feature.getWrState();
        data.mtr = Feature.isSupportImMonitor() ? "1" : "0";
        String json = data.toJson().toString();
        sendMsgBySourceUid(suid, ACTION_SINK_SERVICE_MESSAGE, json);

    }

    /**
     * Double-checked locking on the class. The instance is always built with the application
     * context from Utils, never with a caller's context.
     */
    public static PublicCastClient getInstance() {
        if (instance == null) {
            synchronized (PublicCastClient.class) {
                if (instance == null) {
                    instance = new PublicCastClient(Utils.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * Must be set before pushes arrive. processPushMsg drops every push while this is null, and
     * connect and mirror notifications are skipped.
     */
    public void setOnReceivePublicCastListener(OnReceivePublicCastListener publicCastListener) {
        mPublicCastListener = publicCastListener;
    }

    public OnReceivePublicCastListener getPublicCastListener() {
        return mPublicCastListener;
    }

    /**
     * Returns the internal map itself, so callers see and can change live connection state.
     */
    public Map<String, NetCastUserBean> getSourceUserMap() {
        return mSourceUserMap;
    }

    /**
     * Synchronized with startCast, so a caller never reads the entrance halfway through a swap.
     */
    public synchronized CloudMirrorEntrance getCloudMirrorEntrance() {
        return mCloudMirrorEntrance;
    }

    public synchronized void setCloudMirrorEntrance(CloudMirrorEntrance cloudMirrorEntrance) {
        SinkLog.online(TAG, "setCloudMirrorEntrance,cloudMirrorEntrance: " + cloudMirrorEntrance);
        this.mCloudMirrorEntrance = cloudMirrorEntrance;
    }

    /**
     * Callbacks for the parsed cast messages. URL and connect beans arrive on the IM message path,
     * mirror beans after the entrance's server has started, and commands for every play-control
     * message.
     */
    public interface OnReceivePublicCastListener {
        void onReceiveUrlCast(NetCastUrlBean urlBean);

        void onReceiveMirrorCast(NetCastMirrorBean mirrorBean);

        void onReceiveCommend(NetCastCommandBean commendBean);

        void onReceiveConnect(NetCastUserBean userBean);
    }
}
