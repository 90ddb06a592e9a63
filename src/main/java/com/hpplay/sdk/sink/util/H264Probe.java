/*
 * Finds the device's H.264 decoders and derives from them the largest standard resolution, a best
 * decoder entry, and a maximum bitrate and frame rate. On the MediaCodecList path
 * (Feature.isSupportMediaCodecList() and API 16 or later) it scans the codec list and keeps each
 * accepted decoder's highest profile, highest level and instance count. Otherwise it parses
 * media_codecs.xml with the SAX handler in callback, which records each accepted decoder's size
 * limit instead. The public methods fill the shared sH264Codecs list when it is null or empty,
 * then pick one entry: highest rank on the MediaCodecList path, larger width or height on the XML
 * path. The level and profile flags are mapped to level_idc and profile_idc, which key the level
 * table and the bitrate factor table.
 */
package com.hpplay.sdk.sink.util;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.util.bean.H264BrFactorBean;
import com.hpplay.sdk.sink.util.bean.H264CodecInfoBean;
import com.hpplay.sdk.sink.util.bean.H264LevelDescriptorBean;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 接收端解码能力探测类，本类的作用：
 * 1）检测系统H264解码能力
 * 2）检测系统支持的最大分辨率
 */
public class H264Probe {
    private static final String TAG = "H264Probe";

    /**
     * Each level is a single bit, matching the AVCLevel flags of MediaCodecInfo.CodecProfileLevel,
     * so a larger flag is a higher level and Math.max over flags picks the highest level.
     * mapMediaCodecLevelToLevelIdc turns these flags into level_idc keys.
     */
    private static final int H264Level1 = 1;
    private static final int H264Level1b = 2;
    private static final int H264Level12 = 8;
    private static final int H264Level13 = 16;
    private static final int H264Level2 = 32;
    private static final int H264Level21 = 64;
    private static final int H264Level22 = 128;
    private static final int H264Level3 = 256;
    private static final int H264Level31 = 512;
    private static final int H264Level32 = 1024;
    private static final int H264Level4 = 2048;
    private static final int H264Level41 = 4096;
    private static final int H264Level42 = 8192;
    private static final int H264Level5 = 16384;
    private static final int H264Level51 = 32768;
    private static final int H264Level11 = 4;       // 1.1
    private static final int H264Level52 = 65536;
    private static final int H264Level6 = 131072;
    private static final int H264Level61 = 262144;
    private static final int H264Level62 = 524288;
    /**
     * Values match the AVCProfile flags of MediaCodecInfo.CodecProfileLevel. Their numeric order
     * is not profile order, so profiles are compared through mapMediaCodecProfileToProfileIdc.
     */
    private static final int H264ProfileBaseline = 0x01;
    private static final int H264ProfileMain = 0x02;
    private static final int H264ProfileExtended = 0x04;
    private static final int H264ProfileHigh = 0x08;
    private static final int H264ProfileHigh10 = 0x10;
    private static final int H264ProfileHigh422 = 0x20;
    private static final int H264ProfileHigh444 = 0x40;
    private static final int H264ProfileConstrainedBaseline = 0x10000;
    private static final int H264ProfileConstrainedHigh = 0x80000;
    /**
     * A known name is kept on its own rank only at RANK_ACCEPTABLE or above. A lower-ranked name
     * can still be kept through the prefix rule and is then given RANK_TESTED - 2. For example,
     * omx.qcom.video.decoder.avc.secure is listed at 100 but matches the omx.qcom. prefix, so it
     * is kept at 798.
     */
    private static final int RANK_TESTED = 800;
    private static final int RANK_ACCEPTABLE = 700;
    private static final int RANK_SOFTWARE = 200;
    private static final int RANK_NON_STANDARD = 100;
    /**
     * Keys are component names, values are the RANK_* scores used to choose the best decoder.
     */
    Map<String, Integer> sKnownCodecLists;      //List for known codecs, along with a ranking for each.
    /**
     * Shared by both probe paths. Each init method replaces it with a new list, and each public
     * method rebuilds it whenever it is empty.
     */
    List<H264CodecInfoBean> sH264Codecs;           //Detected H264 decoders.
    private final String MIME_TYPE = "video/avc";
    /**
     * Keyed by H.264 profile_idc, not by MediaCodec profile flag.
     */
    private Map<Integer, H264BrFactorBean> sH264Factors;
    /**
     * Keyed by H.264 level_idc, with 9 standing for level 1b, as produced by
     * mapMediaCodecLevelToLevelIdc.
     */
    private Map<Integer, H264LevelDescriptorBean> sH264Levels;

    /**
     * Builds only the lookup tables. The decoder list is filled later, on the first call to a
     * public probe method.
     */
    public H264Probe() {
        initH264Factors();
        initH264LevelDescriptors();
        initH264KnownMediaCodecList();
    }

    /**
     * 初始化码率因子，在计算最大码率时使用
     */
    private void initH264Factors() {
        // getH264BrFactor reads cpb_br_nal_factor from these entries. A profile with no entry here
        // gets the default of 1200 there.
        sH264Factors = new TreeMap<>();
        sH264Factors.put(66, new H264BrFactorBean(66, 1000, 1200));    // Baseline
        sH264Factors.put(77, new H264BrFactorBean(77, 1000, 1200));    // Main
        sH264Factors.put(88, new H264BrFactorBean(88, 1000, 1200));    // Extended
        sH264Factors.put(100, new H264BrFactorBean(100, 1250, 1500));    // High
        sH264Factors.put(110, new H264BrFactorBean(110, 3000, 3600));    // High10
        sH264Factors.put(122, new H264BrFactorBean(122, 4000, 4800));    // High422
        sH264Factors.put(244, new H264BrFactorBean(244, 4000, 4800));    // High444
        sH264Factors.put(44, new H264BrFactorBean(44, 4000, 4800));    // CAVLC444
    }

    /**
     * 初始化各级别的最大解码能力
     */
    private void initH264LevelDescriptors() {
        sH264Levels = new TreeMap<>();
        sH264Levels.put(10, new H264LevelDescriptorBean("1", 10, 0, 1485, 99, 396, 64, 175, 64, 2, 0));
        sH264Levels.put(9, new H264LevelDescriptorBean("1b", 9, 0, 1485, 99, 396, 128, 350, 64, 2, 0));
        sH264Levels.put(11, new H264LevelDescriptorBean("1.1", 11, 0, 3000, 396, 900, 192, 500, 128, 2, 0));
        sH264Levels.put(12, new H264LevelDescriptorBean("1.2", 12, 0, 6000, 396, 2376, 384, 1000, 128, 2, 0));
        sH264Levels.put(13, new H264LevelDescriptorBean("1.3", 13, 0, 11880, 396, 2376, 768, 2000, 128, 2, 0));
        sH264Levels.put(20, new H264LevelDescriptorBean("2", 20, 0, 11880, 396, 2376, 2000, 2000, 128, 2, 0));
        sH264Levels.put(21, new H264LevelDescriptorBean("2.1", 21, 0, 19800, 792, 4752, 4000, 4000, 256, 2, 0));
        sH264Levels.put(22, new H264LevelDescriptorBean("2.2", 22, 0, 20250, 1620, 8100, 4000, 4000, 256, 2, 0));
        sH264Levels.put(30, new H264LevelDescriptorBean("3", 30, 0, 40500, 1620, 8100, 10000, 10000, 256, 2, 0x20));
        sH264Levels.put(31, new H264LevelDescriptorBean("3.1", 31, 0, 108000, 3600, 18000, 14000, 14000, 512, 4, 0x10));
        sH264Levels.put(32, new H264LevelDescriptorBean("3.2", 32, 0, 216000, 5120, 20480, 20000, 20000, 512, 4, 0x10));
        sH264Levels.put(40, new H264LevelDescriptorBean("4", 40, 0, 245760, 8192, 32768, 20000, 25000, 512, 4, 0x10));
        sH264Levels.put(41, new H264LevelDescriptorBean("4.1", 41, 0, 245760, 8192, 32768, 50000, 62500, 512, 2, 0x10));
        sH264Levels.put(42, new H264LevelDescriptorBean("4.2", 42, 0, 522240, 8704, 34816, 50000, 62500, 512, 2, 0x10));
        sH264Levels.put(50, new H264LevelDescriptorBean("5", 50, 0, 589824, 22080, 110400, 135000, 135000, 512, 2, 0x10));
        sH264Levels.put(51, new H264LevelDescriptorBean("5.1", 51, 0, 983040, 36864, 184320, 240000, 240000, 512, 2, 0x10));
        sH264Levels.put(52, new H264LevelDescriptorBean("5.2", 52, 0, 2073600, 36864, 184320, 240000, 240000, 512, 2, 0x10));
        sH264Levels.put(60, new H264LevelDescriptorBean("6", 60, 0, 4177920, 139264, 696320, 240000, 240000, 8192, 2, 0x10));
        sH264Levels.put(61, new H264LevelDescriptorBean("6.1", 61, 0, 8355840, 139264, 696320, 480000, 480000, 8192, 2, 0x10));
        sH264Levels.put(62, new H264LevelDescriptorBean("6.2", 62, 0, 16711680, 139264, 696320, 800000, 800000, 8192, 2, 0x10));
    }

    /**
     * 特定解码器列表
     */
    private void initH264KnownMediaCodecList() {
        // CASE_INSENSITIVE_ORDER makes get() ignore case; the system and XML names are looked up
        // lower-cased.
        sKnownCodecLists = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        // NVIDIA
        sKnownCodecLists.put("omx.nvidia.h264.decode", RANK_TESTED);
        // Ranked 100, so this name is dropped unless a prefix below matches it.
        sKnownCodecLists.put("omx.nvidia.h264.decode.secure", RANK_NON_STANDARD);
        // Intel
        sKnownCodecLists.put("omx.intel.hw_vd.h264", RANK_TESTED + 1);
        sKnownCodecLists.put("omx.intel.videodecoder.avc", RANK_TESTED);
        // Qualcomm
        sKnownCodecLists.put("c2.qti.avc.decoder", RANK_TESTED);
        sKnownCodecLists.put("c2.qti.avc.decoder.low_latency", RANK_TESTED);
        sKnownCodecLists.put("c2.qti.avc.decoder.secure", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.qcom.video.decoder.avc", RANK_TESTED);
        sKnownCodecLists.put("omx.qcom.video.decoder.avc.low_latency", RANK_TESTED);
        sKnownCodecLists.put("omx.qcom.video.decoder.avc.secure", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.ittiam.video.decoder.avc", RANK_NON_STANDARD);
        // Samsung
        sKnownCodecLists.put("c2.sec.avc.decoder", RANK_TESTED);
        sKnownCodecLists.put("omx.sec.avc.dec", RANK_TESTED);
        // The -1 and -2 offsets order several names from one vendor, so the first name wins if
        // more than one is present.
        sKnownCodecLists.put("omx.sec.avc.decoder", RANK_TESTED - 1);
        sKnownCodecLists.put("omx.sec.avcdec", RANK_TESTED - 2);
        // Below RANK_ACCEPTABLE and not matched by any accepted prefix, so this software decoder
        // is never kept.
        sKnownCodecLists.put("omx.sec.avc.sw.dec", RANK_SOFTWARE);
        sKnownCodecLists.put("omx.exynos.avc.dec", RANK_TESTED);
        sKnownCodecLists.put("omx.exynos.avc.decoder", RANK_TESTED - 1);
        // Huawei
        sKnownCodecLists.put("omx.hisi.video.decoder", RANK_TESTED);
        sKnownCodecLists.put("omx.k3.video.decoder.avc", RANK_TESTED);
        sKnownCodecLists.put("omx.img.msvdx.decoder.avc", RANK_TESTED);
        // Texas Instruments
        sKnownCodecLists.put("omx.ti.ducati1.video.decoder", RANK_TESTED);
        // Rockchip
        sKnownCodecLists.put("omx.rk.video_decoder.avc", RANK_TESTED);
        // Amlogic
        sKnownCodecLists.put("omx.amlogic.avc.decoder", RANK_TESTED);
        sKnownCodecLists.put("omx.amlogic.avc.decoder.awesome", RANK_TESTED);
        // Marvell
        sKnownCodecLists.put("omx.marvell.video.hw.coda7542decoder", RANK_TESTED);
        sKnownCodecLists.put("omx.marvell.video.h264decoder", RANK_SOFTWARE);
        // MediaTek
        sKnownCodecLists.put("c2.mtk.avc.decoder", RANK_TESTED);
        sKnownCodecLists.put("omx.mtk.video.decoder.avc", RANK_TESTED);
        sKnownCodecLists.put("omx.mtk.video.decoder.avc.secure", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.ms.avc.decoder", RANK_TESTED);
        // Realtek
        sKnownCodecLists.put("omx.realtek.video.dec", RANK_TESTED);
        sKnownCodecLists.put("omx.realtek.video.decoder", RANK_TESTED);
        sKnownCodecLists.put("omx.rtk.video.decoder", RANK_TESTED);
        // AllWinner
        sKnownCodecLists.put("omx.allwinner.video.decoder.avc", RANK_TESTED);
        // Goke
        sKnownCodecLists.put("omx.gk.avc.decoder", RANK_TESTED);
        // Vendor specific
        sKnownCodecLists.put("c2.android.avc.decoder", RANK_TESTED - 2);
        sKnownCodecLists.put("omx.hantro.81x0.video.decoder", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.action.video.decoder", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.brcm.vc4.decoder.avc", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.brcm.video.h264.hw.decoder", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.brcm.video.h264.decoder", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.cosmo.video.decoder.avc", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.duos.h264.decoder", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.hantro.g1.video.decoder", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.lg.decoder.video.avc", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.renesas.video.decoder.h264", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.sprd.h264.decoder", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.st.vfm.h264dec", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.vpu.video_decoder.avc", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.wmt.decoder.avc", RANK_NON_STANDARD);
        sKnownCodecLists.put("omx.bluestacks.hw.decoder", RANK_NON_STANDARD);
        // Last resort decoders, software only
        sKnownCodecLists.put("omx.google.h264.decoder", RANK_SOFTWARE);
        sKnownCodecLists.put("omx.google.h264.lc.decoder", RANK_SOFTWARE);
        sKnownCodecLists.put("omx.k3.ffmpeg.decoder", RANK_SOFTWARE);
        sKnownCodecLists.put("omx.ffmpeg.video.decoder", RANK_SOFTWARE);
        sKnownCodecLists.put("omx.sprd.soft.h264.decoder", RANK_SOFTWARE);
    }

    /**
     * Turns a MediaCodec profile flag into profile_idc and returns that profile's
     * cpb_br_nal_factor. It falls back to 1200 when the flag has no profile_idc or the table has
     * no entry. For example, High (8) maps to 100 and returns the factor stored for 100.
     */
    private int getH264BrFactor(int codecProfile) {
        int factor = 1200;

        if (null != sH264Factors) {
            int profileIdc = mapMediaCodecProfileToProfileIdc(codecProfile);
            if (profileIdc != -1) {
                H264BrFactorBean brFactor = sH264Factors.get(profileIdc);
                if (null != brFactor) {
                    factor = brFactor.cpb_br_nal_factor;
                }
            }
        }

        return factor;
    }

    /**
     * Returns the level's maximum frame size in pixels: MaxFS in macroblocks times 256. It tries
     * the level table first, and the switch below gives the same MaxFS values keyed directly by
     * level flag. For example, level 4.1 (4096) maps to 41, giving 8192 macroblocks, so 2097152
     * pixels.
     */
    private int getH264MaxFrameSize(int level) {
        int maxMacroblocks = 0;

        if (null != sH264Levels) {
            int levelIdc = mapMediaCodecLevelToLevelIdc(level);
            if (levelIdc != -1) {
                H264LevelDescriptorBean levelDescriptor = sH264Levels.get(levelIdc);
                if (null != levelDescriptor) {
                    maxMacroblocks = levelDescriptor.max_fs;
                }
            }
        }

        // Used only when the table lookup gave nothing. An unknown flag stays 0.
        if (maxMacroblocks == 0) {
            switch (level) {
                case 1:
                case 2:
                    maxMacroblocks = 99;
                    break;
                case 8:
                case 16:
                case 32:
                    maxMacroblocks = 396;
                    break;
                case 64:
                    maxMacroblocks = 792;
                    break;
                case 128:
                case 256:
                    maxMacroblocks = 1620;
                    break;
                case 512:
                    maxMacroblocks = 3600;
                    break;
                case 1024:
                    maxMacroblocks = 5120;
                    break;
                case 2048:
                case 4096:
                    maxMacroblocks = 8192;
                    break;
                case 8192:
                    maxMacroblocks = 8704;
                    break;
                case 16384:
                    maxMacroblocks = 22080;
                    break;
                case 32768:
                case 65536:
                    maxMacroblocks = 36864;
                    break;
                case 131072:
                case 262144:
                case 524288:
                    maxMacroblocks = 139264;
                    break;
                default:
                    break;
            }
        }

        // A zero result stays 0, which fits no candidate resolution, so getMaxResolutionSupport
        // then returns {0, 0}.
        if (maxMacroblocks != 0) {
            maxMacroblocks *= 16 * 16;
        }
        return maxMacroblocks;
    }

    /**
     * Returns null when the file cannot be opened, and the caller then tries the next path.
     */
    private FileInputStream getFileInputStream(String fileName) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(fileName);
        } catch (Exception e) {
            SinkLog.w(TAG, e.getMessage());
        }
        return stream;
    }

    /**
     * Parses a "WxH" string with x, X or * as the separator, checked in that order, into {width,
     * height}. For example, "1920x1088" gives {1920, 1088}. It returns null for an empty string,
     * no separator, anything other than two parts (split drops trailing empties, so "1920x"
     * fails), or a non-numeric part. A non-numeric part throws, and the exception is caught and
     * logged.
     */
    final int[] getSize(String node) {
        int[] size = null;
        if (!TextUtils.isEmpty(node)) {
            try {
                String[] values = null;
                if (node.contains("x")) {
                    values = node.split("x");
                } else if (node.contains("X")) {
                    values = node.split("X");
                } else if (node.contains("*")) {
                    values = node.split("\\*");
                }
                if (values != null && values.length == 2) {
                    int width = Integer.valueOf(values[0]);
                    int height = Integer.valueOf(values[1]);
                    size = new int[]{width, height};
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return size;
    }

    /**
     * Scans MediaCodecList and adds one H264CodecInfoBean for each accepted H.264 decoder, with
     * its name, rank, highest profile, highest level and instance count.
     */
    private void initSystemMediaCodecLists() {
        // A fresh list on every run, so a rescan replaces earlier results rather than appending to
        // them.
        sH264Codecs = new ArrayList<>();
        // The constructor already builds these tables. These checks only rebuild a table that is
        // null, since the scan and later lookups need them.
        if (sH264Factors == null) {
            initH264Factors();
        }
        if (sH264Levels == null) {
            initH264LevelDescriptors();
        }
        if (sKnownCodecLists == null) {
            initH264KnownMediaCodecList();
        }
        //        Loop through the list of MediaCodecs and get all their capabilities.
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            H264CodecInfoBean info = null;
            int profile = 0;
            int level = 0;
            int instances = 0;

            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            // Encoders and unnamed components are skipped, since only decoders are ranked.
            if (codecInfo == null || codecInfo.isEncoder()
                    || TextUtils.isEmpty(codecInfo.getName())) {
                continue;
            }

            // Lower-cased so the startsWith prefix checks below match.
            String componentName = codecInfo.getName().toLowerCase(Locale.US);

            String[] types = codecInfo.getSupportedTypes();
            if (types == null || types.length == 0) {
                continue;
            }

            MediaCodecInfo.CodecCapabilities capabilities = null;
            // The loop stops at the video/avc entry when it has profileLevels. If that entry has
            // none, capabilities is reset to null and the codec is skipped below.
            for (int j = 0; j < types.length; j++) {
                if (types[j] != null && types[j].equals(MIME_TYPE)) {
                    capabilities = codecInfo.getCapabilitiesForType(types[j]);
                    if (capabilities == null || capabilities.profileLevels == null) {
                        capabilities = null;
                        continue;
                    }
                    break;
                }
            }

            if (capabilities == null) {
                continue;
            }

            // The highest profile (by profile_idc, so the Constrained flags do not outrank High)
            // and the highest level are taken separately over all pairs. These may come from
            // different pairs.
            for (MediaCodecInfo.CodecProfileLevel profileLevel : capabilities.profileLevels) {
                if (profileLevel != null) {
                    // Example: pairs (High, 4.1) and (Baseline, 5.1) give profile High and level
                    // 5.1. The starting profile 0 maps to -1, so the first pair with a mapped
                    // profile replaces it.
                    profile = mapMediaCodecProfileToProfileIdc(profileLevel.profile) > mapMediaCodecProfileToProfileIdc(profile) ? profileLevel.profile : profile;
                    level = Math.max(level, profileLevel.level);
                }
            }

            // getMaxSupportedInstances exists from API 23. Older devices are recorded as
            // supporting one instance.
            if (Build.VERSION.SDK_INT >= 23) {
                instances = capabilities.getMaxSupportedInstances();
            } else {
                instances = 1;
            }

            Integer knownRank = sKnownCodecLists.get(componentName);
            // Names missing from the table, or ranked below 700, fall through to the vendor prefix
            // check.
            if (knownRank != null && knownRank >= RANK_ACCEPTABLE) {
                info = new H264CodecInfoBean();
                info.name = componentName;
                info.rank = knownRank;
                info.profile = profile;
                info.level = level;
                info.instances = instances;
            } else if (componentName.startsWith("c2.android.") ||
                    componentName.startsWith("c2.qti.") ||
                    componentName.startsWith("c2.mtk.") ||
                    componentName.startsWith("c2.sec.") ||
                    componentName.startsWith("c2.rk.") ||
                    componentName.startsWith("omx.mtk.") ||
                    componentName.startsWith("omx.hisi.") ||
                    componentName.startsWith("omx.ms.") ||
                    componentName.startsWith("omx.amlogic.") ||
                    componentName.startsWith("omx.qcom.") ||
                    componentName.startsWith("omx.realtek.") ||
                    componentName.startsWith("omx.rtk.") ||
                    componentName.startsWith("omx.allwinner.") ||
                    componentName.startsWith("omx.rk.")) {
                info = new H264CodecInfoBean();
                info.name = componentName;
                // Decoders accepted only by prefix share rank 798, so a known RANK_TESTED or
                // higher name outranks them.
                info.rank = RANK_TESTED - 2;
                info.profile = profile;
                info.level = level;
                info.instances = instances;
            }
            // A decoder matched by neither rule is not recorded.
            if (info != null) {
                sH264Codecs.add(info);
            }
        }
        Feature.clearMediaCodecListInnter();
    }

    /**
     * Opens the first readable file of three locations, tried in the order shown, and feeds it to
     * callback. The handler adds entries to the sH264Codecs list made here. If no file opens, the
     * list stays empty. Parse and read errors are logged, not thrown.
     */
    private void initXMLMediaCodecLists() {
        sH264Codecs = new ArrayList<>();
        if (sH264Levels == null) {
            initH264LevelDescriptors();
        }
        if (sKnownCodecLists == null) {
            initH264KnownMediaCodecList();
        }
        FileInputStream stream = null;
        try {
            stream = getFileInputStream("/etc/media_codecs.xml");
            if (stream == null) {
                stream = getFileInputStream("/system/etc/media_codecs.xml");
            }
            if (stream == null) {
                stream = getFileInputStream("/vendor/etc/media_codecs.xml");
            }
            if (stream != null) {
                SAXParserFactory sf = SAXParserFactory.newInstance();
                SAXParser parse = sf.newSAXParser();
                parse.parse(stream, callback);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e.getMessage());
        } finally {
            // Closes the stream even when parsing throws, and any error on close is logged as
            // well.
            try {
                if (null != stream) {
                    stream.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e.getMessage());
            }
        }
    }

    /**
     * 探测系统支持的最大分辨率
     */
    public int[] getMaxResolutionSupport() {
        // Returns the largest of 3840x2160, 2560x1440, 1920x1080 and 1280x720 that the chosen
        // decoder supports. It returns {0, 0} when there is no decoder, none of these fits, or an
        // exception is caught.
        int[] supports = new int[]{0, 0};
        int[] sWidthSupport = new int[]{3840, 2560, 1920, 1280};
        int[] sHeightSupport = new int[]{2160, 1440, 1080, 720};
        try {
            if (Feature.isSupportMediaCodecList() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Rebuilt whenever the list is empty, so a device with no accepted decoder is
                // scanned again on every call.
                if (sH264Codecs == null || sH264Codecs.isEmpty()) {
                    initSystemMediaCodecLists();
                }
                if (sH264Codecs.isEmpty()) {
                    return supports;
                } else {
                    // Highest rank wins. On a tie, the entry earliest in the list is kept, because
                    // the comparison is strict.
                    H264CodecInfoBean info = sH264Codecs.get(0);
                    for (H264CodecInfoBean bean : sH264Codecs) {
                        if (bean.rank > info.rank) {
                            info = bean;
                        }
                    }
                    // Checked against the highest level seen for the decoder, not against the
                    // level tied to its chosen profile.
                    int maxFrameSize = getH264MaxFrameSize(info.level);
                    for (int i = 0; i < sWidthSupport.length; i++) {
                        // Compares the pixel count only, not each side. For example with level 4.1
                        // (2097152 pixels) 3840x2160 and 2560x1440 fail, and 1920x1080 (2073600)
                        // is returned.
                        if (maxFrameSize >= sWidthSupport[i] * sHeightSupport[i]) {
                            supports[0] = sWidthSupport[i];
                            supports[1] = sHeightSupport[i];
                            break;
                        }
                    }
                }
            } else {
                if (sH264Codecs == null || sH264Codecs.isEmpty()) {
                    initXMLMediaCodecLists();
                }
                if (sH264Codecs.isEmpty()) {
                    return supports;
                } else {
                    // An entry replaces the current choice if it is wider or taller. With
                    // 1920x1088 first and 4096x2176 second, the second is chosen.
                    H264CodecInfoBean info = sH264Codecs.get(0);
                    for (H264CodecInfoBean bean : sH264Codecs) {
                        if (bean.width > info.width || bean.height > info.height) {
                            info = bean;
                        }
                    }
                    for (int i = 0; i < sWidthSupport.length; i++) {
                        // Unlike the MediaCodecList path, width and height are checked separately.
                        // A limit of 1920x1088 passes 1920x1080 but fails 2560x1440.
                        if (info.width >= sWidthSupport[i] && info.height >= sHeightSupport[i]) {
                            supports[0] = sWidthSupport[i];
                            supports[1] = sHeightSupport[i];
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e.getMessage());
        }
        return supports;
    }

    /**
     * 获取系统配置的最高解码能力
     */
    public H264CodecInfoBean getBestCodecInfo() {
        H264CodecInfoBean info = null;
        try {
            if (Feature.isSupportMediaCodecList() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (sH264Codecs == null || sH264Codecs.isEmpty()) {
                    initSystemMediaCodecLists();
                }
                if (sH264Codecs.isEmpty()) {
                    return null;
                } else {
                    info = sH264Codecs.get(0);
                    for (H264CodecInfoBean bean : sH264Codecs) {
                        if (bean.rank > info.rank) {
                            info = bean;
                        }
                    }
                }
            } else {
                if (sH264Codecs == null || sH264Codecs.isEmpty()) {
                    initXMLMediaCodecLists();
                }
                if (sH264Codecs.isEmpty()) {
                    return null;
                } else {
                    info = sH264Codecs.get(0);
                    for (H264CodecInfoBean bean : sH264Codecs) {
                        if (bean.width > info.width || bean.height > info.height) {
                            info = bean;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e.getMessage());
            return null;
        }
        return info;
    }

    /**
     * @return [maxBitrate, maxFramerate]， maxBitrate, 单位bps，maxFramerate，单位fps
     */
    public int[] getMaxBitrateFramerate(int width, int height) {
        int[] ret = new int[]{0, 0};
        try {
            if (Feature.isSupportMediaCodecList() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (sH264Codecs == null || sH264Codecs.isEmpty()) {
                    initSystemMediaCodecLists();
                }
                if (sH264Codecs.isEmpty()) {
                    return ret;
                }
                H264CodecInfoBean info = sH264Codecs.get(0);
                for (H264CodecInfoBean bean : sH264Codecs) {
                    if (bean.rank > info.rank) {
                        info = bean;
                    }
                }
                // An unmapped level, such as 0 from a decoder with no profile levels, leaves both
                // values at 0.
                int levelIdc = mapMediaCodecLevelToLevelIdc(info.level);

                if (levelIdc != -1) {
                    // Rounds up to whole 16x16 macroblocks. 1920x1080 gives 120 x 68 = 8160
                    // macroblocks, so a max_mbps of 245760 (the H.264 level 4.1 figure) yields 30
                    // fps after integer division.
                    int mbWidth = (width + 15) / 16;
                    int mbHeight = (height + 15) / 16;
                    H264LevelDescriptorBean levelDescriptor = sH264Levels.get(mapMediaCodecLevelToLevelIdc(info.level));
                    if (null != levelDescriptor) {
                        // For example, a max_br of 50000 with the default factor 1200 gives
                        // 60000000 bps.
                        ret[0] = levelDescriptor.max_br * getH264BrFactor(info.profile);
                        // If width or height is 0, the divisor is 0. The ArithmeticException is
                        // caught after ret[0] is set, so the bitrate is returned with a frame rate
                        // of 0.
                        ret[1] = levelDescriptor.max_mbps / (mbWidth * mbHeight);
                    }
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Maps one MediaCodec level flag to level_idc; for example, 512 (3.1) gives 31. Any value that
     * is not exactly one listed flag, including 0 or a combination of bits, gives -1.
     */
    private int mapMediaCodecLevelToLevelIdc(int level) {
        int levelIdc = -1;
        switch (level) {
            case H264Level1:
                levelIdc = 10;
                break;
            case H264Level1b:
                levelIdc = 9;
                break;
            case H264Level11:
                levelIdc = 11;
                break;
            case H264Level12:
                levelIdc = 12;
                break;
            case H264Level13:
                levelIdc = 13;
                break;
            case H264Level2:
                levelIdc = 20;
                break;
            case H264Level21:
                levelIdc = 21;
                break;
            case H264Level22:
                levelIdc = 22;
                break;
            case H264Level3:
                levelIdc = 30;
                break;
            case H264Level31:
                levelIdc = 31;
                break;
            case H264Level32:
                levelIdc = 32;
                break;
            case H264Level4:
                levelIdc = 40;
                break;
            case H264Level41:
                levelIdc = 41;
                break;
            case H264Level42:
                levelIdc = 42;
                break;
            case H264Level5:
                levelIdc = 50;
                break;
            case H264Level51:
                levelIdc = 51;
                break;
            case H264Level52:
                levelIdc = 52;
                break;
            case H264Level6:
                levelIdc = 60;
                break;
            case H264Level61:
                levelIdc = 61;
                break;
            case H264Level62:
                levelIdc = 62;
                break;
        }
        return levelIdc;
    }

    /**
     * Maps one MediaCodec profile flag to profile_idc. Constrained Baseline shares 66 with
     * Baseline. Any other value, including 0 and Constrained High, gives -1, which ranks below
     * every mapped profile in the scan above.
     */
    private int mapMediaCodecProfileToProfileIdc(int profile) {
        int profileIdc = -1;
        switch (profile) {
            case H264ProfileBaseline:
                profileIdc = 66;
                break;
            case H264ProfileMain:
                profileIdc = 77;
                break;
            case H264ProfileExtended:
                profileIdc = 88;
                break;
            case H264ProfileHigh:
                profileIdc = 100;
                break;
            case H264ProfileHigh10:
                profileIdc = 110;
                break;
            case H264ProfileHigh422:
                profileIdc = 122;
                break;
            case H264ProfileHigh444:
                profileIdc = 144;
                break;
            case H264ProfileConstrainedBaseline:
                profileIdc = 66;
                break;
            default:
                profileIdc = -1;
                break;
        }
        return profileIdc;
    }

    /**
     * SAX handler shared across parses. It keeps state between events in found and info. A
     * MediaCodec element for video/avc with an accepted name starts a new entry and sets found.
     * Limit elements then fill that entry until the element closes.
     */
    DefaultHandler callback = new DefaultHandler() {
        boolean found = false;
        H264CodecInfoBean info = null;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if ("MediaCodec".equals(qName)) {
                // Both name and type are read from attributes, so elements with fewer than two
                // attributes are ignored.
                if (attributes != null && attributes.getLength() >= 2) {
                    String name = attributes.getValue("name");
                    String type = attributes.getValue("type");

                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(type) && MIME_TYPE.equals(type)) {
                        name = name.toLowerCase(Locale.US);
                        Integer knownRank = sKnownCodecLists.get(name);
                        // Same acceptance rules and ranks as initSystemMediaCodecLists, with one
                        // instance assumed until a concurrent-instances limit says otherwise.
                        if (knownRank != null && knownRank >= RANK_ACCEPTABLE) {
                            found = true;
                            info = new H264CodecInfoBean();
                            info.instances = 1;
                            info.name = name;
                            info.rank = knownRank;
                        } else if (name.startsWith("c2.android.") ||
                                name.startsWith("c2.qti.") ||
                                name.startsWith("c2.mtk.") ||
                                name.startsWith("c2.sec.") ||
                                name.startsWith("c2.rk.") ||
                                name.startsWith("omx.mtk.") ||
                                name.startsWith("omx.hisi.") ||
                                name.startsWith("omx.ms.") ||
                                name.startsWith("omx.amlogic.") ||
                                name.startsWith("omx.qcom.") ||
                                name.startsWith("omx.realtek.") ||
                                name.startsWith("omx.rtk.") ||
                                name.startsWith("omx.allwinner.") ||
                                name.startsWith("omx.rk.")) {
                            found = true;
                            info = new H264CodecInfoBean();
                            info.instances = 1;
                            info.name = name;
                            info.rank = RANK_TESTED - 2;
                        }
                    }
                }
            }
            if ("Limit".equals(qName)) {
                // Limits are applied only while inside an accepted MediaCodec element.
                if (attributes != null && found) {
                    String name = attributes.getValue("name");
                    if (!TextUtils.isEmpty(name) && "size".equals(name)) {
                        if (attributes.getLength() >= 2) {
                            String max = attributes.getValue("max");
                            if (!TextUtils.isEmpty(max)) {
                                int[] size = getSize(max);
                                if (info != null && size != null) {
                                    info.width = size[0];
                                    info.height = size[1];
                                    // An entry is added only when a parsable size limit appears,
                                    // so a decoder without one is never listed. The list holds the
                                    // same object, so a later concurrent-instances limit in the
                                    // same element still updates it.
                                    sH264Codecs.add(info);
                                }
                            }
                        }
                    } else if (!TextUtils.isEmpty(name) && "concurrent-instances".equals(name)) {
                        if (attributes.getLength() >= 1) {
                            String max = attributes.getValue("max");
                            if (!TextUtils.isEmpty(max)) {
                                if (info != null) {
                                    try {
                                        info.instances = Integer.parseInt(max);
                                    } catch (NumberFormatException e) {
                                        // A non-numeric value falls back to one instance.
                                        info.instances = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if ("MediaCodec".equals(qName)) {
                // Clearing found makes Limit elements outside an accepted codec ignored. info
                // keeps the last entry, but nothing reads it while found is false.
                found = false;
            }
        }
    };

}
