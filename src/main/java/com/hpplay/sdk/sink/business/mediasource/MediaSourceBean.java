/*
 * Holds the parsed media-source reply: a status code and an optional video name.
 */
package com.hpplay.sdk.sink.business.mediasource;

public class MediaSourceBean {

    public int status;
    public DataEntity data;

    public static class DataEntity {

        public String vname;
    }
}
