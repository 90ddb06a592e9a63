/*
 * Places the shared logo view at a screen corner that matches the rotation, rotates it, fades it
 * in after a delay and fades it out three seconds later. showLogo reduces the angle to a quadrant,
 * and computeLogoPosition turns that quadrant into x and y. applyLogoTransform then sets the pose
 * at once and runs both fades. Orientation mode 2 takes its own path with different margins, then
 * slides the point to the opposite end of the same edge.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.view.View;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

/**
 * logo动效
 */
@Deprecated
public class LogoAnimation {
    private static final String TAG = "LogoAnimation";

    // 显示 Logo（带动画效果）
    public void showLogo(long duration, float rotation, int videoOrientation) {
        View logoView = UILife.getInstance().getLogoView();
        if (logoView == null) return;

        // 模式 2：使用另一套定位逻辑
        if (videoOrientation == 2) {
            showLogoAtRotation(logoView, duration, rotation);
            return;
        }

        // 规范化旋转角度（0-90-180-270）
        double angle = ((int) rotation % 360 + 360) % 360;
        int quadrant = (int) (angle / 90); // 0,1,2,3 象限

        // 计算位置
        int distance = Utils.getRelativeWidth(39);
        int offset = Utils.getRelativeWidth(25);
        double[] pos = computeLogoPosition(logoView, quadrant, distance, offset);
        double x = pos[0];
        double y = pos[1];

        // 应用动画
        applyLogoTransform(logoView, duration, rotation, 1.0f, 1.0f, x, y);
    }

    // 当前为空实现
    public void resetLogo(long duration, float rotation, int mode) {
    }

    // 模式 2 下的 Logo 显示逻辑
    private void showLogoAtRotation(View logoView, long duration, float rotation) {
        int orientation = ((int) rotation % 360 + 360) % 360 / 90;
        int margin = Utils.getRelativeWidth(30);
        int offset = Utils.getRelativeWidth(20);

        double[] pos = computeLogoPosition(logoView, orientation, margin, offset);
        double x = pos[0];
        double y = pos[1];

        // 根据象限调整坐标
        switch (orientation) {
            case 0: // 0°
                x += Utils.SCREEN_WIDTH - margin * 2 - logoView.getWidth();
                break;
            case 1: // 90°
                y += Utils.SCREEN_HEIGHT - margin * 2 - logoView.getWidth();
                break;
            case 2: // 180°
                x -= Utils.SCREEN_WIDTH - margin * 2 - logoView.getWidth();
                break;
            case 3: // 270°
                y -= Utils.SCREEN_HEIGHT - margin * 2 - logoView.getWidth();
                break;
        }

        applyLogoTransform(logoView, duration, rotation, 1.0f, 1.0f, x, y);
    }

    // 计算 Logo 位置
    private double[] computeLogoPosition(View view, int orientation, int startValue, int gap) {
        double x = 0, y = 0;

        switch (orientation) {
            case 0: // 0°
                x = startValue + (0 * view.getHeight() / 2.0);
                y = gap;
                break;

            case 1: // 90°
                x = Utils.SCREEN_WIDTH - view.getWidth()
                        - (gap - (view.getWidth() - view.getHeight()) / 2.0f)
                        + (0 * view.getHeight() / 2.0);
                y = startValue + 1 * (view.getWidth() - view.getHeight()) / 2.0f;
                break;

            case 2: // 180°
                x = Utils.SCREEN_WIDTH - startValue - 1 * (double) view.getWidth();
                y = Utils.SCREEN_HEIGHT - gap - 1 * (double) view.getHeight();
                break;

            case 3: // 270°
                x = gap - (view.getWidth() - view.getHeight()) / 2.0f;
                y = Utils.SCREEN_HEIGHT - view.getHeight() - startValue
                        - (view.getWidth() - view.getHeight()) / 2.0f
                        + (0 * view.getHeight() / 2.0);
                break;
        }

        return new double[]{x, y};
    }

    // 应用 Logo 动画
    private void applyLogoTransform(View view, long delay, double rotation,
                                    double scaleX, double scaleY, double x, double y) {
        if (view == null) return;

        // Alpha is zeroed before the view moves so the jump to the new pose is not seen. The 100
        // ms fade-in then waits for delay.
        view.clearAnimation();
        view.setAlpha(0f);
        view.setScaleX((float) scaleX);
        view.setScaleY((float) scaleY);
        view.setX((float) x);
        view.setY((float) y);
        view.setRotation((float) rotation);

        // 淡入动画
        AnimationBuilder.newInstance()
                .with(view)
                .alpha(view.getAlpha(), 1)
                .setDuration(100)
                .setDelay((int) delay)
                .start();

        // 3秒后淡出
        fadeOutLogo(view, delay);
    }

    // 3秒后淡出 View
    private void fadeOutLogo(View view, long delay) {
        if (view != null) {
            // The fade-out starts delay + 3000 ms after the call, so a delay of 500 hides the logo
            // from 3500 ms on.
            view.animate()
                    .alpha(0f)
                    .setStartDelay(delay + 3000)
                    .start();
        }
    }
}
