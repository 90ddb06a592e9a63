/*
 * Detects whether the current stream uses HEVC video and tracks repeated decode failures.
 * fixVideoAsync skips portrait video and hands landscape or square sizes to a CodecCheckTask on
 * the AsyncManager. isHevcPlayer picks the system or ijk track inspector from the player type.
 * recordDecodeFailure counts failures inside a time window that restarts once it is over 5000 ms
 * old. It shows a single toast when the limit is reached, and the toast stays suppressed until
 * resetFailures clears both the count and the toast flag.
 */
package com.hpplay.sdk.sink.business;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.ijk.media.player.IjkMediaMeta;
import com.hpplay.ijk.media.player.misc.ITrackInfo;
import com.hpplay.ijk.media.player.misc.IjkMediaFormat;
import com.hpplay.ijk.media.player.misc.IjkTrackInfo;
import com.hpplay.sdk.sink.business.widget.ToastHelper;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.decoder.Decoder;

public class VideoFixer {
    private static final String TAG = "VideoFixer";

    /**
     * The value 1 serves two roles: the system player type in isHevcPlayer, and the video track
     * type when scanning track lists.
     */
    private static final int SYSTEM_PLAYER_TYPE = 1;

    /**
     * Three failures, all within 5000 ms of the first one, trigger the toast.
     */
    private static final int MAX_FAILURES = 3;
    private static final long FAILURE_WINDOW_MS = 5000L;

    Context context;
    Decoder decoder;

    private int failureCount = 0;
    /**
     * Start of the current failure window in ms. It is -1 after resetFailures, until the next
     * failure sets it.
     */
    private long firstFailureTime = 0L;

    /**
     * The handler is bound to the main looper, so messages posted to it run on the UI thread.
     */
    LBHandler handler = new FixHandler(this, Looper.getMainLooper(), "VideoFixer");

    public VideoFixer(Context context) {
        this.context = context;

        // The decoder is read once from the session, at construction.
        decoder = Session.getInstance().getDecoder();
    }

    public void fixVideoAsync(final LelinkPlayer player, int videoWidth, int videoHeight) {
        // Only portrait sizes are skipped; equal width and height still go on to the codec check.
        if (videoHeight  > videoWidth) {
            SinkLog.i(TAG, "fix,vertical video not check video");
            return;
        }
        AsyncManager.getInstance().exeRunnable("fix" , new CodecCheckTask(this, player , videoWidth , videoHeight) , null );
    }

    private boolean toastShown = false;

    public void recordDecodeFailure() {
        SinkLog.i(TAG, "fixIjk " + failureCount);
        // Example: failures at t=0, 2000 and 4000 ms give counts 1, 2 and 3, and the third shows
        // the toast. If only one failure happened at t=0, a failure at t=6000 exceeds the 5000 ms
        // window, so the count restarts at 0 and this call makes it 1.
        if(failureCount == 0) {
            firstFailureTime = System.currentTimeMillis() ;
        }
        if (System.currentTimeMillis() - firstFailureTime > FAILURE_WINDOW_MS) {
            // reset window
            failureCount = 0;
            firstFailureTime = System.currentTimeMillis();
        }
        failureCount++;
        if (failureCount >= MAX_FAILURES) {
            // The toast appears once per reset, however many more failures follow.
            if(toastShown == false) {
                toastShown = true;
                ToastHelper.showToast(context, Resource.getString("ijk_decode_failed"),
                        ToastHelper.defaultMode);
            }
        }
    }

    public void resetFailures() {
        failureCount = 0;
        toastShown = false;
        // Setting -1 has no effect on the next window: with the count at 0, the next failure
        // overwrites the window start.
        firstFailureTime = -1L;
    }

    public boolean isHevcPlayer(LelinkPlayer player) {
        boolean isHevc = false;
        if (player != null) {
            // Any player type other than 1 or 2, or a null player, yields false.
            switch (player.getPlayerType()) {
                case SYSTEM_PLAYER_TYPE:
                    isHevc = hasHevcSystemTrack(player);
                    break;
                case 2:
                    isHevc = hasHevcIjkTrack(player);
                    break;
            }
        }
        return isHevc;
    }

    private boolean hasHevcSystemTrack(LelinkPlayer player) {
        boolean isHevc = false;
        // Track formats are read only on KitKat and later; older versions report false.
        if (player != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Object o = player.getTrackInfo();
                if (o == null) {
                    SinkLog.i(TAG, "fixSystemPlayer ");
                    return false;
                }
                // getTrackInfo returns Object, so the array type is inferred from the player type
                // chosen in isHevcPlayer.
                MediaPlayer.TrackInfo[] trackInfoArr = (MediaPlayer.TrackInfo[]) o;
                SinkLog.i(TAG, "fixSystemPlayer size:" + trackInfoArr.length);
                for (int i = 0; i < trackInfoArr.length; i++) {
                    MediaPlayer.TrackInfo ti = trackInfoArr[i];
                    if (ti.getTrackType() == SYSTEM_PLAYER_TYPE) {
                        MediaFormat mf = ti.getFormat();
                        if (mf != null) {
                            String mimeType = mf.getString(MediaFormat.KEY_MIME);
                            SinkLog.i(TAG, "fixSystemPlayer mime:" + mimeType + " / " + mf.toString());
                            if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mimeType)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return isHevc;
    }

    /**
     * Opens the path with MediaExtractor and returns true on the first track whose MIME is HEVC,
     * ignoring case. Any exception is logged and gives false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasHevcFile(String path) {
        try {
            MediaExtractor ex = new MediaExtractor();
            ex.setDataSource(path);
            int trackCount = ex.getTrackCount();
            for (int i = 0; i < trackCount; i++) {
                MediaFormat mf = ex.getTrackFormat(i);
                String mime = mf.getString(MediaFormat.KEY_MIME);
                if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    private boolean hasHevcIjkTrack(LelinkPlayer player) {
        // Expects a non-null player, which isHevcPlayer guarantees before calling.
        Object o = player.getTrackInfo();
        if (o == null) {
            SinkLog.i(TAG, "fixIjkPlayer ");
            return false;
        }
        IjkTrackInfo[] trackInfoArr = (IjkTrackInfo[]) o;
        SinkLog.i(TAG, "fixIjkPlayer size:" + trackInfoArr.length);
        for (int i = 0; i < trackInfoArr.length; i++) {
            ITrackInfo ti = trackInfoArr[i];
            int trackType = ti.getTrackType();
            SinkLog.i(TAG, "fixIjkPlayer track:" + ti.getTrackType() + "/" + ti.getInfoInline());
            if (trackType == SYSTEM_PLAYER_TYPE) {// 判断是否是video track
                IjkMediaFormat mf = (IjkMediaFormat) ti.getFormat();
                if (mf != null) {
                    String mimeType = mf.getString(MediaFormat.KEY_MIME);
                    SinkLog.i(TAG, "fixIjkPlayer mime:" + mimeType);
                    // HEVC is matched first by the MIME string, ignoring case. Failing that, it is
                    // matched by the stream meta's codec short name "hevc".
                    if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(mimeType)) {
                        return true;
                    }
                    IjkMediaMeta.IjkStreamMeta meta = mf.mMediaFormat;
                    if (meta != null) {
                        String codec = meta.getCodecShortNameInline();
                        SinkLog.i(TAG, "fixIjkPlayer codec:" + codec);
                        if ("hevc".equalsIgnoreCase(codec)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void logStreamMeta(IjkMediaMeta.IjkStreamMeta meta) {
        // Collects every listed property into a single log entry, one line per key, instead of
        // logging them one by one.
        StringBuilder sb = new StringBuilder();
        sb.append("fixIjkPlayer prop:");
        sb.append(formatMetaProp(meta, "format"));
        sb.append(formatMetaProp(meta, "duration_us"));
        sb.append(formatMetaProp(meta, "start_us"));
        sb.append(formatMetaProp(meta, "bitrate"));
        sb.append(formatMetaProp(meta, "video"));
        sb.append(formatMetaProp(meta, "audio"));
        sb.append(formatMetaProp(meta, "timedtext"));
        sb.append(formatMetaProp(meta, "type"));
        sb.append(formatMetaProp(meta, "video"));
        sb.append(formatMetaProp(meta, "audio"));
        sb.append(formatMetaProp(meta, "timedtext"));
        sb.append(formatMetaProp(meta, "unknown"));
        sb.append(formatMetaProp(meta, "language"));
        sb.append(formatMetaProp(meta, "codec_name"));
        sb.append(formatMetaProp(meta, "codec_profile"));
        sb.append(formatMetaProp(meta, "codec_level"));
        sb.append(formatMetaProp(meta, "codec_long_name"));
        sb.append(formatMetaProp(meta, "codec_pixel_format"));
        sb.append(formatMetaProp(meta, "codec_profile_id"));
        sb.append(formatMetaProp(meta, "width"));
        sb.append(formatMetaProp(meta, "height"));
        sb.append(formatMetaProp(meta, "fps_num"));
        sb.append(formatMetaProp(meta, "fps_den"));
        sb.append(formatMetaProp(meta, "tbr_num"));
        sb.append(formatMetaProp(meta, "tbr_den"));
        sb.append(formatMetaProp(meta, "sar_num"));
        sb.append(formatMetaProp(meta, "sar_den"));
        sb.append(formatMetaProp(meta, "sample_rate"));
        sb.append(formatMetaProp(meta, "channel_layout"));
        sb.append(formatMetaProp(meta, "streams"));
        SinkLog.i(TAG, sb.toString());
    }

    private String formatMetaProp(IjkMediaMeta.IjkStreamMeta meta, String name) {
        StringBuilder sb = new StringBuilder();
        // Each property is read both as a string and as an int, giving lines such as "width:<s> /
        // <i>".
        String s = meta.getString(name);
        int i = meta.getInt(name);
        sb.append(name).append(":").append(s).append(" / ").append(i).append("\n");
        return sb.toString();
    }

}
