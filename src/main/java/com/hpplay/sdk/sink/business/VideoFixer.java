/*
 * Warns the user with toasts when a video stream is likely beyond what the device can decode. fix
 * works out whether the player's current video track is HEVC by reading track info from the system
 * or ijk player. It then compares the frame size with the decoder's reported maximum for that
 * codec on a background runnable, and posts any warning to a main-looper handler. fixIjk counts
 * repeated ijk decode failures within a time window and shows one warning, which stays shown-once
 * until reset clears the counter and flag.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.ijk.media.player.IjkMediaMeta;
import com.hpplay.ijk.media.player.misc.ITrackInfo;
import com.hpplay.ijk.media.player.misc.IjkMediaFormat;
import com.hpplay.ijk.media.player.misc.IjkTrackInfo;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.player.LelinkPlayer;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.decoder.Decoder;

/**
 * 检查视频编码(hevc/avc)及分辨率是否超出设备解码能力，超出时提示用户
 */
public class VideoFixer {
    private static final String TAG = "VideoFixer";
    /**
     * Number of fixIjk calls inside one window that triggers the ijk warning.
     */
    private static final int MAX_DECODE_ERROR_COUNT = 3;
    /**
     * Window length in milliseconds (5 seconds), measured from the first failure counted in the
     * window.
     */
    private static final long INTERVAL_DECODE_ERROR = 5 * 1000;
    private static final int WHAT_TOAST = 1;
    Context mContext;
    Decoder mDecoder;
    private int mDecodeErrorCount = 0;
    private long mFailedStartTime = 0;
    /**
     * Set once the ijk warning has been shown, so later bursts of failures stay silent until
     * reset.
     */
    private boolean isToastIIJK = false;
    /**
     * Bound to the main looper so toasts requested from the background runnable in fix appear on
     * the UI thread; msg.obj carries the text.
     */
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), "VideoFixer") {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_TOAST) {
                try {
                    // The device check picks the platform Toast there and LeboToast elsewhere;
                    // exceptions from either are logged and swallowed.
                    if (Feature.isXgimi368(mContext)) {
                        Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        LeboToast.show(mContext, msg.obj.toString(), LeboToast.LENGTH_LONG);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    };

    public VideoFixer(Context context) {
        mContext = context;
        // The decoder is captured once here, and fix reads its limits later without fetching it
        // again.
        mDecoder = Session.getInstance().getDecoder();
    }

    /**
     * fix videos
     *
     * @param width
     * @param height
     */
    public void fix(final LelinkPlayer player, final int width, final int height) {
        // Only frames taller than wide are skipped; a square frame (height equal to width) is
        // still checked.
        if (height > width) {
            SinkLog.i(TAG, "fix,vertical video not check video");
            return;
        }
        // The rest runs through AsyncManager, so track probing and capability queries stay off the
        // caller's thread.
        AsyncManager.getInstance().exeRunnable("fix", new Runnable() {
            @Override
            public void run() {
                if (isHeavc(player)) {
                    // If the decoder lacks HEVC support entirely, unsupported_decode is shown and
                    // the size check is skipped.
                    if (!mDecoder.isSupportHevc()) {
                        SinkLog.i(TAG, "fix invalid hevc bean");
                        mHandler.sendMessage(mHandler.obtainMessage(WHAT_TOAST, Resource.getString("unsupported_decode")));
                        return;
                    }
                    int[] hevc = mDecoder.getMaxResolution(MediaFormat.MIMETYPE_VIDEO_HEVC);
                    // Limits must be a two-element {width, height} array; a null or wrong-length
                    // array, or a non-positive entry below, ends the check silently.
                    if (hevc == null || hevc.length != 2) {
                        return;
                    }
                    SinkLog.i(TAG, "fix hevc " + hevc[0] + "/" + hevc[1]);
                    if (hevc[0] <= 0 || hevc[1] <= 0) {
                        return;
                    }
                    // Either dimension exceeding its limit is enough: 3840x2160 against a
                    // 1920x1080 limit toasts because 3840 > 1920.
                    if (width > hevc[0] || height > hevc[1]) {
                        mHandler.sendMessage(mHandler.obtainMessage(WHAT_TOAST, Resource.getString("unsupported_resolution")));
                    }
                } else {
                    // Any stream not identified as HEVC takes this path, including when isHeavc
                    // returned false because no track info was available.
                    int[] avc = mDecoder.getMaxResolution(MediaFormat.MIMETYPE_VIDEO_AVC);
                    if (avc == null || avc.length != 2) {
                        SinkLog.i(TAG, "fix invalid avc bean");
                        // Without usable AVC limits, a fixed 1920x1080 cap applies only before
                        // Lollipop: 2560x1440 shows unsupported_resolution_2, while 1920x1080
                        // passes.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                                && (width > 1920 || height > 1080)) {
                            mHandler.sendMessage(mHandler.obtainMessage(WHAT_TOAST, Resource.getString("unsupported_resolution_2")));
                        }
                        return;
                    }
                    SinkLog.i(TAG, "fix avc " + avc[0] + "/" + avc[1]);
                    if (avc[0] <= 0 || avc[1] <= 0) {
                        return;
                    }
                    if (width > avc[0] || height > avc[1]) {
                        mHandler.sendMessage(mHandler.obtainMessage(WHAT_TOAST, Resource.getString("unsupported_resolution")));
                    }

                }
            }
        }, null);
    }

    /**
     * Each call counts one ijk decode failure, and the warning appears on the third failure inside
     * a 5-second window.
     */
    public void fixIjk() {
        SinkLog.i(TAG, "fixIjk " + mDecodeErrorCount);
        // The first failure of a window stamps the start time; this also replaces the -1 left by
        // reset.
        if (mDecodeErrorCount == 0) {
            mFailedStartTime = System.currentTimeMillis();
        }
        // Failures do not accumulate across windows: calls at 0s and 2s give a count of 2, and a
        // call at 7s restarts the window with a count of 1.
        if (System.currentTimeMillis() - mFailedStartTime > INTERVAL_DECODE_ERROR) {
            mDecodeErrorCount = 0;
            mFailedStartTime = System.currentTimeMillis();
        }
        mDecodeErrorCount++;
        if (mDecodeErrorCount >= MAX_DECODE_ERROR_COUNT) {
            // Once shown, the warning is not repeated even after the window restarts and the count
            // reaches three again.
            if (isToastIIJK) {
                return;
            }
            isToastIIJK = true;
            // Shown directly on the calling thread rather than through mHandler.
            LeboToast.show(mContext, Resource.getString("ijk_decode_failed"), LeboToast.LENGTH_LONG);
        }
    }

    /**
     * Clears the counter and shown flag; the -1 start time is overwritten on the next fixIjk
     * because the count is then zero.
     */
    public void reset() {
        mDecodeErrorCount = 0;
        isToastIIJK = false;
        mFailedStartTime = -1;
    }

    /**
     * Dispatches on player type; a null player or an unknown type gives false, which sends fix
     * down the AVC path.
     */
    public boolean isHeavc(LelinkPlayer player) {
        if (player == null) {
            return false;
        }
        // 1: system player, 2: ijk player
        switch (player.getPlayerType()) {
            case 1:
                return isSystemHeavc(player);
            case 2:
                return isIjkHeavc(player);
        }
        return false;
    }

    /**
     * 判断播放器系统播放的视频是否为hevc编码
     *
     * @param player
     * @return
     */
    private boolean isSystemHeavc(LelinkPlayer player) {
        if (player == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }
        // Below KitKat this returns false without reading any tracks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }

        Object trackInfo = player.getTrackInfo();
        if (trackInfo == null) {
            SinkLog.i(TAG, "fixSystemPlayer ");
            return false;
        }
        // getTrackInfo must return MediaPlayer.TrackInfo[] for this player type, or the cast
        // throws ClassCastException.
        MediaPlayer.TrackInfo[] infos = (MediaPlayer.TrackInfo[]) trackInfo;
        SinkLog.i(TAG, "fixSystemPlayer size:" + infos.length);
        // The first video track whose MIME exactly equals the HEVC type returns true; null tracks,
        // non-video tracks and tracks without a format are skipped.
        for (int i = 0; i < infos.length; i++) {
            MediaPlayer.TrackInfo info = infos[i];
            if (info == null) {
                continue;
            }
            int type = info.getTrackType();
            if (type != MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                continue;
            }
            MediaFormat mediaFormat = info.getFormat();
            if (mediaFormat == null) {
                continue;
            }
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            SinkLog.i(TAG, "fixSystemPlayer mime:" + mime + " / " + mediaFormat.toString());
            if (MediaFormat.MIMETYPE_VIDEO_HEVC.equals(mime)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 通过MediaExtractor判断解码格式是否为hevc
     *
     * @param playUrl
     * @return
     */
    private boolean isHevcByMediaExtractor(String playUrl) {
        try {
            // Opens the URL in a MediaExtractor and compares every track's MIME
            // case-insensitively; any exception, such as setDataSource failing, is logged and
            // treated as not HEVC.
            MediaExtractor extractor = new MediaExtractor();
            extractor.setDataSource(playUrl);
            int videoTrack = extractor.getTrackCount();
            for (int i = 0; i < videoTrack; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return false;
    }

    /**
     * determine whether the current player play is hevc coding
     *
     * @param player
     * @return
     */
    private boolean isIjkHeavc(LelinkPlayer player) {
        Object trackInfo = player.getTrackInfo();
        if (trackInfo == null) {
            SinkLog.i(TAG, "fixIjkPlayer ");
            return false;
        }
        IjkTrackInfo[] infos = (IjkTrackInfo[]) trackInfo;
        SinkLog.i(TAG, "fixIjkPlayer size:" + infos.length);
        // Each video track gets two checks: the MIME from its format, then the stream meta's codec
        // short name compared with "hevc". A track without the HEVC MIME can still match by name.
        for (int i = 0; i < infos.length; i++) {
            ITrackInfo info = infos[i];
            int type = info.getTrackType();
            SinkLog.i(TAG, "fixIjkPlayer track:" + info.getTrackType() + "/" + info.getInfoInline());
            if (type != ITrackInfo.MEDIA_TRACK_TYPE_VIDEO) {
                continue;
            }
            IjkMediaFormat mediaFormat = (IjkMediaFormat) info.getFormat();
            if (mediaFormat == null) {
                continue;
            }
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            SinkLog.i(TAG, "fixIjkPlayer mime:" + mime);
            if (MediaFormat.MIMETYPE_VIDEO_HEVC.equalsIgnoreCase(mime)) {
                return true;
            }
            IjkMediaMeta.IjkStreamMeta meta = mediaFormat.mMediaFormat;
            if (meta == null) {
                continue;
            }
            String name = meta.getCodecShortNameInline();
            SinkLog.i(TAG, "fixIjkPlayer codec:" + name);
            if ("hevc".equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private void printIJKProp(IjkMediaMeta.IjkStreamMeta mediaFormat) {
        String extraKey = "";
        // Builds one log string from the listed keys and logs it under the fixIjkPlayer prop tag.
        extraKey += printProp(mediaFormat, "format")
                + printProp(mediaFormat, "duration_us")
                + printProp(mediaFormat, "start_us")
                + printProp(mediaFormat, "bitrate")
                + printProp(mediaFormat, "video")
                + printProp(mediaFormat, "audio")
                + printProp(mediaFormat, "timedtext")
                + printProp(mediaFormat, "type")
                + printProp(mediaFormat, "video")
                + printProp(mediaFormat, "audio")
                + printProp(mediaFormat, "timedtext")
                + printProp(mediaFormat, "unknown")
                + printProp(mediaFormat, "language")
                + printProp(mediaFormat, "codec_name")
                + printProp(mediaFormat, "codec_profile")
                + printProp(mediaFormat, "codec_level")
                + printProp(mediaFormat, "codec_long_name")
                + printProp(mediaFormat, "codec_pixel_format")
                + printProp(mediaFormat, "codec_profile_id")
                + printProp(mediaFormat, "width")
                + printProp(mediaFormat, "height")
                + printProp(mediaFormat, "fps_num")
                + printProp(mediaFormat, "fps_den")
                + printProp(mediaFormat, "tbr_num")
                + printProp(mediaFormat, "tbr_den")
                + printProp(mediaFormat, "sar_num")
                + printProp(mediaFormat, "sar_den")
                + printProp(mediaFormat, "sample_rate")
                + printProp(mediaFormat, "channel_layout")
                + printProp(mediaFormat, "streams");
        SinkLog.i(TAG, "fixIjkPlayer prop:" + extraKey);
    }

    private String printProp(IjkMediaMeta.IjkStreamMeta map, String property) {
        // Each key appears as its string and its int value separated by " / ", one key per line.
        return property + ":" + map.getString(property) + " / " + map.getInt(property) + "\n";
    }
}
