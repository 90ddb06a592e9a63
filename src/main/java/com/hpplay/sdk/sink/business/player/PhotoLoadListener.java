/*
 * Callbacks a photo load uses to report success or failure.
 */
package com.hpplay.sdk.sink.business.player;

/**
 * 图片加载成功或失败的回调
 */
public interface PhotoLoadListener {

    void onLoadSuccess();

    void onLoadFailed();

}
