/*
 * Keeps a registry of active cast sessions keyed by each OutParameters key and routes sender
 * control commands (play, pause, stop, seek, volume, media assets) to the stored sessions that
 * match. startCast records a session. A castType 2 / mimeType 101 cast that has a linked castType
 * 2 / mimeType 102 partner goes to the MultiplePlayController from MultipleLoader; every other
 * cast is announced to ServerTaskManager as CastInfo events 100 and 101. Control handlers collect
 * matches with getPlayInfo through Utils.isSameCast, then act through the play controller or
 * CastMiddleware; stops also remove the sessions and emit event 102. The map is a
 * ConcurrentHashMap, so scanning and removing from different threads does not throw
 * ConcurrentModificationException.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.middleware.multiple.CastMiddleware;
import com.hpplay.sdk.sink.middleware.multiple.MultipleLoader;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MultipleDispatcher {
    private static MultipleDispatcher instance;
    private final String tag = "MultipleDispatcher";
    /**
     * Live sessions keyed by OutParameters.getKey(). startCast adds entries, and they leave only
     * through removeSession, which handleStopControl calls for each stopped match.
     */
    private ConcurrentHashMap<String, OutParameters> sessions = new ConcurrentHashMap();
    /**
     * Copied from Session when the singleton is built, so a later change to Session's context is
     * not seen until release() and a new getInstance().
     */
    private Context context;
    private ProtocolManager protocolManager;

    private MultipleDispatcher() {
        this.context = Session.getInstance().mContext;
        this.protocolManager = ProtocolManager.getInstance();
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     */
    public synchronized static MultipleDispatcher getInstance() {
        if (instance == null) {
            instance = new MultipleDispatcher();
        }
        return instance;
    }

    /**
     * The next getInstance builds a fresh dispatcher with an empty session map; callers still
     * holding the old instance keep using its map.
     */
    public static synchronized void release() {
        instance = null;
    }

    public void startCast(OutParameters parameters) {
        printAliveSessions();
        SinkLog.i("MultipleDispatcher", "startCast " + parameters.getKey());
        // Protocol 5 sessions are first loaded into the ProtocolManager's loader under the same
        // key.
        if (parameters.protocol == 5) {
            this.protocolManager.loader.load(parameters.getKey());
        }
        // The session must be stored before hasRelatedAudioCast runs, because that method returns
        // false when its key is not in the map.
        this.sessions.put(parameters.getKey(), parameters);
        // A castType 2 / mimeType 101 session with a linked castType 2 / mimeType 102 session goes
        // to the play controller's loadAudio instead of ServerTaskManager; every other session is
        // announced as event 100 and then event 101.
        if (parameters.castType == 2 && parameters.mimeType == 101
                && hasRelatedAudioCast(parameters.getKey())) {
            MultiplePlayController mpc = getPlayController();
            // If MultipleLoader has no loader yet, it is initialised once and read again; if it is
            // still null, the cast stays stored but nothing is loaded.
            if (mpc == null) {
                MultipleLoader.getInstance().initLoader();
                mpc = getPlayController();
                SinkLog.i("MultipleDispatcher", "startCast playController:" + mpc);
            }
            if (mpc != null) {
                mpc.loadAudio(parameters.getKey(), this.context, null);
            }
        } else {
            // Event 100 carries only key, types, client id and protocol; event 101 also adds URL,
            // media metadata and start position (see buildCastInfo).
            dispatchCast(100, parameters);
            dispatchCast(101, parameters);
        }
    }

    /**
     * Stops every other session from the same sender (per isSameSource) that Utils.isAboutSameCast
     * does not link to out; out itself is skipped by reference. A stop is a logic stop when that
     * session's protocol differs from out's.
     */
    public void stopDeviceCasts(OutParameters out) {
        for (OutParameters one : this.sessions.values()) {
            if (out != one) {
                boolean sameDevice = isSameSource(out, one);
                boolean sameCast = Utils.isAboutSameCast(one, out);
                SinkLog.i("MultipleDispatcher", "stopDeviceCasts " + sameDevice + "/" + sameCast);
                if (!sameDevice || sameCast) {
                    continue;
                }
                // handleStopControl removes entries while this loop walks the values view, which
                // ConcurrentHashMap's weakly consistent iterator allows.
                handleStopControl(one, one.protocol != out.protocol);
            }
        }
    }

    // Same sender if the uid, a valid MAC or the IP match
    private boolean isSameSource(OutParameters a, OutParameters b) {
        // A null on either side never matches; an empty uid or IP on a never matches, and a MAC
        // counts only when it is valid on both sides.
        if (a == null || b == null) {
            return false;
        }
        return (!TextUtils.isEmpty(a.sourceUid) && TextUtils.equals(a.sourceUid, b.sourceUid))
                || (Utils.isValidMac(a.sourceMac) && Utils.isValidMac(b.sourceMac)
                && TextUtils.equals(a.sourceMac, b.sourceMac))
                || (!TextUtils.isEmpty(a.sourceIp) && TextUtils.equals(a.sourceIp, b.sourceIp));
    }

    /**
     * Starts every stored session that Utils.isSameCast matches to out. Nothing happens if none
     * match or no controller is loaded; unlike startCast, this does not initialise the loader.
     */
    public void handlePlayControl(OutParameters out) {
        SinkLog.i("MultipleDispatcher", "handlePlayControl " + out);
        List<OutParameters> playInfo = getPlayInfo(out);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handlePlayControl ignore");
            return;
        }
        MultiplePlayController mpc = getPlayController();
        if (mpc == null) {
            SinkLog.w("MultipleDispatcher", "handlePlayControl ignore 2");
            return;
        }
        for (OutParameters info : playInfo) {
            mpc.start(info);
        }
    }

    /**
     * Uses the same matching and early exits as handlePlayControl, pausing each match.
     */
    public void handlePauseControl(OutParameters out) {
        SinkLog.i("MultipleDispatcher", "handlePauseControl " + out);
        List<OutParameters> playInfo = getPlayInfo(out);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handlePauseControl ignore");
            return;
        }
        MultiplePlayController mpc = getPlayController();
        if (mpc == null) {
            SinkLog.w("MultipleDispatcher", "handlePauseControl ignore 2");
            return;
        }
        for (OutParameters info : playInfo) {
            mpc.pause(info);
        }
    }

    /**
     * A sender-initiated stop, so isLogicStop is false.
     */
    public void stopCast(OutParameters out) {
        handleStopControl(out, false);
    }

    /**
     * Stops and forgets each matching session, then emits event 102 for out. Both early returns
     * skip the event, so it is sent only when at least one session matched and a play controller
     * exists.
     */
    public void handleStopControl(OutParameters out, boolean isLogicStop) {
        SinkLog.i("MultipleDispatcher", "handleStopControl " + out);
        List<OutParameters> playInfo = getPlayInfo(out);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handleStopControl ignore");
            return;
        }
        MultiplePlayController mpc = getPlayController();
        if (mpc == null) {
            SinkLog.w("MultipleDispatcher", "handleStopControl ignore 2");
            return;
        }
        for (OutParameters info : playInfo) {
            boolean shouldStop = Utils.isSameCast(info.getKey(), out);
            if (shouldStop) {
                mpc.stop2(info, isLogicStop);
                removeSession(info.getKey());
            }
        }
        dispatchCast(102, out);
    }

    /**
     * Seeks only sessions whose sessionID equals out.sessionID, a narrower test than the
     * isSameCast match that collected them. out.sessionID must be non-null, or equals throws.
     */
    public void handleSeekControl(OutParameters out) {
        SinkLog.i("MultipleDispatcher", "handleSeekControl " + out);
        List<OutParameters> playInfo = getPlayInfo(out);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handleSeekControl ignore");
            return;
        }
        MultiplePlayController mpc = getPlayController();
        if (mpc == null) {
            SinkLog.w("MultipleDispatcher", "handleSeekControl ignore 2");
            return;
        }
        for (OutParameters info : playInfo) {
            boolean shouldSeek = out.sessionID.equals(info.sessionID);
            if (shouldSeek) {
                // The target position is copied into the stored parameters, so the session keeps
                // the last seek position after the call.
                info.position = out.position;
                mpc.seekTo(info);
            }
        }
    }

    /**
     * Volume goes through CastMiddleware by session key, so no play controller is needed here.
     */
    public void handleVolumeControl(OutParameters out) {
        SinkLog.i("MultipleDispatcher", "handleVolumeControl " + out);
        List<OutParameters> playInfo = getPlayInfo(out);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handleVolumeControl ignore");
            return;
        }
        CastMiddleware middleware = CastMiddleware.getInstance();
        for (OutParameters info : playInfo) {
            // Exactly -10000 calls lowerVolume and exactly 10000 calls raiseVolume; any other
            // value, for example 35, is passed to setVolume unchanged.
            switch (out.volume) {
                case -10000:
                    middleware.lowerVolume(info.getKey());
                    break;
                case 10000:
                    middleware.raiseVolume(info.getKey());
                    break;
                default:
                    middleware.setVolume(info.getKey(), out.volume);
                    break;
            }
        }
    }

    public void handleMediaAssets(OutParameters out) {
        SinkLog.i("MultipleDispatcher", "handleMediaAssets " + out);
        List<OutParameters> playInfo = getPlayInfo(out);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handleMediaAssets ignore");
            return;
        }
        MultiplePlayController mpc = getPlayController();
        if (mpc == null) {
            SinkLog.w("MultipleDispatcher", "handleMediaAssets ignore 2");
            return;
        }
        // out is reused for every match. Its urlID is overwritten with each session's urlID before
        // forwarding, so with two matches the controller receives out twice with different urlIDs,
        // and out is left holding the last one.
        for (OutParameters info : playInfo) {
            out.urlID = info.urlID;
            mpc.updateMediaAssets(out);
        }
    }

    /**
     * ConcurrentHashMap.remove throws NullPointerException for a null key; that is logged, and the
     * session list is still printed.
     */
    public void removeSession(String key) {
        try {
            this.sessions.remove(key);
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
        }
        printAliveSessions();
    }

    /**
     * Returns a new list, never null, of stored parameters whose key Utils.isSameCast matches to
     * info. If an exception occurs mid-scan, it is logged and the entries found so far are
     * returned.
     */
    private List<OutParameters> getPlayInfo(OutParameters info) {
        SinkLog.i("MultipleDispatcher", "getPlayInfo size: " + this.sessions.size());
        List<OutParameters> result = new ArrayList();
        try {
            for (String key : ((AbstractMap<String, OutParameters>) this.sessions).keySet()) {
                SinkLog.i("MultipleDispatcher", "getPlayInfo key: " + key + " out.getKey: " + info.getKey());
                boolean shouldPlay = Utils.isSameCast(key, info);
                if (shouldPlay) {
                    result.add(getParameters(key));
                }
            }
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
        }
        return result;
    }

    /**
     * Null when the key is not stored.
     */
    public OutParameters getParameters(String key) {
        return this.sessions.get(key);
    }

    /**
     * True when the session stored under key has a castType 2 / mimeType 102 partner that
     * Utils.isAboutSameCast links to it. Returns false for an unknown key, for no partner, or when
     * the scan throws.
     */
    public boolean hasRelatedAudioCast(String key) {
        boolean matched = false;
        OutParameters parameter = this.sessions.get(key);
        if (parameter == null) {
            return false;
        }
        try {
            Iterator<OutParameters> iterator = this.sessions.values().iterator();
            while (iterator.hasNext()) {
                OutParameters another = iterator.next();
                matched = (another.castType == 2 && another.mimeType == 102 && Utils.isAboutSameCast(parameter, another));
                if (matched) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
            return false;
        }
    }

    /**
     * Returns the first castType 2 / mimeType 101 session linked by Utils.isAboutSameCast to the
     * session under key, or null if the key is unknown, nothing matches or the scan throws. With
     * several matches, the map's iteration order decides which one is returned.
     */
    public OutParameters findRelatedVideoCast(String key) {
        OutParameters parameter = this.sessions.get(key);
        if (parameter == null) {
            return null;
        }
        try {
            Iterator<OutParameters> iterator = this.sessions.values().iterator();
            while (iterator.hasNext()) {
                OutParameters another = iterator.next();
                boolean matched = (another.castType == 2 && another.mimeType == 101 && Utils.isAboutSameCast(parameter, another));
                if (matched) {
                    return another;
                }
            }
            return null;
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
            return null;
        }
    }

    /**
     * Same as findRelatedVideoCast, but matches castType 2 / mimeType 102, the test
     * hasRelatedAudioCast uses.
     */
    public OutParameters findRelatedAudioCast(String key) {
        OutParameters parameter = this.sessions.get(key);
        if (parameter == null) {
            return null;
        }
        try {
            Iterator<OutParameters> iterator = this.sessions.values().iterator();
            while (iterator.hasNext()) {
                OutParameters another = iterator.next();
                boolean matched = (another.castType == 2 && another.mimeType == 102 && Utils.isAboutSameCast(parameter, another));
                if (matched) {
                    return another;
                }
            }
            return null;
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
            return null;
        }
    }

    /**
     * May return null until MultipleLoader.initLoader() has run; within this class only startCast
     * triggers that.
     */
    public MultiplePlayController getPlayController() {
        return MultipleLoader.getInstance().getLoader();
    }

    private void printAliveSessions() {
        try {
            SinkLog.i("MultipleDispatcher", "printAliveSession----------------------\n");
            SinkLog.i("MultipleDispatcher", "printAliveSession size:" + this.sessions.size());
            for (String key : ((AbstractMap<String, OutParameters>) this.sessions).keySet()) {
                SinkLog.i("MultipleDispatcher", "printAliveSession key:" + key);
            }
            SinkLog.i("MultipleDispatcher", "\nprintAliveSession----------------------");
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
        }
    }

    /**
     * Converts the parameters to a CastInfo for infoType and hands it to ServerTaskManager.onCast,
     * with 0 as the first argument.
     */
    private void dispatchCast(int infoType, OutParameters parameters) {
        CastInfo castInfo = buildCastInfo(parameters, infoType);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    private static CastInfo buildCastInfo(OutParameters parameters, int infoType) {
        CastInfo castInfo = new CastInfo();
        castInfo.key = parameters.getKey();
        castInfo.castType = parameters.castType;
        castInfo.mimeType = parameters.mimeType;
        castInfo.clientID = CreateUtils.getClientId(parameters);
        castInfo.handleInside = false;
        // protocol and infoType are written only when ApiSupport.findFiledByName reports an int
        // field of that name on CastInfo. Protocol 100 is sent as 3 and any other value as is, so
        // 5 stays 5.
        if (ApiSupport.findFiledByName(castInfo, "protocol", "int")) {
            if (parameters.protocol == 100) {
                castInfo.protocol = 3;
            } else {
                castInfo.protocol = parameters.protocol;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "infoType", "int")) {
            castInfo.infoType = infoType;
        }
        // Info types 100, 102 and 103 carry only the common fields; 101 adds playback URL,
        // metadata and start position; any other value yields null.
        switch (infoType) {
            case 100:
            case 102:
            case 103:
                return castInfo;
            case 101:
                // handleInside was set false above, so this branch is the one taken.
                if (!castInfo.handleInside) {
                    castInfo.url = parameters.getPlayUrl();
                    castInfo.mediaTitle = parameters.mediaTitle;
                    castInfo.mediaArtist = parameters.mediaArtist;
                    castInfo.mediaAlbum = parameters.mediaAlbum;
                    castInfo.mediaAlbumUrl = parameters.mediaAlbumArtURI;
                    castInfo.startPosition = parameters.position;
                    return castInfo;
                }
                return castInfo;
            default:
                return null;
        }
    }
}
