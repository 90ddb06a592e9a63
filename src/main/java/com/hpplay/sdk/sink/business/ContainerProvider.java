/*
 * Supplies the ViewGroup, built from a given Context, that a caller uses as its container.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.view.ViewGroup;

public interface ContainerProvider {
    ViewGroup createContainer(Context context);
}
