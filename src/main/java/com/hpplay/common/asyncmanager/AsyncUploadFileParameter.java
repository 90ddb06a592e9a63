/*
 * Holds one multipart upload's inputs and result; its outcome codes are those of
 * AsyncHttpParameter.Out.
 */
package com.hpplay.common.asyncmanager;

import java.util.Map;

/**
 * One multipart upload: the files in {@link In#filePaths} and the form fields in {@link In#params}
 * are posted to {@link In#uploadUrl}.
 */
public class AsyncUploadFileParameter {
    public In in;
    public Out out;

    /**
     * The path array and field map are stored by reference, not copied.
     */
    public AsyncUploadFileParameter(String url, String[] filePaths, Map<String, String> params) {
        in = new In();
        out = new Out();
        in.uploadUrl = url;
        in.filePaths = filePaths;
        in.params = params;
    }

    public static class In {
        public String uploadUrl;
        public String[] filePaths;
        public Map<String, String> params;
        public int connectTimeout = 15 * 1000;
        public int readTimeout = 60 * 1000;
    }

    public static class Out {
        /**
         * Starts as AsyncHttpParameter.Out.RESULT_TYPE_FAILED (1), and responseCode starts at -1.
         */
        public int resultType = AsyncHttpParameter.Out.RESULT_TYPE_FAILED;
        public int responseCode = -1;
        public String result;

        /**
         * Returns result unchanged, typed as Object.
         */
        public Object getResult() {
            return result;
        }

        @Override
        public String toString() {
            return "Out{resultType=" + resultType + ", responseCode=" + responseCode + ", result='" + result + "'}";
        }
    }
}
