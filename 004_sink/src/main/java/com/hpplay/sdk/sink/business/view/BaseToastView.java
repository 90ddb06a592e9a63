/*
 * Base for toast-style views that share a delayed-dismiss task and a fade-out: dismiss cancels the
 * pending dismissTask and, only while the view has a parent, animates alpha to 0 with a listener
 * that is given this view. removeFromParent detaches the view and logs any exception instead of
 * throwing.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 弹窗的基类，处理了一些相同的事件
 */
public abstract class BaseToastView extends RelativeLayout {
    private static final String TAG = "TIP_"
            + BaseToastView.class.getSimpleName();

    public static final long DISMISS_DELAY = 2000;

    public Handler handler = new Handler();

    /**
     * The task holds this view, so removing it both on dismiss and on detach keeps a queued run
     * from acting on a view that is already gone.
     */
    public Runnable dismissTask = new ToastDismissRunnable(this);

    public BaseToastView(Context context) {
        super(context);
    }

    /**
     * 隐藏当前弹窗，通过FadeOut(淡出)的动画，并从父布局中移除
     */
    public void dismiss() {
        if (handler != null) {
            handler.removeCallbacks(dismissTask);
        }
        // Without a parent there is nothing to fade out or remove, so the call only cancels the
        // task.
        if (getParent() != null) {
            fadeOut();
        }
    }

    private void fadeOut() {
        animate().alpha(0)
                .setListener(new ToastAnimatorListener(this))
                .start();
    }

    final void removeFromParent() {
        if (getParent() != null) {
            try {
                ((ViewGroup) getParent()).removeView(BaseToastView.this);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.removeCallbacks(dismissTask);
        }
    }
}
