/*
 * Watches a directory through Android's FileObserver and acts on files whose names match a
 * screenshot pattern. When such a file is closed after being written, its full path goes to the
 * registered listener and the optional latch is counted down. When it is closed without being
 * written, it is deleted. The listener and latch are set from outside and read on the thread that
 * delivers the observer's events.
 */
package com.hpplay.sdk.sink.util;

import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Pattern;

public class ScreenShotFileObserver extends FileObserver {
    private static final String TAG = "ScreenShotFileObserver";
    /**
     * Event paths are resolved against this directory, not against the path passed to the
     * constructor.
     */
    final File dataDirectory = Environment.getDataDirectory();

    public ScreenShotFileObserver(String path, int mask) {
        super(path, mask);
    }

    public ScreenShotFileObserver(String path) {
        // The default mask ALL_EVENTS delivers every event type, but onEvent acts only on
        // CLOSE_WRITE and CLOSE_NOWRITE.
        this(path, ALL_EVENTS);
    }

    @Override
    public void onEvent(int event, String path) {
        SinkLog.i(TAG, "onEvent event = " + event + " path = " + path);

        // Null or empty names cannot match the pattern, so they are dropped before the pattern is
        // checked.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (!isScreenShotName(path)) {
            return;
        }
        SinkLog.i(TAG, "onEvent path is valid!!");
        try {
            // The event is compared with ==, so an event value that carries extra flag bits
            // matches neither branch.
            if (event == FileObserver.CLOSE_WRITE) {
                final String screenShotPath = new StringBuilder(dataDirectory.getAbsolutePath()).append(File.separator).append(path).toString();
                SinkLog.i(TAG, "onEvent screenShotPath = " + screenShotPath);
                if (null != listener) {
                    listener.onScreenShotFileCreate(screenShotPath);
                }
                // The latch is counted down after the listener returns, so a waiting thread sees
                // the callback's work. If the listener throws, the catch below skips the
                // countdown.
                if (null != latch) {
                    latch.countDown();
                }
            } else if (event == FileObserver.CLOSE_NOWRITE) {
                // A matching file that was opened and closed without writing is removed from the
                // data directory.
                final File directory = new File(dataDirectory, path);
                if (directory.exists()) {
                    directory.delete();
                    SinkLog.i(TAG, "onEvent delete screen shot!");
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "onEvent error " + e);
        }
    }

    private boolean isScreenShotName(String lastPathSegment) {
        // Accepts names containing pic, then a year-month-day digit run, an underscore, a
        // six-digit 24-hour time and .jpg, in any letter case. Because find() is used, text may
        // come before or after the match.
        Pattern pattern = Pattern.compile("(pic)(((?:(?:[1]{1}\\d{1}\\d{1}\\d{1})|(?:[2]{1}\\d{3}))(?:[0]?[1-9]|[1][012])(?:(?:[0-2]?\\d{1})|(?:[3][01]{1})))(?![\\d]))(_)(([0-1][0-9]|2[0-3])([0-5][0-9])([0-5][0-9]))(\\.)(jpg)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        boolean isValidFormat = pattern.matcher(lastPathSegment).find();
        SinkLog.i(TAG, "isValidFormat = " + isValidFormat);
        return isValidFormat;
    }

    public CountDownLatch getLatch() {
        return latch;
    }

    public void setLatch(CountDownLatch latch) {
        this.latch = latch;
    }

    private CountDownLatch latch;

    public ScreenShotListener getListener() {
        return listener;
    }

    public void setListener(ScreenShotListener listener) {
        this.listener = listener;
    }

    private ScreenShotListener listener;
}
