/*
 * Lets an outside player show pre-roll, pause and back ads through one ADProcessor, and turns that
 * processor's callbacks into start and stop events for an IADStatusCallback listener. config must
 * run before any load, because every load first checks the context, the container and the play
 * info found by key in Session.sourceMap. If that check fails, or the processor has no ad, the
 * listener gets an immediate onStop with type -1 and slot 1, 2 or 3. After release the processor
 * and listener are null, and every public method turns into a logged no-op.
 */
package com.hpplay.sdk.sink.middleware;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.ad.ADBean;
import com.hpplay.sdk.sink.ad.IADControl;
import com.hpplay.sdk.sink.ad.IADStatusCallback;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.IADCallback;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessBackAD;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 用于处理外来短投广告接口
 */
public class OutsideADProcessor implements IADControl, IADCallback {
    private final String TAG = "AD_OutsideADProcessor";
    private Context mContext;
    private RelativeLayout mADContainer;
    private IADStatusCallback mADStatusCallback;
    private ADProcessor mADProcessor;
    private OutParameters mPlayInfo;//所有广告处理的依据，必须有效处理
    /**
     * Builds the one ADProcessor this object uses and registers itself as its callback, so load
     * results come back through onADLoad, onADStart and onADEnd. Only release sets the processor
     * to null, and the other public methods check for that.
     */
    public OutsideADProcessor() {
        SinkLog.i(TAG, "OutsideADProcessor " + this);
        mADProcessor = new ADProcessor();
        mADProcessor.setADCallback(this);
    }

    /**
     * 处理视频前贴广告
     *
     * @return 广告是否已经处理
     */
    public boolean loadVideoPatchAD() {
        boolean result = false;
        // The load is tried only when checkContainer passes; otherwise result stays false and the
        // listener is told at once that slot 1 has no ad.
        if (checkContainer()) {
            result = mADProcessor.loadVideoPatchAD(mContext, mADContainer, mPlayInfo);
        }
        SinkLog.i(TAG, "loadVideoPatchAD " + result + " this:" + this);
        // A true result means checkContainer passed, so mPlayInfo is non-null when its key is used
        // for cancelTask below.
        if (!result) {
            //没有广告，直接回调结束，广告位 1
            callbackNoneAD(1);
        } else {
            //如果需要进行广告处理，立即取消外链播放器的时间倒计时
            ExternalPlayerControl.getInstance().cancelTask(mPlayInfo.getKey());
        }
        return result;
    }

    /**
     * 处理暂停开始广告
     *
     * @return 是否需要进行广告处理
     */
    public boolean loadPauseAD() {
        boolean result = false;
        if (checkContainer()) {
            result = mADProcessor.loadPauseAD(mContext, mADContainer, mPlayInfo);
        }
        SinkLog.i(TAG, "loadPauseAD " + result + " this:" + this);
        if (!result) {
            // Slot 2 is the pause ad; the video patch uses 1 and the back ad uses 3.
            callbackNoneAD(2);
        }
        return result;
    }

    /**
     * 显示暂停广告
     */
    public void showPauseAD() {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "showPauseAD ignore, already released " + this);
            return;
        }
        mADProcessor.showPauseAD();
    }

    /**
     * 移除暂停广告
     */
    public void dismissPauseAD() {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "dismissPauseAD ignore, already released " + this);
            return;
        }
        mADProcessor.dismissPauseAD();
    }

    /**
     * 回退广告
     *
     * @return 是否需要进行广告处理
     */
    public boolean loadBackAD() {
        boolean result = false;
        if (checkContainer()) {
            result = mADProcessor.loadBackAD(mContext, mADContainer, mPlayInfo);
        }
        SinkLog.i(TAG, "loadBackAD " + result + " this:" + this);
        if (!result) {
            callbackNoneAD(3);
        }
        return result;
    }

    /**
     * 显示退出广告
     */
    public void showBackAD() {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "showBackAD ignore, already released " + this);
            return;
        }
        mADProcessor.showBackAD();
    }

    /**
     * 移除退出广告
     */
    public void dismissBackAD() {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "dismissBackAD ignore, already released " + this);
            return;
        }
        mADProcessor.dismissBackAD();
    }

    /**
     * 没有广告回调
     *
     * @param adPos 广告位置
     */
    private void callbackNoneAD(int adPos) {
        SinkLog.w(TAG, "callbackNoneAD status callback:" + mADStatusCallback + " this:" + this);
        if (mADStatusCallback == null) {
            return;
        }
        // Type -1 goes out through onStop with no onStart before it, so the listener sees the slot
        // close without an ad.
        ADBean bean = createADBean(-1, adPos);
        mADStatusCallback.onStop(bean);
    }

    /**
     * Preconditions for every load: not released, config has stored a context and container, and
     * the key was found in the session map. It also returns false when Switch routes ads to the
     * other player, and each load then reports no ad.
     */
    private boolean checkContainer() {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "checkContainer invalid ad processor, already released " + this);
            return false;
        }
        if (mPlayInfo == null || mContext == null || mADContainer == null) {
            SinkLog.w(TAG, "checkContainer invalid input"
                    + " context:" + mContext + " container:" + mADContainer);
            return false;
        }
        if (Switch.getInstance().isPlayADWithLeboPlayer()) {
            SinkLog.w(TAG, "checkContainer should play ad with lebo's player");
            return false;
        }
        return true;
    }

    private OutParameters getPlayInfo(String key) {
        // Returns null when the key is not in the session map. config still stores context and
        // container, but every later load then fails checkContainer.
        OutParameters playInfo = Session.getInstance().sourceMap.get(key);
        if (playInfo == null) {
            SinkLog.w(TAG, "getPlayInfo can not find valid playInfo, key: " + key + " this:" + this);
        }
        return playInfo;
    }

    @Override
    public void config(String key, Context context, RelativeLayout container) {
        // On invalid input nothing is overwritten, so values from an earlier successful config
        // stay in effect.
        if (TextUtils.isEmpty(key) || context == null || container == null) {
            SinkLog.w(TAG, "config invalid input key: " + key
                    + " context: " + context + "  container:" + container);
            return;
        }
        SinkLog.i(TAG, "config " + this);
        mContext = context;
        mADContainer = container;
        mPlayInfo = getPlayInfo(key);
    }

    @Override
    public void setADStatusCallback(IADStatusCallback statusCallback) {
        SinkLog.i(TAG, "setADStatusCallback"
                + "  statusCallback:" + statusCallback + "  this:" + this);
        mADStatusCallback = statusCallback;
    }

    @Override
    public void loadAD() {
        SinkLog.i(TAG, "loadAD " + this);
        // The IADControl entry point only starts the pre-roll path; pause and back ads are loaded
        // by the separate calls from OutsideActiveControl.
        loadVideoPatchAD();
    }


    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        if (mADProcessor == null) {
            SinkLog.w(TAG, "handleKeyEvent invalid ad processor, already released, " + this);
            return false;
        }
        SinkLog.i(TAG, "handleKeyEvent " + event.getKeyCode() + " " + event.getAction());
        // Returns true only when the inner processor consumed the event, which leaves all other
        // keys to the caller.
        if (mADProcessor.handleKeyEvent(event)) {
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release " + this);
        if (mADProcessor == null) {
            SinkLog.w(TAG, "release ignore, already released " + this);
            return;
        }
        // Clearing both fields turns later calls into no-ops: loads return false and notify
        // nobody, key events return false, and a second release only logs.
        mADProcessor.release();
        mADStatusCallback = null;
        mADProcessor = null;
    }

    @Override
    public void onADLoad(ProcessDataReport dataReport, int adType) {
        SinkLog.w(TAG, "onADLoad status callback: " + mADStatusCallback + " this:" + this);
        if (mADStatusCallback == null) {
            return;
        }
        // Only main and sub types go on to the listener; any other type is dropped without an
        // onStart.
        if (adType != EffectiveBean.TYPE_MAIN && adType != EffectiveBean.TYPE_SUB) {
            SinkLog.w(TAG, "onADLoad invalid ad type " + adType + "  " + this);
            return;
        }
        int adPos = dataReport.getADPosition();
        // Only a main-type back ad pauses playback, through both the reverse control and the
        // bridge, before the listener hears onStart.
        if (adPos == ADConstants.AD_BACK && adType == EffectiveBean.TYPE_MAIN) {
            SinkLog.i(TAG, "onADLoad will show back ad,pause player here");
            //要展示回退广告时暂停播放器
            Session.getInstance();
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().pause(false);
            } else {
                SinkLog.w(TAG, "onADLoad invalid ExternalReverseControl");
            }
            if (mPlayInfo != null) {
                BridgeContext.getInstance().bridge.pause(mPlayInfo.getKey());
            } else {
                SinkLog.w(TAG, "onADLoad invalid playInfo");
            }
        }
        ADBean adBean = createADBean(adType, adPos);
        mADStatusCallback.onStart(adBean);
    }

    @Override
    public void onADStart(ProcessDataReport dataReport, int adType) {
        SinkLog.w(TAG, "onADStart status callback: " + mADStatusCallback + " this:" + this);
        //不需要做任何的事情
    }

    @Override
    public void onADEnd(ProcessDataReport dataReport, int adType) {
        SinkLog.w(TAG, "onADEnd status callback: " + mADStatusCallback + " this:" + this);
        if (mADStatusCallback == null) {
            return;
        }
        //广告类型不是 1001 时移除界面
        if (adType != EffectiveBean.TYPE_SUB) {
            UILife.getInstance().dismiss();
        }
        // The position comes from the report itself, not from the slot number used by
        // callbackNoneAD.
        ADBean adBean = createADBean(adType, dataReport.getADPosition());
        // Only back-ad reports carry a dismiss status; other beans keep dismiss as the ADBean
        // constructor left it.
        if (dataReport instanceof ProcessBackAD) {
            adBean.dismiss = ((ProcessBackAD) dataReport).getDismissStatus();
        }
        mADStatusCallback.onStop(adBean);
    }

    /**
     * Pairs an ad type with a slot; callbackNoneAD passes -1 as the type.
     */
    private ADBean createADBean(int adType, int adPos) {
        ADBean bean = new ADBean(adType);
        bean.adPos = adPos;
        return bean;
    }
}
