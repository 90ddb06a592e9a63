/*
 * Requests and releases Android audio focus around playback and reacts to focus changes on the
 * attached player. Callers set the play info and player first; start requests focus and stop
 * abandons it, and both return at once when BuFeature.isMultipleEnable() is true. The listener
 * branches on isHuaRenYunTong: in that mode a loss pauses the player and a gain resumes it only if
 * it was playing before a transient loss; otherwise a loss mutes it and a gain restores full
 * volume. ignoreAudioFocus keeps the volume when an FP URL video plays alongside mirrored audio
 * from the same source.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.media.AudioManager;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Map;

/**
 * 音频焦点监听变化处理类，特殊渠道的播放处理统一一起处理
 */
public class AudioFocusChangeProcessor {
    private static final String TAG = "AudioFocusChangeProcessor";

    private Context mContext;
    private AudioManager mAudioManager;
    LelinkPlayer mLelinkPlayer;
    OutParameters mPlayInfo;
    boolean isHuaRenYunTong = false;
    /**
     * Set only at a transient loss in isHuaRenYunTong mode and read on the next gain; false until
     * the first transient loss.
     */
    boolean isBeforePlaying = false;

    public AudioFocusChangeProcessor(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        isHuaRenYunTong = Feature.isHuaRenYunTong();
    }

    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus events that arrive before setLelinkPlayer and setPlayInfo have both been
            // called are dropped.
            if (mLelinkPlayer == null || mPlayInfo == null) {
                SinkLog.i(TAG, "onAudioFocusChange ignore 1");
                return;
            }

            SinkLog.i(TAG, "onAudioFocusChange focusChange: " + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (isHuaRenYunTong) {
                        if (isBeforePlaying) {
                            mLelinkPlayer.start();
                        }
                    } else {
                        mLelinkPlayer.setVolume(1.0f, 1.0f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    if (isHuaRenYunTong) {
                        if (isBeforePlaying) {
                            mLelinkPlayer.start();
                        }
                    } else {
                        mLelinkPlayer.setVolume(1.0f, 1.0f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (isHuaRenYunTong) {
                        // Read before pause so it records whether playback was running before this
                        // loss.
                        isBeforePlaying = mLelinkPlayer.isPlaying();
                        mLelinkPlayer.pause();
                    } else {
                        // When ignoreAudioFocus returns true the volume is left as it is and the
                        // player keeps sounding.
                        if (ignoreAudioFocus()) {
                            SinkLog.w(TAG, "ignore AUDIOFOCUS_LOSS");
                            return;
                        }
                        mLelinkPlayer.setVolume(0.0f, 0.0f);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (isHuaRenYunTong) {
                        // A permanent loss does not update isBeforePlaying, so a later gain acts
                        // on the value stored at the last transient loss, or false if there was
                        // none.
                        mLelinkPlayer.pause();
                    } else {
                        if (ignoreAudioFocus()) {
                            SinkLog.w(TAG, "ignore AUDIOFOCUS_LOSS");
                            return;
                        }
                        mLelinkPlayer.setVolume(0.0f, 0.0f);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    public void setPlayInfo(OutParameters playInfo) {
        mPlayInfo = playInfo;
    }

    public void setLelinkPlayer(LelinkPlayer lelinkPlayer) {
        mLelinkPlayer = lelinkPlayer;
    }


    public boolean start() {
        SinkLog.i(TAG, "start");
        // Returns true without requesting focus.
        if (BuFeature.isMultipleEnable()) {
            return true;
        }

        // Without play info no focus is requested, yet start still reports success.
        if (mPlayInfo == null) {
            return true;
        }

        // A pause ad is muted and requests no focus.
        if (mPlayInfo.isPauseAD) {
            if (mLelinkPlayer != null) {
                mLelinkPlayer.setVolume(0.0f, 0.0f);
            }
            return true;
        }

        // Focus is requested unless the cast is mirror video; mirror audio and URL casts of any
        // type still request it.
        if ((mPlayInfo.castType != Bridge.CASTTYPE_MIRROR || mPlayInfo.mimeType != Bridge.MIMETYPE_VIDEO)) {
            if (isHuaRenYunTong) {
                // In this mode a refused request makes start return false, the only false result
                // start has.
                int state = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (state != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    SinkLog.w(TAG, "start ignore, by acmevision " + state);
                    return false;
                }
            } else {
                int audioFocusState;
                // Feature.isSetAudioFocusTransient() chooses a transient gain over a full gain.
                if (Feature.isSetAudioFocusTransient()) {
                    audioFocusState = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                } else {
                    audioFocusState = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
                SinkLog.i(TAG, "requestAudioFocus audioFocusState " + audioFocusState);
                // Volume is restored only when focus is granted; on refusal the volume is left as
                // it is and start still returns true.
                if (audioFocusState == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    if (mLelinkPlayer != null) {
                        mLelinkPlayer.setVolume(1.0f, 1.0f);
                    }
                }
            }
        }
        return true;
    }

    public boolean stop() {
        SinkLog.i(TAG, "stop");
        if (BuFeature.isMultipleEnable()) {
            return true;
        }
        // Abandons focus under the same condition start used to request it, and also when there is
        // no play info.
        if (mPlayInfo == null || mPlayInfo.castType != Bridge.CASTTYPE_MIRROR || mPlayInfo.mimeType != Bridge.MIMETYPE_VIDEO) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
        }
        return true;
    }

    /**
     * when a lelink_fp's audio stream play with a lelink_fp's url, return true
     */
    final boolean ignoreAudioFocus() {
        if (mPlayInfo == null) {
            return false;
        }
        // Only FP URL video is checked: it scans every entry in outParametersMap and stops at the
        // first FP mirror audio entry with the same sourceIp.
        if (mPlayInfo.protocol == Bridge.PROTOCOL_LELINK_FP && mPlayInfo.castType == Bridge.CASTTYPE_URL && mPlayInfo.mimeType == Bridge.MIMETYPE_VIDEO) {
            for (Map.Entry<String, OutParameters> entry : BridgeContext.getInstance().outParametersMap.entrySet()) {
                OutParameters o = entry.getValue();
                if (TextUtils.equals(o.sourceIp, mPlayInfo.sourceIp) && o.protocol == Bridge.PROTOCOL_LELINK_FP && o.castType == Bridge.CASTTYPE_MIRROR && o.mimeType == Bridge.MIMETYPE_AUDIO) {
                    SinkLog.w(TAG, "ignoreAudioFocus when lelink_fp's audio play with lelink_fp's url together");
                    return true;
                }
            }
        }
        return false;
    }
}
