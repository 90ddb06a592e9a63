/*
 * Builds the decoder-capability JSON sent to a peer. It gathers the decoders that the session's
 * Decoder lists for H.264, H.265, VP8 and VP9, in that order. It adds the maximum decode
 * resolution from H264Probe. Optional keys are written only when data exists. Both are also stored
 * in this bean's fields as a side effect of toJson.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.H264Probe;
import com.hpplay.sdk.sink.util.decoder.DecoderBean;
import com.hpplay.sdk.sink.util.decoder.Decoder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassDecoderBean extends BaseBean {
    private static final String TAG = "PassDecoderBean";

    public int maxDecodeWidth;
    public int maxDecodeHeight;
    public List<DecoderBean> decs;

    public PassDecoderBean() {
        manifestVer = 1;
    }

    /**
     * toJson
     *      {
     *     		"manifestVer": 1, //信息版本，默认是1
     *     		"maxDecodeWidth": "", //最大支持解码宽, 可以不传。
     *     		"maxDecodeHeight": "", //最大支持解码高，可以不传。
     *     		"decs":[ //编解码信息，可以不传
     *                                 {
     *                                     "type": "", //编解码格式
     *                                     "name": "", //编解码名称
     *                                     "res":  "", //支持分辨率，可以不传
     *                                 }
     *     	     ]
     *     }
     */
    public String toJson() {
        String content = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("manifestVer", manifestVer);

            // The lists are merged into a fresh list, so the four queries are independent and a
            // null or empty result for one type just adds nothing.
            List<DecoderBean> decs = new ArrayList<>();
            Decoder decoderManager = Session.getInstance().getDecoder();
            List<DecoderBean> h264Decs = decoderManager.getList("video/avc");
            if (h264Decs != null && !h264Decs.isEmpty()) {
                decs.addAll(h264Decs);
            }

            List<DecoderBean> h265Decs = decoderManager.getList("video/hevc");
            if (h265Decs != null && !h265Decs.isEmpty()) {
                decs.addAll(h265Decs);
            }
            List<DecoderBean> vp8Decs = decoderManager.getList("video/x-vnd.on2.vp8");
            if (vp8Decs != null && !vp8Decs.isEmpty()) {
                decs.addAll(vp8Decs);
            }
            List<DecoderBean> vp9Decs = decoderManager.getList("video/x-vnd.on2.vp9");
            if (vp9Decs != null && !vp9Decs.isEmpty()) {
                decs.addAll(vp9Decs);
            }

            // The "decs" key and the decs field are set only when at least one decoder was found;
            // otherwise the key is left out and the field is not changed.
            if (decs.size() > 0) {
                this.decs = decs;
                JSONArray decsArray = new JSONArray();
                for (DecoderBean decoderInfo : decs) {
                    JSONObject decObject = new JSONObject();
                    decObject.put("name", decoderInfo.name);
                    decObject.put("type", decoderInfo.type);
                    // "res" is written only when both sizes are positive. For example, 1920 and
                    // 1080 give "1920x1080", while a width of 0 omits the key.
                    if (decoderInfo.maxWidth > 0 && decoderInfo.maxHeight > 0) {
                        decObject.put("res", decoderInfo.maxWidth + "x" + decoderInfo.maxHeight);
                    }
                    decsArray.put(decObject);
                }
                jsonObject.put("decs", decsArray);
            }

            H264Probe probe = new H264Probe();
            int[] maxResolution = probe.getMaxResolutionSupport();
            // The probe result is used only as a [width, height] pair; any other shape leaves the
            // width and height keys out.
            if (maxResolution != null && maxResolution.length == 2) {
                maxDecodeWidth = maxResolution[0];
                maxDecodeHeight = maxResolution[1];
                SinkLog.i(TAG, "PassDecoderBean maxDecodeWidth/maxDecodeHeight:" + maxDecodeWidth + "/" + maxDecodeHeight);
                jsonObject.put("maxDecodeWidth", maxDecodeWidth);
                jsonObject.put("maxDecodeHeight", maxDecodeHeight);
            }

            // Any exception, including a null Decoder from the session, is caught and logged, and
            // the method returns an empty string.
            content = jsonObject.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return content;
    }
}
