/*
 * Holds one cast event's data as public mutable fields, plus nested holders for stop, size, error
 * and start details, with int code sets for event types and stop reasons. The TYPE_ and STOP_ sets
 * overlap in value, so a code only has meaning next to the set it is compared with. The nested
 * holder fields start null and must be given an instance before their fields are written.
 */
package com.hpplay.sdk.sink.api;

/**
 * 投屏埋点信息
 */
public class CastInfo {
    public static final int TYPE_START = 100;
    public static final int TYPE_CAST = 101;
    public static final int TYPE_STOP = 102;
    public static final int TYPE_SIZE_CHANGED = 103;
    public static final int TYPE_ONPREPARED = 104;

    /**
     * Declared out of numeric order: the ad variant 105 comes after this 106, and 106 is also
     * STOP_BY_BACKKEY_IN_AD.
     */
    public static final int TYPE_PREPARE_ASYNC = 106;
    public static final int TYPE_AD_PREPARE_ASYNC = 105;
    public static final int TYPE_ONERROR = 107;
    public static final int TYPE_ONCOMPLETION = 108;

    public static final int STOP_NORMAL = 1;
    public static final int STOP_TIMEOUT = 2;
    public static final int STOP_ERROR = 3;
    /**
     * Stop reasons jump from 3 to 101 here, and each stop code from 101 to 111 equals some TYPE_
     * code; for example, 107 is both STOP_BY_PREEMPT and TYPE_ONERROR.
     */
    public static final int STOP_PREEMPTED = 101;
    public static final int STOP_REMOTE_CONTROL = 102;
    public static final int TYPE_BRIDGE_STOP = 114;
    public static final int STOP_USER_EXIT = 103;
    public static final int STOP_BY_SERVER = 104;
    public static final int STOP_AD_EXIT = 115;
    public static final int STOP_BY_BACKKEY_IN_AD = 106;
    public static final int STOP_BY_PREEMPT = 107;
    public static final int STOP_BY_PLAYER_ERROR = 108;
    public static final int STOP_BY_PLAYER_COMPLETE = 109;
    public static final int STOP_BY_OTHER_ACTIVITY = 110;
    public static final int STOP_BY_INTERNAL_CHANGE = 111;
    /**
     * Except for 112, these repeat stop codes: TYPE_PLAYER_LAG equals STOP_BY_PLAYER_COMPLETE, and
     * TYPE_SDK_LOADING_COMPLETE equals STOP_LICENSE_ERROR below.
     */
    public static final int TYPE_PLAYER_LAG = 109;
    public static final int TYPE_PREPARE_POST_SDK = 110;
    public static final int TYPE_PULL_POST_SDK = 111;
    public static final int TYPE_SDK_LOADING_START = 112;
    public static final int TYPE_SDK_LOADING_COMPLETE = 113;

    /**
     * The before-play variants, 116 to 121, are declared out of order; scan the whole class for a
     * free number before adding a code.
     */
    public static final int STOP_LICENSE_ERROR = 113;
    public static final int STOP_ERROR_BEFORE_PLAY = 118;
    public static final int STOP_NORMAL_BEFORE_PLAY = 116;
    public static final int STOP_TIMEOUT_BEFORE_PLAY = 117;
    public static final int STOP_PREEMPTED_BEFORE_PLAY = 119;
    public static final int STOP_REMOTE_CONTROL_BEFORE_PLAY = 120;
    public static final int STOP_OTHER_ACTIVITY_BEFORE_PLAY = 121;
    public static final int STOP_URL_EXPIRED = 122;//url链接过期
    public static final int STOP_AUTH_FAILED = 123;//鉴权失败
    public static final int STOP_IGNORE_CAST = 124;
    public static final int STOP_REDIRECT_TO_OTHER_APP = 125;
    public static final int STOP_BY_CAST_CONTROL = 126;// 投屏管控的投屏停止播放

    public static final int STOP_BY_FACE_DETECT = 127;//关闭人脸识别

    public static final int STOP_BY_HOTEL_KEY_EVENT = 128;  // 酒店的按钮事件
    public static final int STOP_BY_HOTEL_EXPERIENCE_COMPLETE = 129;  // 酒店的体验完成事件

    //停止码细分
    public static final int STOP_DETAIL_NETWORK_NO = 400;// 镜像 没网络


    //----------------------------标识符----------------------------
    public int castType;
    public String sdkVersion;
    public int protocol;
    public String key;
    @Deprecated
    public String sourceKey;
    public String clientID;
    public int mimeType;// 媒体类型
    public String postInfo;
    public StopInfo stopInfo;
    public SizeInfo sizeInfo;
    public int infoType;
    public StartInfo startInfo;
    public String url;
    public String castingIp;
    public ErrorInfo errorInfo;
    public long castDuration;
    public long castCost;
    public double startPosition;
    public String sourceUid;
    public String sourceAppid;
    public String sourceManufacture;
    public String mediaTitle;
    public String mediaArtist;
    public String mediaAlbum;
    public String mediaAlbumUrl;
    public int audioSessionId;

    //-------------------------内部使用数据-------------------------
    public boolean handleInside = true;
    /**
     * -1 lies outside the device type codes in IAPI (100 to 106 and 200), so it never equals one
     * of them until assigned.
     */
    public int sourceDeviceType = -1;


    public static class StopInfo {
        public int stopReason;
        public int stopDetail;
    }

    public static class ErrorInfo {
        /**
         * Not final, unlike the outer constants, so these are shared class variables: an
         * assignment anywhere changes them for every reader, and they cannot be used as switch
         * case labels.
         */
        public static int START_ERROR = 0;
        public static int PLAY_ERROR = 1;
        public int type;
        public String errorCode;
        public String errorType;
    }

    public static class SizeInfo {
        public int width;
        public int height;
    }

    public static class StartInfo {
        public int type;
        public int frameRate;
        public int bitRate;
        public int width;
        public int height;
    }
}
