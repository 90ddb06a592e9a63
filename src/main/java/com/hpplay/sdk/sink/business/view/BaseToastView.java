/*
 * Base for toast-like overlays that fade out and remove themselves from their parent. mRunnable
 * calls dismiss, so posting it on mHandler, which runs on the main looper, schedules an automatic
 * dismissal that dismiss and detaching both cancel.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;

public abstract class BaseToastView extends RelativeLayout {

    public LBHandler mHandler = new LBHandler(Looper.getMainLooper(), TAG);
    public static final long SHOW_INTERVAL = 2000;
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private static final String TAG = "TIP_BaseToastView";

    public BaseToastView(Context context) {
        super(context);
    }

    /**
     * Cancels any pending auto-dismiss so it cannot run again, and fades out only while attached
     * to a parent.
     */
    public void dismiss() {
        SinkLog.i(TAG, "dismiss");
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (getParent() != null) {
            animateDismiss();
        }
    }

    /**
     * Both end and cancel remove the view, so an interrupted fade still detaches it.
     */
    private void animateDismiss() {
        animate().alpha(0).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                removeSelf();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                removeSelf();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        }).start();
    }

    /**
     * Does nothing once detached, so repeated calls have no effect.
     */
    final void removeSelf() {
        if (getParent() == null) {
            return;
        }
        try {
            ((ViewGroup) getParent()).removeView(this);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
