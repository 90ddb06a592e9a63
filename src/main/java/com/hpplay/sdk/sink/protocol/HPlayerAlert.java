package com.hpplay.sdk.sink.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows the user a fault of the SDK, from any thread; HPLAYER_CONTACT_CUSTOMER_SERVICE adds the
 * advice to contact customer service.
 */
final class HPlayerAlert {
    static final int HPLAYER_CONTACT_CUSTOMER_SERVICE = 1;

    void alert(final Context context, String message, int type) {
        final String text = type == HPLAYER_CONTACT_CUSTOMER_SERVICE ? message + "，请联系客服" : message;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
