/*
 * Requests Android audio focus when a cast session starts playing and abandons it when the session
 * stops. Both calls do nothing when DeviceAdapter.hasCloudFlag() is set or the session's
 * OutParameters have castType 2 with mimeType 102. setOutParameters should run before start: with
 * no parameters, start requests nothing and returns true. In exclusive mode, start returns false
 * when focus is not granted; in the other modes it always returns true. shouldIgnoreAudioFocus
 * compares this session with the other sessions in ProtocolManager's outParametersMap.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.DeviceAdapter;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Iterator;
import java.util.Map;

public class AudioFocusChangeProcessor {
    private static final String TAG = "AudioFocusChangeProcessor";
    /**
     * Fixed in the constructor from Feature; when true, start reports a refused focus request as
     * false.
     */
    boolean exclusiveFocusMode = false;
    boolean focusIgnored = false;
    OutParameters outParameters;
    private Context context;
    private AudioManager audioManager;
    LelinkPlayer player;
    /**
     * The same listener instance goes to both requestAudioFocus and abandonAudioFocus, which is
     * how AudioManager matches the release to the earlier request.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);

    public AudioFocusChangeProcessor(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) this.context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.exclusiveFocusMode = Feature.isHuaRenYunTong();
    }

    public void setOutParameters(OutParameters outParameters) {
        this.outParameters = outParameters;
    }

    public void setPlayer(LelinkPlayer player) {
        this.player = player;
    }

    public boolean start() {
        SinkLog.i(TAG, "start");
        if (DeviceAdapter.hasCloudFlag()) {
            return true;
        }
        // A null outParameters skips the request entirely, as does castType 2 with mimeType 102.
        if (this.outParameters == null || (this.outParameters.castType == 2 && this.outParameters.mimeType == 102)) {
            return true;
        }
        if (this.exclusiveFocusMode) {
            // Stream 3 is STREAM_MUSIC and hint 1 is AUDIOFOCUS_GAIN; a result other than 1
            // (AUDIOFOCUS_REQUEST_GRANTED) fails the start.
            int result = this.audioManager.requestAudioFocus(this.audioFocusListener, 3, 1);
            if (result != 1) {
                SinkLog.w(TAG, "start ignore, by examplecorp " + result);
                return false;
            }
            return true;
        } else if (Feature.isSetAudioFocusTransient()) {
            // Hint 2 is AUDIOFOCUS_GAIN_TRANSIENT; the result is not checked, so start still
            // returns true.
            this.audioManager.requestAudioFocus(this.audioFocusListener, 3, 2);
            return true;
        } else {
            this.audioManager.requestAudioFocus(this.audioFocusListener, 3, 1);
            return true;
        }
    }

    public boolean stop() {
        SinkLog.i(TAG, "stop");
        if (DeviceAdapter.hasCloudFlag()) {
            return true;
        }
        // Unlike start, a null outParameters does not skip here, so focus is abandoned even when
        // none was requested.
        if (this.outParameters != null && this.outParameters.castType == 2 && this.outParameters.mimeType == 102) {
            return true;
        }
        this.audioManager.abandonAudioFocus(this.audioFocusListener);
        return true;
    }

    final boolean shouldIgnoreAudioFocus() {
        // Returns true only for a protocol 2, castType 1, mimeType 102 session when some session
        // from the same sourceIp has protocol 2, castType 2 and mimeType 101. For example,
        // sessions 1/1/102 and 2/2/101 from the same IP give true. The current session cannot
        // match itself, because its castType is 1.
        if (this.outParameters == null || this.outParameters.protocol != 2 || this.outParameters.castType != 1 || this.outParameters.mimeType != 102) {
            return false;
        }
        Iterator<Map.Entry<String, OutParameters>> iterator = ProtocolManager.getInstance().outParametersMap.entrySet().iterator();
        while (iterator.hasNext()) {
            OutParameters otherParam = iterator.next().getValue();
            if (TextUtils.equals(otherParam.sourceIp, this.outParameters.sourceIp) && otherParam.protocol == 2 && otherParam.castType == 2 && otherParam.mimeType == 101) {
                SinkLog.w(TAG, "ignoreAudioFocus when lelink_fp's audio play with lelink_fp's url together");
                return true;
            }
        }
        return false;
    }
}
