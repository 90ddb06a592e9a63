// Stand-in for zhy okhttputils (com.zhy.http.okhttp), which no registry serves: the members the app calls,
// a small working replacement on OkHttp 3 (asynchronous calls, callbacks on the main thread).
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds GET or form POST requests and runs them asynchronously on one shared OkHttp client,
 * handing parse results and errors to the callback on the main thread.
 */
public class OkHttpUtils {
    private static volatile OkHttpClient sClient;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void initClient(OkHttpClient client) {
        sClient = client;
    }

    public static OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            synchronized (OkHttpUtils.class) {
                if (sClient == null) {
                    sClient = new OkHttpClient();
                }
            }
        }
        return sClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static class GetBuilder {
        String url;

        public GetBuilder url(String url) {
            this.url = url;
            return this;
        }

        public RequestCall build() {
            return new RequestCall(new Request.Builder().url(url).get().build());
        }
    }

    public static class PostFormBuilder {
        String url;
        final Map<String, String> params = new LinkedHashMap<>();

        public PostFormBuilder url(String url) {
            this.url = url;
            return this;
        }

        public PostFormBuilder addParam(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestCall build() {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getValue() != null) {
                    body.add(e.getKey(), e.getValue());
                }
            }
            return new RequestCall(new Request.Builder().url(url).post(body.build()).build());
        }
    }

    public static class RequestCall {
        private final Request request;
        /**
         * Every call reports id 0 in this stub, while the library's builders let the caller set
         * this id.
         */
        private final int id = 0;

        RequestCall(Request request) {
            this.request = request;
        }

        /** Runs the request on OkHttp's dispatcher; the callback gets the result on the main thread. */
        public <T> void execute(final Callback<T> callback) {
            // Unlike the library, this stub makes no onBefore, onAfter or inProgress calls; only
            // parseNetworkResponse, onResponse and onError run.
            getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    deliverError(callback, call, null, e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (call.isCanceled()) {
                            deliverError(callback, call, response, new IOException("Canceled!"));
                        } else if (!response.isSuccessful()) {
                            deliverError(callback, call, response, new IOException("request failed , reponse's code is : " + response.code()));
                        } else {
                            final T result = callback.parseNetworkResponse(response, id);
                            sMainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(result, id);
                                }
                            });
                        }
                    } catch (Exception e) {
                        deliverError(callback, call, response, e);
                    } finally {
                        if (response.body() != null) {
                            response.body().close();
                        }
                    }
                }
            });
        }

        private void deliverError(final Callback<?> callback, final Call call, final Response response, final Exception e) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(call, response, e, id);
                }
            });
        }
    }
}
