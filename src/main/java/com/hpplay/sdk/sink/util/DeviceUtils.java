/*
 * Static helpers that query the Android device and its environment. getAVCName scans the codec
 * list for the first non-Google hardware H.264 decoder and saves the outcome in a preference flag,
 * so a probe that never finishes is not repeated. Other methods read the kernel ARP table, build a
 * hostname, inspect running processes, run shell commands, map sender type codes to display names,
 * reflect into a helper class for a serial number and resolve the screen orientation. Apart from
 * that preference flag, the methods share no state and can be called in any order.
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
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.adapter.SystemPropertyCache;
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

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    private static final int SUPPORT_4K = 1;
    private static final int NONSUPPORT_4K = -1;
    private static int sSupportUsb4K;


    /**
     * Values stored under the "get_avcname_status" preference key: -1 means no probe has run, 0
     * means a probe started but recorded no outcome, 1 means a decoder was found and 2 means none
     * was found.
     */
    private static final int DEFALT_AVCNAME_VALUME = -1;
    private static final int GETING_AVCNAME_VALUME = 0;
    private static final int GET_AVCNAME_VALUME_SUCCESS = 1;
    private static final int GET_AVCNAME_VALUME_FAILED = 2;

    /**
     * 获取非Google的AVC硬解码器名称
     */
    public static String getAVCName() {
        // Starts empty, so a probe that finds nothing returns "" rather than "unKnow"; callers can
        // tell "probed, none found" apart from "not probed".
        String seed = "";
        if (!Feature.isSupportMediaCodecList()) {
            return "unKnow";
        }
        int avcNameStatus = Preference.getInstance().getInt("get_avcname_status", -1);
        SinkLog.i(TAG, "getAVCName status:" + avcNameStatus);
        // A stored 0 means an earlier probe wrote its in-progress mark and never reached a later
        // write, so the scan is skipped and "unKnow" is returned on every later call.
        if (avcNameStatus == GETING_AVCNAME_VALUME) {
            return "unKnow";
        } else if (avcNameStatus == DEFALT_AVCNAME_VALUME) {
            // Only the first-ever probe (status -1) writes the in-progress mark; when the stored
            // status is already 1 or 2, the list is scanned again without this guard.
            Preference.getInstance().putInt("get_avcname_status", 0);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            //android 5.0以上
            try {
                // From API 21 the list is read from a MediaCodecList instance; ALL_CODECS also
                // includes codecs not meant for normal playback. The branch below API 21 uses the
                // older static index-based calls instead.
                MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                MediaCodecInfo[] infos = mediaCodecList.getCodecInfos();
                // The first decoder that qualifies in list order wins, and its name is returned
                // straight away.
                for (int i = 0; i < infos.length; i++) {
                    seed = getAVCName(infos[i]);
                    if (!TextUtils.isEmpty(seed)) {
                        Preference.getInstance().putInt("get_avcname_status", GET_AVCNAME_VALUME_SUCCESS);
                        Feature.clearMediaCodecListInnter();
                        return seed;
                    }
                }
                Feature.clearMediaCodecListInnter();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } catch (UnsatisfiedLinkError e) {
                SinkLog.w(TAG, e);
            }
        } else if (Build.VERSION.SDK_INT >= 16) {
            int count = MediaCodecList.getCodecCount();
            for (int i = 0; i < count; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                seed = getAVCName(info);
                if (!TextUtils.isEmpty(seed)) {
                    Preference.getInstance().putInt("get_avcname_status", GET_AVCNAME_VALUME_SUCCESS);
                    Feature.clearMediaCodecListInnter();
                    return seed;
                }
            }
            Feature.clearMediaCodecListInnter();
        }
        // Reached when no decoder matched, after a caught failure, or below API 16, where neither
        // branch runs.
        Preference.getInstance().putInt("get_avcname_status", GET_AVCNAME_VALUME_FAILED);
        return seed;
    }

    //是否支持MediaCodec这个类
    public static boolean isMediaCodecExist() {
        // From API 19 the class is taken as present without a lookup; below that, Class.forName
        // throws ClassNotFoundException (an Exception) when the class is absent, which yields
        // false.
        if (Build.VERSION.SDK_INT >= 19) {
            return true;
        }
        try {
            Class.forName("android.media.MediaCodec");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return false;
        }
        return true;
    }

    /**
     * Returns the codec's own name when it is a decoder, its lowercased name does not start with
     * Constants.CODEC_GOOGLE, and one of its MIME types is exactly "video/avc"; every other case
     * returns "".
     */
    private static String getAVCName(MediaCodecInfo info) {
        if (Build.VERSION.SDK_INT >= 16) {

            if (info.isEncoder()) {
                return "";
            }
            // The name is lowercased only for the prefix test; the returned value keeps the
            // codec's original case.
            String name = info.getName().toLowerCase();
            if (name.startsWith(Constants.CODEC_GOOGLE)) {
                return "";
            }
            String[] supportedTypes = info.getSupportedTypes();
            if (supportedTypes != null && supportedTypes.length > 0) {
                for (String type : supportedTypes) {
                    if (type.equals("video/avc")) {
                        return info.getName();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Get arp (address resolution protocol) device list
     *
     * @return list of devices
     */
    public static List<PraDeviceInfo> getArpDeviceList() {
        // Parses /proc/net/arp by fixed column positions and keeps only rows whose flags column
        // reads 0x2. Returns null, not an empty list, when the file cannot be opened or read, so
        // callers must handle null.
        BufferedReader reader = null;
        try {
            PraDeviceInfo praDevice;
            List<PraDeviceInfo> list = new ArrayList<PraDeviceInfo>();
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line is parsed inside its own try, so one malformed line is logged and
                // skipped without losing the rows already collected.
                try {
                    line = line.trim();
                    // A line shorter than 63 characters cannot hold the MAC slice that ends at
                    // index 63, so it is skipped before substring could throw.
                    if (line.length() < 63) {
                        continue;
                    }
                    // Any line containing "IP" in any case is dropped; this removes the header row
                    // ("IP address ...").
                    if (line.toUpperCase(Locale.US).contains("IP")) {
                        // avoid the header
                        continue;
                    }
                    // Fixed offsets assume the kernel's padded layout: IP in characters 0-16,
                    // flags in 29-31, MAC in 41-62, each trimmed.
                    String ip = line.substring(0, 17).trim();
                    String flag = line.substring(29, 32).trim();
                    String macAddress = line.substring(41, 63).trim();
                    // An all-zero MAC marks an unresolved entry, so it is skipped along with rows
                    // whose IP or MAC is blank.
                    if (macAddress.contains("00:00:00:00:00:00") || TextUtils.isEmpty(ip) || TextUtils.isEmpty(macAddress)) {
                        // skip invalid and empty device
                        continue;
                    }
                    if (TextUtils.equals(flag, "0x2")) {
                        // 0x2 means active device, ignore others
                        praDevice = new PraDeviceInfo();
                        praDevice.ip = ip;
                        praDevice.mac = macAddress;
                        list.add(praDevice);
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            // The finally block closes the reader again; closing a BufferedReader that is already
            // closed has no effect.
            reader.close();
            return list;
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception exception) {
                    SinkLog.w(TAG, exception);
                }
            }
        }

    }

    /**
     * Uses the net.hostname system property on API levels above 19. When that is empty or
     * unavailable, it builds a fallback name: a model of " X1 " gives "<prefix>-X1-" followed by
     * the MAC without colons, and an empty model gives "<prefix>-" followed by the MAC.
     */
    public static String getDomain(Context context) {
        String domain = "";
        if (Build.VERSION.SDK_INT > 19) {
            domain = SystemPropertyCache.getProperty("net.hostname");
        }
        SinkLog.i(TAG, "getDomain domain:" + domain);
        if (TextUtils.isEmpty(domain)) {
            SinkLog.i(TAG, "getDomain create lb domain");
            String model = Session.getInstance().getModel();
            if (TextUtils.isEmpty(model)) {
                model = "Lebo";
            } else {
                model = "Lebo" + "-" + model.trim();
            }
            domain = model + "-" + MacUtil.getMacNoneColon(context);
        }
        return domain;
    }

    /**
     * Only a process whose name equals the package name counts, which is the app's default
     * process. A null process list or any exception returns false.
     */
    public static boolean isAppForeground(Context context) {
        try {
            ActivityManager manager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.processName.equals(context.getPackageName())
                        && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    /**
     * Returns null for a null context, when nothing matches, or when a lookup throws.
     */
    public static String getActivePackageName(Context ctx) {
        if (ctx == null) {
            SinkLog.w(TAG, "getActivePackageName ignore, invalid input");
            return null;
        }

        final ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = null;
        if (android.os.Build.VERSION.SDK_INT < 21) {
            try {
                // Below API 21 the top activity of the first running task is used; an empty task
                // list makes get(0) throw, the catch logs it, and the method returns null.
                ActivityManager.RunningTaskInfo taskInfo = am.getRunningTasks(1).get(0);
                ComponentName componentName = taskInfo.topActivity;
                if (componentName != null) {
                    packageName = componentName.getPackageName();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } else {
            Field processStateField = null;
            try {
                // processState is read by reflection. If the field lookup fails, the field stays
                // null, so state is null for every process and nothing matches.
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

            List<ActivityManager.RunningAppProcessInfo> am_runningApps = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : am_runningApps) {

                // Picks the first process that is foreground, has importanceReasonCode 0 and has
                // processState 2. Its process name is returned, which can differ from the package
                // name when the app sets a custom process name.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcess.importanceReasonCode == 0) {
                        Integer state = null;
                        try {
                            state = processStateField != null ? processStateField.getInt(appProcess) : null;
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }
                        if (state != null && state == 2) {
                            packageName = appProcess.processName;
                            SinkLog.i(TAG, "getActivePackageName name:" + packageName);
                            break;
                        }
                    }

                }
            }
        }
        return packageName;
    }

    /**
     * Runs "setprop <key> <value>" through Runtime.exec, which splits the string on whitespace, so
     * a key containing spaces becomes extra arguments. Returns true once the command has started
     * and its first output line was read without an exception; the exit status is not checked.
     */
    public static boolean setProperty(String key, int value) {
        boolean ret = false;
        String cmd = "setprop " + key + " " + value;
        Process process = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        LineNumberReader lineNumberReader = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            inputStream = process.getInputStream();

            inputStreamReader = new InputStreamReader(inputStream);
            lineNumberReader = new LineNumberReader(inputStreamReader);
            // Reading one line waits for the command to produce output or close its stdout before
            // the process is destroyed.
            lineNumberReader.readLine();
            ret = true;
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return ret;
    }

    /**
     * Returns all stdout lines joined with no separators, so output "a\nb" comes back as "ab".
     * stderr is not read. After an exception, whatever was gathered so far is returned, which may
     * be "".
     */
    public static String exec(String cmd) {
        StringBuffer sb = new StringBuffer();
        Process process = null;
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        LineNumberReader lineNumberReader = null;
        try {
            process = Runtime.getRuntime().exec(cmd);
            inputStream = process.getInputStream();

            inputStreamReader = new InputStreamReader(inputStream);
            lineNumberReader = new LineNumberReader(inputStreamReader);
            String line = null;
            while ((line = lineNumberReader.readLine()) != null) {
                sb.append(line);
            }
            DeviceUtil.destroyProcess(process);
        } catch (Exception e) {
            SinkLog.w(TAG, "exec ex " + e.getClass().getSimpleName());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * The result comes only from Feature.isLeBoDongle.
     */
    public static boolean isSupportUsb4K() {
        if (Feature.isLeBoDongle()) {
            return true;
        }
        return false;
    }

    /**
     * 获取投片设备显示名称
     */
    public static String getSourceDeviceName(String deviceInfo, int dType, int sType, int sTag) {
        // Non-empty deviceInfo wins and is URL-decoded as UTF-8: "My%20Phone" or "My+Phone"
        // becomes "My Phone". A malformed escape such as "%G1" makes decode throw, and the raw
        // string is returned.
        if (!TextUtils.isEmpty(deviceInfo)) {
            try {
                return URLDecoder.decode(deviceInfo, "utf-8");
            } catch (Exception e) {
                SinkLog.w(TAG, "getSourceDeviceName," + "Exception " + e);
                return deviceInfo;
            }
        }
        String deviceName;
        switch (dType) {
            case 100:
                deviceName = Resource.getString("source_device_android");
                break;
            case 101:
                deviceName = Resource.getString("source_device_ios");
                break;
            case 102:
                deviceName = Resource.getString("source_device_mac");
                break;
            case 103:
                deviceName = Resource.getString("source_device_windows");
                break;
            // For any dType other than 100-103, sTag 2 is checked before sType 2; for example,
            // dType 0 with sType 2 and sTag 2 gives the "apple" string. When neither is 2, the
            // result is "".
            default:
                if (sTag == 2) {
                    deviceName = Resource.getString("source_device_apple");
                } else if (sType == 2) {
                    deviceName = Resource.getString("source_device_unknown");
                } else {
                    deviceName = "";
                }
                break;
        }
        SinkLog.i(TAG, "getSourceDeviceName deviceInfo: " + deviceName);
        return deviceName;
    }

    /**
     * 通过反射获取海思Dongle的序列号
     */
    public static String getDongleDSN() {
        // Runs only when both flags hold; otherwise, and on any failure, the result is null.
        if (Feature.isHisiDongle() && ConfigControl.isLeboApk) {
            try {
                Class<?> demo = Class.forName("com.hpplay.happyplay.module_common.system.HiSysHelper");
                Constructor[] constructor = demo.getDeclaredConstructors();
                // After setAccessible(true) on every declared constructor, isAccessible is true
                // for each, so the first constructor is the one used. newInstance is called with
                // no arguments; if that constructor takes parameters it throws, the catch logs it,
                // and null is returned.
                AccessibleObject.setAccessible(constructor, true);
                for (Constructor ctor : constructor) {
                    if (ctor.isAccessible()) {
                        Object obj = ctor.newInstance();
                        Method method = demo.getMethod("getSn");
                        Object invoke = method.invoke(obj);
                        SinkLog.w(TAG, "getDongleDSN " + invoke);
                        return invoke != null ? invoke.toString() : null;
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } catch (java.lang.Error e2) {
                SinkLog.w(TAG, e2);
            }
        }
        return null;
    }

    /**
     * 获取屏幕旋转
     */
    public static int getScreenOrientation(Context context) {
        // Rotate plan 4 combined with a model name containing the vendor string switches to the
        // persisted orientation property. equalsIgnoreCase on the literal is false for a null
        // property, so a missing property falls to the final landscape return.
        if (Preference.getInstance().getRotatePlan() == 4 && Session.getInstance().getModel().contains("KONKA")) {
            String property = DeviceUtil.getProperty("persist.sys.screenorientation");
            SinkLog.w(TAG, "getScreenOrientation konka rotate tv " + property);
            if ("landscape".equalsIgnoreCase(property)) {
                return Configuration.ORIENTATION_LANDSCAPE;
            } else if ("upsideDown".equalsIgnoreCase(property)) {
                // "upsideDown" maps to portrait; any other value, including null, gives landscape.
                return Configuration.ORIENTATION_PORTRAIT;
            }
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        // Without a context, landscape is the default; otherwise the current resource
        // configuration's orientation is returned as is.
        if (context == null) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return context.getResources().getConfiguration().orientation;
    }

}
