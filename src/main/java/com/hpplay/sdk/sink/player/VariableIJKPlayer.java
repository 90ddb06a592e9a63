/*
 * Wraps an ijk media player behind the ILelinkPlayer interface, and separately builds short-lived
 * probe players that list a stream's subtitle tracks. The constructor loads the native library and
 * creates the ijk instance only if loading succeeds. Most later calls that reach ijk check that
 * instance first and quietly return a default when it is missing. Playback setup goes through
 * setDataSource, which first pushes a long set of decoder, network and per-host options through
 * setOption and only then hands over the URL; the caller then drives prepareAsync, start and the
 * rest. Listener setters store the sink-side listener in a field and install a small static
 * forwarder that reads that field when ijk fires.
 */
package com.hpplay.sdk.sink.player;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.hpplay.ijk.media.player.IMediaPlayer;
import com.hpplay.ijk.media.player.IjkMediaPlayer;
import com.hpplay.ijk.media.player.IjkTimedText;
import com.hpplay.ijk.media.player.misc.IjkTrackInfo;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.PlayerConfig;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.pass.bean.PlayerInfoBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Resource;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableIJKPlayer implements ILelinkPlayer {
    private static final String TAG = "VariableIJKPlayer";
    /**
     * The forwarders read these fields when each event fires, so a listener swapped in later by
     * its setter applies from the next event. Null means the event is dropped, or for errors that
     * it counts as handled.
     */
    IPlayer.OnPreparedListener mOnPreparedListener;
    IPlayer.OnCompletionListener mOnCompletionListener;
    IPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    IPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    IPlayer.OnErrorListener mOnErrorListener;
    IPlayer.OnInfoListener mOnInfoListener;
    IPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private Context mContext;
    /**
     * Stays null when the native library fails to load; the guards throughout the class test for
     * that null.
     */
    private IjkMediaPlayer mIjkMediaPlayer = null;

    public VariableIJKPlayer(Context context) {
        SinkLog.i(TAG, "IjkMediaPlayer will be created!");
        mContext = context;
        // The ijk instance is created only when the native library loaded. Native logging is first
        // cut down to errors through a static call, which is not tied to this instance.
        if (BuUtils.loadIJKso(context)) {
            IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
            mIjkMediaPlayer = new IjkMediaPlayer();
        }
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    /**
     * Unlike the other listener setters, this listener is not kept in a field; it goes straight
     * into the adapter, and nothing is installed when the ijk instance is missing.
     */
    public void setOnErrorLogListener(final IPlayer.OnErrorLogListener listener) {
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setOnErrorLogListener(new ErrorLogListenerAdapter(this, listener));
    }

    public void setOnTimedTextListener(final IPlayer.OnTimedTextListener listener) {
        if (mIjkMediaPlayer == null) {
            return;
        }
        // The forwarder captures this listener when it is installed, so replacing the listener
        // needs another call here.
        mIjkMediaPlayer.setOnTimedTextListener(new TimedTextForwarder(this, listener));
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setDisplay(holder);
    }

    @Override
    public void setDataSource(OutParameters outParameters) throws IOException, IllegalArgumentException,
            SecurityException, IllegalStateException {
        // The public entry uses the headers carried in the parameters; null headers select the
        // plain string overload below.
        setDataSource(outParameters, outParameters.headers);
    }

    private void setDataSource(OutParameters outParameters, Map<String, String> headers) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        if (mIjkMediaPlayer == null) {
            // This is the one place where a missing native player surfaces as a failure: an
            // IOException with no message.
            throw new IOException();
        }
        // Options go in before the URL, so they are all set by the time prepareAsync opens the
        // stream.
        setOption(outParameters);
        Uri uri = Uri.parse(outParameters.getPlayUrl());
        // Without headers only the URL string is passed; with headers the context overload is used
        // so they travel with the request.
        if (headers == null) {
            mIjkMediaPlayer.setDataSource(uri.toString());
        } else {
            mIjkMediaPlayer.setDataSource(mContext, uri, headers);
        }
    }

    /**
     * Builds the whole ijk option set from the play URL and its host, the cloud player config, the
     * parameters' own fields and device state (SDK level, session and preference values). Most
     * numeric options pass a local default, together with the cloud config, to a Feature helper
     * and use whatever it returns. Host-specific values are first gathered into locals by two
     * matching chains and only applied further down, so the order of the blocks matters.
     */
    private void setOption(OutParameters outParameters) {
        Uri uri = Uri.parse(outParameters.getPlayUrl());
        String host = uri.getHost();
        String url = uri.toString();
        PlayerConfigBean.DataEntity cloudConfig = PlayerConfig.getInstance().getCloudConfig();
        SinkLog.i(TAG, "setDataSource" + " url: " + url + " host: " + host);

        if (mIjkMediaPlayer == null) {
            return;
        }

        // Local defaults for the four MediaCodec timeouts. They reach Feature only further down,
        // after the SDK check below has had the chance to raise them.
        long codecMediacodecInTimeout = 100000;
        long codecMediacodecOutTimeout = 100000;
        long syncInputTimeout = 30000;
        long syncOutputTimeout = 30000;

        // Audio-only content gets the "vn" option, which turns the video stream off; every other
        // MIME type leaves video enabled.
        if (outParameters.mimeType == Bridge.MIMETYPE_AUDIO) {
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", 1);
        }

        // With start-on-prepared at 0, preparing does not start playback, so the caller must call
        // start() once the prepared callback arrives.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        // 申明为RV32
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                IjkMediaPlayer.SDL_FCC_RV32);
        // Frame-drop level: 5 is the local default that Feature weighs against the cloud config.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "framedrop", Feature.getDropFrame(5, cloudConfig));
        // On API level 20 and below the defaults grow: both codec timeouts go from 100000 to
        // 1000000 (tenfold) and both sync timeouts from 30000 to 180000 (sixfold).
        if (Build.VERSION.SDK_INT <= 20) {
            syncInputTimeout = 180000;
            syncOutputTimeout = 180000;
            codecMediacodecInTimeout = 1000000;
            codecMediacodecOutTimeout = 1000000;
        }

        // Feature decides whether accurate seeking is on; its timeout is fixed at 2000 whatever
        // the config says.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek",
                Feature.isSupportAccurateSeek(outParameters, cloudConfig) ? 1 : 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "accurate-seek-timeout", 2000);
        // Feature decides each hardware decoder switch. AVC, HEVC, VP8 and VP9 also look at the
        // stream parameters, and the last three also at the context; MPEG-4 and AV1 depend on the
        // cloud config alone.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-avc",
                Feature.isSupportHardwareCodec(outParameters, cloudConfig) ? 1 : 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc",
                Feature.isSupportHevcHardwareCodec(mContext, outParameters, cloudConfig) ? 1 : 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-vp8",
                Feature.isSupportVp8HardwareCodec(mContext, outParameters, cloudConfig) ? 1 : 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-vp9",
                Feature.isSupportVp9HardwareCodec(mContext, outParameters, cloudConfig) ? 1 : 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-mpeg4",
                Feature.isSupportMpeg4Codec(cloudConfig) ? 1 : 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-av1",
                Feature.isSupportAv1Codec(cloudConfig) ? 1 : 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1);
        // Decoder auto-rotation is the inverse of the session flag: it is 1 when
        // isEnablePlayerAngleRotate is 0, and 0 for any other value.
        int mediacodecAutoRotate = Session.getInstance().isEnablePlayerAngleRotate == 0 ? 1 : 0;
        SinkLog.i(TAG, "mediacodecAutoRotate: " + mediacodecAutoRotate);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", mediacodecAutoRotate);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync",
                Feature.isSupportMediacodecSync(cloudConfig) ? 1 : 0);
        // The four timeouts sent here are the locals from above, possibly raised by the SDK check,
        // each passed to Feature with the cloud config.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-input-timeout",
                Feature.getCodecInputTimeout(codecMediacodecInTimeout, cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-output-timeout",
                Feature.getCodecOutputTimeout(codecMediacodecOutTimeout, cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync-input-timeout",
                Feature.getCodecSyncInputTimeout(syncInputTimeout, cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sync-output-timeout",
                Feature.getCodecSyncOutputTimeout(syncOutputTimeout, cloudConfig));
        // The Feature result goes in as returned, not mapped through a 1/0 ternary like the flags
        // around it.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-sps-pps-usage",
                Feature.isPpsspsAsFrame(outParameters, cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);
        // The seekable option is only ever set to 1. When isSeekable says no, the option is left
        // at ijk's default rather than set to 0.
        if (isSeekable(url)) {
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "seekable", 1);
        }

        // Per-source switches that the host rules below may change and that are read only further
        // down. The reconnect pair feeds the reconnect options, isKwaiCdn feeds the http_multiple
        // default, isRtsp and syncAVType feed the low-latency branch, and the first-frame pair
        // feeds its two options.
        boolean isRtsp = false;
        int reconnect = 1;
        int reconnectStreamed = 1;

        boolean isKwaiCdn = false;
        int syncAVType = 2;
        int firstFrameRetry = 0;
        int firstFrameNumbers = 0;
        // A URL with no host, such as a local path, skips both matching chains, so no user agent
        // is set and every switch keeps its default.
        if (!TextUtils.isEmpty(host)) {
            // A generic user agent is set first. A later setOption call for the same key replaces
            // it, so the chains below only need to override it.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "stagefright/1.2 (Linux;Android 6.0)");
            // The first chain tests the full URL text. Two substrings select one fixed user agent,
            // and a URL ending in the master playlist name turns both reconnect defaults to 0.
            // This chain runs before the host chain, so when both set a user agent, the host
            // chain's value is the one kept.
            if (url.contains("live-bvc")) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Bilibili Freedoooooom/MarkII");
            } else if (url.contains("upgcxcode")) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Bilibili Freedoooooom/MarkII");
            } else if (url.endsWith("handle_master.m3u8")) {
                reconnect = 0;
                reconnectStreamed = 0;
            }
            // The second chain tests host suffixes and takes the first match only. endsWith has no
            // dot boundary, so any host ending in the same characters also matches. Three suffixes
            // use the caller's userAgent only when it is non-empty and otherwise leave the earlier
            // value; the last three set no user agent but change the switches declared above.
            if (host.endsWith("acfun.cn")) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "VLC/2.2.6 LibVLC/2.2.6");
            } else if (host.endsWith("huya.com")) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
            } else if (host.endsWith("acgvideo.com")) {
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
            } else if (host.endsWith("hifuntv.com") || host.endsWith("mgtv.com")) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "MGDS/Electron/Android/1.1.27.2");
            } else if (host.endsWith("xunlei.com")) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Lavf/58.29.100");
            } else if (host.endsWith("kwaicdn.com")) {
                isKwaiCdn = true;
            } else if (host.endsWith("hlspull.yximgs.com")) {
                isRtsp = true;
                syncAVType = 1;
            } else if (host.endsWith("wxqcloud.qq.com")) {
                // Only this host asks for first-frame retries (1) over two frames; every other
                // source sends 0 for both options.
                firstFrameRetry = 1;
                firstFrameNumbers = 2;
            }
        }
        // TCP transport for RTSP is set unconditionally, whatever the URL scheme.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
        // Network timeouts: the literals (15000000 for the three wait and read values, 10000000
        // for connect, -1 for listen) go to Feature as defaults alongside the cloud config.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout",
                Feature.getCodecWaitInputConnectTimeout(15000000, cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rw_timeout",
                Feature.getCodecRwTimeout(15000000, cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout",
                Feature.getCodecSTimeout(15000000, cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "connect_timeout",
                Feature.getCodecConnectTimeout(10000000, cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "listen_timeout",
                Feature.getCodecListenTimeout(-1, cloudConfig));
        // ALL lets HLS playlists reference segments with any file extension.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "allowed_extensions", "ALL");
        // The host flag from the chain becomes the 1 or 0 default that Feature weighs with the
        // cloud config.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_multiple",
                Feature.isSupportHttpMultiple(isKwaiCdn ? 1 : 0, cloudConfig) ? 1 : 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "tcp_nodelay",
                Feature.isSupportTcpNodelay(cloudConfig) ? 1 : 0);
        // Socket buffer defaults are 16 * 1024 = 16384 bytes for sending and 512 * 1024 = 524288
        // for receiving, both routed through Feature.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "send_buffer_size", Feature.getCodecSendBufferSize(16 * 1024, cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "recv_buffer_size", Feature.getCodecRecvBufferSize(512 * 1024, cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "send_buffer_timeout", 500000);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "first_frame_retry", firstFrameRetry);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "first_frame_numbers", firstFrameNumbers);

        mIjkMediaPlayer.setOption(1, "safe", 0);

        // Decryption parameters are looked up in PassParser for this urlID in mode 1. When a bean
        // is found, its key is always applied and the IV only when non-empty; with no bean,
        // neither option is set.
        PlayerInfoBean.AesBean bean = PassParser.getInstance().getAesBeanForMode(outParameters.urlID, 1);
        if (bean != null) {
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_key", bean.key);
            if (!TextUtils.isEmpty(bean.iv)) {
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_iv", bean.iv);
            }
        }
        // Only the protocols named here may be opened; a URL or a nested resource using any other
        // scheme fails to open.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist",
                "rtmp,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp," +
                        "tls,udp,ijkurlhook,data");

        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
        //设置杜比参数
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "dolby", PreferenceStore.getPlayDolbyAudio());
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        // The reconnect defaults from the URL chain (0 for the master playlist case, otherwise 1)
        // go to Feature with the cloud config. The restart timeout and count come from the cloud
        // config alone.
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect",
                Feature.isSupportReconnect(reconnect, cloudConfig) ? 1 : 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_streamed",
                Feature.isSupportReconnectStreamed(reconnectStreamed, cloudConfig) ? 1 : 0);
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "restart_timeout",
                Feature.getRestartTimeout(cloudConfig));
        mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "restart_numbers",
                Feature.getRestartNumbers(cloudConfig));

        if (!TextUtils.isEmpty(outParameters.getPlayUrl())
                && (outParameters.getPlayUrl().startsWith("rtsp://") || isRtsp)) {
            SinkLog.i(TAG, "set Option,rtsp");
            // for rtsp
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 2 * 1024 * 1024);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 0);
            // for player, slow network
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-start", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-type", Feature.getSyncAvType(syncAVType, cloudConfig));
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "live-stream", 1);
            // for low delay
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "avioflags", "direct");
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
        } else {
            // Other sources get a longer stream analysis, 3 * 1000 * 1000 = 3000000 (three
            // seconds, since FFmpeg counts this option in microseconds), and a player buffer cap
            // of 15 * 1024 * 1024 = 15728640 bytes.
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 3 * 1000 * 1000);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 15 * 1024 * 1024);
        }
    }

    private boolean isSeekable(String url) {
        if (url.contains("?key=")) {
            String startStr = url.substring(0, url.indexOf("?key="));
            if (!TextUtils.isEmpty(startStr)) {
                // The segment keeps its leading slash, for example "/stream". A dot anywhere in it
                // sends the URL on to the regex test instead of returning true.
                String fileName = startStr.substring(startStr.lastIndexOf("/"), startStr.length());
                if (!TextUtils.isEmpty(fileName) && !fileName.contains(".")) {
                    return true;
                }
            }
        }
        // The pattern is a word character, a dot, then one or more non-digits. It matches "e.c" in
        // a.example.com or "f.mp" in f.mp4, which makes the URL non-seekable. A dotted IP address
        // alone does not match, because every dot there is followed by a digit.
        String regex = "\\w\\.[^0-9]+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return false;
        }
        return true;
    }

    @Override
    public void setSurface(Surface surface) {
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setSurface(surface);
    }

    @Override
    public void updateVolume() {
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Returns silently without a native player, so in that case neither a prepared nor an
        // error callback will ever arrive.
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.prepareAsync();
    }

    @Override
    public boolean start() throws IllegalStateException {
        // true only means the call reached ijk; any IllegalStateException that ijk throws passes
        // through to the caller.
        if (mIjkMediaPlayer == null) {
            return false;
        }
        mIjkMediaPlayer.start();
        return true;
    }

    @Override
    public boolean stop() throws IllegalStateException {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        mIjkMediaPlayer.stop();
        return true;
    }

    @Override
    public boolean pause() throws IllegalStateException {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        mIjkMediaPlayer.pause();
        return true;
    }

    @Override
    public void reset() {
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.reset();
    }

    @Override
    public void release() {
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.release();
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setScreenOnWhilePlaying(screenOn);
    }

    @Override
    public boolean isPlaying() {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        return mIjkMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(int seekSecond) throws IllegalStateException {
        // The value goes to ijk's seekTo as given; nothing here converts it.
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.seekTo(seekSecond);
    }

    @Override
    public int getCurrentPosition() {
        if (mIjkMediaPlayer == null) {
            return 0;
        }
        // ijk reports a long, and the cast keeps its low 32 bits, so a value above 2147483647
        // would wrap. Without a native player the position is 0.
        return (int) mIjkMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (mIjkMediaPlayer == null) {
            return 0;
        }
        // Narrowed from long to int in the same way as the position; 0 also stands for "no native
        // player".
        return (int) mIjkMediaPlayer.getDuration();
    }

    @Override
    public int getVideoHeight() {
        if (mIjkMediaPlayer == null) {
            return 0;
        }
        return mIjkMediaPlayer.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        if (mIjkMediaPlayer == null) {
            return 0;
        }
        return mIjkMediaPlayer.getVideoWidth();
    }

    @Override
    public Object getTrackInfo() {
        // The result is ijk's own track-info value, typed as Object in the interface.
        return mIjkMediaPlayer.getTrackInfo();
    }

    @Override
    public void selectTrack(int track) {
        mIjkMediaPlayer.selectTrack(track);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        return mIjkMediaPlayer.getSelectedTrack(trackType);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public boolean isLooping() {
        if (mIjkMediaPlayer == null) {
            return false;
        }
        return mIjkMediaPlayer.isLooping();
    }

    @Override
    public void setLooping(boolean looping) {
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setLooping(looping);
    }

    @Override
    public boolean setSpeed(float speed) {
        if (mIjkMediaPlayer != null) {
            // true means the speed was handed to ijk, not that ijk accepted it; false occurs only
            // when there is no native player.
            mIjkMediaPlayer.setSpeed(speed);
            return true;
        }
        return false;
    }

    @Override
    public float getSpeed() {
        if (mIjkMediaPlayer != null) {
            return mIjkMediaPlayer.getSpeed(0);
        }
        // 0 doubles as the answer when there is no native player.
        return 0;
    }

    @Override
    public void setOnPreparedListener(IPlayer.OnPreparedListener listener) {
        // The listener is stored before the null check, so the field is current even without a
        // native player. Each call installs a fresh forwarder, and passing null leaves a forwarder
        // in place that then drops events.
        mOnPreparedListener = listener;
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setOnPreparedListener(new PreparedForwarder(this));
    }

    @Override
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setOnCompletionListener(new CompletionForwarder(this));
    }

    @Override
    public void setOnBufferingUpdateListener(IPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateForwarder(this));
    }

    @Override
    public void setOnSeekCompleteListener(IPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setOnSeekCompleteListener(new SeekCompleteForwarder(this));
    }

    @Override
    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setOnErrorListener(new ErrorForwarder(this));
    }

    @Override
    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setOnInfoListener(new InfoForwarder(this));
    }

    @Override
    public void setOnVideoSizeChangedListener(IPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
        if (mIjkMediaPlayer == null) {
            return;
        }
        mIjkMediaPlayer.setOnVideoSizeChangedListener(new VideoSizeChangedForwarder(this));
    }

    @Override
    public int getAudioSessionId() {
        if (mIjkMediaPlayer == null) {
            // -1 stands in for a session id when there is no native player.
            return -1;
        }
        return mIjkMediaPlayer.getAudioSessionId();
    }

    /**
     * Starts a separate, stripped-down ijk player that only probes the URL for subtitle tracks,
     * and returns it as an Object right after prepareAsync. The track list is filled later, in the
     * prepared callback. Returns null when the native library does not load, when the URL contains
     * a fixed excluded host string, or when any exception is thrown on the way, which is logged as
     * a warning.
     */
    public static Object getMediaSubtitleStreams(Context context, OutParameters outParameters,
                                                 List<TrackBean> subtitleTracks,
                                                 IPlayer.OnSubtitleAvailableListener onSubtitleAvailableListener) {
        try {
            if (BuUtils.loadIJKso(context)) {
                IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);
                Uri uri = Uri.parse(outParameters.getPlayUrl());
                String host = uri.getHost();
                String url = uri.toString();
                // The test is on the whole URL text, not just the host, so the string appearing
                // anywhere in the URL, including the path or query, returns null before any player
                // is created.
                if (url.contains("huya.com")) {
                    return null;
                }
                PlayerConfigBean.DataEntity cloudConfig = PlayerConfig.getInstance().getCloudConfig();

                SinkLog.i(TAG, "getMediaSubtitleStreams: " + "url: " + url + " host: " + host);

                // Unlike the playback path, this player has audio off ("an" 1), video and
                // subtitles on, and no accurate seek or soundtouch. It gets no hardware decoder,
                // seekable, frame-drop or Dolby options.
                IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "vn", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "an", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "subtitle", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                // 申明为RV32
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                        IjkMediaPlayer.SDL_FCC_RV32);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame", 0);

                boolean isRtsp = false;
                int reconnect = 1;
                int reconnectStreamed = 1;

                // The host rules below follow setOption's, except that this flag is an int here
                // and goes straight to Feature as the http_multiple default.
                int isKwaiCdn = 0;
                int syncAVType = 2;
                int firstFrameRetry = 0;
                int firstFrameNumbers = 0;
                if (!TextUtils.isEmpty(host)) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "stagefright/1.2 (Linux;Android 6.0)");
                    if (url.contains("live-bvc")) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Bilibili Freedoooooom/MarkII");
                    } else if (url.contains("upgcxcode")) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Bilibili Freedoooooom/MarkII");
                    } else if (url.endsWith("handle_master.m3u8")) {
                        reconnect = 0;
                        reconnectStreamed = 0;
                    }
                    if (host.endsWith("acfun.cn")) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "VLC/2.2.6 LibVLC/2.2.6");
                    } else if (host.endsWith("huya.com")) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/53.0.2785.104 Safari/537.36 Core/1.53.3387.400 QQBrowser/9.6.11984.400");
                    } else if (host.endsWith("acgvideo.com")) {
                        if (!TextUtils.isEmpty(outParameters.userAgent)) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", outParameters.userAgent);
                        }
                    } else if (host.endsWith("bilivideo.com")) {
                        if (!TextUtils.isEmpty(outParameters.userAgent)) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", outParameters.userAgent);
                        }
                    } else if (host.endsWith("iqiyi.com")) {
                        if (!TextUtils.isEmpty(outParameters.userAgent)) {
                            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", outParameters.userAgent);
                        }
                    } else if (host.endsWith("hifuntv.com") || host.endsWith("mgtv.com")) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "MGDS/Electron/Android/1.1.27.2");
                    } else if (host.endsWith("xunlei.com")) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "Lavf/58.29.100");
                    } else if (host.endsWith("kwaicdn.com")) {
                        isKwaiCdn = 1;
                    } else if (host.endsWith("hlspull.yximgs.com")) {
                        isRtsp = true;
                        syncAVType = 1;
                    } else if (host.endsWith("wxqcloud.qq.com")) {
                        firstFrameRetry = 1;
                        firstFrameNumbers = 2;
                    }
                }
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", "tcp");
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout",
                        Feature.getCodecWaitInputConnectTimeout(15000000, cloudConfig));
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rw_timeout",
                        Feature.getCodecRwTimeout(15000000, cloudConfig));
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "stimeout",
                        Feature.getCodecSTimeout(15000000, cloudConfig));
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "connect_timeout",
                        Feature.getCodecConnectTimeout(10000000, cloudConfig));
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "listen_timeout",
                        Feature.getCodecListenTimeout(-1, cloudConfig));
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "allowed_extensions", "ALL");
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http_multiple",
                        Feature.isSupportHttpMultiple(isKwaiCdn, cloudConfig) ? 1 : 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "tcp_nodelay",
                        Feature.isSupportTcpNodelay(cloudConfig) ? 1 : 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "send_buffer_size", Feature.getCodecSendBufferSize(16 * 1024, cloudConfig));
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "recv_buffer_size", Feature.getCodecRecvBufferSize(512 * 1024, cloudConfig));
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "send_buffer_timeout", 500000);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "first_frame_retry", firstFrameRetry);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "first_frame_numbers", firstFrameNumbers);

                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0);

                PlayerInfoBean.AesBean bean = PassParser.getInstance().getAesBeanForMode(outParameters.urlID, 1);
                if (bean != null) {
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_key", bean.key);
                    if (!TextUtils.isEmpty(bean.iv)) {
                        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "aes_iv", bean.iv);
                    }
                }
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist",
                        "rtmp,async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp," +
                                "tls,udp,ijkurlhook,data");
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect",
                        Feature.isSupportReconnect(reconnect, cloudConfig) ? 1 : 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_streamed",
                        Feature.isSupportReconnectStreamed(reconnectStreamed, cloudConfig) ? 1 : 0);
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "restart_timeout",
                        Feature.getRestartTimeout(cloudConfig));
                ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "restart_numbers",
                        Feature.getRestartNumbers(cloudConfig));
                if (!TextUtils.isEmpty(outParameters.getPlayUrl())
                        && (outParameters.getPlayUrl().startsWith("rtsp://") || isRtsp)) {
                    SinkLog.i(TAG, "getMediaSubtitleStreams: set Option,rtsp");
                    // for rtsp
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "infbuf", 1);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 2 * 1024 * 1024);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 0);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "max-buffer-size", 0);
                    // for player, slow network
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-start", 0);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "sync-av-type", Feature.getSyncAvType(syncAVType, cloudConfig));
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "live-stream", 1);
                    // for low delay
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "nobuffer");
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "avioflags", "direct");
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
                } else {
                    // Probes outside the low-latency branch analyse only 500 * 1000 = 500000 (half
                    // a second), cap the buffer at 512 * 1024 = 524288 bytes and ask for
                    // min-frames 2. Playback uses 3000000 and 15 MiB instead.
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 500 * 1000);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 512 * 1024);
                    ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 2);
                }
                // Both listeners are attached before the data source is set and preparing starts,
                // so neither the prepared nor the error event can fire unobserved.
                ijkMediaPlayer.setOnPreparedListener(new SubtitlePreparedForwarder(
                        subtitleTracks, onSubtitleAvailableListener));
                ijkMediaPlayer.setOnErrorListener(new SubtitleErrorForwarder());
                ijkMediaPlayer.setDataSource(uri.toString());
                ijkMediaPlayer.prepareAsync();
                // The player is returned while it is still preparing; subtitleTracks gains entries
                // only when the prepared callback runs.
                return ijkMediaPlayer;
            }
        } catch (Exception e) {
            // Any failure, including an IOException from setDataSource, ends here, and the method
            // falls through to return null.
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * The ijk callbacks below hand each event on to the listener this wrapper holds at that moment,
     * naming the wrapper, not the ijk instance, as the player.
     */
    private static final class PreparedForwarder implements IMediaPlayer.OnPreparedListener {
        /**
         * Each forwarder holds the wrapper rather than a listener, so it reads the wrapper's
         * listener field again on every event.
         */
        private final VariableIJKPlayer mPlayer;

        PreparedForwarder(VariableIJKPlayer player) {
            mPlayer = player;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            if (mPlayer.mOnPreparedListener != null) {
                mPlayer.mOnPreparedListener.onPrepared(mPlayer);
            }
        }
    }

    private static final class CompletionForwarder implements IMediaPlayer.OnCompletionListener {
        private final VariableIJKPlayer mPlayer;

        CompletionForwarder(VariableIJKPlayer player) {
            mPlayer = player;
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (mPlayer.mOnCompletionListener != null) {
                mPlayer.mOnCompletionListener.onCompletion(mPlayer);
            }
        }
    }

    private static final class BufferingUpdateForwarder implements IMediaPlayer.OnBufferingUpdateListener {
        private final VariableIJKPlayer mPlayer;

        BufferingUpdateForwarder(VariableIJKPlayer player) {
            mPlayer = player;
        }

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (mPlayer.mOnBufferingUpdateListener != null) {
                mPlayer.mOnBufferingUpdateListener.onBufferingUpdate(mPlayer, percent);
            }
        }
    }

    private static final class SeekCompleteForwarder implements IMediaPlayer.OnSeekCompleteListener {
        private final VariableIJKPlayer mPlayer;

        SeekCompleteForwarder(VariableIJKPlayer player) {
            mPlayer = player;
        }

        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (mPlayer.mOnSeekCompleteListener != null) {
                mPlayer.mOnSeekCompleteListener.onSeekComplete(mPlayer);
            }
        }
    }

    /**
     * With no listener the error counts as handled, so ijk does not go on to report completion.
     */
    private static final class ErrorForwarder implements IMediaPlayer.OnErrorListener {
        private final VariableIJKPlayer mPlayer;

        ErrorForwarder(VariableIJKPlayer player) {
            mPlayer = player;
        }

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Every ijk error is logged with its what and extra codes before any listener is
            // consulted, whether or not one is set.
            SinkLog.w(TAG, "onError what: " + what + " extra: " + extra);
            return mPlayer.mOnErrorListener == null || mPlayer.mOnErrorListener.onError(mPlayer, what, extra);
        }
    }

    /**
     * The opposite default to ErrorForwarder: with no listener, an info event is reported as not
     * handled (false).
     */
    private static final class InfoForwarder implements IMediaPlayer.OnInfoListener {
        private final VariableIJKPlayer mPlayer;

        InfoForwarder(VariableIJKPlayer player) {
            mPlayer = player;
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return mPlayer.mOnInfoListener != null && mPlayer.mOnInfoListener.onInfo(mPlayer, what, extra);
        }
    }

    /**
     * The sample aspect ratio ijk reports is dropped: IPlayer listeners take width and height only.
     */
    private static final class VideoSizeChangedForwarder implements IMediaPlayer.OnVideoSizeChangedListener {
        private final VariableIJKPlayer mPlayer;

        VideoSizeChangedForwarder(VariableIJKPlayer player) {
            mPlayer = player;
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            if (mPlayer.mOnVideoSizeChangedListener != null) {
                mPlayer.mOnVideoSizeChangedListener.onVideoSizeChanged(mPlayer, width, height);
            }
        }
    }

    /**
     * An ijk cue carries no timing: it is given the playback position as its start and no
     * duration.
     */
    private static final class TimedTextForwarder implements IMediaPlayer.OnTimedTextListener {
        private final VariableIJKPlayer mPlayer;
        private final IPlayer.OnTimedTextListener mListener;

        TimedTextForwarder(VariableIJKPlayer player, IPlayer.OnTimedTextListener listener) {
            mPlayer = player;
            mListener = listener;
        }

        @Override
        public void onTimedText(IMediaPlayer mp, IjkTimedText text) {
            // This is the listener captured when setOnTimedTextListener ran; if it is null, every
            // cue is a no-op.
            if (mListener == null) {
                return;
            }
            // A null cue is still delivered, as empty text.
            String content = text == null ? "" : text.getText();
            // The start is the wrapper's int-narrowed playback position at the moment the cue
            // arrives.
            mListener.onTimedText(mPlayer, new IPlayer.Subtitle(content, mPlayer.getCurrentPosition(), 0));
        }
    }

    /**
     * Fills the caller's list with the probe's subtitle tracks, numbered as the player view numbers
     * them when a track has no title, and tells the caller when there is at least one. The probe
     * itself stays with the caller.
     */
    private static final class SubtitlePreparedForwarder implements IMediaPlayer.OnPreparedListener {
        private final List<TrackBean> mSubtitleTracks;
        private final IPlayer.OnSubtitleAvailableListener mListener;

        SubtitlePreparedForwarder(List<TrackBean> subtitleTracks, IPlayer.OnSubtitleAvailableListener listener) {
            mSubtitleTracks = subtitleTracks;
            mListener = listener;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {
            // The cast holds because this forwarder is only installed on the probe built in
            // getMediaSubtitleStreams, which is an IjkMediaPlayer.
            IjkTrackInfo[] tracks = ((IjkMediaPlayer) mp).getTrackInfo();
            // With no track info or no list to fill, nothing is added and the listener is not
            // called.
            if (tracks == null || mSubtitleTracks == null) {
                return;
            }
            // The counter numbers only the tracks of type 3 and advances for titled ones too. For
            // tracks [video, audio, untitled, titled "x", untitled], the names become resource+1,
            // "x", resource+3.
            int subtitleCount = 1;
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].getTrackType() != 3) {
                    continue;
                }
                String title = tracks[i].getFormat().getString("stream_title");
                TrackBean bean = new TrackBean();
                // index is the track's position in the full array, audio and video included, not
                // its rank among subtitles.
                bean.index = i;
                bean.name = TextUtils.isEmpty(title) ? Resource.getString("player_subtitle_track") + subtitleCount : title;
                subtitleCount++;
                mSubtitleTracks.add(bean);
            }
            SinkLog.i(TAG, "getMediaSubtitleStreams found: " + mSubtitleTracks.size());
            // The check is on the whole list, so entries the caller placed there beforehand also
            // count toward calling onAvailable.
            if (!mSubtitleTracks.isEmpty() && mListener != null) {
                mListener.onAvailable();
            }
        }
    }

    /**
     * Logs the probe's error and returns true, so it counts as handled; nothing is reported to the
     * subtitle listener.
     */
    private static final class SubtitleErrorForwarder implements IMediaPlayer.OnErrorListener {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            SinkLog.w(TAG, "getMediaSubtitleStreams error what: " + what + " extra: " + extra);
            return true;
        }
    }
}
