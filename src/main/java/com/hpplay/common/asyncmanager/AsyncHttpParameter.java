package com.hpplay.common.asyncmanager;

import java.util.Map;

/**
 * One HTTP request: what the caller sets goes in {@link #in}, what the job fills goes in {@link #out}.
 */
public class AsyncHttpParameter {
    public In in;
    public Out out;

    public AsyncHttpParameter(String url, String params) {
        in = new In();
        out = new Out();
        in.requestUrl = url;
        in.params = params;
    }

    public static class In {
        /** 0 GET (params go into the query), 1 POST (params are the body). */
        public int requestMethod = 0;
        public String requestUrl;
        public String params;
        public Map<String, String> requestHeaders;
        public int connectTimeout = 15 * 1000;
        public int readTimeout = 15 * 1000;
        /** How many times the request is sent before it fails; backup domains are tried in turn. */
        public int tryCount = 3;
        public String id;

        @Override
        public String toString() {
            return "In{requestMethod=" + requestMethod + ", requestUrl='" + requestUrl + "', params='" + params
                    + "', tryCount=" + tryCount + ", id='" + id + "'}";
        }
    }

    public static class Out {
        public static final int RESULT_TYPE_OK = 0;
        public static final int RESULT_TYPE_FAILED = 1;
        public static final int RESULT_TYPE_CANCEL = 2;

        public int resultType = RESULT_TYPE_FAILED;
        public int responseCode = -1;
        public String result;

        @Override
        public String toString() {
            return "Out{resultType=" + resultType + ", responseCode=" + responseCode + ", result='" + result + "'}";
        }
    }
}
