/*
 * Decides whether an incoming cloud session or local cast may go ahead on this sink. It asks
 * PreemptManager for an auth result, then allows the request, rejects it with a black tip, or asks
 * the user through TipActivity, TipDialog or an outside listener. Cloud requests (connectNet) are
 * keyed by sid and answered through connectCloud; local casts (connectCast) are keyed by
 * OutParameters.getKey() and answered over pass-through through connectLocal. Pending requests
 * wait in mNetCastUserMap, mPlayInfoMap and mInputPreemptBean until userOption gets the choice
 * with the same key and idType, saves it through PreemptSaver, reports it, and then starts the
 * cast through the Dispatcher or stops it. The Dispatcher must be set before an allowed cast can
 * start, and release clears the pending maps.
 */
package com.hpplay.sdk.sink.business.preempt;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.PreemptCastInfo;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.PreemptPhotoVerifyBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.TipDialog;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.pass.MessageCreator;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.preempt.PreemptCallback;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ToastUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Utilities of dialog to show allow or reject or other info to user
 */
public class PreemptProcessor {
    /**
     * Values for NetCastConnectBean.st, the overall state reported to the cloud for a session.
     */
    public static final int STATUS_WAIT = 1;
    public static final int STATUS_ALLOW = 2;
    public static final int STATUS_REJECT = 3;
    public static final int STATUS_VERIFY = 4;

    /**
     * Values for NetCastConnectBean.std, telling the cloud why st was chosen; the harass picture
     * and verify number details come in through userOption's stateDetail.
     */
    public static final int STATUS_DETAIL_DEFAULT = 0;
    public static final int STATUS_DETAIL_TIMEOUT = 1;
    public static final int STATUS_DETAIL_USER = 2;
    public static final int STATUS_DETAIL_CACHE = 3;
    public static final int STATUS_DETAIL_GET_HARASS_PIC_FAIL = 4;
    public static final int STATUS_DETAIL_HARASS_PIC_CHECK_FAIL = 5;
    public static final int STATUS_DETAIL_HARASS_PIC_CHECK_OK = 6;
    public static final int STATUS_DETAIL_HARASS_PIC_SOURCE_CANCEL = 7;
    public static final int STATUS_DETAIL_HARASS_VERIFY_NUM_OK = 8;
    public static final int STATUS_DETAIL_HARASS_VERIFY_NUM_FAIL = 9;

    /**
     * User choices passed to userOption; WHITE is saved with list type 1, BLACK with 2, and every
     * other option with 3.
     */
    public static final int OPTION_WHITE = 1;
    public static final int OPTION_BLACK = 2;
    public static final int OPTION_ALLOW_ONCE = 3;
    public static final int OPTION_REJECT = 4;
    public static final int OPTION_TIMEOUT = 5;
    public static final int OPTION_PREEMPT = 6;

    /**
     * Tells userOption which map its key belongs to: 1 and 4 are cloud sids, 2 is a play info key,
     * 3 is only logged; userOption has no branch for 5, so it only saves the option.
     */
    public static final int ID_TYPE_CLOUD_CONNECT_SESSION = 1;
    public static final int ID_TYPE_CAST_KEY = 2;
    public static final int ID_TYPE_QUERY = 3;
    public static final int ID_TYPE_CLOUD_BEFORE_CAST = 4;
    public static final int ID_TYPE_FAVORITE_DEVICE = 5;

    /**
     * Created lazily by getInstance; the Context from the first call is the one kept.
     */
    private static PreemptProcessor mInstance;
    private PreemptManager mPreemptManager;
    private final String TAG = "PT_PreemptProcessor";
    //Use sid of connect info from cloud as unique identifier,主动投屏使用sid为key
    private Map<String, NetCastUserBean> mNetCastUserMap = new HashMap<>();
    /**
     * Local casts waiting for the user's choice, keyed by getKey(); handleStop removes one and
     * release clears them all.
     */
    private Map<String, OutParameters> mPlayInfoMap = new HashMap<>();
    /**
     * Input bean of every pending request, keyed by sid or play key; userOption returns at once
     * when its key is not here, so nothing is saved or reported.
     */
    private Map<String, InputPreemptBean> mInputPreemptBean = new HashMap<>();
    /**
     * Maps the cast user's suid to the first element of the picture verify result; filled only in
     * requestPreemptPicCheck and cleared in release.
     */
    public Map<String, String> mNetPreemptPicVerify = new HashMap<>();
    private Session mSession;
    Context mContext;
    private Dispatcher mDispatcher;
    /**
     * Last local cast that raised a prompt, with mLastOptionTime as its wall-clock millis;
     * connectCast uses both to fold a related follow-up cast into that prompt, and they are reset
     * to null and -1 after a cast-key option or a matching stop.
     */
    private OutParameters mLastOptionPlayInfo = null;
    /**
     * Last play info given to connectCast, set before any check so it is kept even when the cast
     * is refused; updatePosition writes into it.
     */
    private OutParameters mLastConnectPlayInfo = null;
    private long mLastOptionTime = -1;
    /**
     * Cast folded into the pending prompt; userOption starts it together with the prompted cast,
     * and stopConnect stops and reports it together with the stopped cast.
     */
    private OutParameters mSameCastInfo = null;
    /**
     * Static and set by showOptionView when the outside listener takes the prompt; while true,
     * userOption(PreemptCastInfo) refuses a null bean or empty key.
     */
    private static boolean mPreemptOutside = false;
    /**
     * Main-looper handler built only when startActivity needs a delayed launch; release removes
     * its pending callbacks.
     */
    private LBHandler mHandler = null;

    /**
     * Registers iPreemptCallback so PreemptManager can ask this object about player use and
     * same-user checks during connect.
     */
    private PreemptProcessor(Context context) {
        mContext = context;
        mPreemptManager = PreemptManager.getInstance(mContext);
        mPreemptManager.setCallback(iPreemptCallback);
        mSession = Session.getInstance();
    }

    /**
     * Later calls return the existing instance and ignore their context.
     */
    public static PreemptProcessor getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PreemptProcessor(context);
        }
        return mInstance;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        this.mDispatcher = dispatcher;
    }

    /**
     * Copies a playback position into the last connected cast when playInfo is the same cast by
     * Utils.isSameCast, setting positionUnit to 1; returns false and changes nothing when no cast
     * is stored or the keys differ.
     */
    public boolean updatePosition(OutParameters playInfo, int position) {
        if (mLastConnectPlayInfo != null && Utils.isSameCast(mLastConnectPlayInfo.getKey(), playInfo)) {
            SinkLog.i(TAG, "updatePosition entry/out: " + mLastConnectPlayInfo.getKey()
                    + "/" + playInfo.getKey() + " position:" + position);
            mLastConnectPlayInfo.position = position;
            mLastConnectPlayInfo.positionUnit = 1;
            return true;
        } else {
            SinkLog.i(TAG, "updatePosition ignore");
        }
        return false;
    }

    /**
     * Answers PreemptManager queries: command 2 returns whether a player UI is alive, command 1
     * with a String argument returns BuUtils.isTheSameUser, and anything else, including command 1
     * without a String, returns null.
     */
    private PreemptCallback iPreemptCallback = new PreemptCallback() {
        @Override
        public Object onCallback(int command, Object... arguments) {
            switch (command) {
                case 2:
                    return isUsingPlayer();
                case 1:
                    if (arguments[0] != null && arguments[0] instanceof String) {
                        return BuUtils.isTheSameUser((String) arguments[0]);
                    }
                    break;
            }
            return null;
        }
    };

    /**
     * Handles a cloud connect request. Result 200 allows it at once and notifies the server
     * listener. Result 499 prompts the user, first through a picture check when preempt mode is 5
     * and the user's harassPic is 1. Any other result rejects and may show the black tip. Returns
     * true only for the immediate allow; pending, rejected and ignored requests all return false.
     */
    public boolean connectNet(InputPreemptBean preemptBean, NetCastUserBean netCastUserBean) {
        if (preemptBean == null || netCastUserBean == null) {
            SinkLog.i(TAG, "connectNet ignore,invalid input preemptBean: " + preemptBean
                    + " userBean: " + netCastUserBean);
            return false;
        }
        AuthResultBean authResult = mPreemptManager.connect(preemptBean);
        if (authResult == null) {
            SinkLog.i(TAG, "connectNet ignore,never should be here");
            return false;
        }
        // When the preempt view is hidden and the result is not 200, isPreemptNeedShow has already
        // told the listener; nothing is sent to the cloud here.
        if (!isPreemptNeedShow(preemptBean, authResult)) {
            SinkLog.i(TAG, "connectNet ignore,don't show preemt view");
            return false;
        }
        NetCastConnectBean connectBean = new NetCastConnectBean();
        connectBean.sid = netCastUserBean.sid;
        SinkLog.i(TAG, "connectNet authResult: " + authResult.authResult);
        switch (authResult.authResult) {
            // Allowed from the saved list, so the cloud gets STATUS_ALLOW with STATUS_DETAIL_CACHE
            // and no prompt is shown.
            case 200:
                connectBean.st = STATUS_ALLOW;
                connectBean.std = STATUS_DETAIL_CACHE;
                connectCloud(connectBean);
                final IServerListener iServerListener = ServerTaskManager.getInstance();
                if (iServerListener != null) {
                    iServerListener.onConnect(0, CreateUtils.createClientInfo(netCastUserBean));
                }
                return true;
            case 499:
                int preemptMode = mPreemptManager.getPreemptMode();
                SinkLog.i(TAG, "preemptMode: " + preemptMode + " harassPic: " + netCastUserBean.harassPic);
                if (preemptMode == 5 && netCastUserBean.harassPic == 1) {
                    //需进行弹窗验证码确认
                    requestPreemptPicCheck(preemptBean, netCastUserBean, connectBean);
                } else {
                    showPreemptOption(preemptBean, netCastUserBean, connectBean, null);
                }
                break;
            // The rejection goes to the cloud before the black tip, so it is reported even when
            // showBlackView suppresses the tip.
            default:
                connectBean.st = STATUS_REJECT;
                connectBean.std = STATUS_DETAIL_CACHE;
                connectCloud(connectBean);
                showBlackView(preemptBean.netType, netCastUserBean.sid, ID_TYPE_CLOUD_CONNECT_SESSION, null);
                break;
        }
        return false;
    }

    /**
     * Reports the pending state to the cloud (VERIFY in preempt mode 6, WAIT otherwise). It then
     * parks the user and input bean under the sid, so userOption with
     * ID_TYPE_CLOUD_CONNECT_SESSION can find them, and shows the option view; pic is the picture
     * text from the check, or null.
     */
    final void showPreemptOption(InputPreemptBean preemptBean, NetCastUserBean netCastUserBean,
                                 NetCastConnectBean connectBean, String pic) {
        SinkLog.i(TAG, "showPreemptOption");
        if (mPreemptManager.getPreemptMode() == 6) {
            connectBean.st = STATUS_VERIFY;
        } else {
            //wait preempt option
            connectBean.st = STATUS_WAIT;
        }
        connectBean.std = STATUS_DETAIL_DEFAULT;
        connectCloud(connectBean);
        mNetCastUserMap.put(netCastUserBean.sid, netCastUserBean);
        mInputPreemptBean.put(netCastUserBean.sid, preemptBean);
        showOptionView(preemptBean.netType, netCastUserBean.sid, ID_TYPE_CLOUD_CONNECT_SESSION, null, pic);

    }

    /**
     * Fetches a verification image from the cloud resource URL before prompting. On success the
     * prompt is shown with the picture. On any failure the session is rejected with
     * STATUS_DETAIL_GET_HARASS_PIC_FAIL and a toast, and the user is never asked.
     */
    private void requestPreemptPicCheck(final InputPreemptBean preemptBean, final NetCastUserBean netCastUserBean,
                                        final NetCastConnectBean connectBean) {
        final String url = CloudAPI.sSassResUrl + "connect_verify_image";
        SinkLog.i(TAG, "requestPreemptPicCheck,url: " + url);
        AsyncHttpParameter parameter = new AsyncHttpParameter(url, null);
        parameter.in.requestMethod = 0;
        AsyncManager.getInstance().exeHttpTaskMainCallback("picChk", parameter, new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter parameter) {
                boolean getVerifyPicOK = false;
                if (parameter.out.resultType == 0) {
                    PreemptPhotoVerifyBean bean = PreemptPhotoVerifyBean.parseJson(parameter.out.result);
                    // Needs at least four data entries and then exactly three outputs: element 0
                    // is stored for the suid, element 1 is shown in the prompt, and element 2 is
                    // URL-encoded into connectBean.pics; any other size counts as a failure.
                    if (bean != null && bean.data != null && bean.data.size() >= 4) {
                        List<String> fout = null;
                        try {
                            fout = bean.getPhotoVerifyStrAndResult();
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                        if (fout != null && fout.size() == 3) {
                            getVerifyPicOK = true;
                            try {
                                // If encoding throws, pics stays unset but the prompt is still
                                // shown, because getVerifyPicOK is already true.
                                connectBean.pics = URLEncoder.encode(fout.get(2), "utf-8");
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                            mNetPreemptPicVerify.put(netCastUserBean.suid, fout.get(0));
                            showPreemptOption(preemptBean, netCastUserBean, connectBean, fout.get(1));
                        }
                    }
                }
                if (!getVerifyPicOK) {
                    connectBean.st = STATUS_REJECT;
                    connectBean.std = STATUS_DETAIL_GET_HARASS_PIC_FAIL;
                    connectCloud(connectBean);
                    ToastUtils.showToast(Utils.getApplication(), Resource.getString("preempt_pic_get_fail"), 1);
                }
            }
        });
    }

    /**
     * Handles a local cast, checking in this order. A forbidden cast shows a toast and is stopped.
     * A cast from the same source device is allowed. A one-to-multi cloud user is allowed. A
     * related follow-up to the pending prompt is held. Only then does the auth result decide.
     * Returns true only when the cast may start now; false means stopped, waiting for the user,
     * held, or ignored.
     */
    public boolean connectCast(InputPreemptBean preemptBean, OutParameters playInfo) {
        if (preemptBean == null || playInfo == null) {
            SinkLog.i(TAG, "connectCast play ignore,invalid input preemptBean: " + preemptBean
                    + " playInfo: " + playInfo);
            return false;
        }
        SinkLog.i(TAG, "connectCast playInfo out: " + System.identityHashCode(playInfo));
        mLastConnectPlayInfo = playInfo;
        int result = BuFeature.forbiddenCast(mContext, preemptBean.ip, playInfo.protocol,
                playInfo.castType == Bridge.CASTTYPE_MIRROR);
        if (result != 0) {
            SinkLog.w(TAG, "connectCast forbiddenCast");
            String des = Feature.getForbiddenDes(result);
            if (!TextUtils.isEmpty(des)) {
                LeboToast.show(mContext, des, 0);
            }
            stopConnect(playInfo);
            return false;
        }
        // netType 101 sources are told over pass-through with st 2 and std 3, the same message as
        // the result-200 path.
        if (BuUtils.isSameSourceDevice(playInfo.sourceUid)) {
            if (preemptBean.netType == 101) {
                HarassBean bean = new HarassBean();
                bean.st = 2;
                bean.std = 3;
                connectLocal(playInfo.sourceUid, playInfo.realSessionID, bean);
            }
            return true;
        }
        if (!TextUtils.isEmpty(playInfo.sourceUid)) {
            NetCastUserBean userBean = PublicCastClient.getInstance().getUserBeanByUid(playInfo.sourceUid);
            if (userBean != null && userBean.one_to_multi != 0) {
                SinkLog.i(TAG, "connectCast, is one to multi,not show harass tip");
                return true;
            }
        }
        // Folds a URL video cast into a pending audio-mirror prompt from the same source ip and
        // protocol. For example, a prompt at time T with a video at T+3000 ms gives 3000 ≤ 4000,
        // so the video is held in mSameCastInfo and shares the user's answer; at T+5000 it goes on
        // to its own auth.
        if (mLastOptionPlayInfo != null && TextUtils.equals(mLastOptionPlayInfo.sourceIp, playInfo.sourceIp)
                && mLastOptionPlayInfo.protocol == Bridge.PROTOCOL_LELINK_FP
                && mLastOptionPlayInfo.mimeType == Bridge.MIMETYPE_AUDIO
                && mLastOptionPlayInfo.castType == Bridge.CASTTYPE_MIRROR
                && playInfo.protocol == mLastOptionPlayInfo.protocol
                && playInfo.castType == Bridge.CASTTYPE_URL
                && playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            if (System.currentTimeMillis() - mLastOptionTime <= 4000) {
                SinkLog.online(TAG, "connectCast same video cast");
                mSameCastInfo = playInfo;
                return false;
            }
        }
        SinkLog.i(TAG, "connectCast play space: " + (System.currentTimeMillis() - mLastOptionTime));
        //判断是否是关联镜像，关联镜像只显示一次
        if (mLastOptionPlayInfo != null && mLastOptionPlayInfo.castType == Bridge.CASTTYPE_MIRROR
                && playInfo.castType == Bridge.CASTTYPE_MIRROR
                && (playInfo.mimeType == Bridge.MIMETYPE_AUDIO || playInfo.mimeType == Bridge.MIMETYPE_VIDEO)
                && (mLastOptionPlayInfo.mimeType == Bridge.MIMETYPE_AUDIO || mLastOptionPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO)) {
            // Unlike the video case there is no time limit here; any mirror pair that
            // Utils.isAboutSameCast matches is held.
            if (Utils.isAboutSameCast(mLastOptionPlayInfo, playInfo)) {
                SinkLog.online(TAG, "connectCast same mirror cast");
                mSameCastInfo = playInfo;
                return false;
            }
        }
        // Cleared so a stale held cast is not started or stopped along with this new decision.
        mSameCastInfo = null;
        AuthResultBean authResult = mPreemptManager.connect(preemptBean);
        if (authResult == null) {
            SinkLog.w(TAG, "connectCast play ignore,never should be here");
            return false;
        }
        // Unlike connectNet, a hidden preempt view also stops the cast here.
        if (!isPreemptNeedShow(preemptBean, authResult)) {
            SinkLog.i(TAG, "connectCast ignore,don't show preemt view");
            stopConnect(playInfo);
            return false;
        }
        switch (authResult.authResult) {
            case 200:
                if (preemptBean.netType == 101) {
                    HarassBean bean = new HarassBean();
                    bean.st = 2;
                    bean.std = 3;
                    connectLocal(playInfo.sourceUid, playInfo.realSessionID, bean);
                }
                return true;
            // Becomes the new prompt anchor with its time and is parked under its key; netType 101
            // sources are told they are waiting (st 1, std 0) before the view opens.
            case 499:
                mLastOptionPlayInfo = playInfo;
                mLastOptionTime = System.currentTimeMillis();
                SinkLog.i(TAG, "connectCast playInfo key: " + playInfo.getKey());
                mPlayInfoMap.put(playInfo.getKey(), playInfo);
                mInputPreemptBean.put(playInfo.getKey(), preemptBean);
                if (preemptBean.netType == 101) {
                    HarassBean bean = new HarassBean();
                    bean.st = 1;
                    bean.std = 0;
                    connectLocal(playInfo.sourceUid, playInfo.realSessionID, bean);
                }
                showOptionView(preemptBean.netType, playInfo.getKey(), ID_TYPE_CAST_KEY, playInfo, null);
                break;
            // Rejected: a 101 source is told over pass-through, otherwise the cloud user found by
            // sourceUid gets st 3 and std 3; then the black tip is tried and the cast is stopped.
            // Any other result returns false without stopping.
            case 453:
                if (preemptBean.netType == 101) {
                    HarassBean bean = new HarassBean();
                    bean.st = 3;
                    bean.std = 3;
                    connectLocal(playInfo.sourceUid, playInfo.realSessionID, bean);
                } else {
                    NetCastUserBean bean = PublicCastClient.getInstance().getUserBeanByUid(playInfo.sourceUid);
                    if (bean != null) {
                        NetCastConnectBean connectBean = new NetCastConnectBean();
                        connectBean.sid = bean.sid;
                        connectBean.st = 3;
                        connectBean.std = 3;
                        connectCloud(connectBean);
                    }
                }
                showBlackView(preemptBean.netType, playInfo.getKey(), ID_TYPE_CAST_KEY, playInfo);
                stopConnect(playInfo);
                break;
        }
        return false;
    }

    /**
     * Returns false only when the preference hides the preempt view and the result is not 200; the
     * listener then gets onRejectConnect with listType taken from the cached bean, or 100 when
     * none is cached.
     */
    private boolean isPreemptNeedShow(InputPreemptBean preemptBean, AuthResultBean bean) {
        boolean isPreemptViewShow = PreferenceStore.isPreemptViewShow();
        SinkLog.i(TAG, "connectCast getPreemptViewShow:" + isPreemptViewShow);
        SinkLog.i(TAG, "connectCast authResult.authResult:" + bean.authResult);
        // When the preempt view is hidden, every connection that is not auto-allowed is rejected
        if (!isPreemptViewShow && bean.authResult != 200) {
            if (Session.getInstance().mPreemptListener != null) {
                PreemptInfo preemptInfo = preemptBean.toPreemptInfo();
                if (bean.cachedPreemptBean == null) {
                    preemptInfo.listType = 100;
                } else {
                    preemptInfo.listType = bean.cachedPreemptBean.listType;
                }
                Session.getInstance().mPreemptListener.onRejectConnect(preemptInfo);
            }
            return false;
        }
        return true;
    }

    /**
     * Removes the first pending cast that matches playInfo, through the iterator so the map can be
     * changed during the loop. If that cast was the prompt anchor, the anchor and its time are
     * cleared, and a related held cast is dropped too. Only one entry is removed because of the
     * break.
     */
    public void handleStop(OutParameters playInfo) {
        if (playInfo == null || TextUtils.isEmpty(playInfo.getKey())) {
            SinkLog.w(TAG, "handleStop invalid input");
            return;
        }
        OutParameters mappedPlayInfo = null;
        for (Iterator<String> iterator = mPlayInfoMap.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            mappedPlayInfo = mPlayInfoMap.get(key);
            if (Utils.isSameCast(mappedPlayInfo.getKey(), playInfo)) {
                iterator.remove();
                SinkLog.i(TAG, "handleStop remove playInfo " + mappedPlayInfo);
                if (mLastOptionPlayInfo != null && Utils.isSameCast(mappedPlayInfo.getKey(), mLastOptionPlayInfo)) {
                    SinkLog.i(TAG, "handleStop remove equal mLastOptionPlayInfo");
                    mLastOptionPlayInfo = null;
                    mLastOptionTime = -1;
                }
                if (Utils.isAboutSameCast(playInfo, mSameCastInfo)) {
                    mSameCastInfo = null;
                }
                break;
            }
        }
    }

    /**
     * Entry point for an outside prompt UI; forwards with STATUS_DETAIL_DEFAULT and returns true,
     * except when the outside flag is set and the bean or key is missing.
     */
    public boolean userOption(PreemptCastInfo bean) {
        SinkLog.i(TAG, "userOption mPreemptOutside: " + mPreemptOutside + ", info: " + bean);
        if (mPreemptOutside && (bean == null || TextUtils.isEmpty(bean.key))) {
            return false;
        }
        userOption(bean.option, bean.key, bean.idType);
        return true;
    }

    public void userOption(int option, String key, int idType) {
        userOption(option, key, idType, STATUS_DETAIL_DEFAULT);
    }

    /**
     * Saves the choice first: WHITE as list 1, BLACK as list 2 and also removed from
     * PreemptManager's cached users, everything else as list 3. It then answers through the branch
     * chosen by idType.
     */
    public void userOption(int option, String key, int idType, int stateDetail) {
        InputPreemptBean bean = mInputPreemptBean.get(key);
        if (bean == null) {
            SinkLog.w(TAG, "userOption, can not find valid input preemptBean");
            return;
        }
        SinkLog.i(TAG, "userOption, option: " + option + " std: " + stateDetail);
        boolean forceStopCast = false;
        switch (option) {
            case OPTION_WHITE:
                PreemptSaver.getInstance(mContext).save(bean, 1);
                break;
            case OPTION_BLACK:
                PreemptSaver.getInstance(mContext).save(bean, 2);
                CachedPreemptBean cachedBean = PreemptSaver.getInstance(mContext).getCachedBean((PreemptBean) bean);
                PreemptManager.getInstance(mContext).removeUser(cachedBean);
                break;
            default:
                PreemptSaver.getInstance(mContext).save(bean, 3);
                break;
        }
        // Cloud session: allow keeps the picture-check-OK or verify-number-OK detail and uses USER
        // otherwise; reject keeps the picture-check-fail or verify-number-fail detail and uses
        // USER otherwise; timeout is a reject with TIMEOUT detail. Allows also cache the user and
        // notify the server listener.
        if (idType == ID_TYPE_CLOUD_CONNECT_SESSION) {
            NetCastUserBean castUserBean = mNetCastUserMap.get(key);
            if (castUserBean == null) {
                SinkLog.w(TAG, "userOption can not find valid castUserBean");
                return;
            }
            NetCastConnectBean connectBean = new NetCastConnectBean();
            connectBean.sid = castUserBean.sid;
            switch (option) {
                case OPTION_WHITE:
                case OPTION_ALLOW_ONCE:
                    mPreemptManager.setCachedUser(bean);
                    connectBean.st = STATUS_ALLOW;
                    if (stateDetail == STATUS_DETAIL_HARASS_VERIFY_NUM_OK || stateDetail == STATUS_DETAIL_HARASS_PIC_CHECK_OK) {
                        connectBean.std = stateDetail;
                    } else {
                        connectBean.std = STATUS_DETAIL_USER;
                    }
                    final IServerListener iServerListener = ServerTaskManager.getInstance();
                    if (iServerListener != null) {
                        iServerListener.onConnect(0, CreateUtils.createClientInfo(castUserBean));
                    }
                    break;
                case OPTION_BLACK:
                case OPTION_REJECT:
                    connectBean.st = STATUS_REJECT;
                    if (stateDetail == STATUS_DETAIL_HARASS_PIC_CHECK_FAIL || stateDetail == STATUS_DETAIL_HARASS_VERIFY_NUM_FAIL) {
                        connectBean.std = stateDetail;
                    } else {
                        connectBean.std = STATUS_DETAIL_USER;
                    }
                    break;
                case OPTION_TIMEOUT:
                    connectBean.st = STATUS_REJECT;
                    connectBean.std = STATUS_DETAIL_TIMEOUT;
                    break;
            }
            connectCloud(connectBean);
        } else if (idType == ID_TYPE_CLOUD_BEFORE_CAST) {
            NetCastUserBean castUserBean = mNetCastUserMap.get(key);
            if (castUserBean == null) {
                SinkLog.w(TAG, "userOption can not find valid castUserBean");
                return;
            }
            switch (option) {
                case OPTION_WHITE:
                case OPTION_ALLOW_ONCE:
                    mPreemptManager.setCachedUser(bean);
                    break;
            }
        } else if (idType == ID_TYPE_CAST_KEY) {
            OutParameters playInfo = mPlayInfoMap.get(key);
            if (playInfo == null && mSameCastInfo == null) {
                SinkLog.w(TAG, "userOption can not find valid playInfo");
                return;
            }
            if (playInfo == null) {
                playInfo = mSameCastInfo;
            }
            HarassBean harassBean = new HarassBean();
            switch (option) {
                case OPTION_WHITE:
                    harassBean.st = 2;
                    harassBean.std = 2;
                    break;
                case OPTION_BLACK:
                case OPTION_REJECT:
                    forceStopCast = true;
                    harassBean.st = 3;
                    harassBean.std = 2;
                    break;
                case OPTION_ALLOW_ONCE:
                    harassBean.st = 2;
                    harassBean.std = 2;
                    break;
                case OPTION_TIMEOUT:
                    forceStopCast = true;
                    harassBean.st = 3;
                    harassBean.std = 1;
                    break;
            }
            // The source is told the outcome before the cast is stopped or started.
            connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
            if (forceStopCast) {
                stopConnect(playInfo);
            } else {
                mPreemptManager.setCachedUser(bean);
                if (mDispatcher != null) {
                    mDispatcher.startCastAfterPreempt(playInfo);
                    // The held cast starts with the prompted one only when Utils.isAboutSameCast
                    // still matches them.
                    if (Utils.isAboutSameCast(playInfo, mSameCastInfo)) {
                        mDispatcher.startCastAfterPreempt(mSameCastInfo);
                    }
                }
            }
            // The anchor is reset so the next cast raises its own prompt; the parked entries stay
            // in mPlayInfoMap and mInputPreemptBean until handleStop or release removes them.
            mLastOptionPlayInfo = null;
            mLastOptionTime = -1;
            mSameCastInfo = null;
        } else if (idType == ID_TYPE_QUERY) {
            SinkLog.i(TAG, "userOption ID_TYPE_QUERY do nothing " + key);
        }
    }

    /**
     * Prompts only in preempt modes 2 to 6. A registered listener may take the prompt through
     * onPreemptOutside, and the answer must then come back through userOption(PreemptCastInfo).
     * Otherwise a TipDialog is tried when Feature.isHisiDongle is true, and TipActivity is used if
     * that fails or is not tried. In mode 6 the connecting user's remark is passed as the verify
     * number.
     */
    private void showOptionView(int netType, String key, int idType, OutParameters playInfo, String pic) {
        int preemptMode = mPreemptManager.getPreemptMode();
        SinkLog.i(TAG, "showOptionView preemptMode:" + preemptMode);
        if (preemptMode == 2 || preemptMode == 3
                || preemptMode == 5 || preemptMode == 4
                || preemptMode == 6) {
            //use system widow or activity to show preemt option,开启弹屏提示
        } else {
            SinkLog.w(TAG, "showOptionView ignore, preemptMode:" + preemptMode);
            return;
        }
        SinkLog.i(TAG, "showOptionView playInfo:" + playInfo);
        if (Session.getInstance().mPreemptListener != null) {
            final PreemptCastInfo info = new PreemptCastInfo();
            info.netType = netType;
            info.key = key;
            info.idType = idType;
            if (playInfo != null) {
                info.name = playInfo.sourceDeviceName;
                info.ip = playInfo.sourceIp;
            }
            SinkLog.i(TAG, "showOptionView start new user: " + info);
            // Reset before each prompt, so a flag left by an earlier outside prompt does not apply
            // to this one.
            mPreemptOutside = false;
            if (Session.getInstance().mPreemptListener.onPreemptOutside(info)) {
                SinkLog.i(TAG, "showOptionView start outside");
                mPreemptOutside = true;
                return;
            }
        }
        String verifyNum = null;
        if (preemptMode == 6) {
            InputPreemptBean preemptBean = mPreemptManager.getConnectingUser();
            if (preemptBean != null) {
                verifyNum = preemptBean.remark;
            }
        }
        // The dialog path gets no picture or verify number; if the dialog throws, startDialog
        // returns false and the activity path runs instead.
        if (Feature.isHisiDongle() && startDialog(mContext, 100,
                netType, key, idType, playInfo)) {
            return;
        } else {
            startActivity(1, 100,
                    netType, key, idType, playInfo, pic, verifyNum);
        }
        SinkLog.i(TAG, "showOptionView start new user ac");
    }

    /**
     * Opens TipActivity to check a verify number; the new-task flag is needed because mContext may
     * not be an Activity.
     */
    public void checkHarassVerifyNum(String num) {
        final Intent intent = new Intent(mContext, TipActivity.class);
        intent.putExtra("option", 1);
        intent.putExtra("verifyNum", num);
        intent.addFlags(268435456);
        ComponentTrigger.startActivity(mContext, intent);
    }

    /**
     * Shows the rejection tip only in preempt modes 2 and 6; in mode 1 with a restricted manager
     * it posts WHAT_TIP_TEMP_RESTRICT to the bridge handler instead. Tips are limited through a
     * preference shared across processes.
     */
    public void showBlackView(int netType, String key, int idType, OutParameters playInfo) {
        int preemptMode = mPreemptManager.getPreemptMode();
        if (preemptMode == 2 || preemptMode == 6) {
            //use system widow or activity to show preemt option
        } else {
            SinkLog.w(TAG, "showBlackView ignore, preemptMode:" + preemptMode);
            if (preemptMode == 1 && PreemptManager.getInstance(mContext).isRestricted()) {
                if (BridgeContext.getInstance().bridge.mHandler != null) {
                    BridgeContext.getInstance().bridge.mHandler.obtainMessage(Bridge.WHAT_TIP_TEMP_RESTRICT)
                            .sendToTarget();
                }
            }
            return;
        }
        boolean needShow = true;
        //use sharepreference instead to support multi-porcess
        String blackDes = PreferenceStore.getLastBlackDes();
        int count = 0;
        long time = 0;
        // stored as "<first tip time>*<tip count>"
        if (!TextUtils.isEmpty(blackDes) && blackDes.contains("*")) {
            String[] des = blackDes.split("\\*");
            // A malformed value leaves time at 0, which sends the next step down the reset path.
            if (des.length > 1) {
                try {
                    time = Long.parseLong(des[0]);
                    count = Integer.parseInt(des[1]);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        // Example: with "T*2" stored and now at T+10 min, the 1-hour window is still open and more
        // than 500 ms has passed, so count becomes 3 and the tip shows; the next call in the
        // window sees count 3 and stays silent, and after an hour the value resets to "now*1" and
        // the tip shows again.
        if (System.currentTimeMillis() - time > 3600000L) {
            count = 1;
            blackDes = System.currentTimeMillis() + "*" + count;
            PreferenceStore.setLastBlackDes(blackDes);
        } else {
            // time is the start of the window, not the last tip, so only calls within 500 ms of
            // the first tip are dropped here.
            if ((System.currentTimeMillis() - time) < 500L) {
                needShow = false;
                SinkLog.w(TAG, "tip space less than 500ms");
            } else {
                if (count < 3) {
                    count++;
                    blackDes = time + "*" + count;
                    PreferenceStore.setLastBlackDes(blackDes);
                } else {
                    needShow = false;
                }
            }
        }
        SinkLog.i(TAG, "onConnect blackCount: " + count);
        if (needShow) {
            startActivity(1, 2,
                    netType, key, idType, playInfo, null, null);
            SinkLog.i(TAG, "onConnect start black user ac");
        }
    }

    /**
     * Cancels the screensaver by broadcast when FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE is set, then
     * shows a TipDialog; returns true once shown and false if building or showing it throws.
     */
    private boolean startDialog(Context context, int action, int netType, String key, int idType, OutParameters playInfo) {
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
        }
        SinkLog.i(TAG, "startDialog netType:" + netType);
        try {
            final TipDialog dialog = new TipDialog(context, action, netType, key, idType, playInfo);
            dialog.show();
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, "startDialog fail", e);
        }
        return false;
    }


    /**
     * Uses StartAppUtil.startApp with a JSON launch parameter naming TipActivity when the custom
     * launch mode is nonzero, ConfigControl.isLeboApk is false and the feature flag is set. That
     * launch runs after 1200 ms while the screensaver is dreaming, after 1000 ms when
     * Feature.isHisenseRotate is true, and at once otherwise. Every other case uses a plain
     * intent; only the plain intent carries pic, verifyNum and playInfo.
     */
    private void startActivity(int action, int showtype, int netType, String key, int idType, OutParameters playInfo, String pic, String verifyNum) {
        if (PreferenceStore.getPlayerCustomLaunchMode() != 0 && !ConfigControl.isLeboApk && Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ComponentTrigger.sendBroadcast(mContext, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
            String params1 = generateHisenseParamsJson(action, showtype, netType, key, idType);
            final String param =
                    "{\"startupType\":4,\"startupUrl\":[" +
                            "{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"}," +
                            "{\"key\":\"packageName\",\"value\":\"" + mContext.getPackageName() + "\",\"type\":\"String\"}," +
                            "{\"key\":\"className\",\"value\":\"com.hpplay.sdk.sink.business.TipActivity\",\"type\":\"String\"}," +
                            params1 + "," +
                            "{\"key\":\"vodParam\",\"value\":" +
                            "{\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0}" +
                            ",\"type\":\"String\"}]}\n";
            SinkLog.i(TAG, "startActivity hisense param:" + param);
            if (Feature.isHisenseSceenSaveDreaming(mContext)) {
                // Built on the main looper so the delayed launch runs there and release can cancel
                // it.
                if (mHandler == null) {
                    mHandler = new LBHandler(Looper.getMainLooper(), TAG);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartAppUtil.getInstance().startApp(mContext, param);
                    }
                }, 1200L);
            } else if (Feature.isHisenseRotate()) {
                if (mHandler == null) {
                    mHandler = new LBHandler(Looper.getMainLooper(), TAG);
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StartAppUtil.getInstance().startApp(mContext, param);
                    }
                }, 1000L);
            } else {
                StartAppUtil.getInstance().startApp(mContext, param);
            }

        } else {
            // Extras carry everything TipActivity needs to call back with the same key and idType;
            // playInfo travels as a Bundle.
            final Intent intent = new Intent(mContext, TipActivity.class);
            intent.putExtra("type", action);
            intent.putExtra("showtype", showtype);
            intent.putExtra("nettype", netType);
            intent.putExtra("id", key);
            intent.putExtra("idType", idType);
            intent.putExtra("showHarassPic", pic);
            intent.putExtra("verifyNum", verifyNum);
            if (playInfo != null) {
                intent.putExtra("playInfo", playInfo.toBundle());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentTrigger.startActivity(mContext, intent);
        }
    }

    /**
     * Builds the five key/value/type objects (type, showtype, nettype, id, idType) joined by
     * commas, ready to be inserted into the startupUrl array; id is URL-encoded, and any exception
     * gives an empty string.
     */
    private String generateHisenseParamsJson(int ts, int sw, int nt, String id, int idType) {
        try {
            final JSONObject json1 = new JSONObject();
            json1.put("key", "type");
            json1.put("value", ts);
            json1.put("type", "int");
            final JSONObject json2 = new JSONObject();
            json2.put("key", "showtype");
            json2.put("value", sw);
            json2.put("type", "int");
            final JSONObject json3 = new JSONObject();
            json3.put("key", "nettype");
            json3.put("value", nt);
            json3.put("type", "int");
            final JSONObject json4 = new JSONObject();
            json4.put("key", "id");
            json4.put("value", URLEncoder.encode(id, "utf-8"));
            json4.put("type", "String");
            final JSONObject json5 = new JSONObject();
            json5.put("key", "idType");
            json5.put("value", idType);
            json5.put("type", "int");
            return json1.toString() + "," + json2.toString() + "," + json3.toString() + "," + json4.toString() + "," + json5.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return "";
    }

    /**
     * Sends the connect state to the cloud and records a cloud-connect report for the same sid.
     */
    final void connectCloud(NetCastConnectBean bean) {
        PublicCastClient.getInstance().sendConnectMessage(bean);
        SinkDataReport.getInstance().onCloudConnect(bean.sid, true);
    }

    /**
     * Sends a harass result to the source over pass-through, built with realSessionID; nothing is
     * sent when the uid has no pass session or its sessionID is empty.
     */
    private void connectLocal(String uid, String realSessionID, HarassBean bean) {
        PassSessionBean sessionBean = PassParser.getInstance().getPassSession(uid);
        if (sessionBean == null || TextUtils.isEmpty(sessionBean.sessionID)) {
            SinkLog.w(TAG, "connectLocal get passSessionID failed " + sessionBean);
            return;
        }
        SinkLog.i(TAG, "connectLocal result: " + BridgeContext.getInstance().bridge.sendPassThroughData(uid,
                MessageCreator.buildHarassMessage(mContext, realSessionID, bean), 4));
    }

    /**
     * playInfo must not be null. Registers the cast and any held cast in outParametersMap, sets
     * stop reason 107 for the session, reports their ends, then stops both through the bridge with
     * false while a player UI is alive and true otherwise.
     */
    public void stopConnect(OutParameters playInfo) {
        SinkLog.online(TAG, "stopConnect");
        BridgeContext.getInstance().outParametersMap.put(playInfo.getKey(), playInfo);
        if (mSameCastInfo != null) {
            BridgeContext.getInstance().outParametersMap.put(mSameCastInfo.getKey(), playInfo);
        }
        StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 107);
        reportEnd(playInfo);
        if (mSameCastInfo != null) {
            reportEnd(mSameCastInfo);
        }
        if (isUsingPlayer()) {
            SinkLog.i(TAG, "stopConnect " + playInfo.getKey());
            BridgeContext.getInstance().bridge.stop(playInfo.getKey(), false);
            if (mSameCastInfo != null) {
                SinkLog.i(TAG, "stopConnect mSameCastInfo  " + mSameCastInfo.getKey());
                BridgeContext.getInstance().bridge.stop(mSameCastInfo.getKey(), false);
            }
        } else {
            SinkLog.i(TAG, "stopConnect " + playInfo.getKey());
            BridgeContext.getInstance().bridge.stop(playInfo.getKey(), true);
            if (mSameCastInfo != null) {
                SinkLog.i(TAG, "stopConnect mSameCastInfo " + mSameCastInfo.getKey());
                BridgeContext.getInstance().bridge.stop(mSameCastInfo.getKey(), true);
            }
        }
    }

    /**
     * Reports the end by mime type; video ends are reported with zero and empty values, and other
     * mime types are not reported.
     */
    private void reportEnd(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "reportEnd ignore, invalid input");
            return;
        }
        SinkLog.i(TAG, "reportEnd");
        switch (playInfo.mimeType) {
            case Bridge.MIMETYPE_AUDIO:
                SinkLog.i(TAG, "reportEnd MIMETYPE_AUDIO");
                CastDataReport.reportAudioEnd(playInfo);
                break;
            case Bridge.MIMETYPE_VIDEO:
                SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                CastDataReport.reportVideoEnd(playInfo, 0, 0, "", 0L, 0L, -1);
                break;
            case Bridge.MIMETYPE_PHOTO:
                CastDataReport.reportPhotoEnd(playInfo);
                SinkLog.i(TAG, "reportEnd MIMETYPE_PHOTO");
                break;
        }

    }

    /**
     * A player counts as in use while BridgeContext.uiLifeMap has any entry.
     */
    public boolean isUsingPlayer() {
        return BridgeContext.getInstance().uiLifeMap.size() > 0;
    }


    /**
     * Passes straight to PreemptSaver.
     */
    public void addDevice(PreemptInfo info) {
        PreemptSaver.getInstance(mContext).addPreemptInfo(info);
    }

    /**
     * option is the list type to save, as in userOption (1 white, 2 black, 3 otherwise).
     */
    public void updateDevice(PreemptInfo info, int option) {
        PreemptSaver.getInstance(mContext).save(CachedPreemptBean.fromPreemptInfo(info), option);
    }

    /**
     * Removes the device from both the saved store and PreemptManager's cached users, each through
     * its own bean built from info.
     */
    public void deleteDevice(PreemptInfo info) {
        PreemptSaver.getInstance(mContext).delete(CachedPreemptBean.fromPreemptInfo(info));
        PreemptManager.getInstance(mContext)
                .removeUser(CachedPreemptBean.fromPreemptInfo(info));
    }

    /**
     * Returns the saved devices for mode whose listType equals option, skipping null entries; for
     * example, option 2 returns only devices saved through OPTION_BLACK.
     */
    public List<PreemptInfo> queryDeviceList(int mode, int option) {
        List<CachedPreemptBean> caches = PreemptSaver.getInstance(mContext).getDevices(mode);
        List<PreemptInfo> infos = new ArrayList<PreemptInfo>();
        for (CachedPreemptBean cache : caches) {
            if (cache == null) {
                continue;
            }
            if (cache.listType != option) {
                continue;
            }
            infos.add(cache.toPreemptInfo());
        }
        return infos;
    }


    /**
     * Cancels delayed launches, clears the four maps and releases the manager; the singleton, the
     * last-option, last-connect and held-cast fields and the outside flag keep their values.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mNetCastUserMap.clear();
        mPlayInfoMap.clear();
        mNetPreemptPicVerify.clear();
        mInputPreemptBean.clear();
        if (mPreemptManager != null) {
            mPreemptManager.release();
        }
    }

}
