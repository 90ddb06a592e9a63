/*
 * Parses a photo-verification reply and builds one challenge from it. parseJson reads code,
 * success, msg and the "data" list into DataEntity objects. getPhotoVerifyStrAndResult then picks
 * four distinct entries at random and chooses one of them as the answer. It returns the answer's
 * id and image followed by all four choices as a JSON array. The two steps share only the data
 * list, so parseJson must run first.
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
    /**
     * Number of choices in one challenge, and also the fewest entries data must hold for one to be
     * built.
     */
    public static final int PHOTO_VERIFY_COUNT = 4;

    public List<PreemptPhotoVerifyBean$DataEntity> data;

    public int code;
    public boolean success;
    public String msg;

    /**
     * Returns null when data is null or holds fewer than four entries. Otherwise it returns three
     * strings in fixed positions: 0 the answer id, 1 the answer image, 2 a JSON array of
     * {"pic","id"} for the four choices. The answer is one of those four.
     */
    public List<String> getPhotoVerifyStrAndResult() {
        List<String> resultStrs = null;
        if (data != null && data.size() >= PHOTO_VERIFY_COUNT) {
            List<Integer> index = new ArrayList<>();
            // Draws random positions and drops repeats until four distinct ones exist. The size
            // check above guarantees this ends. With 10 entries, draws 3,7,3,1,9 give [3,7,1,9].
            // With exactly 4 entries the result is a random order of all four.
            while (index.size() < PHOTO_VERIFY_COUNT) {
                int random = (int) (Math.random() * data.size());
                SinkLog.i(TAG, "getPhotoVerifyStrAndResult,random: " + random);
                if (!index.contains(random)) {
                    index.add(random);
                }
            }
            List<PreemptPhotoVerifyBean$ResultBean> confusionString = new ArrayList<>();
            for (int i = 0; i < PHOTO_VERIFY_COUNT; i++) {
                PreemptPhotoVerifyBean$ResultBean bean = new PreemptPhotoVerifyBean$ResultBean();
                bean.pic = data.get(index.get(i)).image;
                bean.id = data.get(index.get(i)).id;
                confusionString.add(bean);
            }

            // A value from 0 to 3, choosing which of the four choices is the answer.
            int trustIndex = (int) (Math.random() * PHOTO_VERIFY_COUNT);
            resultStrs = new ArrayList<>();
            resultStrs.add(confusionString.get(trustIndex).id);
            resultStrs.add(confusionString.get(trustIndex).pic);
            JSONArray jsonArray = new JSONArray();
            // A choice that fails to go into JSON is logged and left out, so the array can then
            // hold fewer than four items.
            for (int i = 0; i < confusionString.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("pic", confusionString.get(i).pic);
                    jsonObject.put("id", confusionString.get(i).id);
                    jsonArray.put(jsonObject);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            resultStrs.add(jsonArray.toString());
        }

        return resultStrs;
    }


    /**
     * Returns null for null or empty input. Otherwise the bean is non-null: data stays null if the
     * text is not valid JSON, and is an empty list when "data" is missing or empty.
     */
    public static PreemptPhotoVerifyBean parseJson(String value) {
        PreemptPhotoVerifyBean photoVerifyBean = null;
        if (TextUtils.isEmpty(value)) {
            SinkLog.w(TAG, "value is invalid");
        } else {
            SinkLog.i(TAG, "parseJson, " + value);
            photoVerifyBean = new PreemptPhotoVerifyBean();

            try {
                JSONObject objBean = new JSONObject(value);
                photoVerifyBean.code = objBean.optInt("code");
                photoVerifyBean.success = objBean.optBoolean("success");
                photoVerifyBean.msg = objBean.optString("msg");

                photoVerifyBean.data = new ArrayList<>();
                JSONArray jsonData = objBean.optJSONArray("data");
                if (jsonData == null || jsonData.length() <= 0) {
                    SinkLog.w(TAG, "parseJson,list no data");
                } else {
                    int size = jsonData.length();
                    for (int i = 0; i < size; i++) {
                        // A non-object element gives obj as null. The exception that follows ends
                        // the loop, and entries added before it are kept.
                        JSONObject obj = jsonData.optJSONObject(i);
                        PreemptPhotoVerifyBean$DataEntity dataBean = new PreemptPhotoVerifyBean$DataEntity();
                        dataBean.id = obj.optString("id");
                        dataBean.title = obj.optString("title");
                        dataBean.descInfo = obj.optString("descInfo");
                        dataBean.icon = obj.optString("icon");
                        dataBean.image = obj.optString("image");
                        dataBean.imageFormat = obj.optString("imageFormat");
                        dataBean.eventBody = obj.optString("eventBody");
                        dataBean.remark = obj.optString("remark");
                        dataBean.richText = obj.optString("richText");
                        dataBean.code = obj.optString("code");

                        dataBean.imageFileSize = obj.optInt("imageFileSize");
                        dataBean.imageHeight = obj.optInt("imageHeight");
                        dataBean.imageWidth = obj.optInt("imageWidth");
                        dataBean.eventType = obj.optInt("eventType");

                        photoVerifyBean.data.add(dataBean);
                    }

                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        return photoVerifyBean;
    }

}
