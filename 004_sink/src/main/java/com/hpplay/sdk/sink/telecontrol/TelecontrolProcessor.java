/*
 * Carries out remote-control commands on the player and writes the reply into the bean it was
 * given. onExecuteAction first offers the command to an app listener kept in SessionManager, then
 * switches on msgType. Queries read PlayerActiveControl or KeyScrollHelper and fill device.out,
 * while state-changing playback commands are posted to the main looper as small Runnable tasks and
 * not awaited. Rate changes and screenshots block the calling thread on a CountDownLatch for up to
 * 10 seconds, so onExecuteAction must not run on the main thread. The method always returns null;
 * callers read device.out and device.picData instead.
 */
package com.hpplay.sdk.sink.telecontrol;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolDevice;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.KeyScrollHelper;
import com.hpplay.sdk.sink.util.ScreenShotFileObserver;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Abstract because onChangeServerPort from TelecontrolCallback is not implemented here; a subclass
 * must supply it.
 */
public abstract class TelecontrolProcessor implements TelecontrolCallback {
    private static final String logTag = "TelecontrolProcessor";
    SessionManager store = SessionManager.getInstance();
    /**
     * Static handler on the main looper, shared by all instances; every player command that
     * changes state goes through it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());


    @Override
    public TelecontrolBean onExecuteAction(TelecontrolBean device) {
        SinkLog.i(logTag, "onExecuteAction mControlListener msgType: " + device.msgType);
        // The app listener works on a copy of the command; whatever it leaves in out is copied
        // back, but the switch below may overwrite it for the types it handles.
        if (store.telecontrolCallBack != null) {
            TelecontrolDevice test = new TelecontrolDevice(device.msgType, device.in);
            test.sendType = device.sendType;
            test.out = device.out;
            store.telecontrolCallBack.onTelecontrolCallBack(test);
            device.out = test.out;
        }
        int realVolume;
        KeyScrollHelper keyHelper = KeyScrollHelper.getInstance();
        PlayerActiveControl mPlayerControl = PlayerActiveControl.getInstance();
        PlayInfo playInfo;
        switch (device.msgType) {
            case 17:
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction TE_RECEIVE_GET_FILM_NAME ignore");
                    return null;
                }
                playInfo = mPlayerControl.getPlayInfo();
                if (playInfo == null) {
                    SinkLog.w(logTag, "onExecuteAction playInfo value is null!");
                    return null;
                }
                device.out = new String[]{playInfo.title};
                break;
            case 18:
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction TE_RECEIVE_SET_PLAY_RATE ignore");
                    return null;
                }
                CountDownLatch countDownLatch1 = new CountDownLatch(1);
                String[] rate = device.in;
                // SetRateTask applies the rate on the main thread and receives the latch. This
                // thread waits at most 10 seconds, then reads the rate back whether or not the
                // latch was released, so after a timeout the reply carries whatever rate the
                // player reports at that moment.
                mainHandler.post(new SetRateTask(this, rate, mPlayerControl, countDownLatch1));
                try {
                    countDownLatch1.await(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                }
                device.out = new String[]{String.valueOf(mPlayerControl.getRate())};
                break;
            case 19:
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction TE_RECEIVE_GET_PLAY_RATE ignore");
                    return null;
                }
                device.out = new String[]{String.valueOf(mPlayerControl.getRate())};
                break;
            case 13:
                // set volume
                int value = -1;
                // value starts at -1, so a missing or empty in array fails the check below just as
                // a negative number does; a non-numeric value returns at once.
                if (device.in != null && device.in.length > 0) {
                    try {
                        value = Integer.parseInt(device.in[0]);
                    } catch (Exception e) {
                        SinkLog.w(logTag, "onExecuteAction volume value error! volume = " + device.in[0]);
                        return null;
                    }
                }
                if (value < 0) {
                    SinkLog.w(logTag, "onExecuteAction volume value error 2! volume = " + value);
                    return null;
                }
                // The volume is set even with no player control; only the updateVolume call needs
                // one.
                keyHelper.setVolume(value);
                if (mPlayerControl != null) {
                    mPlayerControl.updateVolume();
                }
                break;
            case 5:
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction TE_RECEIVE_PAUSE ignore");
                    return null;
                }
                // Pause, resume, start and stop are only posted; the method returns before they
                // run and leaves device.out untouched.
                mainHandler.post(new PauseTask(this, mPlayerControl));
                break;
            case 6:
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction TE_RECEIVE_RESUME ignore");
                    return null;
                }
                mainHandler.post(new ResumeTask(this, mPlayerControl));
                break;
            case 4:
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction TE_RECEIVE_START ignore");
                    return null;
                }
                mainHandler.post(new PlayTask(this, mPlayerControl));
                break;
            case 7:
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction TE_RECEIVE_STOP ignore");
                    return null;
                }
                mainHandler.post(new StopTask(this, mPlayerControl));
                break;
            case 8:
            case 9:
            case 10:
                // seek
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction seek ignore");
                    return null;
                }
                // realVolume holds the seek position from in[0] here, and its -1 default rejects a
                // missing value; types 8, 9 and 10 all seek the same way.
                realVolume = -1;
                if (device.in != null && device.in.length > 0) {
                    try {
                        realVolume = Integer.parseInt(device.in[0]);
                    } catch (Exception e) {
                        SinkLog.w(logTag, "onExecuteAction seek to value error! " + device.in[0]);
                        return null;
                    }
                }
                if (realVolume < 0) {
                    SinkLog.w(logTag, "onExecuteAction seek to value error 2! " + realVolume);
                    return null;
                }
                mainHandler.post(new SeekTask(this, mPlayerControl, realVolume));
                break;
            case 20:
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction TE_RECEIVE_GET_PLAY_MODE ignore");
                    return null;
                }
                playInfo = mPlayerControl.getPlayInfo();
                if (playInfo == null) {
                    SinkLog.w(logTag, "onExecuteAction playInfo value is null!");
                    // A missing play info still gets out set to "4" before returning, the same
                    // reply as an unknown cast type.
                    device.out = new String[]{"4"};
                    return null;
                }
                switch (playInfo.castType) {
                    case 1:
                        // For cast type 1, a mimeType other than 101, 102 or 103 leaves out
                        // unchanged.
                        if (playInfo.mimeType == 102) {
                            device.out = new String[]{"0"};
                        } else if (playInfo.mimeType == 101) {
                            device.out = new String[]{"1"};
                        } else if (playInfo.mimeType == 103) {
                            device.out = new String[]{"2"};
                        }
                        break;
                    case 2:
                        device.out = new String[]{"3"};
                        break;
                    default:
                        device.out = new String[]{"4"};
                        break;
                }
                break;
            case 24:
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction TE_RECEIVE_GET_PROGRESS ignore");
                    return null;
                }
                int position = mPlayerControl.getCurrentPosition();
                int rat = mPlayerControl.getDuration();
                // Reply order is duration first, then position, for example {"120000", "3000"};
                // SyncProgressTask reads element 0 to decide whether to send.
                device.out = new String[]{String.valueOf(rat), String.valueOf(position)};
                break;
            case 25:
                if (mPlayerControl == null) {
                    SinkLog.w(logTag, "onExecuteAction TE_RECEIVE_GET_PLAY_STATE ignore");
                    return null;
                }
                int state = mPlayerControl.getPlayerState();
                // Player state 3 maps to "0", state 4 to "1", and every other state to "2".
                if (state == 3) {
                    device.out = new String[]{"0"};
                } else if (state == 4) {
                    device.out = new String[]{"1"};
                } else {
                    device.out = new String[]{"2"};
                }
                break;
            case 14:
                // get volume as a percentage of the maximum
                int curVolume = keyHelper.getCurrentVolume();
                int maxVolume = keyHelper.getMaxVolume();
                if (maxVolume > 0) {
                    // Integer percentage, truncated toward zero: current 7 of maximum 15 gives 7 /
                    // 15.0 * 100 = 46.67, sent as "46". With a maximum of 0 the division is
                    // skipped and out keeps its earlier value.
                    realVolume = (int) (curVolume / (maxVolume * 1.0) * 100);
                    SinkLog.i(logTag, "onExecuteAction realVolume  = " + realVolume);
                    device.out = new String[]{String.valueOf(realVolume)};
                }
                break;
            case 26:
                // screenshot
                if (Feature.isHisiDongle()) {
                    CountDownLatch countDownLatch = new CountDownLatch(1);
                    // The observer watches the data directory and is created once, then reused;
                    // its listener receives this processor so it can reach screenShotPath.
                    if (screenShotObserver == null) {
                        File fileroot = Environment.getDataDirectory();
                        screenShotObserver = new ScreenShotFileObserver(fileroot.getAbsolutePath());
                        screenShotObserver.setListener(new ScreenShotListener(this));
                    }
                    screenShotObserver.startWatching();
                    screenShotObserver.setLatch(countDownLatch);
                    // Cleared before the key press so a path from an earlier capture cannot be
                    // taken for this one; watching and the latch are both set up before
                    // sendEnterKey.
                    screenShotPath = null;
                    SinkUtils.sendEnterKey();
                    try {
                        countDownLatch.await(10, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        SinkLog.w(logTag, e);
                    }
                    // First element "0" means success, with the file bytes in picData; "1" means
                    // no path arrived within the wait. The second element is always "0", and the
                    // observer is stopped on both paths.
                    if (!TextUtils.isEmpty(screenShotPath)) {
                        byte[] pictureStr = FileUtil.file2Bytes(screenShotPath);
                        device.out = new String[]{"0", "0"};
                        device.picData = pictureStr;
                        SinkLog.i(logTag, "onExecuteAction screen shot success!");
                    } else {
                        device.out = new String[]{"1", "0"};
                        SinkLog.i(logTag, "onExecuteAction screen shot failed!");
                    }
                    screenShotObserver.stopWatching();
                }
                break;
            case 44:
                // echo the input back
                device.out = device.in;
                break;
            // Unknown types are only logged; out keeps any value the listener set.
            default:
                SinkLog.i(logTag, "onExecuteAction error msgType: " + device.msgType);
        }
        return null;
    }


    /**
     * Set to null before each capture and read after the latch wait; nothing in this method
     * assigns another value, so the path comes from outside it.
     */
    String screenShotPath;

    /**
     * Created on the first screenshot and kept for later ones.
     */
    private ScreenShotFileObserver screenShotObserver;

}
