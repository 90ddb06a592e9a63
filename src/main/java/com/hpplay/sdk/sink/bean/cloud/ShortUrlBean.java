/*
 * Holds a status code and an eagerly created entry carrying one short URL.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class ShortUrlBean {

    public int status;
    public DataEntity data = new DataEntity();

    public static class DataEntity {

        public String shorturl;
    }
}
