/*
 * Builds and drives a right-hand zoom overlay for mirrored video: a translucent mask holding a
 * CaliperView ruler, a small lock icon and a lock hint, plus a centred big lock icon, a bubble tip
 * placed beside the ruler and, on the first portrait showing, a top notice with a lock bubble.
 * showScaleTip reads the screen orientation into isLandscape and decides which parts are visible.
 * handleKeyEvent then uses that flag to route remote keys: it moves scaleLevel between 0 and 15,
 * pushes it to the ruler and, through levelToScale, to the player view, and toggles the lock state
 * kept in the small icon's tag. Timed hiding runs through handler messages that scheduleDismiss
 * queues and cancelDismiss removes, and lock changes are reported to the Session rotate-lock
 * callback.
 */
package com.hpplay.sdk.sink.custom.hisense;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

// 视图基类：管理镜像调节UI提示逻辑
@TargetApi(11)
public class ScaleTipView extends RelativeLayout {
    private static final String LOG_TAG = "ScaleTipView";
    private final String iosTip = "由于IOS系统原因，导致在\"照片\"应用竖屏镜像投屏\n时不能全屏显示，你可以手动调节镜像画面至全屏\n显示，以达到最佳的观看效果。";
    private final String upDownTip = "上下键调节画面大小";
    private final String okLockTip = "按OK键锁定屏幕";
    private final String okKeyTip = "按OK键";
    private final String lockScreenTip = "锁定屏幕";
    private final String unlockTip = "解除锁定";
    /**
     * After scheduleDismiss, MSG_HIDE_TIP is delivered at 2 s and MSG_DISMISS_UI at 5 s, both to
     * the callback given to handler.
     */
    private static final int DISMISS_DELAY_MS = 5000;
    private static final int HIDE_DELAY_MS = 2000;
    private static final int MSG_DISMISS_UI = 1;
    private static final int MSG_HIDE_TIP = 2;
    private static final int MSG_SHOW_TIP = 3;
    private Context context;
    private RelativeLayout topTipLayout;
    CaliperView caliperView;
    TextView tipText;
    View anchorView;
    private RelativeLayout maskLayout;
    private ImageView lockIcon;
    private ImageView bigLockIcon;
    private AlphaAnimation fadeAnimation;
    String bubbleBgName;
    /**
     * The current zoom step, kept within 0..15 by the key handling; levelToScale maps it to a
     * factor from 1.0 to 4.0.
     */
    private int scaleLevel = 0;
    /**
     * Set only in showScaleTip and read by handleKeyEvent, so key routing follows the orientation
     * seen at the last showScaleTip call.
     */
    private boolean isLandscape = false;
    /**
     * Set by an OK press and cleared by dismissMarkView; while it is true, a landscape
     * showScaleTip leaves the mask visible.
     */
    private boolean okPressed = false;
    /**
     * Starts as the stored first-tip flag; while it is true, OK presses and showScaleTip leave the
     * tips up and the bg2 bubble is used.
     */
    boolean isFirstPortraitShowTip;
    /**
     * Bound to the main looper, so the delayed hide messages run on the UI thread.
     */
    private LBHandler handler = new LBHandler(Looper.getMainLooper(), LOG_TAG, new ScaleTipHandlerCallback(this));
    private AbsPlayerView playerView;
    private Drawable smallLockOnDrawable;
    private Drawable smallLockOffDrawable;
    private Drawable bigLockOnDrawable;
    private Drawable bigLockOffDrawable;
    private TextView lockTipText;
    private TextView lockHintText;

    public ScaleTipView(Context context) {
        super(context);
        this.context = context;
        // Read once here; afterwards it is refreshed only in the landscape branch of showScaleTip.
        isFirstPortraitShowTip = PreferenceStore.isHisenseScaleTip();
        fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
        // The big lock fades from opaque to transparent over 4 s and stays transparent afterwards;
        // the OK path clears the animation and restores alpha before replaying it.
        fadeAnimation.setDuration(4000);
        fadeAnimation.setFillAfter(true);
        loadLockIcons();
        initViews();

        PlayController playController = UISession.getInstance().getPlayController();
        if (playController != null) {
            playerView = playController.getPlayerView();
        }
        // This runs after initViews because it reads the small lock icon's tag, which starts at 1.
        notifyLockState();
    }

    private void loadLockIcons() {
        smallLockOnDrawable = Resource.getDrawable("hisense_small_lock_on");
        smallLockOffDrawable = Resource.getDrawable("hisense_small_lock_off");
        bigLockOnDrawable = Resource.getDrawable("hisense_big_lock_on");
        bigLockOffDrawable = Resource.getDrawable("hisense_big_lock_off");
    }

    private void initViews() {
        SinkLog.I(LOG_TAG, "init");
        // 初始化画面调节UI阴影区域
        maskLayout = new RelativeLayout(context);
        // The mask spans 47.8% of the screen width on the right at full height; for a 1920 px wide
        // screen that is (int) 917.76 = 917 px.
        LayoutParams params = new LayoutParams((int) (0.478 * Utils.getScreenWidth(context)), LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        Bitmap maskBgBitmap = Resource.getBitmap("hisense_bg_mask");
        Utils.setBackgroundDrawable(maskLayout, maskBgBitmap);
        addView(maskLayout, params);

        // 提示文本定位用的锚点视图
        anchorView = new View(this.context);
        // A one-pixel anchor with the same right margin as the ruler; tip bubbles take their x
        // from it and end 60 relative units to its left.
        LayoutParams params1 = new LayoutParams(1, 1);
        params1.addRule(ALIGN_PARENT_RIGHT);
        params1.rightMargin = Utils.getRelativeWidth(51);
        addView(anchorView, params1);

        // 初始化画面调节UI标尺控件
        caliperView = new CaliperView(context);
        // The ruler needs an id so updateLockIconLayout can place the lock icon BELOW it.
        caliperView.setId(Utils.generateViewId());
        LayoutParams params2 = new LayoutParams(Utils.getRelativeWidth(95), Utils.getRelativeWidth(566));
        params2.addRule(ALIGN_PARENT_RIGHT);
        params2.addRule(CENTER_VERTICAL);
        params2.rightMargin = Utils.getRelativeWidth(51);
        maskLayout.addView(caliperView, params2);

        lockIcon = new ImageView(context);
        lockIcon.setId(Utils.generateViewId());
        // Tag 1 goes with the 'on' lock drawables and 0 with the 'off' ones; the OK key flips it
        // and notifyLockState reports it.
        lockIcon.setTag(1);
        Utils.setBackgroundDrawable(lockIcon, smallLockOnDrawable);
        // Added without layout params; updateLockIconLayout sets them for the current orientation.
        maskLayout.addView(lockIcon);

        // 底部锁定屏幕提示文本
        lockHintText = new TextView(context);
        lockHintText.setId(Utils.generateViewId());
        lockHintText.setTextColor(Color.parseColor("#F1F1F1"));
        lockHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(34));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.bottomMargin = Utils.getRelativeWidth(50);
        layoutParams.rightMargin = Utils.getRelativeWidth(40);
        lockHintText.setText("按OK键 ");
        // The lock bitmap is inserted as an image span between the two text parts.
        lockHintText.append(buildLockSpan());
        lockHintText.append(" 锁定屏幕");
        maskLayout.addView(lockHintText, layoutParams);

        // 大锁图标控件（中间显示用）
        bigLockIcon = new ImageView(context);
        Utils.setBackgroundDrawable(bigLockIcon, bigLockOnDrawable);
        RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(216), Utils.getRelativeWidth(216));
        params4.addRule(CENTER_IN_PARENT);
        addView(bigLockIcon, params4);
        // Stays hidden until an OK press while the lock switch is on.
        bigLockIcon.setVisibility(GONE);

        // 画面调节提示文本
        tipText = new TextView(context);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        tipText.setTextColor(Color.parseColor("#27E0DE"));

        // The first portrait showing uses the bg2 bubble and otherwise bg1; resetBubbleBackground
        // switches to bg1 later.
        if (isFirstPortraitShowTip) {
            bubbleBgName = "hisense_bubble_bg2";
        } else {
            bubbleBgName = "hisense_bubble_bg1";
        }

        Bitmap bubbleBitmap = Resource.getBitmap(bubbleBgName);
        Utils.setBackgroundDrawable(tipText, bubbleBitmap);
        int padding = Utils.getRelativeWidth(40);
        int right = Utils.getRelativeWidth(66);
        tipText.setPadding(padding, padding, right, padding);
        // The bubble gets no layout rules; showTipText and ShowTipRunnable place it with setX and
        // setY.
        addView(tipText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The listener receives the ruler bar's position each time the ruler draws.
        caliperView.setOnProgressPositionChangeListener(new ProgressPositionListener(this));
    }

    /**
     * 重置画面调节UI
     */
    public void resetScale() {
        // Returns to level 0, which levelToScale maps to 1.0, and applies it to the ruler and,
        // when one exists, to the player view.
        if (caliperView != null) {
            scaleLevel = 0;
            caliperView.setProgress(scaleLevel);

            if (playerView != null) {
                float scale = (float) levelToScale(scaleLevel);
                playerView.setVolumeScale(scale);
            }
        }
    }

    /**
     * 处理遥控器按键事件
     *
     * @return 是否消费了按键事件
     */
    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(LOG_TAG, "handleKeyEvent,isLandscape: " + isLandscape + " isFirstPortraitShowTip:" + isFirstPortraitShowTip);

        // Only BACK while the mask is visible sets this; OK and direction keys change the UI but
        // still return false, and only ACTION_UP events have any effect.
        boolean consumed = false;
        // OK (DPAD_CENTER) is handled in both orientations; every other key is looked at only in
        // portrait.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            //首次显示提示语时，ok键会劫持显示出提示语，所以不清除
            SinkLog.i(LOG_TAG, "handleKeyEvent,ok key");
            okPressed = true;
            if (!isFirstPortraitShowTip) {
                dismissTips();
            }

            if (!isLandscape && caliperView != null) {
                SinkLog.i(LOG_TAG, "handleKeyEvent,show progress");
                // 更新光标到当前调节位置
                caliperView.setProgress(scaleLevel);
            }


            //ok键锁屏逻辑：锁定或者解锁
            updateLockVisibility();
            if (isLockSwitchOn()) {
                // 如果锁的开关打开的，显示锁屏logo
                maskLayout.setVisibility(VISIBLE);
                bigLockIcon.setVisibility(View.VISIBLE);
                // Clearing the finished fade, which keeps its end state, and resetting alpha make
                // the big lock opaque again before the new fade starts.
                bigLockIcon.clearAnimation();
                bigLockIcon.setAlpha(1.0f);

                // The hint is rebuilt as prefix plus lock image, and the action text is chosen
                // below.
                lockHintText.setText(okKeyTip + " ");
                lockHintText.append(buildLockSpan());

                // Flip the tag: 1 switches both icons to the 'off' drawables and the hint to the
                // unlock text; 0 switches back to 'on' and the lock-screen text.
                int tag = (int) lockIcon.getTag();
                if (tag == 1) {
                    Utils.setBackgroundDrawable(lockIcon, smallLockOffDrawable);
                    Utils.setBackgroundDrawable(bigLockIcon, bigLockOffDrawable);
                    lockIcon.setTag(0);
                    lockHintText.append(" " + unlockTip);
                } else {
                    Utils.setBackgroundDrawable(lockIcon, smallLockOnDrawable);
                    Utils.setBackgroundDrawable(bigLockIcon, bigLockOnDrawable);
                    lockIcon.setTag(1);
                    lockHintText.append(" " + lockScreenTip);
                }

                startLockAnimation();
            } else {
                // With the lock switch off, an OK press keeps the mask only in portrait.
                if (isLandscape) {
                    maskLayout.setVisibility(GONE);
                } else {
                    maskLayout.setVisibility(View.VISIBLE);
                }
            }

            // Report the new tag, then restart the 2 s and 5 s hide timers, so each OK press
            // extends the overlay.
            notifyLockState();
            scheduleDismiss();
        } else if (!isLandscape) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK: {
                        // BACK is consumed only while the mask is shown; it hides the tips and the
                        // mask and clears okPressed through dismissMarkView.
                        if (maskLayout.getVisibility() == VISIBLE) {
                            dismissTips();
                            dismissMarkView();
                            consumed = true;
                        }
                    }
                    break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
                    case KeyEvent.KEYCODE_DPAD_UP_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_UP_RIGHT: {
                        // 如果首次上下键提示未退出，左右方向键不影响提示
                        if (!(topTipLayout != null && topTipLayout.getVisibility() == View.VISIBLE)) {
                            SinkLog.I(LOG_TAG, "show scale UI");
                            maskLayout.setVisibility(VISIBLE);
                            caliperView.setProgress(scaleLevel);
                        }
                    }
                    break;
                    case KeyEvent.KEYCODE_DPAD_UP: {
                        SinkLog.I(LOG_TAG, "mirror zoom in");
                        dismissTips();
                        maskLayout.setVisibility(VISIBLE);
                        // Pre-increment, then clamp: at 15 the value goes to 16 and back to 15; at
                        // 3 it becomes 4, giving a scale of 1 + 4 × 0.2 = 1.8.
                        scaleLevel = Math.min(15, ++scaleLevel); // 最大放大到4倍，每档级进0.2
                        caliperView.setProgress(scaleLevel);
                        if (playerView != null) {
                            playerView.setVolumeScale(levelToScale(scaleLevel));
                        }

                    }
                    break;
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        SinkLog.I(LOG_TAG, "mirror zoom out");
                        dismissTips();
                        maskLayout.setVisibility(VISIBLE);
                        // The same clamp at the low end: 0 becomes -1 and returns to 0, giving a
                        // scale of 1.0.
                        scaleLevel = Math.max(0, --scaleLevel);
                        caliperView.setProgress(scaleLevel);
                        if (playerView != null) {
                            playerView.setVolumeScale(levelToScale(scaleLevel));
                        }
                    }
                    break;
                }
            }
        }

        return consumed;
    }

    private void updateLockVisibility() {
        if (isLockSwitchOn()) {
            lockIcon.setVisibility(View.VISIBLE);
            lockHintText.setVisibility(View.VISIBLE);
        } else {
            bigLockIcon.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the small icon's space in the mask layout.
            lockIcon.setVisibility(View.INVISIBLE);
            lockHintText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示画面调节提示
     */
    public void showScaleTip() {
        SinkLog.i(LOG_TAG, "showScaleTip");
        // The orientation is read again on every call and drives both this method and later key
        // handling.
        isLandscape = DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
        SinkLog.i(LOG_TAG, "showScaleTip, isLandscape:" + isLandscape);

        updateLockVisibility();

        if (isLandscape) {
            // Reread the stored flag; after construction this is the only place the field is
            // refreshed.
            isFirstPortraitShowTip = PreferenceStore.isHisenseScaleTip();
            if (topTipLayout != null) {
                topTipLayout.setVisibility(GONE);
            }
            resetScale();
            tipText.setVisibility(GONE);
            caliperView.setVisibility(GONE);
            if (!okPressed) {
                // 未按OK键时隐藏调节视图
                maskLayout.setVisibility(GONE);
            }
        } else {
            // 首次竖屏提示时取消延迟隐藏
            if (isFirstPortraitShowTip) {
                // During the first portrait notice, pending hide messages are dropped so the
                // notice stays up.
                cancelDismiss();
            }
            tipText.setVisibility(VISIBLE);
            maskLayout.setVisibility(VISIBLE);
            caliperView.setVisibility(VISIBLE);
            resetScale();
        }

        // Portrait places the lock icon below the ruler; landscape centres it vertically at the
        // right edge.
        updateLockIconLayout();

        // 非首次竖屏提示时隐藏提示语
        if (!isFirstPortraitShowTip) {
            dismissTips();
        }

        SinkLog.i(LOG_TAG, "isFirstPortraitShowTip: " + isFirstPortraitShowTip + " isLandscape:" + isLandscape);

        // The null check limits this block to once per instance, and the stored flag is also
        // cleared at its end.
        if (isFirstPortraitShowTip && !isLandscape && topTipLayout == null) {
            // 首次竖屏时显示顶部提示
            topTipLayout = new RelativeLayout(context);
            LayoutParams p = new LayoutParams(Utils.getRelativeWidth(890), Utils.getRelativeWidth(168));
            p.addRule(CENTER_HORIZONTAL);
            p.topMargin = Utils.getRelativeWidth(60);

            GradientDrawable drawable = new GradientDrawable();
            // Black at alpha 200 of 255 gives a mostly opaque rounded panel with a grey outline.
            drawable.setColor(Color.argb(200, 0, 0, 0));
            drawable.setCornerRadius(Utils.getRelativeWidth(15));
            drawable.setStroke(Utils.getRelativeWidth(1), Color.parseColor("#808080"));
            Utils.setBackgroundDrawable(topTipLayout, drawable);
            addView(topTipLayout, p);

            TextView textView = new TextView(context);
            textView.setText(iosTip);
            textView.setTextColor(Color.parseColor("#F1F1F1"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(34));
            // setLetterSpacing exists only from API 21, so older systems keep the default spacing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setLetterSpacing(0.1f);
            }
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(Utils.getRelativeWidth(26), Utils.getRelativeWidth(21), Utils.getRelativeWidth(24), Utils.getRelativeWidth(24));
            topTipLayout.addView(textView, layoutParams);
            topTipLayout.setVisibility(VISIBLE);

            // 锁定屏幕提示气泡：按OK键锁定屏幕
            lockTipText = new TextView(context);
            lockTipText.setText(okLockTip);
            lockTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
            lockTipText.setTextColor(Color.parseColor("#27E0DE"));
            lockTipText.setBackgroundColor(Color.parseColor("#00FFFFFF"));

            Bitmap bubbleBitmap = Resource.getBitmap("hisense_bubble_bg2");
            int padding = Utils.getRelativeWidth(40);
            Utils.setBackgroundDrawable(lockTipText, bubbleBitmap);

            lockTipText.setPadding(Utils.getRelativeWidth(58), padding, Utils.getRelativeWidth(48), padding);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams1.rightMargin = Utils.getRelativeWidth(125);
            layoutParams1.bottomMargin = Utils.getRelativeWidth(538);
            maskLayout.addView(lockTipText, layoutParams1);

            // The lock bubble is shown only when the lock feature switch is on.
            if (isLockSwitchOn()) {
                // 如果锁的开关打开的，显示提示
                lockTipText.setVisibility(VISIBLE);
            } else {
                lockTipText.setVisibility(GONE);
            }

            // FirstTipRunnable runs 50 ms later through this view's message queue.
            postDelayed(new FirstTipRunnable(this), 50);
            // Only the stored flag is cleared here; isFirstPortraitShowTip stays true in this
            // instance until a landscape showScaleTip rereads it.
            PreferenceStore.setHisenseScaleTip(false);
        }
    }

    private void showTipText(String tip) {
        SinkLog.I(LOG_TAG, "scaleTip2");
        tipText.setText(tip);
        int[] tipSize = measureTextSize(tipText);
        // The bubble ends 60 relative units left of the anchor and is centred on the ruler's
        // vertical midpoint; e.g. ruler y 257, height 566 and tip height 120 give 257 + 283 - 60 =
        // 480.
        tipText.setX(anchorView.getX() - tipSize[0] - Utils.getRelativeWidth(60));
        tipText.setY(caliperView.getY() + caliperView.getHeight() / 2 - tipSize[1] / 2);
        tipText.setVisibility(View.VISIBLE);
    }

    /**
     * 显示画面调节提示
     */
    final void showTip(final String tip, int DELAY_MS, final int lockOffset) {
        // In landscape, a tip request only hides the mask and the bubble; in portrait,
        // ShowTipRunnable places the bubble 50 ms later, lockOffset is its y offset from the
        // ruler's top, and the hide timers restart.
        SinkLog.I(LOG_TAG, "scaleTip tip:" + tip);
        if (isLandscape) {
            dismissMarkView();
            dismissScaleTip();
        } else {
            postDelayed(new ShowTipRunnable(this, tip, lockOffset), 50);
            scheduleDismiss();
        }
    }

    private void scheduleDismiss() {
        SinkLog.i(LOG_TAG, "delayDismissScaleUI");
        // Pending messages are removed first, so repeated calls restart the timing instead of
        // stacking hide messages.
        cancelDismiss();
        handler.sendEmptyMessageDelayed(MSG_HIDE_TIP, HIDE_DELAY_MS);
        handler.sendEmptyMessageDelayed(MSG_DISMISS_UI, DISMISS_DELAY_MS);
    }

    private void cancelDismiss() {
        handler.removeMessages(MSG_HIDE_TIP);
        handler.removeMessages(MSG_DISMISS_UI);
    }

    private void hideLockTip() {
        if (lockTipText != null) {
            lockTipText.setVisibility(GONE);
        }
    }

    // 隐藏画面调节视图
    final void dismissMarkView() {
        SinkLog.i(LOG_TAG, "dismissMarkView");
        maskLayout.setVisibility(View.GONE);
        // Clearing okPressed lets the next landscape showScaleTip hide the mask again.
        okPressed = false;
    }

    final void dismissScaleTip() {
        SinkLog.i(LOG_TAG, "dismissScaleTip");
        if (tipText != null) {
            tipText.setVisibility(GONE);
        }
    }

    private void dismissTips() {
        // Hides the top notice, the lock bubble and the zoom bubble, but not the mask, the ruler
        // or the lock icons.
        SinkLog.i(LOG_TAG, "dismissTips");
        dismissTopTip();
        hideLockTip();
        dismissScaleTip();
    }

    private void dismissTopTip() {
        SinkLog.i(LOG_TAG, "dismissTopTip");
        if (topTipLayout != null) {
            topTipLayout.setVisibility(GONE);
        }
    }

    /**
     * 开启大锁图标淡出动画
     */
    final void startLockAnimation() {
        bigLockIcon.startAnimation(fadeAnimation);
    }

    /**
     * 将提示文本的气泡背景切换为hisense_bubble_bg1
     */
    final void resetBubbleBackground() {
        // The field is updated as well, so later reads of bubbleBgName see bg1.
        bubbleBgName = "hisense_bubble_bg1";
        Bitmap bubbleBitmap = Resource.getBitmap(bubbleBgName);
        Utils.setBackgroundDrawable(tipText, bubbleBitmap);
    }

    private void updateLockIconLayout() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(87), Utils.getRelativeWidth(87));
        if (isLandscape) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.rightMargin = Utils.getRelativeWidth(60);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.BELOW, caliperView.getId());
            layoutParams.topMargin = Utils.getRelativeWidth(30);
            layoutParams.rightMargin = Utils.getRelativeWidth(34);
        }
        lockIcon.setLayoutParams(layoutParams);
    }

    /* 计算TextView内容加内边距的宽高（像素单位）
     * return: {width, height}
     */
    int[] measureTextSize(TextView tipText) {
        // Width is the whole string measured as one run plus horizontal padding, e.g. 300 + 40 +
        // 66 = 406; height is only the first character's advance width plus vertical padding, and
        // empty text makes substring(0, 1) throw.
        TextPaint textPaint = tipText.getPaint();
        double textWidth = textPaint.measureText(tipText.getText().toString());
        double textHeight = textPaint.measureText(tipText.getText().toString().substring(0, 1));
        textWidth += tipText.getPaddingLeft() + tipText.getPaddingRight();
        textHeight += tipText.getPaddingTop() + tipText.getPaddingBottom();
        return new int[]{(int) textWidth, (int) textHeight};
    }

    /**
     * 镜像级别转变焦比例
     *
     * @param level 镜像级别 0~15级
     * @return 变焦比例
     */
    private double levelToScale(int level) {
        // Linear mapping: level 0 gives 1.0, 5 gives 2.0, 10 gives 3.0 and 15 gives 4.0, matching
        // the 1X to 4X ruler labels.
        return 1 + level * 0.2;
    }

    //构建锁SpannableString，放入底部锁定屏幕提示文本中
    private SpannableString buildLockSpan() {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), createLockBitmap());
        // The image span covers both placeholder characters, so only the lock bitmap is drawn in
        // their place.
        SpannableString spanString = new SpannableString("替换");
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // ALIGN_BASELINE sits the icon on the text baseline of the surrounding hint.
        ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
        spanString.setSpan(imageSpan, 0, "替换".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    // 将锁图标缩放到30的相对宽高
    private Bitmap createLockBitmap() {
        Bitmap srcBitmap = Resource.getBitmap("hisense_ok_lock");
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();

        int dstWidth = Utils.getRelativeWidth(30);
        int dstHeight = Utils.getRelativeWidth(30);

        // Separate x and y factors bring any source shape to a square; e.g. a 60×40 source with a
        // 30 px target gives factors 0.5 and 0.75.
        double dsr = (double) dstWidth / srcWidth;
        double dsh = (double) dstHeight / srcHeight;

        Matrix matrix = new Matrix();
        matrix.postScale((float) dsr, (float) dsh);

        // Filtering is on for smoother scaling, and a new bitmap is created on every call.
        return Bitmap.createBitmap(srcBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
    }

    private boolean isLockSwitchOn() {
        // Any value other than 1 counts as off.
        return Feature.getHisenseLockSwitch() == 1;
    }

    private void notifyLockState() {
        // Nothing is reported without a registered callback; with the switch off the reported
        // state is always 0, and otherwise it is the small icon's tag, 1 or 0.
        if (Session.getInstance().mRotateLockCallback != null) {
            if (isLockSwitchOn()) {
                Session.getInstance().mRotateLockCallback.onLockStateChange((int) lockIcon.getTag());
            } else {
                Session.getInstance().mRotateLockCallback.onLockStateChange(0);
            }
        }
    }
}
