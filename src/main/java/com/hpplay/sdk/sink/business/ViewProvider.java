/*
 * Single-method callback that builds a ViewGroup for the given Context.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.view.ViewGroup;

public interface ViewProvider {
    ViewGroup createView(Context context);
}
