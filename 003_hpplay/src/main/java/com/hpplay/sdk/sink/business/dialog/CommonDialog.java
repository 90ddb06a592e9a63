/*
 * Builds a full-screen overlay with a translucent mask and a centered rounded box. The box holds
 * an optional image, an optional title, the tip text, an optional negative button and a positive
 * button, all sized through Utils.getRelativeWidth. CommonDialogBuilder.build fills the
 * package-private fields and then calls buildLayout, so every string, color and flag must be set
 * before the views exist; changing a field later restyles nothing already built. showIn attaches
 * the overlay to a FrameLayout, onAttachedToWindow then focuses the button chosen by
 * negativeFocus, and dismiss detaches it. wrapText is a separate helper that inserts line breaks
 * so text fits a TextView's current width.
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
    //焦点是否默认在反向button上，true-焦点在反向button上；false-焦点在正向button上
    boolean negativeFocus = false;

    /**
     * These strings are read only by buildLayout. An empty title hides the title view, while only
     * a null negativeStr leaves out the negative button; an empty one still gives a blank button.
     */
    String title;
    String tip;
    String positiveStr;
    String negativeStr;

    /**
     * Resource name handed to Resource.getBitmap; when it is null or empty no image is added and
     * the text below moves up to a 120 top margin.
     */
    String tipImage;

    /**
     * applyButtonStyle uses the focus pair for the button that starts focused and the lost-focus
     * pair for the other button.
     */
    int focusTextColor, focusBtnBgColor;
    int lostFocusTextColor, lostFocusBtnBgColor;
    int tipTextColor;
    /**
     * Fill, border and corner values for the inner box; when unset, the builder supplies 2 for the
     * border width and 24 for the radius.
     */
    int dialogBgColor, dialogBorderColor, dialogBorderWidth, dialogBgRadius;


    /**
     * Set by the builder; buildLayout gives the click listener objects this dialog, not these
     * listeners.
     */
    ClickPositiveListener positiveListener;
    ClickNegativeListener negativeListener;


    /**
     * negativeButton stays null when negativeStr is null, so any code that touches it must check
     * for null, as onAttachedToWindow does.
     */
    Button negativeButton, positiveButton;

    /**
     * Fallback colors the builder uses for any color it was not given.
     */
    static final int DEFAULT_FOCUS_TEXT_COLOR = Color.parseColor("#FFFFFF");
    static final int DEFAULT_LOST_FOCUS_TEXT_COLOR = Color.parseColor("#FFFFFF");
    static final int DEFAULT_FOCUS_BTN_BG_COLOR = Color.parseColor("#FF3397FE");
    static final int DEFAULT_LOST_FOCUS_BTN_BG_COLOR = Color.parseColor("#FF939599");
    static final int DEFAULT_TIP_TEXT_COLOR = Color.parseColor("#FFFFFF");
    static final int DEFAULT_DIALOG_BG_COLOR = Color.parseColor("#FF494B4D");
    static final int DEFAULT_DIALOG_BORDER_COLOR = Color.parseColor("#FF939599");

    private static final int BORDER_WIDTH = 2;
    private static final int CORNER_RADIUS = 24;

    /**
     * Semi-transparent black drawn over the whole parent behind the box.
     */
    private final int maskColor = Color.parseColor("#9A000000");

    public CommonDialog(Context context) {
        super(context);
    }

    /**
     * Run it once, after all fields are set. Nothing is removed first, so a second call would add
     * a second box to this layout.
     */
    final void buildLayout() {
        setBackgroundColor(maskColor);
        RelativeLayout dialogLayout = new RelativeLayout(getContext());
        Utils.setBackgroundDrawable(dialogLayout, DrawableUtils
                .createDrawable(dialogBgRadius, dialogBgColor, dialogBorderWidth, dialogBorderColor));
        // The box has a fixed relative width of 838 and grows in height with its content;
        // CENTER_IN_PARENT keeps it in the middle of the full-screen mask.
        LayoutParams layoutParams = new LayoutParams(Utils.getRelativeWidth(838), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_IN_PARENT);
        addView(dialogLayout, layoutParams);

        // The image view is created even when it is not added; the title and tip read its id only
        // under the same non-empty tipImage check.
        ImageView tipImageView = new ImageView(getContext());
        if (!TextUtils.isEmpty(tipImage)) {
            tipImageView.setImageBitmap(Resource.getBitmap(tipImage));
            int id = Utils.generateViewId();
            tipImageView.setId(id);
            LayoutParams imageParams = new LayoutParams(Utils.getRelativeWidth(200), Utils.getRelativeWidth(200));
            imageParams.topMargin = Utils.getRelativeWidth(40);
            imageParams.addRule(CENTER_HORIZONTAL);
            dialogLayout.addView(tipImageView, imageParams);
        }

        TextView titleText = new TextView(getContext());
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
            titleText.getPaint().setFakeBoldText(true);
            titleText.setTextColor(tipTextColor);
            titleText.setGravity(Gravity.CENTER_HORIZONTAL);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            int id = Utils.generateViewId();
            titleText.setId(id);
            LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textParams.addRule(CENTER_HORIZONTAL);
            // The title sits 20 below the image when there is one, and otherwise 120 from the top
            // of the box.
            if (!TextUtils.isEmpty(tipImage)) {
                textParams.addRule(RelativeLayout.BELOW, tipImageView.getId());
                textParams.topMargin = Utils.getRelativeWidth(20);
            } else {
                textParams.topMargin = Utils.getRelativeWidth(120);
            }

            textParams.leftMargin = Utils.getRelativeWidth(18);
            textParams.rightMargin = Utils.getRelativeWidth(18);
            dialogLayout.addView(titleText, textParams);
        }

        TextView tipText = new TextView(getContext());
        tipText.setText(tip);
        tipText.getPaint().setFakeBoldText(true);
        tipText.setTextColor(tipTextColor);
        tipText.setGravity(Gravity.CENTER_HORIZONTAL);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        int id = Utils.generateViewId();
        tipText.setId(id);
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(CENTER_HORIZONTAL);
        tipParams.leftMargin = Utils.getRelativeWidth(18);
        tipParams.rightMargin = Utils.getRelativeWidth(18);
        // The tip is placed by a cascade: under the title with 8 if there is a title, else under
        // the image with 20, else 120 from the top. It is always added, even with empty text.
        if (!TextUtils.isEmpty(title)) {
            tipParams.addRule(RelativeLayout.BELOW, titleText.getId());
            tipParams.topMargin = Utils.getRelativeWidth(8);
        } else if (!TextUtils.isEmpty(tipImage)) {
            tipParams.addRule(RelativeLayout.BELOW, tipImageView.getId());
            tipParams.topMargin = Utils.getRelativeWidth(20);
        } else {
            tipParams.topMargin = Utils.getRelativeWidth(120);
        }
        dialogLayout.addView(tipText, tipParams);


        if (negativeStr != null) {
            negativeButton = new Button(getContext());
            negativeButton.setText(negativeStr);
            negativeButton.setIncludeFontPadding(false);
            negativeButton.setPadding(0, 0, 0, 0);
            id = Utils.generateViewId();
            negativeButton.setId(id);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            // Exactly one of the two buttons is drawn as focused at start, and it matches the
            // button that onAttachedToWindow asks to focus.
            applyButtonStyle(negativeButton, negativeFocus);

            // With two buttons each is 358 wide, this one 42 from the left edge and the positive
            // one 42 from the right edge, leaving 838 - 2*358 - 2*42 = 38 between them.
            LayoutParams btnParams = new LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
            btnParams.addRule(RelativeLayout.BELOW, tipText.getId());
            btnParams.topMargin = Utils.getRelativeWidth(80);
            btnParams.leftMargin = Utils.getRelativeWidth(42);
            dialogLayout.addView(negativeButton, btnParams);
            negativeButton.setOnClickListener(new NegativeClickListener(this));
            negativeButton.setOnFocusChangeListener(new NegativeFocusChangeListener(this));

        }
        positiveButton = new Button(getContext());
        positiveButton.setText(positiveStr);
        positiveButton.setPadding(0, 0, 0, 0);
        positiveButton.setIncludeFontPadding(false);
        id = Utils.generateViewId();
        positiveButton.setId(id);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        applyButtonStyle(positiveButton, !negativeFocus);

        LayoutParams btnParams;
        // A lone positive button is wider (522) and centered, with a top margin of 64 instead of
        // 80.
        if (negativeStr != null) {
            btnParams = new LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
            btnParams.topMargin = Utils.getRelativeWidth(80);
            btnParams.rightMargin = Utils.getRelativeWidth(42);
            btnParams.addRule(ALIGN_PARENT_RIGHT);
        } else {
            btnParams = new LayoutParams(Utils.getRelativeWidth(522), Utils.getRelativeWidth(98));
            btnParams.addRule(CENTER_HORIZONTAL);
            btnParams.topMargin = Utils.getRelativeWidth(64);
        }
        // This bottom margin is set in both layouts, so the space under the buttons is the same
        // either way.
        btnParams.bottomMargin = Utils.getRelativeWidth(80);
        btnParams.addRule(RelativeLayout.BELOW, tipText.getId());
        dialogLayout.addView(positiveButton, btnParams);
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        positiveButton.setOnFocusChangeListener(new PositiveFocusChangeListener(this));

        //用来在底部做个边距
        View belowView = new View(getContext());
        id = Utils.generateViewId();
        belowView.setId(id);
        LayoutParams belowParams = new LayoutParams(0, 0);
        belowParams.addRule(RelativeLayout.BELOW, positiveButton.getId());
        dialogLayout.addView(belowView, belowParams);
    }

    /**
     * dismiss does nothing while the view is not shown, so any parent still left is removed here
     * as well; otherwise addView would fail, because a view can have only one parent. -1 is
     * MATCH_PARENT, so the mask covers the whole parent. Returns this for chaining.
     */
    public CommonDialog showIn(FrameLayout parent) {
        dismiss();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, new FrameLayout.LayoutParams(-1, -1));
        return this;
    }

    public void dismiss() {
        // Returns early when this view or an ancestor is hidden, even if it is still attached.
        // Removal errors are logged, not thrown.
        if (!isShown() || getParent() == null) {
            return;
        }
        try {
            ((ViewGroup) getParent()).removeView(this);
        } catch (Exception e) {
            SinkLog.w(TAG, "dismiss : " + e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.w(TAG, "onAttachedToWindow ： " + negativeFocus);
        // Focus goes to the button that applyButtonStyle drew as focused. The null checks cover a
        // missing negative button and an attach before buildLayout.
        if (!negativeFocus) {
            if (positiveButton != null) {
                positiveButton.requestFocus();
            }
        } else {
            if (negativeButton != null) {
                negativeButton.requestFocus();
            }
        }
    }

    /**
     * Each call builds a fresh drawable with radius 16 and a 1-wide border in the fill color, so
     * the border never shows as a separate color.
     */
    final void applyButtonStyle(Button button, boolean hasFocus) {
        if (hasFocus) {
            button.setTextColor(focusTextColor);
            Utils.setBackgroundDrawable(button, DrawableUtils
                    .createDrawable(16, focusBtnBgColor, 1, focusBtnBgColor));
        } else {
            button.setTextColor(lostFocusTextColor);
            Utils.setBackgroundDrawable(button, DrawableUtils
                    .createDrawable(16, lostFocusBtnBgColor, 1, lostFocusBtnBgColor));
        }
    }

    /**
     * Uses the label's laid-out width, so call it after layout. Before layout the width is 0 or
     * less, and the lineWidth == cW rule then puts each character on its own line. Carriage
     * returns are dropped and each paragraph wraps on its own. Example: width 100, each char 40
     * wide, text "abcd": a gives 40, b 80, c 120, so a break is added and c is retried at 40, then
     * d 80, giving "ab\ncd".
     */
    public String wrapText(TextView label) {
        String text = label.getText().toString();
        Paint paint = label.getPaint();//获取画笔
        float width = label.getWidth() - label.getPaddingLeft()
                - label.getPaddingRight();//控件的宽度

        String[] specParagraphs = text.replaceAll("\r", "").split("\n");// 按回车换行拆分

        StringBuilder sb = new StringBuilder();
        float lineWidth = 0;// 行宽
        float cW;// 字符宽度
        for (String specParagraph : specParagraphs) {
            if (paint.measureText(specParagraph) <= width) {// 整段宽度<=行宽度直接添加整段
                sb.append(specParagraph);
            } else {// 整段宽度>行宽度需要拆分
                // When adding a character overflows the line, a break is written and i is stepped
                // back so the same character starts the next line. A single character wider than
                // the whole label is still appended when it starts an empty line, so it sits
                // alone on that line.
                for (int i = 0; i != specParagraph.length(); ++i) {
                    char c = specParagraph.charAt(i);
                    cW = paint.measureText(String.valueOf(c));
                    lineWidth += cW;
                    if (lineWidth <= width || lineWidth == cW) {
                        sb.append(c);
                    } else {
                        sb.append("\n");
                        lineWidth = 0;
                        --i;
                    }
                }
            }
            // Every paragraph ends with a break, and lineWidth resets so the next paragraph starts
            // on a fresh line.
            sb.append("\n");
            lineWidth = 0;
        }
        // 剔除换行符
        if (!text.endsWith("\n")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }
}
