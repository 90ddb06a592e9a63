/*
 * Wraps an IjkMediaPlayer behind the ILelinkPlayer interface so that the sink can drive it like
 * its other players. The constructor loads the native libraries and creates the inner player only
 * if loading succeeds. If it fails, the field stays null and the null-guarded methods do nothing
 * or return false, 0 or -1. setDataSource first pushes a large set of ffmpeg and player options,
 * then hands the URI to the player. Those options are chosen from the URL, its host, the codec
 * configuration and any AES entry known for the URL. Each listener setter stores the caller's
 * listener and registers, with the inner player, a forwarder built around this wrapper.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.ijk.media.player.IjkMediaPlayer;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.config.PlayerConfigControl;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils2;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

public class VariableIJKPlayer implements ILelinkPlayer {
    private static final String TAG = "VariableIJKPlayer";
    /**
     * Stays null when the native libraries failed to load; the guarded methods below treat that as
     * having no player.
     */
    private IjkMediaPlayer mIjkMediaPlayer = null;

    private Context mContext;

    /**
     * These seven package-private fields hold what the caller passed to the matching setter. A
     * setter stores its listener even when there is no inner player, but then nothing is
     * registered to deliver events.
     */
    IPlayer.OnPreparedListener mOnPreparedListener;

    IPlayer.OnCompletionListener mOnCompletionListener;

    IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

    IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    IPlayer.OnErrorListener mOnErrorListener;

    IPlayer.OnInfoListener mOnInfoListener;

    IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public VariableIJKPlayer(Context context) {
        SinkLog.i(TAG, "IjkMediaPlayer will be created!");
        this.mContext = context;
        // On failure this instance never creates a player, because the field is assigned only
        // here.
        boolean isLoadOk = SinkUtils2.loadNativeLibs(context);
        if (isLoadOk) {
            // This static native call runs before the player is constructed and limits native log
            // output to the error level.
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
            this.mIjkMediaPlayer = new IjkMediaPlayer();
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setDataSource(OutParameters outParameters) {
        // Passes the headers carried in the parameters; a null map selects the plain string
        // overload below.
        this.setDataSource(outParameters, outParameters.headers);
    }

    private void setDataSource(OutParameters outParameters, Map<String, String> headers) {
        try {
            // A missing player reaches the caller as an IOException, although neither
            // setDataSource method declares it.
            if (this.mIjkMediaPlayer == null) {
                throw new IOException();
            }
            // Options are set before the source, so they are already in place by the time
            // prepareAsync runs.
            setOption(outParameters);
            Uri uri = Uri.parse(outParameters.getPlayUrl());
            // Without headers the URI goes in as a string; with headers the Context overload is
            // used so that they travel with the request.
            if (headers == null) {
                this.mIjkMediaPlayer.setDataSource(uri.toString());
            } else {
                this.mIjkMediaPlayer.setDataSource(this.mContext, uri, headers);
            }
            return;

        } catch (Throwable thrown) {
            // Any failure, checked or not, reaches the caller as the same object through rethrow
            // rather than being wrapped.
            throw rethrow(thrown);
        }
    }

    /**
     * Parses the URL again and uses the host to pick the user agent and whether the low-latency
     * branch applies. The full URL string decides the seekable option. Nothing is set when the
     * inner player is null.
     */
    private void setOption(OutParameters outParameters) {
        Uri uri = Uri.parse(outParameters.getPlayUrl());
        String host = uri.getHost();
        String url = uri.toString();
        SinkLog.i(TAG, "setDataSource url: " + url + " host: " + host);
        if (this.mIjkMediaPlayer != null) {
            // Only mimeType 101 gets the player's vn option set to 1.
            if (outParameters.mimeType == 101) {
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", 1L);
            }
            // Preparation does not start playback on its own, so a separate start call is needed.
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 5L);
            // Accurate seeking and both hardware decoders are switched per source by Feature
            // checks against the current player config; an accurate seek is allowed 2000 ms.
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", Feature.isAccurateSeekEnabled(outParameters, PlayerConfigControl.getInstance().getConfig()) ? 1L : 0L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "accurate-seek-timeout", 2000L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc", Feature.isSupportHardwareCodec(outParameters, PlayerConfigControl.getInstance().getConfig()) ? 1L : 0L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", Feature.isSupportHevcHardwareCodec(mContext, outParameters, PlayerConfigControl.getInstance().getConfig()) ? 1L : 0L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync", 0L);
            // The sps/pps usage value is passed exactly as Feature.getDecoderType returns it, not
            // as a 0/1 flag.
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sps-pps-usage", Feature.getDecoderType(outParameters, PlayerConfigControl.getInstance().getConfig()));
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0L);
            // isSeekable sees the whole URL, query string included.
            if (this.isSeekable(url)) {
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "seekable", 1L);
            }

            // kProbeFlag only selects the branch near the end. kSyncAvType is written only inside
            // that branch, so for other sources the default 2 never reaches the player.
            int kProbeFlag = 0;
            int kSyncAvType = 2;
            // Hosts are matched by suffix, so subdomains of the listed domains qualify; a URL
            // without a host skips every check.
            if (!TextUtils.isEmpty(host)) {
                if (host.endsWith("acfun.cn")) {
                    this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "VLC/2.2.6 LibVLC/2.2.6");
                } else if (host.endsWith("huya.com")) {
                    this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                } else if (host.endsWith("acgvideo.com") || host.endsWith("bilivideo.com") || host.endsWith("iqiyi.com")) {
                    SinkLog.i(TAG, "setOption,use user_agent ");
                    // For this group the sender's own user agent wins, and the fixed browser
                    // string is used only when none was supplied.
                    if (!TextUtils.isEmpty(outParameters.userAgent)) {
                        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", outParameters.userAgent);
                    } else {
                        this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                    }


                } else if (host.endsWith("hlspull.yximgs.com")) {
                    // use the low-latency options below, synced to the video clock
                    kProbeFlag = 1;
                    kSyncAvType = 1;
                }
            }
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            // Network timeouts are given in microseconds: 15,000,000 is 15 s each for connecting,
            // reading or writing, and the RTSP socket.
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 15000000L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rw_timeout", 15000000L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout", 15000000L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "allowed_extensions", "ALL");
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_multiple", 0L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "tcp_nodelay", 1L);
            // Socket buffers of 5 * 1024 * 1024 = 5,242,880 bytes are requested in each direction.
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "send_buffer_size", 5 * 1024 * 1024L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "recv_buffer_size", 5 * 1024 * 1024L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0L);
            // An AES entry stored for this urlID under mode 1 supplies the key. The IV is added
            // only when non-empty, and with no entry neither option is set.
            PlayerInfoBean.AesBean aesBean = PassParser.getInstance().getAesBeanByMode(outParameters.urlID, 1);
            if (aesBean != null) {
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_key", aesBean.key);
                if (!TextUtils.isEmpty(aesBean.iv)) {
                    this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_iv", aesBean.iv);
                }
            }
            // Only local sources get file in the whitelist; otherwise the two lists are the same.
            if (isLocalSource(uri)) {
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "rtmp,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
            } else {
                // sources from other schemes must not open local files through nested playlists or lists
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "rtmp,async,cache,crypto,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
            }
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);
            this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1L);
            if (!TextUtils.isEmpty(outParameters.getPlayUrl()) && (outParameters.getPlayUrl().startsWith("rtsp://") || kProbeFlag != 0)) {
                SinkLog.i(TAG, "set Option,rtsp");
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1L);
                // Probing reads up to 2 * 1024 * 1024 bytes with no analysis time. Buffering is
                // unbounded through infbuf, while packet buffering, start sync, demuxer buffering
                // and output buffering are turned off so that frames go out as soon as they
                // arrive.
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 2 * 1024 * 1024L);
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 0L);
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 0L);
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-start", 0L);
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-type", kSyncAvType);
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "live-stream", 1L);
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "avioflags", "direct");
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
            } else {
                // Other sources get 3,000,000 µs, that is 3 s, of stream analysis and a player
                // buffer cap of 15 * 1024 * 1024 = 15,728,640 bytes.
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 3 * 1000000L);
                this.mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 15 * 1024 * 1024L);
            }
        }
    }

    /**
     * A URI with no scheme, such as a bare path /sdcard/a.mp4, or a file scheme in any letter
     * case, counts as local.
     */
    private static boolean isLocalSource(Uri uri) {
        String scheme = uri.getScheme();
        return TextUtils.isEmpty(scheme) || "file".equalsIgnoreCase(scheme);
    }

    private boolean isSeekable(String url) {
        boolean LIVE = false;
        String VOD = url;
        boolean result = true;
        if (url.contains("?key=")) {
            int linkEndIndex = url.indexOf("?key=");
            VOD = url.substring(0, linkEndIndex);
            if (!TextUtils.isEmpty(VOD)) {
                // The slice keeps its leading slash, so only a dot in the last path segment
                // counts.
                String keywords = VOD.substring(VOD.lastIndexOf("/"), VOD.length());
                if (!TextUtils.isEmpty(keywords) && !keywords.contains(".")) {
                    LIVE = true;
                }
            }
        }
        // urls that look like they carry a file extension are only seekable when the last path part before "?key=" has no dot
        return Pattern.compile("\\w\\.[^0-9]+").matcher(url).find() ? LIVE : result;
    }

    @Override
    public void setSurface(Surface surface) {
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void prepareAsync() {
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.prepareAsync();
        }
    }

    /**
     * true means only that a player existed to receive the call, not that playback began.
     */
    @Override
    public boolean start() {
        if (this.mIjkMediaPlayer == null) {
            return false;
        } else {
            this.mIjkMediaPlayer.start();
            return true;
        }
    }

    @Override
    public boolean stop() {
        if (this.mIjkMediaPlayer == null) {
            return false;
        } else {
            this.mIjkMediaPlayer.stop();
            return true;
        }
    }

    @Override
    public boolean pause() {
        if (this.mIjkMediaPlayer == null) {
            return false;
        } else {
            this.mIjkMediaPlayer.pause();
            return true;
        }
    }

    @Override
    public void reset() {
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.reset();
        }
    }

    @Override
    public void release() {
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.release();
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean bl) {
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setScreenOnWhilePlaying(bl);
        }
    }

    @Override
    public boolean isPlaying() {
        return this.mIjkMediaPlayer == null ? false : this.mIjkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int i) {
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.seekTo((long) i);
        }
    }

    @Override
    public int getCurrentPosition() {
        // The inner player's long value is narrowed to int, which holds up to 2,147,483,647 ms,
        // about 24.8 days.
        return this.mIjkMediaPlayer == null ? 0 : (int) this.mIjkMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return this.mIjkMediaPlayer == null ? 0 : (int) this.mIjkMediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return this.mIjkMediaPlayer == null ? 0 : this.mIjkMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return this.mIjkMediaPlayer == null ? 0 : this.mIjkMediaPlayer.getVideoWidth();
    }

    /**
     * Both capability checks return true for every source, whatever isSeekable chose for the
     * seekable option.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public Object getTrackInfo() {
        return this.mIjkMediaPlayer.getTrackInfo();
    }

    @Override
    public void selectTrack(int i) {
        this.mIjkMediaPlayer.selectTrack(i);
    }

    @Override
    public int getSelectedTrack(int i) {
        return this.mIjkMediaPlayer.getSelectedTrack(i);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void updateVolume() {

    }

    @Override
    public boolean isLooping() {
        return this.mIjkMediaPlayer == null ? false : this.mIjkMediaPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setLooping(isLooping);
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        // As with start, true only reports that a player existed to take the speed.
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setSpeed(speed);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public float getSpeed() {
        // Reads the speed with argument 0, or gives 0 when there is no player.
        return this.mIjkMediaPlayer != null ? this.mIjkMediaPlayer.getSpeed(0) : 0;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        this.mOnPreparedListener = listener;
        if (this.mIjkMediaPlayer != null) {
            // Each call registers a new forwarder that wraps this instance in place of the inner
            // player's previous one.
            this.mIjkMediaPlayer.setOnPreparedListener(new IjkPreparedForwarder(this));
        }

    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setOnCompletionListener(new IjkCompletionForwarder(this));
        }
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        this.mOnBufferingUpdateListener = listener;
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setOnBufferingUpdateListener(new IjkBufferingUpdateForwarder(this));
        }
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        this.mOnSeekCompleteListener = listener;
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setOnSeekCompleteListener(new IjkSeekCompleteForwarder(this));
        }
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        this.mOnErrorListener = listener;
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setOnErrorListener(new IjkErrorForwarder(this));
        }
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        this.mOnInfoListener = listener;
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setOnInfoListener(new IjkInfoForwarder(this));
        }

    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        this.mOnVideoSizeChangedListener = listener;
        if (this.mIjkMediaPlayer != null) {
            this.mIjkMediaPlayer.setOnVideoSizeChangedListener(new IjkVideoSizeChangedForwarder(this));
        }
    }


    /**
     * Throws its argument after an unchecked cast to a type variable, which lets a checked
     * exception such as the IOException above leave setDataSource without a throws clause. The
     * RuntimeException return type is never produced; it only lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public int getAudioSessionId() {
        // -1 stands for having no player.
        return this.mIjkMediaPlayer == null ? -1 : this.mIjkMediaPlayer.getAudioSessionId();
    }


}
