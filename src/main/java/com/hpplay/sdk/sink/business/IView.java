/*
 * Builds a ViewGroup for the given Context and returns it.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.view.ViewGroup;

public interface IView {
    ViewGroup makeView(Context context);
}
