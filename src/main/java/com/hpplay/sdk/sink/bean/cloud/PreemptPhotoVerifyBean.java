/*
 * Parses an image-verification reply and builds a challenge from it. parseJson turns the reply
 * string into a bean holding a list of DataEntity images. getPhotoVerifyStrAndResult then picks
 * four distinct images at random and chooses one of them as the answer. It returns that answer
 * together with all four choices as JSON. Without at least PHOTO_VERIFY_COUNT images, no challenge
 * is built.
 */
package com.hpplay.sdk.sink.bean.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreemptPhotoVerifyBean {
    private static final String TAG = "PreemptPhotoVerifyBean";
    public int code;
    public List<DataEntity> data;
    public String msg;
    public boolean success;
    /**
     * Also the number of distinct picks, so data must hold at least this many entries.
     */
    public static final int PHOTO_VERIFY_COUNT = 4;//需要展示的图片数量

    /**
     * Returns three strings in order: the answer id, the answer image, and a JSON array of the
     * four {"pic","id"} choices. Returns null when data is null or has fewer than four entries.
     */
    public List<String> getPhotoVerifyStrAndResult() {
        List<String> photoVerifyStrAndResult = new ArrayList<>();
        // This guard also keeps the loop below finite, because four distinct indices exist only
        // when the list has at least four entries.
        if (data == null || data.size() < PHOTO_VERIFY_COUNT) {
            return null;
        }
        List<Integer> listRandom = new ArrayList<>();
        while (listRandom.size() < PHOTO_VERIFY_COUNT) {
            // Math.random() is below 1, so the index stays in range: with 10 entries it yields 0
            // to 9. Repeats are discarded until four distinct values exist.
            int random = (int) (Math.random() * data.size());
            SinkLog.i(TAG, "getPhotoVerifyStrAndResult,random: " + random);
            if (!listRandom.contains(random)) {
                listRandom.add(random);
            }
        }
        List<ResultBean> resultBeans = new ArrayList<>();
        for (int i = 0; i < PHOTO_VERIFY_COUNT; i++) {
            ResultBean resultBean = new ResultBean();
            resultBean.pic = data.get(listRandom.get(i)).image;
            resultBean.id = data.get(listRandom.get(i)).id;
            resultBeans.add(resultBean);
        }
        // Picks the answer among the four choices; the literal 4.0f gives indices 0 to 3, matching
        // PHOTO_VERIFY_COUNT.
        int random = (int) (Math.random() * 4.0f);
        String result = resultBeans.get(random).id;
        String url = resultBeans.get(random).pic;
        photoVerifyStrAndResult.add(result);
        photoVerifyStrAndResult.add(url);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < resultBeans.size(); i++) {
            JSONObject object = new JSONObject();
            // A failed put leaves out only that choice, since the object is appended after both
            // puts.
            try {
                object.put("pic", resultBeans.get(i).pic);
                object.put("id", resultBeans.get(i).id);
                jsonArray.put(object);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        photoVerifyStrAndResult.add(jsonArray.toString());
        return photoVerifyStrAndResult;
    }

    /**
     * Returns null only for a null or empty string. For malformed JSON the exception is logged and
     * a bean with default fields is still returned.
     */
    public static PreemptPhotoVerifyBean parseJson(String value) {
        if (TextUtils.isEmpty(value)) {
            SinkLog.w(TAG, "value is invalid");
            return null;
        }
        SinkLog.i(TAG, "parseJson, " + value);
        PreemptPhotoVerifyBean bean = new PreemptPhotoVerifyBean();
        try {
            JSONObject jsonObject = new JSONObject(value);
            bean.code = jsonObject.optInt("code");
            bean.success = jsonObject.optBoolean("success");
            bean.msg = jsonObject.optString("msg");
            // Set to an empty list before reading, so once the root object parses, data is
            // non-null even when the reply has no entries.
            bean.data = new ArrayList<>();
            JSONArray data = jsonObject.optJSONArray("data");
            if (data != null && data.length() > 0) {
                int length = data.length();
                for (int i = 0; i < length; i++) {
                    // A non-object element gives null here; the exception from reading it ends the
                    // loop in the catch below, keeping the entries already added.
                    JSONObject object = data.optJSONObject(i);
                    DataEntity entity = new DataEntity();
                    entity.id = object.optString("id");
                    entity.title = object.optString("title");
                    entity.descInfo = object.optString("descInfo");
                    entity.icon = object.optString("icon");
                    entity.image = object.optString("image");
                    entity.imageFormat = object.optString("imageFormat");
                    entity.eventBody = object.optString("eventBody");
                    entity.remark = object.optString("remark");
                    entity.richText = object.optString("richText");
                    entity.code = object.optString("code");
                    entity.imageFileSize = object.optInt("imageFileSize");
                    entity.imageHeight = object.optInt("imageHeight");
                    entity.imageWidth = object.optInt("imageWidth");
                    entity.eventType = object.optInt("eventType");
                    bean.data.add(entity);
                }
            } else {
                SinkLog.w(TAG, "parseJson,list no data");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return bean;
    }

    /**
     * The fields are private, yet parseJson and getPhotoVerifyStrAndResult read and write them
     * directly because a nested class shares access with its enclosing class.
     */
    public static class DataEntity {
        private String id;
        private String richText;
        private String image;
        private String code;
        private String title;
        private String remark;
        private int imageFileSize;
        private String imageFormat;
        private int imageHeight;
        private String descInfo;
        private int imageWidth;
        private String icon;
        private int eventType;
        private String eventBody;
    }

    /**
     * One chosen image: its id and image URL (pic), as written into the challenge JSON.
     */
    public static class ResultBean {
        public String id;
        public String pic;
    }
}
