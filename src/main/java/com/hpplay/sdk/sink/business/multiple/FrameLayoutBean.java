/*
 * Groups a key with a FrameLayout container and the Context it lives in.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.widget.FrameLayout;

public class FrameLayoutBean {
    public String key;
    public FrameLayout container;
    public Context context;
}
