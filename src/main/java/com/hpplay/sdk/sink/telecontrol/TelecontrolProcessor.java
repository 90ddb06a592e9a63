/*
 * Dispatches remote-control commands by numeric message type to the media player and the device
 * volume, and writes any reply values into the bean's out field. Before dispatch, a registered
 * session callback can see the command and replace the out values. Playback commands are posted as
 * tasks to a main-looper handler and return at once. The rate command waits on a latch that its
 * main-thread task counts down, and the screenshot command waits on a latch given to a file
 * observer; each wait lasts at most 10 seconds. The method returns null on every path, so results
 * travel only through the changed bean.
 */
package com.hpplay.sdk.sink.telecontrol;

import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolBean;
import com.hpplay.sdk.sink.feature.telecontrol.TelecontrolDevice;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.playercontrol.PlayInfo;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.ScreenShotFileObserver;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class TelecontrolProcessor implements ControlListener {
    private static final String TAG = "TelecontrolProcessor";
    /**
     * Static and bound to the main looper, so every posted task runs on the UI thread, and all
     * processor instances share this handler.
     */
    private static LBHandler handler = new LBHandler(Looper.getMainLooper(), TAG);
    Session session = Session.getInstance();
    /**
     * Created on the first screenshot command and reused afterwards, watching the data directory.
     */
    private ScreenShotFileObserver screenShotObserver;
    /**
     * Written by ScreenShotPathListener when the observer reports a new file, and read by the
     * screenshot command after its wait.
     */
    String screenShotPath;

    @Override
    public TelecontrolBean onExecuteAction(TelecontrolBean value) {
        SinkLog.i(TAG, "onExecuteAction mControlListener msgType: " + value.msgType);
        // The callback works on a TelecontrolDevice seeded with the incoming out values, and
        // whatever out it leaves is copied back; query cases below may then overwrite it.
        if (session.mTeleControlCallBack != null) {
            TelecontrolDevice device = new TelecontrolDevice(value.msgType, value.in);
            device.sendType = value.sendType;
            device.out = value.out;
            session.mTeleControlCallBack.onTelecontrolCallBack(device);
            value.out = device.out;
        }
        // Every case that uses the player control checks it for null first; when it is null, that
        // case logs and leaves out unchanged.
        PlayerActiveControl control = PlayerActiveControl.getInstance();
        VolumeControl volumeControl = VolumeControl.getInstance();
        switch (value.msgType) {
            // Cases 4 to 7 only post a task and do not wait, so out carries no result from the
            // player for them.
            case 4:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_START ignore");
                    break;
                }
                handler.post(new PlayTask(this, control));
                break;
            case 5:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_PAUSE ignore");
                    break;
                }
                handler.post(new PauseTask(this, control));

                break;
            case 6:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_RESUME ignore");
                    break;
                }
                handler.post(new ResumeTask(this, control));
                break;
            case 7:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_STOP ignore");
                    break;
                }
                handler.post(new StopTask(this, control));

                break;

            case 13:
                // A missing argument keeps -1 and is rejected below, and an unparsable one such as
                // "x" returns at once; in both cases no volume is set.
                int volume = -1;
                String[] volumeArgs = value.in;
                if (volumeArgs != null && volumeArgs.length > 0) {
                    try {
                        volume = Integer.parseInt(volumeArgs[0]);
                    } catch (Exception e) {
                        SinkLog.w(TAG, "onExecuteAction volume value error! volume = " + volumeArgs[0]);
                        return null;
                    }
                }
                if (volume < 0) {
                    SinkLog.w(TAG, "onExecuteAction volume value error 2! volume = " + volume);
                    break;
                }
                // The parsed number is passed to VolumeControl as given; updateVolume runs only
                // when a player control exists.
                volumeControl.setVolume(volume);
                if (control != null) {
                    control.updateVolume();
                }
                break;
            case 14:
                int currentVolume = volumeControl.getCurrentVolume();
                int maxVolume = volumeControl.getMaxVolume();
                if (maxVolume > 0) {
                    // Scales the current volume to a truncated percentage of the maximum; for
                    // example, 7 of 15 gives 0.4666 * 100 = 46. With a maximum of 0 or less, out
                    // keeps what the callback left.
                    int realVolume = (int) (((currentVolume) / (maxVolume * 1.0))
                            * 100);
                    SinkLog.i(TAG, "onExecuteAction realVolume  = " + realVolume);
                    value.out = new String[]{String.valueOf(realVolume)};
                }
                break;

            // Cases 8, 9 and 10 share one path: the first argument must parse as an integer of 0
            // or more, and it is then passed to SeekTask.
            case 8:
            case 9:
            case 10:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction seek ignore");
                    break;
                }
                int passTime = -1;
                String[] passTimeArgs = value.in;
                if (passTimeArgs != null && passTimeArgs.length > 0) {
                    try {
                        passTime = Integer.parseInt(passTimeArgs[0]);
                    } catch (Exception e) {
                        SinkLog.w(TAG, "onExecuteAction seek to value error! " + passTimeArgs[0]);
                        break;
                    }
                }
                if (passTime < 0) {
                    SinkLog.w(TAG, "onExecuteAction seek to value error 2! " + passTime);
                    break;
                }
                handler.post(new SeekTask(this, control, passTime));
                break;

            case 24:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PROGRESS ignore");
                    break;
                }
                int curTime = control.getCurrentPosition();
                int totalTime = control.getDuration();
                // The reply order is duration first, then current position.
                value.out = new String[]{String.valueOf(totalTime), String.valueOf(curTime)};
                break;

            case 17:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_FILM_NAME ignore");
                    break;
                }
                PlayInfo filminfo = control.getPlayInfo();
                if (filminfo == null) {
                    SinkLog.w(TAG, "onExecuteAction playInfo value is null!");
                    break;
                }
                value.out = new String[]{filminfo.title};
                break;

            case 20:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PLAY_MODE ignore");
                    break;
                }
                PlayInfo playInfo = control.getPlayInfo();
                if (playInfo == null) {
                    SinkLog.w(TAG, "onExecuteAction playInfo value is null!");
                    String[] playType = {String.valueOf(4)};
                    value.out = playType;
                    break;
                }
                // Reply codes are 0, 1 and 2 for URL casts of video, audio and photo, 3 for
                // mirroring, and 4 for any other cast type or when play info is missing. A URL
                // cast with another mime type leaves out unchanged.
                switch (playInfo.castType) {
                    case Bridge.CASTTYPE_URL:
                        if (playInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
                            value.out = new String[]{String.valueOf(0)};
                        } else if (playInfo.mimeType == Bridge.MIMETYPE_AUDIO) {
                            value.out = new String[]{String.valueOf(1)};
                        } else if (playInfo.mimeType == Bridge.MIMETYPE_PHOTO) {
                            value.out = new String[]{String.valueOf(2)};
                        }
                        break;
                    case Bridge.CASTTYPE_MIRROR:
                        value.out = new String[]{String.valueOf(3)};
                        break;
                    default:
                        value.out = new String[]{String.valueOf(4)};
                }
                break;

            case 25:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PLAY_STATE ignore");
                    break;
                }
                int playState = control.getPlayerState();
                String[] state;
                // Player state 3 maps to 0, state 4 maps to 1, and every other state maps to 2.
                if (playState == 3) {
                    state = new String[]{String.valueOf(0)};
                } else if (playState == 4) {
                    state = new String[]{String.valueOf(1)};
                } else {
                    state = new String[]{String.valueOf(2)};
                }
                value.out = state;
                break;
            case 18:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_SET_PLAY_RATE ignore");
                    break;
                }
                // This thread waits for SetRateTask on the main thread and reads the rate back
                // after at most 10 seconds, whether or not the task finished. If this method
                // itself runs on the main looper, the task cannot start until the wait times out.
                final CountDownLatch latch = new CountDownLatch(1);
                final String[] rateArgs = value.in;
                handler.post(new SetRateTask(this, rateArgs, control, latch));
                try {
                    latch.await(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                value.out = new String[]{String.valueOf(control.getRate())};
                break;
            case 19:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PLAY_RATE ignore");
                    break;
                }
                value.out = new String[]{String.valueOf(control.getRate())};
                break;
            case 26:
                // On any other device, out keeps its earlier value.
                if (!Feature.isHisiDongle()) {
                    break;
                }
                //只支持华为dongle
                final CountDownLatch screenShotLatch = new CountDownLatch(1);
                if (screenShotObserver == null) {
                    File fileSystem = Environment.getDataDirectory();
                    String dir = fileSystem.getAbsolutePath();
                    screenShotObserver = new ScreenShotFileObserver(dir);
                    screenShotObserver.setonScreenShotFileCreate(new ScreenShotPathListener(this));
                }
                // Watching starts, the observer gets the new latch, and the old path is cleared
                // before Utils.createScreenShot requests the capture, so the file event for this
                // capture can reach the listener.
                screenShotObserver.startWatching();
                screenShotObserver.setCountDownLatch(screenShotLatch);
                screenShotPath = null;
                Utils.createScreenShot();
                try {
                    screenShotLatch.await(10, TimeUnit.SECONDS);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                // screenShotPath is set by the listener and cleared before each capture, so a
                // timeout reports failure. The reply is "0,0" plus the image
                // bytes on success and "1,0" on failure.
                if (!TextUtils.isEmpty(screenShotPath)) {
                    byte[] ValueArray = FileUtil.file2Bytes(screenShotPath);
                    value.out = new String[]{String.valueOf(0), String.valueOf(0)};
                    value.picData = ValueArray;
                    SinkLog.i(TAG, "onExecuteAction screen shot success!");
                } else {
                    value.out = new String[]{String.valueOf(1), String.valueOf(0)};
                    SinkLog.i(TAG, "onExecuteAction screen shot failed!");
                }
                // Watching stops after each request, whether it succeeded or timed out, and starts
                // again on the next one.
                screenShotObserver.stopWatching();
                break;
            case 44:
                // Echoes the input arguments back unchanged as the reply.
                value.out = value.in;
                break;

            default:
                // Unknown types only log; out keeps whatever the session callback set.
                SinkLog.i(TAG, "onExecuteAction error msgType: " + value.msgType);
                break;
        }
        return null;
    }


}
