/*
 * Rotates the current video player's controller view to match the screen rotation, scales it down
 * for sideways angles, and fades it in once the given duration has passed. animateController walks
 * from UILife to PlayController, then to the player view and its controller, and stops at the
 * first null. It then turns the angle into a quadrant index for computeControllerTransform, whose
 * scale and x are applied.
 */
package com.hpplay.sdk.sink.custom.rotate.tcl;

import android.view.View;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

/**
 * 播控侧边栏动效
 */
@Deprecated
public class MediaControllerAnimation {
    private static final String TAG = "MediaControllerAnimation";

    // 动画显示/更新播控侧边栏（根据旋转角度调整位置与缩放）
    public void animateController(long duration, float rotation) {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) return;

        AbsPlayerView player = playController.getVideoMediaPlayer();
        if (player == null) return;

        AbsControllerView controller = player.getMediaController();
        if (controller == null) return;

        // 1. 标准化角度到 0~360 度
        double angle = ((int) rotation % 360 + 360) % 360;

        // 2. 计算变换参数（缩放、X坐标、Y坐标）
        double[] transform = computeControllerTransform(controller, (int) (angle / 90));

        // 3. 应用动画
        applyControllerTransform(controller, duration, rotation, transform[0], transform[1], transform[2]);
    }

    // 根据方向索引计算播控侧边栏的变换参数
    private double[] computeControllerTransform(View view, int orientationIndex) {
        double scale = 1.0, x = 0, y = 0;

        switch (orientationIndex) {
            case 0: // 0° 或 360°
                y = view.getY();
                break;
            case 1: // 90°
                // The scale SCREEN_HEIGHT / SCREEN_WIDTH lets a screen-wide controller fit the
                // height after a quarter turn; for a 1920x1080 screen it is 1080/1920 = 0.5625.
                // With a view height of 100, x = -(1920 - 56.25)/2 = -931.875, which moves it
                // left; 270° shifts right by the same amount.
                scale = (float) Utils.SCREEN_HEIGHT / Utils.SCREEN_WIDTH;
                // 左移：屏幕宽度 - View高度 × 缩放 / 2
                x = 0 - (Utils.SCREEN_WIDTH - view.getHeight() * scale) / 2.0;
                y = Utils.SCREEN_WIDTH - view.getY() * scale;
                break;
            case 2: // 180°
                y = view.getY();
                break;
            case 3: // 270°
                scale = (float) Utils.SCREEN_HEIGHT / Utils.SCREEN_WIDTH;
                // 右移：屏幕宽度 - View高度 × 缩放 / 2
                x = (Utils.SCREEN_WIDTH - view.getHeight() * scale) / 2.0;
                y = Utils.SCREEN_WIDTH - view.getY() * scale;
                break;
        }

        return new double[]{scale, x, y};
    }

    // 应用播控侧边栏变换动画
    private void applyControllerTransform(View view, long duration, double rotation,
                                          double scale, double x, double y) {
        if (view == null) return;
        view.clearAnimation();

        // Scale, x and rotation are set at once with alpha 0. Only alpha is animated, over 100 ms,
        // after a delay equal to duration.
        view.setScaleX((float) scale);
        view.setScaleY((float) scale);
        view.setX((float) x);
        view.setRotation((float) rotation);
        view.setAlpha(0);

        AnimationBuilder.newInstance()
                .with(view)
                .alpha(view.getAlpha(), 1)
                .setDuration(100)
                .setDelay((int) duration)
                .start();
    }
}
