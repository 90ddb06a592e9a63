/*
 * Parses the response to an ad report into a result code, a message, optional ciphertext and a
 * DataBean that holds a list of ADBean items. Each ADBean carries its click, show-start, show-end
 * and custom monitor URL lists. parseJson takes the ad data from the decrypted ciphertext when
 * code is 0 and ciphertext is present; otherwise it reads the plain "data" object. Parsing never
 * sets the isMonitor* flags of ADBean and CustomMonitorBean, so they start false.
 */
package com.hpplay.sdk.sink.bean;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CacheCipher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告上报item返回的响应json
 */
public class PostADBean {
    private static final String TAG = "AD_PostADBean";

    public String msg;//返回的自定义msg
    public int code;//返回的自定义码，非0出错
    /**
     * When non-empty and code is 0, holds the encrypted form of the data object and takes priority
     * over the plain "data" key.
     */
    public String ciphertext;
    public DataBean data;


    public static class DataBean {
        public String ad_hint;//广告提示
        /**
         * Stored as read from the response; parsing never checks it against the real size of
         * ad_list.
         */
        public int ad_num;//ad_list数组的长度
        public int mtor_way;//上报方式
        public List<ADBean> ad_list;

    }

    //对应ad_list里面的对象
    public static class ADBean {
        public String iden;
        public String app_id;
        public String app_key;
        public String app_name; // 广告商APP名称
        public String app_pkg; // 广告商包名
        public String app_ver; // 广告商版本信息
        public String btn_text;// 按钮文字
        public int dsp_id;// 广告平台id
        public String item_id; // 广告id
        public String item_name; // 广告位名称
        public int mtor_ua_sw;//上报时使用的UA开关
        public int app_open_type;//打开方式
        public String show_txt;
        public String src_url;
        public String ext_report;//上报的参数
        public String h5_url;//h5点击链接参数
        /**
         * Boxed so that null can mean wm_sw was absent or was not a plain digit string.
         */
        public Integer wm_sw;
        public int skip_type;
        public String app_params;
        public String app_ext;
        public String app_open;
        /**
         * The four monitor lists stay null, not empty, when their JSON arrays are missing or
         * empty.
         */
        public List<CustomMonitorBean> cust_mtors;
        public List<String> show_st_mtors;
        public List<String> show_en_mtors;
        public List<String> click_mtors;
        /**
         * Parsing leaves these three flags false.
         */
        public boolean isMonitorStart;  // 已上报开始展示
        public boolean isMonitorEnd;    // 已上报结束展示
        public boolean isMonitorClick;  // 已上报点击

    }

    //具体的上报url
    public static class CustomMonitorBean {
        public int mtor_type;//监控类型
        public int mtor_time;//监控时间
        public List<String> mtors;//监控的url列表
        /**
         * Also false after parsing.
         */
        public boolean isMonitorCustom; // 已上报
    }

    /**
     * Named values for ADBean.skip_type; parsing copies skip_type as read and does not check it
     * against these.
     */
    public static final int SKIP_TYPE_NONE = 0;
    public static final int SKIP_TYPE_APP = 1;
    public static final int SKIP_TYPE_H5 = 2;

    /**
     * Returns null only for null or empty input. Any other input yields a bean, even invalid JSON;
     * then only the fields read before the failure are set.
     */
    public static PostADBean parseJson(String param) {
        PostADBean bean;
        if (TextUtils.isEmpty(param)) {
            SinkLog.w(TAG, "parseJson,json is invalid");
            bean = null;
        } else {
            bean = new PostADBean();
            try {
                JSONObject jsonObject = new JSONObject(param);
                bean.msg = jsonObject.optString("msg");
                bean.code = jsonObject.optInt("code");
                bean.ciphertext = jsonObject.optString("ciphertext");
                DataBean dataBean = new DataBean();

                JSONObject jo = null;
                // Both conditions must hold, so an error code that comes with ciphertext falls
                // through to the plain data object.
                if(!TextUtils.isEmpty(bean.ciphertext) && bean.code == 0){
                    SinkLog.i(TAG, "parseJson,parse encrypt data");
                    // If the decrypted text is not valid JSON, the exception jumps to the catch
                    // and the bean comes back with data null.
                    jo = new JSONObject(CacheCipher.decrypt(bean.ciphertext));
                }
                if(jo == null){
                    jo = jsonObject.optJSONObject("data");
                    if (jo == null) {
                        SinkLog.i(TAG, "parseJson,value is invalid");
                        // No data object: the bean keeps msg, code and ciphertext, and data stays
                        // null.
                        return bean;
                    }
                }
                dataBean.ad_hint = jo.optString("ad_hint");
                dataBean.ad_num = jo.optInt("ad_num");
                dataBean.mtor_way = jo.optInt("mtor_way");
                // The list is created before any item is parsed, but the DataBean reaches
                // bean.data only inside the loop. An empty or absent ad_list therefore leaves
                // bean.data null.
                dataBean.ad_list = new ArrayList<>();
                JSONArray ad_list = jo.optJSONArray("ad_list");
                if (ad_list != null && ad_list.length() > 0) {
                    int length = ad_list.length();
                    for (int i = 0; i < length; i++) {
                        // If an element is not an object, optJSONObject returns null and the next
                        // line throws, which stops parsing of the remaining items.
                        JSONObject jsonObject1 = ad_list.optJSONObject(i);
                        ADBean ada = new ADBean();
                        ada.iden = jsonObject1.optString("iden");
                        ada.app_id = jsonObject1.optString("app_id");
                        ada.app_key = jsonObject1.optString("app_key");
                        ada.app_name = jsonObject1.optString("app_name");
                        ada.app_pkg = jsonObject1.optString("app_pkg");
                        ada.app_ver = jsonObject1.optString("app_ver");
                        ada.btn_text = jsonObject1.optString("btn_text");
                        ada.dsp_id = jsonObject1.optInt("dsp_id");
                        ada.item_id = jsonObject1.optString("item_id");
                        ada.item_name = jsonObject1.optString("item_name");
                        ada.mtor_ua_sw = jsonObject1.optInt("mtor_ua_sw");
                        ada.app_open_type = jsonObject1.optInt("app_open_type");
                        ada.show_txt = jsonObject1.optString("show_txt");
                        ada.src_url = jsonObject1.optString("src_url");
                        ada.ext_report = jsonObject1.optString("ext_report");
                        ada.h5_url = jsonObject1.optString("h5_url");
                        // Read as text and converted only when every character is a digit: "1"
                        // gives 1, while "", "-1" or "1.5" leave wm_sw null. A digit string too
                        // large for an int makes Integer.valueOf throw, which ends parsing.
                        String wm_sw = jsonObject1.optString("wm_sw");
                        if(!TextUtils.isEmpty(wm_sw) && TextUtils.isDigitsOnly(wm_sw)){
                            ada.wm_sw = Integer.valueOf(wm_sw);
                        }
                        ada.skip_type = jsonObject1.optInt("skip_type");
                        ada.app_params = jsonObject1.optString("app_params");
                        ada.app_ext = jsonObject1.optString("app_ext");
                        ada.app_open = jsonObject1.optString("app_open");

                        // Each element is copied with optString, so a number arrives as its text
                        // form.
                        JSONArray cm_mtors = jsonObject1.optJSONArray("click_mtors");
                        if (cm_mtors != null && cm_mtors.length() > 0) {
                            ada.click_mtors = new ArrayList<>();
                            int len = cm_mtors.length();
                            for (int k = 0; k < len; k++) {
                                ada.click_mtors.add(cm_mtors.optString(k));
                            }
                        }
                        JSONArray ca_mtors = jsonObject1.optJSONArray("show_en_mtors");
                        if (ca_mtors != null && ca_mtors.length() > 0) {
                            ada.show_en_mtors = new ArrayList<>();
                            int len = ca_mtors.length();
                            for (int k = 0; k < len; k++) {
                                ada.show_en_mtors.add(ca_mtors.optString(k));
                            }
                        }
                        JSONArray cs_mtors = jsonObject1.optJSONArray("show_st_mtors");
                        if (cs_mtors != null && cs_mtors.length() > 0) {
                            ada.show_st_mtors = new ArrayList<>();
                            int len = cs_mtors.length();
                            for (int k = 0; k < len; k++) {
                                ada.show_st_mtors.add(cs_mtors.optString(k));
                            }
                        }
                        JSONArray cu_mtors = jsonObject1.optJSONArray("cust_mtors");
                        if (cu_mtors != null && cu_mtors.length() > 0) {
                            ada.cust_mtors = new ArrayList<>();
                            int len = cu_mtors.length();
                            for (int k = 0; k < len; k++) {
                                CustomMonitorBean customMonitorBean = new CustomMonitorBean();
                                // Unlike the rest of the parse, these calls use strict getters. If
                                // a custom monitor is not an object or lacks mtor_type or
                                // mtor_time, the call throws and parsing stops for this ad and all
                                // later ones.
                                JSONObject vizOb = cu_mtors.getJSONObject(k);
                                customMonitorBean.mtor_type = vizOb.getInt("mtor_type");
                                customMonitorBean.mtor_time = vizOb.getInt("mtor_time");
                                JSONArray mtors = vizOb.optJSONArray("mtors");
                                if (mtors != null && mtors.length() > 0) {
                                    customMonitorBean.mtors = new ArrayList<>();
                                    int len2 = mtors.length();
                                    for (int m = 0; m < len2; m++) {
                                        customMonitorBean.mtors.add(mtors.optString(m));
                                    }
                                }
                                ada.cust_mtors.add(customMonitorBean);
                            }
                        }
                        // Items are appended in array order; bean.data is assigned the same
                        // DataBean on every pass.
                        dataBean.ad_list.add(ada);
                        bean.data = dataBean;
                    }
                } else {
                    // Reached when ad_list is missing or empty; data stays null.
                    SinkLog.w(TAG, "parseJson,json encry data,no data");
                }
            } catch (Exception e) {
                // Whatever was parsed before the exception stays in the returned bean, including
                // ads already appended to bean.data.
                SinkLog.w(TAG, e);
            }
        }
        return bean;
    }
}
