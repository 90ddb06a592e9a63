/*
 * Holds a status code and a data entry whose makes list gives each watermark's logo URL, number,
 * name, show type and time span.
 */
package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

public class WaterMarkBean {

    public int status;
    public DataEntity data;

    public static class DataEntity {

        public List<MarkBean> makes;

        public static class MarkBean {

            public String logoUrl;
            public String markNumber;
            public String name;
            public int showType;
            public long timeSpan;
        }
    }
}
