/*
 * Broadcast receiver that reacts to vendor system intents for a ServerBusiness. Four source-switch
 * actions read an integer STATUS extra and act on the dispatcher's last play info. One value saves
 * the play info, stops it and cancels its timeout task; any other value completes that timeout
 * task. A volume reply action switches volume handling to the vendor path and passes the reported
 * level and maximum to VendorVolumeControl, and also to the play controller when a play is
 * current. Other actions are ignored.
 */
package com.hpplay.sdk.sink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.VendorVolumeControl;
import com.hpplay.sdk.sink.util.VolumeControl;

class ManufacturerReceiver extends BroadcastReceiver {

    final ServerBusiness business;

    ManufacturerReceiver(ServerBusiness business) {
        this.business = business;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SinkLog.i("ServerBusiness", "mManufacturerReceiver action: " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        // Stays 0 when the intent has no extras, so a bare broadcast takes the completeTask branch
        // and not the stop branch.
        int status = 0;
        if (action.equals("com.tcl.storage.source")
                || action.equals("com.hpplay.happyplay.aw.storage.source")
                || action.equals("com.avit.broadcast.screen.switch.replay")
                || action.equals("com.changhong.airplay.mirroring")) {
            OutParameters out = business.dispatcher.getLastPlayInfo();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                status = extras.getInt("STATUS", 0);
            }
            SinkLog.i("ServerBusiness", "receiver status = " + status);
            //status = -1 开始切源，其他值表示停止切源
            if (out != null) {
                if (status == -1) {
                    // The play info is stored under its key before the stop. The timeout task for
                    // its session is then cancelled instead of completed.
                    ProtocolManager.getInstance().savedPlayInfoMap.put(out.getKey(), out);
                    ProtocolManager.getInstance().playController.stop(out.getKey(), true);
                    TimeOutCheckUtil.getInstance().cancelTask(out.sessionID);
                } else {
                    TimeOutCheckUtil.getInstance().completeTask(out.sessionID);
                }
            } else {
                SinkLog.w("ServerBusiness", "receive source change, but there has no valid playInfo");
            }
        } else if (action.equals("android.multiscreen.volumereply")) {
            // Called before the extras are validated, so vendor volume mode is switched on even
            // when the volume values turn out to be missing.
            VolumeControl.modifyVolumeByVendor();
            int direcory = intent.getIntExtra("directory", -1);
            SinkLog.i("ServerBusiness", "this device can modify volume by acme, directory:" + direcory);
            int volume = intent.getIntExtra("volume", -1);
            int max = intent.getIntExtra("maxVolume", -1);
            // -1 is the default for an absent extra, and both values must be present. For example,
            // volume 30 with maxVolume 100 gives setVolumeRange(100, 30), with the maximum first.
            if (volume != -1 && max != -1) {
                VendorVolumeControl.setVolumeRange(max, volume);
                // With no current play the values are still recorded in VendorVolumeControl; only
                // the controller update is skipped.
                if (ProtocolManager.getInstance().currentPlayInfo == null) {
                    SinkLog.w("ServerBusiness", "sync volume by acme, volume:" + volume + "/" + max);
                } else {
                    ProtocolManager.getInstance().playController.updateVolume(ProtocolManager.getInstance().currentPlayInfo.getKey(), max, volume);
                }
            } else {
                SinkLog.w("ServerBusiness", "invalid volume:" + volume + " max:" + max);
            }
        }
    }

}
