/*
 * Wraps the Context calls that send broadcasts and start activities, so a failure is logged
 * instead of thrown to the caller. A plain broadcast that fails is retried once with a
 * package-qualified action. A failed activity start or ordered broadcast is only logged.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class ComponentTrigger {
    private static final String TAG = "ComponentTrigger";

    /**
     * 发送单一普通的广播
     *
     * @param context
     * @param intent
     */
    public static void sendBroadcast(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            SinkLog.w(TAG, "sendBroadCast failed ", e);
            sendBroadCastWithPackageName(context, intent);
        } catch (Throwable e) {
            SinkLog.w(TAG, "sendBroadCast failed ", e);
            sendBroadCastWithPackageName(context, intent);
        }
    }

    private static void sendBroadCastWithPackageName(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            // The retry builds a new intent that carries only the action, prefixed with the
            // package name: package "a.b" and action "X" give "a.b.X". The original intent's
            // extras, data and component are not carried over.
            Intent sendIntent = new Intent(context.getPackageName() + "." + action);
            context.sendBroadcast(sendIntent);
        } catch (Exception e) {
            SinkLog.w(TAG, "sendBroadCastWithPackageName failed", e);
        } catch (Throwable throwable) {
            SinkLog.w(TAG, "sendBroadCastWithPackageName failed", throwable);
        }
    }

    /**
     * 拉起某个页面
     *
     * @param context
     * @param intent
     */
    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            try {
                // getComponent() returns null for implicit intents, so building this message can
                // itself throw. The nested catch keeps that failure from escaping.
                SinkLog.w(TAG, "no crash, startActivity " + intent.getComponent().getClassName() + " failed");
            } catch (Exception e1) {
                SinkLog.w(TAG, e1);
            }
        } catch (Throwable e) {
            SinkLog.w(TAG, e);
            try {
                SinkLog.w(TAG, "no crash, startActivity " + intent.getComponent().getClassName() + " failed");
            } catch (Exception e1) {
                SinkLog.w(TAG, e1);
            }
        }
    }

    /**
     * 发送有序广播
     *
     * @param context
     * @param intent
     */
    public static void sendOrderBroadcast(Context context, Intent intent) {
        SinkLog.w(TAG, "sendOrderedBroadcast intent: " + intent);
        try {
            // A null permission lets any receiver get the broadcast. This call catches only
            // Exceptions, not Errors.
            context.sendOrderedBroadcast(intent, null);
        } catch (Exception e) {
            SinkLog.w(TAG, "sendOrderedBroadcast failed ", e);
        }
    }


}
