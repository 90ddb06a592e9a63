/*
 * One-shot layout listener that records a view's measured size as the global screen size in Utils.
 * If asked, it also makes the current player view apply its display again.
 */
package com.hpplay.sdk.sink.business;

import android.view.View;
import android.view.ViewTreeObserver;

import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final BaseActivity activity;
    final View view;
    final boolean notifyPlayer;

    LayoutSizeListener(BaseActivity activity, View view, boolean notifyPlayer) {
        this.activity = activity;
        this.view = view;
        this.notifyPlayer = notifyPlayer;
    }

    @Override
    public void onGlobalLayout() {
        // Unregistering first makes this run only once; later layout passes leave the stored size
        // as it is.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // These static fields take the view's measured size, not the physical display size.
        Utils.SCREEN_WIDTH = width;
        Utils.SCREEN_HEIGHT = height;
        SinkLog.i("BaseActivity", "ViewTreeObserver SCREEN_WIDTH/SCREEN_HEIGHT = " + Utils.SCREEN_WIDTH + "/" + Utils.SCREEN_HEIGHT);
        if (notifyPlayer) {
            AbsPlayerView view = UILife.getInstance().getPlayerView();
            if (view != null) {
                // When asked to, the player view sets its display again so
                // it can adapt to the new size.
                view.setDisplay();
            }
        }
    }
}
