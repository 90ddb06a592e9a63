/*
 * Carries a status code plus a data entry with QR expiry and creation times.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class RefreshQRBean {

    public int status;
    public DataEntity data;

    public static class DataEntity {

        public int expire_time;
        public long create_time;
    }
}
