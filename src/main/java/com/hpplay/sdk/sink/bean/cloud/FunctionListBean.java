/*
 * Parsed function-list reply: a status and a list of FuncInfo entries, each describing one feature
 * and an availability flag.
 */
package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

public class FunctionListBean {
    public FunctionDataEntity data;
    public int status;

    public static class FunctionDataEntity {
        public List<FuncInfo> funcList;

        public static class FuncInfo {
            public final static String USB_MIRROR = "FEATURE_USBMIRROR";
            public final static String DING_MIRROR = "FEATURE_DINGMIRROR";
            public int id;
            public String functionName;
            public String functionId;
            public String context;
            /**
             * Starts at 0 when the field is not filled.
             */
            public int isavailable = 0;
        }
    }
}
