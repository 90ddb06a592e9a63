/*
 * Parses a sender's short-video list together with the index to play. Each list entry is mapped
 * onto a VideoBean through JsonMapper.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonMapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortVideoListBean extends BaseBean {
    private static final String TAG = "ShortVideoListBean";

    public ArrayList<VideoBean> videoList;//	切换视频列表信息List<VideoBean>
    public int index;    //短视频列表播放序号

    public static ShortVideoListBean formJson(String value) {
        ShortVideoListBean bean = null;
        try {
            JSONObject j = new JSONObject(value);
            bean = new ShortVideoListBean();
            bean.manifestVer = j.optInt("manifestVer");
            bean.index = j.optInt("index");
            JSONArray jsonArray = j.optJSONArray("videoList");
            // videoList stays null when "videoList" is missing or empty, so callers must check for
            // null rather than for size 0.
            if (jsonArray != null && jsonArray.length() > 0) {
                bean.videoList = new ArrayList<>();
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    // optJSONObject returns null for an entry that is not an object, and
                    // item.toString() then throws. The outer catch turns that into a null result
                    // for the whole list.
                    JSONObject item = jsonArray.optJSONObject(i);
                    VideoBean videoBean = new VideoBean();
                    JsonMapper.fromJson(item.toString(), videoBean);
                    bean.videoList.add(videoBean);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            bean = null;
        }
        return bean;
    }

    /**
     * One video of the sender's short video list: its play url and cover image.
     */
    public static class VideoBean {
        public String url;
        public String cover;
    }
}
