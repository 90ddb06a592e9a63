package com.hpplay.happyplay.awxm.api;

/**
 * the stub id for R class
 */
public final class R {
    private R() {
    }

    /**
     * the stub id for R.string
     */
    public static final class string {
        public static final int app_name = 0x7f0c001b;

        private string() {
        }
    }
}
