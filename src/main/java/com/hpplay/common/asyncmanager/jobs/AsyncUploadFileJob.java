package com.hpplay.common.asyncmanager.jobs;

import android.util.Log;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.asyncmanager.AsyncUploadFileListener;
import com.hpplay.common.asyncmanager.AsyncUploadFileParameter;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Posts the files and form fields of an AsyncUploadFileParameter as multipart/form-data and keeps
 * the server's answer in out.result.
 */
public class AsyncUploadFileJob extends BaseRunnable {
    private static final String TAG = "AsyncUploadFileJob";
    private static final String LINE_END = "\r\n";
    private final AsyncUploadFileParameter mParameter;
    private final AsyncUploadFileListener mListener;

    public AsyncUploadFileJob(String tag, AsyncUploadFileParameter parameter, AsyncUploadFileListener listener, boolean mainCallback) {
        super(tag, mainCallback);
        mParameter = parameter;
        mListener = listener;
    }

    @Override
    protected void execute() {
        AsyncUploadFileParameter.In in = mParameter.in;
        AsyncUploadFileParameter.Out out = mParameter.out;
        String boundary = "----" + System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = AsyncManager.openConnection(in.uploadUrl);
            connection.setConnectTimeout(in.connectTimeout);
            connection.setReadTimeout(in.readTimeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            try {
                if (in.params != null) {
                    for (Map.Entry<String, String> entry : in.params.entrySet()) {
                        dos.writeBytes("--" + boundary + LINE_END);
                        dos.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END)
                                .getBytes("UTF-8"));
                        dos.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
                        dos.writeBytes(LINE_END);
                    }
                }
                if (in.filePaths != null) {
                    for (String path : in.filePaths) {
                        File file = new File(path);
                        dos.writeBytes("--" + boundary + LINE_END);
                        dos.write(("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END)
                                .getBytes("UTF-8"));
                        dos.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
                        FileInputStream fis = new FileInputStream(file);
                        try {
                            byte[] buffer = new byte[8192];
                            int len;
                            while ((len = fis.read(buffer)) != -1) {
                                dos.write(buffer, 0, len);
                            }
                        } finally {
                            fis.close();
                        }
                        dos.writeBytes(LINE_END);
                    }
                }
                dos.writeBytes("--" + boundary + "--" + LINE_END);
            } finally {
                dos.close();
            }
            out.responseCode = connection.getResponseCode();
            out.result = AsyncHttpJob.readText(out.responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
            out.resultType = out.responseCode >= 200 && out.responseCode < 300
                    ? AsyncHttpParameter.Out.RESULT_TYPE_OK : AsyncHttpParameter.Out.RESULT_TYPE_FAILED;
        } catch (Exception e) {
            Log.w(TAG, mTag + " " + e);
            out.resultType = isCancelled() ? AsyncHttpParameter.Out.RESULT_TYPE_CANCEL : AsyncHttpParameter.Out.RESULT_TYPE_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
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
}
