/*
 * Translates numeric type values into the nine-digit report code strings held in EventCodes. Every
 * method is a stateless switch over its argument. getPlayerEventCode hands one type to
 * getIndexedEventCode, which refines the result by a second code. Unmapped input gets a fixed
 * default, a default chosen by Android API level, or null, depending on the method.
 */
package com.hpplay.sdk.sink.util;

import android.os.Build;

public class EventCodeMapper {

    /**
     * Most types map to the code ending in the same digits, e.g. 42 to CODE_100102042. The
     * exceptions are 301 to CODE_100102006, 400 to CODE_100102004 and 20002 to CODE_100103320.
     * This method never returns null.
     */
    public static String getReportCode(int type) {
        String eventCode;
        switch (type) {
            case 21:
                eventCode = EventCodes.CODE_100102021;
                break;
            case 22:
                eventCode = EventCodes.CODE_100102022;
                break;
            case 23:
                eventCode = EventCodes.CODE_100102023;
                break;
            case 24:
                eventCode = EventCodes.CODE_100102024;
                break;
            case 25:
                eventCode = EventCodes.CODE_100102025;
                break;
            case 26:
                eventCode = EventCodes.CODE_100102026;
                break;
            case 27:
                eventCode = EventCodes.CODE_100102027;
                break;
            case 28:
                eventCode = EventCodes.CODE_100102028;
                break;
            case 29:
                eventCode = EventCodes.CODE_100102029;
                break;
            case 41:
                eventCode = EventCodes.CODE_100102041;
                break;
            case 42:
                eventCode = EventCodes.CODE_100102042;
                break;
            case 43:
                eventCode = EventCodes.CODE_100102043;
                break;
            case 44:
                eventCode = EventCodes.CODE_100102044;
                break;
            case 61:
                eventCode = EventCodes.CODE_100102061;
                break;
            case 62:
                eventCode = EventCodes.CODE_100102062;
                break;
            case 63:
                eventCode = EventCodes.CODE_100102063;
                break;
            case 81:
                eventCode = EventCodes.CODE_100102081;
                break;
            case 82:
                eventCode = EventCodes.CODE_100102082;
                break;
            case 101:
                eventCode = EventCodes.CODE_100102101;
                break;
            case 301:
                eventCode = EventCodes.CODE_100102006;
                break;
            case 400:
                eventCode = EventCodes.CODE_100102004;
                break;
            case 20002:
                eventCode = EventCodes.CODE_100103320;
                break;
            default:
                // Any other type is mapped by the device's Android API level: below 16 gives
                // CODE_100102002, 16 to 18 gives CODE_100102003, and 19 or higher gives
                // CODE_100102001.
                if (Build.VERSION.SDK_INT < 16) {
                    eventCode = EventCodes.CODE_100102002;
                } else if (Build.VERSION.SDK_INT < 19) {
                    eventCode = EventCodes.CODE_100102003;
                } else {
                    eventCode = EventCodes.CODE_100102001;
                }
                break;
        }
        return eventCode;
    }

    /**
     * Only seven types are mapped here, including 800, which getReportCode does not cover. Every
     * other type yields null, so callers must handle a null code.
     */
    public static String getSubReportCode(int type) {
        String eventCode = null;
        switch (type) {
            case 22:
                eventCode = EventCodes.CODE_100102022;
                break;
            case 23:
                eventCode = EventCodes.CODE_100102023;
                break;
            case 24:
                eventCode = EventCodes.CODE_100102024;
                break;
            case 25:
                eventCode = EventCodes.CODE_100102025;
                break;
            case 61:
                eventCode = EventCodes.CODE_100102061;
                break;
            case 81:
                eventCode = EventCodes.CODE_100102081;
                break;
            case 800:
                eventCode = EventCodes.CODE_100102800;
                break;
        }
        return eventCode;
    }

    /**
     * Starts from CODE_100103001, which is kept for any type not listed; code is only read when
     * type is -10000.
     */
    public static String getPlayerEventCode(int type, int code) {
        String eventCode = EventCodes.CODE_100103001;
        switch (type) {
            case 1003:
                eventCode = EventCodes.CODE_100103003;
                break;
            case 1:
                eventCode = EventCodes.CODE_100103301;
                break;
            case 100:
                eventCode = EventCodes.CODE_100103302;
                break;
            case 200:
                eventCode = EventCodes.CODE_100103303;
                break;
            case -1004:
                eventCode = EventCodes.CODE_100103304;
                break;
            case -1007:
                eventCode = EventCodes.CODE_100103305;
                break;
            case -1010:
                eventCode = EventCodes.CODE_100103306;
                break;
            case -110:
                eventCode = EventCodes.CODE_100103307;
                break;
            // For example, type -10000 with code 3 gives CODE_100103311.
            case -10000:
                eventCode = getIndexedEventCode(code);
                break;
            case 8193:
                eventCode = EventCodes.CODE_100103320;
                break;

        }
        return eventCode;
    }

    /**
     * Codes 0 to 8 map in order onto CODE_100103308 through CODE_100103316. Anything else,
     * negatives included, gives CODE_100103300.
     */
    private static String getIndexedEventCode(int code) {
        String eventCode = EventCodes.CODE_100103300;
        switch (code) {
            case 0:
                eventCode = EventCodes.CODE_100103308;
                break;
            case 1:
                eventCode = EventCodes.CODE_100103309;
                break;
            case 2:
                eventCode = EventCodes.CODE_100103310;
                break;
            case 3:
                eventCode = EventCodes.CODE_100103311;
                break;
            case 4:
                eventCode = EventCodes.CODE_100103312;
                break;
            case 5:
                eventCode = EventCodes.CODE_100103313;
                break;
            case 6:
                eventCode = EventCodes.CODE_100103314;
                break;
            case 7:
                eventCode = EventCodes.CODE_100103315;
                break;
            case 8:
                eventCode = EventCodes.CODE_100103316;
                break;
        }
        return eventCode;
    }


}
