/*
 * Defines a block of int action codes, most of them built by adding a small offset to an earlier
 * constant, so changing one base value moves every constant chained after it; the deprecated
 * entries still hold their slots in the sequence.
 */
package com.hpplay.sdk.sink.api;

/**
 * SDK调用接口保留函数
 */
public class Action {
    /**
     * 开放使用，避免和保留字段重合。该保留字段已被占用。
     */
    @Deprecated
    public static final int LBEO_ACTION_2 = 24578;
    /**
     * 24577 is 0x6001; the deprecated LBEO_ACTION_2 above holds the next value, 24578, which IAPI
     * also uses for ACTION_EXIT_CAST_PLAYER.
     */
    public static final int LEBO_ACTION_1 = 24577;
    public static final int LEBO_ACTION_3 = LEBO_ACTION_1 + 2;
    /**
     * 开放使用，避免和保留字段重合。该保留字段已被占用。
     */
    @Deprecated
    public static final int LEBO_ACTION_4 = LEBO_ACTION_3 + 1;
    public static final int LEBO_ACTION_5 = LEBO_ACTION_3 + 2;
    public static final int LEBO_ACTION_6 = LEBO_ACTION_5 + 1;
    public static final int LEBO_ACTION_7 = LEBO_ACTION_5 + 2;
    public static final int LEBO_ACTION_8 = LEBO_ACTION_7 + 1;
    public static final int LEBO_ACTION_9 = LEBO_ACTION_7 + 2;
    /**
     * Skips ahead by 7: LEBO_ACTION_9 is 24585, so this is 24592, and 24586 to 24591 stay
     * unassigned.
     */
    public static final int LEBO_ACTION_10 = LEBO_ACTION_9 + 7;
    public static final int LEBO_ACTION_11 = LEBO_ACTION_10 + 1;
    public static final int LEBO_ACTION_12 = LEBO_ACTION_10 + 2;
    public static final int LEBO_ACTION_13 = LEBO_ACTION_10 + 3;
    public static final int LEBO_ACTION_14 = LEBO_ACTION_13 + 1;
    /**
     * 开放使用，避免和保留字段重合。该保留字段已被占用。
     */
    @Deprecated
    public static final int LEBO_ACTION_15 = LEBO_ACTION_14 + 1;
    public static final int LEBO_ACTION_16 = LEBO_ACTION_14 + 2;
    public static final int LEBO_ACTION_17 = LEBO_ACTION_16 + 1;
    public static final int LEBO_ACTION_18 = LEBO_ACTION_16 + 2;
    public static final int LEBO_ACTION_19 = LEBO_ACTION_16 + 3;
    /**
     * A literal, not an offset: 24608 leaves another gap after LEBO_ACTION_19, which is 24601.
     */
    public static final int LEBO_ACTION_20 = 24608;
    public static final int LEBO_ACTION_21 = LEBO_ACTION_20 + 1;
    public static final int LEBO_ACTION_22 = LEBO_ACTION_20 + 2;
    public static final int LEBO_ACTION_23 = LEBO_ACTION_20 + 3;
    public static final int LEBO_ACTION_24 = LEBO_ACTION_23 + 1;
    public static final int LEBO_ACTION_25 = LEBO_ACTION_23 + 2;
    public static final int LEBO_ACTION_26 = LEBO_ACTION_23 + 3;
    public static final int LEBO_ACTION_27 = LEBO_ACTION_26 + 1;
}
