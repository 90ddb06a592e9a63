/*
 * Sends one HTTP GET or POST for an AsyncHttpParameter on a worker thread and reports it once to
 * an AsyncHttpRequestListener. execute takes the url list from AsyncManager.getBackupUrls and
 * calls request per try; request builds the connection, sends headers and body, and fills out with
 * status, body text and outcome. The live connection sits in mConnection so cancel, from another
 * thread, can disconnect it and break a blocked read.
 */
package com.hpplay.common.asyncmanager.jobs;

import android.text.TextUtils;
import android.util.Log;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Sends one HTTP request with HttpURLConnection, up to in.tryCount times. When a try fails and
 * AsyncManager knows backup domains for the url's host, the next try goes to the next backup.
 */
public class AsyncHttpJob extends BaseRunnable {
    private static final String TAG = "AsyncHttpJob";
    private final AsyncHttpParameter mParameter;
    private final AsyncHttpRequestListener mListener;
    /**
     * Volatile because cancel reads it on the caller's thread while execute sets and clears it on
     * the worker thread.
     */
    private volatile HttpURLConnection mConnection;

    public AsyncHttpJob(String tag, AsyncHttpParameter parameter, AsyncHttpRequestListener listener, boolean mainCallback) {
        super(tag, mainCallback);
        mParameter = parameter;
        mListener = listener;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean result = super.cancel(mayInterruptIfRunning);
        // Read once into a local so the worker clearing the field between the check and the
        // disconnect cannot cause a NullPointerException.
        HttpURLConnection connection = mConnection;
        if (connection != null && mayInterruptIfRunning) {
            connection.disconnect();
        }
        return result;
    }

    @Override
    protected void execute() {
        AsyncHttpParameter.In in = mParameter.in;
        AsyncHttpParameter.Out out = mParameter.out;
        List<String> urls = AsyncManager.getInstance().getBackupUrls(in.requestUrl);
        int tryCount = Math.max(1, in.tryCount);
        for (int i = 0; i < tryCount && !isCancelled(); i++) {
            // Try i uses url i, then keeps the last one: with tryCount 3 and urls [main, backup]
            // the tries go main, backup, backup; with no backups every try repeats the main url.
            String url = urls.get(Math.min(i, urls.size() - 1));
            try {
                request(url, in, out);
                if (out.resultType == AsyncHttpParameter.Out.RESULT_TYPE_OK) {
                    break;
                }
            } catch (Exception e) {
                Log.w(TAG, mTag + " try " + i + " " + e);
                out.resultType = AsyncHttpParameter.Out.RESULT_TYPE_FAILED;
            } finally {
                // Cleared after each try so a later cancel does not disconnect a connection that
                // is already done.
                mConnection = null;
            }
        }
        if (isCancelled()) {
            out.resultType = AsyncHttpParameter.Out.RESULT_TYPE_CANCEL;
        }
        if (mListener != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    mListener.onRequestResult(mParameter);
                }
            });
        }
    }

    private void request(String url, AsyncHttpParameter.In in, AsyncHttpParameter.Out out) throws Exception {
        boolean post = in.requestMethod == 1;
        // GET params become the query: "/p?a=1" with "b=2" gives "/p?a=1&b=2", while "/p" gives
        // "/p?b=2".
        if (!post && !TextUtils.isEmpty(in.params)) {
            url = url + (url.contains("?") ? "&" : "?") + in.params;
        }
        HttpURLConnection connection = AsyncManager.openConnection(url);
        mConnection = connection;
        connection.setConnectTimeout(in.connectTimeout);
        connection.setReadTimeout(in.readTimeout);
        connection.setRequestMethod(post ? "POST" : "GET");
        // Common headers go first so a request's own header of the same name replaces them;
        // entries with a null key or value are skipped.
        for (Map.Entry<String, String> header : AsyncManager.getInstance().getCommonHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (in.requestHeaders != null) {
            for (Map.Entry<String, String> header : in.requestHeaders.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
        }
        if (post) {
            connection.setDoOutput(true);
            // A null params posts an empty body; text is sent as UTF-8.
            byte[] body = in.params == null ? new byte[0] : in.params.getBytes("UTF-8");
            OutputStream os = connection.getOutputStream();
            try {
                os.write(body);
            } finally {
                os.close();
            }
        }
        out.responseCode = connection.getResponseCode();
        // Statuses of 400 and up are read from the error stream, so out.result holds the server's
        // error body.
        InputStream is = out.responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        out.result = readText(is);
        // Only a 2xx status counts as OK; any other leaves FAILED and lets execute try again.
        out.resultType = out.responseCode >= 200 && out.responseCode < 300
                ? AsyncHttpParameter.Out.RESULT_TYPE_OK : AsyncHttpParameter.Out.RESULT_TYPE_FAILED;
        connection.disconnect();
    }

    static String readText(InputStream is) throws Exception {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The whole body is buffered in memory and decoded as UTF-8; the stream is closed even
            // when a read throws.
            return bos.toString("UTF-8");
        } finally {
            is.close();
        }
    }
}
