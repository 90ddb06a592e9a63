/*
 * Static helpers that probe the Android device for the sink: picking a hardware AVC decoder,
 * reading the kernel ARP table, building a host name, finding the foreground app, running shell
 * commands, naming the sending device, reading a dongle serial by reflection, and resolving screen
 * orientation. The methods are independent of one another. getAVCName alone keeps state across
 * calls and process restarts, through an integer status stored in Preference under
 * "get_avcname_status". Failures are mostly logged and turned into empty, null or false results
 * rather than thrown.
 */
package com.hpplay.sdk.sink.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.FeatureProperty;
import com.hpplay.sdk.sink.bean.PraDeviceInfo;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 设备相关工具方法
 */
public class DeviceUtils {
    private static final String LOG_TAG = "DeviceUtils";
    /**
     * Status codes stored in Preference by getAVCName: -1 means never probed, 0 means a probe
     * started, 1 means a decoder was found, 2 means the probe finished without one.
     */
    private static final int STATUS_SUCCESS = 1;
    private static final int STATUS_NONE = -1;
    private static final int INVALID_VALUE = -1;
    private static final int STATUS_UNKNOWN = 0;
    private static final int STATUS_ENABLED = 1;
    private static final int STATUS_FAILED = 2;
    private static int sState = STATUS_UNKNOWN;

    /**
     * 获取AVC解码器
     */
    public static String getAVCName() {
        // Returns the first hardware AVC decoder name found, "unKnow" when probing is skipped, or
        // "" when probing ran without a match.
        String avcName = "";
        if (!Feature.isSupportMediaCodecList()) {
            avcName = "unKnow";
            return avcName;
        }
        int status = Preference.getInstance().getInt("get_avcname_status", STATUS_NONE);
        SinkLog.i(LOG_TAG, "getAVCName status:" + status);
        // A stored 0 means an earlier probe wrote its start marker and never recorded an outcome,
        // so probing is not tried again and "unKnow" is returned.
        if (status == STATUS_UNKNOWN) {
            avcName = "unKnow";
            return avcName;
        }
        if (status == STATUS_NONE) {
            // The start marker is written before the codec list is touched. If the probe never
            // finishes, the next call sees 0 and skips it.
            Preference.getInstance().putInt("get_avcname_status", STATUS_UNKNOWN);
        }
        //获取AVC解码器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // REGULAR_CODECS lists only codecs suited to normal playback. Both exceptions and
                // native link errors are caught, and control then falls through to record status
                // 2.
                MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
                for (MediaCodecInfo codecInfo : list.getCodecInfos()) {
                    avcName = getAvcCodecName(codecInfo);
                    if (!TextUtils.isEmpty(avcName)) {
                        Preference.getInstance().putInt("get_avcname_status", STATUS_ENABLED);
                        return avcName;
                    }
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            } catch (UnsatisfiedLinkError e) {
                SinkLog.w(LOG_TAG, e);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Older index-based codec API. Unlike the branch above, no exception is caught here.
            int codecCount = MediaCodecList.getCodecCount();
            for (int i = 0; i < codecCount; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                avcName = getAvcCodecName(info);
                if (!TextUtils.isEmpty(avcName)) {
                    Preference.getInstance().putInt("get_avcname_status", STATUS_ENABLED);
                    return avcName;
                }
            }
        }
        // Reached when no decoder matched, when the branch above caught an error, or below
        // JELLY_BEAN. avcName is then "", because each getAvcCodecName call that did not return
        // returned "".
        Preference.getInstance().putInt("get_avcname_status", STATUS_FAILED);
        return avcName;
    }

    /**
     * Returns the codec's own name only if it is a decoder, its lower-cased name does not start
     * with Constants.CODEC_GOOGLE, and one of its MIME types is exactly "video/avc". Otherwise it
     * returns "". Encoders never match, so an AVC encoder is not picked.
     */
    private static String getAvcCodecName(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!info.isEncoder()) {
                if (info.getName().toLowerCase().startsWith(Constants.CODEC_GOOGLE)) {
                    return "";
                }
                String[] types = info.getSupportedTypes();
                if (types != null && types.length > 0) {
                    for (String type : types) {
                        if (type.equals("video/avc")) {
                            return info.getName();
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * 判断是否支持MediaCodec
     */
    public static boolean isMediaCodecSupported() {
        // From API 19 MediaCodec is taken as present. Below that, a ClassNotFoundException from
        // the lookup yields false.
        if (Build.VERSION.SDK_INT >= 19) {
            return true;
        } else {
            try {
                Class.forName("android.media.MediaCodec");
                return true;
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
                return false;
            }
        }
    }

    /**
     * Parses /proc/net/arp by fixed character columns. It returns one entry per resolved
     * neighbour, an empty list if none, or null if opening or reading the file fails.
     */
    public static List<PraDeviceInfo> getArpDevices() {
        BufferedReader br = null;
        try {
            List<PraDeviceInfo> praDeviceInfoList = new ArrayList<>();
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                try {
                    line = line.trim();
                    // Lines shorter than 63 characters are skipped, and so is the header line,
                    // because it contains "IP". The substrings below would go out of range on
                    // short lines.
                    if (line.length() >= 63 && !line.toUpperCase(Locale.US).contains("IP")) {
                        // Column offsets: IP address in characters 0 to 17, flags in 29 to 32,
                        // hardware address in 41 to 63. For example, a row with flags "0x2" and a
                        // non-zero MAC becomes one PraDeviceInfo.
                        String ipADr = line.substring(0, 17).trim();
                        String flag = line.substring(29, 32).trim();
                        String macAdr = line.substring(41, 63).trim();
                        // Keeps only entries whose flags read 0x2, the kernel's completed-entry
                        // flag, and whose MAC is not all zeros. Incomplete or unresolved
                        // neighbours are dropped.
                        if (!macAdr.contains("00:00:00:00:00:00") && !TextUtils.isEmpty(ipADr) && !TextUtils.isEmpty(macAdr) && TextUtils.equals(flag, "0x2")) {
                            PraDeviceInfo info = new PraDeviceInfo();
                            info.ip = ipADr;
                            info.mac = macAdr;
                            praDeviceInfoList.add(info);
                        }
                    }
                } catch (Exception ex) {
                    // A malformed line is logged and skipped. The rest of the table is still read.
                    SinkLog.w(LOG_TAG, ex);
                }
            }
            br.close();
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            }
            return praDeviceInfoList;
        } catch (Exception e) {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception ex) {
                    SinkLog.w(LOG_TAG, ex);
                }
            }
            return null;
        } catch (Throwable t) {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            }
            throw t;
        }
    }

    /**
     * Uses the system net.hostname property above KITKAT. Otherwise it builds prefix, trimmed
     * model and MAC, e.g. model " X1 " gives prefix + "-X1-" + the MAC address. Without a model,
     * only prefix and MAC are used.
     */
    public static String getDomain(Context context) {
        String domain = "";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            domain = FeatureProperty.getProperty("net.hostname");
        }
        SinkLog.i(LOG_TAG, "getDomain domain:" + domain);
        if (TextUtils.isEmpty(domain)) {
            SinkLog.w(LOG_TAG, "getDomain create lb domain");
            String name;
            String model = Session.getInstance().getModel();
            if (TextUtils.isEmpty(model)) {
                name = "Castbox";
            } else {
                name = "Castbox-" + model.trim();
            }
            domain = name + "-" + MacAddressUtil.getMacAddress(context);
        }
        return domain;
    }

    /**
     * 应用在前台判断
     * Return whether application is foreground.
     *
     * @param context context
     * @return <tt>true</tt>: yes<br><tt>false</tt>: no
     */
    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
            if (appProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // Matches only the process whose name equals the package name. Secondary processes
                // named with a ":suffix" never count as foreground here.
                if (appProcess.processName.equals(context.getPackageName())
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
            return false;
        }

        return false;
    }

    /**
     * 获取激活的应用包名
     */
    public static String getActivePackageName(Context context) {
        // Returns the package of the app judged active, or null if the context is null, nothing
        // matches, or lookups fail.
        String activePackageName = null;
        if (context == null) {
            SinkLog.w(LOG_TAG, "getActivePackageName ignore, invalid input");
            return activePackageName;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field processStateField = null;
            try {
                // processState is read by reflection. If the field cannot be found it stays null,
                // no process can pass the check below, and the method returns null.
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
                Integer procState = null;
                try {
                    // A process is accepted only with foreground importance, importanceReasonCode
                    // 0 and processState 2. The first such process in list order wins, and its
                    // process name is returned as the package name.
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && process.importanceReasonCode == 0) {
                        if (processStateField != null) {
                            procState = processStateField.getInt(process);
                        }
                        if (procState != null && procState == 2) {
                            SinkLog.i(LOG_TAG, "getActivePackageName name:" + process.processName);
                            return process.processName;
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            }
        } else {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Before LOLLIPOP the top activity of the most recent task gives the package. An
                // empty task list throws, which is caught, and null is returned.
                ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
                if (cn != null) {
                    return cn.getPackageName();
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        return activePackageName;
    }

    /**
     * 设置SystemProperty
     */
    public static boolean setSystemProperty(String property, int value) {
        // Runs "setprop <property> <value>" and reads at most one output line. The result is true
        // whenever exec and that read finish without an exception, whatever the output or exit
        // status.
        boolean result = false;
        String cmd = "setprop" + " " + property + " " + value;
        Process process = null;
        LineNumberReader reader = null;
        InputStream in = null;
        InputStreamReader inputStreamReader = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            in = process.getInputStream();
            inputStreamReader = new InputStreamReader(in);
            reader = new LineNumberReader(inputStreamReader);
            String output = reader.readLine();
            if (output != null) {
            }
            result = true;
            // The process is destroyed only on this success path. Every stream is closed in the
            // finally block either way.
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            }
        }
        return result;
    }

    /**
     * 执行命令
     */
    public static String execCommand(String cmd) {
        // Runtime.exec(String) splits the command on whitespace and starts it without a shell, so
        // quotes, pipes and redirects are not interpreted.
        StringBuilder result = new StringBuilder();
        Process process = null;
        LineNumberReader reader = null;
        InputStream in = null;
        InputStreamReader is = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            in = process.getInputStream();
            is = new InputStreamReader(in);
            reader = new LineNumberReader(is);
            String output;
            while ((output = reader.readLine()) != null) {
                // Output lines are joined without separators, e.g. lines "a" and "b" give "ab".
                // After an exception, whatever was read so far is returned, possibly "".
                result.append(output);
            }
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(LOG_TAG, "exec ex " + e.getClass().getSimpleName());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    SinkLog.w(LOG_TAG, e);
                }
            }

        }
        return result.toString();
    }

    /**
     * 判断是否为Dongle设备
     */
    public static boolean isLeBoDongle() {
        return Feature.isLeBoDongle();
    }


    /**
     * 获取发送端设备型号信息
     */
    public static String getSourceDeviceName(String tag, int type, int linkType, int deviceCategory) {
        // A non-empty tag wins and is URL-decoded. Otherwise the sender type 100 to 103 picks a
        // localized platform string.
        String deviceInfo = "";
        if (TextUtils.isEmpty(tag)) {
            switch (type) {
                case 100: {
                    deviceInfo = Resource.getString("source_device_android");
                    break;
                }
                case 101:
                    deviceInfo = Resource.getString("source_device_ios");
                    break;
                case 102:
                    deviceInfo = Resource.getString("source_device_mac");
                    break;
                case 103: {
                    deviceInfo = Resource.getString("source_device_windows");
                    break;
                }
                default: {
                    // For other types, deviceCategory 2 picks the Apple string; otherwise linkType
                    // 2 picks the unknown string. Any remaining case returns "".
                    if (deviceCategory == 2) {
                        deviceInfo = Resource.getString("source_device_apple");
                    } else if (linkType == 2) {
                        deviceInfo = Resource.getString("source_device_unknown");
                    }
                }
                break;
            }
            SinkLog.i(LOG_TAG, "getSourceDeviceName deviceInfo: " + deviceInfo);
        } else {
            deviceInfo = tag;
            try {
                // Decodes as UTF-8, e.g. "My%20Phone" or "My+Phone" both become "My Phone". On a
                // decoding error the raw tag is kept.
                deviceInfo = URLDecoder.decode(tag, "utf-8");
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, "getSourceDeviceName,Exception " + e);
            }
        }
        return deviceInfo;
    }

    /**
     * Returns a serial number only on HiSilicon dongles when ConfigControl.IS_LEBO_APK is set.
     * Otherwise, or on any failure, it returns null.
     */
    public static String getDongleSn() {
        if (Feature.isHisiDongle() && ConfigControl.IS_LEBO_APK) {
            try {
                Class<?> c = Class.forName("com.hpplay.happyplay.module_common.system.HiSysHelper");
                Constructor[] constructors = c.getDeclaredConstructors();
                // All declared constructors are made accessible, and the first one that reports
                // accessible is used. newInstance() passes no arguments, so that constructor must
                // take none, or the call throws and is caught below.
                AccessibleObject.setAccessible(constructors, true);
                for (Constructor constructor : constructors) {
                    if (constructor.isAccessible()) {
                        Object object = constructor.newInstance();
                        Method getSn = c.getMethod("getSn");
                        Object result = getSn.invoke(object);
                        SinkLog.w(LOG_TAG, "getDongleDSN " + result);
                        if (result != null) {
                            return result.toString();
                        }
                        // Only one instance is tried. A null result from getSn ends the search and
                        // the method returns null.
                        break;
                    }
                }
            } catch (Exception e) {
                SinkLog.w(LOG_TAG, e);
            } catch (Error e) {
                SinkLog.w(LOG_TAG, e);
            }
        }
        return null;
    }

    public static int getScreenOrientation(Context context) {
        // Landscape is the default, returned when the context is null or the property below has an
        // unrecognized value.
        int screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotate plan 4 on models whose name contains the fixed marker reads the orientation from
        // a persisted system property instead of the Configuration.
        if (Preference.getInstance().getRotatePlan() == 4
                && Session.getInstance().getModel().contains("KONKA")) {
            String res = DeviceUtil.getProperty("persist.sys.screenorientation");
            SinkLog.w(LOG_TAG, "getScreenOrientation konka rotate tv " + res);
            if ("landscape".equalsIgnoreCase(res)) {
                screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if ("upsideDown".equalsIgnoreCase(res)) {
                // "upsideDown" is mapped to portrait. Matching is case-insensitive for both
                // values.
                screenOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
        } else {
            if (context != null) {
                screenOrientation = context.getResources().getConfiguration().orientation;
            }
        }
        return screenOrientation;
    }
}
