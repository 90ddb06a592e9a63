/*
 * Watches a path for screenshot files named like pic<date>_<time>.jpg and reacts when they are
 * closed. A file closed after writing has its full path under the data directory passed to the
 * registered listener, and the optional latch is counted down so a waiting thread can resume. A
 * file closed without writing is deleted. Events for other names are ignored.
 */
package com.hpplay.sdk.sink.util;

import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScreenShotFileObserver extends FileObserver {

    private static final String TAG = "ScreenShotFileObserver";

    /**
     * Event paths are resolved against this directory, not against the observed path.
     */
    final File mDataDirectory = Environment.getDataDirectory();

    private onScreenShotFileCreateListener mOnScreenShotFileCreate;

    private CountDownLatch mCountDownLatch;

    public ScreenShotFileObserver(String path, int mask) {
        super(path, mask);
    }

    public ScreenShotFileObserver(String path) {
        // Observes every event type; onEvent narrows them to the two close events.
        this(path, ALL_EVENTS);
    }

    @Override
    public void onEvent(int event, String path) {
        SinkLog.i(TAG, "onEvent event = " + event + " path = " + path);
        // FileObserver can deliver a null path; such events and non-matching names are dropped
        // before the switch.
        if (TextUtils.isEmpty(path) || !isValidFormat(path)) {
            return;
        }
        SinkLog.i(TAG, "onEvent path is valid!!");
        try {
            switch (event) {
                case FileObserver.CLOSE_WRITE:
                    // The relative event name is joined to the data directory's absolute path with
                    // the platform separator.
                    String screenShotPath = new StringBuilder(mDataDirectory.getAbsolutePath())
                            .append(File.separator).append(path).toString();
                    SinkLog.i(TAG, "onEvent screenShotPath = " + screenShotPath);
                    if (mOnScreenShotFileCreate != null) {
                        mOnScreenShotFileCreate.onScreenShotFileCreate(screenShotPath);
                    }
                    // Counts down once per written screenshot, so a latch created with count 1
                    // releases its waiter on the first one.
                    if (mCountDownLatch != null) {
                        mCountDownLatch.countDown();
                    }
                    break;
                case FileObserver.CLOSE_NOWRITE:
                    // A matching file opened and closed without a write is removed from the data
                    // directory if it exists.
                    File imageFile = new File(mDataDirectory, path);
                    if (imageFile.exists()) {
                        imageFile.delete();
                        SinkLog.i(TAG, "onEvent delete screen shot!");
                    }
                    break;
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "onEvent error " + e);
        }
    }


    private boolean isValidFormat(String filePath) {
        // Matches "pic", a year 1000–2999, a month 1–12 with an optional leading zero, a day of up
        // to two digits no higher than 31, "_", a 24-hour hhmmss time and ".jpg", ignoring case.
        // find() allows other text around the match.
        String regex = "(pic)(((?:(?:[1]{1}\\d{1}\\d{1}\\d{1})|(?:[2]{1}\\d{3}))(?:[0]?[1-9]|[1][012])(?:(?:[0-2]?\\d{1})|(?:[3][01]{1})))(?![\\d]))(_)(([0-1][0-9]|2[0-3])([0-5][0-9])([0-5][0-9]))(\\.)(jpg)";
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(filePath);
        boolean isValid = matcher.find();
        SinkLog.i(TAG, "isValidFormat = " + isValid);
        return isValid;
    }

    public static interface onScreenShotFileCreateListener {
        void onScreenShotFileCreate(String filePath);
    }

    public onScreenShotFileCreateListener getOnScreenShotFileCreate() {
        return mOnScreenShotFileCreate;
    }

    public void setonScreenShotFileCreate(onScreenShotFileCreateListener onScreenShotFileCreate) {
        // The listener is called on FileObserver's event thread, not the main thread.
        mOnScreenShotFileCreate = onScreenShotFileCreate;
    }

    public CountDownLatch getCountDownLatch() {
        return mCountDownLatch;
    }

    /**
     * The latch must be set before the screenshot is written; one set afterwards misses that
     * event.
     */
    public void setCountDownLatch(CountDownLatch countDownLatch) {
        mCountDownLatch = countDownLatch;
    }
}
