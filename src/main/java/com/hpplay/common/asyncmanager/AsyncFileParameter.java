/*
 * Describes one download for AsyncFileJob: the url, target path, timeouts and try count go in; the
 * status code, outcome and byte count come back in out.
 */
package com.hpplay.common.asyncmanager;

/**
 * One file download: {@link In#fileUrl} is fetched into {@link In#savePath}.
 */
public class AsyncFileParameter {
    public In in;
    public Out out;

    public AsyncFileParameter(String url, String savePath) {
        in = new In();
        out = new Out();
        in.fileUrl = url;
        in.savePath = savePath;
    }

    public static class In {
        public String fileUrl;
        public String savePath;
        public int connectTimeout = 15 * 1000;
        public int readTimeout = 30 * 1000;
        /**
         * Whole download attempts AsyncFileJob makes; a value below 1 still gives one try.
         */
        public int tryCount = 2;

        @Override
        public String toString() {
            return "In{fileUrl='" + fileUrl + "', savePath='" + savePath + "'}";
        }
    }

    public static class Out {
        public static final int RESULT_TYPE_FAILED = 1;
        public static final int RESULT_TYPE_CANCEL = 2;
        public static final int RESULT_TYPE_FINISH = 8;

        /**
         * Starts as failed, so an attempt that never reaches the end reports failure; FINISH is
         * set only after the temp file is renamed.
         */
        public int resultType = RESULT_TYPE_FAILED;
        public int responseCode = -1;
        public long fileSize;

        @Override
        public String toString() {
            return "Out{resultType=" + resultType + ", responseCode=" + responseCode + ", fileSize=" + fileSize + "}";
        }
    }
}
