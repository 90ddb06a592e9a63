/*
 * Gates each incoming cast or cloud connection on this receiver: it asks PreemptManager for an
 * authorization result, then lets the connection through, rejects it with a block notice and a
 * stop, or holds it while the user chooses. Held requests are stored in maps keyed by cloud sid or
 * cast key, and userOption later reads them to save the choice, answer the sender (a cloud connect
 * message or a local pass-through harass message) and start the cast through the Dispatcher or
 * stop it. lastOptionPlayInfo, lastOptionTime and sameCastInfo let a second stream of a cast that
 * is already waiting share that cast's decision. The prompt goes to an outside listener, a
 * TipDialog, TipActivity or a Hisense launcher, and block notices are rate-limited through a
 * stored counter. A request flows through connectCast or connectNet, then userOption; handleStop
 * and release discard pending state.
 */
package com.hpplay.sdk.sink.business.preempt;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.Feature2;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.PreemptCastInfo;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.TipDialog;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.CloudApiConfig;
import com.hpplay.sdk.sink.cloud.CloudDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.pass.PassInfo;
import com.hpplay.sdk.sink.pass.PassMessageBuilder;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.preempt.PreemptListener;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.CachedUser;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptResult;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ActivityLauncher;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PreemptProcessor {
    private final String logTag = "PT_PreemptProcessor";
    private static PreemptProcessor instance;
    /**
     * Produces the authorization result for each request and keeps connected and cached users; the
     * constructor registers preemptCallback on it.
     */
    private PreemptManager preemptManager;
    /**
     * idType tags carried through the prompt UI and back into userOption: ID_TYPE_NET entries are
     * keyed by cloud sid, ID_TYPE_CAST entries by OutParameters.getKey(), and ID_TYPE_QUERY is
     * only logged there.
     */
    public static final int ID_TYPE_NET = 1;
    public static final int ID_TYPE_CAST = 2;
    public static final int ID_TYPE_QUERY = 3;
    public static final int SHOW_TYPE_NONE = 0;
    public static final int SHOW_TYPE_1 = 1;
    public static final int SHOW_TYPE_2 = 2;
    public static final int SHOW_TYPE_3 = 3;
    public static final int SHOW_TYPE_4 = 4;
    public static final int SHOW_TYPE_5 = 5;
    public static final int SHOW_TYPE_6 = 6;
    public static final int SHOW_TYPE_7 = 7;

    public static final int NET_TYPE_1 = 1;
    public static final int NET_TYPE_2 = 2;
    public static final int NET_TYPE_3 = 3;
    public static final int NET_TYPE_4 = 4;
    public static final int NET_TYPE_5 = 5;
    public static final int NET_TYPE_6 = 6;
    public static final int CAST_TYPE_1 = 1;
    public static final int CAST_TYPE_2 = 2;
    public static final int CAST_TYPE_3 = 3;
    public static final int CAST_TYPE_4 = 4;
    public static final int CAST_TYPE_5 = 5;
    /**
     * Used by userOption to start a cast once the user accepts; while it is null an accepted cast
     * is recorded as connected but not started.
     */
    private Dispatcher dispatcher;
    /**
     * Context from the first getInstance call, used for preferences, toasts, broadcasts and
     * launching the prompt.
     */
    Context context;
    private Session session;
    /**
     * Cloud users awaiting a decision, keyed by sid; filled by showPreemptOption and read by
     * userOption for ID_TYPE_NET and idType 4.
     */
    private Map<String, NetCastUserBean> castUserBeans = new HashMap<>();
    /**
     * Casts awaiting a decision, keyed by getKey(); added when connectCast gets 499, looked up by
     * userOption and removed by handleStop.
     */
    private Map<String, OutParameters> playInfos = new HashMap<>();
    /**
     * The request behind each pending decision, keyed by sid for cloud users and by cast key for
     * casts; userOption does nothing when the key has no entry here.
     */
    private Map<String, InputPreemptBean> preemptBeans = new HashMap<>();
    /**
     * Public map that this class only clears, in release.
     */
    public Map<String, String> pendingKeys = new HashMap<>();
    /**
     * Last cast that got a choice prompt, paired with lastOptionTime; connectCast compares new
     * casts against them to group a follow-on stream, and -1 marks that no prompt is pending.
     */
    private OutParameters lastOptionPlayInfo = null;
    /**
     * Most recent cast given to connectCast, whatever its outcome; updatePosition writes its
     * playback position.
     */
    private OutParameters lastPlayInfo = null;
    private long lastOptionTime = -1L;
    /**
     * Follow-on cast sharing the pending decision of lastOptionPlayInfo; userOption starts it, or
     * stopConnect stops it, together with the main cast.
     */
    private OutParameters sameCastInfo = null;
    /**
     * Main-looper handler created on the first delayed Hisense launch; release removes its queued
     * runnables.
     */
    private LBHandler handler = null;
    /**
     * Callback given this instance and registered on preemptManager, so manager events reach this
     * processor.
     */
    private PreemptListener preemptCallback = new PreemptCallback(this);

    /**
     * Binds the manager for the same context and registers the callback before any request
     * arrives, so auth results and listener events come from one manager.
     */
    private PreemptProcessor(Context context) {
        this.context = context;
        this.preemptManager = PreemptManager.getInstance(this.context);
        this.preemptManager.setPreemptListener(this.preemptCallback);
        this.session = Session.getInstance();
    }

    /**
     * Lazy singleton: the context of the first call is kept and the argument of later calls is
     * ignored.
     */
    public static PreemptProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new PreemptProcessor(context);
        }

        return instance;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * Writes the position only when info belongs to the same cast as lastPlayInfo per
     * Utils.isSameCast, and sets positionUnit to 1; returns false when no cast has reached
     * connectCast yet or the cast differs.
     */
    public boolean updatePosition(OutParameters info, int position) {
        boolean b = true;
        if (this.lastPlayInfo != null && Utils.isSameCast(this.lastPlayInfo.getKey(), info)) {
            SinkLog.i("PT_PreemptProcessor", "updatePosition entry/out: " + this.lastPlayInfo.getKey() + "/" + info.getKey() + " position:" + position);
            this.lastPlayInfo.position = position;
            this.lastPlayInfo.positionUnit = 1;
        } else {
            SinkLog.i("PT_PreemptProcessor", "updatePosition ignore");
            b = false;
        }

        return b;
    }

    /**
     * Entry for cloud connections. Returns true only when the manager answers 200; the sender then
     * gets st 2 std 3 and the server listener gets onConnect. 499 defers to the user, possibly
     * after a picture check, and any other code sends st 3 std 3 and shows the block notice. When
     * checkPreemptView suppresses the UI, nothing is sent to the sender and false is returned.
     */
    public boolean connectNet(InputPreemptBean inputPreemptBean, NetCastUserBean bean) {
        boolean b = false;
        if (inputPreemptBean != null && bean != null) {
            PreemptResult authResult = this.preemptManager.connect(inputPreemptBean);//发起抢占
            if (authResult == null) {
                SinkLog.i("PT_PreemptProcessor", "connectNet ignore,never should be here");
            } else if (!this.checkPreemptView(inputPreemptBean, authResult)) {
                SinkLog.i("PT_PreemptProcessor", "connectNet ignore,don't show preemt view");
            } else {
                NetCastConnectBean connectBean = new NetCastConnectBean();
                connectBean.sid = bean.sid;
                SinkLog.i("PT_PreemptProcessor", "connectNet authResult: " + authResult.authResult);
                switch (authResult.authResult) {
                    case 200:
                        connectBean.st = 2;
                        connectBean.std = 3;
                        this.notifyConnectBean(connectBean);
                        IServerListener serverListener = ServerTaskManager.getInstance();
                        if (serverListener != null) {
                            serverListener.onConnect(0, CreateUtils.createClientInfoFromUser(bean));
                        }

                        b = true;
                        break;
                    case 499:
                        // The cloud preempt mode is read from preferences with default 2,
                        // separately from preemptManager.getModelType used by showOptionView; only
                        // mode 5 with harassPic 1 goes through the picture check.
                        int tempPreemptMode = Preference.getInstance().getInt("preemptMode_cloud", 2);
                        SinkLog.i("PT_PreemptProcessor", "preemptMode: " + tempPreemptMode + " harassPic: " + bean.harassPic);
                        if (tempPreemptMode == 5 && bean.harassPic == 1) {
                            this.requestPicCheck(inputPreemptBean, bean, connectBean);
                        } else {
                            this.showPreemptOption(inputPreemptBean, bean, connectBean, null);
                        }
                        break;
                    default:
                        connectBean.st = 3;
                        connectBean.std = 3;
                        this.notifyConnectBean(connectBean);
                        // Block notice keyed by sid with idType 1 (ID_TYPE_NET) and no playInfo.
                        this.showBlackView(inputPreemptBean.netType, bean.sid, 1, null);
                }
            }
        } else {
            SinkLog.i("PT_PreemptProcessor", "connectNet ignore,invalid input preemptBean: " + inputPreemptBean + " userBean: " + bean);
        }

        return b;
    }

    /**
     * Marks the connection pending (st 1, std 0), then stores the user and request under sid so
     * userOption can find them when the choice comes back from the prompt. harassPic reaches only
     * the TipActivity launch, not the dialog.
     */
    private void showPreemptOption(InputPreemptBean bean, NetCastUserBean castUserBean, NetCastConnectBean connectBean, String harassPic) {
        SinkLog.i("PT_PreemptProcessor", "showPreemptOption");
        connectBean.st = 1;
        connectBean.std = 0;
        this.notifyConnectBean(connectBean);
        this.castUserBeans.put(castUserBean.sid, castUserBean);
        this.preemptBeans.put(castUserBean.sid, bean);
        this.showOptionView(bean.netType, castUserBean.sid, ID_TYPE_NET, null, harassPic);
    }

    /**
     * Calls the resource server's connect_verify_image endpoint; PhotoVerifyListener receives this
     * processor and all three beans and continues from the response, while connectNet has already
     * returned false.
     */
    private void requestPicCheck(InputPreemptBean inputPreemptBean, NetCastUserBean bean, NetCastConnectBean netCastConnect) {
        SinkLog.i("PT_PreemptProcessor", "requestPreemptPicCheck,url: " + CloudApiConfig.APP_RESOURCE_URL + "connect_verify_image");
        //检查验证是否合法
        AsyncHttpParameter hp = new AsyncHttpParameter(CloudApiConfig.APP_RESOURCE_URL + "connect_verify_image", null);
        hp.in.requestMethod = 0;
        AsyncManager.getInstance().exeHttpTaskMainCallback("picChk", hp, new PhotoVerifyListener(this, netCastConnect, bean, inputPreemptBean));
    }

    /**
     * Entry for local casts. Checks run in order: forbidden channel, same device, one-to-multi
     * cloud user, follow-on stream of a pending prompt, then the manager's result. Returns true
     * when the cast may play now (same device, one-to-multi, or 200) and false when it is stopped,
     * grouped with a pending decision, or waiting for the user.
     */
    public boolean connectCast(InputPreemptBean inputPreemptBean, OutParameters playInfo) {
        boolean b = false;
        if (inputPreemptBean != null && playInfo != null) {
            SinkLog.i("PT_PreemptProcessor", "connectCast playInfo out: " + System.identityHashCode(playInfo));
            // Set before any check, so updatePosition follows even a cast that is then stopped.
            this.lastPlayInfo = playInfo;
            // castType 2 is passed as a boolean; a nonzero result blocks the cast, which gets a
            // toast when a description exists and is then stopped.
            int forbiddenCast = Feature2.forbiddenCast(this.context, inputPreemptBean.castChannel, playInfo.protocol, playInfo.castType == 2);
            if (forbiddenCast != 0) {//被禁投
                SinkLog.w("PT_PreemptProcessor", "connectCast forbiddenCast");
                String forbiddenDes = Feature.getForbiddenDes(forbiddenCast);
                if (!TextUtils.isEmpty(forbiddenDes)) {
                    ToastHelper.showToast(this.context, forbiddenDes, Toast.LENGTH_SHORT);
                }

                this.stopConnect(playInfo);
            } else if (SinkUtils.isSameDevice(playInfo.sourceUid)) {
                if (inputPreemptBean.netType == 101) {
                    HarassBean harassBean = new HarassBean();
                    harassBean.st = 2;
                    harassBean.std = 3;
                    this.sendLocalHarass(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                }

                b = true;
            } else {
                // A cloud user with one_to_multi set returns true right away, before
                // lastOptionPlayInfo or sameCastInfo are touched.
                if (!TextUtils.isEmpty(playInfo.sourceUid)) {
                    NetCastUserBean castUserBean = PublicCastClient.getInstance().getUserByUid(playInfo.sourceUid);
                    if (castUserBean != null && castUserBean.one_to_multi != 0) {
                        SinkLog.i("PT_PreemptProcessor", "connectCast, is one to multi,not show harass tip");
                        b = true;
                        return b;
                    }
                }

                // Follow-on video check: the prompted cast was protocol 2, mimeType 101, castType
                // 2 from the same IP, and the new one is protocol 2, castType 1, mimeType 102
                // within 4000 ms. A prompt at 10000 ms and a new cast at 13500 ms give 3500 and
                // are grouped; at 14100 ms the gap is 4100 and the check fails. A grouped cast
                // gets no prompt of its own and returns false.
                if (this.lastOptionPlayInfo != null && TextUtils.equals(this.lastOptionPlayInfo.sourceIp, playInfo.sourceIp) && this.lastOptionPlayInfo.protocol == 2 && this.lastOptionPlayInfo.mimeType == 101 && this.lastOptionPlayInfo.castType == 2 && playInfo.protocol == this.lastOptionPlayInfo.protocol && playInfo.castType == 1 && playInfo.mimeType == 102 && System.currentTimeMillis() - this.lastOptionTime <= 4000L) {
                    SinkLog.i("PT_PreemptProcessor", "connectCast same video cast");
                    this.sameCastInfo = playInfo;
                } else {
                    SinkLog.i("PT_PreemptProcessor", "connectCast play space: " + (System.currentTimeMillis() - this.lastOptionTime));
                    // Follow-on mirror check: both casts are castType 2 with mimeType 101 or 102
                    // and Utils.isAboutSameCast holds; no time limit applies.
                    if (this.lastOptionPlayInfo != null && this.lastOptionPlayInfo.castType == 2 && playInfo.castType == 2 && (playInfo.mimeType == 101 || playInfo.mimeType == 102) && (this.lastOptionPlayInfo.mimeType == 101 || this.lastOptionPlayInfo.mimeType == 102) && Utils.isAboutSameCast(this.lastOptionPlayInfo, playInfo)) {
                        SinkLog.i("PT_PreemptProcessor", "connectCast same mirror cast");
                        this.sameCastInfo = playInfo;
                    } else {
                        // Cleared so a follow-on from an earlier prompt is not started or stopped
                        // with this new decision.
                        this.sameCastInfo = null;
                        PreemptResult authResult = this.preemptManager.connect(inputPreemptBean);
                        if (authResult == null) {//不可能为空
                            SinkLog.i("PT_PreemptProcessor", "connectCast play ignore,never should be here");
                        } else if (!this.checkPreemptView(inputPreemptBean, authResult)) {
                            SinkLog.i("PT_PreemptProcessor", "connectCast ignore,don't show preemt view");
                            this.stopConnect(playInfo);
                        } else {
                            switch (authResult.authResult) {
                                case 200:
                                    if (inputPreemptBean.netType == 101) {
                                        HarassBean harassBean = new HarassBean();
                                        harassBean.st = 2;
                                        harassBean.std = 3;
                                        this.sendLocalHarass(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                                    }

                                    b = true;
                                    break;
                                // 453 rejects: a netType 101 sender gets st 3 std 3 locally,
                                // otherwise the cloud user found by sourceUid, if any, gets the
                                // same through notifyConnectBean; then the block notice shows
                                // under the cast key and the cast is stopped.
                                case 453:
                                    if (inputPreemptBean.netType == 101) {
                                        HarassBean harassBean = new HarassBean();
                                        harassBean.st = 3;
                                        harassBean.std = 3;
                                        this.sendLocalHarass(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                                    } else {
                                        NetCastUserBean userBean = PublicCastClient.getInstance().getUserByUid(playInfo.sourceUid);
                                        if (userBean != null) {
                                            NetCastConnectBean netCastConnectBean = new NetCastConnectBean();
                                            netCastConnectBean.sid = userBean.sid;
                                            netCastConnectBean.st = 3;
                                            netCastConnectBean.std = 3;
                                            this.notifyConnectBean(netCastConnectBean);
                                        }
                                    }

                                    this.showBlackView(inputPreemptBean.netType, playInfo.getKey(), PreemptProcessor.ID_TYPE_CAST, playInfo);
                                    this.stopConnect(playInfo);
                                    break;
                                // 499 waits for the user: the cast becomes lastOptionPlayInfo with
                                // its time for follow-on grouping, is stored with its request
                                // under its key for userOption, a netType 101 sender is told st 1
                                // std 0, and the prompt is shown.
                                case 499:
                                    this.lastOptionPlayInfo = playInfo;
                                    this.lastOptionTime = System.currentTimeMillis();
                                    SinkLog.i("PT_PreemptProcessor", "connectCast playInfo key: " + playInfo.getKey());
                                    this.playInfos.put(playInfo.getKey(), playInfo);
                                    this.preemptBeans.put(playInfo.getKey(), inputPreemptBean);
                                    if (inputPreemptBean.netType == 101) {
                                        HarassBean harassBean = new HarassBean();
                                        harassBean.st = 1;
                                        harassBean.std = 0;
                                        this.sendLocalHarass(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                                    }

                                    this.showOptionView(inputPreemptBean.netType, playInfo.getKey(), PreemptProcessor.ID_TYPE_CAST, playInfo, null);
                                    break;
                                // Any other code leaves the cast neither stopped nor prompted, and
                                // false is returned.
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        } else {
            SinkLog.i("PT_PreemptProcessor", "connectCast play ignore,invalid input preemptBean: " + inputPreemptBean + " playInfo: " + playInfo);
        }

        return b;
    }

    /**
     * Returns true whenever the preference allows the prompt view, and for a 200 result in every
     * case. Otherwise the result goes to Session's mPreemptListener through onRejectConnect, with
     * listType from the cached user or 100 when there is none, and false tells the caller to show
     * nothing.
     */
    private boolean checkPreemptView(InputPreemptBean preemptBean, PreemptResult authResult) {
        boolean isShowView = true;
        SinkLog.i("PT_PreemptProcessor", "connectCast getPreemptViewShow:" + PreferenceStore.isKeyPreemptViewShow());
        SinkLog.i("PT_PreemptProcessor", "connectCast authResult.authResult:" + authResult.authResult);
        if (!PreferenceStore.isKeyPreemptViewShow()) {
            if (authResult.authResult != 200) {
                if (Session.getInstance().mPreemptListener != null) {
                    PreemptInfo currentNew = preemptBean.toPreemptInfo();
                    CachedUser cachedUser = authResult.cachedUser;
                    if (cachedUser == null) {
                        currentNew.listType = 100;
                    } else {
                        currentNew.listType = cachedUser.listType;
                    }

                    Session.getInstance().mPreemptListener.onRejectConnect(currentNew);
                }

                isShowView = false;
            }
        }
        return isShowView;
    }

    /**
     * Removes the first pending cast that Utils.isSameCast matches to info, then drops
     * lastOptionPlayInfo and sameCastInfo when they belong to the same cast. If no pending cast
     * matches, the method returns from inside the loop and leaves those fields unchanged.
     */
    public void handleStop(OutParameters info) {
        if (info != null && !TextUtils.isEmpty(info.getKey())) {
            Iterator iterator = this.playInfos.keySet().iterator();

            OutParameters playInfo;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                String entryKey = (String) iterator.next();
                playInfo = this.playInfos.get(entryKey);
            } while (!Utils.isSameCast(playInfo.getKey(), info));

            // Removal goes through the iterator, which is how a HashMap entry is removed
            // mid-iteration without ConcurrentModificationException.
            iterator.remove();
            SinkLog.i("PT_PreemptProcessor", "handleStop remove playInfo " + playInfo);
            if (this.lastOptionPlayInfo != null && Utils.isSameCast(playInfo.getKey(), this.lastOptionPlayInfo)) {
                SinkLog.i("PT_PreemptProcessor", "handleStop remove equal mLastOptionPlayInfo");
                this.lastOptionPlayInfo = null;
                this.lastOptionTime = -1L;
            }

            if (Utils.isAboutSameCast(info, this.sameCastInfo)) {
                this.sameCastInfo = null;
            }
        } else {
            SinkLog.w("PT_PreemptProcessor", "handleStop invalid input");
        }
    }

    /**
     * Set by showOptionView when Session's listener takes the prompt itself; the next
     * userOption(PreemptCastInfo) then rejects an empty key.
     */
    private static boolean preemptOutside = false;

    /**
     * Returns false only for null info, or for an empty key after an outside prompt; otherwise it
     * returns true even when the key has no pending request.
     */
    public boolean userOption(PreemptCastInfo info) {
        SinkLog.i("PT_PreemptProcessor", "userOption mPreemptOutside: " + preemptOutside + ", info: " + info);
        boolean b = true;
        if (info == null || (preemptOutside && TextUtils.isEmpty(info.key))) {
            b = false;
        } else {
            this.userOption(info.option, info.key, info.idType);
        }

        return b;
    }

    /**
     * std 0 matches neither 5 nor 6, so a cloud user's connect bean gets std 2.
     */
    public void userOption(int option, String entryKey, int idType) {
        this.userOption(option, entryKey, idType, 0);
    }

    /**
     * Applies the user's answer to a pending request. The list type is saved first: option 1 gives
     * 1, option 2 gives 2 and also clears the manager's cached user, any other option gives 3.
     * Then the sender is answered by idType: cloud users through notifyConnectBean, casts through
     * the local harass message followed by a start or a stop. For casts, lastOptionPlayInfo,
     * lastOptionTime and sameCastInfo are reset afterwards so the next cast is not grouped with
     * this decision.
     */
    public void userOption(int option, String entryKey, int idType, int std) {
        boolean isStop = false;
        InputPreemptBean inputPreemptBean = this.preemptBeans.get(entryKey);
        if (inputPreemptBean == null) {
            SinkLog.w("PT_PreemptProcessor", "userOption, can not find valid input preemptBean");
        } else {
            SinkLog.i("PT_PreemptProcessor", "userOption, option: " + option + " std: " + std);
            if (option == 1) {
                PreemptSaver.getInstance(this.context).updateListType(inputPreemptBean, 1);
            } else if (option == 2) {
                PreemptSaver.getInstance(this.context).updateListType(inputPreemptBean, 2);
                PreemptManager.getInstance(this.context).clearCachedUser(PreemptSaver.getInstance(this.context).findCachedUser((PreemptBean) inputPreemptBean));
            } else {
                PreemptSaver.getInstance(this.context).updateListType(inputPreemptBean, 3);
            }

            if (idType == ID_TYPE_NET) {
                NetCastUserBean bean = this.castUserBeans.get(entryKey);
                if (bean == null) {
                    SinkLog.w("PT_PreemptProcessor", "userOption can not find valid castUserBean");
                } else {
                    NetCastConnectBean connectBean = new NetCastConnectBean();
                    connectBean.sid = bean.sid;
                    // Options 1 and 3 accept with st 2 (std 6 passes through, else 2); 2 and 4
                    // reject with st 3 (std 5 passes through, else 2); 5 rejects with st 3 std 1.
                    // For example userOption(2, sid, 1, 5) sends st 3 std 5, while std 0 would
                    // send st 3 std 2.
                    switch (option) {
                        case 1:
                        case 3:
                            this.preemptManager.setConnectedUser(inputPreemptBean);
                            connectBean.st = 2;
                            if (std == 6) {
                                connectBean.std = std;
                            } else {
                                connectBean.std = 2;
                            }

                            IServerListener serverListener = ServerTaskManager.getInstance();
                            if (serverListener != null) {
                                serverListener.onConnect(0, CreateUtils.createClientInfoFromUser(bean));
                            }
                            break;
                        case 2:
                        case 4:
                            connectBean.st = 3;
                            if (std == 5) {
                                connectBean.std = std;
                            } else {
                                connectBean.std = 2;
                            }
                            break;
                        case 5:
                            connectBean.st = 3;
                            connectBean.std = 1;
                            break;
                    }

                    this.notifyConnectBean(connectBean);
                }
            } else if (idType == 4) {
                NetCastUserBean castUserBean = this.castUserBeans.get(entryKey);
                if (castUserBean == null) {
                    SinkLog.w("PT_PreemptProcessor", "userOption can not find valid castUserBean");
                } else {
                    switch (option) {
                        case 1:
                        case 3:
                            this.preemptManager.setConnectedUser(inputPreemptBean);
                    }
                }
            } else if (idType == ID_TYPE_CAST) {
                OutParameters playInfo = this.playInfos.get(entryKey);
                // When the key is no longer in playInfos, the pending follow-on cast is used
                // instead.
                if (playInfo == null && this.sameCastInfo == null) {
                    SinkLog.w("PT_PreemptProcessor", "userOption can not find valid playInfo");
                } else {
                    if (playInfo == null) {
                        playInfo = this.sameCastInfo;
                    }

                    HarassBean harassBean = new HarassBean();
                    // Any option other than 2, 4 or 5 leaves isStop false, so the cast is started.
                    switch (option) {
                        case 1:
                        case 3:
                            harassBean.st = 2;
                            harassBean.std = 2;
                            break;
                        case 2:
                        case 4:
                            harassBean.st = 3;
                            harassBean.std = 2;
                            isStop = true;
                            break;
                        case 5:
                            harassBean.st = 3;
                            harassBean.std = 1;
                            isStop = true;
                    }

                    this.sendLocalHarass(playInfo.sourceUid, playInfo.realSessionID, harassBean);
                    // Both branches read sameCastInfo, so it must still be set here; it is cleared
                    // only after the start or stop.
                    if (isStop) {
                        this.stopConnect(playInfo);
                    } else {
                        this.preemptManager.setConnectedUser(inputPreemptBean);
                        if (this.dispatcher != null) {
                            this.dispatcher.startCastAfterPreempt(playInfo);
                            // The follow-on cast is started with the same decision when it still
                            // matches the main cast.
                            if (Utils.isAboutSameCast(playInfo, this.sameCastInfo)) {
                                this.dispatcher.startCastAfterPreempt(this.sameCastInfo);
                            }
                        }
                    }

                    this.lastOptionPlayInfo = null;
                    this.lastOptionTime = -1L;
                    this.sameCastInfo = null;
                }
            } else if (idType == ID_TYPE_QUERY) {
                SinkLog.i("PT_PreemptProcessor", "userOption ID_TYPE_QUERY do nothing " + entryKey);
            }
        }

    }

    /**
     * Only model types 2 to 5 prompt; the rest only log. Session's mPreemptListener, when set,
     * first gets a PreemptCastInfo through onPreemptOutside, and a true return means it owns the
     * prompt. Otherwise a HiSi dongle tries a TipDialog with showType 100, and TipActivity is
     * launched when the device is not a dongle or the dialog throws.
     */
    private void showOptionView(int netType, String key, int idType, OutParameters playInfo, String harassPic) {
        int preemptMode = this.preemptManager.getModelType();
        SinkLog.i("PT_PreemptProcessor", "showOptionView preemptMode:" + preemptMode);
        if (preemptMode != 2 && preemptMode != 3 && preemptMode != 5 && preemptMode != 4) {
            SinkLog.w("PT_PreemptProcessor", "showOptionView ignore, preemptMode:" + preemptMode);
        } else {
            SinkLog.i("PT_PreemptProcessor", "showOptionView playInfo:" + playInfo);
            if (Session.getInstance().mPreemptListener != null) {
                PreemptCastInfo currentNew = new PreemptCastInfo();
                currentNew.netType = netType;
                currentNew.key = key;
                currentNew.idType = idType;
                if (playInfo != null) {
                    currentNew.name = playInfo.sourceDeviceName;
                    currentNew.ip = playInfo.sourceIp;
                }

                SinkLog.i("PT_PreemptProcessor", "showOptionView start new user: " + currentNew);
                // Reset before each offer so the result of an earlier prompt does not carry over.
                preemptOutside = false;
                if (Session.getInstance().mPreemptListener.onPreemptOutside(currentNew)) {
                    SinkLog.i("PT_PreemptProcessor", "showOptionView start outside");
                    preemptOutside = true;
                    return;
                }
            }

            if (!Feature.isHisiDongle() || !this.startDialog(this.context, 100, netType, key, idType, playInfo)) {
                this.startActivity(1, 100, netType, key, idType, playInfo, harassPic);
                SinkLog.i("PT_PreemptProcessor", "showOptionView start new user ac");
            }
        }
    }

    /**
     * Shows the block notice only in model type 2, at most three times per hour-long window stored
     * as "startTime*count". With nothing stored, startBlackTime is 0, so the first call opens a
     * window at now with count 1. Later calls in the window are skipped under 500 ms after its
     * start, and otherwise shown while count is below 3, storing count plus 1 with the same start.
     * Window at T: T+10 s shows (2), T+20 s shows (3), T+30 s is skipped, T+3600001 ms opens a new
     * window.
     */
    public void showBlackView(int netType, String key, int idType, OutParameters playInfo) {
        boolean doShow = false;
        int preemptMode = this.preemptManager.getModelType();
        int blackCount;
        if (preemptMode != 2) {
            SinkLog.w("PT_PreemptProcessor", "showBlackView ignore, preemptMode:" + preemptMode);
            // In model type 1 with force mode on, message 10004 goes to the protocol bridge
            // handler instead of any UI.
            if (preemptMode == 1) {
                if (PreemptManager.getInstance(this.context).getForceMode()) {
                    if (ProtocolManager.getInstance().bridge.mHandler != null) {
                        ProtocolManager.getInstance().bridge.mHandler.obtainMessage(10004).sendToTarget();
                    }
                }
            }
        } else {
            blackCount = 0;
            long startBlackTime = 0L;
            String lastBlackDes = PreferenceStore.getLastBlackDes();
            if (!TextUtils.isEmpty(lastBlackDes) && lastBlackDes.contains("*")) {
                // String.split takes a regex, so the asterisk is escaped to split on it literally.
                String counts = "\\*";
                String[] strs = lastBlackDes.split(counts);
                if (strs.length > 1) {
                    // strs[0] is parsed first, so if only the count fails to parse, the start time
                    // is kept and the count restarts at 0.
                    try {
                        startBlackTime = Long.parseLong(strs[0]);
                        blackCount = Integer.parseInt(strs[1]);
                    } catch (Exception e) {
                        SinkLog.w("PT_PreemptProcessor", e);
                        blackCount = 0;
                    }
                }
            }

            if (System.currentTimeMillis() - startBlackTime > 3600000L) {
                doShow = true;
                blackCount = 1;
                PreferenceStore.setLastBlackDes(System.currentTimeMillis() + "*" + blackCount);
            } else if (System.currentTimeMillis() - startBlackTime < 500L) {
                SinkLog.w("PT_PreemptProcessor", "tip space less than 500ms");
            } else if (blackCount < 3) {
                doShow = true;
                ++blackCount;
                PreferenceStore.setLastBlackDes(startBlackTime + "*" + blackCount);
            }

            SinkLog.i("PT_PreemptProcessor", "onConnect blackCount: " + blackCount);
            if (doShow) {
                this.startActivity(1, 2, netType, key, idType, playInfo, null);
                SinkLog.i("PT_PreemptProcessor", "onConnect start black user ac");
            }
        }

    }

    /**
     * Returns whether a TipDialog was created and shown; any exception gives false, so
     * showOptionView falls back to TipActivity. With the Hisense signal-source feature, three
     * screensaver broadcasts are sent first.
     */
    private boolean startDialog(Context context, int showType, int netType, String key, int idType, OutParameters playInfo) {
        if (Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            ActivityLauncher.sendBroadcast(this.context, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ActivityLauncher.sendBroadcast(this.context, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ActivityLauncher.sendBroadcast(this.context, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
        }

        SinkLog.i("PT_PreemptProcessor", "startDialog netType:" + netType);

        boolean isDialogStarted;
        try {
            TipDialog dialog = new TipDialog(context, showType, netType, key, idType, playInfo);
            dialog.show();
            isDialogStarted = true;
        } catch (Exception e) {
            SinkLog.w("PT_PreemptProcessor", "startDialog fail", e);
            isDialogStarted = false;
        }

        return isDialogStarted;
    }

    /**
     * Launches the prompt. With a custom launch mode, ConfigControl.IS_LEBO_APK false and the
     * Hisense feature, it cancels the screensaver and hands a startup JSON naming TipActivity to
     * StartAppUtil, after 1200 ms while the screensaver is dreaming, after 1000 ms while rotating,
     * or at once; playInfo and harassPic are not passed on that path. Otherwise it starts
     * TipActivity with extras whose names match those in buildHisenseParam, plus showHarassPic and
     * the playInfo bundle.
     */
    private void startActivity(int type, int showType, int netType, String key, int idType, OutParameters playInfo, String harassPic) {
        if (PreferenceStore.getPlayerCustomLaunchMode() != 0 && !ConfigControl.IS_LEBO_APK && Feature.FEATURE_SIGNAL_SOURCE_CHANGE_HISENSE) {
            ActivityLauncher.sendBroadcast(this.context, new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL"));
            ActivityLauncher.sendBroadcast(this.context, new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL"));
            ActivityLauncher.sendBroadcast(this.context, new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT"));
            String params = this.buildHisenseParam(type, showType, netType, key, idType);
            // The startupUrl array is assembled by concatenation: startupType, packageName and
            // className entries, then the five entries from buildHisenseParam, then a fixed
            // vodParam entry.
            String startupData = "{\"startupType\":4,\"startupUrl\":[{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"},{\"key\":\"packageName\",\"value\":\"" + this.context.getPackageName() + "\",\"type\":\"String\"}" + ",{\"key\":\"className\",\"value\":\"com.hpplay.sdk.sink.business.TipActivity\",\"type\":\"String\"}" + "," + params + ",{\"key\":\"vodParam\",\"value\":{" + "\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0" + "},\"type\":\"String\"}]}\n";
            SinkLog.i("PT_PreemptProcessor", "startActivity hisense param:" + startupData);
            if (Feature.isHisenseSceenSaveDreaming(this.context)) {
                if (this.handler == null) {
                    this.handler = new LBHandler(Looper.getMainLooper(), "PT_PreemptProcessor");
                }

                // The handler runs on the main looper, so the delayed launch happens there
                // whichever thread called.
                this.handler.postDelayed(new ScreenSaverStartRunnable(this, startupData), 1200L);
            } else if (Feature.isHisenseRotate()) {
                if (this.handler == null) {
                    this.handler = new LBHandler(Looper.getMainLooper(), "PT_PreemptProcessor");
                }

                this.handler.postDelayed(new RotateStartRunnable(this, startupData), 1000L);
            } else {
                StartAppUtil.getInstance().startApp(this.context, startupData);
            }
        } else {
            Intent intent = new Intent(this.context, TipActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("showtype", showType);
            intent.putExtra("nettype", netType);
            intent.putExtra("id", key);
            intent.putExtra("idType", idType);
            intent.putExtra("showHarassPic", harassPic);
            if (playInfo != null) {
                intent.putExtra("playInfo", playInfo.toBundle());
            }

            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityLauncher.startActivity(this.context, intent);
        }

    }

    /**
     * Builds five {key, value, type} JSON objects joined by commas without brackets, so the result
     * can be spliced into the startupUrl array. The key is URL-encoded as UTF-8, so "a b" becomes
     * "a+b". Any exception, including one from a null key, yields "".
     */
    private String buildHisenseParam(int type, int showType, int netType, String key, int idType) {
        String result = "";

        try {
            JSONObject jTemp1 = new JSONObject();
            jTemp1.put("key", "type");
            jTemp1.put("value", type);
            jTemp1.put("type", "int");
            JSONObject jTemp2 = new JSONObject();
            jTemp2.put("key", "showtype");
            jTemp2.put("value", showType);
            jTemp2.put("type", "int");
            JSONObject jTemp3 = new JSONObject();
            jTemp3.put("key", "nettype");
            jTemp3.put("value", netType);
            jTemp3.put("type", "int");
            JSONObject jTemp4 = new JSONObject();
            jTemp4.put("key", "id");
            jTemp4.put("value", URLEncoder.encode(key, "utf-8"));
            jTemp4.put("type", "String");
            JSONObject jTemp5 = new JSONObject();
            jTemp5.put("key", "idType");
            jTemp5.put("value", idType);
            jTemp5.put("type", "int");
            result = jTemp1.toString() + "," + jTemp2.toString() + "," + jTemp3.toString() + "," + jTemp4.toString() + "," + jTemp5.toString();
        } catch (Exception e) {
            SinkLog.w("PT_PreemptProcessor", e);
            result = "";
        }

        return result;
    }

    /**
     * Each cloud connect state goes both to the sender through PublicCastClient and to cloud
     * reporting for the sid.
     */
    private void notifyConnectBean(NetCastConnectBean connectBean) {
        PublicCastClient.getInstance().sendConnectMessage(connectBean);
        CloudDataReport.getInstance().reportCloudConnect(connectBean.sid, true);
    }

    /**
     * Sends the harass state to a local sender over pass-through (type 4) only when a pass session
     * with a non-empty sessionId exists for sourceUid; the message carries the cast's real session
     * id. Otherwise it only logs and the sender gets nothing.
     */
    private void sendLocalHarass(String sourceUid, String seesionId, HarassBean bean) {
        PassInfo passInfo = PassMessageParser.getInstance().getPassSession(sourceUid);
        if (passInfo != null && !TextUtils.isEmpty(passInfo.sessionId)) {
            SinkLog.i("PT_PreemptProcessor", "connectLocal result: " + ProtocolManager.getInstance().bridge.sendPassThroughData(sourceUid, PassMessageBuilder.buildHarassMessage(this.context, seesionId, bean), 4));
        } else {
            SinkLog.w("PT_PreemptProcessor", "connectLocal get passSessionID failed " + passInfo);
        }

    }

    /**
     * Stops a cast and any follow-on in sameCastInfo. Both keys are recorded in
     * preemptStoppedCasts, the follow-on key mapping to playInfo; stop reason 107 is set on
     * playInfo's session and end statistics are reported. The bridge stop flag is false while any
     * cast is playing and true when none is; hasActiveCast is read once, so both stops get the
     * same flag.
     */
    public void stopConnect(OutParameters playInfo) {
        SinkLog.i("PT_PreemptProcessor", "stopConnect");
        ProtocolManager.getInstance().preemptStoppedCasts.put(playInfo.getKey(), playInfo);
        if (this.sameCastInfo != null) {
            ProtocolManager.getInstance().preemptStoppedCasts.put(this.sameCastInfo.getKey(), playInfo);
        }

        StatusDispatcher.getInstance().setStopReason(playInfo.sessionID, 107);
        this.reportEnd(playInfo);
        if (this.sameCastInfo != null) {
            this.reportEnd(this.sameCastInfo);
        }

        if (this.hasActiveCast()) {
            SinkLog.i("PT_PreemptProcessor", "stopConnect " + playInfo.getKey());
            ProtocolManager.getInstance().bridge.stop(playInfo.getKey(), false);
            if (this.sameCastInfo != null) {
                SinkLog.i("PT_PreemptProcessor", "stopConnect mSameCastInfo  " + this.sameCastInfo.getKey());
                ProtocolManager.getInstance().bridge.stop(this.sameCastInfo.getKey(), false);
            }
        } else {
            SinkLog.i("PT_PreemptProcessor", "stopConnect " + playInfo.getKey());
            ProtocolManager.getInstance().bridge.stop(playInfo.getKey(), true);
            if (this.sameCastInfo != null) {
                SinkLog.i("PT_PreemptProcessor", "stopConnect mSameCastInfo " + this.sameCastInfo.getKey());
                ProtocolManager.getInstance().bridge.stop(this.sameCastInfo.getKey(), true);
            }
        }

    }

    /**
     * Reports end statistics by mimeType: 101 as audio, 102 as video with zeroed details, 103 as
     * photo; any other mimeType reports nothing.
     */
    private void reportEnd(OutParameters info) {
        if (info == null) {
            SinkLog.i("PT_PreemptProcessor", "reportEnd ignore, invalid input");
        } else {
            SinkLog.i("PT_PreemptProcessor", "reportEnd");
            switch (info.mimeType) {
                case 101:
                    SinkLog.i("PT_PreemptProcessor", "reportEnd MIMETYPE_AUDIO");
                    CastDataReport.reportAudioEnd(info);
                    break;
                case 102:
                    SinkLog.i("PT_PreemptProcessor", "reportEnd MIMETYPE_VIDEO");
                    CastDataReport.reportVideoEnd(info, 0, 0, "", 0L, 0L, -1);
                    break;
                case 103:
                    CastDataReport.reportPhotoEnd(info);
                    SinkLog.i("PT_PreemptProcessor", "reportEnd MIMETYPE_PHOTO");
            }
        }

    }

    /**
     * True while ProtocolManager lists at least one playing cast.
     */
    public boolean hasActiveCast() {
        return ProtocolManager.getInstance().playingCasts.size() > 0;
    }

    public void addPreemptInfo(PreemptInfo bean) {
        PreemptSaver.getInstance(this.context).addPreemptInfo(bean);
    }

    /**
     * Converts the public PreemptInfo to a CachedUser before storing its list type.
     */
    public void setPreemptListType(PreemptInfo preemptInfo, int listType) {
        PreemptSaver.getInstance(this.context).setListType(CachedUser.fromPreemptInfo(preemptInfo), listType);
    }

    /**
     * Removes the user from both the store and the manager's cache, each call converting the
     * PreemptInfo afresh.
     */
    public void removePreemptInfo(PreemptInfo bean) {
        PreemptSaver.getInstance(this.context).deleteBean(CachedUser.fromPreemptInfo(bean));
        PreemptManager.getInstance(this.context).clearCachedUser(CachedUser.fromPreemptInfo(bean));
    }

    /**
     * Loads entries for listType, then keeps the non-null ones whose own listType equals
     * connectType; getPreemptInfos(1, 1) returns the list-1 entries with listType 1, and an empty
     * list when none match.
     */
    public List<PreemptInfo> getPreemptInfos(int listType, int connectType) {
        List<CachedUser> mDatabaseList = PreemptSaver.getInstance(this.context).getBeans(listType);
        List<PreemptInfo> mPreemptInfos = new ArrayList();

        PreemptInfo tempPreemptInfo;
        for (CachedUser temp : mDatabaseList) {
            if (temp != null && temp.listType == connectType) {
                tempPreemptInfo = temp.toPreemptInfo();
                mPreemptInfos.add(tempPreemptInfo);
            }
        }

        return mPreemptInfos;
    }

    /**
     * Cancels queued Hisense launches, drops all pending requests and releases the manager; a
     * later userOption finds no pending request and only logs.
     */
    public void release() {
        SinkLog.i("PT_PreemptProcessor", "release");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        castUserBeans.clear();
        playInfos.clear();
        pendingKeys.clear();
        preemptBeans.clear();
        if (this.preemptManager != null) {
            this.preemptManager.release();
        }

    }
}
