/*
 * Handles one incoming remote-control message, identified by its numeric msgType, and returns
 * results by filling in fields of the same bean. The message is first handed, as a copy, to any
 * callback registered on the Session, and that callback's output is copied back. Playback commands
 * (start, pause, stop, resume, seek) are posted as tasks to a handler on the main looper and
 * return at once. Queries such as volume, title, play mode, progress, state and rate fill
 * device.out directly. Screenshot and set-rate block the caller for up to ten seconds, waiting on
 * a CountDownLatch that another thread releases.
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
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.ScreenShotFileObserver;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.VolumeControl;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class TelecontrolProcessor implements TelecontrolListener {
    private static final String TAG = "TelecontrolProcessor";
    /**
     * Shared by all instances and bound to the main looper, so every posted task runs on the UI
     * thread. A caller that runs on the main thread and waits on a latch would therefore hold back
     * its own task until the wait times out.
     */
    private static LBHandler handler = new LBHandler(Looper.getMainLooper(), "TelecontrolProcessor");
    private ScreenShotFileObserver screenShotObserver;
    /**
     * Written by TelecontrolScreenShotListener from the observer's thread, and read here after the
     * latch wait.
     */
    String screenShotPath;
    Session session = Session.getInstance();

    /**
     * Always returns null, so callers must read device.out and device.picData instead. A switch
     * case may overwrite any output the session callback set.
     */
    @Override
    public TelecontrolBean onExecuteAction(TelecontrolBean device) {
        SinkLog.i(TAG, "onExecuteAction mControlListener msgType: " + device.msgType);
        //just call back all telecontrol message
        if (session.mTeleControlCallBack != null) {
            // The callback gets a separate TelecontrolDevice. Only its out array flows back into
            // the bean, so changes it makes to other fields are not seen here.
            TelecontrolDevice tc = new TelecontrolDevice(device.msgType, device.in);
            tc.sendType = device.sendType;
            tc.out = device.out;
            session.mTeleControlCallBack.onTelecontrolCallBack(tc);
            device.out = tc.out;
        }
        // Either singleton may be null when nothing is playing. Every player-dependent case checks
        // for null first and leaves out untouched if it is.
        PlayerActiveControl control = PlayerActiveControl.getInstance();
        VolumeControl volumeControl = VolumeControl.getInstance();
        switch (device.msgType) {
            case 4:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_START ignore");
                } else {
                    handler.post(new StartPlayTask(this, control));
                }
                break;
            case 5:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_PAUSE ignore");
                } else {
                    handler.post(new PausePlayTask(this, control));
                }
                break;
            case 7:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_STOP ignore");
                } else {
                    handler.post(new StopPlayTask(this, control));
                }
                break;
            case 6:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_RESUME ignore");
                } else {
                    handler.post(new ResumePlayTask(this, control));
                }
                break;
            case 8:
            case 9:
            case 10:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction seek ignore");
                    break;
                }
                // Seek reads only in[0]. A missing, empty or non-numeric argument, or a negative
                // number, leaves value at -1 or breaks early, so no SeekTask is posted.
                String[] seekTo = device.in;
                int value = -1;
                if (seekTo != null && seekTo.length > 0) {
                    try {
                        value = Integer.parseInt(seekTo[0]);
                    } catch (Exception e) {
                        SinkLog.w(TAG, "onExecuteAction seek to value error! " + seekTo[0]);
                        break;
                    }
                }
                if (value < 0) {
                    SinkLog.w(TAG, "onExecuteAction seek to value error 2! " + value);
                    break;
                } else {
                    handler.post(new SeekTask(this, control, value));
                }
                break;
            case 14:
                // Reports volume as a percentage of the maximum.
                int currentVolume = volumeControl.getCurrentVolume();
                int maxVolume = volumeControl.getMaxVolume();
                int ret = 0;
                // A maximum of zero would divide by zero, so in that case out keeps whatever the
                // callback set.
                if (maxVolume > 0) {
                    // Example: current 7 and max 15 give 7 / 15.0 * 100 = 46.67, which the cast
                    // truncates to 46.
                    ret = (int) (currentVolume / (maxVolume * 1.0) * 100);
                    SinkLog.i(TAG, "onExecuteAction realVolume  = " + ret);
                    device.out = new String[]{String.valueOf(ret)};
                }
                break;
            case 13:
                // Only in[0] is used. A negative or unparsable value stops here before the volume
                // is touched.
                int volume = -1;
                String[] inVolume = device.in;
                if (inVolume != null && inVolume.length > 0) {
                    try {
                        volume = Integer.parseInt(inVolume[0]);
                    } catch (Exception e) {
                        SinkLog.w(TAG, "onExecuteAction volume value error! volume = " + inVolume[0]);
                        break;
                    }
                }
                if (volume < 0) {
                    SinkLog.w(TAG, "onExecuteAction volume value error 2! volume = " + volume);
                    break;
                }
                // The number is passed to setVolume as received, whatever its scale. The player is
                // told to refresh only when one exists.
                volumeControl.setVolume(volume);
                if (control != null) {
                    control.updateVolume();
                }
                break;
            case 17:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_FILM_NAME ignore");
                    break;
                }
                PlayInfo mPlayInfo = control.getPlayInfo();
                if (mPlayInfo == null) {
                    SinkLog.w(TAG, "onExecuteAction playInfo value is null!");
                    break;
                } else {
                    // The title is returned as is, so out may hold a null element.
                    device.out = new String[]{mPlayInfo.title};
                }
                break;
            case 20:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PLAY_MODE ignore");
                    break;
                }
                PlayInfo playInfo = control.getPlayInfo();
                if (playInfo == null) {
                    SinkLog.w(TAG, "onExecuteAction playInfo value is null!");
                    // A missing PlayInfo is reported the same way as an unknown cast type, with
                    // the code "4".
                    device.out = new String[]{"4"};
                } else {
                    // Cast type 1 maps mimeType 102, 101 and 103 to "0", "1" and "2". Any other
                    // mimeType leaves out unchanged. Cast type 2 maps to "3".
                    switch (playInfo.castType) {
                        case 1:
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
                }
                break;
            case 24:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PROGRESS ignore");
                    break;
                }
                int pos = control.getCurrentPosition();
                // Duration comes first and position second. ProgressSyncTask relies on this order
                // when it checks out[0].
                device.out = new String[]{String.valueOf(control.getDuration()), String.valueOf(pos)};
                break;
            case 25:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PLAY_STATE ignore");
                    break;
                }
                int state = control.getPlayerState();
                // Player state 3 maps to "0", state 4 to "1", and every other state to "2".
                if (state == 3) {
                    device.out = new String[]{"0"};
                } else if (state == 4) {
                    device.out = new String[]{"1"};
                } else {
                    device.out = new String[]{"2"};
                }
                break;
            case 26:
                // Screenshots are handled only on the HiSilicon dongle. On any other device, out
                // keeps whatever the callback set.
                if (Feature.isHisiDongle()) {
                    CountDownLatch latch1 = new CountDownLatch(1);
                    // The observer watches the data directory. It is created once and reused, so
                    // later requests reuse the same listener.
                    if (screenShotObserver == null) {
                        File file = Environment.getDataDirectory();
                        screenShotObserver = new ScreenShotFileObserver(file.getAbsolutePath());
                        screenShotObserver.setListener(new TelecontrolScreenShotListener(this));
                    }
                    screenShotObserver.startWatching();
                    // The latch is attached before the capture starts, so a file event from this
                    // capture can reach the current latch.
                    screenShotObserver.setLatch(latch1);
                    // The path is cleared here so that a path left over from an earlier capture is
                    // not mistaken for this one.
                    screenShotPath = null;
                    Utils.createScreenShot();
                    try {
                        // Waits at most ten seconds. A timeout or an interrupt falls through to
                        // the path check below.
                        latch1.await(10L, TimeUnit.SECONDS);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    byte[] screenShotBytes = null;
                    // screenShotPath is cleared before each capture, so a timeout reports failure.
                    if (!TextUtils.isEmpty(screenShotPath)) {
                        screenShotBytes = FileUtil.file2Bytes(screenShotPath);
                        // The first element is "0" on success and "1" on failure. The second
                        // element is always "0" in both branches.
                        device.out = new String[]{"0", "0"};
                        device.picData = screenShotBytes;
                        SinkLog.i(TAG, "onExecuteAction screen shot success!");
                    } else {
                        device.out = new String[]{"1", "0"};
                        SinkLog.i(TAG, "onExecuteAction screen shot failed!");
                    }
                    // Watching stops after every attempt, whether it succeeded or failed. The next
                    // request restarts it.
                    screenShotObserver.stopWatching();
                }
                break;
            case 18:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_SET_PLAY_RATE ignore");
                    break;
                }
                // The rate change runs on the main looper. This thread waits for PlayRateTask to
                // count the latch down.
                CountDownLatch latch2 = new CountDownLatch(1);
                String[] rateArgs = device.in;
                handler.post(new PlayRateTask(this, rateArgs, control, latch2));
                try {
                    latch2.await(10L, TimeUnit.SECONDS);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                // The rate is read back even after a timeout, so out reports the player's current
                // rate and not necessarily the requested one.
                float playRate = control.getRate();
                device.out = new String[]{String.valueOf(playRate)};
                break;
            case 19:
                if (control == null) {
                    SinkLog.w(TAG, "onExecuteAction TE_RECEIVE_GET_PLAY_RATE ignore");
                    break;
                }
                float curPlayRate = control.getRate();
                device.out = new String[]{String.valueOf(curPlayRate)};
                break;
            case 44:
                // Echoes the input back unchanged.
                device.out = device.in;
                break;
            default:
                SinkLog.i(TAG, "onExecuteAction error msgType: " + device.msgType);
                break;
        }
        return null;
    }
}
