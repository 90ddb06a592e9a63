/*
 * Reports the device's video decoders as JSON with manifest version 1. toJson asks the session's
 * DecoderCapabilities for H.264, HEVC, VP8 and VP9 decoders in that order and joins them into one
 * list. It stores that list in decs and writes each decoder's name, type and, when known, its
 * resolution.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.codec.CodecInfo;
import com.hpplay.sdk.sink.util.codec.DecoderCapabilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassDecoderBean extends BaseBean {
    private static final String TAG = "PassDecoderBean";

    /**
     * Set only as a side effect of toJson, and only when at least one decoder is found; otherwise
     * it stays null or keeps an earlier result.
     */
    public List<CodecInfo> decs;

    public PassDecoderBean() {
        manifestVer = 1;
    }


    public String toJson() {
        String result = "";
        try {
            JSONObject j = new JSONObject();
            j.put("manifestVer", manifestVer);
            List<CodecInfo> list = new ArrayList<>();
            DecoderCapabilities utilHelper = SessionManager.getInstance().getUtilHelper();
            List<CodecInfo> h264List = utilHelper.getDecodersByType("video/avc");
            if (h264List != null && !h264List.isEmpty()) {
                list.addAll(h264List);
            }
            List<CodecInfo> h265List = utilHelper.getDecodersByType("video/hevc");
            if (h265List != null && !h265List.isEmpty()) {
                list.addAll(h265List);
            }
            List<CodecInfo> vp8List = utilHelper.getDecodersByType("video/x-vnd.on2.vp8");
            if (vp8List != null && !vp8List.isEmpty()) {
                list.addAll(vp8List);
            }
            List<CodecInfo> vp9List = utilHelper.getDecodersByType("video/x-vnd.on2.vp9");
            if (vp9List != null && !vp9List.isEmpty()) {
                list.addAll(vp9List);
            }
            // With no decoders the "decs" key is left out instead of being written as an empty
            // array, so the output is just {"manifestVer":1}.
            if (list.size() > 0) {
                decs = list;
                JSONArray array = new JSONArray();
                for (CodecInfo codecInfo : list) {
                    JSONObject object = new JSONObject();
                    object.put("name", codecInfo.name);
                    object.put("type", codecInfo.type);
                    // Resolution is written only when both sides are positive; for example 1920
                    // and 1080 give "1920x1080", while a width of 0 leaves "res" out.
                    if (codecInfo.width > 0 && codecInfo.height > 0) {
                        object.put("res", codecInfo.width + "x" + codecInfo.height);
                    }
                    array.put(object);
                }
                j.put("decs", array);
            }
            result = j.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

}
