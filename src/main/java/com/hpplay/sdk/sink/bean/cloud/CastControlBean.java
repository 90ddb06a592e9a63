/*
 * Parsed cast-permission reply: a status plus a DataEntity whose allowcast field is true until set
 * otherwise.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class CastControlBean {
    public int status;
    public DataEntity data = new DataEntity();

    public static class DataEntity {
        public boolean allowcast = true;
        public String reason;
        public int loop;
    }
}
