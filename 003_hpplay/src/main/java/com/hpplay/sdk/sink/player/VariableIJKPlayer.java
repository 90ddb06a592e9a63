/*
 * Adapts an IjkMediaPlayer to the ILelinkPlayer interface used by the sink's playback layer. The
 * constructor creates the native player only after the shared library loads. If it does not load,
 * the field stays null, and the methods that check it do nothing or return false, 0 or -1.
 * setDataSource first runs setOption, which builds player, codec and format options from the URL,
 * its host, the OutParameters, the session and the cloud PlayerConfig, and only then hands the URL
 * and headers to the player. Listener setters keep the caller's listener in a field and register
 * an adapter that is given this wrapper rather than the listener.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.ijk.media.player.IjkMediaPlayer;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableIJKPlayer implements ILelinkPlayer {
    private static final String TAG = "VariableIJKPlayer";
    /**
     * Null when the native library failed to load in the constructor. It is assigned nowhere else,
     * so a failed load lasts for the life of this instance.
     */
    private IjkMediaPlayer mIjkMediaPlayer = null;
    /**
     * Kept for the header overload of setDataSource and for the hardware codec checks in
     * setOption.
     */
    private Context mContext;

    public VariableIJKPlayer(Context context) {
        SinkLog.i(TAG, "IjkMediaPlayer will be created!");
        mContext = context;
        // Only a successful library load creates the player. The native log level is set to error
        // before the player is constructed.
        if (SinkUtils.loadSo(context)) {
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
            mIjkMediaPlayer = new IjkMediaPlayer();
        }
    }

    public void setOnErrorLogListener(IPlayer.OnErrorLogListener onErrorLogListener) {
        if (mIjkMediaPlayer != null) {
            // Unlike the other listener setters, the caller's listener goes straight into the
            // adapter and is not stored in a field. With no player it is dropped.
            mIjkMediaPlayer.setOnErrorLogListener(new ErrorLogListenerAdapter(this, onErrorLogListener));
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setDisplay(sh);
        }
    }

    @Override
    public void setDataSource(OutParameters outParameters) {
        // Uses the headers carried in the OutParameters. A null map selects the plain string data
        // source below.
        setDataSource(outParameters, outParameters.headers);
    }

    private void setDataSource(OutParameters outParameters, Map<String, String> headers) {
        try {
            // A missing native player is reported as an IOException. The catch below rethrows it
            // unchanged through sneakyThrow, so callers receive it without a throws clause.
            if (mIjkMediaPlayer == null) {
                throw new IOException();
            }
            // Options are applied before the data source is set, and setOption parses the same
            // play URL again on its own.
            setOption(outParameters);
            Uri uri = Uri.parse(outParameters.getPlayUrl());
            // Without headers the parsed URI is turned back into a string. With headers the
            // Context overload is used so the map is passed along with the URI.
            if (headers == null) {
                mIjkMediaPlayer.setDataSource(uri.toString());
            } else {
                mIjkMediaPlayer.setDataSource(mContext, uri, headers);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Builds the options for one play URL. Local defaults are adjusted by OS version and by URL
     * and host matches. Many are then passed through Feature together with the cloud config, so
     * the value that reaches the player is whatever Feature returns for that default. Nothing is
     * set when the native player is missing.
     */
    private void setOption(OutParameters outParameters) {
        final Uri uri = Uri.parse(outParameters.getPlayUrl());
        String host = uri.getHost();
        String url = uri.toString();
        boolean bUseMediaCodec = true;
        boolean bMediaCodecHandleResolutionChange = true;
        // Default codec timeouts are 100,000 for input and output and 30,000 for the sync
        // variants. They are raised below on old Android releases.
        long timeOut = 100 * 1000;
        long mediacodecSyncInputTimeout = 30 * 1000;
        long mediacodecSyncOutputTimeout = 30 * 1000;

        // Flags that the host matching below may change before they are used. isLive and
        // syncAvType matter only in the live-stream branch further down.
        int soundtouch = 1;
        int dnsCacheClear = 1;
        int reConnect = 1;
        int reConnectStreamed = 1;
        int firstFrameRetry = 0;
        int firstFrameNumbers = 0;
        int isLive = 0;
        int syncAvType = 2;

        int httpMultiple = 0;
        // Fetched once, so every Feature call in this method receives the same config object.
        PlayerConfigBean.DataEntity config = PlayerConfig.getInstance().getCloudConfig();
        SinkLog.i(TAG, "setDataSource url: " + url + " host: " + host);
        if (mIjkMediaPlayer != null) {
            // On API level 20 and older, timeOut grows tenfold to 1,000,000 and both sync timeouts
            // grow sixfold to 180,000.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                timeOut = 10 * 100 * 1000;
                mediacodecSyncOutputTimeout = 6 * 30 * 1000;
                mediacodecSyncInputTimeout = 6 * 30 * 1000;
            }
            // For mimeType 101 the player option vn is set to 1, which in FFplay-style options
            // turns off video.
            if (outParameters.mimeType == 101) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", 1);
            }

            // The player does not start by itself when preparation finishes, so start() has to be
            // called after the prepared callback.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            // Frame dropping passes 5 to Feature as the default.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", Feature.getDropFrame(5, config));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", Feature.isSupportAccurateSeek(outParameters, config) ? 1 : 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "accurate-seek-timeout", 2000L);
            // bUseMediaCodec is fixed to true above, so these hardware decoder options are applied
            // whenever a player exists. Each codec flag is 1 only when its Feature check passes
            // for this source.
            if (bUseMediaCodec) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc", Feature.isSupportHardwareCodec(outParameters, config) ? 1 : 0);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", Feature.isSupportHevcHardwareCodec(mContext, outParameters, config) ? 1 : 0);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-vp8", Feature.isSupportVp8HardwareCodec(mContext, outParameters, config) ? 1 : 0);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-vp9", Feature.isSupportVp9HardwareCodec(mContext, outParameters, config) ? 1 : 0);
                // The session flag is inverted: 0 enables decoder auto-rotation (option value 1),
                // and any other value disables it. For example, isEnablePlayerAngleRotate = 2
                // gives mediacodec-auto-rotate = 0.
                int mediacodecAutoRotate = Session.getInstance().isEnablePlayerAngleRotate;
                SinkLog.i(TAG, "mediacodecAutoRotate: " + (mediacodecAutoRotate == 0 ? 1 : 0));
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", mediacodecAutoRotate == 0 ? 1 : 0);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", bMediaCodecHandleResolutionChange ? 1 : 0);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync", Feature.isSupportMediacodecSync(config) ? 1 : 0);
                // Both plain codec timeouts start from the same timeOut, which is 100,000 on newer
                // devices and 1,000,000 on old ones.
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-input-timeout", Feature.getCodecInputTimeout(timeOut, config));
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-output-timeout", Feature.getCodecOutputTimeout(timeOut, config));
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync-input-timeout", Feature.getCodecSyncInputTimeout(mediacodecSyncInputTimeout, config));
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync-output-timeout", Feature.getCodecSyncOutputTimeout(mediacodecSyncOutputTimeout, config));
                // This option takes Feature's result directly instead of a 1/0 conversion.
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sps-pps-usage", Feature.isPpsspsAsFrame(outParameters, config));
            }

            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);

            // Only a seekable result sets the option. Otherwise seekable is left unset rather than
            // set to 0.
            if (isSeekable(url)) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "seekable", 1);
            }
            // User agent handling applies only when the URI has a host. A generic agent is set
            // first, then URL-substring checks and then host-suffix checks may set it again, and
            // the last setOption call wins. Host matches exclude one another, but a URL match and
            // a host match can both apply.
            if (!TextUtils.isEmpty(host)) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "stagefright/1.2 (Linux;Android 6.0)");
                if (url.contains("live-bvc")) {
                    reConnect = 1;
                    reConnectStreamed = 1;
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Bilibili Freedoooooom/MarkII");
                } else if (url.contains("upgcxcode")) {
                    reConnect = 1;
                    reConnectStreamed = 1;
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Bilibili Freedoooooom/MarkII");
                } else if (url.endsWith("handle_master.m3u8")) {
                    reConnect = 0;
                    reConnectStreamed = 0;
                }
                if (host.endsWith("acfun.cn")) {
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "VLC/2.2.6 LibVLC/2.2.6");
                } else if (host.endsWith("huya.com")) {
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                } else if (host.endsWith("acgvideo.com")) {
                    // For these hosts the caller's user agent replaces the earlier value only when
                    // one was supplied. Otherwise the previous agent stays.
                    if (!TextUtils.isEmpty(outParameters.userAgent)) {
                        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", outParameters.userAgent);
                    }
                } else if (host.endsWith("bilivideo.com")) {
                    if (!TextUtils.isEmpty(outParameters.userAgent)) {
                        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", outParameters.userAgent);
                    }
                } else if (host.endsWith("iqiyi.com")) {
                    if (!TextUtils.isEmpty(outParameters.userAgent)) {
                        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", outParameters.userAgent);
                    }
                } else if (host.endsWith("hifuntv.com")
                        || host.endsWith("mgtv.com")) {
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "MGDS/Electron/Android/1.1.27.2");
                } else if (host.endsWith("xunlei.com")) {
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Lavf/58.29.100");
                } else if (host.endsWith("hlspull.yximgs.com")) {
                    // Marks the stream as live, which sends it into the low-latency branch below
                    // with sync type 1 instead of 2.
                    syncAvType = 1;
                    isLive = 1;
                } else if (host.endsWith("kwaicdn.com")) {
                    // Turns on the http_multiple default that is passed to Feature.
                    httpMultiple = 1;
                } else if (host.endsWith("wxqcloud.qq.com")) {
                    // Turns on first-frame retry with 2 as the count passed to the format options.
                    firstFrameRetry = 1;
                    firstFrameNumbers = 2;
                }
            }
            // RTSP is forced over TCP.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
            // Network timeouts default to 15,000,000 and the connect timeout to 10,000,000, which
            // is 15 s and 10 s in FFmpeg's microsecond unit. listen_timeout defaults to -1.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", Feature.getCodecWaitInputConnectTimeout(15 * 1000 * 1000, config));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rw_timeout", Feature.getCodecRwTimeout(15 * 1000 * 1000, config));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout", Feature.getCodecSTimeout(15 * 1000 * 1000, config));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "connect_timeout", Feature.getCodecConnectTimeout(10 * 1000 * 1000, config));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "listen_timeout", Feature.getCodecListenTimeout(-1, config));
            // ALL lets HLS segments with any file extension be opened.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "allowed_extensions", "ALL");
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_multiple", Feature.isSupportHttpMultiple(httpMultiple, config) ? 1 : 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "tcp_nodelay", Feature.isSupportTcpNodelay(config) ? 1 : 0);
            // Socket buffer defaults are 65536 / 4 = 16,384 bytes for sending and 32 * 16,384 =
            // 524,288 bytes for receiving.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "send_buffer_size", Feature.getCodecSendBufferSize(65536 / 4, config));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "recv_buffer_size", Feature.getCodecRecvBufferSize(32 * 16384, config));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "send_buffer_timeout", 500000L);
            // Both stay 0 unless a host match above changed them.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "first_frame_retry", firstFrameRetry);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "first_frame_numbers", firstFrameNumbers);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0);

            // AES parameters are looked up for this urlID with mode 1. When a bean is found its
            // key is always passed and the IV only when non-empty. A missing bean leaves both
            // options unset.
            int mode = 1;
            PlayerInfoBean.AesBean bean = PassMessageParser.getInstance().getAesBeanByMode(outParameters.urlID, mode);
            if (bean != null) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_key", bean.key);
                if (!TextUtils.isEmpty(bean.iv)) {
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_iv", bean.iv);
                }
            }

            // Limits the protocols the demuxer may open, including the ijk hook protocols and
            // crypto.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "rtmp,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data");
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", soundtouch);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", dnsCacheClear);
            // Reconnect flags start at 1 and are cleared only by the m3u8 suffix match. Feature
            // decides the final 1 or 0.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", Feature.isSupportReconnect(reConnect, config) ? 1 : 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_streamed", Feature.isSupportReconnectStreamed(reConnectStreamed, config) ? 1 : 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "restart_timeout", Feature.getRestartTimeout(config));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "restart_numbers", Feature.getRestartNumbers(config));

            if (!TextUtils.isEmpty(outParameters.getPlayUrl())
                    && (outParameters.getPlayUrl().startsWith("rtsp://") || isLive == 1)) {
                SinkLog.i(TAG, "set Option,rtsp");
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 2 * 1024 * 1024);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 0L);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 0);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-start", 0);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-type", Feature.getSyncAvType(syncAvType, config));
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "live-stream", 1);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "avioflags", "direct");
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
            } else {
                // Other sources get 3,000,000 of analysis time (3 s in microseconds) and a buffer
                // cap of 15 * 1024 * 1024 = 15,728,640 bytes.
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 3000000L);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 15 * 1024 * 1024);
            }
            // MPEG-4 and AV1 hardware decoding are set outside the mediacodec block and apply to
            // every source.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg4", Feature.isSupportMpeg4Codec(config) ? 1 : 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-av1", Feature.isSupportAv1Codec(config) ? 1 : 0);
        }
    }

    /**
     * Decides whether setOption forces the seekable format option, combining a check on the path
     * before ?key= with a pattern search over the whole URL.
     */
    private boolean isSeekable(String url) {
        boolean isSeekable = true;
        boolean isSeekableWithKey = false;
        if (url.contains("?key=")) {
            String urlToSearch = url.substring(0, url.indexOf("?key="));
            if (!TextUtils.isEmpty(urlToSearch)) {
                String pollutedString = urlToSearch.substring(urlToSearch.lastIndexOf("/"), urlToSearch.length());
                if (!TextUtils.isEmpty(pollutedString) && (!pollutedString.contains("."))) {
                    isSeekableWithKey = true;
                }
            }
        }
        String pattern = "\\w\\.[^0-9]+";
        Pattern sPattern = Pattern.compile(pattern);
        Matcher sMatcher = sPattern.matcher(url);
        // A url matching the pattern is seekable only when its key path qualifies
        return sMatcher.find() ? isSeekableWithKey : isSeekable;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setSurface(surface);
        }
    }

    /**
     * Preparation runs asynchronously, and its end is reported through the adapter registered in
     * setOnPreparedListener.
     */
    @Override
    public void prepareAsync() {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.prepareAsync();
        }
    }

    @Override
    public boolean start() {
        if (mIjkMediaPlayer == null) {
            return false;
        } else {
            mIjkMediaPlayer.start();
            return true;
        }
    }

    @Override
    public boolean stop() {
        if (mIjkMediaPlayer == null) {
            return false;
        } else {
            mIjkMediaPlayer.stop();
            return true;
        }
    }

    @Override
    public boolean pause() {
        if (mIjkMediaPlayer == null) {
            return false;
        } else {
            mIjkMediaPlayer.pause();
            return true;
        }
    }

    @Override
    public void reset() {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.reset();
        }
    }

    @Override
    public void release() {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.release();
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public boolean isPlaying() {
        return mIjkMediaPlayer == null ? false : mIjkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int mSeekWhenPrepared) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.seekTo(mSeekWhenPrepared);
        }
    }

    @Override
    public int getCurrentPosition() {
        // The library position is a long narrowed to int for the interface, and 0 stands for no
        // player. getDuration follows the same rule.
        return mIjkMediaPlayer == null ? 0 : (int) mIjkMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mIjkMediaPlayer == null ? 0 : (int) mIjkMediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getVideoWidth();
    }

    @Override
    public boolean canPause() {
        // Returns true whether or not a player exists, and so does canSeek.
        return true;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    @Override
    public Object getTrackInfo() {
        // Returns whatever track-info object the library gives, typed as Object for the interface.
        return mIjkMediaPlayer.getTrackInfo();
    }

    @Override
    public void selectTrack(int index) {
        mIjkMediaPlayer.selectTrack(index);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        return mIjkMediaPlayer.getSelectedTrack(trackType);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    /**
     * Left empty, so volume changes only through setVolume.
     */
    @Override
    public void updateVolume() {

    }

    @Override
    public boolean isLooping() {
        return mIjkMediaPlayer == null ? false : mIjkMediaPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setLooping(looping);
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        // Returns true once the speed has been forwarded, and false when there is no player.
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setSpeed(speed);
            return true;
        }
        return false;
    }

    @Override
    public float getSpeed() {
        // Reads the speed with argument 0 and yields 0 when no player exists.
        return mIjkMediaPlayer != null ? mIjkMediaPlayer.getSpeed(0) : 0;
    }

    @Override
    public void setOnPreparedListener(final IPlayer.OnPreparedListener listener) {
        // The listener is stored before the adapter is registered, and the adapter receives this
        // wrapper, not the listener. The other listener setters below follow the same order.
        mOnPreparedListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnPreparedListener(new PreparedListenerAdapter(this));
        }
    }

    @Override
    public void setOnCompletionListener(final IPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnCompletionListener(new CompletionListenerAdapter(this));
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final IPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateListenerAdapter(this));
        }
    }

    @Override
    public void setOnSeekCompleteListener(final IPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnSeekCompleteListener(new SeekCompleteListenerAdapter(this));
        }
    }

    @Override
    public void setOnErrorListener(final IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnErrorListener(new ErrorListenerAdapter(this));
        }
    }

    @Override
    public void setOnInfoListener(final IPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnInfoListener(new InfoListenerAdapter(this));
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(final IPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setOnVideoSizeChangedListener(new VideoSizeChangedListenerAdapter(this));
        }
    }

    @Override
    public int getAudioSessionId() {
        // -1 marks the absence of an audio session when there is no player.
        return mIjkMediaPlayer == null ? -1 : mIjkMediaPlayer.getAudioSessionId();
    }

    // Rethrows any throwable unchanged, bypassing checked-exception declarations
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(e), so the
        // compiler treats that path as ending. The cast to T is unchecked and erased, so the
        // original throwable is thrown as it is.
        throw (T) thrown;
    }

    /**
     * Listeners stored by the setters above. They have package visibility and each is assigned
     * before its adapter is registered with the player.
     */
    IPlayer.OnPreparedListener mOnPreparedListener;
    IPlayer.OnCompletionListener mOnCompletionListener;
    IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    IPlayer.OnErrorListener mOnErrorListener;
    IPlayer.OnInfoListener mOnInfoListener;
}
