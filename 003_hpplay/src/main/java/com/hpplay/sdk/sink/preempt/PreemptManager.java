/*
 * Singleton that picks one of three preempt models for each incoming connection and lets that
 * model decide. connect reads the sender's net type and chooses a model from the force flag or the
 * saved per-type preference. It records the caller as the connecting user, delegates to the model,
 * and on CODE_OK records it as the connected user. The connected user is pushed into the models by
 * setConnectedUser and resynced into the chosen model on each switch. The clear methods drop it
 * when a disconnecting sender matches it through isSameDevice.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;

import com.hpplay.sdk.sink.preempt.bean.CachedUser;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptResult;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PreemptManager extends BaseMirrorModel {
    private final static String TAG = "PT_PreemptManager";
    public static final int CODE_BUSY = 453;
    public static final int CODE_OK = 200;//抢占成功
    public static final int CODE_UNAUTHORIZED = 401;
    public static final int CODE_CANCELLED = 499;

    /**
     * Starts at -1 while currentModel is null; the first changeModel with any other value selects
     * a model, but a stored -1 would select none and make connect return null.
     */
    private int modelType = -1;// 抢占策略
    // 抢占模式
    private AvoidHarassModel avoidHarassModel;// 防骚扰
    private RestrictedMode restrictedModel;// 限制
    private FreeModel freeModel;// 自由抢占
    private BaseMirrorModel currentModel;// 记录当前模型
    private static PreemptManager instance = null;
    private boolean forceMode = false;// 是否固定使用限制模式
    private InputPreemptBean connectedUser;
    private InputPreemptBean connectingUser;

    private PreemptManager(Context context) {
        super(context);
        avoidHarassModel = new AvoidHarassModel(context);
        restrictedModel = new RestrictedMode(context);
        freeModel = new FreeModel(context);
    }

    /**
     * Only the context of the first call is used; later calls return the existing instance and
     * ignore their argument.
     */
    public static synchronized PreemptManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreemptManager(context);
        }
        return instance;
    }

    public void setForceMode(boolean forceMode) {
        this.forceMode = forceMode;
    }

    public boolean getForceMode() {
        return forceMode;
    }

    @Override
    public void setListener(PreemptListener listener) {
        avoidHarassModel.setListener(listener);
        restrictedModel.setListener(listener);
        freeModel.setListener(listener);
    }
    private void changeModel(int netType, int newModelType) {
        SinkLog.i(TAG, "changePreemptModel netType: " + netType
                + ", modelType: " + newModelType);
        // Returning early on an unchanged type also skips the resync at the end, so the model
        // keeps the connected user it was last given.
        if (modelType == newModelType) {
            SinkLog.i(TAG, "changePreemptModel ignore, same preempt model");
            return;
        }

        modelType = newModelType;
        switch (modelType) {
            case PreemptSaver.MODE_DEFAULT:// 限制模式
                currentModel = restrictedModel;
                break;
            case PreemptSaver.MODE_MAC:
            case PreemptSaver.MODE_OTHER:
            // Values 4 and 5 share the avoid-harassment model with MODE_MAC and MODE_OTHER; any
            // unlisted value, including the local default 0, falls to the free model.
            case 4:
            case 5:// 防骚扰模式
                currentModel = avoidHarassModel;
                break;
            default:// 自由抢占
                currentModel = freeModel;
                break;
        }
        // Needed because setConnectedUser skips the avoid-harassment and restricted models while
        // the free model is current, so a newly chosen model may hold a stale connected user.
        currentModel.setConnectedUser(connectedUser);
    }

    @Override
    public PreemptResult connect(InputPreemptBean inputBean) {
        //根据投屏方式切换抢占模式
        switch (inputBean.netType) {
            case PreemptSaver.TYPE_CLOUD:
                // forceMode overrides the saved choice with MODE_DEFAULT, the restricted model;
                // otherwise cloud senders default to MODE_MAC and local ones to 0, the free model.
                changeModel(PreemptSaver.TYPE_CLOUD, forceMode ? PreemptSaver.MODE_DEFAULT :
                        Preference.getInstance().getInt("preemptMode_cloud",
                                PreemptSaver.MODE_MAC));
                break;
            case 101:
                changeModel(101, forceMode ? PreemptSaver.MODE_DEFAULT :
                        Preference.getInstance().getInt("preemptMode_local",
                                0));
                break;
            // Any net type other than cloud or 101 returns null before a model is chosen or a user
            // recorded.
            default:
                SinkLog.w(TAG, "connect, never should be here");
                return null;
        }

        if (currentModel != null) {
            // The connecting user is recorded for every dispatched attempt whatever its result,
            // while the connected user changes only on CODE_OK.
            setConnectingUser(inputBean);
            PreemptResult connectResult = currentModel.connect(inputBean);
            if (connectResult != null && connectResult.code == CODE_OK) {
                setConnectedUser(inputBean);
            }
            return connectResult;
        }

        SinkLog.i(TAG, "connect model is null");
        return null;

    }


    public int getModelType() {
        return modelType;
    }


    /**
     * 断开连接时，清除记录的已连接设备信息，避免后续操作错误
     *
     * @param bean 用于判断的条件
     */
    public void clearCachedUser(CachedUser bean) {
        SinkLog.i(TAG, "clearConnectedUserBean with cached bean");

        if (bean == null) {
            SinkLog.i(TAG, "clearConnectedUserBean invalid input");
            return;
        }

        if (isSameDevice(connectedUser, bean)) {// 判断为同一台设备,则清除抢占信息
            SinkLog.i(TAG, "clearConnectedUserBean clear with cached bean");
            setConnectedUser(null);
        }
    }

    /**
     * 使用传入的连接条件清除已连接设备信息
     *
     * @param condition 连接时的条件
     */
    public void clearIfMatches(InputPreemptBean condition) {
        SinkLog.i(TAG, "clearConnectedUserBean with input bean");
        if (isSameDevice(connectedUser, condition)) {// 判断为同一台设备,则清除抢占信息
            SinkLog.i(TAG, "clearConnectedUserBean clear with input bean");
            setConnectedUser(null);
        }
    }

    public InputPreemptBean getConnectingUser() {
        return connectingUser;
    }

    private void setConnectingUser(InputPreemptBean inputBean) {
        if (inputBean == null) {
            SinkLog.i(TAG, "setConnectingUserBean invalid input");
            return;
        }
        connectingUser = inputBean;
    }

    @Override
    public void setConnectedUser(InputPreemptBean inputBean) {
        // The free model always gets the update; the other two only while the free model isn't
        // current, and changeModel catches them up when they are selected.
        connectedUser = inputBean;
        freeModel.setConnectedUser(inputBean);
        if (!(currentModel instanceof FreeModel)) {
            avoidHarassModel.setConnectedUser(inputBean);
            restrictedModel.setConnectedUser(inputBean);
        }
    }

    public void release() {
        SinkLog.i(TAG, "release");
        setConnectedUser(null);
    }

}
