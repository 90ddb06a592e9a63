/*
 * Abstract RelativeLayout base for the player's menu panels, holding shared integer codes, sizes
 * scaled to the screen, and animation helpers that subclasses call. Every helper builds a one-shot
 * AnimationBuilder chain that starts from the view's current scale, alpha or x. Because of that, a
 * new animation started on a moving view carries on from where the view is rather than jumping.
 * Subclasses supply the visibility, state, listener and key handling through the abstract methods.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.view.PlayerMenuListener;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

public abstract class AbsMenuController extends RelativeLayout {
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;

    public static final int ACTION_100 = 100;
    public static final int ACTION_101 = 101;
    public static final int ACTION_102 = 102;
    public static final int ACTION_103 = 103;
    public static final int ACTION_104 = 104;
    public static final int ACTION_105 = 105;
    public static final int ACTION_106 = 106;
    public static final int ACTION_107 = 107;
    public static final int ACTION_108 = 108;

    public static final int EVENT_200 = 200;
    public static final int EVENT_201 = 201;
    public static final int EVENT_202 = 202;

    public static final int STATE_300 = 300;
    public static final int STATE_301 = 301;
    public static final int STATE_302 = 302;
    public static final int STATE_303 = 303;

    /**
     * Duration in milliseconds used by every helper except animateX, which takes its duration from
     * the caller.
     */
    protected final int ANIM_DURATION = 400;
    /**
     * Sizes are design-unit widths passed through Utils.getRelativeWidth, so they follow the
     * screen width. MENU_WIDTH and ITEM_HEIGHT are static and computed once when the class loads;
     * the others are computed per instance.
     */
    protected static final int MENU_WIDTH = Utils.getRelativeWidth(422);
    protected static final int ITEM_HEIGHT = Utils.getRelativeWidth(96);
    protected final int MENU_HEIGHT = Utils.getRelativeWidth(610);
    /**
     * Negated scaled width of 454, giving a negative coordinate.
     */
    protected final int HIDDEN_OFFSET = 0 - Utils.getRelativeWidth(454);
    //背景高亮的颜色
    public static final int HIGHLIGHT_COLOR = Color.parseColor("#0084FF");
    protected final int MARGIN_TOP = Utils.getRelativeWidth(63);

    public AbsMenuController(Context context) {
        super(context);
    }

    public AbsMenuController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsMenuController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param shrink 缩小的倍数，传0，1等
     * @param alpha  要求透明传0，否则为1
     */
    protected void animateScaleAlpha(View view, float shrink, float alpha) {
        // Scale X and Y both run linearly from their current values to shrink over 400 ms, and
        // alpha runs alongside with the builder's default interpolator. For example, shrink 0 with
        // alpha 0 collapses and hides the view; shrink 1 with alpha 1 restores it.
        AnimationBuilder.create().target(view)
                .scaleX(view.getScaleX(), shrink).duration(ANIM_DURATION).interpolator(new LinearInterpolator())
                .scaleY(view.getScaleY(), shrink).duration(ANIM_DURATION).interpolator(new LinearInterpolator())
                .alpha(view.getAlpha(), alpha).duration(ANIM_DURATION)
                .start();
    }

    /**
     * 带回弹动画
     *
     * @param scale  目标X坐标
     */
    protected void animateScale(View view, float scale) {
        // Despite the name, this moves the view's x to the given position. The overshoot tension
        // of 0.8 makes the view pass the target slightly and then settle back.
        animateXWithInterpolator(view, scale, new OvershootInterpolator(0.8f));
    }

    protected void animateXWithInterpolator(View view, float x, Interpolator interpolator) {
        animateX(view, x, ANIM_DURATION, interpolator);
    }

    /**
     * Every x movement in this class ends here, animating from the view's current x to the target.
     */
    protected void animateX(View view, float x, int duration, Interpolator interpolator) {
        AnimationBuilder.create().target(view).x(view.getX(), x).duration(duration).interpolator(interpolator).start();
    }

    /**
     * Only alpha changes here; scale and position are left as they are.
     */
    protected void fadeAlpha(View view, float alpha) {
        AnimationBuilder.create().target(view).alpha(view.getAlpha(), alpha).duration(ANIM_DURATION).start();
    }

    public abstract void hideAll();

    public abstract void setMenuEntity(PlayerMenuListener listener);

    public abstract void setMenuState(int state);

    public abstract boolean handleKey(KeyEvent event);

    public abstract void show();

    public abstract void dismiss();
}
