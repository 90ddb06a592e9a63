package com.hpplay.happyplay.awxm.api;

@SuppressWarnings("ALL")
public final class R {
    /**
     * Prevents instantiation
     */
    private R() {
    }
}
