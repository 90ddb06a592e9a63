package com.hpplay.sdk.sink.ad;

/**
 * What an outside player hears about one ad: its type (1000 main, 1001 sub, -1 none), its position
 * (1 front patch, 2 pause, 3 back) and, for a back ad, how it was closed.
 */
public class ADBean {
    public int adType;
    public int adPos;
    public int dismiss;

    public ADBean(int adType) {
        this.adType = adType;
    }

    @Override
    public String toString() {
        return "ADBean{adType=" + adType + ", adPos=" + adPos + ", dismiss=" + dismiss + '}';
    }
}
