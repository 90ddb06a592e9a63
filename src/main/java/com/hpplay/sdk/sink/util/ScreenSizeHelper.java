/*
 * Reads the panel size in inches from system properties. It runs getprop, parses each "[key]:
 * [value]" line and keeps only values whose key is in sKeys, storing them in a static map.
 * getScreenSize returns the first stored value that parses as an integer, or 0. Once any key has
 * matched, the map is reused; if none matched, getprop runs again on the next call.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Map;

public class ScreenSizeHelper {
    private static final String TAG = "ScreenSizeHelper";
    private static final String KEY_XM_PANEL_SIZE = "ro.boot.mi.panel_size";
    private static final String KEY_PANEL_INCH = "konka.panel.inch";

    /**
     * Property names to look for; either one can supply the size.
     */
    private static final String[] sKeys = new String[]{KEY_XM_PANEL_SIZE, KEY_PANEL_INCH};
    private static final HashMap<String, String> sSizes = new HashMap<>();


    public static int getScreenSize() {
        getProperty();
        SinkLog.i(TAG, "getScreenSize sSizes: " + sSizes);
        // HashMap order is undefined, so if both keys are present either may win; an unparsable
        // value is skipped in favour of the other.
        if (sSizes.size() > 0) {
            for (Map.Entry<String, String> stringStringEntry : sSizes.entrySet()) {
                try {
                    return Integer.parseInt(stringStringEntry.getValue());
                } catch (Exception e) {
                    SinkLog.w(TAG, "getScreenSize error: " + e.getMessage());
                }
            }
        }
        return 0;
    }

    private static void getProperty() {
        // A non-empty map skips spawning getprop; an empty one, whether nothing matched or an
        // earlier run failed, triggers another run.
        if (sSizes.size() == 0) {
            try {
                String cmd = "getprop";
                Process p = Runtime.getRuntime().exec(cmd);
                InputStreamReader inputStreamReader = new InputStreamReader(p.getInputStream());
                LineNumberReader inputInput = new LineNumberReader(inputStreamReader);
                String line = "";
                while ((line = inputInput.readLine()) != null) {
                    String trim = line.trim();
                    if (!TextUtils.isEmpty(trim)) {
                        // Splits on every colon and uses only the first two parts, so "[a.b]:
                        // [55]" gives key a.b and value 55; a value containing ':' is cut at it.
                        String[] split = trim.split(":");
                        if (split != null && split.length > 1 && !TextUtils.isEmpty(split[0]) && !TextUtils.isEmpty(split[1])) {
                            String key = parse(split[0]);
                            String value = parse(split[1]);
                            for (String sKey : sKeys) {
                                if (TextUtils.equals(sKey, key)) {
                                    sSizes.put(key, value);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } catch (java.lang.Error error) {
                SinkLog.w(TAG, error);
            }
        }
    }

    /**
     * Trims and strips every square bracket, so " [55]" becomes "55"; null or empty input is
     * returned unchanged.
     */
    private static String parse(String src) {
        String output = src;
        if (!TextUtils.isEmpty(src)) {
            output = src.trim().replace("[", "").replace("]", "");
        }
        return output;
    }
}
