/*
 * Connects an external ad-control interface to an ADProcessor bridge that loads and shows
 * video-patch, pause and back ads inside a layout the caller supplies. A caller first calls config
 * to give the play key, context and container. The load methods then ask the bridge to prepare an
 * ad, and any load that is refused or fails is reported at once as a stop with code -1. Bridge
 * events come back through onADLoad and onADEnd, which pass ADBean objects to the registered
 * status callback. After release, loads report no ad, and the show, dismiss and key calls do
 * nothing.
 */
package com.hpplay.sdk.sink.middleware;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.ad.ADBean;
import com.hpplay.sdk.sink.ad.IADControl;
import com.hpplay.sdk.sink.ad.IADStatusCallback;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessorCallback;
import com.hpplay.sdk.sink.business.ads.bridge.BackADProcessor;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessDataReport;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.EpControlManager;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OutsideADProcessor implements IADControl, ADProcessorCallback {
    private final String logTag = "AD_OutsideADProcessor";
    /**
     * Set to null by release. Each public method checks it, so a released processor never touches
     * the bridge again.
     */
    private ADProcessor adBridge;
    private Context context;
    private RelativeLayout container;
    /**
     * Looked up from the session's source map in config. It stays null when the key has no entry
     * there, and then every load is refused.
     */
    private OutParameters playInfo;
    /**
     * Receives onStart and onStop. While it is null, ad events and failed loads are only logged.
     */
    private IADStatusCallback statusCallback;

    /**
     * Creates the bridge at once and passes itself, as an ADProcessorCallback, to it through
     * setAdKeys.
     */
    public OutsideADProcessor(){
        SinkLog.i(logTag, "OutsideADProcessor " + this);
        adBridge = new ADProcessor();
        adBridge.setAdKeys(this);
    }

    /**
     * Uses position code 1 when it reports no ad. On success it cancels the pending
     * EpControlManager task for this play key. playInfo cannot be null there, because valid can
     * only be true after checkContainer passed.
     */
    public boolean loadVideoPatchAD() {
        boolean valid = false;
        if (checkContainer()) {
            valid = adBridge.loadVideoPatchAD(context, container, playInfo);
        }
        SinkLog.i(logTag, "loadVideoPatchAD " + valid + " this:" + this);
        if (!valid) {
            callbackNoneAD(1);
        } else {
            EpControlManager.getInstance().cancelTask(playInfo.getKey());
        }
        return valid;
    }

    /**
     * Has the same gating as loadVideoPatchAD but uses position code 2 and cancels no task.
     * OutsideActiveControl.setDuration calls it once playback has a duration.
     */
    public boolean loadPauseAD() {
        boolean valid = false;
        if (checkContainer()) {
            valid = adBridge.loadPauseAD(context, container, playInfo);
        }
        SinkLog.i(logTag, "loadPauseAD " + valid + " this:" + this);
        if (!valid) {
            callbackNoneAD(2);
        }
        return valid;
    }

    /**
     * Unlike the load methods, it skips checkContainer and only checks whether the processor was
     * released.
     */
    public void showPauseAD() {
        if (adBridge == null) {
            SinkLog.w(logTag, "showPauseAD ignore, already released " + this);
            return;
        } else {
            adBridge.showPauseAD();
        }
    }

    public void dismissPauseAD() {
        if (adBridge == null) {
            SinkLog.w(logTag, "dismissPauseAD ignore, already released " + this);
            return;
        } else {
            adBridge.dismissPauseAD();
        }
    }

    /**
     * Uses position code 3. onADLoad also treats adPos 3 as a back ad that must pause the player.
     */
    public boolean loadBackAD() {
        boolean valid = false;
        if (checkContainer()) {
            valid = adBridge.loadBackAD(context, container, playInfo);
        }
        SinkLog.i(logTag, "loadBackAD " + valid + " this:" + this);
        if (!valid) {
            callbackNoneAD(3);
        }
        return valid;
    }

    public void showBackAD() {
        if (adBridge == null) {
            SinkLog.w(logTag, "showBackAD ignore, already released " + this);
            return;
        } else {
            adBridge.showBackAD();
        }
    }

    public void dismissBackAD() {
        if (adBridge == null) {
            SinkLog.w(logTag, "dismissBackAD ignore, already released " + this);
            return;
        } else {
            adBridge.dismissBackAD();
        }
    }

    /**
     * Reports a load that produced nothing as an immediate stop. The ADBean carries code -1 and
     * the given position, so a refused loadBackAD yields code -1 with adPos 3.
     */
    private void callbackNoneAD(int adPos) {
        SinkLog.w(logTag, "callbackNoneAD status callback:" + statusCallback + " this:" + this);
        if (null != statusCallback) {
            ADBean adBean = createADBean(-1, adPos);
            statusCallback.onStop(adBean);
        }
    }

    /**
     * Gate for every load. The bridge must exist, config must have stored a context, container and
     * play info, and the cloud store switch must be off; otherwise the load is refused.
     */
    private boolean checkContainer() {
        if (adBridge == null) {
            SinkLog.w(logTag, "checkContainer invalid ad processor, already released " + this);
            return false;
        }
        if (playInfo == null || context == null || container == null) {
            SinkLog.w(logTag, "checkContainer invalid input context:" + context + " container:" + container);
            return false;
        }
        if (CloudSwitch.getInstance().isStoreSwitchOn()) {
            SinkLog.w(logTag, "checkContainer should play ad with lebo's player");
            return false;
        }
        return true;
    }

    /**
     * Reads the shared session source map. A missing key gives null, and config stores that null
     * anyway.
     */
    private OutParameters getPlayInfo(String key) {
        OutParameters source = Session.getInstance().sourceMap.get(key);
        if (source == null) {
            SinkLog.w(logTag, "getPlayInfo can not find valid playInfo, key: " + key + " this:" + this);
        }
        return source;
    }


    @Override
    public void config(String playKey, Context context, RelativeLayout container) {
        if (TextUtils.isEmpty(playKey) || context == null || container == null) {
            SinkLog.w(logTag, "config invalid input key: " + playKey + " context: " + context + "  container:" + container);
            return;
        }
        SinkLog.i(logTag, "config " + this);
        this.context = context;
        this.container = container;
        playInfo = getPlayInfo(playKey);
    }

    @Override
    public void setADStatusCallback(IADStatusCallback statusCallback) {
        SinkLog.i(logTag, "setADStatusCallback  statusCallback:" + statusCallback + "  this:" + this);
        this.statusCallback = statusCallback;
    }

    @Override
    public void loadAD() {
        SinkLog.i(logTag, "loadAD " + this);
        loadVideoPatchAD();
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        boolean ret = false;
        if (adBridge == null) {
            SinkLog.w(logTag, "handleKeyEvent invalid ad processor, already released, " + this);
            return ret;
        }
        SinkLog.i(logTag, "handleKeyEvent " + event.getKeyCode() + " " + event.getAction());
        ret = adBridge.handleKeyEvent(event);
        return ret;
    }

    @Override
    public void release() {
        SinkLog.i(logTag, "release " + this);
        if (adBridge == null) {
            SinkLog.w(logTag, "release ignore, already released " + this);
            return;
        }
        adBridge.release();
        statusCallback = null;
        adBridge = null;
    }

    @Override
    public void onADLoad(ProcessDataReport processor, int adType) {
        SinkLog.w(logTag, "onADLoad status callback: " + statusCallback + " this:" + this);
        if (null == statusCallback) {
            return;
        }
        if (adType != 1000
                && adType != 1001) {
            SinkLog.w(logTag, "onADLoad invalid ad type " + adType + "  " + this);
            return;
        }
        int adPos = processor.getAdPosition();
        if (adPos == 3
                && adType == 1000) {
            SinkLog.i(logTag, "onADLoad will show back ad,pause player here");
            Session.getInstance();
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().pause(false);
            } else {
                SinkLog.w(logTag, "onADLoad invalid ExternalReverseControl");
            }
            if(playInfo != null){
                ProtocolManager.getInstance().activeControl.pause(playInfo.getKey());
            } else {
                SinkLog.w(logTag, "onADLoad invalid playInfo");
            }
        }
        ADBean adBean = createADBean(adType, adPos);
        statusCallback.onStart(adBean);
    }

    @Override
    public void onADStart(ProcessDataReport processor, int i) {
        SinkLog.w(logTag, "onADStart status callback: " + statusCallback + " this:" + this);
    }

    @Override
    public void onADEnd(ProcessDataReport processor, int adType) {
        SinkLog.w(logTag, "onADEnd status callback: " + statusCallback + " this:" + this);
        if (null != statusCallback) {
            if (adType != 1001) {
                UISession.getInstance().dismiss();
            }
            ADBean adBean = createADBean(adType, processor.getAdPosition());
            if (processor instanceof BackADProcessor) {
                adBean.dismiss = ((BackADProcessor) processor).getCloseType();
            }
            statusCallback.onStop(adBean);
        }
    }

    /**
     * code is either an ad type from the bridge or -1 for no ad.
     */
    private ADBean createADBean(int code, int position) {
        ADBean info = new ADBean(code);
        info.adPos = position;
        return info;
    }

}
