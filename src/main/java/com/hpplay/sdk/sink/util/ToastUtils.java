package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Field;

/**
 * 通过反射把 Toast 内部 mTN 的 mHandler 替换为 SafeHandler
 */
public class ToastUtils {

    private static final String TAG = "ToastUtils";
    private static Field mTNField;
    private static Field mHandlerField;

    static  {
        // The fields are looked up once; if either is missing they stay null and hook fails
        // silently.
        try {
            mTNField = Toast.class.getDeclaredField("mTN");
            mTNField.setAccessible(true);
            mHandlerField = mTNField.getType().getDeclaredField("mHandler");
            mHandlerField.setAccessible(true);
        } catch (Exception e) {

        }
    }

    public static void hook(Toast toast) {
        try {
            Object mTN = mTNField.get(toast);
            Handler handler = (Handler)mHandlerField.get(mTN);
            // Replaces the toast's internal handler with a SafeHandler wrapping the original.
            mHandlerField.set(mTN, new SafeHandler(handler));
            SinkLog.i(TAG, "hookToast");
        } catch (Exception e) {
        }
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        final Toast toast = Toast.makeText(context, text, duration);
        // Must run before show() so the replaced handler is in place when the toast posts to it.
        hook(toast);
        toast.show();
    }
}
