/*
 * Delivers each lag report through onLag as a CastLag of type, level, delay and sender IP, and
 * toString prints all four for logging.
 */
package com.hpplay.sdk.sink.feature;

/**
 * Mirror lag reports.
 */
public interface ICastLagCallback {
    void onLag(CastLag castLag);

    class CastLag {
        public int type;
        public int level;
        public long delay;
        public String sourceIp;

        @Override
        public String toString() {
            return "CastLag{type=" + type + ", level=" + level + ", delay=" + delay + ", sourceIp='" + sourceIp + "'}";
        }
    }
}
