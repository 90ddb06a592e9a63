/*
 * Holds the parsed reply of an SDK authentication request: a status code and a DataEntity with
 * identifiers, timing and token values, plus three nested configuration blocks. The data object
 * and the three block objects are created eagerly, so they are non-null unless replaced.
 * ServListEntity, SwitchEntity and DlnaConfigEntity each turn their own block back into JSON.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonArrayWrapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonObjectWrapper;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import java.util.List;

import org.json.JSONObject;

public class AuthSDKBean {

    public int status;
    public DataEntity data = new DataEntity();

    public static class DataEntity {

        public String reg_time;
        public String uid;
        public String hid;
        public int scan_time;
        public String prot_ver;
        public int tid;
        public long server_time;
        public int token_time;
        public int expire_time;
        public String token;
        public String msg;
        public String tip;
        public ServListEntity serv_list = new ServListEntity();
        public SwitchEntity switchX = new SwitchEntity();
        public DlnaConfigEntity dconf = new DlnaConfigEntity();

        public static class ServListEntity {
            public int ver;
            public List<UrlListEntity> url_list;

            public static class UrlListEntity {
                public String name;
                public String url;
            }

            /**
             * Writes ver and url_list, converting each URL entry with JsonWrapper.toJsonObject in
             * list order.
             */
            public JSONObject toJson() {
                JsonObjectWrapper object = new JsonObjectWrapper();
                object.putInt("ver", ver);
                JsonArrayWrapper array = new JsonArrayWrapper();
                // A null url_list still yields an empty "url_list" array, so the key is always
                // present.
                if (url_list != null) {
                    for (int i = 0; i < url_list.size(); i++) {
                        array.putObject(i, JsonWrapper.toJsonObject(url_list.get(i)));
                    }
                }
                object.putArray("url_list", array);
                return object;
            }
        }

        public static class SwitchEntity {
            public int ver;
            public String sw_list;

            /**
             * The whole block is converted by JsonWrapper.toJsonObject, with no fields added or
             * dropped here.
             */
            public JSONObject toJson() {
                return JsonWrapper.toJsonObject(this);
            }
        }

        public static class DlnaConfigEntity {
            public int ver;
            public String dv;
            public String dv_url;
            public String dv_dec;
            public String cmp;
            public String cmp_url;

            /**
             * Same delegation as SwitchEntity: every block field goes through
             * JsonWrapper.toJsonObject.
             */
            public JSONObject toJson() {
                return JsonWrapper.toJsonObject(this);
            }
        }
    }
}
