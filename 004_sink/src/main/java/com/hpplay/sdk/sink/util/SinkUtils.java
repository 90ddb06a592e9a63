package com.hpplay.sdk.sink.util;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.SessionManager;
import com.hpplay.sdk.sink.upgrade.support.AppInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SinkUtils {
    public static final String EMPTY_MAC_ADDRESS = "00:00:00:00:00:00";
    public static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    private static final String TAG = "Utils";
    private static final AtomicInteger sViewIdGenerator = new AtomicInteger(1);
    public static final String sIdPrefix = AppInfo.getIdPrefix() + "";
    private static volatile boolean sInitialized = false;
    public static final String sSdkName = AppInfo.getSdkName();
    private static Date sDate;
    public static int sScreenWidth = -1;
    public static int sScreenHeight = -1;
    public static final int sSdkVersionCode = AppInfo.getSdkVersionCode();

    static Application sApplication;

    public static String escapeJson(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.toCharArray()[i];
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '/':
                    sb.append("\\/");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    // other control characters are dropped
                    if ((c >= '\u0000' && c <= '\u001F') || c == '\u007F') {
                        break;
                    }
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String removeColons(String mac) {
        if (TextUtils.isEmpty(mac)) {
            mac = "";
        } else {
            mac = mac.replace(":", "");
        }
        return mac;
    }

    public static String mapToQueryString(Map<String, String> map) {
        String src = "";
        if (map != null) {
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = map.get(key);
                if (value == null) {
                    value = "";
                }
                src += key + "=" + value + "&";
            }
        }
        if (!TextUtils.isEmpty(src) && src.length() > 1) {
            src = src.substring(0, src.length() - 1);
        }
        return src;
    }

    public static String mapToNonEmptyQueryString(Map<String, String> map) {
        String src = "";
        if (map != null) {
            for (String key : map.keySet()) {
                String value = map.get(key);
                if (!TextUtils.isEmpty(value)) {
                    src += key + "=" + value + "&";
                }
            }
        }
        if (!TextUtils.isEmpty(src) && src.length() > 1) {
            src = src.substring(0, src.length() - 1);
        }
        return src;
    }

    public static String mapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    public static String urlEncode(String content) {
        String url = "";
        if (!TextUtils.isEmpty(content)) {
            try {
                url = URLEncoder.encode(content, "utf-8");
            } catch (Exception e) {
                SinkLog.w(TAG, "encodeUrlField " + e);
            }
        }
        return url;
    }

    public static boolean isConfirmKey(KeyEvent keyEvent) {
        int keyCode = keyEvent.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            return true;
        }
        return false;
    }

    public static InputStream openAssetStream(Context context, String filename) {
        InputStream inputStream = null;
        try {
            inputStream = context.getClass().getResourceAsStream("/assets/" + filename);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        if (inputStream != null) {
            return inputStream;
        }

        AssetManager assetManager = context.getAssets();
        try {
            inputStream = assetManager.open(filename);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return inputStream;
    }

    public static boolean isLocalUrl(String url) {
        String reg = "http://" + "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])"
                + "(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}" + ":"
                + "([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-5]{2}[0-3][0-5])" + "/\\d+/"
                + "[0-9a-zA-Z]{8}-[0-9a-zA-Z]{4}-[0-9a-zA-Z]{4}-[0-9a-zA-Z]{4}-[0-9a-zA-Z]{12}"
                + "\\.[0-9a-zA-Z]+";
        boolean matches = Pattern.compile(reg).matcher(url).matches();
        SinkLog.i(TAG, "isLocalURL: " + matches);
        return matches;
    }

    /**
     * 判断是否可采集网络链接
     */
    public static boolean isNetworkUrl(String url) {
        return !TextUtils.isEmpty(url)
                && !url.startsWith("cacheable")
                && !url.startsWith("streaming")
                && !url.startsWith("blob")
                && !url.startsWith("RTDATA")
                && !url.startsWith("__GDTMediaCache___")
                && !url.startsWith("__BUMediaCache___")
                && !url.startsWith("wcplayerstream://")
                && !url.startsWith("/var/")
                && !url.startsWith("systemCannotRecognition://")
                && !url.startsWith("__loader__https:")
                && !url.startsWith("video://");

    }

    public static synchronized Context getApplication() {
        if (sApplication != null) {
            return sApplication;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SinkLog.i(TAG, "getApplication in main thread");
            sApplication = loadApplicationReflectively();
            return sApplication;
        }
        SinkLog.i(TAG, "getApplication in sub thread");
        Lock lock = new ReentrantLock();
        try {
            Condition condition = lock.newCondition();
            new Handler(Looper.getMainLooper()).postDelayed(new LockReleaseRunnable(lock, condition), 2);
            SinkLog.i(TAG, "getApplication in sub thread 3");
            lock.lock();
            condition.await(500, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            lock.unlock();
            SinkLog.i(TAG, "getApplication in sub thread 4");
        }
        return sApplication;
    }

    static Application loadApplicationReflectively() {
        Application application = null;
        try {
            Class<?> mActivityThread = Class.forName("android.app.ActivityThread");
            Method mActivityThread_currentActivityThread =
                    mActivityThread.getMethod("currentActivityThread");
            Object currentActivityThread =
                    mActivityThread_currentActivityThread.invoke(null /* static method */, (Object[]) null);
            Method mActivityThread_getApplication = mActivityThread.getMethod("getApplication");
            Object 屏蔽 = mActivityThread_getApplication.invoke(currentActivityThread, (Object[]) null);
            application = (Application) 屏蔽;

        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return application;
    }

    public static String getLineSeparator() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? System.lineSeparator() : System.getProperty("line.separator", "\n");
    }

    public static String getSessionId(OutParameters param) {
        if (param != null) {
            if (!TextUtils.isEmpty(param.realSessionID)) {
                return param.realSessionID;
            } else if (!TextUtils.isEmpty(param.sessionID)) {
                return param.sessionID;
            }
        }
        return "";
    }

    public static String replaceRecursively(String target, String dst, String src) {
        if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(src) && !TextUtils.equals(target, dst)) {
            while (src.contains(target)) {
                src = src.replace(target, dst);
            }
        }
        return src;
    }

    public static boolean isSameKey(String key, OutParameters out) {
        int protocol = out.mimeType;
        boolean isSame = (key.equals(out.getKey()) || key.contains(out.getKey()))
                || (protocol == 0 && out.sessionID.equals(OutParameters.covertSessionID(key)));
        return isSame;
    }

    public static boolean isSameSession(OutParameters pre, OutParameters current) {
        boolean isSame = false;
        if ((pre != null) && (current != null)) {
            if (current.protocol == 2) {
                if (current.protocol == pre.protocol) {
                    isSame = TextUtils.equals(pre.sessionID, current.sessionID)
                            || (TextUtils.equals(pre.sourceIp, current.sourceIp)
                            && pre.mimeType == 101
                            && current.mimeType == 102);
                }
            } else if (current.protocol == 3
                    && current.protocol == pre.protocol) {
                isSame = TextUtils.equals(pre.sourceIp, current.sourceIp);
            } else if ((current.protocol == 6
                    || current.protocol == 7
                    || current.protocol == 102
                    || current.protocol == 103
                    || current.protocol == 104) && current.protocol == pre.protocol) {
                isSame = TextUtils.equals(pre.sessionID, current.sessionID);
            }
        }

        return isSame;
    }

    public static void sendEnterKey() {
        Instrumentation inst = new Instrumentation();
        inst.sendKeyDownUpSync(KeyEvent.KEYCODE_STAR);
    }

    public static int scaleDoubleToScreen(double src) {
        if (sScreenWidth <= 0) {
            //屏幕尺寸未找到，直接返回原值
            return (int) src;
        }
        if (isLandscapeScreen()) {
            // 按照1920设计
            return (int) (sScreenWidth * src / 1920);
        } else {
            // 按照1080设计
            return (int) (sScreenWidth * src / 1080);
        }
    }

    public static int scaleIntToScreen(int src) {
        if (sScreenWidth > 0) {
            if (isLandscapeScreen()) {
                src = (int) (sScreenWidth * src / 1920.0);
            } else {
                src = (int) (sScreenWidth * src / 1080.0);
            }
        }
        return src;
    }

    private static boolean isLandscapeScreen() {
        return sScreenWidth >= sScreenHeight;
    }

    public static int initScreenWidth(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            manager.getDefaultDisplay().getMetrics(dm);
            sScreenWidth = dm.widthPixels;
            sScreenHeight = getRealScreenHeight(context);
        } catch (Exception e) {
            SinkLog.w(TAG, "getScreenWidth failed " + e);
        }
        return sScreenWidth;
    }

    public static void setScreenSize(int screenWidth, int screenHeight) {
        sScreenWidth = screenWidth;
        sScreenHeight = screenHeight;
        SinkLog.i(TAG, "updateScreenWidth by container " + screenWidth + "/" + screenHeight);
    }

    public static void refreshScreenSize(Context context) {
        if (context != null) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                manager.getDefaultDisplay().getMetrics(dm);
                int newScreenWidth = dm.widthPixels;

                if (newScreenWidth > 0 && sScreenWidth != newScreenWidth) {
                    SinkLog.i(TAG, "updateScreenWidth screen size change, update " + sScreenWidth + " to " + newScreenWidth);
                    sScreenWidth = dm.widthPixels;
                    sScreenHeight = getRealScreenHeight(context);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "updateScreenWidth failed " + e);
            }
        }
    }

    public static int getRealScreenHeight(Context context) {
        if (context == null) {
            return sScreenHeight;
        }

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        int realHeight = 0;
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight = dm.heightPixels;

        } catch (Exception e) {
            SinkLog.w(TAG, e);
            realHeight = getScreenSize(context);
        }
        if (realHeight <= 0) {
            realHeight = getScreenSize(context);
            return realHeight;
        }
        return realHeight;
    }

    public static int getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        sScreenWidth = dm.widthPixels;
        sScreenHeight = dm.heightPixels;
        return sScreenHeight;
    }

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (; ; ) {
                final int result = sViewIdGenerator.get();
                int newValue = result + 1;
                if (newValue > 0x00ffffff) {
                    newValue = 1;
                }
                if (sViewIdGenerator.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    public static void setBackgroundBitmap(View view, Bitmap bitmap) {
        setViewBackground(view, new BitmapDrawable(view.getResources(), bitmap));
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void loadImageInto(View view, String url) {
        ImageLoader.with(view.getContext())
                .load(url)
                .into(view);
    }

    private static int[] getFullscreenCropWH(double imageRatio, double screenRatio, int dw, int dh) {
        int w;
        int h;
        if (imageRatio < screenRatio) {
            //高度大
            w = dw;
            h = (int) (dw / imageRatio);
        } else {
            //宽度大
            h = dh;
            w = (int) (dh * imageRatio);
        }
        SinkLog.i(TAG, "getFullscreenCropWH: width " + w + "  height = " + h);
        return new int[]{w, h};
    }

    private static int[] getOriginWH(double imageRatio, double screenRatio, int dw, int dh) {
        int w;
        int h;
        if (imageRatio < screenRatio) {
            w = (int) (dh * imageRatio);
            h = dh;
        } else {
            w = dw;
            h = (int) (dw / imageRatio);
        }
        SinkLog.i(TAG, "getOriginWH: width " + w + "  height = " + h);
        return new int[]{w, h};
    }

    public static boolean isVideoLandscape(Context context, int videoWidth, int videoHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return true;
        }
        if (DeviceCapability.getDeviceType(context) == 1) {

        }
        int dw = Math.max(sScreenWidth, sScreenHeight);
        int dh = Math.min(sScreenWidth, sScreenHeight);
        SinkLog.i(TAG, "isVideoLandscape " + dw + " : " + dh + "     " + videoWidth + " : " + videoHeight);
        double screenRatio = 1.0 * dw / dh;
        double imageRatio = 1.0 * videoWidth / videoHeight;

        if (imageRatio < screenRatio) {
            SinkLog.i(TAG, "isVideoLandscape portrait");
            return false;
        } else if (imageRatio > screenRatio) {
            SinkLog.i(TAG, "isVideoLandscape landscape");
            return true;
        } else {
            SinkLog.i(TAG, "getPortraitScale dw > dh = " + (dw > dh));
            return !(dw > dh);
        }
    }

    public static Map<String, String> resolveVideoHeader(byte[] vhead) {
        Map<String, String> header = null;
        if (vhead != null && vhead.length > 0) {
            try {
                String vheadString = new String(vhead);
                header = parseVideoHeader(vheadString);
            } catch (Exception e) {
                SinkLog.w(TAG, "resolveVideoHeader error " + e);
            }
        }
        return header;
    }

    public static Map<String, String> parseVideoHeader(String vheadString) {
        Map<String, String> header = null;
        if (TextUtils.isEmpty(vheadString)) {
            SinkLog.i(TAG, "resolveVideoHeader invalid input");
        } else {
            try {
                Map<String, String> parsed = new HashMap<>();
                JSONObject vheadObject = new JSONObject(vheadString);
                Iterator<String> iterator = vheadObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next().toString();
                    parsed.put(key, vheadObject.optString(key));
                }
                header = parsed;
            } catch (Exception e) {
                SinkLog.w(TAG, "resolveVideoHeader error " + e);
            }
        }
        return header;
    }

    /**
     * 使用MD5  匿名化
     */
    public static String anonymizeByMd5(String address) {
        if (!TextUtils.isEmpty(address)) {
            try {
                address = address.toUpperCase().replace(":", "");
                address = EncryptUtil.md5EncryData(address);
                address = address.toUpperCase();
            } catch (Exception e) {
                SinkLog.w(TAG, "anonymizeByMD5 error " + e);
            }
        }
        return address;
    }

    /**
     * 使用SHA256  匿名化
     */
    public static String anonymizeBySha256(String address) {
        if (!TextUtils.isEmpty(address)) {
            try {
                address = address.toUpperCase().replace(":", "");
                address = EncryptUtil.encryptSHA256ToString(address);
                address = address.toUpperCase();
            } catch (Exception e) {
                SinkLog.w(TAG, "anonymizeBySHA256 error " + e);
            }
        }
        return address;
    }

    public static String getSourceIdType1(OutParameters out) {
        String mac = "";
        switch (out.sourceDeviceType) {
            case 100:
            case 200:
                mac = out.sourceID;
                break;
            default:
                break;
        }
        return mac;
    }

    public static String getSourceIdType2(OutParameters out) {
        String mac = "";
        switch (out.sourceDeviceType) {
            case 101:
            case 200:
                mac = out.sourceID;
                break;
            default:
                break;
        }
        return mac;
    }

    public static int getDeviceTypeByCode(String code) {

        int deviceType = 100;
        if (!TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code)) {
            switch (Integer.valueOf(code)) {
                case 1001:
                case 1002:
                case 2001:
                case 2002:
                case 2003:
                case 2004:
                    deviceType = 100;
                    break;

                case 3001:
                case 3002:
                case 3003:
                case 3004:
                    deviceType = 101;
                    break;
                case 4001:
                    deviceType = 104;
                    break;
                default:
                    deviceType = 200;
                    break;
            }
        } else {
            deviceType = 200;
        }

        return deviceType;
    }

    public static String getAndroidId(Context context) {
        String deviceId = "";
        String androidId = DeviceUtil.getAndroidID(context);
        if (androidId != null) {
            deviceId = androidId;
        }
        return deviceId;
    }

    public static int getVersionCode(Context context) {
        //获取packagemanager的实例
        int versionCode = 0;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return versionCode;
    }

    public static String getVersionName(Context context) {
        //获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return versionName;
    }

    public static String getPackageName() {
        Context context = SinkUtils.getApplication();
        return context != null ? context.getPackageName() : "";
    }


    public static String getOptionName(int key) {

        return APIFileUtil.mOptionMap.containsKey(key) ? APIFileUtil.mOptionMap.get(key) : key + "";
    }

    public static String getActionName(int key) {
        return APIFileUtil.mActionMap.containsKey(key) ? APIFileUtil.mActionMap.get(key) : key + "";
    }

    public static String dumpFields(Object object) {
        if (object == null) {
            return "";
        }
        Field[] declaredFields = object.getClass().getDeclaredFields();
        if (declaredFields == null || declaredFields.length == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        boolean isFirst = true;
        for (Field field : declaredFields) {
            String genericType = field.getGenericType().toString();

            boolean staticFlag = Modifier.isStatic(field.getModifiers());
            boolean privateFlag = Modifier.isPrivate(field.getModifiers());
            if (staticFlag || privateFlag) {
                continue;
            }
            field.setAccessible(true);
            try {

                if (!isFirst) {
                    stringBuilder.append(", ");
                }

                if (genericType.equals("class java.lang.String")) {//假如属性为String类型
                    if (field.getName().equalsIgnoreCase("mac") || field.getName().equalsIgnoreCase("ip")
                            || field.getName().equalsIgnoreCase("deviceId") || field.getName().equalsIgnoreCase("sourceID")
                            || field.getName().equalsIgnoreCase("sourceIp") || field.getName().equalsIgnoreCase("sourceMac")
                            || field.getName().equalsIgnoreCase("localIp") || field.getName().equalsIgnoreCase("sessionID")) {
                        isFirst = false;
                        continue;
                    }
                    stringBuilder.append(field.getName() + "='" + field.get(object) + "'");
                } else if (genericType.equals("class [B")) {//假如属性为byte数组类型
                    stringBuilder.append(field.getName() + "='" + (field.get(object) == null ? "" : new String((byte[]) field.get(object))) + "'");
                } else {
                    stringBuilder.append(field.getName() + "=" + field.get(object));
                }
                isFirst = false;
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                isFirst = false;
            }
        }
        return stringBuilder.toString();
    }

    public static int parseHexToInt(int code) {
        int s = 0;
        try {
            s = Integer.parseInt(String.valueOf(code), 16);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return s;
    }

    public static String toHexString(int code) {
        String s = null;
        try {
            s = Integer.toHexString(code);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return s;
    }

    public static void setFocusableAll(View view, boolean isFocusable) {
        //1.先设置是否可获取焦点
        view.setFocusable(isFocusable);
        //2.再设置感应焦点触摸事件
        view.setFocusableInTouchMode(isFocusable);
        view.setClickable(isFocusable);
    }

    public static int compareDouble(double src, double target) {
        BigDecimal b1 = BigDecimal.valueOf(src);
        BigDecimal b2 = BigDecimal.valueOf(target);
        return b1.compareTo(b2);
    }

    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[0] = (byte) (value & 0xFF);
        return src;
    }

    public static int bytesToInt(byte[] src) {
        return ((src[0] & 0xFF)
                | ((src[1] & 0xFF) << 8)
                | ((src[2] & 0xFF) << 16)
                | ((src[3] & 0xFF) << 24));
    }


    public static byte[] hexStringToBytes(String hexString) {
        byte[] b = new byte[hexString.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.decode("0x" +
                            hexString.substring(i * 2, i * 2 + 1) +
                            hexString.substring(i * 2 + 1, i * 2 + 1 + 1)

            ).intValue();
        }
        return b;
    }


    public static byte[] floatToBytes(float value) {
        int intBits = Float.floatToIntBits(value);
        byte[] src = new byte[4];
        for (int i = 0; i < 4; i++) {
            src[i] = (byte) (intBits >> (24 - 8 * i));
        }
        int len = src.length;
        byte[] dest = new byte[len];
        System.arraycopy(src, 0, dest, 0, len);
        byte temp;
        // 反转字节顺序
        for (int i = 0; i < len / 2; ++i) {
            temp = dest[i];
            dest[i] = dest[len - i - 1];
            dest[len - i - 1] = temp;
        }
        return dest;
    }


    @Deprecated
    public static boolean isLegacyConfirmKey(int keyCode) {
        if (keyCode == 10
                || keyCode == 1) {
            return true;
        }
        return false;
    }

    /**
     * 限制字节数，超过部分不返回
     */
    public static String truncateToBytes(String str, int bytelength) {
        if (str != null && str.getBytes().length > bytelength) {
            String str3 = "";
            int i = 0, temp = 0;
            for (i = 0; i < str.length(); i++) {
                temp += str.substring(i, i + 1).getBytes().length;
                if (temp > bytelength) {
                    str3 = str.substring(0, i);
                    break;
                }
            }
            str = str3;
        } else if (str == null) {
            str = "";
        }
        if (!TextUtils.isEmpty(str)) {
            str = str.replace("&", "").replace("<", "");
        }
        return str;
    }


    public static String getSystemProperty(Context context, String name) {
        String prop = "";
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = {String.class};
            Method get = SystemProperties.getMethod("get", paramTypes);
            //参数
            Object[] params = {name};
            prop = (String) get.invoke(SystemProperties, params);
        } catch (Exception e) {
        }
        return prop;
    }

    public static boolean isValidMacAddress(String deviceId) {
        return !TextUtils.isEmpty(deviceId)
                && !"0000000000000000".equals(deviceId)
                && !"0000000000000000".equals(deviceId.replace(":", ""))
                && !DEFAULT_MAC_ADDRESS.equals(deviceId)
                && !EMPTY_MAC_ADDRESS.equals(deviceId);
    }

    public static String base64Encode(String str) {
        String result;
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        result = "";
        try {
            byte[] src = str.getBytes();
            result = Base64.encodeToString(src, Base64.NO_WRAP);
        } catch (Exception e) {
            SinkLog.w(TAG, "logEncode Exception: " + e);
        }
        return result;
    }

    public static String base64Decode(String str) {
        String result;
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            byte[] decode = Base64.decode(str, Base64.NO_WRAP);
            result = new String(decode, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, "logDecode Exception: " + e);
            result = "";
        }
        return result;
    }

    public static String getSdkVersionString() {
        return sIdPrefix + "-" + sSdkVersionCode;
    }

    public static String getSdkSecret() {
        return SessionManager.getInstance().pendingName;
    }

    public static String getSdkAppId() {
        return SessionManager.getInstance().pendingUrl;
    }

    public static boolean isTestPackage() {
        Context app = getApplication();
        if (app != null && "com.hpplay.sdk.sink.test".equalsIgnoreCase(app.getPackageName())) {
        }
        return false;
    }

    public static boolean isSameSourceUid(OutParameters out, String uid) {
        return out != null && !TextUtils.isEmpty(uid) && TextUtils.equals(uid, out.sourceUid);
    }

    public static int getLogPrintLevel() {
        int mode = Preference.getInstanceFromApp().getInt("log_print_mode", 0);
        if (mode == 1 || mode == 3) {
            return 0;
        } else {
            return 1;
        }
    }
}
