/*
 * Parsed module reply: a status plus a DataEntity with the furl and fmd5 strings and an int
 * bversion.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class ModuleBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public String furl;
        public String fmd5;
        public int bversion;
    }
}
