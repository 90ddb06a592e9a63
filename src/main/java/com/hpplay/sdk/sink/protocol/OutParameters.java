/*
 * Carries everything known about one cast request on the sink side: source device details, the
 * media URL or drama playlist, playback position, audio and decoder settings. An object crosses
 * process boundaries in two ways: as a Bundle through toBundle and toOutParameters(Bundle), which
 * use the same key names, or by key, where toCustomJson emits the URL-encoded getKey value under
 * keySession and toOutParameters(Intent) decodes it and looks the object up in Session's
 * sourceMap. getKey, getKeyWithoutUri and covertSessionID share one key format, and getPlayUrl
 * picks the URL to play from iqiyiUrl, the drama list or url.
 */
package com.hpplay.sdk.sink.protocol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class OutParameters implements Cloneable {
    private static final String TAG = "OutParameters";

    public static final int TIME_UNIT_MILLISECONDS = 1;
    public static final int TIME_UNIT_SECONDS = 2;
    public static final int AUDIO_SAMPLE_RATE_44100 = 44100;
    public static final int AUDIO_SAMPLE_RATE_48000 = 48000;

    /**
     * Separator between key parts; any dash inside sessionID is first replaced by REPLACE_SPLIT so
     * that covertSessionID can split a key on dashes and restore the original ID.
     */
    private static final String SPLIT_SESSION = "-";
    private static final String REPLACE_SPLIT = "@lb#";

    public int what;

    public String deviceName;
    public String regType;
    public String localIp;
    public int port;
    public int plugin;
    public String sessionID;
    public String realSessionID;
    public int castType;
    public String url;
    public DramaInfo[] urls;
    public String dramaID;
    public long limitTime;
    public String userAgent;
    @Deprecated
    public byte[] header;
    public String urlID;
    public double position;
    public int positionUnit;
    public int mimeType;
    public int extra;
    public int protocol;
    public byte[] sourceInfo;
    @Deprecated
    public byte[] sourceClientInfo;
    @Deprecated
    public byte[] sourceDeviceInfo;
    public String sourceChannel;
    public String lelinkVer;
    public String sourceSDKVersion;
    public String sourceAPPVersion;
    public String sourceDeviceName;
    public String sourceDeviceModel;
    public String sourceID;
    public String sourceUid;
    public String sourceHID;
    public String sourceOSVersion;
    public String sourceMac;
    public String sourceIp;
    public String sinkIp;
    public String dlnaName;
    public String pinCode;
    public int stopReason = -1;
    public int stopDetail = -1;
    public int sourceDeviceType;


    public String iqiyiUrl;

    public int audioSessionId;
    public int volume;


    public int audioSampleRate = AUDIO_SAMPLE_RATE_44100;
    public int audioChannels;
    public int videoDecoder;
    public int frameHandleType;
    public int castHandleType;
    public boolean handleInside;

    public boolean isAD;
    public boolean isPauseAD;
    public float playSpeed;
    public int playDuration = -1;

    public int headduration;
    public int tailduration;
    public int period;


    public int playerChoice;
    public int audiotrackIndex;

    public String mediaTitle;
    public String mediaArtist;
    public String mediaAlbum;
    public byte[] mediaAssets;
    public String mediaAlbumArtURI;
    public boolean isMultiMirror;
    public int redirectAfterAd;
    public String redirectAfterPlayComplete;
    public Map<String, String> headers;
    public int vodType;
    public MultiSession multiSession;
    /**
     * A null bundle yields constructor defaults; otherwise each carried field is overwritten, so
     * an absent key leaves Bundle defaults such as 0, null or false instead, e.g. what becomes 0
     * rather than -1. Fields without a key, like iqiyiUrl, headers, limitTime or sinkIp, keep
     * constructor values.
     */
    public static OutParameters toOutParameters(Bundle bundle) {
        OutParameters outParameters = new OutParameters();
        if (bundle == null) {
            return outParameters;
        }
        try {
            //需要重新设置classloader，否则表面是bundle取不出自定义类
            bundle.setClassLoader(DramaInfo.class.getClassLoader());
        } catch (Exception e) {
            SinkLog.w(TAG, "toOutParameters setClassLoader:" + e);
        }
        outParameters.what = bundle.getInt("what");
        outParameters.port = bundle.getInt("port");
        outParameters.deviceName = bundle.getString("deviceName");
        outParameters.regType = bundle.getString("regType");
        outParameters.localIp = bundle.getString("localIp");
        outParameters.sessionID = bundle.getString("sessionID");
        outParameters.realSessionID = bundle.getString("realSessionID");
        outParameters.castType = bundle.getInt("castType");
        outParameters.url = bundle.getString("url");
        // An absent or empty array leaves urls null; each element is cast to DramaInfo, which
        // relies on the class loader set above to unparcel.
        Parcelable[] list = bundle.getParcelableArray("urls");
        if (list != null && list.length > 0) {
            outParameters.urls = new DramaInfo[list.length];
            for (int i = 0; i < list.length; i++) {
                outParameters.urls[i] = (DramaInfo) list[i];
            }
        }
        outParameters.dramaID = bundle.getString("dramaID");
        outParameters.userAgent = bundle.getString("userAgent");
        // toBundle stores a null header as an empty string, and getBytes turns empty back into
        // null, so null survives the round trip; both sides use the platform default charset.
        outParameters.header = getBytes(bundle.getString("header"));
        outParameters.urlID = bundle.getString("urlID");
        outParameters.position = bundle.getDouble("position");
        outParameters.positionUnit = bundle.getInt("positionUnit");
        outParameters.mimeType = bundle.getInt("mimeType");
        outParameters.extra = bundle.getInt("extra");
        outParameters.protocol = bundle.getInt("protocol");
        outParameters.plugin = bundle.getInt("plugin");
        outParameters.lelinkVer = bundle.getString("lelinkVer");
        outParameters.sourceChannel = bundle.getString("sourceChannel");
        outParameters.sourceUid = bundle.getString("sourceUid");
        outParameters.sourceSDKVersion = bundle.getString("sourceSDKVersion");
        outParameters.sourceAPPVersion = bundle.getString("sourceAPPVersion");
        outParameters.sourceDeviceName = bundle.getString("sourceDeviceName");
        outParameters.sourceDeviceModel = bundle.getString("sourceDeviceModel");
        outParameters.sourceID = bundle.getString("sourceID");
        outParameters.sourceHID = bundle.getString("sourceHID");
        outParameters.sourceOSVersion = bundle.getString("sourceOSVersion");
        outParameters.sourceMac = bundle.getString("sourceMac");
        outParameters.sourceIp = bundle.getString("sourceIp");
        outParameters.sourceDeviceType = bundle.getInt("sourceDeviceType");
        outParameters.playerChoice = bundle.getInt("playerChoice");
        outParameters.handleInside = bundle.getBoolean("handleInside");
        outParameters.castHandleType = bundle.getInt("castHandleType");
        outParameters.frameHandleType = bundle.getInt("frameHandleType");
        outParameters.mediaTitle = bundle.getString("mediaTitle");
        outParameters.mediaArtist = bundle.getString("mediaArtist");
        outParameters.mediaAlbum = bundle.getString("mediaAlbum");
        outParameters.mediaAlbumArtURI = bundle.getString("mediaAlbumArtURI");
        outParameters.playSpeed = bundle.getFloat("playSpeed");
        outParameters.playDuration = bundle.getInt("playDuration");
        outParameters.videoDecoder = bundle.getInt("videoDecoder");
        outParameters.redirectAfterAd = bundle.getInt("redirectAfterAd");
        outParameters.vodType = bundle.getInt("vodType");
        outParameters.redirectAfterPlayComplete = bundle.getString("redirectAfterPlayComplete");
        return outParameters;
    }

    private static byte[] getBytes(String str) {
        if (!TextUtils.isEmpty(str)) {
            return str.getBytes();
        }
        return null;
    }

    /**
     * Writes the same keys toOutParameters(Bundle) reads; the urls array is stored as Parcelables,
     * so DramaInfo's parcel format applies.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt("what", what);
        b.putInt("port", port);
        b.putString("deviceName", deviceName);
        b.putString("regType", regType);
        b.putString("localIp", localIp);
        b.putString("sessionID", sessionID);
        b.putString("realSessionID", realSessionID);
        b.putInt("castType", castType);
        b.putString("url", url);
        b.putParcelableArray("urls", urls);
        b.putString("dramaID", dramaID);
        b.putString("userAgent", userAgent);
        b.putString("header", header == null ? "" : new String(header));
        b.putString("urlID", urlID);
        b.putDouble("position", position);
        b.putInt("positionUnit", positionUnit);
        b.putInt("mimeType", mimeType);
        b.putInt("extra", extra);
        b.putInt("protocol", protocol);
        b.putInt("plugin", plugin);
        b.putString("sourceChannel", sourceChannel);
        b.putString("sourceUid", sourceUid);
        b.putString("sourceSDKVersion", sourceSDKVersion);
        b.putString("sourceAPPVersion", sourceAPPVersion);
        b.putString("sourceDeviceName", sourceDeviceName);
        b.putString("sourceDeviceModel", sourceDeviceModel);
        b.putString("sourceID", sourceID);
        b.putString("sourceHID", sourceHID);
        b.putString("sourceOSVersion", sourceOSVersion);
        b.putString("sourceMac", sourceMac);
        b.putString("sourceIp", sourceIp);
        b.putInt("sourceDeviceType", sourceDeviceType);
        b.putInt("playerChoice", playerChoice);
        b.putString("lelinkVer", lelinkVer);
        b.putBoolean("handleInside", handleInside);
        b.putInt("castHandleType", castHandleType);
        b.putInt("frameHandleType", frameHandleType);
        b.putString("mediaTitle", mediaTitle);
        b.putString("mediaArtist", mediaArtist);
        b.putString("mediaAlbum", mediaAlbum);
        b.putString("mediaAlbumArtURI", mediaAlbumArtURI);
        b.putFloat("playSpeed", playSpeed);
        b.putInt("playDuration", playDuration);
        b.putInt("videoDecoder", videoDecoder);
        b.putInt("redirectAfterAd", redirectAfterAd);
        b.putInt("vodType", vodType);
        b.putString("redirectAfterPlayComplete", redirectAfterPlayComplete);
        return b;
    }

    /**
     * Expects the keySession extra written URL-encoded by toCustomJson; if it is missing, decoding
     * null throws, the error is logged and null is used as the lookup key. The result is whatever
     * sourceMap.get returns for that key.
     */
    public static OutParameters toOutParameters(Intent intent) {
        String key = intent.getStringExtra("keySession");
        try {
            key = URLDecoder.decode(key, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "toOutParameters key " + key);
        OutParameters outParameters = Session.getInstance().sourceMap.get(key);
        SinkLog.i(TAG, "toOutParameters out: " + outParameters);
        return outParameters;
    }

    /**
     * Sets sentinel defaults (-1 for unknown numbers, empty strings for text) and positions in
     * seconds; videoDecoder is read from the stored video_decode preference, so every construction
     * reads the preference store.
     */
    public OutParameters() {
        what = -1;
        deviceName = "";
        dlnaName = "";
        regType = "";
        localIp = "";
        sessionID = "";
        realSessionID = "";
        castType = -1;
        url = "";
        dramaID = "";
        iqiyiUrl = "";
        userAgent = "";
        headers = null;
        urlID = "";
        position = -1;
        positionUnit = TIME_UNIT_SECONDS;
        mimeType = -1;
        extra = -1;
        protocol = -1;
        lelinkVer = "";
        pinCode = "";
        stopReason = -1;
        stopDetail = -1;
        sourceChannel = "";
        sourceUid = "";
        sourceHID = "";
        sourceSDKVersion = "";
        sourceAPPVersion = "";
        sourceDeviceName = "";
        sourceDeviceModel = "";
        sourceID = "";
        sourceOSVersion = "";
        sourceMac = "";
        sourceIp = "";
        sinkIp = "";
        sourceDeviceType = -1;
        audioSessionId = -1;
        audioSampleRate = AUDIO_SAMPLE_RATE_44100;
        audioChannels = -1;
        playerChoice = 0;
        isAD = false;
        isPauseAD = false;
        redirectAfterAd = 0;
        redirectAfterPlayComplete = "";
        playSpeed = 0.0f;
        handleInside = true;
        volume = -1;
        audiotrackIndex = -1;
        frameHandleType = -1;
        castHandleType = -1;
        videoDecoder = Preference.getInstance().getInt("video_decode", 0);
        isMultiMirror = false;
        playDuration = -1;
        vodType = -1;
    }

    /**
     * Shallow copy: urls, header, sourceInfo, headers and multiSession are shared with the
     * original, and on failure the same instance is returned instead of a copy.
     */
    @Override
    public OutParameters clone() {
        try {
            return (OutParameters) super.clone();
        } catch (Exception e) {
            SinkLog.w(TAG, "clone failed", e);
        }
        return this;
    }

    /**
     * Strips one pair of surrounding double quotes, e.g. "Agent/1.0" becomes Agent/1.0; values
     * quoted on one side only are left alone.
     */
    public void postProcess() {
        if (!TextUtils.isEmpty(userAgent) && userAgent.startsWith("\"") && userAgent.endsWith("\"")) {
            userAgent = userAgent.substring(1, userAgent.length() - 1);
        }
    }


    /**
     * key是唯一标注 sessionID-castType-mimeType-urlID
     */
    public String getKey() {
        // An empty sessionID gives an empty key. Example: sessionID a-b, castType 1, mimeType 102,
        // urlID u1 give a@lb#b-1-102-u1; a null urlID appends the text null.
        if (TextUtils.isEmpty(sessionID)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(sessionID.replace(SPLIT_SESSION, REPLACE_SPLIT));
        sb.append(SPLIT_SESSION);
        sb.append(castType);
        sb.append(SPLIT_SESSION);
        sb.append(mimeType);
        sb.append(SPLIT_SESSION);
        sb.append(urlID);
        return sb.toString();
    }

    /**
     * Same as getKey without urlID but keeping the trailing dash, so a@lb#b-1-102- is a prefix of
     * every getKey result for that session, cast type and MIME type.
     */
    public String getKeyWithoutUri() {
        if (TextUtils.isEmpty(sessionID)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(sessionID.replace(SPLIT_SESSION, REPLACE_SPLIT));
        sb.append(SPLIT_SESSION);
        sb.append(castType);
        sb.append(SPLIT_SESSION);
        sb.append(mimeType);
        sb.append(SPLIT_SESSION);
        return sb.toString();
    }

    /**
     * @return 当前key加上本对象的hashCode
     */
    public String getSubSession() {
        // The hashCode is Object's identity hash here, so two objects with equal keys, including a
        // clone, normally get different sub-session strings.
        return getKey() + ":" + hashCode();
    }

    /**
     * Looks raw up as a stored key first and returns that object's sessionID; otherwise applies
     * the key format: text without a dash is returned as is, and for a@lb#b-1-102-u1 the first
     * part a@lb#b is restored to a-b. A key that starts with a dash yields an empty string.
     */
    public static String covertSessionID(String raw) {
        OutParameters out = Session.getInstance().sourceMap.get(raw);
        if (out != null) {
            return out.sessionID;
        }

        SinkLog.i(TAG, "covertSessionID by rule");
        if (!raw.contains(SPLIT_SESSION)) {
            return raw;
        }
        String[] raws = raw.split(SPLIT_SESSION);
        if (raws[0] != null) {
            String sessionID = raws[0];
            return !TextUtils.isEmpty(sessionID) && sessionID.contains(REPLACE_SPLIT) ?
                    sessionID.replace(REPLACE_SPLIT, SPLIT_SESSION) : sessionID;
        }
        return "";
    }

    // 去掉缓存前缀，返回其中内嵌的http地址
    private static String getRealUrl(String url) {
        if (!TextUtils.isEmpty(url) && (url.contains("http://") || url.contains("https://"))
                && (url.startsWith("__BUMediaCache___") || url.startsWith("__GDTMediaCache___")
                || url.startsWith("__TMEMediaCache___") || url.startsWith("__LBMediaCache___")
                || url.startsWith("BUMediaCache") || url.startsWith("GDTMediaCache")
                || url.startsWith("TMEMediaCache") || url.startsWith("LBMediaCache")
                || url.startsWith("jdshavhttp") || url.startsWith("defini"))) {
            int index = url.indexOf("http");
            return url.substring(index);
        } else {
            return url;
        }
    }

    /**
     * Appends one field as a JSON-like object with key, value and type members, followed by a
     * trailing comma; null fields are skipped. With encode set, mediaTitle goes through
     * Utils.string2Json and all other fields are URL-encoded, falling back to the raw text if that
     * throws.
     */
    private void append(StringBuilder out, Field f, String type, boolean encode) throws IllegalAccessException {
        Object obj = f.get(this);
        if (obj == null) {
            SinkLog.i(TAG, "ignore null field: " + f.getName());
            return;
        }
        String content = obj.toString();
        if (encode) {
            try {
                if ("mediaTitle".equals(f.getName())) {
                    content = Utils.string2Json(content);
                } else {
                    content = URLEncoder.encode(content, "utf-8");
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                content = obj.toString();
            }
        }
        out.append("{");
        out.append("\"key\":\"").append(f.getName()).append("\",");
        out.append("\"value\":\"").append(content).append("\",");
        out.append("\"type\":\"").append(type).append("\"");
        out.append("},");
    }

    /**
     * Emits only the session key, URL-encoded, under the keySession name that
     * toOutParameters(Intent) reads; e.g. a@lb#b-1-102-u1 becomes a%40lb%23b-1-102-u1. An empty
     * sessionID gives an empty value.
     */
    public String toCustomJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", "keySession");
            json.put("value", URLEncoder.encode(getKey(), "utf-8"));
            json.put("type", "String");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return json.toString();
    }

    /**
     * Picks the URL in order: a non-empty iqiyiUrl, then the drama list, then url, each passed
     * through getRealUrl; dramaID is updated as a side effect when the list is used.
     */
    public String getPlayUrl() {
        try {
            if (iqiyiUrl != null && iqiyiUrl.length() > 0) {
                return getRealUrl(iqiyiUrl);
            }
            if (urls != null && urls.length > 0) {
                // With no dramaID the first entry of the first drama is played and its id becomes
                // dramaID.
                if (TextUtils.isEmpty(dramaID)) {
                    dramaID = urls[0].urls[0].id;
                    return getRealUrl(urls[0].urls[0].getUrl());
                } else {
                    // Searches all dramas for the entry whose id equals dramaID; if none matches,
                    // falls back to the first entry and overwrites dramaID with its id.
                    for (DramaInfo dramaInfo : urls) {
                        if (dramaInfo.urls != null && dramaInfo.urls.length > 0) {
                            for (DramaInfo.UrlBean urlBean : dramaInfo.urls) {
                                if (TextUtils.equals(dramaID, urlBean.id)) {
                                    return getRealUrl(urlBean.getUrl());
                                }
                            }
                        }
                    }
                    dramaID = urls[0].urls[0].id;
                    return getRealUrl(urls[0].urls[0].getUrl());
                }
            }
        } catch (Exception e) {
            // Any exception while reading the list, such as a first drama with no entries, is
            // logged and the plain url is used instead.
            SinkLog.w(TAG, e);
        }
        return getRealUrl(url);
    }

    public String getDramaId() {
        return dramaID;
    }

    public void setIqiyiUrl(String iqiyiUrl) {
        this.iqiyiUrl = iqiyiUrl;
    }

    public String getIqiyiUrl() {
        return iqiyiUrl;
    }

    /**
     * Prefixes the key so log lines can be matched to a session; Object.toString at the end adds
     * the class name and identity hash.
     */
    @Override
    public String toString() {
        return "OutParameters:" + getKey() + "{" +
                Utils.obj2String(this) + "}"
                + super.toString();
    }
}
