/*
 * Fetches a url into a file on a worker thread, retrying whole attempts and reporting progress and
 * the outcome to an AsyncFileRequestListener. execute loops over download, which opens the
 * connection through AsyncManager.openConnection, streams into the temp file, renames it and fills
 * out; execute then turns a cancel into RESULT_TYPE_CANCEL and delivers onDownloadFinish once.
 */
package com.hpplay.common.asyncmanager.jobs;

import android.util.Log;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads in.fileUrl into a ".tmp" file beside in.savePath and renames it once complete, so a
 * broken download never leaves a partial file under the wanted name. Progress is reported while
 * the bytes arrive; the end is reported with out.resultType RESULT_TYPE_FINISH (8) on success.
 */
public class AsyncFileJob extends BaseRunnable {
    private static final String TAG = "AsyncFileJob";
    /**
     * Bytes between progress callbacks: a 1 MiB file gives 16 updates.
     */
    private static final long PROGRESS_STEP = 64 * 1024;
    private final AsyncFileParameter mParameter;
    private final AsyncFileRequestListener mListener;

    public AsyncFileJob(String tag, AsyncFileParameter parameter, AsyncFileRequestListener listener, boolean mainCallback) {
        super(tag, mainCallback);
        mParameter = parameter;
        mListener = listener;
    }

    @Override
    protected void execute() {
        AsyncFileParameter.In in = mParameter.in;
        AsyncFileParameter.Out out = mParameter.out;
        // With the default 2, a non-2xx status or an exception on the first try leads to one more
        // whole attempt; the loop stops once an attempt finishes or the job is cancelled.
        int tryCount = Math.max(1, in.tryCount);
        for (int i = 0; i < tryCount && !isCancelled(); i++) {
            try {
                download(in, out);
                if (out.resultType == AsyncFileParameter.Out.RESULT_TYPE_FINISH) {
                    break;
                }
            } catch (Exception e) {
                Log.w(TAG, mTag + " try " + i + " " + e);
                // An exception ends only this attempt; the outcome is reset so it reads failed if
                // no later try succeeds.
                out.resultType = AsyncFileParameter.Out.RESULT_TYPE_FAILED;
            }
        }
        // A cancel overrides any earlier outcome, even a finished one if it arrived after the
        // rename.
        if (isCancelled()) {
            out.resultType = AsyncFileParameter.Out.RESULT_TYPE_CANCEL;
        }
        if (mListener != null) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    mListener.onDownloadFinish(mParameter);
                }
            });
        }
    }

    private void download(AsyncFileParameter.In in, AsyncFileParameter.Out out) throws Exception {
        File target = new File(in.savePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File temp = new File(in.savePath + ".tmp");
        HttpURLConnection connection = AsyncManager.openConnection(in.fileUrl);
        try {
            connection.setConnectTimeout(in.connectTimeout);
            connection.setReadTimeout(in.readTimeout);
            out.responseCode = connection.getResponseCode();
            // A non-2xx status ends the attempt before any file is created; the finally still
            // disconnects.
            if (out.responseCode < 200 || out.responseCode >= 300) {
                out.resultType = AsyncFileParameter.Out.RESULT_TYPE_FAILED;
                return;
            }
            // getContentLength gives -1 when the server sends no length; then any byte count is
            // taken as complete.
            final long total = connection.getContentLength();
            InputStream is = connection.getInputStream();
            FileOutputStream fos = new FileOutputStream(temp);
            long current = 0;
            long reported = 0;
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    // Checked per read, so a cancel stops the copy within one 8 KiB buffer once
                    // data is flowing.
                    if (isCancelled()) {
                        break;
                    }
                    fos.write(buffer, 0, len);
                    current += len;
                    // Progress goes out every PROGRESS_STEP bytes and at the end, not per read.
                    if (mListener != null && (current - reported >= PROGRESS_STEP || current == total)) {
                        // reported holds the last count sent: with full 8 KiB reads and total
                        // 100000, updates go out at 65536 and at 100000.
                        reported = current;
                        final long progress = current;
                        deliver(new Runnable() {
                            @Override
                            public void run() {
                                mListener.onDownloadUpdate(progress, total);
                            }
                        });
                    }
                }
            } finally {
                fos.close();
                is.close();
            }
            // A short body against a known length, or a cancel, discards the temp file so nothing
            // partial reaches savePath.
            if (isCancelled() || (total > 0 && current != total)) {
                temp.delete();
                out.resultType = AsyncFileParameter.Out.RESULT_TYPE_FAILED;
                return;
            }
            // Removed first because File.renameTo is not guaranteed to replace an existing file.
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                out.resultType = AsyncFileParameter.Out.RESULT_TYPE_FAILED;
                return;
            }
            // fileSize is the bytes written, set only together with the success code.
            out.fileSize = current;
            out.resultType = AsyncFileParameter.Out.RESULT_TYPE_FINISH;
        } finally {
            connection.disconnect();
        }
    }
}
