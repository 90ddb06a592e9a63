/*
 * Keeps a single shared registry of active cast streams, keyed by OutParameters.getKey(), and
 * routes start, play-control and stop requests to the multiple-play controller. startCast records
 * a stream and then either loads mirror audio into the controller or reports events 100 and 101 to
 * ServerTaskManager. Stopping a stream reports 102 and removes its entry. Each control handler
 * first collects every tracked stream that Utils.isSameCast links to the request, then applies its
 * action to each one. The constructor reads Session's context and BridgeContext on the first
 * getInstance, so both must be ready by then.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleLoader;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MultipleDispatcher {
    private final String TAG = "MultipleDispatcher";
    /**
     * Cleared by releaseInstance, after which the next getInstance builds a new dispatcher with an
     * empty map.
     */
    private static MultipleDispatcher sInstance;
    /**
     * Maps a stream key to its parameters. Entries are added in startCast and removed through
     * remove, which includes removal during handleStopControl. Because this is a
     * ConcurrentHashMap, removing entries while another loop iterates does not throw.
     */
    private ConcurrentHashMap<String, OutParameters> mPlayMap = new ConcurrentHashMap<>();
    private Context mContext;
    private BridgeContext mBridgeContext;

    public static synchronized MultipleDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new MultipleDispatcher();
        }
        return sInstance;
    }

    /**
     * A static synchronized method locks on MultipleDispatcher.class, so this block shares a
     * monitor with getInstance and cannot race its lazy creation.
     */
    public static void releaseInstance() {
        synchronized (MultipleDispatcher.class) {
            sInstance = null;
        }
    }

    /**
     * Captures the context once, so a later change to Session.mContext is not seen by this
     * instance.
     */
    private MultipleDispatcher() {
        mContext = Session.getInstance().mContext;
        mBridgeContext = BridgeContext.getInstance();
    }

    /**
     * A DLNA stream is first loaded through the bridge by its key. After that, every stream is
     * registered and then either routed as mirror audio or reported as a new cast.
     */
    public void startCast(OutParameters out) {
        printAliveSession();
        SinkLog.i(TAG, "startCast " + out.getKey());
        if (out.protocol == Bridge.PROTOCOL_DLNA) {
            mBridgeContext.bridge.load(out.getKey());
        }

        // The stream must be in the map before hasValidMirrorVideo runs, because that method looks
        // up this key first and returns false when it is absent.
        mPlayMap.put(out.getKey(), out);
        // mirror audio that belongs to an existing mirror video is played through the play controller
        if (out.castType == Bridge.CASTTYPE_MIRROR && out.mimeType == Bridge.MIMETYPE_AUDIO && hasValidMirrorVideo(out.getKey())) {
            // If there is no controller yet, the loader is asked to create one and the reference
            // is fetched again. If it is still null, the audio is not loaded, but the entry stays
            // in the map.
            MultiplePlayController playController = getPlayController();
            if (playController == null) {
                OutsideMultipleLoader.getInstance().createPlayController();
                playController = getPlayController();
                SinkLog.i(TAG, "startCast playController:" + playController);
            }
            if (null != playController) {
                playController.loadAudio(out.getKey(), mContext, null);
            }
        } else {
            // Reports 100 and then 101. Per createCastInfo, only 101 carries the URL, metadata and
            // start position.
            onCast(100, out);
            onCast(101, out);
        }
    }


    /**
     * 停止同一个设备上不属于同一投屏的其他投屏
     *
     * @param out
     */
    public void stopDeviceCasts(OutParameters out) {

        // Skips the request itself by reference. It stops any other stream that comes from the
        // same device but is not part of the same cast.
        for (OutParameters parameters : mPlayMap.values()) {
            if (out == parameters) {
                continue;
            }
            boolean isSameDevice = isSameDevice(out, parameters);
            boolean isSameCast = Utils.isAboutSameCast(parameters, out);
            SinkLog.i(TAG, "stopDeviceCasts " + isSameDevice + "/" + isSameCast);
            if (isSameDevice && !isSameCast) {
                boolean isForProjectScreen = false;
                // The flag is true when the other stream uses a different protocol, and it is
                // passed on to the controller's stop.
                if (parameters.protocol != out.protocol) {
                    isForProjectScreen = true;
                }
                handleStopControl(parameters, isForProjectScreen);
            }
        }

    }

    /**
     * Tries the source uid first, then a MAC that is valid on both sides, then the source IP, and
     * any one match is enough. For example, two streams with different uids but the same IP count
     * as the same device.
     */
    private boolean isSameDevice(OutParameters out, OutParameters parameters) {
        if (null == out || null == parameters) {
            return false;
        }
        if (!TextUtils.isEmpty(out.sourceUid)
                && TextUtils.equals(out.sourceUid, parameters.sourceUid)) {
            return true;
        }

        if (Utils.isValidMac(out.sourceMac) && Utils.isValidMac(parameters.sourceMac)
                && TextUtils.equals(out.sourceMac, parameters.sourceMac)) {
            return true;
        }
        return !TextUtils.isEmpty(out.sourceIp) && TextUtils.equals(out.sourceIp, parameters.sourceIp);
    }

    /**
     * Starts every stream linked to the request. If nothing matches or there is no controller, it
     * only logs a warning and returns.
     */
    public void handlePlayControl(OutParameters out) {
        SinkLog.i(TAG, "handlePlayControl " + out);
        List<OutParameters> outs = getPlayInfo(out);
        if (outs == null || outs.size() <= 0) {
            SinkLog.w(TAG, "handlePlayControl ignore");
            return;
        }
        MultiplePlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "handlePlayControl ignore 2");
            return;
        }
        for (OutParameters parameters : outs) {
            playController.start(parameters);
        }
    }

    public void handlePauseControl(OutParameters out) {
        SinkLog.i(TAG, "handlePauseControl " + out);
        List<OutParameters> outs = getPlayInfo(out);
        if (outs == null || outs.size() <= 0) {
            SinkLog.w(TAG, "handlePauseControl ignore");
            return;
        }
        MultiplePlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "handlePauseControl ignore 2");
            return;
        }
        for (OutParameters parameters : outs) {
            playController.pause(parameters);
        }
    }

    public void handleStopControl(OutParameters out) {
        handleStopControl(out, false);
    }

    /**
     * Stops each linked stream, reports event 102 for it and then removes it from the map, in that
     * order.
     */
    public void handleStopControl(OutParameters out, boolean isForProjectScreen) {
        SinkLog.i(TAG, "handleStopControl " + out);
        List<OutParameters> outs = getPlayInfo(out);
        if (outs == null || outs.size() <= 0) {
            SinkLog.w(TAG, "handleStopControl ignore");
            return;
        }
        MultiplePlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "handleStopControl ignore 2");
            return;
        }
        for (OutParameters parameters : outs) {
            if (Utils.isSameCast(parameters.getKey(), out)) {
                playController.stop(parameters, isForProjectScreen);
                onCast(102, parameters);
                remove(parameters.getKey());
            }
        }
    }

    /**
     * Acts only on linked streams whose sessionID equals the request's. The position is copied
     * onto the stored parameters before seekTo, so the stored stream keeps the new position.
     */
    public void handleSeekControl(OutParameters out) {
        SinkLog.i(TAG, "handleSeekControl " + out);
        List<OutParameters> outs = getPlayInfo(out);
        if (outs == null || outs.size() <= 0) {
            SinkLog.w(TAG, "handleSeekControl ignore");
            return;
        }
        MultiplePlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "handleSeekControl ignore 2");
            return;
        }
        for (OutParameters parameters : outs) {
            if (out.sessionID.equals(parameters.sessionID)) {
                parameters.position = out.position;
                playController.seekTo(parameters);
            }
        }
    }

    /**
     * Does not need the play controller, because volume goes through the reverse-control singleton
     * for each stream key.
     */
    public void handleVolumeControl(OutParameters out) {
        SinkLog.i(TAG, "handleVolumeControl " + out);
        List<OutParameters> outs = getPlayInfo(out);
        if (outs == null || outs.size() <= 0) {
            SinkLog.w(TAG, "handleVolumeControl ignore");
            return;
        }
        OutsideMultipleReverseControl control = OutsideMultipleReverseControl.getInstance();
        for (OutParameters parameters : outs) {
            // 10000 raises, -10000 lowers, any other value is an absolute volume
            switch (out.volume) {
                case 10000:
                    control.raiseVolume(parameters.getKey());
                    break;
                case -10000:
                    control.lowerVolume(parameters.getKey());
                    break;
                default:
                    control.setVolume(parameters.getKey(), out.volume);
                    break;
            }
        }
    }

    public void handleMediaAssets(OutParameters out) {
        SinkLog.i(TAG, "handleMediaAssets " + out);
        List<OutParameters> outs = getPlayInfo(out);
        if (outs == null || outs.size() <= 0) {
            SinkLog.w(TAG, "handleMediaAssets ignore");
            return;
        }
        MultiplePlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "handleMediaAssets ignore 2");
            return;
        }
        // The request's urlID is overwritten for each stream before its update, so afterwards the
        // request holds the last stream's urlID.
        for (OutParameters parameters : outs) {
            out.urlID = parameters.urlID;
            playController.updateMediaAssets(out);
        }
    }

    /**
     * Logs the remaining sessions after removal, so the log shows the new state.
     */
    public void remove(String key) {
        try {
            mPlayMap.remove(key);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        printAliveSession();
    }

    /**
     * 查询与 out 属于同一投屏的所有播放信息
     *
     * @param out
     */
    private List<OutParameters> getPlayInfo(OutParameters out) {
        SinkLog.i(TAG, "getPlayInfo size: " + mPlayMap.size());
        List<OutParameters> outs = new ArrayList<>();
        try {
            Set<String> keys = mPlayMap.keySet();
            for (String key : keys) {
                SinkLog.i(TAG, "getPlayInfo key: " + key + " out.getKey: " + out.getKey());
                if (Utils.isSameCast(key, out)) {
                    outs.add(getPlayInfo(key));
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return outs;
    }

    public OutParameters getPlayInfo(String key) {
        return mPlayMap.get(key);
    }

    /**
     * Returns false when the key is not tracked. Otherwise it returns true if any tracked mirror
     * video stream is about the same cast as the keyed stream, including that stream itself when
     * it is mirror video.
     */
    public boolean hasValidMirrorVideo(String key) {
        OutParameters sessionOut = mPlayMap.get(key);
        if (sessionOut == null) {
            return false;
        }
        try {
            Collection<OutParameters> outs = mPlayMap.values();
            for (OutParameters out : outs) {
                if (out.castType == Bridge.CASTTYPE_MIRROR
                        && out.mimeType == Bridge.MIMETYPE_VIDEO
                        && Utils.isAboutSameCast(sessionOut, out)) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * Returns the first matching mirror audio stream in iteration order, which a ConcurrentHashMap
     * does not define. It returns null if the key is untracked or nothing matches.
     */
    public OutParameters getMirrorAudio(String key) {
        OutParameters sessionOut = mPlayMap.get(key);
        if (sessionOut == null) {
            return null;
        }
        try {
            Collection<OutParameters> outs = mPlayMap.values();
            for (OutParameters out : outs) {
                if (out.castType == Bridge.CASTTYPE_MIRROR
                        && out.mimeType == Bridge.MIMETYPE_AUDIO
                        && Utils.isAboutSameCast(sessionOut, out)) {
                    return out;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Same search as getMirrorAudio, but for a mirror video stream.
     */
    public OutParameters getMirrorVideo(String key) {
        OutParameters sessionOut = mPlayMap.get(key);
        if (sessionOut == null) {
            return null;
        }
        try {
            Collection<OutParameters> outs = mPlayMap.values();
            for (OutParameters out : outs) {
                if (out.castType == Bridge.CASTTYPE_MIRROR
                        && out.mimeType == Bridge.MIMETYPE_VIDEO
                        && Utils.isAboutSameCast(sessionOut, out)) {
                    return out;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * The controller is owned by OutsideMultipleLoader and can be null until its
     * createPlayController has run.
     */
    public MultiplePlayController getPlayController() {
        return OutsideMultipleLoader.getInstance().getPlayController();
    }

    private void printAliveSession() {
        try {
            SinkLog.i(TAG, "printAliveSession----------------------\n");
            SinkLog.i(TAG, "printAliveSession size:" + mPlayMap.size());
            for (String key : mPlayMap.keySet()) {
                SinkLog.i(TAG, "printAliveSession key:" + key);
            }
            SinkLog.i(TAG, "\nprintAliveSession----------------------");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * Builds the event and hands it to ServerTaskManager with 0 as the first argument. Callers
     * here pass only 100, 101 or 102, for which createCastInfo returns a non-null value.
     */
    private void onCast(int infoType, OutParameters out) {
        CastInfo mediaInfo = createCastInfo(out, infoType);
        ServerTaskManager.getInstance().onCast(0, mediaInfo);
    }

    /**
     * protocol and infoType are set only when ApiSupport.findFiledByName reports an int field of
     * that name on CastInfo. A net-cast protocol is reported as the Lelink protocol.
     */
    private static CastInfo createCastInfo(OutParameters out, int infoType) {
        CastInfo mediaInfo = new CastInfo();
        mediaInfo.key = out.getKey();
        mediaInfo.castType = out.castType;
        mediaInfo.mimeType = out.mimeType;
        mediaInfo.clientID = CreateUtils.createClientID(out);
        mediaInfo.handleInside = false;
        if (ApiSupport.findFiledByName(mediaInfo, "protocol", "int")) {
            if (out.protocol == Bridge.PROTOCOL_NET_CAST) {
                mediaInfo.protocol = Bridge.PROTOCOL_LELINK;
            } else {
                mediaInfo.protocol = out.protocol;
            }
        }
        if (ApiSupport.findFiledByName(mediaInfo, "infoType", "int")) {
            mediaInfo.infoType = infoType;
        }
        // Types 100, 102 and 103 carry only the identity fields, and 101 adds URL, metadata and
        // start position. Since handleInside was just set to false, the 101 branch always fills
        // those fields. Any other type returns null.
        switch (infoType) {
            case 100:
            case 102:
            case 103:
                break;
            case 101:
                if (!mediaInfo.handleInside) {
                    mediaInfo.url = out.getPlayUrl();
                    mediaInfo.mediaTitle = out.mediaTitle;
                    mediaInfo.mediaArtist = out.mediaArtist;
                    mediaInfo.mediaAlbum = out.mediaAlbum;
                    mediaInfo.mediaAlbumUrl = out.mediaAlbumArtURI;
                    mediaInfo.startPosition = out.position;
                }
                break;
            default:
                return null;
        }
        return mediaInfo;
    }

}
