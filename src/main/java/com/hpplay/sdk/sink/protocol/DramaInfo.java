/*
 * Models one drama entry of a playlist: a URL-encoded name, a time limit and an array of
 * per-quality URL entries. Each entry moves between processes through Parcel, where the read order
 * in each Parcel constructor mirrors writeToParcel, and through JSON, where toJson writes entries
 * as JSON strings and formJSON accepts them either as objects or as such strings. The getters
 * URL-decode the stored name and url on every call, falling back to the raw text if decoding
 * fails.
 */
package com.hpplay.sdk.sink.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class DramaInfo implements Parcelable {
    private static final String TAG = "DramaInfo";
    public long limitTime;
    public UrlBean[] urls;
    private String name;

    public DramaInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (name, limitTime, urls); a
     * failure reading the array is logged and leaves urls null.
     */
    DramaInfo(Parcel source) {
        name = source.readString();
        limitTime = source.readLong();
        Parcelable[] obj = null;
        try {
            obj = source.readParcelableArray(DramaInfo.class.getClassLoader());
        } catch (Exception e) {
            SinkLog.w(TAG, "DramaInfo:" + e);
        }
        if (obj != null) {
            urls = new UrlBean[obj.length];
            for (int i = 0; i < obj.length; i++) {
                urls[i] = (UrlBean) obj[i];
            }
        }
    }

    /**
     * Decoding happens on each call, so name is kept in its encoded form; a null or empty name is
     * returned as is.
     */
    public String getName() {
        String nameDecode = name;
        if (!TextUtils.isEmpty(name)) {
            try {
                nameDecode = URLDecoder.decode(name, "utf-8");
            } catch (Exception e) {
                SinkLog.w(TAG, "getName:" + e);
            }
        }
        return nameDecode;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(limitTime);
        dest.writeParcelableArray(urls, flags);
    }


    /**
     * The limitTime argument is used instead of any limitTime key in the JSON; a missing urls key
     * leaves urls null, and any parse or decode error yields null rather than a partial object.
     */
    public static DramaInfo formJSON(String data, long limitTime) {
        try {
            JSONObject json = new JSONObject(data);
            DramaInfo showMsg = new DramaInfo();
            // A missing name becomes the empty string through optString; the value is decoded
            // here, and getName decodes the stored value again on read.
            showMsg.name = URLDecoder.decode(json.optString("name"), "utf-8");
            showMsg.limitTime = limitTime;
            JSONArray jsonArrayUrls = json.optJSONArray("urls");
            if (jsonArrayUrls != null) {
                showMsg.urls = new UrlBean[jsonArrayUrls.length()];
                for (int i = 0; i < jsonArrayUrls.length(); i++) {
                    // A string element (as written by toJson) is parsed as a JSON object; one that
                    // cannot be parsed throws and the whole parse returns null.
                    JSONObject ob = jsonArrayUrls.optJSONObject(i);
                    if (ob == null) {
                        ob = new JSONObject(jsonArrayUrls.optString(i));
                    }
                    UrlBean urlBean = UrlBean.formJSON(ob);
                    showMsg.urls[i] = urlBean;
                }
            }
            return showMsg;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }

    /**
     * Writes the name URL-encoded and each UrlBean as its JSON text, so the urls array holds
     * strings; a null name makes encode throw, so null is returned.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", URLEncoder.encode(name, "utf-8"));
            jsonObject.put("limitTime", limitTime);
            JSONArray arr = new JSONArray();
            if (urls != null) {
                for (UrlBean urlBean : urls) {
                    arr.put(urlBean.toJSON());
                }
            }
            jsonObject.put("urls", arr);
            return jsonObject;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public static final String SET_PLAY_LIST = "set-playlist";

    public static final String APPEND_PLAY_LIST = "append-playlist";

    public static final String CLEAR_PLAY_LIST = "clear-playlist";

    public static final Parcelable.Creator<DramaInfo> CREATOR = new DramaInfoCreator();

    public static final String CATEGORY_SUPER = "super";

    public static final String CATEGORY_HIGH = "high";

    public static final String CATEGORY_STD = "std";

    /**
     * One playable URL with its id, quality category and frame size; the url is kept as received
     * and decoded only by getUrl.
     */
    public static class UrlBean implements Parcelable {
        public String id;
        public static final Parcelable.Creator<UrlBean> CREATOR = new UrlBeanCreator();
        private String url;
        public String category;
        public int width;
        public int height;

        public UrlBean() {

        }

        /**
         * Field order here has to match writeToParcel below, since Parcel data carries no field
         * names.
         */
        UrlBean(Parcel source) {
            this.id = source.readString();
            this.url = source.readString();
            this.category = source.readString();
            this.width = source.readInt();
            this.height = source.readInt();
        }

        public String getUrl() {
            String urlDecode = url;
            if (!TextUtils.isEmpty(url)) {
                try {
                    urlDecode = URLDecoder.decode(url, "utf-8");
                } catch (Exception e) {
                    SinkLog.w(TAG, "getUrl:" + e);
                }
            }

            return urlDecode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(url);
            dest.writeString(category);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        /**
         * Absent keys give empty strings and zero sizes via optString and optInt, so any non-null
         * object yields a filled UrlBean.
         */
        public static UrlBean formJSON(JSONObject data) {
            UrlBean urlBean = new UrlBean();
            urlBean.id = data.optString("id");
            urlBean.url = data.optString("url");
            urlBean.category = data.optString("category");
            urlBean.width = data.optInt("width");
            urlBean.height = data.optInt("height");
            return urlBean;
        }

        /**
         * Returns the object as text, not a JSONObject, which is why DramaInfo.formJSON parses
         * string array elements.
         */
        public String toJSON() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("id", id);
                jsonObject.put("url", url);
                jsonObject.put("category", category);
                jsonObject.put("width", width);
                jsonObject.put("height", height);
                return jsonObject.toString();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            return null;
        }
    }
}
