/*
 * Base layout for on-screen settings menus. It holds the menu ID constants shared with subclasses
 * and listeners, the URL and mirror setting-type flags, and sizes scaled through
 * Utils.getRelativeWidth. Its helpers animate a view from its current scale, alpha or x position
 * to a target through AnimationBuilder, by default over ANIMATION_TIME milliseconds. Subclasses
 * supply showing, dismissing, back-key handling, the setting type, the clarity list, the change
 * listener and release.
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

import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

import java.util.ArrayList;

/**
 * The menu IDs are all distinct ints, grouped as 1 to 7, 100 to 110, 200 to 202 and 300 to 303, so
 * a listener can tell each menu apart by its value alone.
 */
public abstract class AbsMenuController extends RelativeLayout {

    /** 清晰度 */
    public static final int MENU_RESOLUTION = 2;
    /** 清晰画质 */
    public static final int MENU_CLARITY_LIST = 109;
    /** 干扰描述 云端 */
    public static final int MENU_HARASS_CLOUD = 200;
    /** 干扰描述 本地化 */
    public static final int MENU_HARASS_LOCAL = 201;

    /** 播放引擎 */
    public static final int MENU_PLAYER_CHOOSE = 100;
    /** 播放速率 */
    public static final int MENU_PLAYER_RATE = 101;
    /** 播放反馈 */
    public static final int MENU_PLAYER_FEEDBACK = 202;
    /** 解码器 */
    public static final int MENU_PLAYER_DECODER = 102;
    /** 视频画面方式 */
    public static final int MENU_PLAYER_VIDEO_SURFACE = 103;
    /** 视频列表 */
    public static final int MENU_PLAYER_VIDEO_LIST = 104;
    /**视频播放器 **/
    public static final int MENU_VIDEO_PLAYER = 105;
    /**视频清晰度调节 **/
    public static final int MENU_PLAYER_VIDEO_RESOLUTION = 106;
    /**音轨**/
    public static final int MENU_AUDIO_TRACK = 107;
    /**字幕**/
    public static final int MENU_SUBTITLE_TRACK = 110;
    /**视频画面角度旋转 **/
    public static final int MENU_PLAYER_ANGLE_ROTATE = 108;
    /** 旋转屏幕， 横屏，竖屏 */
    public static final int MENU_MIRROR_MODEL = 1;
    /** 分辨率适配（包括：自适应，全屏铺满，全屏包裹） */
    public static final int MENU_MIRROR_RESET = 4;
    /** 视频裁剪 */
    public static final int MENU_MIRROR_VIDEO_CROP = 6;
    /** 帧率 */
    public static final int MENU_FRAME_RATE = 3;
    public static final int MENU_MIRROR_PIN = 5;
    /** 全屏包裹显示 */
    public static final int MENU_MIRROR_DISPLAY_FULL_WRAP_CONTENT = 7;

    /** MI上 缩放 */
    public static final int MENU_MI_SCALE = 300;
    /** MI上 设置 */
    public static final int MENU_MI_SETTING = 301;
    /** MI上 进度条显示 */
    public static final int MENU_MI_PROGRESS = 302;
    /** MI上 版本 */
    public static final int MENU_MI_VERSION = 303;

    /**
     * parseColor with a six-digit hex string yields an opaque color, with alpha 0xFF.
     */
    public static final int FOCUS_COLOR = Color.parseColor("#0084FF");

    /**
     * Both cell dimensions go through getRelativeWidth, so the height scales with the width factor
     * too.
     */
    protected static final int CELL_WIDTH = Utils.getRelativeWidth(422);
    protected static final int CELL_HEIGHT = Utils.getRelativeWidth(96);

    /** 设置类型：URL播放、镜像 */
    public static final int SETTING_URL = 0x01;
    /**
     * The two setting types are distinct single bits.
     */
    public static final int SETTING_MIRROR = 0x02;

    /**
     * In milliseconds; used by every helper except the transView overload that takes its own
     * aniTime.
     */
    protected final int ANIMATION_TIME = 400;

    protected final int SHADOW_WIDTH = Utils.getRelativeWidth(610);
    /**
     * The hidden x is negative, so a panel moved there sits left of the layout's left edge; the
     * shown x is a small positive inset.
     */
    protected final int mPanelHideX = 0 - Utils.getRelativeWidth(454);
    protected final int mPanelShowX = Utils.getRelativeWidth(63);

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
     * endX is applied to both axes, and each of the three animations starts from the view's
     * current value, so an interrupted animation resumes from where the view is.
     */
    protected void scaleView(View v, float endX, float endA) {
        AnimationBuilder.newInstance()
                .with(v)
                .scaleX(v.getScaleX(), endX)
                .setDuration(ANIMATION_TIME)
                .setInterpolator(new LinearInterpolator())
                .scaleY(v.getScaleY(), endX)
                .setDuration(ANIMATION_TIME)
                .setInterpolator(new LinearInterpolator())
                .alpha(v.getAlpha(), endA)
                .setDuration(ANIMATION_TIME)
                .start();
    }

    /**
     * The default overshoot tension of 0.8 moves the view slightly past endX before it settles.
     */
    protected void transView(View v, float endX) {
        transView(v, endX, new OvershootInterpolator(0.8f));
    }

    protected void transView(View v, float endX, Interpolator inter) {
        transView(v, endX, ANIMATION_TIME, inter);
    }

    /**
     * Starts from v.getX() rather than a fixed position, so a new move begun mid-animation
     * continues from where the view is.
     */
    protected void transView(View v, float endX, int aniTime, Interpolator inter) {
        AnimationBuilder.newInstance()
                .with(v)
                .transX(v.getX(), endX)
                .setDuration(aniTime)
                .setInterpolator(inter)
                .start();
    }

    protected void alphaView(View v, float endA) {
        AnimationBuilder.newInstance()
                .with(v)
                .alpha(v.getAlpha(), endA)
                .setDuration(ANIMATION_TIME)
                .start();
    }

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean dispatchKeyBack(KeyEvent event);

    public abstract void setSettingType(int settingType);

    public abstract void setClarityList(ArrayList<String> list);

    public abstract void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener);

    public abstract void release();

}
