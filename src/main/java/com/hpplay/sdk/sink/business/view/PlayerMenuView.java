/*
 * Builds a horizontal, centred strip with a menu icon and a white text label, and keeps the layout
 * so getView can return it later. getView returns null until createView has run, and each
 * createView call replaces the kept views. Sizes, padding and the text size all go through
 * Utils.getRelativeWidth, so the strip scales with screen width. A click anywhere on the strip
 * opens the player menu through MenuClickListener.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PlayerMenuView {
    private LinearLayout menuLayout;
    private TextView menuText;

    public View createView(Context context) {
        this.menuLayout = new LinearLayout(context);
        this.menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        this.menuLayout.setGravity(Gravity.CENTER);
        // Padding is uneven: 10 units on the left and top, 20 on the right and none at the bottom.
        this.menuLayout.setPadding(Utils.getRelativeWidth(10), Utils.getRelativeWidth(10), Utils.getRelativeWidth(20), 0);

        ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // FIT_CENTER scales the loaded image to fit inside the 50×50 box without cropping.
        ImageProxy.with(context).load(Resource.getImagePath("player_menu")).into(icon);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                Utils.getRelativeWidth(50),
                Utils.getRelativeWidth(50));
        this.menuLayout.addView(icon, iconParams);

        this.menuText = new TextView(context);
        this.menuText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(42));
        this.menuText.setTextColor(Color.WHITE);
        this.menuText.setText(Resource.getString("player_menu_txt"));
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = Utils.getRelativeWidth(15);
        this.menuLayout.addView(this.menuText, textParams);

        // The listener is set on the whole layout, not on the icon or the text alone, so the
        // entire strip is the touch target.
        this.menuLayout.setOnClickListener(new MenuClickListener(this));
        return this.menuLayout;
    }

    public View getView() {
        return this.menuLayout;
    }
}
