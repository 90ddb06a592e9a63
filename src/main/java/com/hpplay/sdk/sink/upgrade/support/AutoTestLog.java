/*
 * Sends test messages under the AUTOTEST tag to SinkLog's secondary info and error methods while
 * isOpenAutoTestLog is true, which it is by default.
 */
package com.hpplay.sdk.sink.upgrade.support;

public class AutoTestLog {
    private static boolean isOpenAutoTestLog = true;
    public static String AUTOTEST = "AUTOTEST";
    public static String AUTO_TEST_SINK_SDK = "SINK-SDK ";
    public static String AUTO_TEST_SINK_WR = "SINK-WR ";

    public static void i(String info) {
        if (isOpenAutoTestLog) {
            SinkLog.i(AUTOTEST, info);
        }
    }

    public static void e(String info) {
        if (isOpenAutoTestLog) {
            SinkLog.e(AUTOTEST, info);
        }
    }

}
