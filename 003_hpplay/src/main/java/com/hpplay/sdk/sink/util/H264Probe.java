/*
 * Estimates what H.264 video the device can decode by picking the best AVC decoder, then turning
 * its level into the largest standard resolution and, for a given size, into a bitrate and
 * frame-rate limit. When the media codec list is usable on API 16 or later, probeMediaCodecs walks
 * the platform codec list. It keeps non-encoder AVC decoders that report profile/level data, ranks
 * them by a name-to-priority table or a vendor prefix, and stores them in codecEntries. Otherwise
 * probeXmlCodecs feeds a system media_codecs.xml to xmlHandler. Both public queries share that
 * cached list, probing lazily only when it is null or empty, and read the chosen decoder's level
 * and profile through levelSpecs and profileLimits. Profiles and levels arrive as MediaCodec bit
 * flags and are turned into IDC numbers before any table lookup.
 */
package com.hpplay.sdk.sink.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.util.CodecInfos.CodecEntry;
import com.hpplay.sdk.sink.util.CodecInfos.LevelSpec;
import com.hpplay.sdk.sink.util.CodecInfos.ProfileLimits;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.helpers.DefaultHandler;

/**
 * Android 端 H.264/AVC 能力探测器。
 * <p>
 * 该类按设备情况采用不同策略获取 AVC 解码器能力：
 * <ul>
 *   <li>支持 MediaCodecList 且 API &ge; 16：通过 {@link MediaCodecList} 遍历系统解码器并提取最大支持 Profile/Level。</li>
 *   <li>其他情况：读取系统 <b>media_codecs.xml</b> 进行 XML 解析。</li>
 * </ul>
 */
public class H264Probe {
    /**
     * Compared with equals against each supported type string, so only the exact lowercase
     * "video/avc" matches.
     */
    private final String MIME_TYPE = "video/avc";

    private static final String TAG = "H264Probe";

    // 解码器优先级
    private static final int MIN_PRIORITY = 700;     // 最低支持优先级（小于此值视为不可用）
    /**
     * Table entries are set relative to this value (801, 799, 798) to order decoders of one family
     * against each other; any priority at or above MIN_PRIORITY (700) makes a decoder eligible.
     */
    private static final int HW_PRIORITY = 800;      // 硬件解码基准优先级
    /**
     * SW_PRIORITY and SECURE_PRIORITY both sit below the 700 cut-off, so a table hit with either
     * value does not by itself admit a decoder.
     */
    private static final int SW_PRIORITY = 200;      // 软件解码优先级
    private static final int SECURE_PRIORITY = 100;  // 安全通道优先级

    // H264 Profile 掩码位
    private static final int FLAG_1 = 1;       // Profile 66 (Baseline)
    /**
     * profileFromFlag matches whole values against these bits, so a mask with several bits set
     * maps to -1.
     */
    private static final int FLAG_2 = 1 << 1;  // Profile 77 (Main)
    private static final int FLAG_4 = 1 << 2;  // Profile 88 (Extended)
    private static final int FLAG_8 = 1 << 3;  // Profile 100 (High)
    private static final int FLAG_16 = 1 << 4; // Profile 110
    private static final int FLAG_32 = 1 << 5; // Profile 122
    private static final int FLAG_64 = 1 << 6; // Profile 144
    /**
     * Constrained Baseline is folded into Baseline (66) by profileFromFlag; FLAG_524288 has no
     * case there, so it yields -1.
     */
    private static final int FLAG_65536 = 1 << 16;  // Constrained Baseline 标志位
    private static final int FLAG_524288 = 1 << 19; // Constrained High 标志位

    // Level 的标志位
    private static final int LEVEL_FLAG_64 = 1 << 6;       // Level 2.1
    /**
     * Levels 1 to 2.1 use the same bit values as FLAG_1 to FLAG_64, which levelFromFlag and
     * getMaxMacroblocks rely on; each higher level is the next bit, so a larger flag always means
     * a higher level.
     */
    private static final int LEVEL_FLAG_128 = 1 << 7;      // Level 2.2
    private static final int LEVEL_FLAG_256 = 1 << 8;      // Level 3.0
    private static final int LEVEL_FLAG_512 = 1 << 9;      // Level 3.1
    private static final int LEVEL_FLAG_1024 = 1 << 10;    // Level 3.2
    private static final int LEVEL_FLAG_2048 = 1 << 11;    // Level 4.0
    private static final int LEVEL_FLAG_4096 = 1 << 12;    // Level 4.1
    private static final int LEVEL_FLAG_8192 = 1 << 13;    // Level 4.2
    private static final int LEVEL_FLAG_16384 = 1 << 14;   // Level 5.0
    private static final int LEVEL_FLAG_32768 = 1 << 15;   // Level 5.1
    private static final int LEVEL_FLAG_65536 = 1 << 16;   // Level 5.2
    private static final int LEVEL_FLAG_131072 = 1 << 17;  // Level 6.0
    private static final int LEVEL_FLAG_262144 = 1 << 18;  // Level 6.1
    private static final int LEVEL_FLAG_524288 = 1 << 19;  // Level 6.2

    // Level IDC 到规范参数的映射表
    private Map<Integer, LevelSpec> levelSpecs;
    // Profile ID 到码率系数的映射表
    private Map<Integer, ProfileLimits> profileLimits;
    // 常见硬件/系统解码器优先级表（按名称匹配）
    Map<String, Integer> decoderPriorities;
    // 探测结果集合
    List<CodecEntry> codecEntries;
    // 解析系统 media_codecs.xml 的回调处理器
    DefaultHandler xmlHandler;

    /**
     * 初始化探测器：建立 Profile/Level 限制表与解码器优先级表。
     */
    public H264Probe() {
        // The handler receives this probe before the tables exist; it is only used later, when
        // probeXmlCodecs parses a file.
        xmlHandler = new CodecXmlHandler(this);
        // Tables are filled eagerly here; the probe methods re-run an initializer only if its
        // table is null.
        initProfileTable();
        initLevelTable();
        initDecoderTable();
    }

    /**
     * 初始化 Profile 表（用于码率换算）。
     */
    private void initProfileTable() {
        // Keys are profile IDCs, not MediaCodec flags; getMaxBitrate converts a flag with
        // profileFromFlag before looking up here. Profile 144 has no entry, so it falls back to
        // 1200.
        profileLimits = new TreeMap<>();
        profileLimits.put(66, new ProfileLimits(66, 1000, 1200));     // Baseline
        profileLimits.put(77, new ProfileLimits(77, 1000, 1200));     // Main
        profileLimits.put(88, new ProfileLimits(88, 1000, 1200));     // Extended
        profileLimits.put(100, new ProfileLimits(100, 1250, 1500));   // High
        profileLimits.put(110, new ProfileLimits(110, 3000, 3600));   // High 10
        profileLimits.put(122, new ProfileLimits(122, 4000, 4800));   // High 4:2:2
        profileLimits.put(244, new ProfileLimits(244, 4000, 4800));   // High 4:4:4 Predictive
        profileLimits.put(44, new ProfileLimits(44, 4000, 4800));     // CAVLC 4:4:4 Intra
    }

    /**
     * 根据规范初始化 Level 限制表（用于最大分辨率/帧率等估算）。
     */
    private void initLevelTable() {
        // Keyed by level IDC, with 1b stored as 9; levelFromFlag produces these keys, and
        // getMaxMacroblocks and getMaxResolutionFor read maxFrameMbs, maxBaseBitrate and maxMbRate
        // from the entries.
        levelSpecs = new TreeMap<>();
        levelSpecs.put(10, new LevelSpec("1", 10, 0, 1485, 99, 396, 64, 175, 64, 2, 0));
        levelSpecs.put(9, new LevelSpec("1b", 9, 0, 1485, 99, 396, 128, 350, 64, 2, 0));
        levelSpecs.put(11, new LevelSpec("1.1", 11, 0, 3000, 396, 900, 192, 500, 128, 2, 0));
        levelSpecs.put(12, new LevelSpec("1.2", 12, 0, 6000, 396, 2376, 384, 1000, 128, 2, 0));
        levelSpecs.put(13, new LevelSpec("1.3", 13, 0, 11880, 396, 2376, 768, 2000, 128, 2, 0));
        levelSpecs.put(20, new LevelSpec("2", 20, 0, 11880, 396, 2376, 2000, 2000, 128, 2, 0));
        levelSpecs.put(21, new LevelSpec("2.1", 21, 0, 19800, 792, 4752, 4000, 4000, 256, 2, 0));
        levelSpecs.put(22, new LevelSpec("2.2", 22, 0, 20250, 1620, 8100, 4000, 4000, 256, 2, 0));
        levelSpecs.put(30, new LevelSpec("3", 30, 0, 40500, 1620, 8100, 10000, 10000, 256, 2, 32));
        levelSpecs.put(31, new LevelSpec("3.1", 31, 0, 108000, 3600, 18000, 14000, 14000, 512, 4, 16));
        levelSpecs.put(32, new LevelSpec("3.2", 32, 0, 216000, 5120, 20480, 20000, 20000, 512, 4, 16));
        levelSpecs.put(40, new LevelSpec("4", 40, 0, 245760, 8192, 32768, 20000, 25000, 512, 4, 16));
        levelSpecs.put(41, new LevelSpec("4.1", 41, 0, 245760, 8192, 32768, 50000, 62500, 512, 2, 16));
        levelSpecs.put(42, new LevelSpec("4.2", 42, 0, 522240, 8704, 34816, 50000, 62500, 512, 2, 16));
        levelSpecs.put(50, new LevelSpec("5", 50, 0, 589824, 22080, 110400, 135000, 135000, 512, 2, 16));
        levelSpecs.put(51, new LevelSpec("5.1", 51, 0, 983040, 36864, 184320, 240000, 240000, 512, 2, 16));
        levelSpecs.put(52, new LevelSpec("5.2", 52, 0, 2073600, 36864, 184320, 240000, 240000, 512, 2, 16));
        levelSpecs.put(60, new LevelSpec("6", 60, 0, 4177920, 139264, 696320, 240000, 240000, 8192, 2, 16));
        levelSpecs.put(61, new LevelSpec("6.1", 61, 0, 8355840, 139264, 696320, 480000, 480000, 8192, 2, 16));
        levelSpecs.put(62, new LevelSpec("6.2", 62, 0, 16711680, 139264, 696320, 800000, 800000, 8192, 2, 16));
    }

    /**
     * 初始化解码器优先级表：按解码器名称映射到优先级。
     */
    private void initDecoderTable() {
        // Case-insensitive ordering makes lookups ignore letter case. Matching is on the exact
        // name, so a name with an extra suffix misses here and falls through to the prefix check
        // in probeMediaCodecs.
        decoderPriorities = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        decoderPriorities.put("omx.nvidia.h264.decode", HW_PRIORITY);
        decoderPriorities.put("omx.nvidia.h264.decode.secure", SECURE_PRIORITY);
        // 801 ranks this decoder just above the other entry of the same family when both are
        // present.
        decoderPriorities.put("omx.intel.hw_vd.h264", HW_PRIORITY + 1);
        decoderPriorities.put("omx.intel.videodecoder.avc", HW_PRIORITY);
        decoderPriorities.put("c2.qti.avc.decoder", HW_PRIORITY);
        decoderPriorities.put("c2.qti.avc.decoder.low_latency", HW_PRIORITY);
        decoderPriorities.put("c2.qti.avc.decoder.secure", SECURE_PRIORITY);
        decoderPriorities.put("omx.qcom.video.decoder.avc", HW_PRIORITY);
        decoderPriorities.put("omx.qcom.video.decoder.avc.low_latency", HW_PRIORITY);
        decoderPriorities.put("omx.qcom.video.decoder.avc.secure", SECURE_PRIORITY);
        // Names mapped to 100 stay below the 700 cut-off, so they are excluded unless a prefix
        // check in probeMediaCodecs admits them.
        decoderPriorities.put("omx.ittiam.video.decoder.avc", SECURE_PRIORITY);
        decoderPriorities.put("c2.sec.avc.decoder", HW_PRIORITY);
        decoderPriorities.put("omx.sec.avc.dec", HW_PRIORITY);
        // Steps of -1 and -2 rank alternative names of one family below the primary name, since
        // the public queries keep the highest-priority entry.
        decoderPriorities.put("omx.sec.avc.decoder", HW_PRIORITY - 1);
        decoderPriorities.put("omx.sec.avcdec", HW_PRIORITY - 2);
        decoderPriorities.put("omx.sec.avc.sw.dec", SW_PRIORITY);
        decoderPriorities.put("omx.exynos.avc.dec", HW_PRIORITY);
        decoderPriorities.put("omx.exynos.avc.decoder", HW_PRIORITY - 1);
        decoderPriorities.put("omx.hisi.video.decoder", HW_PRIORITY);
        decoderPriorities.put("omx.k3.video.decoder.avc", HW_PRIORITY);
        decoderPriorities.put("omx.img.msvdx.decoder.avc", HW_PRIORITY);
        decoderPriorities.put("omx.ti.ducati1.video.decoder", HW_PRIORITY);
        decoderPriorities.put("omx.rk.video_decoder.avc", HW_PRIORITY);
        decoderPriorities.put("omx.amlogic.avc.decoder", HW_PRIORITY);
        decoderPriorities.put("omx.amlogic.avc.decoder.awesome", HW_PRIORITY);
        decoderPriorities.put("omx.marvell.video.hw.coda7542decoder", HW_PRIORITY);
        decoderPriorities.put("omx.marvell.video.h264decoder", SW_PRIORITY);
        decoderPriorities.put("c2.mtk.avc.decoder", HW_PRIORITY);
        decoderPriorities.put("omx.mtk.video.decoder.avc", HW_PRIORITY);
        decoderPriorities.put("omx.mtk.video.decoder.avc.secure", SECURE_PRIORITY);
        decoderPriorities.put("omx.ms.avc.decoder", HW_PRIORITY);
        decoderPriorities.put("omx.realtek.video.dec", HW_PRIORITY);
        decoderPriorities.put("omx.realtek.video.decoder", HW_PRIORITY);
        decoderPriorities.put("omx.rtk.video.decoder", HW_PRIORITY);
        decoderPriorities.put("omx.allwinner.video.decoder.avc", HW_PRIORITY);
        decoderPriorities.put("omx.gk.avc.decoder", HW_PRIORITY);
        // 798 equals the priority given to unlisted decoders admitted by prefix, so this decoder
        // never outranks a listed 800 decoder.
        decoderPriorities.put("c2.android.avc.decoder", HW_PRIORITY - 2);
        decoderPriorities.put("omx.hantro.81x0.video.decoder", SECURE_PRIORITY);
        decoderPriorities.put("omx.action.video.decoder", SECURE_PRIORITY);
        decoderPriorities.put("omx.brcm.vc4.decoder.avc", SECURE_PRIORITY);
        decoderPriorities.put("omx.brcm.video.h264.hw.decoder", SECURE_PRIORITY);
        decoderPriorities.put("omx.brcm.video.h264.decoder", SECURE_PRIORITY);
        decoderPriorities.put("omx.cosmo.video.decoder.avc", SECURE_PRIORITY);
        decoderPriorities.put("omx.duos.h264.decoder", SECURE_PRIORITY);
        decoderPriorities.put("omx.hantro.g1.video.decoder", SECURE_PRIORITY);
        decoderPriorities.put("omx.lg.decoder.video.avc", SECURE_PRIORITY);
        decoderPriorities.put("omx.renesas.video.decoder.h264", SECURE_PRIORITY);
        decoderPriorities.put("omx.sprd.h264.decoder", SECURE_PRIORITY);
        decoderPriorities.put("omx.st.vfm.h264dec", SECURE_PRIORITY);
        decoderPriorities.put("omx.vpu.video_decoder.avc", SECURE_PRIORITY);
        decoderPriorities.put("omx.wmt.decoder.avc", SECURE_PRIORITY);
        decoderPriorities.put("omx.bluestacks.hw.decoder", SECURE_PRIORITY);
        decoderPriorities.put("omx.google.h264.decoder", SW_PRIORITY);
        decoderPriorities.put("omx.google.h264.lc.decoder", SW_PRIORITY);
        decoderPriorities.put("omx.k3.ffmpeg.decoder", SW_PRIORITY);
        decoderPriorities.put("omx.ffmpeg.video.decoder", SW_PRIORITY);
        decoderPriorities.put("omx.sprd.soft.h264.decoder", SW_PRIORITY);
    }

    /**
     * 根据 Profile 标志位推导 Profile ID。
     *
     * @param profile 标志位掩码
     * @return Profile ID（如 66/77/100...），未识别返回 -1
     */
    private int profileFromFlag(int profile) {
        // Example: FLAG_65536 returns 66, the same as FLAG_1, and 0 returns -1, which
        // probeMediaCodecs uses as its starting value.
        switch (profile) {
            case FLAG_1:
            case FLAG_65536:
                return 66;    // Baseline
            case FLAG_2:
                return 77;    // Main
            case FLAG_4:
                return 88;    // Extended
            case FLAG_8:
                return 100;   // High
            case FLAG_16:
                return 110;   // High 10
            case FLAG_32:
                return 122;   // High 4:2:2
            case FLAG_64:
                return 144;
            default:
                return -1;
        }
    }

    /**
     * 根据 Level 标志位推导 Level 标识（IDC）。
     *
     * @param level 标志位掩码
     * @return Level IDC（如 10/11/21/30...），未识别返回 -1
     */
    private int levelFromFlag(int level) {
        // The first seven cases reuse the profile FLAG_ constants because their bit values equal
        // the level bits for levels 1 to 2.1; for example 2 (FLAG_2) is level 1b and returns 9.
        switch (level) {
            case FLAG_1:
                return 10;
            case FLAG_2:
                return 9;     // Level 1b
            case FLAG_4:
                return 11;
            case FLAG_8:
                return 12;
            case FLAG_16:
                return 13;
            case FLAG_32:
                return 20;
            case FLAG_64:
                return 21;
            case LEVEL_FLAG_128:
                return 22;
            case LEVEL_FLAG_256:
                return 30;
            case LEVEL_FLAG_512:
                return 31;
            case LEVEL_FLAG_1024:
                return 32;
            case LEVEL_FLAG_2048:
                return 40;
            case LEVEL_FLAG_4096:
                return 41;
            case LEVEL_FLAG_8192:
                return 42;
            case LEVEL_FLAG_16384:
                return 50;
            case LEVEL_FLAG_32768:
                return 51;
            case LEVEL_FLAG_65536:
                return 52;
            case LEVEL_FLAG_131072:
                return 60;
            case LEVEL_FLAG_262144:
                return 61;
            case LEVEL_FLAG_524288:
                return 62;
            default:
                return -1;
        }
    }

    /**
     * 通过 Profile 标志位获取对应的码率换算系数。
     */
    private int getMaxBitrate(int profile) {
        // Example: FLAG_8 (High) gives IDC 100, and that entry's maxBitrate is returned; FLAG_64
        // gives 144, which has no entry, so 1200 is returned. getMaxResolutionFor multiplies this
        // per-profile factor by the level's base bitrate.
        if (profileLimits != null) {
            int idc = profileFromFlag(profile);
            if (idc != -1) {
                ProfileLimits p = profileLimits.get(idc);
                if (p != null) {
                    return p.maxBitrate;
                }
            }
        }

        // 默认回退值
        return 1200;
    }

    /**
     * 通过 Level 标志位获取对应的最大宏块数（MaxFS），并转换为像素数。
     */
    private int getMaxMacroblocks(int level) {
        // The table is tried first; the switch below supplies fixed macroblock counts only when
        // the table lookup produced none.
        int maxMbs = 0;
        if (levelSpecs != null) {
            int idc = levelFromFlag(level);
            if (idc != -1) {
                LevelSpec spec = levelSpecs.get(idc);
                if (spec != null) {
                    maxMbs = spec.maxFrameMbs;
                }
            }
        }

        // Reached when levelSpecs is null, the flag is unrecognised, or the entry holds zero.
        if (maxMbs == 0) {
            switch (level) {
                case FLAG_1:
                case FLAG_2:
                    maxMbs = 99;      // Level 1 / 1b
                    break;
                case FLAG_8:
                case FLAG_16:
                case FLAG_32:
                    maxMbs = 396;     // Level 1.2/1.3/2
                    break;
                case FLAG_64:
                    maxMbs = 792;     // Level 2.1
                    break;
                case LEVEL_FLAG_128:
                case LEVEL_FLAG_256:
                    maxMbs = 1620;    // Level 2.2/3.0
                    break;
                case LEVEL_FLAG_512:
                    maxMbs = 3600;    // Level 3.1
                    break;
                case LEVEL_FLAG_1024:
                    maxMbs = 5120;    // Level 3.2
                    break;
                case LEVEL_FLAG_2048:
                case LEVEL_FLAG_4096:
                    maxMbs = 8192;    // Level 4.0/4.1
                    break;
                case LEVEL_FLAG_8192:
                    maxMbs = 8704;    // Level 4.2
                    break;
                case LEVEL_FLAG_16384:
                    maxMbs = 22080;   // Level 5.0
                    break;
                case LEVEL_FLAG_32768:
                case LEVEL_FLAG_65536:
                    maxMbs = 36864;   // Level 5.1/5.2
                    break;
                case LEVEL_FLAG_131072:
                case LEVEL_FLAG_262144:
                case LEVEL_FLAG_524288:
                    maxMbs = 139264;  // Level 6.x
                    break;
                default:
                    break;
            }
        }

        final int x = 16;
        final int y = 16;
        // Example: a level yielding 8192 macroblocks gives 8192 * 256 = 2,097,152 pixels; an
        // unrecognised level returns 0.
        return maxMbs == 0 ? 0 : maxMbs * x * y; // MB -> 像素数
    }

    /**
     * 打开系统文件，读取解码器配置。
     *
     * @param path 系统文件路径
     * @return 文件输入流，打开失败返回 null
     */
    private FileInputStream openFile(final String path) {
        FileInputStream file;

        // Any failure to open is logged and turned into null so probeXmlCodecs can try the next
        // path; the caller must close a returned stream.
        try {
            file = new FileInputStream(path);
            return file;
        } catch (Exception e) {
            SinkLog.w(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * 解析分辨率字符串（如 "1080x1920" 或 "1920X1080" 或 "1920*1080"）。
     *
     * @param res 分辨率文本
     * @return 长度为 2 的数组 [width, height]，失败返回 null
     */
    private int[] parseResolution(String res) {
        int[] wh = null;

        // Separators are tried in the order lowercase x, uppercase X, then asterisk, and only the
        // first one found is used to split.
        if (!TextUtils.isEmpty(res)) {
            try {
                String[] results;
                if (res.contains("x")) {
                    results = res.split("x");
                } else if (res.contains("X")) {
                    results = res.split("X");
                } else if (res.contains("*")) {
                    results = res.split("\\*");
                } else {
                    results = null;
                }

                // Exactly two parts are required: "1920x1080" gives [1920, 1080], while
                // "1920x1080x2" or "1920" give null; a non-numeric part throws
                // NumberFormatException, which is logged and also yields null.
                if (results != null && results.length == 2) {
                    wh = new int[]{Integer.valueOf(results[0]), Integer.valueOf(results[1])};
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        return wh;
    }

    /**
     * MediaCodecList 路径：遍历系统解码器，筛选 AVC 解码器并记录其最大 Profile/Level。
     * 将可用解码器填充到 {@link #codecEntries}。
     */
    private void probeMediaCodecs() {
        // Replaces any previous list, so repeated probes do not accumulate entries.
        codecEntries = new ArrayList<>();

        // These guards let the probe run even if a table was cleared after construction.
        if (profileLimits == null) {
            initProfileTable();
        }

        if (levelSpecs == null) {
            initLevelTable();
        }

        if (decoderPriorities == null) {
            initDecoderTable();
        }

        // The index-based MediaCodecList API used here is the reason callers require API 16 or
        // later.
        final int count = MediaCodecList.getCodecCount();

        for (int i = 0; i < count; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

            // Skips encoders and unnamed codecs. Lowercasing with Locale.US keeps names comparable
            // with the table keys and prefixes regardless of the device locale.
            if (null != info
                    && !info.isEncoder()
                    && !TextUtils.isEmpty(info.getName())) {
                String name = info.getName().toLowerCase(Locale.US); // 名称转小写，便于匹配

                String[] types = info.getSupportedTypes();
                if (null != types && types.length != 0) {
                    MediaCodecInfo.CodecCapabilities caps = null;
                    int j = 0;

                    // Stops at the first AVC type whose capabilities carry a profileLevels array;
                    // an AVC type without one does not stop the loop.
                    for (; j < types.length; j++) {
                        if (types[j] != null && types[j].equals(MIME_TYPE)) {
                            caps = info.getCapabilitiesForType(types[j]);
                            if (null != caps && caps.profileLevels != null) {
                                break;
                            }
                        }
                    }

                    // 未找到带 Profile/Level 的 AVC 能力
                    if (j >= types.length) {
                        // When the loop ran to the end, caps may still hold capabilities from an
                        // AVC type with null profileLevels, so it is cleared and the codec is
                        // skipped.
                        caps = null;
                    }

                    if (caps != null) {
                        MediaCodecInfo.CodecProfileLevel[] pls = caps.profileLevels;
                        // profile keeps the raw flag of the highest profile by IDC. It starts at
                        // 0, which maps to -1, so the first recognised profile always replaces it
                        // and unrecognised flags never do. level keeps the largest raw flag, which
                        // is the highest level because level bits ascend. Example: pairs
                        // (Baseline, 3.1) and (High, 4.1) give FLAG_8 and LEVEL_FLAG_4096.
                        int profile = 0;
                        int level = 0;

                        for (MediaCodecInfo.CodecProfileLevel pl : pls) {
                            if (null != pl) {
                                // 取该解码器上报的最大 Profile/Level
                                profile = profileFromFlag(pl.profile) > profileFromFlag(profile) ? pl.profile : profile;
                                level = Math.max(level, pl.level);
                            }
                        }

                        // 根据名称查表
                        Integer prio = decoderPriorities.get(name);
                        // A table priority of at least 700 admits the decoder with that priority
                        // and skips the prefix check. A name that is absent or mapped below 700
                        // still reaches the prefix check, so "omx.qcom.video.decoder.avc.secure"
                        // (100) is added with 798.
                        if (null != prio && prio >= MIN_PRIORITY) {
                            CodecEntry de = new CodecEntry();
                            de.name = name;
                            de.priority = prio;
                            de.profile = profile;
                            de.level = level;
                            codecEntries.add(de);

                            continue;
                        }

                        // Decoders not admitted by the table are kept only if the name starts with
                        // one of these prefixes, all at the fixed priority 798; any other AVC
                        // decoder is dropped.
                        if (name.startsWith("c2.android.")
                                || name.startsWith("omx.mtk.")
                                || name.startsWith("omx.hisi.")
                                || name.startsWith("omx.ms.")
                                || name.startsWith("omx.amlogic.")
                                || name.startsWith("omx.qcom.")
                                || name.startsWith("omx.realtek.")
                                || name.startsWith("omx.rtk.")
                                || name.startsWith("omx.allwinner.")
                                || name.startsWith("omx.rk.")) {
                            CodecEntry de = new CodecEntry();
                            de.name = name;
                            de.priority = HW_PRIORITY - 2; // 高于典型 SW，低于大多数 HW
                            de.profile = profile;
                            de.level = level;
                            codecEntries.add(de);
                        }
                    }
                }
            }
        }
    }

    /**
     * XML 路径：解析系统 <b>media_codecs.xml</b>，填充 {@link #codecEntries}。
     * 解析过程中由 {@link #xmlHandler} 处理节点。
     */
    private void probeXmlCodecs() {
        // Nothing is added by this method itself; any entries come from the parse callbacks, so
        // when no file opens the list stays empty.
        codecEntries = new ArrayList<>();

        if (levelSpecs == null) {
            initLevelTable();
        }

        if (decoderPriorities == null) {
            initDecoderTable();
        }

        FileInputStream stream = null;

        try {
            // 依次尝试 /etc、/system/etc、/vendor/etc
            stream = openFile("/etc/media_codecs.xml");
            // The first path that opens wins; a later path is tried only when openFile returned
            // null.
            if (stream == null) {
                stream = openFile("/system/etc/media_codecs.xml");
            }
            if (stream == null) {
                stream = openFile("/vendor/etc/media_codecs.xml");
            }
            if (stream != null) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser xmlParser = factory.newSAXParser();
                // Parsing runs synchronously, so the callbacks have finished when parse returns;
                // an exception from the factory or parser is logged and parsing stops.
                xmlParser.parse(stream, xmlHandler);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e.getMessage());
        } finally {
            // Closing in finally runs after both success and failure; a close error is only
            // logged.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * 计算并返回当前设备可用的最大分辨率（宽x高）
     * <p>
     * 逻辑要点：
     * <ul>
     *   <li>以预置候选分辨率为基准逐一比较。</li>
     *   <li>支持 MediaCodecList 且 API >=16 时使用 {@link MediaCodecList} 能力；否则使用 XML 解析结果的最大 w/h。</li>
     * </ul>
     *
     * @return 长度 2 的数组 [maxWidth, maxHeight]，无法判断时为 [0,0]
     */
    public int[] getMaxResolution() {
        // Stays [0, 0] when no decoder is found, no candidate fits or an exception is caught.
        int[] wh = {0, 0};
        // Candidates are paired by index and ordered from largest to smallest, so the first match
        // is the largest supported; nothing below 1280x720 is ever reported.
        final int[] width = {3840, 2560, 1920, 1280};
        final int[] height = {2160, 1440, 1080, 720};
        try {
            // The branches compare different data: the MediaCodecList path uses a pixel count from
            // the decoder level, and the XML path uses the entries' maxWidth and maxHeight.
            if (Feature.isSupportMediaCodecList() && Build.VERSION.SDK_INT >= 16) {
                // Results are cached in codecEntries across calls and shared with
                // getMaxResolutionFor; an empty list counts as not probed, so the probe runs again
                // on the next call.
                if (codecEntries == null || codecEntries.isEmpty()) {
                    probeMediaCodecs();
                }

                if (!codecEntries.isEmpty()) {
                    // Keeps the highest priority; because the comparison is strict, the earliest
                    // entry in codec-list order wins ties.
                    CodecEntry de = codecEntries.get(0);
                    for (CodecEntry ce : codecEntries) {
                        if (ce.priority > de.priority) {
                            de = ce;
                        }
                    }

                    // Only the area is compared, not each dimension. Example: 2,097,152 pixels
                    // rejects 3840x2160 (8,294,400) and 2560x1440 (3,686,400), then accepts
                    // 1920x1080 (2,073,600), giving [1920, 1080].
                    int mblocks = getMaxMacroblocks(de.level);
                    for (int i = 0; i < width.length; i++) {
                        if (mblocks >= width[i] * height[i]) {
                            wh[0] = width[i];
                            wh[1] = height[i];
                            break;
                        }
                    }
                }
            } else {
                if (codecEntries == null || codecEntries.isEmpty()) {
                    probeXmlCodecs();
                }

                if (!codecEntries.isEmpty()) {
                    // An entry replaces the current pick if either dimension is larger, so when
                    // one entry is wider and another taller, list order decides.
                    CodecEntry de = codecEntries.get(0);
                    for (CodecEntry ce : codecEntries) {
                        if (ce.maxWidth > de.maxWidth
                                || ce.maxHeight > de.maxHeight) {
                            de = ce;
                        }
                    }

                    // Both dimensions must reach the candidate: maxWidth 1920 with maxHeight 1088
                    // gives [1920, 1080].
                    for (int i = 0; i < width.length; i++) {
                        if (de.maxWidth >= width[i]
                                && de.maxHeight >= height[i]) {
                            wh[0] = width[i];
                            wh[1] = height[i];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.e(TAG, e.getMessage());
        }

        return wh;
    }

    /**
     * 根据给定分辨率估算最大码率与最大帧率。
     *
     * @param width  目标宽
     * @param height 目标高
     * @return [最大码率, 最大帧率]
     */
    public int[] getMaxResolutionFor(int width, int height) {
        // Index 0 receives the bitrate estimate and index 1 the frame rate. Only the
        // MediaCodecList branch exists, so other devices, or an unrecognised level flag, get [0,
        // 0].
        int[] wh = {0, 0};

        try {
            if (Feature.isSupportMediaCodecList() && Build.VERSION.SDK_INT >= 16) {
                if (codecEntries == null || codecEntries.isEmpty()) {
                    probeMediaCodecs();
                }

                if (!codecEntries.isEmpty()) {
                    // Same highest-priority choice as getMaxResolution, over the same cached list.
                    CodecEntry de = codecEntries.get(0);
                    for (CodecEntry ce : codecEntries) {
                        if (ce.priority > de.priority) {
                            de = ce;
                        }
                    }

                    // This value only serves as a validity check; the table lookup below converts
                    // the flag again.
                    final int level = levelFromFlag(de.level);
                    if (level != -1) {
                        // 换算为宏块数（向上取整）
                        width = ((width + 15) / 16);
                        height = ((height + 15) / 16);

                        LevelSpec ls = levelSpecs.get(levelFromFlag(de.level));
                        if (ls != null) {
                            final int maxBr = ls.maxBaseBitrate;

                            // The profile factor from getMaxBitrate, or 1200 for an unknown
                            // profile, times the level's base bitrate.
                            wh[0] = (getMaxBitrate(de.profile) * maxBr);
                            // Integer division rounds down: a maxMbRate of 245760 over 8160
                            // macroblocks per frame gives 30. A zero width or height makes the
                            // divisor 0; the ArithmeticException is caught below, after wh[0] has
                            // already been set.
                            wh[1] = (ls.maxMbRate / (width * height));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged, and wh is returned with whatever it held at that point.
            SinkLog.e(TAG, e.getMessage());
        }

        return wh;
    }
}
