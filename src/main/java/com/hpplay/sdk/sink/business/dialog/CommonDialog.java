/*
 * Builds a full-screen tinted overlay holding a centered panel with an optional image, optional
 * title, a tip text, an optional negative button and a positive button. Builder collects texts,
 * colours and listeners, swaps unset values for defaults, then calls init, which creates and lays
 * out all child views in one pass; the public constructor alone builds nothing. show adds the
 * overlay to a FrameLayout and dismiss removes it. On attach, focus goes to the button picked by
 * the negative-focus flag, and setFocusBtn restyles each button as focus moves. autoSplitText is a
 * separate helper that inserts line breaks into a TextView's text by measured width.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class CommonDialog extends RelativeLayout {
    private static final String TAG = "CommonDialog";

    private String mTip;
    private String mPositiveStr;
    private String mNegativeStr;
    private String mTitle;
    private String mTipImgResource;

    private static final int DEFAULT_FOCUS_TEXT_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_LOST_FOCUS_TEXT_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_FOCUS_BTN_BG_COLOR = Color.parseColor("#FF3397FE");
    // 0xFF939599
    private static final int DEFAULT_LOST_FOCUS_BTN_BG_COLOR = Color.parseColor("#FF939599");

    private static final int DEFAULT_TIP_TEXT_COLOR = Color.parseColor("#FFFFFF");
    private static final int DEFAULT_DIALOG_BG_COLOR = Color.parseColor("#FF494B4D");
    // 0xFF939599
    private static final int DEFAULT_DIALOG_BOARDER_COLOR = Color.parseColor("#FF939599");
    private static final int DEFAULT_DIALOG_BOARDER_WIDTH = 2;
    private static final int DEFAULT_DIALOG_BG_RADIUS = 24;

    private int mFocusTextColor;
    private int mLostFocusTextColor;
    private int mFocusBtnBgColor;
    private int mLostFocusBtnBgColor;
    private int mTipTextColor;
    private int mDialogBgColor;
    private int mDialogBoarderColor;
    private int mDialogBoarderWidth;
    private int mDialogBgRadius;

    private final int COLOR_BACKGROUND = Color.parseColor("#9A000000");

    /**
     * Picks which button starts in the focused style and which one requests focus on attach; set
     * through Builder.setNegativeFocus.
     */
    private boolean mNegativeFocus = false;
    /**
     * Stays null when no negative text was given, which onAttachedToWindow checks before
     * requesting focus.
     */
    Button mNegativeBtn;
    Button mPositiveBtn;

    ClickPostiveListener mClickPostiveListener;
    ClickNegativeListener mClickNegativeListener;

    public interface ClickNegativeListener {
        void click(View view);
    }

    public interface ClickPostiveListener {
        void click(View v);
    }

    public CommonDialog(Context context) {
        super(context);
    }

    /**
     * Every field must be filled before this runs, as Builder.build does, because each view reads
     * them once here. Views are created in dependency order since later BELOW rules use ids
     * generated for earlier views. A second call would add another panel to this overlay.
     */
    private void init() {
        setBackgroundColor(COLOR_BACKGROUND);
        RelativeLayout smallView = new RelativeLayout(getContext());
        Utils.setBackgroundDrawable(smallView, DrawableUtils.getBgDrawable(
                mDialogBgRadius,
                mDialogBgColor,
                mDialogBoarderWidth,
                mDialogBoarderColor));
        // The panel has a fixed width from Utils.getRelativeWidth(838), wraps its content in
        // height and is centered in the overlay.
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(838),
                LayoutParams.WRAP_CONTENT);
        rlp1.addRule(CENTER_IN_PARENT);
        addView(smallView, rlp1);

        // The ImageView always exists but only gets an id and a place in the panel when
        // mTipImgResource is non-empty; every BELOW rule using imgTip.getId() sits behind the same
        // check.
        ImageView imgTip = new ImageView(getContext());
        // 添加图片资源
        if (!TextUtils.isEmpty(mTipImgResource)) {
            imgTip.setImageBitmap(Resource.getImageBitmap(mTipImgResource));
            imgTip.setId(Utils.generateViewId());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(200),
                    Utils.getRelativeWidth(200));
            layoutParams.topMargin = Utils.getRelativeWidth(40);
            layoutParams.addRule(CENTER_HORIZONTAL);
            smallView.addView(imgTip, layoutParams);
        }

        // build turns a null title into "", so a missing title leaves this view unattached and the
        // tip text takes its place in the layout.
        TextView titleTv = new TextView(getContext());
        // 标题，根据是否有图片调整布局
        if (!TextUtils.isEmpty(mTitle)) {
            titleTv.setText(mTitle);
            titleTv.getPaint().setFakeBoldText(true);
            titleTv.setTextColor(mTipTextColor);
            titleTv.setGravity(Gravity.CENTER_HORIZONTAL);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            titleTv.setId(Utils.generateViewId());
            RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlp2.addRule(CENTER_HORIZONTAL);
            // With an image the title sits 20 below it; without one it starts 120 from the panel
            // top.
            if (!TextUtils.isEmpty(mTipImgResource)) {
                rlp2.addRule(RelativeLayout.BELOW, imgTip.getId());
                rlp2.topMargin = Utils.getRelativeWidth(20);
            } else {
                rlp2.topMargin = Utils.getRelativeWidth(120);
            }
            rlp2.leftMargin = rlp2.rightMargin = Utils.getRelativeWidth(18);
            smallView.addView(titleTv, rlp2);
        }

        TextView downloadTip = new TextView(getContext());

        downloadTip.setText(mTip);
        downloadTip.getPaint().setFakeBoldText(true);
        downloadTip.setTextColor(mTipTextColor);
        downloadTip.setGravity(Gravity.CENTER_HORIZONTAL);
        downloadTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        downloadTip.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rlp2.addRule(CENTER_HORIZONTAL);
        rlp2.leftMargin = rlp2.rightMargin = Utils.getRelativeWidth(18);
        // The tip anchors to the lowest view present: under the title with margin 8, else under
        // the image with margin 20, else 120 from the top. Example: no title but an image gives
        // BELOW imgTip with topMargin 20.
        if (!TextUtils.isEmpty(mTitle)) {
            rlp2.addRule(RelativeLayout.BELOW, titleTv.getId());
            rlp2.topMargin = Utils.getRelativeWidth(8);
        } else if (!TextUtils.isEmpty(mTipImgResource)) {
            rlp2.addRule(RelativeLayout.BELOW, imgTip.getId());
            rlp2.topMargin = Utils.getRelativeWidth(20);
        } else {
            rlp2.topMargin = Utils.getRelativeWidth(120);
        }
        smallView.addView(downloadTip, rlp2);

        // Only null omits the negative button; an empty string still creates one. This same test
        // also picks the positive button's layout below.
        if (mNegativeStr != null) {
            mNegativeBtn = new Button(getContext());
            mNegativeBtn.setText(mNegativeStr);
            mNegativeBtn.setIncludeFontPadding(false);
            mNegativeBtn.setPadding(0, 0, 0, 0);
            mNegativeBtn.setId(Utils.generateViewId());
            mNegativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            // Initial style follows mNegativeFocus before any real focus event; the focus listener
            // then keeps the style in step with focus.
            setFocusBtn(mNegativeBtn, mNegativeFocus);
            RelativeLayout.LayoutParams rlp3 = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358),
                    Utils.getRelativeWidth(98));
            rlp3.addRule(RelativeLayout.BELOW, downloadTip.getId());
            rlp3.topMargin = Utils.getRelativeWidth(80);
            // Left-aligned at margin 42, matching the positive button's right margin 42 and equal
            // 358 width, so both sit in one row under the tip.
            rlp3.leftMargin = Utils.getRelativeWidth(42);
            smallView.addView(mNegativeBtn, rlp3);

            mNegativeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time, so a null listener makes the click
                    // do nothing.
                    if (mClickNegativeListener != null) {
                        mClickNegativeListener.click(v);
                    }
                }
            });
            
            mNegativeBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setFocusBtn(mNegativeBtn, hasFocus);
                }
            });
        }

        mPositiveBtn = new Button(getContext());
        mPositiveBtn.setText(mPositiveStr);
        mPositiveBtn.setPadding(0, 0, 0, 0);
        mPositiveBtn.setIncludeFontPadding(false);
        mPositiveBtn.setId(Utils.generateViewId());
        mPositiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        // Starts in the focused style unless negative focus was requested, so exactly one button
        // looks focused before the first focus change.
        setFocusBtn(mPositiveBtn, !mNegativeFocus);
        RelativeLayout.LayoutParams rlp3;
        // Two buttons: both 358 wide and 80 below the tip, this one at the right. One button: 522
        // wide, centered, 64 below the tip. Both cases keep a bottom margin of 80.
        if (mNegativeStr != null) {
            rlp3 = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
            rlp3.topMargin = Utils.getRelativeWidth(80);
            rlp3.rightMargin = Utils.getRelativeWidth(42);
            rlp3.addRule(ALIGN_PARENT_RIGHT);
        } else {
            rlp3 = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(522), Utils.getRelativeWidth(98));
            rlp3.addRule(CENTER_HORIZONTAL);
            rlp3.topMargin = Utils.getRelativeWidth(64);
        }
        rlp3.bottomMargin = Utils.getRelativeWidth(80);
        rlp3.addRule(RelativeLayout.BELOW, downloadTip.getId());
        smallView.addView(mPositiveBtn, rlp3);
        mPositiveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickPostiveListener != null) {
                    mClickPostiveListener.click(v);
                }
            }
        });
        mPositiveBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFocusBtn(mPositiveBtn, hasFocus);
            }
        });

        // A zero-size view placed below the positive button as the panel's last child.
        View basement = new View(getContext());
        basement.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams rlp4 = new RelativeLayout.LayoutParams(0, 0);
        rlp4.addRule(RelativeLayout.BELOW, mPositiveBtn.getId());
        smallView.addView(basement, rlp4);
    }

    /**
     * dismiss returns early when the view is not shown, for example while its parent is hidden, so
     * any remaining ViewGroup parent is removed explicitly before adding. The overlay then fills
     * the new parent, and returning this allows chaining.
     */
    public CommonDialog show(FrameLayout parent) {
        dismiss();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return this;
    }

    /**
     * Acts only when the view is shown and has a parent; any exception from the cast or the
     * removal is logged as a warning instead of thrown.
     */
    public void dismiss() {
        if (!isShown()) {
            return;
        }
        if (getParent() == null) {
            return;
        }
        try {
            ViewGroup parent = (ViewGroup) getParent();
            parent.removeView(this);
        } catch (Exception e) {
            SinkLog.w(TAG, "dismiss : " + e);
        }
    }

    /**
     * Runs on every attach, including re-adding through show. If negative focus was chosen but no
     * negative button exists, no focus is requested at all.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.w(TAG, "onAttachedToWindow ： " + mNegativeFocus);
        if (!mNegativeFocus) {
            if (mPositiveBtn != null) {
                mPositiveBtn.requestFocus();
            }
        } else {
            if (mNegativeBtn != null) {
                mNegativeBtn.requestFocus();
            }
        }
    }

    /**
     * Corner value 16 and width 1 are fixed here, and the same colour is passed for both colour
     * arguments of the drawable.
     */
    final void setFocusBtn(Button btn, boolean hasFocus) {
        if (hasFocus) {
            btn.setTextColor(mFocusTextColor);
            Utils.setBackgroundDrawable(btn, DrawableUtils.getBgDrawable(16,
                    mFocusBtnBgColor,
                    1,
                    mFocusBtnBgColor));
        } else {
            btn.setTextColor(mLostFocusTextColor);
            Utils.setBackgroundDrawable(btn, DrawableUtils.getBgDrawable(16,
                    mLostFocusBtnBgColor,
                    1,
                    mLostFocusBtnBgColor));
        }
    }

    /**
     * Width comes from the view's current size minus padding, so this needs a laid-out view. With
     * width 0 every line longer than zero is split after each character, because a second
     * character never fits. The text is not set back on the view; the caller receives the result.
     */
    public String autoSplitText(final TextView tv) {
        final String rawText = tv.getText().toString(); // 原始文本
        final Paint tvPaint = tv.getPaint(); // paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); // 控件可用宽度

        // 将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                // 如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                // 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                // After a break, cnt is decremented so the overflowing character is measured again
                // on the new line. A character that starts a line is always kept on it, even if it
                // is wider than tvWidth.
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    float chWidth = tvPaint.measureText(String.valueOf(ch));
                    if (lineWidth == 0 || lineWidth + chWidth <= tvWidth) {
                        lineWidth += chWidth;
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }
            // Every source line, split or not, ends with \n in the builder, including the last
            // one.
            sbNewText.append("\n");
        }

        // 把结尾多余的\n去掉
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }
        return sbNewText.toString();
    }

    /**
     * Every int style field starts at Integer.MAX_VALUE, which build reads as unset and replaces
     * with the matching DEFAULT_ constant. Passing Integer.MAX_VALUE to a setter therefore also
     * yields the default.
     */
    public static class Builder {
        private String tip;
        private String positiveStr;
        private String negativeStr;
        private String title;
        private String tipImgResource;

        private int focusTextColor = Integer.MAX_VALUE;
        private int lostFocusTextColor = Integer.MAX_VALUE;
        private int focusBtnBgColor = Integer.MAX_VALUE;
        private int lostFocusBtnBgColor = Integer.MAX_VALUE;
        private int tipTextColor = Integer.MAX_VALUE;
        private int dialogBgColor = Integer.MAX_VALUE;
        private int dialogBoarderColor = Integer.MAX_VALUE;
        private int dialogBoarderWidth = Integer.MAX_VALUE;
        private int dialogBgRadius = Integer.MAX_VALUE;

        private boolean negativeFocus = false;

        private ClickPostiveListener clickPostiveListener;
        private ClickNegativeListener clickNegativeListener;

        /**
         * Tip and positive text are taken up front through the same setters; build checks both for
         * null again.
         */
        public Builder(String tip, String positiveStr) {
            setTip(tip);
            setPositiveStr(positiveStr);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setPositiveStr(String PositiveStr) {
            this.positiveStr = PositiveStr;
            return this;
        }

        public Builder setNegativeStr(String negativeStr) {
            this.negativeStr = negativeStr;
            return this;
        }

        public Builder setTipImgResource(String tipImgResource) {
            this.tipImgResource = tipImgResource;
            return this;
        }

        public Builder setFocusTextColor(int focusTextColor) {
            this.focusTextColor = focusTextColor;
            return this;
        }

        public Builder setLostFocusTextColor(int lostFocusTextColor) {
            this.lostFocusTextColor = lostFocusTextColor;
            return this;
        }

        public Builder setFocusBtnBgColor(int focusBtnBgColor) {
            this.focusBtnBgColor = focusBtnBgColor;
            return this;
        }

        public Builder setLostFocusBtnBgColor(int lostFocusBtnBgColor) {
            this.lostFocusBtnBgColor = lostFocusBtnBgColor;
            return this;
        }

        public Builder setTipTextColor(int tipTextColor) {
            this.tipTextColor = tipTextColor;
            return this;
        }

        public Builder setDialogBgColor(int dialogBgColor) {
            this.dialogBgColor = dialogBgColor;
            return this;
        }

        public Builder setDialogBoarderColor(int dialogBoarderColor) {
            this.dialogBoarderColor = dialogBoarderColor;
            return this;
        }

        public Builder setDialogBoarderWidth(int dialogBoarderWidth) {
            this.dialogBoarderWidth = dialogBoarderWidth;
            return this;
        }

        public Builder setDialogBgRadius(int dialogBgRadius) {
            this.dialogBgRadius = dialogBgRadius;
            return this;
        }

        /**
         * There is no setter that turns this back off; once called, the negative button is
         * preferred for focus.
         */
        public Builder setNegativeFocus() {
            negativeFocus = true;
            return this;
        }

        public Builder setClickPostiveListener(ClickPostiveListener clickPostiveListener) {
            this.clickPostiveListener = clickPostiveListener;
            return this;
        }

        public Builder setClickNegativeListener(ClickNegativeListener clickNegativeListener) {
            this.clickNegativeListener = clickNegativeListener;
            return this;
        }

        /**
         * Each call creates a new dialog from the current settings. Null tip and title are
         * rewritten to "" in the builder itself, so later builds also see empty strings.
         */
        public CommonDialog build(final Context context) {
            CommonDialog commonDialog = new CommonDialog(context);
            if (positiveStr != null) {
                commonDialog.mPositiveStr = positiveStr;
            } else {
                SinkLog.e(TAG, "dialog: positiveStr is null");
                positiveStr = "";
            }
            if (negativeStr != null) {
                commonDialog.mNegativeStr = negativeStr;
            }
            if (tip == null) {
                SinkLog.e(TAG, "dialog: tip is null");
                tip = "";
            }
            // An empty title makes init skip the title view and move the tip up, so a missing
            // title and an empty one look the same.
            if (title == null) {
                SinkLog.e(TAG, "dialog: title is null");
                title = "";
            }
            // Each style value resolves the same way: the sentinel gives the default and anything
            // else is used as given. Example: setDialogBoarderWidth(0) yields width 0, while never
            // calling it yields 2.
            commonDialog.mFocusTextColor = focusTextColor == Integer.MAX_VALUE ? DEFAULT_FOCUS_TEXT_COLOR : focusTextColor;
            commonDialog.mLostFocusTextColor = lostFocusTextColor == Integer.MAX_VALUE ? DEFAULT_LOST_FOCUS_TEXT_COLOR : lostFocusTextColor;
            commonDialog.mFocusBtnBgColor = focusBtnBgColor == Integer.MAX_VALUE ? DEFAULT_FOCUS_BTN_BG_COLOR : focusBtnBgColor;
            commonDialog.mLostFocusBtnBgColor = lostFocusBtnBgColor == Integer.MAX_VALUE ? DEFAULT_LOST_FOCUS_BTN_BG_COLOR : lostFocusBtnBgColor;
            commonDialog.mTipTextColor = tipTextColor == Integer.MAX_VALUE ? DEFAULT_TIP_TEXT_COLOR : tipTextColor;
            commonDialog.mDialogBgColor = dialogBgColor == Integer.MAX_VALUE ? DEFAULT_DIALOG_BG_COLOR : dialogBgColor;
            commonDialog.mDialogBoarderColor = dialogBoarderColor == Integer.MAX_VALUE ? DEFAULT_DIALOG_BOARDER_COLOR : dialogBoarderColor;
            commonDialog.mDialogBoarderWidth = dialogBoarderWidth == Integer.MAX_VALUE ? DEFAULT_DIALOG_BOARDER_WIDTH : dialogBoarderWidth;
            commonDialog.mDialogBgRadius = dialogBgRadius == Integer.MAX_VALUE ? DEFAULT_DIALOG_BG_RADIUS : dialogBgRadius;
            commonDialog.mTip = tip;
            commonDialog.mTitle = title;
            commonDialog.mClickPostiveListener = clickPostiveListener;
            commonDialog.mClickNegativeListener = clickNegativeListener;
            commonDialog.mNegativeFocus = negativeFocus;
            commonDialog.mTipImgResource = tipImgResource;
            // init comes last because it reads every field assigned above.
            commonDialog.init();

            return commonDialog;
        }
    }
}
