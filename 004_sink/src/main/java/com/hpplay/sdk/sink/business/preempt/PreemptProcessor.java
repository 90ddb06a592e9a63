/*
 * Arbitrates incoming cast requests on the receiving side. connectCast and connectNet check the
 * feature ban, a whitelist and repeat-request shortcuts, then ask PreemptManager for an
 * authorization code and either let the cast go on, stop it, or show a block or choice prompt.
 * Requests waiting on a prompt are kept in maps keyed by the request key, so the later userOption
 * call can find them, persist the choice, answer the sender over pass-through and resume or stop
 * playback. mLastOptionPlayInfo, mLastOptionTime and mSameCastInfo carry state between consecutive
 * requests, and handleStop and userOption reset it.
 */
package com.hpplay.sdk.sink.business.preempt;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.hisense.hitv.hicloud.StartAppUtil;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.business.BusinessActivityEntity;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.PreemptTipDialog;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.widget.ToastUtil;
import com.hpplay.sdk.sink.cloud.CastDataReporter;
import com.hpplay.sdk.sink.cloud.CloudDataReporter;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.config.ConfigControl;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.FeatureSupport;
import com.hpplay.sdk.sink.middleware.MiddlewareManager;
import com.hpplay.sdk.sink.pass.PassMessageBuilder;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.PassSessionBean;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.preempt.PreemptListener;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.PreemptAuthResult;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptCacheBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptIdentity;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.store.SinkPreferences;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.IntentSender;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.SinkUtils2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class PreemptProcessor {
    private static final String TAG = "PT_PreemptProcessor";
    /**
     * Lazily created single instance; the context given to getInstance is used only by the first
     * call.
     */
    private static PreemptProcessor sInstance = null;
    private final boolean ENABLED = true;
    /**
     * Compared against PreemptManager.getPreemptMode(): showOptionView prompts only in MODE_TWO,
     * MODE_THREE or mode 4, and showBlackView shows only in MODE_TWO, with MODE_ONE limited to a
     * handler message.
     */
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    //选项
    public static final int OPTION_ONE = 1;
    public static final int OPTION_TWO = 2;
    public static final int OPTION_THREE = 3;
    public static final int OPTION_FOUR = 4;
    public static final int OPTION_FIVE = 5;
    public static final int OPTION_SIX = 6;
    //列表类型

    public static final int TYPE_ONE = 1;
    /**
     * TYPE_TWO is the show type used for the block view; the choice prompt passes 100 instead.
     */
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    //状态
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 4;

    Context mContext;
    /**
     * 仲裁者对象
     */
    private PreemptManager preemptManager;
    /**
     * 接口回调
     */
    private PreemptListener preemptListener;
    /**
     * Net-cast user beans looked up by id in userOption for respType 1 and 4; a missing entry
     * makes userOption return after persisting the choice.
     */
    private Map<String, NetCastUserBean> maps = new HashMap<>();
    /**
     * Local cast requests that got auth code 499 and are waiting on a user choice, keyed by
     * OutParameters.getKey(); handleStop removes them and userOption reads them.
     */
    private Map<String, OutParameters> playInfos = new HashMap<>();
    /**
     * The PreemptBean given to authenticate for each waiting request, under the same key as
     * playInfos; userOption does nothing without it.
     */
    private Map<String, PreemptBean> preemptBean = new HashMap<>();
    /**
     * 保存上一条视频投屏请求信息
     */
    private OutParameters mLastOptionPlayInfo = null;
    /**
     * 保存收到上一条视频投屏的时间
     */
    private long mLastOptionTime = -1;

    /**
     * A request held back because it belongs to the one being prompted; userOption and stopConnect
     * resume or stop it along with that request.
     */
    private OutParameters mSameCastInfo = null;
    /**
     * Created on first delayed launch, so it binds to the looper of the thread that first reaches
     * startActivity's delayed branches.
     */
    private Handler handler = null;
    /**
     * Last request passed to connectCast, set before any check, so even a rejected request becomes
     * the one updatePosition writes to.
     */
    private OutParameters currentPlayInfo = null;

    public static PreemptProcessor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreemptProcessor(context);
        }
        return sInstance;
    }

    private PreemptProcessor(Context context) {
        // The callback is registered with the manager in the constructor, before any request can
        // be authenticated.
        preemptListener = new PreemptCallback(this);
        mContext = context;
        //仲裁
        preemptManager = PreemptManager.getInstance(mContext);
        preemptManager.setPreemptListener(preemptListener);
        storeManager = SessionManager.getInstance();
    }

    private Dispatcher dispatcher;

    private SessionManager storeManager;
    public void setDispatcher(Dispatcher mDispatcher) {
        dispatcher = mDispatcher;
    }

    /**
     * 更新当前播放视频的进度
     *
     * @param playInfo
     * @param position
     * @return
     */
    public boolean updatePosition(OutParameters playInfo, int position) {
        boolean result = false;
        // Only the request that connectCast last saw is updated; a position for any other key
        // returns false and changes nothing.
        if (currentPlayInfo == null || !SinkUtils.isSameKey(currentPlayInfo.getKey(), playInfo)) {
            SinkLog.i(TAG, "updatePosition ignore");
            return result;
        }
        SinkLog.i(TAG, "updatePosition entry/out: " +
                currentPlayInfo.getKey() + "/" + playInfo.getKey() + " position:" + position);
        currentPlayInfo.position = position;
        currentPlayInfo.positionUnit = 1;
        result = true;
        return result;
    }

    /**
     * 投屏处理
     *
     * @param preemptBean
     * @param castUserBean
     */
    public boolean connectNet(PreemptBean preemptBean, NetCastUserBean castUserBean) {
        // Network-side connect: a banned uid gets a toast and false; otherwise the connect is
        // reported with st 2, std 0 and the server listener is told with code 0, returning true.
        boolean result = false;
        if (preemptBean == null || castUserBean == null) {
            SinkLog.i(TAG, "connectNet ignore,invalid input preemptBean: " + preemptBean
                    + " userBean: " + castUserBean);
            return result;
        }
        //禁播判断
        int permit = FeatureSupport.forbiddenCast(mContext, preemptBean.uid, 103);
        if (permit != 0) {
            SinkLog.w(TAG, "connectNet forbiddenCast");
            String tip = Feature.getForbiddenToast(permit);
            if (!TextUtils.isEmpty(tip)) {
                ToastUtil.show(mContext, tip, Toast.LENGTH_SHORT);
            }
            return result;
        }
        NetCastConnectBean connectBean = new NetCastConnectBean();
        connectBean.sid = castUserBean.sid;
        connectBean.st = 2;
        connectBean.std = 0;

        // Reported before the listener callback, so the public-cast and cloud reports go out even
        // when no server listener is set.
        startPublicCast(connectBean);
        IServerListener listener = ServerTaskManager.getServerListener();
        if (listener != null) {
            listener.onConnect(0, CreateUtils.createClientInfo(castUserBean));
        }

        result = true;
        return result;
    }

    /**
     * 投屏处理
     *
     * @param preemptBean
     * @param playInfo
     */
    public boolean connectCast(PreemptBean preemptBean, OutParameters playInfo) {
        boolean result = false;
        if (preemptBean == null || playInfo == null) {
            SinkLog.i(TAG, "connectCast play ignore,invalid input preemptBean: " + preemptBean
                    + " playInfo: " + playInfo);
            return result;
        }

        SinkLog.i(TAG, "connectCast playInfo out: " + System.identityHashCode(playInfo));
        // Recorded before the ban check, so updatePosition can target this request even if it is
        // stopped below.
        currentPlayInfo = playInfo;

        //禁播判断
        int permit = FeatureSupport.forbiddenCast(mContext, preemptBean.uid, playInfo.protocol,
                (playInfo.castType == 2));
        if (permit != 0) {
            SinkLog.w(TAG, "connectCast forbiddenCast");
            String tip = Feature.getForbiddenToast(permit);
            if (!TextUtils.isEmpty(tip)) {
                ToastUtil.show(mContext, tip, Toast.LENGTH_SHORT);
            }
            stopConnect(playInfo);
            return result;
        }

        //白名单直接放行
        if (SinkUtils2.isWhitelisted(playInfo.sourceUid)) {
            result = true;
            if (preemptBean.netType == 101) {
                HarassBean harassBean = new HarassBean();
                harassBean.st = 2;
                harassBean.std = 3;
                connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
            }
            return result;
        }

        //再次连接处理;上次拒绝后，播放同一视频
        if (mLastOptionPlayInfo != null
                && TextUtils.equals(mLastOptionPlayInfo.sourceIp, playInfo.sourceIp)
                && mLastOptionPlayInfo.protocol == 2
                && mLastOptionPlayInfo.mimeType == 101
                && mLastOptionPlayInfo.castType == 2
                && playInfo.protocol == mLastOptionPlayInfo.protocol
                && playInfo.castType == 1
                && playInfo.mimeType == 102
                && System.currentTimeMillis() - mLastOptionTime <= 4000) {
            SinkLog.i(TAG, "connectCast same video cast");
            mSameCastInfo = playInfo;
            // Returns false without stopping; the pending userOption decision later resumes or
            // stops this held request.
            return result;
        }
        SinkLog.i(TAG, "connectCast play space: " + (System.currentTimeMillis() - mLastOptionTime));

        //同一会话的镜像投屏
        if (mLastOptionPlayInfo != null
                && mLastOptionPlayInfo.castType == 2
                && playInfo.castType == 2
                && (playInfo.mimeType == 101
                || playInfo.mimeType == 102)
                && (mLastOptionPlayInfo.mimeType == 101
                || mLastOptionPlayInfo.mimeType == 102)
                && SinkUtils.isSameSession(mLastOptionPlayInfo, playInfo)) {
            SinkLog.i(TAG, "connectCast same mirror cast");
            mSameCastInfo = playInfo;
            return result;
        }
        // Cleared so stopConnect below cannot also stop an older held request that is unrelated to
        // this one.
        mSameCastInfo = null;

        //仲裁判定
        PreemptAuthResult preemptAuthResult = preemptManager.authenticate(preemptBean);

        if (preemptAuthResult == null) {
            SinkLog.i(TAG, "connectCast play ignore,never should be here");
        } else if (!shouldShowPreemptView(preemptBean, preemptAuthResult)) {
            SinkLog.i(TAG, "connectCast ignore,don't show preemt view");
            stopConnect(playInfo);
        } else if (preemptAuthResult.authResult == 200) {
            if (preemptBean.netType == 101) {
                HarassBean harassBean = new HarassBean();
                harassBean.st = 2;
                harassBean.std = 3;
                connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
            }
            result = true;
        } else if (preemptAuthResult.authResult == 453) {
            if (preemptBean.netType == 101) {
                HarassBean harassBean = new HarassBean();
                harassBean.st = 3;
                harassBean.std = 3;
                connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
            }
            showBlackView(preemptBean.netType, playInfo.getKey(), 2, playInfo);
            //停止连接
            stopConnect(playInfo);
        } else if (preemptAuthResult.authResult == 499) {
            //记录单次循环的播放，辅助处理某些单次行为
            mLastOptionPlayInfo = playInfo;
            // Starts the 4000 ms window for follow-up requests; the request and its bean are
            // stored under one key so userOption can find both.
            mLastOptionTime = System.currentTimeMillis();
            SinkLog.i(TAG, "connectCast playInfo key: " + playInfo.getKey());
            playInfos.put(playInfo.getKey(), playInfo);
            this.preemptBean.put(playInfo.getKey(), preemptBean);
            //弹框操作
            if (preemptBean.netType == 101) {
                HarassBean harassBean = new HarassBean();
                harassBean.st = 1;
                harassBean.std = 0;
                connectLocal(playInfo.sourceUid, playInfo.realSessionID, harassBean);
            }
            // Returns false while the user decides; userOption then resumes or stops the request
            // through the dispatcher.
            showOptionView(preemptBean.netType, playInfo.getKey(), 2, playInfo);
        }

        return result;
    }

    /**
     * Returns false only when the preference hides the prompt and the code is not 200; before that
     * it gives a registered business listener the rejected request, with listType from the cached
     * entry or 100 when none exists. Callers must pass a non-null auth result, as connectCast
     * checks first.
     */
    private boolean shouldShowPreemptView(PreemptBean preemptBean,
                                          PreemptAuthResult preemptAuthResult) {
        SinkLog.i(TAG, "connectCast getPreemptViewShow:" + SinkPreferences.isPreemptViewShow());
        SinkLog.i(TAG, "connectCast authResult.authResult:" + preemptAuthResult.authResult);
        if (!SinkPreferences.isPreemptViewShow()
                && preemptAuthResult.authResult != 200) {
            //不显示仲裁视图时回调业务层
            if (SessionManager.getInstance().preemptListener != null) {
                PreemptInfo info = preemptBean.toPreemptInfo();
                PreemptCacheBean cacheBean = preemptAuthResult.cacheBean;
                if (null == cacheBean) {
                    info.listType = 100;
                } else {
                    info.listType = cacheBean.listType;
                }
                SessionManager.getInstance().preemptListener.onRejectConnect(info);
            }
            return false;
        }
        return true;
    }

    /**
     * 处理投屏下线
     *
     * @param playInfo
     */
    public void handleStop(OutParameters playInfo) {
        // Compares each stored request's key with isSameKey instead of a direct lookup, removes
        // through the iterator so the key set can change during the walk, and stops at the first
        // match.
        if (playInfo == null || TextUtils.isEmpty(playInfo.getKey())) {
            SinkLog.w(TAG, "handleStop invalid input");
            return;
        }
        Set<String> infoKeys = playInfos.keySet();
        Iterator<String> iterator = infoKeys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            OutParameters value = playInfos.get(key);
            if (SinkUtils.isSameKey(value.getKey(), playInfo)) {
                iterator.remove();
                SinkLog.i(TAG, "handleStop remove playInfo " + value);
                // Clearing the last prompted request also closes the follow-up window, so a later
                // request from the same sender is authenticated again.
                if (mLastOptionPlayInfo != null
                        && SinkUtils.isSameKey(value.getKey(), mLastOptionPlayInfo)) {
                    SinkLog.i(TAG, "handleStop remove equal mLastOptionPlayInfo");
                    mLastOptionPlayInfo = null;
                    mLastOptionTime = -1;
                }
                //投屏下线后清空 mSameCastInfo
                if (SinkUtils.isSameSession(playInfo, mSameCastInfo)) {
                    mSameCastInfo = null;
                }
                return;
            }
        }
    }

    /**
     * 仲裁用户处理
     *
     * @param option   选项
     * @param id       视频id
     * @param respType 投屏类型
     * @return
     */
    public void userOption(final int option, final String id, final int respType) {
        // Applies the user's choice for id: persists it, then acts by respType. 1 reports a
        // network connect result, 4 only saves an accepted choice, 2 replies to a local sender and
        // resumes or stops playback, and 3 only logs. Nothing happens if connectCast stored no
        // bean for id.
        PreemptBean preemptBean = this.preemptBean.get(id);
        if (preemptBean == null) {
            SinkLog.w(TAG, "userOption, can not find valid input preemptBean");
            return;
        }

        SinkLog.i(TAG, "userOption, option: " + option);
        //设置持久化保存
        //仲裁记录保存
        if (option == OPTION_ONE) {
            // Persisted before respType is checked, so the choice is saved even when a later
            // lookup fails. OPTION_ONE saves state 1, OPTION_TWO saves state 2 and also puts the
            // matching saved entry into the manager's cache, and any other option saves state 3.
            PreemptSaver.getInstance(mContext).saveState(preemptBean, 1);
        } else if (option == OPTION_TWO) {
            PreemptSaver.getInstance(mContext).saveState(preemptBean, 2);
            // Casts preemptBean to PreemptIdentity to look up the entry just saved.
            PreemptManager.getInstance(mContext).addCacheBean(
                    PreemptSaver.getInstance(mContext).findCacheBean((PreemptIdentity) preemptBean));
        } else {
            PreemptSaver.getInstance(mContext).saveState(preemptBean, 3);
        }

        // Network path: accept saves the preempt, reports st 2, std 2 and calls onConnect; a
        // single reject reports st 3, std 2 and OPTION_FIVE st 3, std 1. The report is sent for
        // every option once the user bean is found.
        if (respType == 1) {
            //读取对应投屏请求信息
            NetCastUserBean castUserBean = maps.get(id);
            if (castUserBean == null) {
                SinkLog.w(TAG, "userOption can not find valid castUserBean");
                return;
            }
            NetCastConnectBean connectBean = new NetCastConnectBean();
            connectBean.sid = castUserBean.sid;
            switch (option) {
                case OPTION_ONE:
                case OPTION_THREE:
                    /*用户同意*/
                    //仲裁保存
                    preemptManager.savePreempt(preemptBean);
                    connectBean.st = 2;
                    connectBean.std = 2;

                    IServerListener listener = ServerTaskManager.getServerListener();
                    if (listener != null) {
                        listener.onConnect(0, CreateUtils.createClientInfo(castUserBean));
                    }
                    break;
                //单次拒绝
                case OPTION_TWO:
                case OPTION_FOUR:
                    connectBean.st = 3;
                    connectBean.std = 2;
                    break;
                case OPTION_FIVE:
                    connectBean.st = 3;
                    connectBean.std = 1;
                    break;
            }

            startPublicCast(connectBean);
        } else if (respType == 4) {
            //读取对应投屏请求信息
            NetCastUserBean castUserBean = maps.get(id);
            // respType 4 sends no report; an accepted choice only saves the preempt through the
            // manager.
            if (castUserBean == null) {
                SinkLog.w(TAG, "userOption can not find valid castUserBean");
                return;
            }
            switch (option) {
                case OPTION_ONE:
                case OPTION_THREE:
                    /*用户同意*/
                    //仲裁保存
                    preemptManager.savePreempt(preemptBean);
                    break;
            }
        } else if (respType == 2) {
            // Falls back to the held request when the prompted one was already removed, for
            // example by handleStop; with neither present nothing is sent.
            OutParameters parameters = playInfos.get(id);
            if (parameters == null && mSameCastInfo == null) {
                SinkLog.w(TAG, "userOption can not find valid playInfo");
                return;
            }
            if (parameters == null) {
                parameters = mSameCastInfo;
            }
            HarassBean harassBean = new HarassBean();
            boolean stopCast = false;
            // Only TWO, FOUR and FIVE set stopCast; every other option, OPTION_SIX included, takes
            // the resume path below.
            switch (option) {
                case OPTION_ONE:
                case OPTION_THREE:
                    harassBean.st = 2;
                    harassBean.std = 2;
                    break;
                //单次拒绝
                case OPTION_TWO:
                case OPTION_FOUR:
                    harassBean.st = 3;
                    harassBean.std = 2;
                    stopCast = true;
                    break;
                case OPTION_FIVE:
                    harassBean.st = 3;
                    harassBean.std = 1;
                    //拒绝投屏再请求下线操作
                    stopCast = true;
                    break;
            }

            // The reply goes to the sender before playback is resumed or stopped.
            connectLocal(parameters.sourceUid, parameters.realSessionID, harassBean);
            if (stopCast) {
                stopConnect(parameters);
            } else {
                //仲裁保存
                preemptManager.savePreempt(preemptBean);

                if (dispatcher != null) {
                    dispatcher.resumePlay(parameters);
                    // The held request is resumed too, but only when it shares the session of the
                    // one resumed first.
                    if (SinkUtils.isSameSession(parameters, mSameCastInfo)) {
                        dispatcher.resumePlay(mSameCastInfo);
                    }
                }
            }
            //重置相关记录
            mLastOptionPlayInfo = null;
            // Reset after a local-cast choice so the next request is not treated as a follow-up;
            // the playInfos entry stays until handleStop removes it.
            mLastOptionTime = -1;
            mSameCastInfo = null;
        } else if (respType == 3) {
            SinkLog.i(TAG, "userOption ID_TYPE_QUERY do nothing " + id);
        }
    }

    /**
     * 弹出仲裁选项
     *
     * @param mode
     * @param id
     * @param idType
     */
    private void showOptionView(int mode, String id, int idType, OutParameters parameters) {
        // Prompts only in modes 2, 3 and 4. While something is casting, the running business
        // activity pops the view with show type 100; otherwise a dongle tries a dialog first and
        // falls back to TipActivity if the dialog throws.
        int modeConfige = preemptManager.getPreemptMode();
        if (modeConfige != MODE_TWO && modeConfige != MODE_THREE && modeConfige != 4) {
            SinkLog.w(TAG, "showOptionView ignore, preemptMode:" + modeConfige);
            return;
        }
        if (isCasting()) {
            // If the current activity is not a BusinessActivityEntity, or has no business entity,
            // nothing is shown.
            if (LelinkManager.getInstance().iActivity instanceof BusinessActivityEntity) {
                BusinessEntity mBusinessEntity = ((BusinessActivityEntity)
                        LelinkManager.getInstance().iActivity).getBusinessEntity();
                if (mBusinessEntity != null) {
                    mBusinessEntity.popHarassView(mode, 100, id, idType);
                    SinkLog.i(TAG, "showOptionView pop new user view");
                }
            }
        } else {
            if (Feature.isDongle() && startDialog(mContext, 100, mode, id, idType, parameters)) {
                return;
            }
            startActivity(1, 100, mode, id, idType, parameters);
            SinkLog.i(TAG, "showOptionView start new user ac");
        }
    }

    /**
     * 弹出被屏蔽视图
     *
     * @param mode
     * @param id
     * @param idType
     */

    public void showBlackView(int mode, String id, int idType, OutParameters parameters) {
        // In MODE_ONE with block tips enabled, only message 10004 goes to the protocol bridge
        // handler; every mode other than MODE_TWO returns without a view.
        int modeConfige = preemptManager.getPreemptMode();
        if (modeConfige != MODE_TWO) {
            SinkLog.w(TAG, "showBlackView ignore, preemptMode:" + modeConfige);
            if (modeConfige == MODE_ONE && PreemptManager.getInstance(mContext).isBlockTipEnabled()
                    && ProtocolManager.getInstance().protocolBridge.mHandler != null) {
                ProtocolManager.getInstance().protocolBridge.mHandler.obtainMessage(10004).sendToTarget();
            }
            return;
        }
        boolean show = false;
        boolean stopCasting = isCasting();
        int count = 0;
        // The rate-limit state is stored as "windowStartMillis*count"; an empty, unsplittable or
        // unparsable value leaves lastTip at 0, which always opens a new window.
        String des = SinkPreferences.getLastBlackDes();
        long lastTip = 0;
        if (!TextUtils.isEmpty(des) && des.contains("*")) {
            String[] items = des.split("\\*");
            if (items.length > 1) {
                try {
                    lastTip = Long.parseLong(items[0]);
                    count = Integer.parseInt(items[1]);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }

        }

        //1小时内只弹3次
        if (System.currentTimeMillis() - lastTip > 3600 * 1000) {
            // At most three block views per hour. Example: window start T with count 2; a block at
            // T+10 min raises count to 3 and shows; one at T+20 min fails count < 3 and shows
            // nothing; one at T+61 min starts a new window with count 1 and shows. Blocks within
            // 500 ms of the window start are suppressed.
            lastTip = System.currentTimeMillis();
            count = 1;
            show = true;
            SinkPreferences.setLastBlackDes(lastTip + "*" + count);
        } else if (System.currentTimeMillis() - lastTip < 500) {
            SinkLog.w(TAG, "tip space less than 500ms");
            show = false;
        } else if (count < 3) {
            count++;
            show = true;
            SinkPreferences.setLastBlackDes(lastTip + "*" + count);
        }
        SinkLog.i(TAG, "onConnect blackCount: " + count);
        // Same routing as the choice prompt but with show type TYPE_TWO, and there is no dialog
        // path.
        if (show) {
            if (stopCasting) {
                if (LelinkManager.getInstance().iActivity instanceof BusinessActivityEntity) {
                    BusinessEntity mBusinessEntity = ((BusinessActivityEntity)
                            LelinkManager.getInstance().iActivity).getBusinessEntity();
                    if (mBusinessEntity != null) {
                        mBusinessEntity.popHarassView(mode, TYPE_TWO, id, idType);
                        SinkLog.i(TAG, "onConnect pop black user view");
                    }
                }
            } else {
                startActivity(1, TYPE_TWO, mode, id, idType, parameters);
                SinkLog.i(TAG, "onConnect start black user ac");
            }
        }
    }

    private boolean startDialog(Context context, int showType, int netType, String id, int idType, OutParameters parameters) {
        // Sends the same three broadcasts as startActivity's launcher path before showing the
        // dialog.
        if (Feature.vendorLauncherEnabled) {
            Intent intentCancel = new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL");
            IntentSender.sendBroadcast(mContext, intentCancel);
            intentCancel = new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL");
            IntentSender.sendBroadcast(mContext, intentCancel);
            intentCancel = new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT");
            IntentSender.sendBroadcast(mContext, intentCancel);
        }

        PreemptTipDialog dialog;
        SinkLog.i(TAG, "startDialog netType:" + netType);
        // Returns true only if construction and show() did not throw; on false showOptionView
        // starts TipActivity instead.
        try {
            dialog = new PreemptTipDialog(context, showType, netType, id, idType, parameters);
            dialog.show();
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, "startDialog fail", e);
        }
        return false;
    }

    private void startActivity(int type, int showType, int netType, String id, int idType, OutParameters parameters) {
        // Direct launch: the extras carry the prompt fields and the request as a Bundle.
        // FLAG_ACTIVITY_NEW_TASK is needed when starting an activity from a context that is not an
        // activity.
        if (ConfigControl.isStandaloneApp || !Feature.vendorLauncherEnabled) {
            Intent intent = new Intent(mContext, TipActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("showtype", showType);
            intent.putExtra("nettype", netType);
            intent.putExtra("id", id);
            intent.putExtra("idType", idType);
            if (parameters != null) {
                intent.putExtra("playInfo", parameters.toBundle());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            IntentSender.startActivity(mContext, intent);
            return;
        }

        // Launcher path: the broadcasts go out first, then the launch description is built; the
        // request parameters are not passed along here.
        Intent intentCancel = new Intent("com.jamdeo.intent.SCREENSAVER_CANCEL");
        IntentSender.sendBroadcast(mContext, intentCancel);
        intentCancel = new Intent("com.jamdeo.screensaver.intent.SCREENSAVER_CANCEL");
        IntentSender.sendBroadcast(mContext, intentCancel);
        intentCancel = new Intent("com.jamdeo.intent.screensaver.INPUT_EVENT");
        IntentSender.sendBroadcast(mContext, intentCancel);

        // Built by string concatenation: the package name is inserted unescaped, while
        // buildTipParams supplies the five tip entries with the id URL-encoded.
        String intentUri = "{\"startupType\":4," +
                "\"startupUrl\":[" +
                "{\"key\":\"startupType\",\"value\":1,\"type\":\"int\"}," +
                "{\"key\":\"packageName\",\"value\":\"" + mContext.getPackageName() + "\",\"type\":\"String\"}," +
                "{\"key\":\"className\",\"value\":\"com.hpplay.sdk.sink.business.TipActivity\",\"type\":\"String\"}," +
                buildTipParams(type, showType, netType, id, idType) + "," +
                "{\"key\":\"vodParam\",\"value\":{" +
                "\"category_ids\":[],\"title\":\"\",\"id\":0,\"filters\":[],\"typeCode\":0" +
                "},\"type\":\"String\"" +
                "}" +
                "]}\n";
        SinkLog.i(TAG, "startActivity examplevendor param:" + intentUri);
        //屏保状态下延迟1200毫秒启动，其他延迟状态1000毫秒
        if (Feature.isScreenSaverDreaming(mContext)) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new AppLaunchTask(this, intentUri), 1200);
        } else if (Feature.isRotationSupported()) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new DelayedAppLaunchTask(this, intentUri), 1000);
        } else {
            StartAppUtil.getInstance().startApp(mContext, intentUri);
        }
    }

    /**
     * Produces five {key, value, type} objects joined by commas without brackets, ready to splice
     * into the startupUrl array; any exception, such as a null id in URLEncoder.encode, yields the
     * empty string.
     */
    private String buildTipParams(int type, int showType, int netType, String id, int idType) {
        String intentUri = "";
        try {
            JSONObject typeJson = new JSONObject();
            typeJson.put("key", "type");
            typeJson.put("value", type);
            typeJson.put("type", "int");
            JSONObject showTypeJson = new JSONObject();
            showTypeJson.put("key", "showtype");
            showTypeJson.put("value", showType);
            showTypeJson.put("type", "int");
            JSONObject netTypeJson = new JSONObject();
            netTypeJson.put("key", "nettype");
            netTypeJson.put("value", netType);
            netTypeJson.put("type", "int");
            JSONObject idJson = new JSONObject();
            idJson.put("key", "id");
            idJson.put("value", URLEncoder.encode(id, "utf-8"));
            idJson.put("type", "String");
            JSONObject idTypeJson = new JSONObject();
            idTypeJson.put("key", "idType");
            idTypeJson.put("value", idType);
            idTypeJson.put("type", "int");
            intentUri = typeJson.toString() + "," + showTypeJson.toString() + "," + netTypeJson.toString() + "," + idJson.toString() + "," + idTypeJson.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return intentUri;
    }

    /**
     * 开启上报
     */
    private void startPublicCast(NetCastConnectBean bean) {
        // The public-cast connect message goes out before the cloud report, which marks the same
        // sid as connected.
        PublicCastClient.getInstance().sendConnectMessage(bean);
        //云控数据上报投屏
        CloudDataReporter.getInstance().reportCloudConnect(bean.sid, true);
    }


    /**
     * Replies to a local sender over pass-through channel 4; if the sender has no pass session or
     * an empty session id, no message is sent.
     */
    private void connectLocal(String sourceUID, String realSessionID, HarassBean bean) {
        PassSessionBean passSession = PassParser.getInstance().getPassSession(sourceUID);
        if (passSession == null || TextUtils.isEmpty(passSession.sessionId)) {
            SinkLog.w(TAG, "connectLocal get passSessionID failed " + passSession);
            return;
        }
        SinkLog.i(TAG, "connectLocal result: " + ProtocolManager.getInstance().protocolBridge.sendPassThroughData(sourceUID,
                PassMessageBuilder.buildHarassMessage(mContext, realSessionID, bean), 4));
    }


    /**
     * 停止连接
     */
    private void stopConnect(OutParameters playInfo) {
        // Teardown order: drop dispatcher tasks, record the keys in rejectedInfos, stop through
        // the protocol bridge, notify middleware with status 107, then report end. The held
        // request mSameCastInfo, if any, goes through each step as well.
        SinkLog.i(TAG, "stopConnect");

        if (null != dispatcher) {
            dispatcher.removeTask(playInfo);
        }

        // The held request's key is also recorded below, mapped to the same playInfo.
        ProtocolManager.getInstance().rejectedInfos.put(playInfo.getKey(), playInfo);
        if (mSameCastInfo != null) {
            ProtocolManager.getInstance().rejectedInfos.put(mSameCastInfo.getKey(), playInfo);
            if (null != dispatcher) {
                dispatcher.removeTask(mSameCastInfo);
            }
        }
        // The bridge's second stop argument is false while another cast is running and true when
        // nothing is casting.
        if (isCasting()) {
            SinkLog.i(TAG, "stopConnect " + playInfo.getKey());
            ProtocolManager.getInstance().protocolBridge.stop(playInfo.getKey(), false);
            if (mSameCastInfo != null) {
                SinkLog.i(TAG, "stopConnect mSameCastInfo  " + mSameCastInfo.getKey());
                ProtocolManager.getInstance().protocolBridge.stop(mSameCastInfo.getKey(), false);
            }
        } else {
            SinkLog.i(TAG, "stopConnect " + playInfo.getKey());
            ProtocolManager.getInstance().protocolBridge.stop(playInfo.getKey(), true);
            if (mSameCastInfo != null) {
                SinkLog.i(TAG, "stopConnect mSameCastInfo " + mSameCastInfo.getKey());
                ProtocolManager.getInstance().protocolBridge.stop(mSameCastInfo.getKey(), true);
            }
        }

        MiddlewareManager.getInstance().notifyStatus(playInfo.sessionID, 107);

        reportEnd(playInfo);
        if (mSameCastInfo != null) {
            reportEnd(mSameCastInfo);
        }

    }

    /**
     * Mime types 102, 101 and 103 go to the video, audio and photo end reports; any other type
     * reports nothing.
     */
    private void reportEnd(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "reportEnd ignore, invalid input");
            return;
        }

        SinkLog.i(TAG, "reportEnd");
        switch (playInfo.mimeType) {
            case 102:
                SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                CastDataReporter.reportVideoEnd(playInfo, 0, 0, "", 0L, 0L, -1);
                break;
            case 101:
                SinkLog.i(TAG, "reportEnd MIMETYPE_AUDIO");
                CastDataReporter.reportAudioEnd(playInfo);
                break;

            case 103:
                CastDataReporter.reportPhotoEnd(playInfo);
                SinkLog.i(TAG, "reportEnd MIMETYPE_PHOTO");
                break;
        }
    }

    /**
     * @return 是否有正在进行的投屏
     */
    final boolean isCasting() {
        // True while ProtocolManager has any casting entry; this decides between an in-activity
        // popup and a new activity, and which stop flag is passed to the bridge.
        return ProtocolManager.getInstance().castingInfos.size() > 0;
    }


    /**
     * @param preemptInfo
     */
    public void savePreemptInfo(PreemptInfo preemptInfo) {
        //持久化保存
        PreemptSaver.getInstance(mContext).save(preemptInfo);
    }

    /**
     * Converts the info to a cache bean and saves only its state; unlike addPreemptInfo, the
     * manager's cache is not touched.
     */
    public void savePreemptInfoWithState(PreemptInfo preemptInfo, int state) {
        //持久化保存
        PreemptSaver.getInstance(mContext).saveState(PreemptCacheBean.fromPreemptInfo(preemptInfo), state);
    }

    /**
     * 保存一条记录
     *
     * @param preemptInfo
     */
    public void addPreemptInfo(PreemptInfo preemptInfo) {
        //持久化保存
        PreemptSaver.getInstance(mContext).add(PreemptCacheBean.fromPreemptInfo(preemptInfo));
        // A second converted copy goes into the manager's in-memory cache, alongside the one saved
        // through PreemptSaver.
        PreemptManager.getInstance(mContext).addCacheBean(PreemptCacheBean.fromPreemptInfo(preemptInfo));
    }

    /**
     * 获取对应类型的记录
     *
     * @param type 黑白名单
     * @return
     */
    public List<PreemptInfo> getPreemptInfos(int type, int idType) {
        // Records of the saved type are filtered by listType == idType, skipping null entries; an
        // empty list comes back when none match.
        List<PreemptCacheBean> beans = PreemptSaver.getInstance(mContext).getCacheBeans(type);
        List<PreemptInfo> infos = new ArrayList<>();
        for (PreemptCacheBean cacheBean : beans) {
            if (cacheBean != null && cacheBean.listType == idType) {
                infos.add(cacheBean.toPreemptInfo());
            }
        }
        return infos;
    }

    public void release() {
        SinkLog.i(TAG, "release");
        // Clears the three request maps and releases the manager; sInstance is kept, so a later
        // getInstance returns this same object.
        maps.clear();
        playInfos.clear();
        preemptBean.clear();
        if (null != preemptManager) {
            preemptManager.release();
        }
    }

}
