package com.hpplay.sdk.sink.ad;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Ad control handed to an outside player: it configures where and for which cast the ads show,
 * loads them, and passes them the remote keys.
 */
public interface IADControl {
    void config(String key, Context context, RelativeLayout container);

    void setADStatusCallback(IADStatusCallback statusCallback);

    void loadAD();

    boolean handleKeyEvent(KeyEvent event);

    void release();
}
