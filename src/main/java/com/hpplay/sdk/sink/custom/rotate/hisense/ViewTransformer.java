package com.hpplay.sdk.sink.custom.rotate.hisense;

import android.view.View;

/**
 * Rotates and scales the surface view of the Hisense rotating screen, and keeps the scale last
 * applied so that later scaling can build on it.
 */
class ViewTransformer {
    private static final long DURATION = 500;
    private static double scaleX = 1;
    private static double scaleY = 1;

    static double getScaleX() {
        return scaleX;
    }

    static double getScaleY() {
        return scaleY;
    }

    /**
     * Animated.
     */
    static void transform(View view, double angle, double sx, double sy) {
        transform(view, angle, sx, sy, true);
    }

    static void transform(View view, double angle, double sx, double sy, boolean animation) {
        scaleX = sx;
        scaleY = sy;
        if (view == null) {
            return;
        }
        if (animation) {
            view.animate().rotation((float) angle).scaleX((float) sx).scaleY((float) sy).setDuration(DURATION).start();
        } else {
            view.setRotation((float) angle);
            view.setScaleX((float) sx);
            view.setScaleY((float) sy);
        }
    }
}
