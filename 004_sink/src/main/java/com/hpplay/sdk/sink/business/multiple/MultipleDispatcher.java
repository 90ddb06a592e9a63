/*
 * Tracks the live cast sessions and routes cast start and playback commands to them. Each
 * OutParameters is held in one map under its getKey(), which every lookup, stop and peer search
 * reads. startCast either hands a castType 2 / mimeType 101 session with a matching mimeType 102
 * entry to the PlayController through loadAudio, or reports the cast to ServerTaskManager. The
 * play, pause, stop, seek, volume and asset handlers match stored entries by key and then act on
 * each match. Stopping removes the entries and reports infoType 102.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.middleware.control.MediaStateReporter;
import com.hpplay.sdk.sink.middleware.control.PlayControllerManager;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.protocol.ProtocolManager;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MultipleDispatcher {
    private final String tag = "MultipleDispatcher";
    private Context context;
    /**
     * Live sessions keyed by OutParameters.getKey(); a second put with the same key replaces the
     * earlier entry. The concurrent map lets stopDeviceCasts iterate while handleStopControl
     * removes entries without a ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, OutParameters> playInfoMap = new ConcurrentHashMap<>();
    private ProtocolManager protocolManager;
    /**
     * Shared instance, created lazily by getInstance and dropped by reset.
     */
    private static MultipleDispatcher instance = null;

    /**
     * Reads the application context and ProtocolManager once, so a later change in SessionManager
     * is only picked up after reset.
     */
    private MultipleDispatcher() {
        this.context = SessionManager.getInstance().appContext;
        this.protocolManager = ProtocolManager.getInstance();
    }

    public static synchronized MultipleDispatcher getInstance() {
        if (instance == null) {
            instance = new MultipleDispatcher();
        }
        return instance;
    }

    /**
     * After reset the next getInstance builds a new dispatcher with an empty session map, so every
     * session tracked before is forgotten.
     */
    public static synchronized void reset() {
        instance = null;
    }

    /**
     * The entry is stored before the peer check because hasVideoPeer looks up this same key and
     * returns false when it is absent.
     */
    public void startCast(OutParameters outParameters) {
        printAliveSessions();
        SinkLog.i("MultipleDispatcher", "startCast " + outParameters.getKey());
        // Sessions with protocol 5 are also passed to castHandler.load before anything else
        // happens.
        if (outParameters.protocol == 5) {
            this.protocolManager.castHandler.load(outParameters.getKey());
        }
        this.playInfoMap.put(outParameters.getKey(), outParameters);
        // A castType 2, mimeType 101 entry whose session already holds a mimeType 102 entry goes
        // straight to the PlayController and is not reported through dispatchCast.
        if (outParameters.castType == 2 && outParameters.mimeType == 101 && hasVideoPeer(outParameters.getKey())) {
            PlayController playController = getPlayController();
            // With no controller yet, PlayControllerManager is initialised once and asked again;
            // if it is still null the cast is dropped silently.
            if (playController == null) {
                PlayControllerManager.getInstance().init();
                playController = getPlayController();
                SinkLog.i("MultipleDispatcher", "startCast playController:" + playController);
            }
            if (playController != null) {
                playController.loadAudio(outParameters.getKey(), this.context, null);
                return;
            }
            return;
        }
        // Two reports go out in order: infoType 100 without media fields, then 101 carrying the
        // URL, metadata and start position.
        dispatchCast(100, outParameters);
        dispatchCast(101, outParameters);
    }

    /**
     * Stops every other session from the same source device that belongs to a different session,
     * so a new cast from one sender replaces its older ones.
     */
    public void stopDeviceCasts(OutParameters outParameters) {
        for (OutParameters item : this.playInfoMap.values()) {
            // Reference comparison skips the passed object itself, even when an equal entry is
            // stored under the same key.
            if (outParameters != item) {
                boolean isSameSource = isSameSource(outParameters, item);
                boolean isSameSession = SinkUtils.isSameSession(item, outParameters);
                SinkLog.i("MultipleDispatcher", "stopDeviceCasts " + isSameSource + "/" + isSameSession);
                if (isSameSource && !isSameSession) {
                    // The stop flag is true when the old session's protocol differs from the new
                    // one's.
                    handleStopControl(item, item.protocol != outParameters.protocol);
                }
            }
        }
    }

    /**
     * Checks in order: equal non-empty sourceUid, then equal sourceMac when both are valid MACs,
     * then equal non-empty sourceIp. For example, empty uids, an invalid MAC and the same IP still
     * count as the same source. A null argument gives false.
     */
    private boolean isSameSource(OutParameters outParameters, OutParameters outParameters2) {
        if (outParameters == null || outParameters2 == null) {
            return false;
        }
        if (!TextUtils.isEmpty(outParameters.sourceUid) && TextUtils.equals(outParameters.sourceUid, outParameters2.sourceUid)) {
            return true;
        }
        if (SinkUtils.isValidMacAddress(outParameters.sourceMac) && SinkUtils.isValidMacAddress(outParameters2.sourceMac) && TextUtils.equals(outParameters.sourceMac, outParameters2.sourceMac)) {
            return true;
        }
        return !TextUtils.isEmpty(outParameters.sourceIp) && TextUtils.equals(outParameters.sourceIp, outParameters2.sourceIp);
    }

    /**
     * Plays every stored entry whose key equals or contains the request key. It does nothing when
     * none match or no controller exists.
     */
    public void handlePlayControl(OutParameters outParameters) {
        SinkLog.i("MultipleDispatcher", "handlePlayControl " + outParameters);
        List<OutParameters> playInfo = getPlayInfo(outParameters);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handlePlayControl ignore");
            return;
        }
        PlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w("MultipleDispatcher", "handlePlayControl ignore 2");
            return;
        }
        for (OutParameters outParameters2 : playInfo) {
            playController.play(outParameters2);
        }
    }

    public void handlePauseControl(OutParameters outParameters) {
        SinkLog.i("MultipleDispatcher", "handlePauseControl " + outParameters);
        List<OutParameters> playInfo = getPlayInfo(outParameters);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handlePauseControl ignore");
            return;
        }
        PlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w("MultipleDispatcher", "handlePauseControl ignore 2");
            return;
        }
        for (OutParameters outParameters2 : playInfo) {
            playController.pause(outParameters2);
        }
    }

    public void stopCast(OutParameters outParameters) {
        handleStopControl(outParameters, false);
    }

    /**
     * Stops and removes the matching entries, then reports infoType 102 for the request itself.
     * Parameter z is passed through to PlayController.stop.
     */
    public void handleStopControl(OutParameters outParameters, boolean z) {
        SinkLog.i("MultipleDispatcher", "handleStopControl " + outParameters);
        List<OutParameters> playInfo = getPlayInfo(outParameters);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handleStopControl ignore");
            return;
        }
        PlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w("MultipleDispatcher", "handleStopControl ignore 2");
            return;
        }
        for (OutParameters outParameters2 : playInfo) {
            // This narrows the match again, although getPlayInfo already selected keys containing
            // the request key. removeSession is safe to call here because the loop runs over a
            // copied list.
            if (outParameters2.getKey().contains(outParameters.getKey())) {
                playController.stop(outParameters2, z);
                removeSession(outParameters2.getKey());
            }
        }
        // Reached only when at least one entry matched and a controller exists; with no match
        // nothing is reported.
        dispatchCast(102, outParameters);
    }

    /**
     * Only matches that also share the request's sessionID are seeked. The new position is first
     * copied onto the stored entry, so that entry keeps it.
     */
    public void handleSeekControl(OutParameters outParameters) {
        SinkLog.i("MultipleDispatcher", "handleSeekControl " + outParameters);
        List<OutParameters> playInfo = getPlayInfo(outParameters);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handleSeekControl ignore");
            return;
        }
        PlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w("MultipleDispatcher", "handleSeekControl ignore 2");
            return;
        }
        for (OutParameters outParameters2 : playInfo) {
            if (outParameters.sessionID.equals(outParameters2.sessionID)) {
                outParameters2.position = outParameters.position;
                playController.seek(outParameters2);
            }
        }
    }

    /**
     * Volume goes through MediaStateReporter and needs no PlayController, unlike the other
     * handlers.
     */
    public void handleVolumeControl(OutParameters outParameters) {
        SinkLog.i("MultipleDispatcher", "handleVolumeControl " + outParameters);
        List<OutParameters> playInfo = getPlayInfo(outParameters);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handleVolumeControl ignore");
            return;
        }
        MediaStateReporter reporter = MediaStateReporter.getInstance();
        for (OutParameters outParameters2 : playInfo) {
            // The values -10000 and 10000 mean one step down or up; any other value is applied as
            // an absolute volume to each matched key.
            int i = outParameters.volume;
            if (i == -10000) {
                reporter.lowerVolume(outParameters2.getKey());
            } else if (i == 10000) {
                reporter.raiseVolume(outParameters2.getKey());
            } else {
                reporter.setVolume(outParameters2.getKey(), outParameters.volume);
            }
        }
    }

    /**
     * Sends the request object itself, not the stored entry, to setMediaAssets. Before each call
     * it takes that stored entry's urlID.
     */
    public void handleMediaAssets(OutParameters outParameters) {
        SinkLog.i("MultipleDispatcher", "handleMediaAssets " + outParameters);
        List<OutParameters> playInfo = getPlayInfo(outParameters);
        if (playInfo == null || playInfo.size() <= 0) {
            SinkLog.w("MultipleDispatcher", "handleMediaAssets ignore");
            return;
        }
        PlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w("MultipleDispatcher", "handleMediaAssets ignore 2");
            return;
        }
        for (OutParameters outParameters2 : playInfo) {
            outParameters.urlID = outParameters2.urlID;
            playController.setMediaAssets(outParameters);
        }
    }

    /**
     * Removing a key that is absent is a no-op; the remaining sessions are logged afterwards.
     */
    public void removeSession(String str) {
        try {
            this.playInfoMap.remove(str);
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
        }
        printAliveSessions();
    }

    /**
     * Returns a new list of entries whose key contains the request key, so "abc" matches "abc" and
     * "abc-1". An exception during the scan is logged and the partial list is returned. The result
     * is never null.
     */
    private List<OutParameters> getPlayInfo(OutParameters outParameters) {
        SinkLog.i("MultipleDispatcher", "getPlayInfo size: " + this.playInfoMap.size());
        ArrayList arrayList = new ArrayList();
        try {
            Iterator<String> it = ((AbstractMap<String, OutParameters>) this.playInfoMap).keySet().iterator();
            while (it.hasNext()) {
                String next = it.next();
                SinkLog.i("MultipleDispatcher", "getPlayInfo key: " + next + " out.getKey: " + outParameters.getKey());
                if (next.equals(outParameters.getKey()) || next.contains(outParameters.getKey())) {
                    arrayList.add(getSession(next));
                }
            }
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
        }
        return arrayList;
    }

    public OutParameters getSession(String str) {
        return this.playInfoMap.get(str);
    }

    /**
     * True when another stored entry in the same session (by SinkUtils.isSameSession) has castType
     * 2 and mimeType 102. An unknown key gives false.
     */
    public boolean hasVideoPeer(String str) {
        OutParameters outParameters = this.playInfoMap.get(str);
        if (outParameters == null) {
            return false;
        }
        try {
            for (OutParameters outParameters2 : this.playInfoMap.values()) {
                if (outParameters2.castType == 2 && outParameters2.mimeType == 102 && SinkUtils.isSameSession(outParameters, outParameters2)) {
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
     * Returns the first castType 2, mimeType 101 entry in the same session as the given key. It
     * returns null for an unknown key, when nothing matches, or on an error.
     */
    public OutParameters findAudioPeer(String str) {
        OutParameters outParameters = this.playInfoMap.get(str);
        if (outParameters == null) {
            return null;
        }
        try {
            for (OutParameters outParameters2 : this.playInfoMap.values()) {
                if (outParameters2.castType == 2 && outParameters2.mimeType == 101 && SinkUtils.isSameSession(outParameters, outParameters2)) {
                    return outParameters2;
                }
            }
            return null;
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
            return null;
        }
    }

    /**
     * Same search as hasVideoPeer, but returns the matching mimeType 102 entry instead of a flag.
     */
    public OutParameters findVideoPeer(String str) {
        OutParameters outParameters = this.playInfoMap.get(str);
        if (outParameters == null) {
            return null;
        }
        try {
            for (OutParameters outParameters2 : this.playInfoMap.values()) {
                if (outParameters2.castType == 2 && outParameters2.mimeType == 102 && SinkUtils.isSameSession(outParameters, outParameters2)) {
                    return outParameters2;
                }
            }
            return null;
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
            return null;
        }
    }

    /**
     * Looked up on every call and never cached, so a controller created later is picked up.
     */
    public PlayController getPlayController() {
        return PlayControllerManager.getInstance().getPlayController();
    }

    private void printAliveSessions() {
        try {
            SinkLog.i("MultipleDispatcher", "printAliveSession----------------------\n");
            SinkLog.i("MultipleDispatcher", "printAliveSession size:" + this.playInfoMap.size());
            Iterator<String> it = ((AbstractMap<String, OutParameters>) this.playInfoMap).keySet().iterator();
            while (it.hasNext()) {
                SinkLog.i("MultipleDispatcher", "printAliveSession key:" + it.next());
            }
            SinkLog.i("MultipleDispatcher", "\nprintAliveSession----------------------");
        } catch (Exception e) {
            SinkLog.w("MultipleDispatcher", e);
        }
    }

    /**
     * Reports with a first argument of 0. For an infoType other than 100 to 103, buildCastInfo
     * returns null and null is passed on.
     */
    private void dispatchCast(int i, OutParameters outParameters) {
        ServerTaskManager.getInstance().onCast(0, buildCastInfo(outParameters, i));
    }

    /**
     * Builds the CastInfo that dispatchCast reports. Key, types and client id are always filled
     * in. Media fields are added only for infoType 101.
     */
    private static CastInfo buildCastInfo(OutParameters outParameters, int i) {
        CastInfo castInfo = new CastInfo();
        castInfo.key = outParameters.getKey();
        castInfo.castType = outParameters.castType;
        castInfo.mimeType = outParameters.mimeType;
        castInfo.clientID = CreateUtils.createClientId(outParameters);
        castInfo.handleInside = false;
        // Each optional field is set only when findFiledByName reports an int field of that name
        // on CastInfo. A protocol of 100 is reported as 3, and any other protocol is passed
        // through unchanged.
        if (ApiSupport.findFiledByName(castInfo, "protocol", "int")) {
            if (outParameters.protocol == 100) {
                castInfo.protocol = 3;
            } else {
                castInfo.protocol = outParameters.protocol;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "infoType", "int")) {
            castInfo.infoType = i;
        }
        // Types 100, 102 and 103 return without URL or metadata.
        if (i == 100 || i == 102 || i == 103) {
            return castInfo;
        }
        if (i != 101) {
            return null;
        }
        // handleInside was set false above, so infoType 101 always copies the URL, title, artist,
        // album, album art and position.
        if (!castInfo.handleInside) {
            castInfo.url = outParameters.getPlayUrl();
            castInfo.mediaTitle = outParameters.mediaTitle;
            castInfo.mediaArtist = outParameters.mediaArtist;
            castInfo.mediaAlbum = outParameters.mediaAlbum;
            castInfo.mediaAlbumUrl = outParameters.mediaAlbumArtURI;
            castInfo.startPosition = outParameters.position;
        }
        return castInfo;
    }
}
