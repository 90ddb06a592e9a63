/*
 * Callback for a banner view at an index gaining or losing focus.
 */
package com.youth.banner.listener;

import android.view.View;

/**
 * desc   : 焦点变化监听
 */
public interface OnBannerFocusChangeListener {
    public void onBannerFocusChange(View v, boolean hasFocus, int index);
}
