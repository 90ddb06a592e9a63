/*
 * Routes each incoming cast connection through one of three preemption strategies and holds the
 * connecting and connected users that they share. connect maps netType 100 or 101 to a mode, from
 * the restricted flag or a stored preference, and switches currentModel only when that mode
 * changes. It then delegates authorisation to currentModel and caches the user on a pass.
 * setCachedUser pushes that user out to the strategies, and removeUser, clearConnectedUser and
 * release clear it. handleBlackUser is a separate check against saved list entries.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;

import com.hpplay.sdk.sink.preempt.bean.AuthResultBean;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

/**
 * Singleton that picks a strategy from the connection's netType and the stored preempt mode, then
 * hands connect to that strategy.
 */
public class PreemptManager extends BaseMirrorModel {
    private final static String TAG = "PT_PreemptManager";
    /**
     * authResult codes; connect caches the user only on MSG_PASS, and handleBlackUser returns
     * either MSG_PASS or MSG_USED.
     */
    public final static int MSG_PASS = 200;//验证通过
    public final static int MSG_USER_OPTION = 499;//用户操作
    public final static int MSG_UNAUTHORIZED = 401;
    public final static int MSG_USED = 453;//被占用
    private static PreemptManager instance;
    private AvoidHarassModel avoidHarassModel;
    private RestrictedMode restrictedModel;
    private FreeModel freeModel;
    /**
     * Null until the first connect with netType 100 or 101 selects a mode; afterwards it is one of
     * the three strategies above.
     */
    private BaseMirrorModel currentModel;

    private InputPreemptBean connectingUser;
    private InputPreemptBean connectedUser;

    /**
     * -1 is the "no mode chosen yet" value; if a stored mode were also -1, changePreemptModel
     * would return early and currentModel would stay null.
     */
    private int preemptMode = -1;
    /**
     * When true, connect forces mode 1 for both netType 100 and 101 and ignores the stored
     * preferences.
     */
    private boolean restricted = false;


    private PreemptManager(Context context) {
        super(context);
        avoidHarassModel = new AvoidHarassModel(context);
        restrictedModel = new RestrictedMode(context);
        freeModel = new FreeModel(context);
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored.
     */
    public static PreemptManager getInstance(Context context) {
        // Locking on the class makes concurrent first calls create a single instance.
        synchronized (PreemptManager.class) {
            if (instance == null) {
                instance = new PreemptManager(context);
            }
            return instance;
        }
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public boolean isRestricted() {
        return restricted;
    }

    /**
     * Ends the temporary restriction that a sender turned on (pass message 36) once it has ended a
     * cast, so that later connects are no longer forced into restricted mode.
     */
    public void stopStrictTempTimer() {
        SinkLog.i(TAG, "stopStrictTempTimer restricted: " + restricted);
        restricted = false;
    }

    @Override
    public void setCallback(PreemptCallback callback) {
        // The callback goes to every strategy rather than the manager, so results are reported by
        // whichever strategy is current.
        this.avoidHarassModel.setCallback(callback);
        this.restrictedModel.setCallback(callback);
        this.freeModel.setCallback(callback);
    }

    /**
     * 切换抢占模式
     */
    private void changePreemptModel(int netType, int mode) {
        SinkLog.i(TAG, "changePreemptModel netType: " + netType + ", modelType: " + mode);
        // A repeated mode keeps currentModel and skips the user push below; setCachedUser keeps
        // the strategies' users in step between switches.
        if (preemptMode == mode) {
            SinkLog.i(TAG, "changePreemptModel ignore, same preempt model");
            return;
        }
        preemptMode = mode;
        // Example: mode 4 selects avoidHarassModel, mode 1 restrictedModel, and mode 0 or any
        // unlisted value such as 7 selects freeModel.
        switch (mode) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                currentModel = avoidHarassModel;
                break;
            case 1:
                currentModel = restrictedModel;
                break;
            default:
                currentModel = freeModel;
                break;
        }
        // The newly chosen strategy gets the already connected user, so it can judge the next
        // connect against it.
        currentModel.setCachedUser(connectedUser);
    }

    @Override
    public AuthResultBean connect(InputPreemptBean inputBean) {
        int netType = inputBean.netType;
        int modelType;
        // 100 reads preemptMode_cloud (default 6) and 101 reads preemptMode_local (default 0); any
        // other netType returns null without changing the mode or users.
        switch (netType) {
            case 100:
                // In restricted mode the preference is not read, so no verify number is generated
                // either.
                if (restricted) {
                    modelType = 1;
                } else {
                    modelType = Preference.getInstance().getInt("preemptMode_cloud", 6);
                    // Mode 6 needs a source that supports a verify number; otherwise it falls back
                    // to mode 2.
                    if (!inputBean.supportVerifyNum && modelType == 6) {
                        SinkLog.i(TAG, "connect modelType PREEMPT_MODE_NUM_VERIFY_CODE ignore, source not support");
                        modelType = 2;
                    }
                    if (modelType == 6) {
                        SinkLog.i(TAG, "connect modelType PREEMPT_MODE_NUM_VERIFY_CODE, generateVerifyNum");
                        // The code travels in remark and is made fresh on each mode 6 connect.
                        inputBean.remark = generateVerifyNum();
                    }
                }
                changePreemptModel(100, modelType);
                break;
            case 101:
                if (restricted) {
                    modelType = 1;
                } else {
                    modelType = Preference.getInstance().getInt("preemptMode_local", 0);
                }
                changePreemptModel(101, modelType);
                break;
            default:
                SinkLog.w(TAG, "connect, never should be here");
                return null;
        }
        // This is null only when no mode switch has happened yet, as in the -1 case above.
        if (currentModel != null) {
            // The connecting user is recorded before authorisation, even if authorisation later
            // fails.
            setConnectingUser(inputBean);
            AuthResultBean result = currentModel.connect(inputBean);
            SinkLog.online(TAG, "connect model: " + currentModel + ", result:" + result);
            // Only a passing connect becomes the connected user that later calls compare against.
            if (result != null && result.authResult == MSG_PASS) {
                // This also updates the strategies through setCachedUser.
                setCachedUser(inputBean);
            }
            return result;
        }
        SinkLog.i(TAG, "connect model is null");
        return null;
    }

    public int getPreemptMode() {
        return preemptMode;
    }

    /**
     * 清除当前连接的用户
     */
    public void removeUser(CachedPreemptBean cached) {
        SinkLog.i(TAG, "clearConnectedUserBean with cached bean");
        // A null input leaves the connected user in place.
        if (cached == null) {
            SinkLog.i(TAG, "clearConnectedUserBean invalid input");
            return;
        }
        // Clears only when the bean matches the current connected user, so removing a different
        // device does nothing.
        if (isSameDevice(connectedUser, cached)) {
            SinkLog.i(TAG, "clearConnectedUserBean clear with cached bean");
            setCachedUser(null);
        }
    }

    /**
     * 黑名单用户检查：已被保存为黑名单(listType 2)的设备返回被占用，其他设备通过
     */
    public AuthResultBean handleBlackUser(InputPreemptBean inputBean) {
        AuthResultBean result = new AuthResultBean();
        result.inputPreemptBean = inputBean;
        result.cachedPreemptBean = PreemptSaver.getInstance(context).getCachedBean(inputBean);
        // Only listType 2 yields MSG_USED; a device with no saved entry or another listType
        // passes. The result also carries both beans for the caller.
        if (result.cachedPreemptBean != null && result.cachedPreemptBean.listType == 2) {
            result.authResult = MSG_USED;
        } else {
            result.authResult = MSG_PASS;
        }
        SinkLog.i(TAG, "handleBlackUser authResult: " + result.authResult);
        return result;
    }

    /**
     * 清除当前连接的用户
     */
    public void clearConnectedUser(InputPreemptBean bean) {
        SinkLog.i(TAG, "clearConnectedUserBean with input bean");
        if (isSameDevice(connectedUser, bean)) {
            SinkLog.i(TAG, "clearConnectedUserBean clear with input bean");
            setCachedUser(null);
        }
    }

    /**
     * 当前准备连接的用户
     */
    public InputPreemptBean getConnectingUser() {
        return connectingUser;
    }

    /**
     * 更新当前准备连接的用户
     */
    private void setConnectingUser(InputPreemptBean inputBean) {
        // A null input keeps the previous connecting user.
        if (inputBean == null) {
            SinkLog.i(TAG, "setConnectingUserBean invalid input");
            return;
        }
        this.connectingUser = inputBean;
    }

    /**
     * 当前连接的用户
     */
    @Override
    public void setCachedUser(InputPreemptBean cached) {
        this.connectedUser = cached;
        // freeModel always receives the user, but the other two strategies are updated only when
        // the current strategy is not a FreeModel. Example: clearing with null while in free mode
        // leaves the old user in avoidHarassModel and restrictedModel until a mode switch pushes
        // connectedUser again.
        freeModel.setCachedUser(cached);
        if (currentModel instanceof FreeModel) {
            return;
        }
        avoidHarassModel.setCachedUser(cached);
        restrictedModel.setCachedUser(cached);
    }

    public void release() {
        SinkLog.i(TAG, "release");
        // Uses the same path as setCachedUser, so the FreeModel rule above applies here too.
        setCachedUser(null);
    }

    /**
     * 生成4位数验证码
     */
    private String generateVerifyNum() {
        // nextInt(10000) gives 0 to 9999, and %04d pads it to four digits; for example, 42 becomes
        // "0042".
        Random random = new SecureRandom();
        int num = random.nextInt(10000);
        // Locale.US keeps the digits ASCII whatever the device locale is.
        String result = String.format(Locale.US, "%04d", num);
        SinkLog.i(TAG, "generateVerifyNum: " + result);
        return result;
    }

}
