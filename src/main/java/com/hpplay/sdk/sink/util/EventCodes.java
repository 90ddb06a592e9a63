/*
 * Collects event code strings as String constants whose values repeat the digits in their names,
 * so a name and its value are changed together. Most are nine-digit codes; a few short ones such
 * as CODE_01 to CODE_06, CODE_001 and CODE_1001 sit among them. EventCodeMapper takes many of its
 * results from here, so changing a value changes what it returns.
 */
package com.hpplay.sdk.sink.util;

public class EventCodes {
    @Deprecated
    public static final String CODE_100102082 = "100102082";
    public static final String CODE_100102101 = "100102101";
    public static final String CODE_100102700 = "100102700";
    public static final String CODE_100102800 = "100102800";
    public static final String CODE_100102100 = "100102100";
    public static final String CODE_100102200 = "100102200";

    /**
     * CODE_03 is placed just before the codes beginning 100103, as CODE_04, CODE_05 and CODE_06
     * are placed before the codes beginning with their own digits.
     */
    public static final String CODE_03 = "03";

    /**
     * EventCodeMapper.getPlayerEventCode returns this for any type it does not list.
     */
    public static final String CODE_100103001 = "100103001";

    public static final String CODE_100103002 = "100103002";

    public static final String CODE_100103003 = "100103003";

    public static final String CODE_100103100 = "100103100";

    public static final String CODE_100103101 = "100103101";

    public static final String CODE_100103200 = "100103200";

    /**
     * getIndexedEventCode falls back to this for codes outside 0 to 8.
     */
    public static final String CODE_100103300 = "100103300";

    public static final String CODE_100103301 = "100103301";

    public static final String CODE_100103302 = "100103302";

    public static final String CODE_100103303 = "100103303";

    public static final String CODE_100103304 = "100103304";

    public static final String CODE_100103305 = "100103305";

    public static final String CODE_100103306 = "100103306";

    public static final String CODE_100103307 = "100103307";

    /**
     * Declared out of numeric order; getReportCode returns it for type 20002 and
     * getPlayerEventCode for type 8193.
     */
    public static final String CODE_100103320 = "100103320";

    /**
     * CODE_100103308 through CODE_100103316 are, in order, getIndexedEventCode's results for codes
     * 0 to 8; they are declared in two places in this class.
     */
    public static final String CODE_100103308 = "100103308";
    public static final String CODE_100103309 = "100103309";

    public static final String CODE_100103310 = "100103310";

    public static final String CODE_100103311 = "100103311";

    public static final String CODE_1001 = "1001";

    public static final String CODE_100106005 = "100106005";

    public static final String CODE_100106006 = "100106006";

    public static final String CODE_100106007 = "100106007";

    public static final String CODE_100106008 = "100106008";

    public static final String CODE_001 = "001";

    public static final String CODE_100201001 = "100201001";

    public static final String CODE_100201002 = "100201002";

    public static final String CODE_100203001 = "100203001";

    public static final String CODE_100103312 = "100103312";

    public static final String CODE_100103313 = "100103313";

    public static final String CODE_100103314 = "100103314";

    public static final String CODE_100103315 = "100103315";

    public static final String CODE_100103316 = "100103316";

    public static final String CODE_100103317 = "100103317";

    public static final String CODE_100103318 = "100103318";

    public static final String CODE_100103319 = "100103319";

    public static final String CODE_04 = "04";

    public static final String CODE_100104001 = "100104001";

    public static final String CODE_100104002 = "100104002";

    public static final String CODE_100104003 = "100104003";

    public static final String CODE_100104004 = "100104004";

    public static final String CODE_100104005 = "100104005";


    public static final String CODE_100104006 = "100104006";

    public static final String CODE_100104007 = "100104007";

    public static final String CODE_05 = "05";

    public static final String CODE_100105001 = "100105001";

    public static final String CODE_100105002 = "100105002";

    public static final String CODE_100105003 = "100105003";

    public static final String CODE_100105004 = "100105004";

    public static final String CODE_06 = "06";

    public static final String CODE_100106001 = "100106001";

    public static final String CODE_100106002 = "100106002";

    public static final String CODE_100106003 = "100106003";

    public static final String CODE_100106004 = "100106004";

    public static final String CODE_01 = "01";

    public static final String CODE_02 = "02";

    /**
     * CODE_100102001 to CODE_100102003 are the defaults that getReportCode picks by Android API
     * level.
     */
    public static final String CODE_100102001 = "100102001";

    public static final String CODE_100102002 = "100102002";

    public static final String CODE_100102003 = "100102003";

    /**
     * getReportCode returns this for type 400, and CODE_100102006 below for type 301.
     */
    public static final String CODE_100102004 = "100102004";

    public static final String CODE_100102005 = "100102005";

    public static final String CODE_100102006 = "100102006";

    public static final String CODE_100102021 = "100102021";

    public static final String CODE_100102022 = "100102022";

    public static final String CODE_100102023 = "100102023";

    public static final String CODE_100102024 = "100102024";

    public static final String CODE_100102025 = "100102025";

    @Deprecated
    public static final String CODE_100102026 = "100102026";

    @Deprecated
    public static final String CODE_100102027 = "100102027";

    @Deprecated
    public static final String CODE_100102028 = "100102028";

    @Deprecated
    public static final String CODE_100102029 = "100102029";

    public static final String CODE_100102041 = "100102041";

    public static final String CODE_100102042 = "100102042";

    public static final String CODE_100102043 = "100102043";

    @Deprecated
    public static final String CODE_100102044 = "100102044";

    public static final String CODE_100102061 = "100102061";

    @Deprecated
    public static final String CODE_100102062 = "100102062";

    @Deprecated
    public static final String CODE_100102063 = "100102063";

    public static final String CODE_100102081 = "100102081";
}
