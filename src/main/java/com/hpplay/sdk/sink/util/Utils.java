/*
 * Static helpers for a screen-casting receiver: they format maps and strings as query strings or
 * JSON, sort URLs into local or rejected kinds, compare cast sessions held in OutParameters,
 * convert between ints, floats, hex and byte arrays, hash device identifiers, and cache screen
 * size for scaling layout values. Two pieces of shared state tie the methods together.
 * sApplication holds the application context; set it early through setApplication, or
 * getApplication falls back to reflection and may block a worker thread. SCREEN_WIDTH and
 * SCREEN_HEIGHT are written by getScreenWidth, getScreenHeight, getRealScreenHeight's fallback and
 * both updateScreenWidth overloads, and read by the getRelative methods and isVideoLandscape, so
 * fill them before asking for scaled sizes.
 */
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

import com.hpplay.common.log.LeLog;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.AppIdHelper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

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

public class Utils {
    public static final int DEVICE_IP = 2;
    public static final int DEVICE_MAC = 1;
    private static final String TAG = "Utils";
    /**
     * Application context shared by every method that needs one; it is filled by setApplication or
     * lazily by getApplication.
     */
    static Context sApplication;
    /**
     * These version values are read once from AppIdHelper when the class loads, so later changes
     * there are not seen here.
     */
    public static final String API_VERSION = "" + AppIdHelper.getApiVersion();
    public static final String BU_VERSION_NAME = AppIdHelper.getBuVersionName();
    public static final int BU_VERSION_CODE = AppIdHelper.getBuVersionCode();
    private static volatile boolean mIsLibLoaded = false;

    /**
     * Escapes a string for use inside a JSON string literal without adding the surrounding quotes.
     * For example, a/b followed by a newline becomes a\/b\n as literal backslash text. Control
     * characters other than \b, \f, \n, \r, \t, and also DEL, are dropped. A null input throws.
     */
    public static String string2Json(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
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
                    // remaining control characters are dropped
                    if ((c >= 0 && c <= 0x1f) || c == 0x7f) {
                        break;
                    }
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Strips every colon, so "AA:BB:CC" becomes "AABBCC"; null or empty gives "".
     */
    public static String getNoneColonValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value.replace(":", "");
    }

    /**
     * Joins entries as key=value pairs separated by '&', with null values written as empty text.
     * For {a=1, b=null} the loop builds "a=1&b=&" and the trailing '&' is cut, giving "a=1&b=".
     * Pair order follows the map's own iteration order, and a null or empty map gives "".
     */
    public static String getMapParams(Map<String, String> map) {
        String params = "";
        if (map != null) {
            for (String key : map.keySet()) {
                String value = map.get(key);
                if (value == null) {
                    value = "";
                }
                params = params + key + "=" + value + "&";
            }
        }
        return !TextUtils.isEmpty(params) && params.length() > 1 ? params.substring(0, params.length() - 1) : params;
    }

    /**
     * Same joining as getMapParams, except that entries whose value is null or empty are left out
     * entirely, so {a=1, b=""} gives "a=1".
     */
    public static String getMapParamsWithoutEmpty(Map<String, String> map) {
        String params = "";
        if (map != null) {
            for (String key : map.keySet()) {
                String value = map.get(key);
                if (!TextUtils.isEmpty(value)) {
                    params = params + key + "=" + value + "&";
                }
            }
        }
        return !TextUtils.isEmpty(params) && params.length() > 1 ? params.substring(0, params.length() - 1) : params;
    }

    public static String transformMapToJson(Map<String, String> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Puts each entry into a JSONObject with putOpt, so entries with a null value are not written;
     * a failing put is logged and that key is skipped.
     */
    public static String getJsonParams(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map != null) {
            for (String key : map.keySet()) {
                String value = map.get(key);
                try {
                    jsonObject.putOpt(key, value);
                } catch (Exception e) {
                    LeLog.w("getJsonParams", e);
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * Parses "k=v&k2=v2" into a JSON object string. Input is parsed only when it contains '&', so
     * a single pair such as "a=1" yields "{}". A pair is split on every '=' and only the first two
     * parts are used, so "a=b=c" stores a as "b"; pairs with no '=' are skipped.
     */
    public static String getJsonParams(String params) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(params) && params.contains("&")) {
                String[] pairs = params.split("&");
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=");
                    if (keyValue.length >= 2) {
                        jsonObject.put(keyValue[0], keyValue[1]);
                    }
                }
            }
        } catch (Exception e) {
            LeLog.w("getJsonParams", e);
        }
        return jsonObject.toString();
    }

    /**
     * Encodes with URLEncoder in UTF-8, so a space becomes '+'; empty input or an encoding failure
     * gives "".
     */
    public static String encodeUrlField(String field) {
        if (TextUtils.isEmpty(field)) {
            return "";
        }
        try {
            return URLEncoder.encode(field, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, "encodeUrlField " + e);
            return "";
        }
    }

    /**
     * Treats D-pad centre, Enter and numpad Enter as the same confirm key.
     */
    public static boolean isCenterKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    /**
     * Looks for the file first as a class-path resource under /assets/ and then in the
     * AssetManager. It returns null when both lookups fail, and the caller owns the returned
     * stream and must close it.
     */
    public static InputStream getFileInputStream(Context context, String fileName) {
        InputStream stream = null;
        InputStream resourceStream;
        try {
            resourceStream = context.getClass().getResourceAsStream("/assets/" + fileName);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            resourceStream = null;
        }
        if (resourceStream != null) {
            return resourceStream;
        }
        AssetManager assetManager = context.getAssets();
        try {
            stream = assetManager.open(fileName);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return stream;
    }

    public static boolean isLocalURL(String url) {
        boolean matches = Pattern.compile("http://"
                + "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"
                + ":" + "([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-5]{2}[0-3][0-5])" + "/\\d+/"
                + "[0-9a-zA-Z]{8}-[0-9a-zA-Z]{4}-[0-9a-zA-Z]{4}-[0-9a-zA-Z]{4}-[0-9a-zA-Z]{12}"
                + "\\.[0-9a-zA-Z]+").matcher(url).matches();
        SinkLog.i(TAG, "isLocalURL: " + matches);
        return matches;
    }

    public static boolean checkUrlCompliance(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return !url.startsWith("cacheable") && !url.startsWith("streaming") && !url.startsWith("blob")
                && !url.startsWith("data") && !url.startsWith("RTDATA") && !url.startsWith("wcplayerstream://")
                && !url.startsWith("/var/") && !url.startsWith("systemCannotRecognition://")
                && !url.startsWith("__loader__https:") && !url.startsWith("video://") && !url.startsWith("error://")
                && !url.startsWith("file://") && !url.startsWith("nfhls://") && !url.startsWith("UE-Media://")
                && !url.startsWith("UE4-Media://") && !url.startsWith("app://") && !url.startsWith("bilibili://")
                && !url.startsWith("bitmovins://") && !url.startsWith("content://") && !url.startsWith("dsss://")
                && !url.startsWith("http://0.0.0.0");
    }

    /**
     * Stores the application context rather than the given one, so an Activity passed here is not
     * held.
     */
    public static void setApplication(Context context) {
        sApplication = context.getApplicationContext();
    }

    /**
     * Synchronized, so only one caller at a time can run the lookup. On the main thread it
     * resolves the application through reflection at once. On any other thread it posts that work
     * to the main looper and waits at most 500 ms. If the main thread is busy past that timeout,
     * the result may still be null.
     */
    public static synchronized Context getApplication() {
        if (sApplication != null) {
            return sApplication;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            SinkLog.i(TAG, "getApplication in main thread");
            sApplication = getMainApplication();
            return sApplication;
        }
        SinkLog.i(TAG, "getApplication in sub thread");
        // The lock is local to this call and shared only with the posted Runnable. The Runnable
        // takes it before signal, so the signal cannot be delivered while this thread is outside
        // await.
        final Lock lock = new ReentrantLock();
        try {
            final Condition condition = lock.newCondition();
            // resolve the application on the main thread and wake up the waiting thread
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    SinkLog.i(TAG, "getApplication in sub thread 2");
                    sApplication = getMainApplication();
                    lock.lock();
                    condition.signal();
                    lock.unlock();
                }
            }, 2L);
            SinkLog.i(TAG, "getApplication in sub thread 3");
            lock.lock();
            // await releases the lock while waiting, which lets the main-thread Runnable acquire
            // it and signal.
            condition.await(500L, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } finally {
            lock.unlock();
            SinkLog.i(TAG, "getApplication in sub thread 4");
        }
        return sApplication;
    }

    /**
     * Reaches ActivityThread.currentActivityThread().getApplication() through reflection; any
     * failure is logged and null is returned.
     */
    static Application getMainApplication() {
        Application application = null;
        try {
            Class<?> c = Class.forName("android.app.ActivityThread");
            Method method = c.getMethod("currentActivityThread");
            Object activityThread = method.invoke(null);
            method = c.getMethod("getApplication");
            application = (Application) method.invoke(activityThread);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return application;
    }

    /**
     * System.lineSeparator exists only from API 19, so older devices read the line.separator
     * property, defaulting to "\n".
     */
    public static String getLineSeparator() {
        if (Build.VERSION.SDK_INT >= 19) {
            return System.lineSeparator();
        }
        return System.getProperty("line.separator", "\n");
    }

    /**
     * Prefers realSessionID, then sessionID, and returns "" when both are empty or parameters is
     * null.
     */
    public static String getSessionID(OutParameters parameters) {
        if (parameters != null) {
            if (!TextUtils.isEmpty(parameters.realSessionID)) {
                return parameters.realSessionID;
            }
            if (!TextUtils.isEmpty(parameters.sessionID)) {
                return parameters.sessionID;
            }
        }
        return "";
    }

    /**
     * Replaces repeatedly until the holder no longer appears, so text the first pass builds by
     * joining pieces is replaced as well. Example: holder "aa", replacement "a", content "aaaa"
     * gives "aa" and then "a". Identical holder and replacement are left untouched, since that
     * loop would never end.
     */
    public static String replaceHolder(String holder, String replacement, String content) {
        if (!TextUtils.isEmpty(holder) && !TextUtils.isEmpty(content) && !TextUtils.equals(holder, replacement)) {
            while (content.contains(holder)) {
                content = content.replace(holder, replacement);
            }
        }
        return content;
    }

    /**
     * Because && binds tighter than ||, this is true when key equals or contains the parameters'
     * key, or when the MIME type is unknown and the session id derived from key matches. Neither
     * key nor parameters may be null.
     */
    public static boolean isSameCast(String key, OutParameters parameters) {
        return key.equals(parameters.getKey()) || key.contains(parameters.getKey())
                || parameters.mimeType == Bridge.MIMETYPE_UNKNOWN && parameters.sessionID.equals(OutParameters.covertSessionID(key));
    }

    /**
     * For PROTOCOL_LELINK_FP on both sides, a match is the same sessionID, or the same sourceIp
     * with this side audio and the other video. Plain LELINK matches on sourceIp. LELINK2,
     * ANDLINK, USB, CLOUD_MIRROR and NET_DING match on sessionID. The protocols must always be
     * equal.
     */
    public static boolean isAboutSameCast(OutParameters parameters, OutParameters other) {
        if (parameters == null || other == null) {
            return false;
        }
        if (other.protocol == Bridge.PROTOCOL_LELINK_FP && other.protocol == parameters.protocol) {
            return TextUtils.equals(parameters.sessionID, other.sessionID)
                    || TextUtils.equals(parameters.sourceIp, other.sourceIp) && parameters.mimeType == Bridge.MIMETYPE_AUDIO
                    && other.mimeType == Bridge.MIMETYPE_VIDEO;
        }
        return other.protocol == Bridge.PROTOCOL_LELINK && other.protocol == parameters.protocol
                && TextUtils.equals(parameters.sourceIp, other.sourceIp)
                || (other.protocol == Bridge.PROTOCOL_LELINK2 || other.protocol == Bridge.PROTOCOL_ANDLINK || other.protocol == Bridge.PROTOCOL_USB || other.protocol == Bridge.PROTOCOL_CLOUD_MIRROR
                || other.protocol == Bridge.PROTOCOL_NET_DING) && other.protocol == parameters.protocol
                && TextUtils.equals(parameters.sessionID, other.sessionID);
    }


    /**
     * Readable name for an option code from APIFileUtil.mOptionMap, or the number itself as text
     * when it is not mapped.
     */
    public static String option(int action) {
        if (APIFileUtil.mOptionMap.containsKey(action)) {
            return APIFileUtil.mOptionMap.get(action);
        }
        return action + "";
    }

    /**
     * Readable name for an action code from APIFileUtil.mActionMap, falling back to the decimal
     * text.
     */
    public static String action(int action) {
        if (APIFileUtil.mActionMap.containsKey(action)) {
            return APIFileUtil.mActionMap.get(action);
        }
        return action + "";
    }

    /**
     * Builds a "name=value, name=value" string from the object's own declared fields; inherited,
     * static and private fields are skipped.
     */
    public static String obj2String(Object object) {
        if (object == null) {
            return "";
        }
        String result = "";
        Class obj_ = object.getClass();
        Field[] fields = obj_.getDeclaredFields();
        if (fields == null || fields.length == 0) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        int index = 1;
        for (Field field : fields) {
            String type = field.getGenericType().toString();
            boolean isStatic = Modifier.isStatic(field.getModifiers());
            boolean isPrivate = Modifier.isPrivate(field.getModifiers());
            if (isStatic || isPrivate) {
                continue;
            }
            field.setAccessible(true);
            if (index != 1) {
                sb.append(", ");
            }
            try {
                // String fields holding addresses or device, source and session ids are left out
                // of the output, whatever their letter case.
                if (type.equals("class java.lang.String")) {
                    if (!field.getName().equalsIgnoreCase("mac") && !field.getName().equalsIgnoreCase("ip") && !field.getName().equalsIgnoreCase("deviceId") && !field.getName().equalsIgnoreCase("sourceID")
                            && !field.getName().equalsIgnoreCase("sourceIp") && !field.getName().equalsIgnoreCase("sourceMac") && !field.getName().equalsIgnoreCase("localIp") && !field.getName().equalsIgnoreCase("sessionID")) {
                        sb.append(field.getName() + "='" + field.get(object) + "'");
                    }
                } else if (type.equals("class [B")) {
                    sb.append(field.getName() + "='" + (field.get(object) == null ? "" : new String((byte[]) field.get(object))) + "'");
                } else {
                    sb.append(field.getName() + "=" + field.get(object));
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            // After the first listed field, each following field is preceded by ", ".
            index = 0;
        }
        result = sb.toString();
        return result;
    }

    /**
     * Uses getApplication, so it can wait on a worker thread; returns "" when no context is found.
     */
    public static String getPackageName() {
        Context context = getApplication();
        if (context != null) {
            return context.getPackageName();
        }
        return "";
    }

    /**
     * Reads the decimal digits of the argument as hex digits: 10 becomes "10" and parses to 16,
     * and 255 parses to 597. Negative input keeps its minus sign, so -10 gives -16.
     */
    public static int hexToTen(int hex) {
        try {
            return Integer.parseInt(String.valueOf(hex), 16);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return 0;
    }

    /**
     * Two's-complement hex with no padding, so -1 gives "ffffffff" and 16 gives "10".
     */
    public static String tenToHex(int ten) {
        try {
            return Integer.toHexString(ten);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }


    /**
     * Sets focusable, touch-mode focusable and clickable together, so a view that is not focusable
     * also ignores clicks.
     */
    public static void setViewFocusable(View view, boolean focusable) {
        view.setFocusable(focusable);
        view.setFocusableInTouchMode(focusable);
        view.setClickable(focusable);
    }

    /**
     * Compares through BigDecimal.valueOf, which uses the shortest decimal text of each double,
     * and returns -1, 0 or 1.
     */
    public static int compareTo(double double1, double double2) {
        BigDecimal decimal1 = BigDecimal.valueOf(double1);
        BigDecimal decimal2 = BigDecimal.valueOf(double2);
        return decimal1.compareTo(decimal2);
    }

    /**
     * Little-endian: bytes[0] is the lowest byte, so {1,0,0,0} gives 1 and {0,1,0,0} gives 256.
     * The array needs at least four elements, and extra bytes are ignored.
     */
    public static int bytesToInt(byte[] bytes) {
        int a = (bytes[0] & 0xff) << 0;
        int b = (bytes[1] & 0xff) << 8;
        int c = (bytes[2] & 0xff) << 16;
        int d = (bytes[3] & 0xff) << 24;
        return a | b | c | d;
    }

    /**
     * Each pair of hex characters becomes one byte, so "0A1F" gives {10, 31}. An odd final
     * character is ignored, and a non-hex pair makes Integer.decode throw.
     */
    public static byte[] hexToByte(String inHex) {
        int hexlen = inHex.length();
        byte[] result = new byte[(hexlen / 2)];
        int j = 0;
        for (int i = 0; i + 1 < hexlen; i += 2) {
            result[j] = (byte) Integer.decode("0x" + inHex.substring(i, i + 1) + inHex.substring(i + 1, i + 2)).intValue();
            j++;
        }
        return result;
    }

    /**
     * The first loop writes the IEEE-754 bits big-endian: 1.0f has bits 0x3F800000 and gives
     * {3F,80,00,00}. After the reversal the result is {00,00,80,3F}.
     */
    public static byte[] float2byte(float value) {
        int bits = Float.floatToIntBits(value);
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) (bits >> (24 - i * 8));
        }
        int length = bytes.length;
        byte[] result = new byte[length];
        System.arraycopy(bytes, 0, result, 0, length);
        // reverse into little-endian order
        for (int i = 0; i < length / 2; i++) {
            byte temp = result[i];
            int mirror = length - i - 1;
            result[i] = result[mirror];
            result[mirror] = temp;
        }
        return result;
    }

    /**
     * Cuts the string at the last whole character that keeps its default-charset byte count within
     * maxBytes, then removes every '&' and '<'. Example: "abcé" with maxBytes 4 in UTF-8 counts
     * 1,2,3,5 bytes, stops at index 3, and returns "abc". Removal happens after the cut, so the
     * result can be shorter than the limit. Null gives "".
     */
    public static String limitAndReplaceString(String str, int maxBytes) {
        if (str != null && str.getBytes().length > maxBytes) {
            int byteCount = 0;
            int next;
            for (int i = 0; i < str.length(); i = next) {
                next = i + 1;
                byteCount += str.substring(i, next).getBytes().length;
                if (byteCount > maxBytes) {
                    str = str.substring(0, i);
                    return !TextUtils.isEmpty(str) ? str.replace("&", "").replace("<", "") : str;
                }
            }
            // Reached only if no character overflowed after all, which the length check above
            // rules out for a single charset; the result is then "".
            str = "";
        } else if (str == null) {
            str = "";
        }
        return !TextUtils.isEmpty(str) ? str.replace("&", "").replace("<", "") : str;
    }

    /**
     * Counter for ids on devices below API 17; it starts at 1 and stays within 1 to 0x00FFFFFF.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Below API 17 it hands out the current counter value and advances it with compare-and-set,
     * retrying if another thread won the race. After 0x00FFFFFF it wraps to 1, which keeps ids
     * positive and below the range used by aapt resource ids.
     */
    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < 17) {
            for (; ; ) {
                final int result = sNextGeneratedId.get();
                int newValue = result + 1;
                if (newValue > 0x00FFFFFF) {
                    newValue = 1;
                }
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        } else {
            return View.generateViewId();
        }
    }

    /**
     * Wraps the bitmap with the view's resources so density scaling applies, then uses the
     * Drawable overload.
     */
    public static void setBackgroundDrawable(final View view, Bitmap bitmap) {
        setBackgroundDrawable(view, new BitmapDrawable(view.getResources(), bitmap));
    }

    /**
     * View.setBackground exists only from API 16; older versions use the older setter.
     */
    public static void setBackgroundDrawable(final View view, final Drawable drawable) {
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Hands loading of the image at uri to ImageProxy, with the view as target.
     */
    public static void setBackgroundDrawable(final View view, final String uri) {
        ImageProxy.with(view.getContext()).load(uri).get(view);
    }


    //获取与屏幕相等比例的图片格式
    private static int[] getFullscreenCropWH(double viewRatio, double imgRatio, int ww, int wh) {
        int width;
        int height;
        if (viewRatio < imgRatio) {
            height = (int) (ww / viewRatio);
            width = ww;
        } else {
            width = (int) (wh * viewRatio);
            height = wh;
        }
        int[] res = new int[]{width, height};
        SinkLog.i(TAG, "getFullscreenCropWH: width " + res[0] + "  height = " + res[1]);
        return res;
    }

    //获取与原始比例相等的图片
    private static int[] getOriginWH(double viewRatio, double imgRatio, int ww, int wh) {
        int width;
        int height;
        if (viewRatio < imgRatio) {
            width = (int) (wh * viewRatio);
            height = wh;
        } else {

            width = ww;
            height = (int) (ww / viewRatio);
        }
        int[] res = new int[]{width, height};
        SinkLog.i(TAG, "getOriginWH: width " + res[0] + "  height = " + res[1]);
        return res;
    }

    /**
     * Compares the video's aspect with the cached screen's long-over-short aspect; non-positive
     * video sizes fall through as landscape. With a 1920x1080 screen (1.78), 720x1280 (0.56) is
     * portrait and 2560x1080 (2.37) is landscape. On an exact ratio match the answer is portrait
     * unless both screen sides are equal.
     */
    public static boolean isVideoLandscape(final Context context, int videoWidth, int videoHeight) {
        boolean landscape = true;
        if (videoWidth > 0 && videoHeight > 0) {
            DeviceUtils.getScreenOrientation(context);

            // Max and min make the comparison independent of the current orientation; the values
            // are whatever the screen cache holds now.
            int dw = Math.max(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            int dh = Math.min(Utils.SCREEN_WIDTH, Utils.SCREEN_HEIGHT);
            SinkLog.i(TAG, "isVideoLandscape " + dw + " : " + dh + "     " + videoWidth + " : " + videoHeight);
            final double viewRatio = (double) dw / dh;
            final double imgRatio = (double) videoWidth / videoHeight;
            if (imgRatio < viewRatio) {
                SinkLog.i(TAG, "isVideoLandscape portrait");
                landscape = false;
            } else if (imgRatio > viewRatio) {
                SinkLog.i(TAG, "isVideoLandscape landscape");
                landscape = true;
            } else {
                SinkLog.i(TAG, "getPortraitScale dw > dh = " + (dw > dh));
                if (dw > dh) {
                    landscape = false;
                } else {
                    landscape = true;
                }
            }
        }
        return landscape;
    }


    /**
     * Decodes the bytes with the default charset and parses them as a JSON object of headers;
     * null, empty or failure gives null.
     */
    public static Map<String, String> resolveVideoHeader(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }
        try {
            String headers = new String(data);
            return resolveVideoHeader(headers);
        } catch (Exception e) {
            SinkLog.w(TAG, "resolveVideoHeader error " + e);
        }
        return null;
    }

    /**
     * Every JSON value is read through optString, so numbers and nested objects become their text
     * form. Invalid JSON is logged and returns null, never a partial map.
     */
    public static Map<String, String> resolveVideoHeader(String videoHeader) {
        if (TextUtils.isEmpty(videoHeader)) {
            SinkLog.i(TAG, "resolveVideoHeader invalid input");
            return null;
        }
        try {
            Map<String, String> headerMap = new HashMap<>();
            JSONObject headerJsonObj = new JSONObject(videoHeader);
            Iterator<?> keys = headerJsonObj.keys();
            while (keys.hasNext()) {
                String headerKey = keys.next().toString();
                String headerValue = headerJsonObj.optString(headerKey);
                headerMap.put(headerKey, headerValue);
            }
            return headerMap;
        } catch (Exception e) {
            SinkLog.w(TAG, "resolveVideoHeader error " + e);
        }
        return null;
    }


    /**
     * Uppercases and strips colons before hashing, so "aa:bb" and "AABB" produce the same digest;
     * the hex result is then uppercased. Null or empty is returned as given.
     */
    public static String anonymizeByMD5(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        try {
            content = content.toUpperCase();
            content = content.replace(":", "");
            content = EncryptUtil.md5EncryData(content);
            content = content.toUpperCase();
        } catch (Exception e) {
            SinkLog.w(TAG, "anonymizeByMD5 error " + e);
        }
        return content;
    }

    /**
     * Same normalisation as anonymizeByMD5, using SHA-256 instead of MD5.
     */
    public static String anonymizeBySHA256(String content) {
        if (TextUtils.isEmpty(content)) {
            return content;
        }
        try {
            content = content.toUpperCase();
            content = content.replace(":", "");
            content = EncryptUtil.encryptSHA256ToString(content);
            content = content.toUpperCase();
        } catch (Exception e) {
            SinkLog.w(TAG, "anonymizeBySHA256 error " + e);
        }
        return content;
    }


    /**
     * sourceID is returned only for Android or unknown source devices, otherwise "".
     */
    public static String getIMEI(OutParameters parameters) {
        if (parameters.sourceDeviceType == Bridge.DEVICE_ANDROID || parameters.sourceDeviceType == Bridge.DEVICE_UNKNOWN) {
            return parameters.sourceID;
        }
        return "";
    }

    /**
     * Counterpart of getIMEI: sourceID is returned only for iOS or unknown source devices.
     */
    public static String getIDFA(OutParameters parameters) {
        if (parameters.sourceDeviceType == Bridge.DEVICE_IOS || parameters.sourceDeviceType == Bridge.DEVICE_UNKNOWN) {
            return parameters.sourceID;
        }
        return "";
    }


    /**
     * Groups numeric type codes: 1001, 1002 and 2001 to 2004 give 100; 3001 to 3004 give 101; 4001
     * gives 104. Any other code, empty text or non-digit text gives 200.
     */
    public static int getDeviceType(String type) {
        if (TextUtils.isEmpty(type) || !TextUtils.isDigitsOnly(type)) {
            return 200;
        }
        int deviceType = Integer.valueOf(type);
        switch (deviceType) {
            case 1001:
            case 1002:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
                return 100;
            case 3001:
            case 3002:
            case 3003:
            case 3004:
                return 101;
            case 4001:
                return 104;
        }
        return 200;
    }

    /**
     * Returns 0 when the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int result = 0;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            result = info.versionCode;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Returns null when the package lookup fails, unlike getVersionCode, which returns 0.
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        String result = null;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            result = info.versionName;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    /**
     * Cached screen size in pixels; -1 means not yet measured, and the getRelative methods then
     * return their input unchanged.
     */
    public static int SCREEN_WIDTH = -1;
    public static int SCREEN_HEIGHT = -1;
    public static final String FAKE_MAC = "02:00:00:00:00:00";
    public static final String INVALID_MAC = "00:00:00:00:00:00";

    /**
     * Rejects null or empty input, sixteen zeros with or without colons, and the two all-zero or
     * placeholder MAC constants; any other text counts as valid, with no format check.
     */
    public static boolean isValidMac(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        if ("0000000000000000".equals(mac) || "0000000000000000".equals(mac.replace(":", ""))
                || FAKE_MAC.equals(mac) || INVALID_MAC.equals(mac)) {
            return false;
        }
        return true;
    }

    /**
     * Base64 without line breaks over the default-charset bytes; empty input or failure gives "".
     */
    public static String logEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
        } catch (Exception e) {
            SinkLog.w(TAG, "logEncode Exception: " + e);
            return "";
        }
    }

    /**
     * Reverses logEncode, decoding the bytes as UTF-8; empty input or invalid Base64 gives "".
     */
    public static String logDecode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            return new String(Base64.decode(str, Base64.NO_WRAP), "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, "logDecode Exception: " + e);
            return "";
        }
    }

    private static Date sDate;

    //获取中心屏幕比例后的数字，兼容1080p和1920p的手机
    public static int getRelativeWidth(int orignal) {
        if (SCREEN_WIDTH <= 0) {
            return orignal;
        }
        if (isLandscapeScreen()) {
            return (int) ((double) (SCREEN_WIDTH * orignal) / 1920.0);
        } else {
            return (int) ((double) (SCREEN_WIDTH * orignal) / 1080.0);
        }
    }

    //获取中心屏幕比例后的数字，兼容1080p和1920p的手机
    public static int getRelativeWidth(double orignal) {
        if (SCREEN_WIDTH <= 0) {
            return (int) orignal;
        }
        if (isLandscapeScreen()) {
            return (int) ((double) SCREEN_WIDTH * orignal / 1920.0);
        } else {
            return (int) ((double) SCREEN_WIDTH * orignal / 1080.0);
        }
    }

    /**
     * Height counterpart: 1080 is the reference in landscape and 1920 in portrait. Example:
     * SCREEN_HEIGHT 720 in landscape, orignal 54 gives 36.
     */
    public static int getRelativeHeight(int orignal) {
        if (SCREEN_HEIGHT <= 0) {
            return orignal;
        }
        if (isLandscapeScreen()) {
            return (int) ((double) (SCREEN_HEIGHT * orignal) / 1080.0);
        } else {
            return (int) ((double) (SCREEN_HEIGHT * orignal) / 1920.0);
        }
    }

    /**
     * A square screen counts as landscape.
     */
    private static boolean isLandscapeScreen() {
        return SCREEN_WIDTH >= SCREEN_HEIGHT;
    }

    /**
     * Stores the display's width and the real height from getRealScreenHeight in the cache. On
     * failure it keeps the old cache and returns it, which may be -1.
     */
    public static int getScreenWidth(Context context) {
        try {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            SCREEN_WIDTH = dm.widthPixels;
            SCREEN_HEIGHT = Utils.getRealScreenHeight(context);
        } catch (Exception e) {
            SinkLog.w(TAG, "getScreenWidth failed " + e);
        }
        return SCREEN_WIDTH;
    }

    /**
     * Lets a hosting container set the size directly, overriding any measured values.
     */
    public static void updateScreenWidth(int width, int height) {
        SCREEN_WIDTH = width;
        SCREEN_HEIGHT = height;
        SinkLog.i(TAG, "updateScreenWidth by container " + width + "/" + height);
    }

    /**
     * Re-measures only when the display width is positive and differs from the cache, so a
     * height-only change is not picked up here.
     */
    public static void updateScreenWidth(Context context) {
        if (context == null) {
            return;
        }
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            if (width > 0 && SCREEN_WIDTH != width) {
                SinkLog.i(TAG, "updateScreenWidth screen size change, update " + SCREEN_WIDTH + " to " + width);
                SCREEN_WIDTH = displayMetrics.widthPixels;
                SCREEN_HEIGHT = Utils.getRealScreenHeight(context);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "updateScreenWidth failed " + e);
        }
    }

    /**
     * getRealMetrics is reached through reflection and counts the full display including system
     * bars. If that fails or gives a non-positive height, getScreenHeight is used, which also
     * overwrites both cached fields. A null context returns the cached height.
     */
    public static int getRealScreenHeight(Context context) {
        if (context == null) {
            return SCREEN_HEIGHT;
        }
        int realHeight = -1;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            realHeight = Utils.getScreenHeight(context);
        }
        if (realHeight <= 0) {
            realHeight = Utils.getScreenHeight(context);
        }
        return realHeight;
    }

    /**
     * Uses the app-visible metrics, which can exclude system bars, and overwrites both
     * SCREEN_WIDTH and SCREEN_HEIGHT as a side effect.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
        return SCREEN_HEIGHT;
    }

    public static void createScreenShot() {
        // Sends a synchronous down and up event for key code 17 through Instrumentation.
        new Instrumentation().sendKeyDownUpSync(17);
    }

    /**
     * Joins API_VERSION and BU_VERSION_CODE with a dash.
     */
    public static String getAllVersion() {
        return API_VERSION + "-" + BU_VERSION_CODE;
    }

    public static String getAppSecret() {
        return Session.getInstance().mAppSecret;
    }

    public static String getAppKey() {
        return Session.getInstance().mAppId;
    }

    public static String getPromoteChannelID() {
        return Session.getInstance().mPromoteChannelID;
    }

    /**
     * Returns false in every case, including when a context is found.
     */
    public static boolean isDemoAppDebug() {
        Context context = getApplication();
        if (context == null) {
            return false;
        }
        "com.hpplay.sdk.sink.test".equalsIgnoreCase(context.getPackageName());
        return false;
    }

    /**
     * True only when parameters is non-null, sourceUid is non-empty and both uids are equal.
     */
    public static boolean isSameSourceDevice(OutParameters parameters, String sourceUid) {
        return parameters != null && !TextUtils.isEmpty(sourceUid) && TextUtils.equals(sourceUid, parameters.sourceUid);
    }

    /**
     * A stored mode of 1 or 3 gives 0; every other value, including the default 0, gives 1.
     */
    public static int getBaseLogPrintSwitch() {
        int mode = Preference.getInstance().getInt("log_print_mode", 0);
        if (mode != 1 && mode != 3) {
            return 1;
        }
        return 0;
    }

    /**
     * The Android ID is uppercased before MD5 and the digest is uppercased too; a missing ID or an
     * empty digest gives "".
     */
    public static String getAidMd5(Context context) {
        String androidID = DeviceProperties.getAndroidID(context);
        if (TextUtils.isEmpty(androidID)) {
            return "";
        }
        String md5 = EncryptUtil.md5EncryData(androidID.toUpperCase());
        if (TextUtils.isEmpty(md5)) {
            return "";
        }
        return md5.toUpperCase();
    }

    /**
     * Unlike getAidMd5, the phone number is hashed as stored, with no case change; the digest is
     * uppercased.
     */
    public static String getPhoneMd5() {
        String phoneNum = Session.getInstance().mUserPhoneNum;
        if (TextUtils.isEmpty(phoneNum)) {
            return "";
        }
        String md5 = EncryptUtil.md5EncryData(phoneNum);
        if (TextUtils.isEmpty(md5)) {
            return "";
        }
        return md5.toUpperCase();
    }

    /**
     * TextUtils.isDigitsOnly returns true for "", so empty or null input is rejected first.
     */
    public static boolean isDigitsOnly(String str) {
        return !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    /**
     * Uses the device's current IP from Session as the local address.
     */
    public static boolean isLocalUrl(Context context, String url) {
        return isLocalUrl(Session.getInstance().getIPAddress(context), url);
    }

    public static boolean isLocalUrl(String localIp, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.startsWith("http://127.0.0.1") || url.startsWith("https://127.0.0.1") || url.startsWith("http://0.0.0")
                || url.startsWith("https://0.0.0") || url.startsWith("http://192.168")
                || url.startsWith("https://192.168") || url.startsWith("http://10.") || url.startsWith("https://10.")) {
            return true;
        }
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(localIp)) {
            try {
                // same subnet as the local address
                return url.contains(localIp.substring(0, localIp.lastIndexOf(".")));
            } catch (Exception e) {
                SinkLog.w(TAG, "isLocalUrl error " + e);
                return false;
            }
        }
        return false;
    }

    /**
     * Colons are allowed besides letters and digits, so MAC-style text passes; empty text fails
     * and null throws.
     */
    public static boolean isAlphanumeric(String str) {
        return str.matches("^[a-zA-Z0-9:]+$");
    }

    /**
     * Little-endian inverse of bytesToInt: 256 gives {0,1,0,0}.
     */
    public static byte[] intToBytes(int value) {
        byte[] bytes = new byte[4];
        bytes[3] = (byte) (value >> 24 & 0xff);
        bytes[2] = (byte) (value >> 16 & 0xff);
        bytes[1] = (byte) (value >> 8 & 0xff);
        bytes[0] = (byte) (value & 0xff);
        return bytes;
    }

    /**
     * Only rotation values 10 and 1 return true.
     */
    @Deprecated
    public static boolean isTclRotate(int rotate) {
        return rotate == 10 || rotate == 1;
    }

}
