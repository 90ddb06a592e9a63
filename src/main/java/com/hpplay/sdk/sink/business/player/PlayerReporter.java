/*
 * Turns player callbacks into protocol reports through a ProtocolSender, using a seeking flag to
 * hold back start, pause and repeated seek-start reports between a seek start and its completion.
 * seekStart sets the flag and seekComplete or the next onPrepared clears it, so until one of those
 * runs start and pause stay suppressed. Reported start and pause, and stopWithoutProtocol, also
 * pause tele control on ServerTaskManager.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PlayerReporter {
    private final String tag = "ProtocolProcessor";

    private ProtocolSender sender = new ProtocolSender();

    /**
     * Set only by seekStart when not already set; cleared by seekComplete and by onPrepared.
     */
    private boolean seeking = false;


    public void seekStart(OutParameters parameters, int second) {
        seekStart(parameters.getKey(), second);
    }

    /**
     * Volume is reported on every prepare; duration is reported too, except when a seek was
     * pending and the parameters use the one Bridge protocol excluded below.
     */
    public void onPrepared(OutParameters parameters, IPlayer player) {
        int duration = player.getDuration();
        updateVolume(parameters.getKey());
        if (seeking) {
            SinkLog.i(tag, "onPrepared duration msg ignore, isSeeking");
            seeking = false;
            if (parameters.protocol != Bridge.PROTOCOL_LELINK_FP) {
                setDuration(parameters, duration);
            }
        } else {
            setDuration(parameters, duration);
        }
    }

    /**
     * Only URL casts that are not ads report a duration; other cast types and ad playback skip it.
     */
    private void setDuration(OutParameters parameters, int duration) {
        if (!parameters.isAD && parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(tag, "onPrepared setDuration");
            sender.setDuration(parameters.getKey(), duration);
        }
    }

    public void setInfo(String key, int what, int extra) {
        SinkLog.i(tag, "setInfo");
        sender.setInfo(key, what, extra);
    }


    public void pause(String key) {
        if (seeking) {
            SinkLog.i(tag, "pause msg ignore, isSeeking");
        } else {
            SinkLog.i(tag, "pause");
            sender.pause(key);
            ServerTaskManager.getInstance().pauseTeleControl();
        }
    }

    public void start(String key) {
        if (seeking) {
            SinkLog.i(tag, "start msg ignore, isSeeking");
        } else {
            SinkLog.i(tag, "start");
            sender.start(key);
            ServerTaskManager.getInstance().pauseTeleControl();
        }
    }


    /**
     * A second seekStart during a seek is dropped, so the protocol sees a single start per seek
     * until seekComplete clears the flag.
     */
    public void seekStart(String key, int second) {
        if (seeking) {
            SinkLog.i(tag, "seekStart msg ignore, isSeeking");
        } else {
            SinkLog.i(tag, "seekStart");
            seeking = true;
            sender.seekStart(key, second);
        }
    }

    public void seekComplete(String key, int second) {
        SinkLog.i(tag, "seekComplete");
        seeking = false;
        sender.seekComplete(key, second);
    }

    public void updateVolume(String key) {
        sender.updateVolume(key);
    }

    /**
     * Sends nothing through the protocol; the key is unused and only tele control is paused.
     */
    public void stopWithoutProtocol(String key) {
        SinkLog.i(tag, "stop without protocol msg");
        ServerTaskManager.getInstance().pauseTeleControl();
    }

    public void stop(String key, boolean reportProgress) {
        sender.stop(key, reportProgress);
    }

    public void complete(String key) {
        sender.complete(key);
    }


    public PlayerReporter() {

    }


}
