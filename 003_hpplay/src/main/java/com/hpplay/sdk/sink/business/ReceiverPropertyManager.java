/*
 * Reacts to receiver-property messages: manifestType 49 changes a player setting when the Lebo
 * player is available, and 50 replies with the current settings; other types are ignored. Changes
 * go through a LelinkManager option or PreferenceStore, and then to the PlayerSettingCallback so
 * the player can follow them. The reply reads the stored player, decoder, play mode and rotation,
 * and takes its cuid from the play info that PlayInfoCallback supplies.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;

import com.hpplay.sdk.sink.business.view.PlayerSettingCallback;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.pass.PassMessageBuilder;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ReceiverPropertiesBean;
import com.hpplay.sdk.sink.pass.bean.ReceiverPropertyBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ReceiverPropertyManager implements ReceiverPropertyListener {
    private Context context;
    private PlayerSettingCallback view;
    private PlayInfoCallback playInfoCallback;
    private static final String TAG = "ReceiverPropertyManager";

    public ReceiverPropertyManager(Context context, PlayerSettingCallback callback, PlayInfoCallback infoCallback) {
        this.context = context;
        this.view = callback;
        this.playInfoCallback = infoCallback;
    }

    @Override
    public void onReceiverPropertyChanged(ReceiverPropertyBean value) {
        SinkLog.i(TAG, "onReceiverPropertyArrived : " + value);
        switch (value.manifestType) {
            case 49:
                if (isSupportLebo()) {
                    handleAction(value);
                } else {
                    SinkLog.i(TAG, "Not support LEBO player...");
                }
                break;
            case 50:
                reportPlayerInfo();
                break;
        }
    }

    private void handleAction(ReceiverPropertyBean value) {
        // Action 0 sets the decoder type, 1 the surface decoder and 2 the rotation, each from
        // value[0] alone; any other action is dropped.
        switch (value.action) {
            case 0:
                applyDecoderType(Integer.valueOf(value.value[0]));
                break;
            case 1:
                changeSurfaceDecoder(Integer.valueOf(value.value[0]));
                break;
            case 2:
                changeAngleRotate(Integer.valueOf(value.value[0]));
                break;
        }
    }

    private void reportPlayerInfo() {
        // With no callback or no current play info, no reply is sent.
        if (playInfoCallback == null) {
            SinkLog.i(TAG, "info callback is null...");
            return;
        }
        OutParameters out = playInfoCallback.callbackPlayInfo();
        if (out == null) {
            SinkLog.i(TAG, "play info is null...");
            return;
        }

        DescribeBean descBean = PassMessageBuilder.createDescribeBean(context,
                "", 51, 1, 2);
        descBean.cuid = out.sourceUid;
        ReceiverPropertiesBean receiverPropertiesBean = new ReceiverPropertiesBean();
        if (isSupportLebo()) {
            receiverPropertiesBean.isSupport = 1;
            int playerStore = PreferenceStore.getPlayerType();
            int decoder = PreferenceStore.getDecoderType();

            // player types from 2 upwards are reported by their decoder setting
            int player = playerStore;
            // Inverse of applyDecoderType. Example: request 3 stores player 2 with decoder 1 and
            // is reported back as 3, while player 2 with decoder 2 reports 2, and player 0 or 1
            // reports unchanged.
            if (playerStore >= 2) {
                if (decoder == 2)
                    player = 2;
                else
                    player = 3;
            }

            receiverPropertiesBean.player = player;
            receiverPropertiesBean.playMode = PreferenceStore.getPlayMode();
            receiverPropertiesBean.rotateAngle = Session.getInstance().isEnablePlayerAngleRotate;
        } else {
            // Without Lebo support, every field except isSupport is -1.
            receiverPropertiesBean.isSupport = 0;
            receiverPropertiesBean.player = -1;
            receiverPropertiesBean.playMode = -1;
            receiverPropertiesBean.rotateAngle = -1;
        }
        PassMessageParser.getInstance().getSender().send(descBean, receiverPropertiesBean);
    }

    private void applyDecoderType(Integer integer) {
        int oldPlayer = PreferenceStore.getPlayerType();
        int oldDecode = PreferenceStore.getDecoderType();
        int player;
        int decoder;
        // Maps the requested value to a player and decoder pair; unknown values fall back to 0 and
        // 0.
        switch (integer) {
            case 0:
                player = 0;
                decoder = 0;
                break;
            case 1:
                player = 1;
                decoder = 0;
                break;
            case 2:
                player = 2;
                decoder = 2;
                break;
            case 3:
                player = 2;
                decoder = 1;
                break;
            default:
                player = 0;
                decoder = 0;
                break;
        }
        // A player change goes through a LelinkManager option, while the decoder is written to
        // PreferenceStore directly; unchanged values are left alone.
        if (oldPlayer != player) {
            LelinkManager.getInstance().iBPI.setOption(65584, new Object[]{player});
        }
        if (oldDecode != decoder) {
            PreferenceStore.setDecoderType(decoder);
        }
        // The view is told only when something changed. Example: stored 2 and 2 with request 3
        // keeps player 2, saves decoder 1 and calls onChangeVideoDecoderType(1).
        if ((oldPlayer != player || oldDecode != decoder) && view != null) {
            view.onChangeVideoDecoderType(decoder);
        }
    }

    private void changeSurfaceDecoder(Integer integer) {
        // The value passes through unchecked, and the view is told on every call.
        LelinkManager.getInstance().iBPI.setOption(65600, new Object[]{integer});
        if (view != null) {
            view.onChangeVideoSurfaceDecoderType();
        }
    }

    private void changeAngleRotate(Integer integer) {
        if (view != null) {
            // Nothing is stored here; only the view applies the angle.
            view.onPlayerAngleRotateChange(integer);
        }
    }

    private boolean isSupportLebo() {
        // Either the cloud switch or an available FFmpeg library is enough.
        return CloudSwitch.getInstance().isLePlayerEnabled() || NativeLibLoader.isFfmpegAvailable(context);
    }
}
