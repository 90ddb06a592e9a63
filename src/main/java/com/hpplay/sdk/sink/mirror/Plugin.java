/*
 * Holds six distinct integer plugin codes, valued 1 through 6, for the mirroring implementations.
 */
package com.hpplay.sdk.sink.mirror;

public class Plugin {
    public final static int MIRROR_YIM = 1;
    public final static int MIRROR_DING = 2;
    public final static int MIRROR_ZEGO = 3;
    public final static int MIRROR_NE = 4;
    public final static int MIRROR_TENCENT = 5;
    public static final int MIRROR_LERTC_P2P = 6;
}
