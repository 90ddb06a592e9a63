/*
 * Builds and holds a small logo strip: an icon loaded from a URL, with a white text label to its
 * right, both vertically centred in a RelativeLayout. createLogoView creates the views and keeps
 * them in fields. getLogoView, hide and show then act on the kept layout, and each is a no-op or
 * returns null until createLogoView has run.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class LogoManager {
    private static final String TAG = "LogoManager";
    public static final int LAYOUT_STYLE_1 = 1;
    public static final int LAYOUT_STYLE_2 = 2;

    /**
     * The view fields are set only by createLogoView, and each call replaces the previous
     * references.
     */
    private TextView logoTextView;
    private ImageView logoImageView;
    private View logoLayout;

    public View createLogoView(Context context, String text, String url) {
        SinkLog.i(TAG, "createLogoView  logoText: " + text + "  logoUrl: " + url);
        RelativeLayout layout = new RelativeLayout(context);

        ImageView icon = new ImageView(context);
        // A generated id is needed because the text's RIGHT_OF rule refers to the icon by id, and
        // a view with no id cannot be anchored.
        icon.setId(Utils.generateViewId());
        ImageLoader2.with(context).load(url).fit().into(icon);
        // The icon is a square of 40 relative-width units, and the text size and margin below use
        // the same scaling so the strip keeps its proportions across screen widths.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(40), Utils.getRelativeWidth(40));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(iconParams);
        this.logoImageView = icon;
        layout.addView(icon);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(38));
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap of 12 relative units keeps the label from touching the icon.
        textParams.leftMargin = Utils.getRelativeWidth(12);
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textParams.addRule(RelativeLayout.RIGHT_OF, icon.getId());
        this.logoTextView = textView;
        textView.setLayoutParams(textParams);
        layout.addView(textView);

        this.logoLayout = layout;
        return layout;
    }

    public void refresh() {
        if (this.logoLayout != null && this.logoImageView != null && this.logoTextView == null) {
        }
    }

    public View getLogoView() {
        return this.logoLayout;
    }

    public void hide() {
        if (this.logoLayout != null) {
            // INVISIBLE rather than GONE keeps the strip's space in its parent, so surrounding
            // layout does not shift when the logo is hidden.
            this.logoLayout.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        if (this.logoLayout != null) {
            this.logoLayout.setVisibility(View.VISIBLE);
        }
    }
}
