/*
 * Turns cast lifecycle events (receive, player dispatch, player init, success, failure, end and
 * error) into cloud statistics calls. Every method takes the session's OutParameters and does
 * nothing when it is null. Each then branches on castType: 1 goes to CloudDataReport's URL
 * reporters, 2 goes to its mirror reporters, and any other value reports nothing, except in
 * reportPhotoEnd, which sends everything other than 1 down the mirror path. Mirror reports also
 * carry a room ID, read from PublicCastClient's CloudMirrorEntrance only when
 * SinkUtils.isCloudMirror accepts the parameters. End reports fetch the stop reason and detail
 * that StatusDispatcher keeps per session, and video success and end also notify ConferenceManager
 * for mirror casts.
 */
package com.hpplay.sdk.sink.cloud;

import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.mirror.CloudMirrorEntrance;
import com.hpplay.sdk.sink.middleware.StatusDispatcher;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

/**
 * Holds no state of its own; every method reads what it needs from its argument and from shared
 * singletons at the moment it is called.
 */
public class CastDataReport {
    private static final String TAG = "CastDataReport";

    /**
     * Chooses the end report from mimeType alone and supplies no playback statistics of its own.
     */
    public static void reportEnd(OutParameters outParameters) {
        if(outParameters == null) {
            SinkLog.i(TAG, "reportEnd ignore, invalid input");
            return;
        }

        // Only 102, 101 and 103 (logged as video, audio and photo) are handled; any other mimeType
        // falls through with no report and no log line.
        switch (outParameters.mimeType) {
            case 102:
                SinkLog.i(TAG, "reportEnd MIMETYPE_VIDEO");
                // Video end with zeroed rates, duration and cast time and closeType -1; the
                // seven-argument overload then adds -1 for both counters, so a mirror cast ends as
                // reportMirrorEnd(outParameters, 0, 0, "", 0, 0, stopReason, stopDetail, vuuid,
                // roomID).
                reportVideoEnd(outParameters, 0, 0, "", 0, 0, -1);
                break;

            case 101:
                SinkLog.i(TAG, "reportEnd MIMETYPE_AUDIO");
                reportAudioEnd(outParameters);
                break;

            case 103:     //图片投屏结束统计
                reportPhotoEnd(outParameters);
                SinkLog.i(TAG, "reportEnd MIMETYPE_PHOTO");
                break;
        }
    }

    /**
     * 屏幕镜像 投屏接收时的统一上报
     */
    public static void reportCastReceiver(OutParameters outParameters, int magicCode) {
        // A null argument is silently ignored here; unlike reportEnd, nothing is logged.
        if (outParameters != null) {
            // vuuid is derived from the sender's sourceUid and goes into the receive report on
            // both branches.
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            // castType 1 is logged as url and 2 as mirror; any other value reaches neither branch
            // and sends nothing.
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportCastReceiver url " + outParameters.mimeType);
                CloudDataReport.getInstance().reportUrlCastReceive(outParameters, vuuid, magicCode);
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportCastReceiver mirror " + outParameters.mimeType);
                // Stays empty for a non-cloud mirror, or when PublicCastClient has no entrance.
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                // magicCode is forwarded unchanged, as on the URL branch.
                CloudDataReport.getInstance().reportMirrorCastReceive(outParameters, vuuid, roomID, magicCode);
            }
        }
    }

    /**
     * 图片投屏成功上报
     */
    public static void reportPhotoSuccess(OutParameters outParameters) {
        if (outParameters != null) {
            // vuuid is used only by the mirror branch; the URL report gets an empty resolution
            // string.
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportPhotoSuccess url " + outParameters.mimeType);
                CloudDataReport.getInstance().reportUrlSuccess(outParameters, "");
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportPhotoSuccess mirror " + outParameters.mimeType);
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                // Passes -1 in the slot where the audio and video variants pass
                // PreferenceStore.getEffectiveFps(), with an empty resolution.
                CloudDataReport.getInstance().reportMirrorSuccess(outParameters, -1,
                        "", vuuid, roomID);
            }
        }
    }

    /**
     * 图片投屏失败上报
     */
    public static void reportPhotoFailed(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportPhotoFailed url " + outParameters.mimeType);
                // Fixed error code with null occurred time and null properties.
                CloudDataReport.getInstance().reportUrlFailed(outParameters, "100103200", null, null);
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportPhotoFailed mirror " + outParameters.mimeType);
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                // Fixed error code, -1 fps and null occurred time.
                CloudDataReport.getInstance().reportMirrorFailed(outParameters, -1,
                        "100102200", null, vuuid, roomID);
            }
        }
    }

    /**
     * 图片投屏结束上报
     */
    public static void reportPhotoEnd(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            // Stop reason and detail are looked up by sessionID before branching, so whichever
            // branch runs reports the same values.
            int stopReason = StatusDispatcher.getInstance().getStopReason(outParameters.sessionID);
            int stopDetail = StatusDispatcher.getInstance().getStopDetail(outParameters.sessionID);
            // The else below catches every castType other than 1, not just 2, so here an unknown
            // type still produces a mirror end report.
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportPhotoEnd url " + outParameters.mimeType);
                // Duration, cast time, resolution switches, suspend/resume count and closeType are
                // all -1.
                CloudDataReport.getInstance().reportUrlEnd(outParameters, -1L,
                        -1L, stopReason, stopDetail,
                        -1, -1,
                        -1);
            } else {
                SinkLog.i(TAG, "reportPhotoEnd mirror " + outParameters.mimeType);
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                // Rates, duration and cast time are -1 and the code rate string is empty; only the
                // stop data, vuuid and roomID carry real values.
                CloudDataReport.getInstance().reportMirrorEnd(outParameters, -1,
                        -1, "",
                        -1L, -1L,
                        stopReason, stopDetail, vuuid, roomID);
            }
        }

    }

    /**
     * 音频镜像/音频推送 播放成功上报
     */
    public static void reportAudioSuccess(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportAudioSuccess url " + outParameters.mimeType);
                // Audio has no resolution, so an empty string is sent.
                CloudDataReport.getInstance().reportUrlSuccess(outParameters, "");
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportAudioSuccess mirror " + outParameters.mimeType);
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                // The stored effective fps is sent even for audio, the same value the video report
                // uses.
                CloudDataReport.getInstance().reportMirrorSuccess(outParameters, PreferenceStore.getEffectiveFps(),
                        "", vuuid, roomID);
            }
        }
    }

    /**
     * 音频镜像/音频推送 播放失败上报
     */
    public static void reportAudioFailed(OutParameters outParameters, String errorCode, String occurredTime) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportAudioFailed url " + outParameters.mimeType);
                // errorCode and occurredTime pass through as given; properties is always null for
                // audio.
                CloudDataReport.getInstance().reportUrlFailed(outParameters, errorCode, occurredTime, null);
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportAudioFailed mirror " + outParameters.mimeType);
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                // Same fps source as reportAudioSuccess, plus the caller's error code and time.
                CloudDataReport.getInstance().reportMirrorFailed(outParameters, PreferenceStore.getEffectiveFps(), errorCode, occurredTime, vuuid, roomID);
            }
        }

    }

    /**
     * 音频镜像/音频推送 停止时上报
     */
    public static void reportAudioEnd(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            int stopReason = StatusDispatcher.getInstance().getStopReason(outParameters.sessionID);
            int stopDetail = StatusDispatcher.getInstance().getStopDetail(outParameters.sessionID);
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportAudioEnd url " + outParameters.mimeType);
                // Duration and cast time are 0 here, where photo end sends -1; the counters and
                // closeType are -1.
                CloudDataReport.getInstance().reportUrlEnd(outParameters, 0L,
                        0L, stopReason,
                        stopDetail, -1,
                        -1, -1);
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportAudioEnd mirror " + outParameters.mimeType);
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                // Same placeholder values as the photo mirror end; only stop data, vuuid and
                // roomID vary.
                CloudDataReport.getInstance().reportMirrorEnd(outParameters, -1,
                        -1, "",
                        -1L, -1L,
                        stopReason, stopDetail, vuuid, roomID);
            }
        }

    }

    /**
     * 屏幕镜像/视频推送 投屏成功时的统一上报
     *
     * @param width         视频源分辨率宽
     * @param height        视频源分辨率高
     */
    public static void reportVideoSuccess(OutParameters outParameters, int width, int height) {

        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportVideoSuccess url " + outParameters.mimeType);
                // Resolution is encoded as width*height, e.g. 1920 and 1080 become "1920*1080";
                // nothing is checked, so 0 and 0 give "0*0".
                CloudDataReport.getInstance().reportUrlSuccess(outParameters, width + "*" + height);
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportVideoSuccess mirror " + outParameters.mimeType);
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                CloudDataReport.getInstance().reportMirrorSuccess(outParameters, PreferenceStore.getEffectiveFps(),
                        width + "*" + height, vuuid, roomID);
                // ConferenceManager is told only after the cloud report, and only for mirror
                // casts, not URL pushes.
                ConferenceManager.getInstance().onMirrorVideoSuccess(outParameters);
            }
        }
    }


    /**
     * 屏幕镜像/视频推送 投屏失败时的统一上报
     */
    public static void reportVideoFailed(OutParameters outParameters, String errorCode, String occurredTime, String properties) {

        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportVideoFailed url " + outParameters.mimeType);
                // properties reaches only the URL report; the mirror call has no parameter for it.
                CloudDataReport.getInstance().reportUrlFailed(outParameters, errorCode, occurredTime,
                        properties);
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportVideoFailed mirror " + outParameters.mimeType);
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                // The fps comes from PreferenceStore rather than from the caller.
                CloudDataReport.getInstance().reportMirrorFailed(outParameters, PreferenceStore.getEffectiveFps(),
                        errorCode, occurredTime, vuuid, roomID);
            }
        }
    }

    /**
     * 屏幕镜像/视频推送 投屏结束时的统一上报
     */
    public static void reportVideoEnd(OutParameters outParameters, int averageCodeRate,
                                      int averageFrameRate, String videoCodeRate, long videoDuration,
                                      long castTime, int closeType) {
        // Delegates with -1 for resolutionSwitchTimes and suspendResumeTimes, so the nine-argument
        // form always receives a defined value for both.
        reportVideoEnd(outParameters, averageCodeRate, averageFrameRate, videoCodeRate, videoDuration, castTime, -1, -1, closeType);
    }

    /**
     * 屏幕镜像/视频推送 投屏结束时的统一上报
     */
    public static void reportVideoEnd(OutParameters outParameters, int averageCodeRate,
                                      int averageFrameRate, String videoCodeRate, long videoDuration,
                                      long castTime, int resolutionSwitchTimes, int suspendResumeTimes, int closeType) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            // Read once per call from StatusDispatcher using sessionID; both branches use the same
            // pair.
            int stopReason = StatusDispatcher.getInstance().getStopReason(outParameters.sessionID);
            int stopDetail = StatusDispatcher.getInstance().getStopDetail(outParameters.sessionID);

            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportVideoEnd url " + outParameters.mimeType);
                // URL end ignores averageCodeRate, averageFrameRate and videoCodeRate; it receives
                // duration, cast time, stop data, both counters and closeType.
                CloudDataReport.getInstance().reportUrlEnd(outParameters, videoDuration,
                        castTime, stopReason, stopDetail, resolutionSwitchTimes,
                        suspendResumeTimes, closeType);
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportVideoEnd mirror " + outParameters.mimeType);
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                // Mirror end ignores the two counters and closeType, but takes all three rate
                // values.
                CloudDataReport.getInstance().reportMirrorEnd(outParameters, averageCodeRate, averageFrameRate,
                        videoCodeRate, videoDuration, castTime, stopReason, stopDetail,
                        vuuid, roomID);
                // Runs after the cloud end report, mirroring the success path's call to
                // onMirrorVideoSuccess.
                ConferenceManager.getInstance().onMirrorVideoEnd(outParameters);
            }
        }

    }



    /**
     * 播放器分发时上报
     */
    public static void reportPlayerDispatch(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportPlayerDispatch url " + outParameters.mimeType);
                // The URL dispatch report takes only the parameters; vuuid is computed but used
                // only by the mirror branch.
                CloudDataReport.getInstance().reportUrlPlayerDispatch(outParameters);
            } else if (outParameters.castType == 2) {
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                SinkLog.i(TAG, "reportPlayerDispatch mirror " + outParameters.mimeType);
                CloudDataReport.getInstance().reportMirrorPlayerDispatch(outParameters, vuuid, roomID);
            }
        }
    }

    public static void reportPlayerInit(OutParameters outParameters) {
        if (outParameters != null) {
            String vuuid = SinkUtils.getVuuid(outParameters.sourceUid);
            if (outParameters.castType == 1) {
                SinkLog.i(TAG, "reportPlayerInit url " + outParameters.mimeType);
                // As with dispatch, vuuid and roomID matter only for the mirror report.
                CloudDataReport.getInstance().reportUrlPlayerInit(outParameters);
            } else if (outParameters.castType == 2) {
                SinkLog.i(TAG, "reportPlayerInit mirror " + outParameters.mimeType);
                String roomID = "";
                if (SinkUtils.isCloudMirror(outParameters)) {
                    CloudMirrorEntrance entrance = PublicCastClient.getInstance().getCloudMirrorEntrance();
                    if (entrance != null) {
                        roomID = entrance.getRoomID();
                    }
                }
                CloudDataReport.getInstance().reportMirrorPlayerInit(outParameters, vuuid, roomID);
            }
        }
    }

    /**
     * 统计错误日志
     */
    public static void reportError(OutParameters parameters, String extra) {
        if (parameters != null) {
            // Only urlID is forwarded along with extra; castType and mimeType play no part, so an
            // error is sent for any kind of cast.
            String urlId = parameters.urlID;
            SinkErrorLog.getInstance().reportError(extra, urlId);
        }
    }
}
