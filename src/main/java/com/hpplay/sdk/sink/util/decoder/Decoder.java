/*
 * Builds an inventory of the device's video decoders and answers, per MIME type, which decoders
 * exist, the largest resolution and the instance limit. The constructor fixes the order. First the
 * CodecCheck list is read. Then getCodecInfo fills mDecoderList from the system MediaCodecList,
 * and syncDecoder copies the CodecCheck entries only if that left the list empty. Last,
 * analysisFeature splits the collected entries into per-type lists and derived limits. All state
 * is computed once, the getters only read it, and getDeCoderInfo serialises the unfiltered list as
 * JSON.
 */
package com.hpplay.sdk.sink.util.decoder;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;

import com.hpplay.common.utils.codec.CodecBean;
import com.hpplay.common.utils.codec.CodecCheck;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Decoder {
    public static final String DECODER_AVC = "video/avc";//真正H264对应的decoder名字
    public static final String DECODER_HEVC = "video/hevc";//真正H265对应的decoder名字
    public static final String DECODER_VP8 = "video/x-vnd.on2.vp8";
    public static final String DECODER_VP9 = "video/x-vnd.on2.vp9";
    private final String TAG = "Decoder";
    /**
     * Read once in the constructor. It serves as the fallback source of decoders and, below API
     * 21, as the source of resolutions matched by name.
     */
    private List<CodecBean> mXMLCodecList = null;
    /**
     * Raw collected entries, including those with an empty name or type that analysisFeature later
     * skips.
     */
    private List<DecoderBean> mDecoderList = new ArrayList<DecoderBean>();
    private List<DecoderBean> mAvcList = new ArrayList<DecoderBean>();
    private List<DecoderBean> mHevcList = new ArrayList<DecoderBean>();
    private List<DecoderBean> mVP8List = new ArrayList<DecoderBean>();
    private List<DecoderBean> mVP9List = new ArrayList<DecoderBean>();

    /**
     * Stays {0, 0} when no decoder of the type is found; otherwise each dimension is at least 1920
     * by 1080.
     */
    private int[] mMaxAvcRes = new int[2];//宽和高的最大值
    private int[] mMaxHevcRes = new int[2];

    private int[] mMaxVP8Res = new int[2];

    private int[] mMaxVP9Res = new int[2];
    /**
     * 0 means unknown: either there is no decoder of the type, or the API is below 23, where the
     * limit is never read.
     */
    private int mAvcMaxSupportInstances = 0;
    private int mHevcMaxSupportInstances = 0;
    private int mVP8MaxSupportInstances = 0;
    private int mVP9MaxSupportInstances = 0;


    public Decoder() {
        mXMLCodecList = new CodecCheck().getCodecList();
        getCodecInfo();
        syncDecoder();
        analysisFeature();
    }

    /**
     * 系统未提供解码器信息时，使用xml中的编解码器列表
     */
    private void syncDecoder() {
        // Runs only as a fallback, so data from the system list takes precedence over the
        // CodecCheck list.
        if (!mDecoderList.isEmpty()) {
            SinkLog.i(TAG, "syncDecoder ignore 1");
            return;
        }
        if (mXMLCodecList == null || mXMLCodecList.isEmpty()) {
            SinkLog.i(TAG, "syncDecoder ignore 2");
            return;
        }
        for (CodecBean bean : mXMLCodecList) {
            DecoderBean decoderBean = new DecoderBean();
            decoderBean.name = bean.name;
            decoderBean.type = bean.type;
            // Entries whose resolution can't be parsed keep a maxWidth and maxHeight of 0.
            int[] res = getRes(bean.resolution);
            if (res != null) {
                decoderBean.maxWidth = res[0];
                decoderBean.maxHeight = res[1];
            }
            mDecoderList.add(decoderBean);
        }
    }

    /**
     * Parses "WxH" with x, X or * as separator, e.g. "3840x2160" gives {3840, 2160}. It returns
     * null for empty input, for no separator, for a part count other than two such as
     * "1920x1080x60", and for non-numeric parts, whose exception is logged.
     */
    private int[] getRes(String resolution) {
        if (TextUtils.isEmpty(resolution)) {
            return null;
        }
        try {
            String[] str = null;
            if (resolution.contains("x")) {
                str = resolution.split("x");
            } else if (resolution.contains("X")) {
                str = resolution.split("X");
            } else if (resolution.contains("*")) {
                // split takes a regex, so the asterisk must be escaped.
                str = resolution.split("\\*");
            }
            if (str != null && str.length == 2) {
                return new int[]{Integer.valueOf(str[0]), Integer.valueOf(str[1])};
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * 分析设备端解码能力,目前都是按照1920*1080推算
     */
    private void analysisFeature() {
        if (mDecoderList == null || mDecoderList.isEmpty()) {
            return;
        }
        int maxAvcWidth = 0;
        int maxHevcWidth = 0;
        int maxVP8Width = 0;
        int maxVP9Width = 0;
        // The resolution comes from the entry with the greatest width, not the largest area. For
        // example, a 1280x720 entry yields {1920, 1080} and a 4096x2176 entry yields {4096, 2176}.
        for (DecoderBean bean : mDecoderList) {
            if (TextUtils.isEmpty(bean.name) || TextUtils.isEmpty(bean.type)) {
                continue;
            }
            if (DECODER_AVC.equals(bean.type)) {
                mAvcList.add(bean);
                if (bean.maxWidth > maxAvcWidth) {
                    maxAvcWidth = bean.maxWidth;
                    // Because of the 1920x1080 floor, a type that has any decoder never reports
                    // less than that, even when the decoder claims less.
                    int width = Math.max(bean.maxWidth, 1920);
                    int height = Math.max(bean.maxHeight, 1080);
                    mMaxAvcRes = new int[]{width, height};
                }
                // Instance counts are overwritten on each entry, so the last matching entry in
                // list order wins. For AVC, entries whose lowercased name contains the checked
                // prefix don't set the count.
                if(!bean.name.toLowerCase().contains("omx.google")){
                    mAvcMaxSupportInstances = bean.maxSupportInstances;
                }
            } else if (DECODER_HEVC.equals(bean.type)) {
                mHevcList.add(bean);
                if (bean.maxWidth > maxHevcWidth) {
                    maxHevcWidth = bean.maxWidth;
                    int width = Math.max(bean.maxWidth, 1920);
                    int height = Math.max(bean.maxHeight, 1080);
                    mMaxHevcRes = new int[]{width, height};
                }

                mHevcMaxSupportInstances = bean.maxSupportInstances;

            } else if (DECODER_VP8.equals(bean.type)) {
                mVP8List.add(bean);
                if (bean.maxWidth > maxVP8Width) {
                    maxVP8Width = bean.maxWidth;
                    int width = Math.max(bean.maxWidth, 1920);
                    int height = Math.max(bean.maxHeight, 1080);
                    mMaxVP8Res = new int[]{width, height};
                }
                mVP8MaxSupportInstances = bean.maxSupportInstances;

            } else if (DECODER_VP9.equals(bean.type)) {
                mVP9List.add(bean);
                if (bean.maxWidth > maxVP9Width) {
                    maxVP9Width = bean.maxWidth;
                    int width = Math.max(bean.maxWidth, 1920);
                    int height = Math.max(bean.maxHeight, 1080);
                    mMaxVP9Res = new int[]{width, height};
                }
                mVP9MaxSupportInstances = bean.maxSupportInstances;

            }
        }
    }

    /**
     * 按类型获取解码器列表
     */
    public List<DecoderBean> getList(String type) {
        // Returns the live list held by this object. An unrecognised type gives null, while a
        // known type with no decoders gives an empty list.
        if (DECODER_AVC.equals(type)) {
            return mAvcList;
        } else if (DECODER_HEVC.equals(type)) {
            return mHevcList;
        } else if (DECODER_VP8.equals(type)) {
            return mVP8List;
        } else if (DECODER_VP9.equals(type)) {
            return mVP9List;
        }
        return null;
    }


    /**
     * 最大分辨率
     */
    public int[] getMaxResolution(String type) {
        // Returns the internal array itself; an unrecognised type gives null.
        if (DECODER_AVC.equals(type)) {
            return mMaxAvcRes;
        } else if (DECODER_HEVC.equals(type)) {
            return mMaxHevcRes;
        } else if (DECODER_VP8.equals(type)) {
            return mMaxVP8Res;
        } else if (DECODER_VP9.equals(type)) {
            return mMaxVP9Res;
        }
        return null;
    }


    /**
     * 最大支持实例数
     */
    public int getMaxSupportInstances(String type) {
        if (DECODER_AVC.equals(type)) {
            return mAvcMaxSupportInstances;
        } else if (DECODER_HEVC.equals(type)) {
            return mHevcMaxSupportInstances;
        } else if (DECODER_VP8.equals(type)) {
            return mVP8MaxSupportInstances;
        } else if (DECODER_VP9.equals(type)) {
            return mVP9MaxSupportInstances;
        }
        return 0;
    }

    /**
     * 是否支持Hevc,支持Hevc反馈true,否则反馈false
     */
    public boolean isSupportHevc() {
        // True only if analysisFeature kept at least one HEVC entry with a non-empty name and
        // type.
        if (mHevcList != null && !mHevcList.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 从系统MediaCodecList读取解码器信息
     */
    private void getCodecInfo() {
        // When either gate fails, mDecoderList stays empty, which lets syncDecoder take over.
        if (!Feature.isSupportMediaCodecList()) {
            return;
        }
        if (Build.VERSION.SDK_INT <= 16) {
            //API16及以下不获取
            return;
        }
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            MediaCodecInfo mCodecInfo = MediaCodecList.getCodecInfoAt(i);
            // Each supported MIME type of a decoder becomes its own entry, so one codec can appear
            // several times.
            if (mCodecInfo.isEncoder()) {//只获取解码器
                continue;
            }
            String[] types = mCodecInfo.getSupportedTypes();
            for (String type : types) {
                DecoderBean bean = new DecoderBean();
                bean.type = type;
                bean.name = mCodecInfo.getName();
                // Below API 21 capabilities are not queried; instead the size is looked up by
                // codec name in the CodecCheck list.
                if (Build.VERSION.SDK_INT < 21) {
                    try {
                        getResFromXMLInfo(bean);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    mDecoderList.add(bean);
                    Feature.clearMediaCodecListInnter();
                    return;
                } else {
                    try {
                        // Throwable is caught, so one failing codec does not stop the scan of the
                        // rest.
                        MediaCodecInfo.CodecCapabilities cap = mCodecInfo.getCapabilitiesForType(type);
                        resolveCapabilities(cap, bean);
                    } catch (Throwable e) {
                        SinkLog.w(TAG, "getCodecInfo," + e);
                    }
                }
            }
        }
        Feature.clearMediaCodecListInnter();
    }


    
    // 处理解码能力
    private void resolveCapabilities(MediaCodecInfo.CodecCapabilities cap, DecoderBean bean) {
        if (cap == null) {
            return;
        }
        MediaCodecInfo.VideoCapabilities vcaps = cap.getVideoCapabilities();
        // Only entries with video capabilities are added, so on this path audio decoders never
        // reach mDecoderList.
        if (vcaps != null) {
            int maxWidth = vcaps.getSupportedWidths().getUpper();

            Range<Integer> heightRange = vcaps.getSupportedHeights();
            int maxHeight = heightRange.getUpper();
            int minHeight = heightRange.getLower();
            if (Build.VERSION.SDK_INT >= 23) {
                // Left at 0 below API 23.
                bean.maxSupportInstances = cap.getMaxSupportedInstances();
            }

            bean.maxWidth = maxWidth;
            bean.maxHeight = maxHeight;
            mDecoderList.add(bean);
            heightRange = vcaps.getSupportedHeightsFor(maxWidth);
            maxHeight = heightRange.getUpper();
            minHeight = heightRange.getLower();
        }
    }

    private void getResFromXMLInfo(DecoderBean bean) {
        if (mXMLCodecList == null) {
            return;
        } else {
            // The first name match with a parsable resolution wins; matches with unparsable
            // resolutions are passed over.
            for (CodecBean codecBean : mXMLCodecList) {
                if (!TextUtils.equals(bean.name, codecBean.name)) {
                    continue;
                }
                int[] res = getRes(codecBean.resolution);
                if (res != null) {
                    bean.maxWidth = res[0];
                    bean.maxHeight = res[1];
                    break;
                }
            }
        }
    }


    public String getDeCoderInfo() {
        // Returns null, not an empty array, when nothing was collected.
        if (mDecoderList == null || mDecoderList.size() < 1) {
            SinkLog.w(TAG, "getDeCoderInfo,value is invalid");
            return null;
        }
        SinkLog.w(TAG, "getDeCoderInfo");
        JSONArray jsonArray = new JSONArray();
        for (DecoderBean bean : mDecoderList) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", bean.type);
                json.put("name", bean.name);
                json.put("maxWidth", bean.maxWidth);
                json.put("maxHeight", bean.maxHeight);
                json.put("maxSupportInstances", bean.maxSupportInstances);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            jsonArray.put(json);
        }
        return jsonArray.toString();
    }

}
