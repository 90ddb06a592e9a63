/*
 * Loads subtitle entries from a local path or an http(s) url on the shared io thread, then polls
 * the bound player's position on the main thread and reports the entry covering it. Loaded results
 * come back through the main-thread handler and are kept only if no newer setSubtitlePath or reset
 * happened meanwhile. A Runnable re-posts itself every 300 ms while entries are loaded, and a
 * change of entry goes to mRenderTask. bindToMediaPlayer and setSubtitlePath can come in either
 * order, since refresh does nothing until both a player and entries are present.
 */
package com.hpplay.sdk.sink.subtitle;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.subtitle.model.Subtitle;
import com.hpplay.sdk.sink.subtitle.runtime.AppTaskExecutor;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads an SRT (or WebVTT) subtitle file from a path or an http url, then follows the bound
 * player's position and reports the subtitle to show whenever it changes (null for none).
 */
public class SubtitleEngine {
    private static final String TAG = "SubtitleEngine";
    /**
     * Milliseconds between two position checks, used as the re-post delay of mRefreshTask.
     */
    private static final long REFRESH_INTERVAL = 300;
    /**
     * Groups 1 to 4 are the start's hours, minutes, seconds and milliseconds, and groups 5 to 8
     * are the end's; either ',' or '.' may come before the milliseconds, so SRT and WebVTT time
     * lines both match.
     */
    private static final Pattern TIME_LINE = Pattern.compile(
            "(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");

    public interface OnSubtitleChangeListener {
        void onSubtitleChanged(Subtitle subtitle);
    }

    /**
     * Main-looper handler, so the generation check, the entry swap and every refresh run on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UIRenderTask mRenderTask;
    private LelinkPlayer mPlayer;
    /**
     * Null until a load is accepted; refresh reads it once into a local, so a reset during a
     * refresh cannot change the list mid-scan.
     */
    private volatile List<Subtitle> mSubtitles;
    /**
     * The entry last reported, or null when nothing is shown; kept so refresh reports only
     * changes.
     */
    private Subtitle mCurrent;
    /** Counts setSubtitlePath calls, so a load that finishes late for an older path is dropped. */
    private int mGeneration;

    /**
     * Re-posts itself after each refresh, so it runs until reset removes it from the handler.
     */
    private final Runnable mRefreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            mHandler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    public SubtitleEngine(OnSubtitleChangeListener listener) {
        mRenderTask = new UIRenderTask(listener);
    }

    public void bindToMediaPlayer(LelinkPlayer player) {
        mPlayer = player;
    }

    /**
     * The counter is raised before the empty check, so an empty path still makes any pending load
     * be dropped, while entries already loaded stay in place.
     */
    public void setSubtitlePath(final String path) {
        final int generation = ++mGeneration;
        if (TextUtils.isEmpty(path)) {
            return;
        }
        AppTaskExecutor.ioThread().execute(new Runnable() {
            @Override
            public void run() {
                // Never null: a failed load gives an empty list, which still replaces the current
                // entries.
                final List<Subtitle> subtitles = load(path);
                SinkLog.i(TAG, "setSubtitlePath " + path + " entries: " + subtitles.size());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer setSubtitlePath or reset raised mGeneration after this load
                        // began, so its result is discarded.
                        if (generation != mGeneration) {
                            return;
                        }
                        mSubtitles = subtitles;
                        // Removing before posting keeps a single refresh loop running when several
                        // paths load one after another.
                        mHandler.removeCallbacks(mRefreshTask);
                        mHandler.post(mRefreshTask);
                    }
                });
            }
        });
    }

    /**
     * Drops the loaded subtitles and clears what is shown.
     */
    public void reset() {
        // Raising the counter drops a load that is still running.
        mGeneration++;
        mHandler.removeCallbacks(mRefreshTask);
        mSubtitles = null;
        // The listener is told only when something was shown, so repeated resets send no extra
        // null.
        if (mCurrent != null) {
            mCurrent = null;
            mRenderTask.execute(null);
        }
    }

    public void destroy() {
        reset();
        mPlayer = null;
    }

    /**
     * Example with entries 1000-2500 and 3000-4000: at position 2700 find returns null and null is
     * reported; at 3200 the second entry is reported; at 3500 the early return skips the scan.
     */
    private void refresh() {
        List<Subtitle> subtitles = mSubtitles;
        LelinkPlayer player = mPlayer;
        if (subtitles == null || player == null) {
            return;
        }
        long position = player.getCurrentPosition();
        // While the shown entry still covers the position, the list is not scanned again.
        if (mCurrent != null && mCurrent.contains(position)) {
            return;
        }
        Subtitle found = find(subtitles, position);
        // Identity comparison, so staying in a gap (null to null) reports nothing.
        if (found != mCurrent) {
            mCurrent = found;
            mRenderTask.execute(found);
        }
    }

    /**
     * Linear scan that returns the first entry in file order whose inclusive range holds the
     * position, so with overlapping entries the earlier one wins.
     */
    static Subtitle find(List<Subtitle> subtitles, long position) {
        for (Subtitle subtitle : subtitles) {
            if (subtitle.contains(position)) {
                return subtitle;
            }
        }
        return null;
    }

    private static List<Subtitle> load(String path) {
        InputStream in = null;
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
                // Connect and read each wait at most 10 seconds before the exception path returns
                // an empty list.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(path);
            }
            return parse(new BufferedReader(new InputStreamReader(in, "UTF-8")));
        } catch (Exception e) {
            SinkLog.w(TAG, "load subtitle failed " + path + " " + e);
            // Any failure, including one mid-parse, gives an empty list, so entries parsed before
            // the failure are lost too.
            return new ArrayList<>();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Each entry is a time line "00:00:01,000 --> 00:00:02,500" and the text lines after it, up to
     * a blank line; index lines and a WebVTT header are skipped.
     */
    static List<Subtitle> parse(BufferedReader reader) throws java.io.IOException {
        List<Subtitle> subtitles = new ArrayList<>();
        Subtitle current = null;
        StringBuilder text = new StringBuilder();
        String line;
        // An entry is added only at a blank line or at the end of input, so a time line that
        // follows text without a blank line starts a new entry and the previous one is not kept.
        while ((line = reader.readLine()) != null) {
            Matcher matcher = TIME_LINE.matcher(line);
            // find rather than matches, so a time line with a WebVTT cue setting after it still
            // counts.
            if (matcher.find()) {
                current = new Subtitle();
                current.start = toMillis(matcher, 1);
                current.end = toMillis(matcher, 5);
                text.setLength(0);
            } else if (line.trim().isEmpty()) {
                if (current != null) {
                    current.content = text.toString();
                    subtitles.add(current);
                    current = null;
                }
            } else if (current != null) {
                // Text lines of one entry are joined with '\n'; a time line right before a blank
                // line gives content "".
                if (text.length() > 0) {
                    text.append('\n');
                }
                // Markup tags are removed, so "<i>Hi</i>" becomes "Hi".
                text.append(line.replaceAll("<[^>]*>", ""));
            }
        }
        // Keeps the final entry when the file does not end with a blank line.
        if (current != null) {
            current.content = text.toString();
            subtitles.add(current);
        }
        return subtitles;
    }

    /**
     * Example "01:02:03,456" gives 3600000 + 120000 + 3000 + 456 = 3723456 ms.
     */
    private static long toMillis(Matcher matcher, int group) {
        return Long.parseLong(matcher.group(group)) * 3600000L
                + Long.parseLong(matcher.group(group + 1)) * 60000L
                + Long.parseLong(matcher.group(group + 2)) * 1000L
                + Long.parseLong(matcher.group(group + 3));
    }
}
