/*
 * Handles system broadcasts for the owning ServerBusiness, logging each action and ignoring empty
 * ones. Four source-change actions act on the dispatcher's last play info: depending on the STATUS
 * extra, they either stop it through the bridge or complete its session timeout. The volume-reply
 * action copies the reported volume and maximum into VolumeControlHisense. When the bridge has
 * current output parameters, it also pushes them to the bridge for that key. Any other action is
 * only logged.
 */
package com.hpplay.sdk.sink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.VolumeControl;
import com.hpplay.sdk.sink.util.VolumeControlHisense;

class ManufacturerReceiver extends BroadcastReceiver {
    final ServerBusiness serverBusiness;

    ManufacturerReceiver(ServerBusiness business) {
        this.serverBusiness = business;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SinkLog.i("ServerBusiness", "mManufacturerReceiver action: " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals("com.tcl.storage.source")
                || action.equals("com.hpplay.happyplay.aw.storage.source")
                || action.equals("com.avit.broadcast.screen.switch.replay")
                || action.equals("com.changhong.airplay.mirroring")) {
            OutParameters outParameters = serverBusiness.dispatcher.getLastPlayInfo();
            // STATUS defaults to 0 when there are no extras or the key is absent, so such
            // broadcasts take the completion branch below.
            int status = 0;
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                status = bundle.getInt("STATUS", 0);
            }
            SinkLog.i("ServerBusiness", "receiver status = " + status);
            if (outParameters != null) {
                // Only -1 stops playback. The entry is put into outParametersMap under its key
                // before the bridge stop, and its timeout task is cancelled rather than completed.
                if (status == -1) {
                    BridgeContext.getInstance().outParametersMap.put(outParameters.getKey(), outParameters);
                    BridgeContext.getInstance().bridge.stop(outParameters.getKey(), true);
                    TimeOutCheckUtil.getInstance().cancelTask(outParameters.sessionID);
                } else {
                    TimeOutCheckUtil.getInstance().completeTask(outParameters.sessionID);
                }
            } else {
                SinkLog.w("ServerBusiness", "receive source change, but there has no valid playInfo");
            }
        } else if (action.equals("android.multiscreen.volumereply")) {
            // Called for every volume-reply broadcast, before the extras are validated.
            VolumeControl.modifyVolumeByHisense();
            // directory is only logged. volume and maxVolume default to -1, so a missing extra is
            // caught by the check below.
            int directory = intent.getIntExtra("directory", -1);
            SinkLog.i("ServerBusiness", "this device can modify volume by hisense, directory:" + directory);
            int volume = intent.getIntExtra("volume", -1);
            int maxVolume = intent.getIntExtra("maxVolume", -1);

            if (volume == -1 || maxVolume == -1) {
                SinkLog.w("ServerBusiness", "invalid volume:" + volume + " max:" + maxVolume);
            } else {
                VolumeControlHisense.updateVolume(maxVolume, volume);
                // Without current bridge output parameters, the local volume state is still
                // updated but nothing is forwarded to the bridge.
                if (BridgeContext.getInstance().outParameters == null) {
                    SinkLog.w("ServerBusiness", "sync volume by hisense, volume:" + volume + "/" + maxVolume);
                    return;
                }
                BridgeContext.getInstance().bridge.updateVolume(
                        BridgeContext.getInstance().outParameters.getKey(), maxVolume, volume);
            }
        }
    }
}
