/*
 * Builds a zoom overlay over mirrored video. It holds a right-side panel with a caliper, a small
 * lock icon and hint, a big centred lock icon and a floating scale bubble, plus a top tip on the
 * first portrait show. handleKeyEvent turns remote keys into zoomLevel steps of 0.2x, moves the
 * caliper and scales the player surface. Caliper changes come back through
 * ScaleTipProgressListener, which posts ScaleTextTask to place the bubble. A main-looper handler
 * with ScaleTipMessageCallback hides the bubble and panel after delays. When the feature switch is
 * 1, OK toggles the lock state and reports it through the session's rotate-lock callback.
 */
package com.hpplay.sdk.sink.custom.hisense;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class ScaleTipView extends RelativeLayout {
    private static final String TAG = "ScaleTipView";

    private RelativeLayout sidePanel;
    private RelativeLayout topTipLayout;

    private TextView lockHintText;
    private TextView lockBubbleText;

    private ImageView smallLockIcon;
    private ImageView bigLockIcon;


    private Drawable smallLockOnDrawable;
    private Drawable smallLockOffDrawable;
    private Drawable bigLockOnDrawable;
    private Drawable bigLockOffDrawable;

    private Context context;
    /**
     * True while the one-time portrait tip is pending or showing. It is read from preferences at
     * construction and on each landscape show, and ShowHintTask clears it. While it is true, the
     * listener shows no scale values and OK leaves the tips up.
     */
    boolean firstPortraitTip;

    /**
     * A four-second fade used on the big lock icon. fillAfter keeps the icon transparent
     * afterwards, until its alpha is reset.
     */
    private AlphaAnimation fadeOutAnimation;

    /**
     * 缩放倍数提示
     */
    TextView scaleText;

    /**
     * 缩放尺
     */
    CaliperView caliperView;

    /**
     * x位置锚点
     */
    View anchorView;

    /**
     * Stays null if no play controller existed at construction; every zoom step checks it before
     * scaling the surface.
     */
    private AbsPlayerView videoPlayerView;


    /**
     * Holds bg2 while the first portrait tip is shown and bg1 otherwise. The progress listener
     * compares this name to swap the background exactly once.
     */
    String bubbleBgName;
    private final String iosTipText = "由于IOS系统原因，导致在\"照片\"应用竖屏镜像投屏\n" +
            "时不能全屏显示，你可以手动调节镜像画面至全屏\n" +
            "显示，以达到最佳的观看效果。";
    private final String adjustHintText = "上下键调节画面大小";
    private final String okLockHintText = "按OK键锁定屏幕";
    private final String okKeyText = "按OK键";

    private final String lockScreenText = "锁定屏幕";
    private final String unlockText = "解除锁定";


    /**
     * These codes are matched by value in ScaleTipMessageCallback.
     */
    private static final int MSG_HIDE_MARK = 1;
    private static final int MSG_HIDE_SCALE_TEXT = 2;
    private static final int MSG_FADE_BIG_LOCK = 3;

    /**
     * The panel hides 5 s after the last interaction, and the scale bubble hides after 2 s.
     */
    private static final int HIDE_DELAY_MS = 5 * 1000;
    private static final int SCALE_HIDE_DELAY_MS = 2 * 1000;
    /**
     * Kept in 0..15 by the up and down keys, so the surface scale runs from 1.0x to 4.0x.
     */
    private int zoomLevel = 0;
    private boolean isLandscape = false;
    /**
     * Set by OK and cleared by hideMark. While it is set, a landscape show keeps the side panel
     * visible.
     */
    private boolean markShown = false;

    private LBHandler handler;

    public ScaleTipView(Context context) {
        super(context);
        // Built on the main looper so that the hide and fade callbacks touch views on the UI
        // thread.
        handler = new LBHandler(Looper.getMainLooper(), TAG, new ScaleTipMessageCallback(this));
        this.context = context;
        // Read before initViews, because initViews picks the bubble background from this flag.
        firstPortraitTip = PreferenceStore.isHisenseScaleTip();
        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setDuration(4000);
        fadeOutAnimation.setFillAfter(true);

        // Must run before initViews, which applies the small and big "on" drawables.
        loadLockDrawables();


        initViews();

        // The player view is looked up only here; zoom changes reach the surface only if a
        // controller existed at this point.
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            videoPlayerView = playController.getVideoMediaPlayer();
        }
        // Reports the initial state: tag 1 when the lock switch is on, otherwise 0.
        notifyLockState();
    }

    private void loadLockDrawables() {
        smallLockOnDrawable = Resource.getImageDrawable("hisense_small_lock_on");
        smallLockOffDrawable = Resource.getImageDrawable("hisense_small_lock_off");
        bigLockOnDrawable = Resource.getImageDrawable("hisense_big_lock_on");
        bigLockOffDrawable = Resource.getImageDrawable("hisense_big_lock_off");
    }

    private void initViews() {
        SinkLog.I(TAG, "init");
        // The panel covers 47.8% of the screen width; a 1920-pixel screen gives (int) 917.76 =
        // 917.
        int panelWidth = (int) (Utils.getScreenWidth(context) * 0.478);
        sidePanel = new RelativeLayout(context);
        LayoutParams panelLayoutParams = new LayoutParams(panelWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        panelLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        Utils.setBackgroundDrawable(sidePanel, Resource.getImageBitmap("hisense_bg_mask"));
        addView(sidePanel, panelLayoutParams);

        // An invisible 1x1 view 51 units from the right edge. Only its X is read, as the
        // horizontal reference for the scale bubble.
        anchorView = new View(context);
        LayoutParams anchorLayoutParams = new LayoutParams(1, 1);
        anchorLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        anchorLayoutParams.rightMargin = Utils.getRelativeWidth(51);
        addView(anchorView, anchorLayoutParams);

        caliperView = new CaliperView(context);
        caliperView.setId(Utils.generateViewId());
        int caliperWidth = Utils.getRelativeWidth(95);
        int caliperHeight = Utils.getRelativeWidth(566);
        LayoutParams caliperLayoutParams = new LayoutParams(caliperWidth, caliperHeight);
        caliperLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        caliperLayoutParams.addRule(CENTER_VERTICAL);
        caliperLayoutParams.rightMargin = Utils.getRelativeWidth(51);
        sidePanel.addView(caliperView, caliperLayoutParams);

        smallLockIcon = new ImageView(context);
        smallLockIcon.setId(Utils.generateViewId());
        // The tag stores the lock state as 1 or 0. It starts at 1 to match the "on" drawable set
        // next, and handleKeyEvent and notifyLockState read it as an int.
        smallLockIcon.setTag(1);
        Utils.setBackgroundDrawable(smallLockIcon, smallLockOnDrawable);
        // Added without layout params; updateLockIconLayout assigns size and position on each
        // show.
        sidePanel.addView(smallLockIcon);

        lockHintText = new TextView(context);
        lockHintText.setId(Utils.generateViewId());
        lockHintText.setTextColor(Color.parseColor("#F1F1F1"));
        lockHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(34));
        LayoutParams lockHintLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lockHintLayout.addRule(ALIGN_PARENT_BOTTOM);
        lockHintLayout.addRule(ALIGN_PARENT_RIGHT);
        lockHintLayout.bottomMargin = Utils.getRelativeWidth(50);
        lockHintLayout.rightMargin = Utils.getRelativeWidth(40);
        lockHintText.setText(okKeyText + " ");
        lockHintText.append(buildOkIconText());
        lockHintText.append(" " + lockScreenText);

        sidePanel.addView(lockHintText, lockHintLayout);

        bigLockIcon = new ImageView(context);
        Utils.setBackgroundDrawable(bigLockIcon, bigLockOnDrawable);
        int bigLockSize = Utils.getRelativeWidth(216);
        LayoutParams lockLayoutParams = new LayoutParams(bigLockSize, Utils.getRelativeWidth(216));
        lockLayoutParams.addRule(CENTER_IN_PARENT);
        addView(bigLockIcon, lockLayoutParams);
        // Stays hidden until OK is pressed with the lock switch on.
        bigLockIcon.setVisibility(GONE);


        scaleText = new TextView(context);
        scaleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
        scaleText.setTextColor(Color.parseColor("#27E0DE"));
        if (firstPortraitTip)
            bubbleBgName = "hisense_bubble_bg2";
        else
            bubbleBgName = "hisense_bubble_bg1";

        Bitmap bitmap = Resource.getImageBitmap(bubbleBgName);
        Utils.setBackgroundDrawable(scaleText, bitmap);
        int paddingV = Utils.getRelativeWidth(40);
        int paddingH = Utils.getRelativeWidth(66);
        // setPadding takes left, top, right, bottom, so left, top and bottom get 40 units and
        // right gets 66.
        scaleText.setPadding(paddingV, paddingV, paddingH, paddingV);
        addView(scaleText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Registered last because the listener reads scaleText, anchorView and caliperView, which
        // all exist by now.
        caliperView.setOnProgressPositionChangeListener(new ScaleTipProgressListener(this));

    }

    /**
     * Returns the zoom to level 0, i.e. scale 1.0, on both the caliper and the surface. It does
     * nothing while the caliper is null.
     */
    public void resetZoom() {
        if (caliperView != null) {
            zoomLevel = 0;
            caliperView.setProgress(zoomLevel);
            if (videoPlayerView != null) {
                videoPlayerView.scaleSurface((float) zoomScaleFor(zoomLevel));
            }
        }
    }

    /**
     * Only ACTION_UP events act. OK is handled in any orientation. The other keys act only in
     * portrait. Returns true only when BACK closes a visible side panel, so every other key still
     * reaches other handlers.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        SinkLog.i(TAG, "handleKeyEvent,isLandscape: " + isLandscape + " isFirstPortraitShowTip:" + firstPortraitTip);

        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            SinkLog.i(TAG, "handleKeyEvent,ok key");
            markShown = true;
            // While the first portrait tip is up, OK leaves the tips in place.
            if (!firstPortraitTip)
                hideAllTips();

            if (!isLandscape && caliperView != null) {
                SinkLog.i(TAG, "handleKeyEvent,show progress");
                caliperView.setProgress(zoomLevel);
            }

            updateLockIcons();

            // With the lock switch on, OK toggles the lock and shows the big icon at full opacity.
            if (isHisenseLockEnabled()) {
                sidePanel.setVisibility(VISIBLE);
                bigLockIcon.setVisibility(VISIBLE);
                // Clearing the animation and resetting alpha is needed because the previous fade,
                // with fillAfter, left the icon transparent.
                bigLockIcon.clearAnimation();
                bigLockIcon.setAlpha(1f);

                // The hint is rebuilt from scratch so the lock or unlock suffix replaces the old
                // one rather than piling up.
                lockHintText.setText(okKeyText + " ");
                lockHintText.append(buildOkIconText());

                // Tag 1 switches to the "off" drawables, tag 0 and the unlock text. Tag 0 switches
                // back to the "on" drawables, tag 1 and the lock text.
                if ((int) smallLockIcon.getTag() == 1) {
                    Utils.setBackgroundDrawable(smallLockIcon, smallLockOffDrawable);
                    Utils.setBackgroundDrawable(bigLockIcon, bigLockOffDrawable);
                    smallLockIcon.setTag(0);
                    lockHintText.append(" " + unlockText);
                } else {
                    Utils.setBackgroundDrawable(smallLockIcon, smallLockOnDrawable);
                    Utils.setBackgroundDrawable(bigLockIcon, bigLockOnDrawable);
                    smallLockIcon.setTag(1);
                    lockHintText.append(" " + lockScreenText);
                }
                startBigLockFade();
            } else {
                if (isLandscape)
                    sidePanel.setVisibility(GONE);
                else
                    sidePanel.setVisibility(VISIBLE);
            }
            // Sends the new tag, or 0 when the switch is off, to the session callback.
            notifyLockState();
            // Restarts both timers, so the bubble hides 2 s and the panel 5 s after this key.
            scheduleDismiss();
            return false;
        }

        // In landscape only OK is acted on; every other key passes through.
        if (isLandscape)
            return false;

        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP_LEFT:
                case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
                case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
                case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                    // Left and right only reveal the panel and caliper, and not while the top tip
                    // is showing.
                    if (topTipLayout == null || topTipLayout.getVisibility() != VISIBLE) {
                        SinkLog.I(TAG, "show scale UI");
                        sidePanel.setVisibility(VISIBLE);
                        caliperView.setProgress(zoomLevel);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_UP:
                    SinkLog.I(TAG, "mirror zoom in");
                    hideAllTips();
                    sidePanel.setVisibility(VISIBLE);
                    // Capped at 15: from 15 the level stays 15 and the scale stays 4.0.
                    zoomLevel = Math.min(15, zoomLevel + 1);
                    caliperView.setProgress(zoomLevel);
                    if (videoPlayerView != null) {
                        videoPlayerView.scaleSurface(zoomScaleFor(zoomLevel));
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    SinkLog.I(TAG, "mirror zoom out");
                    hideAllTips();
                    sidePanel.setVisibility(VISIBLE);
                    // Floored at 0: from 0 the level stays 0 and the scale stays 1.0.
                    zoomLevel = Math.max(0, zoomLevel - 1);
                    caliperView.setProgress(zoomLevel);
                    if (videoPlayerView != null) {
                        videoPlayerView.scaleSurface(zoomScaleFor(zoomLevel));
                    }
                    break;

                case KeyEvent.KEYCODE_BACK:
                    // BACK is consumed only when it has something to close; otherwise it falls
                    // through and returns false.
                    if (sidePanel.getVisibility() == VISIBLE) {
                        hideAllTips();
                        hideMark();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }

        return false;
    }

    /**
     * With the switch off, the small icon is made INVISIBLE rather than GONE, so it keeps its
     * space in the panel layout.
     */
    private void updateLockIcons() {
        if (isHisenseLockEnabled()) {
            smallLockIcon.setVisibility(VISIBLE);
            lockHintText.setVisibility(VISIBLE);
        } else {
            bigLockIcon.setVisibility(GONE);
            smallLockIcon.setVisibility(INVISIBLE);
            lockHintText.setVisibility(GONE);
        }
    }


    /**
     * Re-reads the orientation on every call. Landscape hides the caliper and bubble; portrait
     * shows them. Both reset the zoom to 1.0. The first portrait show with the preference set also
     * builds the top tip and the lock bubble.
     */
    public void showScaleTipUi() {
        SinkLog.i(TAG, "showScaleTip");
        isLandscape = DeviceUtils.getScreenOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
        SinkLog.i(TAG, "showScaleTip, isLandscape:" + isLandscape);
        updateLockIcons();

        if (isLandscape) {
            // Refreshed here so that a later portrait show follows the stored preference, which
            // the first portrait build sets to false.
            firstPortraitTip = PreferenceStore.isHisenseScaleTip();
            if (topTipLayout != null)
                topTipLayout.setVisibility(GONE);
            resetZoom();
            scaleText.setVisibility(GONE);
            caliperView.setVisibility(GONE);
            // If OK showed the panel recently, it stays up in landscape until its hide timer
            // fires.
            if (!markShown)
                sidePanel.setVisibility(GONE);
        } else {

            if (firstPortraitTip) {
                // Pending hide messages are dropped so the first-time tips stay up.
                cancelDismiss();
            }
            scaleText.setVisibility(VISIBLE);
            sidePanel.setVisibility(VISIBLE);
            caliperView.setVisibility(VISIBLE);
            resetZoom();

        }

        updateLockIconLayout();

        if (!firstPortraitTip)
            hideAllTips();

        SinkLog.i(TAG, "isFirstPortraitShowTip: " + firstPortraitTip + " isLandscape:" + isLandscape);

        if (firstPortraitTip && !isLandscape) {
            // The top tip is built only once; later calls still get the resets above before
            // returning here.
            if (topTipLayout != null) {
                return;
            }
            topTipLayout = new RelativeLayout(context);
            int topWidth = Utils.getRelativeWidth(890);
            int topHeight = Utils.getRelativeWidth(168);
            LayoutParams topLayoutParams = new LayoutParams(topWidth, topHeight);
            topLayoutParams.addRule(CENTER_HORIZONTAL);
            topLayoutParams.topMargin = Utils.getRelativeWidth(60);
            GradientDrawable topBackground = new GradientDrawable();
            // A black fill at alpha 200 of 255 with rounded corners and a one-unit grey border.
            topBackground.setColor(Color.argb(200, 0, 0, 0));
            topBackground.setCornerRadius(Utils.getRelativeWidth(15));
            topBackground.setStroke(Utils.getRelativeWidth(1), Color.parseColor("#808080"));
            Utils.setBackgroundDrawable(topTipLayout, topBackground);
            addView(topTipLayout, topLayoutParams);

            TextView topTipText = new TextView(context);
            topTipText.setText(iosTipText);
            topTipText.setTextColor(Color.parseColor("#F1F1F1"));
            topTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(34));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                topTipText.setLetterSpacing(0.1f);
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int topLeftMargin = Utils.getRelativeWidth(26);
            int topRightMargin = Utils.getRelativeWidth(24);
            int topTopMargin = Utils.getRelativeWidth(21);
            // The margins are left 26, top 21, right 24 and bottom 24.
            params.setMargins(topLeftMargin, topTopMargin, topRightMargin, topRightMargin);
            topTipLayout.addView(topTipText, params);


            topTipLayout.setVisibility(VISIBLE);

            lockBubbleText = new TextView(context);
            lockBubbleText.setText("按OK键锁定屏幕");
            lockBubbleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
            lockBubbleText.setTextColor(Color.parseColor("#27E0DE"));
            lockBubbleText.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            Bitmap bitmap = Resource.getImageBitmap("hisense_bubble_bg2");

            int paddingV = Utils.getRelativeWidth(40);
            int paddingH = Utils.getRelativeWidth(58);
            int paddingH2 = Utils.getRelativeWidth(48);
            Utils.setBackgroundDrawable(lockBubbleText, bitmap);
            lockBubbleText.setPadding(paddingH, paddingV, paddingH2, paddingV);
            LayoutParams lockHintLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            lockHintLayout.addRule(ALIGN_PARENT_BOTTOM);
            lockHintLayout.addRule(ALIGN_PARENT_RIGHT);
            // The bubble sits 125 units from the panel's right edge and 538 from its bottom.
            lockHintLayout.rightMargin = Utils.getRelativeWidth(125);
            lockHintLayout.bottomMargin = Utils.getRelativeWidth(538);
            sidePanel.addView(lockBubbleText, lockHintLayout);

            if (isHisenseLockEnabled())
                lockBubbleText.setVisibility(VISIBLE);
            else
                lockBubbleText.setVisibility(GONE);
            // ShowHintTask reads the caliper's Y and height, which stay zero until layout; the 50
            // ms delay gives a layout pass time to run first.
            postDelayed(new ShowHintTask(this), 50);
            // Stored as false, so the next construction and the next landscape show read false.
            PreferenceStore.setHisenseScaleTip(false);
        }
    }

    /**
     * Centres the bubble vertically on the caliper: Y = caliper Y + height/2 - tip height/2. X is
     * computed as in ScaleTextTask.
     */
    void showScaleTipText(String text) {
        SinkLog.I(TAG, "scaleTip2");
        scaleText.setText(text);
        int[] size = measureTipSize(scaleText);
        scaleText.setX(anchorView.getX() - size[0] - Utils.getRelativeWidth(60));
        scaleText.setY(caliperView.getY() + caliperView.getHeight() / 2 - size[1] / 2);
        scaleText.setVisibility(VISIBLE);
    }


    /**
     * In landscape no bubble is shown; the panel and bubble are hidden instead.
     */
    final void showScaleTipAt(String tip, int posX, int posY) {
        SinkLog.I(TAG, "scaleTip tip:" + tip);
        if (isLandscape) {
            hideMark();
            hideScaleText();
            return;
        }
        postDelayed(new ScaleTextTask(this, tip, posY), 50);
        scheduleDismiss();
    }

    /**
     * Pending messages are removed first, so repeated calls restart the timers instead of stacking
     * hides.
     */
    private void scheduleDismiss() {
        SinkLog.i(TAG, "delayDismissScaleUI");
        cancelDismiss();
        handler.sendEmptyMessageDelayed(MSG_HIDE_SCALE_TEXT, SCALE_HIDE_DELAY_MS);
        handler.sendEmptyMessageDelayed(MSG_HIDE_MARK, HIDE_DELAY_MS);
    }


    private void cancelDismiss() {
        handler.removeMessages(MSG_HIDE_SCALE_TEXT);
        handler.removeMessages(MSG_HIDE_MARK);
    }


    private void hideLockBubble() {
        if (lockBubbleText != null)
            lockBubbleText.setVisibility(GONE);
    }

    /**
     * Also clears markShown, so the next landscape show hides the panel.
     */
    final void hideMark() {
        SinkLog.i(TAG, "dismissMarkView");
        sidePanel.setVisibility(GONE);
        markShown = false;
    }

    final void hideScaleText() {
        SinkLog.i(TAG, "dismissScaleTip");
        if (scaleText != null)
            scaleText.setVisibility(GONE);
    }

    private void hideAllTips() {
        SinkLog.i(TAG, "dismissTips");
        hideTopTip();
        hideLockBubble();
        hideScaleText();
    }

    private void hideTopTip() {
        SinkLog.i(TAG, "dismissTopTip");
        if (topTipLayout != null)
            topTipLayout.setVisibility(GONE);
    }

    final void startBigLockFade() {
        bigLockIcon.startAnimation(fadeOutAnimation);
    }

    /**
     * Switches the bubble to the normal background once the first portrait tip is over.
     */
    final void resetBubbleBackground() {
        bubbleBgName = "hisense_bubble_bg1";
        Utils.setBackgroundDrawable(scaleText, Resource.getImageBitmap(bubbleBgName));
    }

    /**
     * Creates new params on each call. Landscape centres the icon vertically at the right edge;
     * portrait places it 30 units below the caliper.
     */
    private void updateLockIconLayout() {
        LayoutParams lockLayout = new LayoutParams(Utils.getRelativeWidth(87), Utils.getRelativeWidth(87));
        if (isLandscape) {
            lockLayout.addRule(ALIGN_PARENT_RIGHT);
            lockLayout.addRule(CENTER_VERTICAL);
            lockLayout.rightMargin = Utils.getRelativeWidth(60);
        } else {
            lockLayout.addRule(ALIGN_PARENT_RIGHT);
            lockLayout.addRule(BELOW, caliperView.getId());
            lockLayout.topMargin = Utils.getRelativeWidth(30);
            lockLayout.rightMargin = Utils.getRelativeWidth(34);
        }
        smallLockIcon.setLayoutParams(lockLayout);
    }

    /**
     * The width is the text width plus left and right padding. The height is the width of the
     * first character plus top and bottom padding. The text must not be empty, since substring(0,
     * 1) throws on an empty string.
     */
    int[] measureTipSize(TextView textView) {
        TextPaint paint = textView.getPaint();
        String text = textView.getText().toString();
        double tipWidth = (double) paint.measureText(text) + textView.getPaddingLeft()
                + textView.getPaddingRight();
        double tipHeight = (double) paint.measureText(text.substring(0, 1)) + textView.getPaddingTop();
        tipHeight += textView.getPaddingBottom();
        return new int[]{(int) tipWidth, (int) tipHeight};
    }

    /**
     * Maps caliper progress to surface scale linearly: 0 gives 1.0, 3 gives 1.6 and 15 gives 4.0.
     */
    double zoomScaleFor(int progress) {
        return 1.0 + progress * 0.2;
    }

    /**
     * The placeholder string has exactly two characters, so the span over 0..2 replaces the whole
     * text with the scaled OK icon.
     */
    private SpannableString buildOkIconText() {
        String replaceText = "替换";
        Bitmap bitmap = scaleOkIcon();
        Drawable lockDrawable = new BitmapDrawable(context.getResources(), bitmap);
        SpannableString spannableString = new SpannableString(replaceText);
        lockDrawable.setBounds(0, 0, lockDrawable.getIntrinsicWidth(), lockDrawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(lockDrawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Scales the icon to 30 relative units on each side. If that value is 30 and the bitmap is
     * 60x40, the factors are 0.5 and 0.75.
     */
    private Bitmap scaleOkIcon() {
        Bitmap bitmap = Resource.getImageBitmap("hisense_ok_lock");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        double xSize = Utils.getRelativeWidth(30) / (double) width;
        double ySize = Utils.getRelativeWidth(30) / (double) height;
        Matrix matrix = new Matrix();
        matrix.postScale((float) xSize, (float) ySize);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    /**
     * The lock UI is active only when the feature switch equals 1; any other value disables it.
     */
    private boolean isHisenseLockEnabled() {
        return Feature.getHisenseLockSwitch() == 1;
    }


    /**
     * Skipped entirely when no callback is registered. The tag is cast to Integer, so it must
     * still hold the 1 or 0 set in this class.
     */
    private void notifyLockState() {
        if (Session.getInstance().mRotateLockCallback != null) {
            if (isHisenseLockEnabled())
                Session.getInstance().mRotateLockCallback.onLockStateChange((Integer) smallLockIcon.getTag());
            else
                Session.getInstance().mRotateLockCallback.onLockStateChange(0);
        }
    }

}
