/*
 * A horizontal, focusable and clickable menu row: a 36x36 icon on a rounded background, followed
 * by white text. All sizes are scaled through SinkUtils. Three rounded backgrounds are built, but
 * only the normal one is applied here. Focus changes go to a MenuFocusChangeListener that receives
 * this row. The icon, backgrounds, listener and enabled flag stay package-private for code in the
 * same package.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.MenuListener;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.DrawableUtil;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

public class PlayerMenu extends LinearLayout {
    private final String TAG = "PlayerMenu";
    private Context context;
    private TextView textView;
    ImageView iconView;
    GradientDrawable normalBackground, selectedBackground, frameBackground;
    MenuListener menuListener;
    /**
     * Read once from Feature when the row is constructed; later flag changes do not affect it.
     */
    boolean enabled = Feature.isMenuFocusEnabled();

    public PlayerMenu(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void initView() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.HORIZONTAL);
        // normal, selected and frame backgrounds share the rounded shape: radius 18 for the first
        // two, 6 for the frame.
        normalBackground = DrawableUtil.createRoundDrawable(SinkUtils.scaleIntToScreen(18), Color.parseColor("#66ffffff"));
        selectedBackground = DrawableUtil.createRoundDrawable(SinkUtils.scaleIntToScreen(18), Color.parseColor("#ffffff"));
        frameBackground = DrawableUtil.createRoundDrawable(SinkUtils.scaleIntToScreen(6), AbsMenuController.FRAME_COLOR);
        iconView = new ImageView(context);
        SinkUtils.scaleIntToScreen(6);
        SinkUtils.setViewBackground(iconView, normalBackground);
        LinearLayout.LayoutParams iconViewLP = new LinearLayout.LayoutParams(SinkUtils.scaleIntToScreen(36), SinkUtils.scaleIntToScreen(36));
        iconViewLP.leftMargin = SinkUtils.scaleIntToScreen(20);
        addView(iconView, iconViewLP);
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        // The base size 34 passes through Resource.scaleTextSize and then screen scaling; it is
        // set in pixels so no density scaling is added.
        int textSize = SinkUtils.scaleIntToScreen(Resource.scaleTextSize(context, 34));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams textViewLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLP.leftMargin = SinkUtils.scaleIntToScreen(30);
        addView(textView, textViewLP);
        setOnFocusChangeListener(new MenuFocusChangeListener(this));
        setClickable(true);
        setFocusable(true);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public String getText() {
        return textView.getText().toString();
    }

    /**
     * Selecting loads the "menu_select" image into the icon; deselecting clears only the bitmap,
     * and the background stays.
     */
    public void setIconSelected(boolean selected) {
        if (selected) {
            ImageLoader.with(context).load(Resource.getImage("menu_select")).into(iconView);
        } else {
            iconView.setImageBitmap(null);
        }
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }
}
