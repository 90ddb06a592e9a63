/*
 * Finds the video decoders of the device and groups them by MIME type with their largest
 * resolution. The constructor reads a configured codec list, scans MediaCodecList into
 * allDecoders, then uses the configured list only if the scan found nothing, and finally sorts the
 * entries into AVC, HEVC, VP8 and VP9 lists. For each of those types it keeps a maximum size that
 * is raised to at least 1920x1080. getDecodersByType and getMaxResolution hand out the internal
 * lists and arrays for these four MIME types and null for any other type. getDecoderInfoJson turns
 * allDecoders into a JSON array.
 */
package com.hpplay.sdk.sink.util.codec;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;

import com.hpplay.common.utils.codec.CodecBean;
import com.hpplay.common.utils.codec.CodecCheck;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DecoderCapabilities {
    public static final String AVC_MIME = "video/avc";
    public static final String HEVC_MIME = "video/hevc";
    public static final String VP8_MIME = "video/x-vnd.on2.vp8";
    public static final String VP9_MIME = "video/x-vnd.on2.vp9";
    private final String tag = "Decoder";
    /**
     * Set once in the constructor; read again by applyConfiguredResolution when the device is
     * below Lollipop.
     */
    private List<CodecBean> codecBeans = null;

    private List<CodecInfo> allDecoders = new ArrayList<>();
    private List<CodecInfo> avcDecoders = new ArrayList<>();
    private List<CodecInfo> hevcDecoders = new ArrayList<>();
    private List<CodecInfo> vp8Decoders = new ArrayList<>();
    private List<CodecInfo> vp9Decoders = new ArrayList<>();

    /**
     * Each array holds {width, height}; it stays {0, 0} when no decoder of that type reports a
     * width above 0.
     */
    private int[] avcMaxSize = new int[2];
    private int[] hevcMaxSize = new int[2];
    private int[] vp8MaxSize = new int[2];
    private int[] vp9MaxSize = new int[2];

    /**
     * The order is required: buildDecoderList returns early when allDecoders is already filled, so
     * the system scan must come first, and classification must come last to see the final list.
     */
    public DecoderCapabilities() {
        codecBeans = new CodecCheck().getCodecList();
        collectSystemDecoders();
        buildDecoderList();
        classifyDecoders();
    }

    private void buildDecoderList() {
        // The configured list is only a fallback for when the system scan added nothing.
        if (!allDecoders.isEmpty()) {
            SinkLog.i(tag, "syncDecoder ignore 1");
            return;
        }
        if (codecBeans == null || codecBeans.isEmpty()) {
            SinkLog.i(tag, "syncDecoder ignore 2");
            return;
        }
        for (CodecBean decoder : codecBeans) {
            CodecInfo codecInfo = new CodecInfo();
            codecInfo.name = decoder.name;
            codecInfo.type = decoder.type;
            // When the resolution string cannot be parsed, the entry is still added without its
            // dimensions being set here.
            int[] res = parseResolution(decoder.resolution);
            if (res != null) {
                codecInfo.maxWidth = res[0];
                codecInfo.maxHeight = res[1];
            }
            allDecoders.add(codecInfo);
        }
    }

    /**
     * Separators are tried in the order "x", "X", "*": "3840x2160" gives {3840, 2160} and
     * "1920*1080" gives {1920, 1080}. A string without a separator, or one that splits into a
     * number of parts other than two (such as "1x2x3" or "1920x"), gives null. A non-numeric part
     * throws, which is logged, and null is returned.
     */
    private int[] parseResolution(String resStr) {
        int[] parsedRes = null;
        if (!TextUtils.isEmpty(resStr)) {
            try {
                String[] resSplit = null;
                if (resStr.contains("x")) {
                    resSplit = resStr.split("x");
                } else if (resStr.contains("X")) {
                    resSplit = resStr.split("X");
                } else if (resStr.contains("*")) {
                    // "*" is a regex metacharacter, so it must be escaped for split.
                    resSplit = resStr.split("\\*");
                }
                if (resSplit != null && resSplit.length == 2) {
                    parsedRes = new int[]{Integer.valueOf(resSplit[0]), Integer.valueOf(resSplit[1])};
                }
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
        return parsedRes;
    }

    private void classifyDecoders() {
        if (allDecoders == null || allDecoders.isEmpty()) {
            return;
        }
        int maxWidthAvc = 0;
        int maxWidthHevc = 0;
        int maxWidthVp8 = 0;
        int maxWidthVp9 = 0;
        for (CodecInfo decoder : allDecoders) {
            // Entries without a name or type are left out of every per-type list.
            if (TextUtils.isEmpty(decoder.name) || TextUtils.isEmpty(decoder.type)) {
                continue;
            }
            if (AVC_MIME.equals(decoder.type)) {
                avcDecoders.add(decoder);
                // The widest decoder wins, and its height comes along with it. A 1280x720 decoder
                // gives {1920, 1080}, while a 4096x2176 one gives {4096, 2176}. Because the
                // comparison is strict, an equal width keeps the earlier decoder.
                if (decoder.maxWidth > maxWidthAvc) {
                    maxWidthAvc = decoder.maxWidth;
                    avcMaxSize = new int[]{Math.max(decoder.maxWidth, 1920), Math.max(decoder.maxHeight, 1080)};
                }
            } else if (HEVC_MIME.equals(decoder.type)) {
                hevcDecoders.add(decoder);
                if (decoder.maxWidth > maxWidthHevc) {
                    maxWidthHevc = decoder.maxWidth;
                    hevcMaxSize = new int[]{Math.max(decoder.maxWidth, 1920), Math.max(decoder.maxHeight, 1080)};
                }
            } else if (VP8_MIME.equals(decoder.type)) {
                vp8Decoders.add(decoder);
                if (decoder.maxWidth > maxWidthVp8) {
                    maxWidthVp8 = decoder.maxWidth;
                    vp8MaxSize = new int[]{Math.max(decoder.maxWidth, 1920), Math.max(decoder.maxHeight, 1080)};
                }
            } else if (VP9_MIME.equals(decoder.type)) {
                vp9Decoders.add(decoder);
                if (decoder.maxWidth > maxWidthVp9) {
                    maxWidthVp9 = decoder.maxWidth;
                    vp9MaxSize = new int[]{Math.max(decoder.maxWidth, 1920), Math.max(decoder.maxHeight, 1080)};
                }
            }
        }
    }

    /**
     * The returned list is the internal one, so changes a caller makes to it change this object.
     */
    public List<CodecInfo> getDecodersByType(String type) {
        if (AVC_MIME.equals(type)) {
            return avcDecoders;
        } else if (HEVC_MIME.equals(type)) {
            return hevcDecoders;
        } else if (VP8_MIME.equals(type)) {
            return vp8Decoders;
        } else if (VP9_MIME.equals(type)) {
            return vp9Decoders;
        }
        return null;
    }

    public int[] getMaxResolution(String type) {
        if (AVC_MIME.equals(type)) {
            return avcMaxSize;
        } else if (HEVC_MIME.equals(type)) {
            return hevcMaxSize;
        } else if (VP8_MIME.equals(type)) {
            return vp8MaxSize;
        } else if (VP9_MIME.equals(type)) {
            return vp9MaxSize;
        }
        return null;
    }

    public boolean hasHevcDecoder() {
        return hevcDecoders != null && !hevcDecoders.isEmpty();
    }

    private void collectSystemDecoders() {
        // 获得本机的api版本，api 16及以下不读取系统解码器
        int currentApiVersion = Build.VERSION.SDK_INT;
        // JELLY_BEAN is API 16, so scanning starts at API 17.
        if (currentApiVersion <= Build.VERSION_CODES.JELLY_BEAN) {
            return;
        }
        int numCode = MediaCodecList.getCodecCount();// 获得编解码器的数量
        for (int j = 0; j < numCode; j++) {// 逐个遍历编解码对象
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(j);// 获得编解码对象
            boolean isEncoder = codecInfo.isEncoder();
            if (isEncoder) {
                continue;
            }
            String[] types = codecInfo.getSupportedTypes();// 支持的类型
            // One entry is created per supported MIME type, so a codec that handles several types
            // yields several entries with the same name.
            for (int i = 0; i < types.length; i++) {
                CodecInfo decoder = new CodecInfo();
                decoder.type = types[i];
                decoder.name = codecInfo.getName();
                // On API 17 to 20 the scan stops after the first decoder type. allDecoders then
                // holds one entry, so buildDecoderList adds nothing from the configured list.
                if (currentApiVersion < Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        applyConfiguredResolution(decoder);
                    } catch (Exception e) {
                        SinkLog.w(tag, e);
                    }
                    allDecoders.add(decoder);
                    // 低于LOLLIPOP时只记录第一个解码器
                    return;
                }
                // From Lollipop on, an entry is added only inside applyVideoCapabilities, so audio
                // decoders (no video capabilities) and codecs whose query throws are not recorded.
                try {
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(types[i]);// 获得本机的编解码对象的功能
                    applyVideoCapabilities(codecCapabilities, decoder);
                } catch (Throwable t) {
                    SinkLog.w(tag, "getCodecInfo," + t);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void applyVideoCapabilities(MediaCodecInfo.CodecCapabilities codecCapabilities, CodecInfo decoder) {
        if (codecCapabilities == null) {
            return;
        }
        MediaCodecInfo.VideoCapabilities videocapabilities = codecCapabilities.getVideoCapabilities();
        if (videocapabilities != null) {
            // Width and height maxima come from separate ranges, each taken independently of the
            // other dimension.
            int maxWidth = videocapabilities.getSupportedWidths().getUpper();
            Range<Integer> heightRange = videocapabilities.getSupportedHeights();
            int maxHeight = heightRange.getUpper();
            int minHeight = heightRange.getLower();
            decoder.maxWidth = maxWidth;
            decoder.maxHeight = maxHeight;
            allDecoders.add(decoder);
            Range<Integer> plateformHeights = videocapabilities.getSupportedHeightsFor(maxWidth);
            int plateformMaxHeight = plateformHeights.getUpper();
            int plateformMinHeight = plateformHeights.getLower();
        }
    }

    /**
     * The first configured entry with the same name and a parseable resolution wins; later matches
     * are ignored.
     */
    private void applyConfiguredResolution(CodecInfo decoder) {
        if (codecBeans == null) {
            return;
        }
        for (CodecBean decoderBean : codecBeans) {
            if (TextUtils.equals(decoder.name, decoderBean.name)) {
                int[] res = parseResolution(decoderBean.resolution);
                if (res != null) {
                    decoder.maxWidth = res[0];
                    decoder.maxHeight = res[1];
                    return;
                }
            }
        }
    }

    /**
     * 获取系统设备的解码器信息
     *
     * @return json格式的解码器信息
     */
    public String getDecoderInfoJson() {
        // Returns null when no decoders were found; otherwise each entry becomes an object with
        // type, name, maxWidth and maxHeight.
        String deCoderInfo = null;
        if (allDecoders == null || allDecoders.size() < 1) {
            SinkLog.w(tag, "getDeCoderInfo,value is invalid");
            return deCoderInfo;
        }
        SinkLog.w(tag, "getDeCoderInfo");
        JSONArray jsonArray = new JSONArray();
        for (CodecInfo decoder : allDecoders) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", decoder.type);
                json.put("name", decoder.name);
                json.put("maxWidth", decoder.maxWidth);
                json.put("maxHeight", decoder.maxHeight);
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
            jsonArray.put(json);
        }
        deCoderInfo = jsonArray.toString();
        return deCoderInfo;
    }

}
