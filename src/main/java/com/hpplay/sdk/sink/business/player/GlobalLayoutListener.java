/*
 * Recomputes MirrorVideoView geometry on global layout only when the view size differs from the
 * size last recorded on the owner; the new size is stored first, so repeated passes at one size do
 * nothing.
 */
package com.hpplay.sdk.sink.business.player;

import android.view.ViewTreeObserver;

class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final MirrorVideoView owner;

    GlobalLayoutListener(MirrorVideoView owner) {
        this.owner = owner;
    }

    @Override
    public void onGlobalLayout() {
        int width = owner.getWidth();
        int height = owner.getHeight();
        if (width != owner.lastWidth || height != owner.lastHeight) {
            owner.lastWidth = width;
            owner.lastHeight = height;
            owner.calculateSize();
        }
    }
}
