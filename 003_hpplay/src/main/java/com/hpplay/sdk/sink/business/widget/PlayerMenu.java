/*
 * Builds one focusable, clickable row of a player menu: a rounded icon square followed by a white
 * title. Every size goes through Utils.getRelativeWidth so the row scales with the screen. The
 * constructor calls initViews once, which also installs a MenuFocusListener given this row. The
 * three GradientDrawables, the icon and the SubMenuFocusListener stored by setController sit in
 * package-visible fields.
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

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.SubMenuFocusListener;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class PlayerMenu extends LinearLayout {
    private final String TAG = "PlayerMenu";

    private Context context;

    private TextView titleView;
    GradientDrawable normalBackground;
    GradientDrawable focusedBackground;
    GradientDrawable clickBackground;
    ImageView iconView;

    SubMenuFocusListener controller;

    /**
     * Read once per instance at construction, so later changes to the feature setting do not reach
     * rows that already exist.
     */
    boolean clickInTouch = Feature.isClickInTouchScreen();

    public PlayerMenu(Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    private void initViews() {
        setGravity(Gravity.CENTER_VERTICAL);

        setOrientation(LinearLayout.HORIZONTAL);
        // The normal and focused backgrounds share an 18-unit corner radius and differ only in
        // white opacity. The click background uses a smaller 6-unit radius and the controller's
        // highlight color.
        normalBackground = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(18), Color.parseColor("#66ffffff"));
        focusedBackground = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(18), Color.parseColor("#ffffff"));
        clickBackground = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(6), AbsMenuController.HIGHLIGHT_COLOR);
        iconView = new ImageView(context);
        // The icon starts on the normal background; setIconSelected sets the image drawn over it
        // separately.
        Utils.setBackgroundDrawable(iconView, normalBackground);
        Utils.getRelativeWidth(6);
        LayoutParams params = new LayoutParams(
                Utils.getRelativeWidth(36),
                Utils.getRelativeWidth(36)
        );
        params.leftMargin = Utils.getRelativeWidth(20);
        addView(iconView, params);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // Resource.adjustOffset adjusts the base size 34 before it is scaled to pixels.
        // COMPLEX_UNIT_PX stops the TextView from scaling it a second time.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Utils.getRelativeWidth(Resource.adjustOffset(context, 34)));
        params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = Utils.getRelativeWidth(30);
        addView(titleView, params);

        setOnFocusChangeListener(new MenuFocusListener(this));
        setClickable(true);
        // Making the row focusable lets it take focus and so trigger the MenuFocusListener.
        setFocusable(true);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setIconSelected(boolean selected) {
        if (selected) {
            // The image loads through ImageLoader2 into the icon. Passing false clears the image
            // and leaves only the background.
            ImageLoader2.with(context)
                    .load(Resource.getImagePath("menu_select"))
                    .into(iconView);
        } else {
            iconView.setImageBitmap(null);
        }
    }

    public void setController(SubMenuFocusListener controller) {
        this.controller = controller;
    }
}
