/*
 * Base for short-lived overlay views that fade out when dismissed. It owns a main-thread handler
 * and a hide task that subclasses schedule. Any pending hide task is cancelled on dismiss and when
 * the view leaves its window, so none runs against a detached view.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

public abstract class BaseToastView extends RelativeLayout {
    public static final long DURATION_SHORT = 2000;
    private static final String TAG = "TIP_BaseToastView";
    public LBHandler handler;
    /**
     * Delayed task that subclasses post on handler. Both dismiss and onDetachedFromWindow remove
     * it.
     */
    public Runnable hideRunnable;

    public BaseToastView(Context context) {
        super(context);
        this.handler = new LBHandler(Looper.getMainLooper(), TAG);
        this.hideRunnable = new DismissRunnable(this);
    }

    /**
     * The pending hide task is cancelled before the fade, so it cannot start a second one later.
     * The fade only runs while the view still has a parent.
     */
    public void dismiss() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.hideRunnable);
        }
        if (getParent() != null) {
            animateOut();
        }
    }

    private void animateOut() {
        animate().alpha(0.0f).setListener(new FadeOutListener(this)).start();
    }

    final void removeFromParent() {
        if (getParent() != null) {
            try {
                ((ViewGroup) getParent()).removeView(this);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.handler != null) {
            this.handler.removeCallbacks(this.hideRunnable);
        }
    }
}
