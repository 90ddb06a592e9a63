/*
 * Rotates the shared loading view to a given angle in one linear property animation, shrinking it
 * to 0.8 when the angle lands on a sideways quadrant.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.view.View;
import android.view.animation.LinearInterpolator;

import com.hpplay.sdk.sink.business.UILife;

/**
 * 加载动画（loading 旋转缩放）
 */
public class LoadingAnimation {
    private static final String TAG = "LoadingAnimation";

    // 动画显示/更新加载动画（旋转 + 缩放）
    public void animateLoading(long duration, float rotation) {
        View loadingView = UILife.getInstance().getLoadingView();
        if (loadingView == null) return;

        // 1. 标准化角度
        double angle = ((int) rotation % 360 + 360) % 360;

        // 2. 计算缩放比例
        float scale = getLoadingScale(loadingView, (int) (angle / 90));

        // 3. 应用动画（旋转 + 缩放）
        applyLoadingAnimation(loadingView, duration, rotation, scale);
    }

    // 应用加载动画的旋转和缩放
    private void applyLoadingAnimation(View view, long duration, float rotation, float scale) {
        if (view == null) return;
        view.clearAnimation();
        view.animate()
                .rotation(rotation)
                .scaleX(scale)
                .scaleY(scale)
                .setDuration(duration)
                .setInterpolator(new LinearInterpolator())
                .start();
    }

    // 根据方向索引返回对应的缩放比例
    private float getLoadingScale(View view, int orientationIndex) {
        // Indexes 1 and 3 are the sideways cases, so rotation 90 or -90 gives 0.8 and 0 or 180
        // gives 1.0.
        switch (orientationIndex) {
            case 0: return 1.0f;
            case 1: return 0.8f;
            case 2: return 1.0f;
            case 3: return 0.8f;
            default: return 1.0f;
        }
    }
}
