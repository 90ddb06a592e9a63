/*
 * Single-method callback interface whose onDestroy takes no arguments and returns nothing.
 */
package com.hpplay.sdk.sink.business.view;

// 移除界面后的监听
public interface ViewDestroyListener {

    public void onDestroy();

}
