/*
 * Turns cast lifecycle events (receive, player dispatch, player init, success, failure, end) into
 * analytics reports. Most static methods take an OutParameters and return quietly on null. They
 * derive a vuuid from the source uid and then branch on castType: URL pushes go to
 * SinkDataReport's push callbacks, and mirrors go to its mirror callbacks with a room ID taken
 * from the cloud-mirror entrance when one applies. End reports also read the stop reason and
 * detail that StatusDispatcher holds for the session ID. reportCastStatus is the one instance
 * method; it builds a page event itself and queues it through DataReportShare.
 */
package com.hpplay.sdk.sink.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.business.CastSession;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Only reportCastStatus needs an instance, which is obtained through init(); every other method is
 * static.
 */
public class CastDataReport {
    private static final String TAG = "CastDataReport";
    /** The page id of the cast status report. */
    public static final String PAGE_NAME_STATUS = "cast_status_page";
    /** Status of a cast that has just been received. */
    public static final int STATUS_RECEIVE = 1;
    /**
     * Created lazily on the first init() call and kept for the life of the process.
     */
    private static CastDataReport sInstance;

    /**
     * Synchronized so that concurrent first calls create only one instance. Despite its name, it
     * is the accessor and returns the same object on each call.
     */
    public static synchronized CastDataReport init() {
        if (sInstance == null) {
            sInstance = new CastDataReport();
        }
        return sInstance;
    }

    /**
     * Reports a cast's status as a page event (st 2001, like the loading page reports): the page id,
     * the status as sn, and the session's parameters.
     */
    public void reportCastStatus(String pageName, CastSession session, int status) {
        // A null session produces no report at all, not even a log line.
        if (session == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("st", "2001");
        params.put("sn", String.valueOf(status));
        params.put("pid", pageName);
        params.put("uri", session.serverUrl);
        params.put("s", session.castSessionID);
        params.put("p", String.valueOf(session.protocol));
        params.put("ct", String.valueOf(session.castType));
        params.put("mt", String.valueOf(session.mediaType));
        params.put("sm", session.sourceMac);
        params.put("sdt", String.valueOf(session.sessionSource));
        // host and rk are added only as a pair and only when serverHost is non-empty. Reports for
        // sessions without a server host therefore carry neither key, and rk goes in with host
        // whatever its own value is.
        if (!TextUtils.isEmpty(session.serverHost)) {
            params.put("host", session.serverHost);
            params.put("rk", session.receiverToServerKey);
        }
        SinkLog.i(TAG, "reportCastStatus " + session);
        // DataReportShare prefixes the common device parameters, records st, sn, s and uri as the
        // last-report fields, and drops the report when its switch is off.
        DataReportShare.getInstance().addTask(CloudAPI.sReportPage, params);
    }

    /**
     * Picks the end report by mimeType. Any other mime type is ignored without a log line.
     */
    public static void reportEnd(OutParameters parameters) {
        if (parameters == null) {
            SinkLog.i(TAG, "reportEnd ignore, invalid input");
            return;
        }
        switch (parameters.mimeType) {
            case Bridge.MIMETYPE_AUDIO: // audio
                SinkLog.i(TAG, "reportEnd MIMETYPE_AUDIO");
                reportAudioEnd(parameters);
                break;
            case Bridge.MIMETYPE_VIDEO: // video
                SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                // Ends reached this way carry no player statistics, so size and time are 0, fps is
                // empty and seek is -1. The shorter overload also turns startTimes and
                // interruptTimes into -1.
                reportVideoEnd(parameters, 0, 0, "", 0, 0, -1);
                break;
            case Bridge.MIMETYPE_PHOTO: // photo
                reportPhotoEnd(parameters);
                SinkLog.i(TAG, "reportEnd MIMETYPE_PHOTO");
                break;
        }
    }

    /**
     * from is passed unchanged to both receive callbacks. A castType that is neither URL nor
     * mirror reports nothing.
     */
    public static void reportCastReceive(OutParameters parameters, int from) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);

        // castType 1: url push, 2: mirror
        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportCastReceiver url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushReceive(parameters, vuuid, from);
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "reportCastReceiver mirror " + parameters.mimeType);
            // roomID stays empty unless the cast is a cloud mirror and an entrance exists. Because
            // of short-circuiting, getCloudMirrorEntrance is called only after isCloudMirror
            // returns true; the same pattern repeats in every mirror branch below.
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkDataReport.getInstance().onMirrorReceive(parameters, vuuid, roomID, from);
        }
    }

    /**
     * A URL photo success reports an empty resolution string, and a mirror photo success reports
     * -1 as fps.
     */
    public static void reportPhotoSuccess(OutParameters parameters) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);

        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportPhotoSuccess url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushSuccess(parameters, "");
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "reportPhotoSuccess mirror " + parameters.mimeType);
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkDataReport.getInstance().onMirrorSuccess(parameters, -1, "", vuuid, roomID);
        }
    }

    /**
     * Callers supply no error code, so each branch reports its own fixed code: one for pushes and
     * another for mirrors.
     */
    public static void reportPhotoFailed(OutParameters parameters) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);

        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportPhotoFailed url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushError(parameters, "100103200", null, null);
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "reportPhotoFailed mirror " + parameters.mimeType);
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkDataReport.getInstance().onMirrorError(parameters, -1, "100102200", null, vuuid, roomID);
        }
    }

    /**
     * Unlike the other reports, the else branch takes every castType that is not URL, so any
     * non-URL photo end is reported as a mirror end. The URL branch passes -1 for size and time.
     */
    public static void reportPhotoEnd(OutParameters parameters) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);
        // The stop reason and detail are looked up per sessionID, so they must be recorded in
        // StatusDispatcher before this report runs.
        int reason = StatusDispatcher.getInstance().getStopReason(parameters.sessionID);
        int detail = StatusDispatcher.getInstance().getStopDetail(parameters.sessionID);

        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportPhotoEnd url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushEnd(parameters, -1, -1, reason, detail, -1, -1, -1);
        } else {
            SinkLog.i(TAG, "reportPhotoEnd mirror " + parameters.mimeType);
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkDataReport.getInstance().onMirrorEnd(parameters, -1, -1, "",
                    -1, -1, reason, detail, vuuid, roomID);
        }
    }

    /**
     * The mirror branch reports the configured maximum fps from PreferenceStore, not a rate
     * measured for this cast.
     */
    public static void reportAudioSuccess(OutParameters parameters) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);

        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportAudioSuccess url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushSuccess(parameters, "");
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "reportAudioSuccess mirror " + parameters.mimeType);
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkDataReport.getInstance().onMirrorSuccess(parameters, PreferenceStore.getFpsMax(), "", vuuid, roomID);
        }
    }

    /**
     * code and msg are forwarded unchanged to either branch; a push error gets null as its last
     * argument.
     */
    public static void reportAudioFailed(OutParameters parameters, String code, String msg) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);

        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportAudioFailed url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushError(parameters, code, msg, null);
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "reportAudioFailed mirror " + parameters.mimeType);
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkDataReport.getInstance().onMirrorError(parameters, PreferenceStore.getFpsMax(),
                    code, msg, vuuid, roomID);
        }
    }

    /**
     * An audio URL end passes 0 for size and time, whereas a photo end passes -1 for the same
     * positions.
     */
    public static void reportAudioEnd(OutParameters parameters) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);
        int reason = StatusDispatcher.getInstance().getStopReason(parameters.sessionID);
        int detail = StatusDispatcher.getInstance().getStopDetail(parameters.sessionID);

        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportAudioEnd url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushEnd(parameters, 0, 0, reason, detail, -1, -1, -1);
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "reportAudioEnd mirror " + parameters.mimeType);
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkDataReport.getInstance().onMirrorEnd(parameters, -1, -1, "",
                    -1, -1, reason, detail, vuuid, roomID);

        }
    }

    /**
     * width and height are joined as "W*H"; for example, 1920 and 1080 become "1920*1080".
     */
    public static void reportVideoSuccess(OutParameters parameters, int width, int height) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);

        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportVideoSuccess url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushSuccess(parameters, width + "*" + height);
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "reportVideoSuccess mirror " + parameters.mimeType);
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkDataReport.getInstance().onMirrorSuccess(parameters, PreferenceStore.getFpsMax(),
                    width + "*" + height, vuuid, roomID);
            // ConferenceManager is told that a mirror started only in the mirror branch, and only
            // after the success report has been queued.
            ConferenceManager.getInstance().onMirrorStart(parameters);
        }
    }

    /**
     * list is forwarded only for URL pushes; mirror errors carry room details instead.
     */
    public static void reportVideoFailed(OutParameters parameters, String code, String msg, String list) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);
        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportVideoFailed url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushError(parameters, code, msg, list);
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "reportVideoFailed mirror " + parameters.mimeType);
            String roomID = "";
            String roomInfo = "";
            int joinStatus = 0;
            int remoteJoinStatus = 0;
            CloudMirrorEntrance entrance;
            // roomInfo is parsed as JSON for the joinStatus and remoteJoinStatus integers. A parse
            // failure or a missing key is logged, and any value not yet read stays 0. If
            // joinStatus parses but remoteJoinStatus throws, joinStatus keeps its parsed value.
            // The raw roomInfo string is reported too, even when it is empty.
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
                roomInfo = entrance.getRoomInfo();
                if (!TextUtils.isEmpty(roomInfo)) {
                    try {
                        JSONObject jsonObject = new JSONObject(roomInfo);
                        joinStatus = jsonObject.getInt("joinStatus");
                        remoteJoinStatus = jsonObject.getInt("remoteJoinStatus");
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
            SinkDataReport.getInstance().onMirrorError(parameters, PreferenceStore.getFpsMax(),
                    code, msg, vuuid, roomID, joinStatus, remoteJoinStatus, roomInfo);
        }
    }

    /**
     * Fills startTimes and interruptTimes with -1.
     */
    public static void reportVideoEnd(OutParameters parameters, int width, int height,
                                      String fps, long size, long time, int seek) {
        reportVideoEnd(parameters, width, height, fps, size, time, -1, -1, seek);
    }

    /**
     * Push ends receive size, time, startTimes, interruptTimes and seek. Mirror ends receive
     * width, height, fps, size and time instead, so the counters and seek are not reported for
     * mirrors.
     */
    public static void reportVideoEnd(OutParameters parameters, int width, int height,
                                      String fps, long size, long time, int startTimes,
                                      int interruptTimes, int seek) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);
        int reason = StatusDispatcher.getInstance().getStopReason(parameters.sessionID);
        int detail = StatusDispatcher.getInstance().getStopDetail(parameters.sessionID);

        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportVideoEnd url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushEnd(parameters, size, time,
                    reason, detail, startTimes, interruptTimes, seek);
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "reportVideoEnd mirror " + parameters.mimeType);
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkDataReport.getInstance().onMirrorEnd(parameters, width, height,
                    fps, size, time, reason, detail, vuuid, roomID);
            // Runs after the mirror end report and pairs with the onMirrorStart call in
            // reportVideoSuccess.
            ConferenceManager.getInstance().onMirrorStop(parameters);
        }
    }

    /**
     * The URL callback receives only the parameters; the mirror callback also gets the vuuid and
     * room ID.
     */
    public static void reportPlayerDispatch(OutParameters parameters) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);

        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportPlayerDispatch url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushDispatch(parameters);
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkLog.i(TAG, "reportPlayerDispatch mirror " + parameters.mimeType);
            SinkDataReport.getInstance().onMirrorDispatch(parameters, vuuid, roomID);
        }
    }

    /**
     * Follows the same split as reportPlayerDispatch: parameters alone for pushes, plus vuuid and
     * room for mirrors.
     */
    public static void reportPlayerInit(OutParameters parameters) {
        if (parameters == null) {
            return;
        }
        String vuuid = BuUtils.getVuuid(parameters.sourceUid);
        if (parameters.castType == Bridge.CASTTYPE_URL) {
            SinkLog.i(TAG, "reportPlayerInit url " + parameters.mimeType);
            SinkDataReport.getInstance().onPushPlayerInit(parameters);
        } else if (parameters.castType == Bridge.CASTTYPE_MIRROR) {
            SinkLog.i(TAG, "reportPlayerInit mirror " + parameters.mimeType);
            String roomID = "";
            CloudMirrorEntrance entrance;
            if (BuUtils.isCloudMirror(parameters)
                    && (entrance = PublicCastClient.getInstance().getCloudMirrorEntrance()) != null) {
                roomID = entrance.getRoomID();
            }
            SinkDataReport.getInstance().onMirrorPlayerInit(parameters, vuuid, roomID);
        }
    }

    /**
     * Does not branch on cast type; it hands the code and the cast's urlID to SinkErrorLog.
     */
    public static void reportVideoException(OutParameters parameters, String code) {
        if (parameters == null) {
            return;
        }

        SinkErrorLog.getInstance().handleErrorCode(code, parameters.urlID);
    }
}
