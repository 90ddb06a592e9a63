/*
 * Handles receiver-property messages from a sender: it either changes the local player, surface
 * mode or rotation, or answers with the current settings. onReceiverPropertyArrived dispatches on
 * manifestType; change requests run only when isSupport finds the Lelink player usable or FFmpeg
 * present. Sync requests read PreferenceStore and Session and send a response through the
 * PassParser sender. Changes go to the engine through LelinkManager options and to the UI through
 * the OnChangePlayerListener, while the InfoCallback supplies the current play info for the
 * response.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;

import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.loader.NativeLibLoader;
import com.hpplay.sdk.sink.pass.MessageCreator;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ReceiverPropertiesBean;
import com.hpplay.sdk.sink.pass.bean.ReceiverPropertyBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ReceiverPropertyManager implements IReceiverPropertyListener {
    private static final String TAG = "ReceiverPropertyManager";

    private Context mContext;

    private PlayerSetFragment.OnChangePlayerListener mChangePlayerListener;

    private InfoCallback mInfoCallback;

    public ReceiverPropertyManager(Context context, PlayerSetFragment.OnChangePlayerListener changePlayerListener, InfoCallback infoCallback) {
        mContext = context;
        mChangePlayerListener = changePlayerListener;
        mInfoCallback = infoCallback;
    }

    @Override
    public void onReceiverPropertyArrived(ReceiverPropertyBean bean) {
        SinkLog.i(TAG, "onReceiverPropertyArrived : " + bean);
        // Type 49 applies a setting only when isSupport is true, type 50 answers with the current
        // settings, and any other type is ignored.
        switch (bean.manifestType) {
            case 49:
                if (isSupport()) {
                    setProperty(bean);
                } else {
                    SinkLog.i(TAG, "Not support LEBO player...");
                }
                break;
            case 50:
                syncPropertiesResponse();
                break;
        }

    }

    private void setProperty(ReceiverPropertyBean bean) {
        // The action selects the setting and value[0] holds its number as a string;
        // Integer.valueOf throws NumberFormatException on a non-numeric value. Unknown actions are
        // ignored.
        switch (bean.action) {
            case 0:
                changePlayer(Integer.valueOf(bean.value[0]));
                break;
            case 1:
                changePlayMode(Integer.valueOf(bean.value[0]));
                break;
            case 2:
                changePlayRotate(Integer.valueOf(bean.value[0]));
                break;
        }
    }

    private void syncPropertiesResponse() {
        if (mInfoCallback == null) {
            SinkLog.i(TAG, "info callback is null...");
            return;
        }
        // The response is addressed to the play info's sourceUid, so no response is sent when
        // there is no current play info.
        OutParameters playInfo = mInfoCallback.callbackPlayInfo();
        if (playInfo == null) {
            SinkLog.i(TAG, "play info is null...");
            return;
        }
        DescribeBean describeBean = MessageCreator.newDescribeBean(mContext, "", 51, 1, 2);
        describeBean.cuid = playInfo.sourceUid;

        ReceiverPropertiesBean receiverPropertiesBean = new ReceiverPropertiesBean();
        if (isSupport()) {
            receiverPropertiesBean.isSupport = 1;
            int playerType = PreferenceStore.getPlayerType();
            int decodeType = PreferenceStore.getVideoDecode();
            int type;
            // Maps the stored settings back to the four player codes used by changePlayer: player
            // types 0 and 1 pass through, otherwise decode 2 gives 2 and any other decode gives 3.
            // For example, player 2 with decode 1 reports 3.
            if (playerType < 2) {
                type = playerType;
            } else {
                if (decodeType == 2) {
                    type = 2;
                } else {
                    type = 3;
                }
            }
            receiverPropertiesBean.player = type;
            receiverPropertiesBean.playMode = PreferenceStore.getVideoSurfaceType();
            receiverPropertiesBean.rotateAngle = Session.getInstance().isEnablePlayerAngleRotate;
        } else {
            // An unsupported receiver reports isSupport 0 and -1 in every other field.
            receiverPropertiesBean.isSupport = 0;
            receiverPropertiesBean.player = -1;
            receiverPropertiesBean.playMode = -1;
            receiverPropertiesBean.rotateAngle = -1;
        }

        PassParser.getInstance().getPassSender().sendSyncReceiverPropertiesResponseMessage(describeBean, receiverPropertiesBean);
    }

    /*
     * 更改播放器
     * 0 镜像播放 1 高兼播放 2 硬解播放 3 软解播放
     */
    private void changePlayer(Integer type) {
        // Translates the code into a player type and a decode type; codes outside 0 to 3 leave
        // both at 0, the same as code 0. For example, code 3 gives player 2 with decode 1.
        int playType = PreferenceStore.getPlayerType();
        int decodeType = PreferenceStore.getVideoDecode();
        int newPlayerType = 0;
        int newDeoceType = 0;
        switch (type) {
            case 0:
                newPlayerType = 0;
                break;
            case 1:
                newPlayerType = 1;
                newDeoceType = 0;
                break;
            case 2:
                newPlayerType = 2;
                newDeoceType = 2;
                break;
            case 3:
                newPlayerType = 2;
                newDeoceType = 1;
                break;
        }
        // The player type goes through a LelinkManager option while the decode type is stored
        // directly; each is written only when it differs from the stored value.
        if (playType != newPlayerType) {
            LelinkManager.getInstance().iBPI.setOption(
                    65584,
                    newPlayerType);
        }
        if (decodeType != newDeoceType) {
            PreferenceStore.setVideoDecode(newDeoceType);
        }

        // The listener hears about a change only if either value changed, and it receives the new
        // decode type.
        if (playType != newPlayerType
                || decodeType != newDeoceType) {
            if (mChangePlayerListener != null) {
                mChangePlayerListener.onChangeVideoDecoderType(newDeoceType);
            }
        }
    }

    /*
     *0:TextureView
     *1:surfaceview
     */
    private void changePlayMode(Integer playMode) {
        // The surface mode is always sent, even when unchanged, and the listener is always told.
        LelinkManager.getInstance().iBPI.setOption(
                65600,
                playMode);
        if (mChangePlayerListener != null) {
            mChangePlayerListener.onChangeVideoSurfaceDecoderType();
        }
    }

    private void changePlayRotate(Integer rotateStatus) {
        if (mChangePlayerListener != null) {
            mChangePlayerListener.onPlayerAngleRotateChange(rotateStatus);
        }
    }

    private boolean isSupport(){
        // Setting changes need either a usable Lelink player or the FFmpeg native library.
        return Switch.getInstance().isLelinkPlayerUseable() || NativeLibLoader.isFfmpegExists(mContext);
    }

    public interface InfoCallback{
        OutParameters callbackPlayInfo();
    }
}
