/*
 * Builds and holds a logo view: a RelativeLayout with a square icon loaded asynchronously from a
 * URL and a white text label to its right. Sizes come from Utils.getRelativeWidth, so they scale
 * with the screen width. The held view can then be hidden or shown, and animateHideLogo fades any
 * given view out.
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
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class LogoManager {
    private static final String TAG = "LogoManager";
    public static final int LOGO_NORMAL = 1;
    public static final int LOGO_MIRROR = 2;
    private View mLogoView;
    private ImageView mLogoImageView;
    private TextView mLogoTxt;

    public LogoManager() {
    }

    public View createLogoView(Context context, String logoText, String logoUrl) {
        SinkLog.i(TAG, "createLogoView  logoText: " + logoText + "  logoUrl: " + logoUrl);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        ImageView imageView = new ImageView(context);
        // A generated id is needed so the text can be positioned with RIGHT_OF this image.
        imageView.setId(Utils.generateViewId());
        // The image loads asynchronously into the view; noFade makes it appear without a fade-in.
        ImageProxy.with(context).load(logoUrl).noFade().into(imageView);

        // The icon is 40 by 40 relative-width units, vertically centred; the text sits 12 units to
        // its right with a size of 38 units.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(40), Utils.getRelativeWidth(40));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        imageView.setLayoutParams(params);
        mLogoImageView = imageView;
        relativeLayout.addView(imageView);

        TextView textView = new TextView(context);
        textView.setText(logoText);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(38));

        RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params0.leftMargin = Utils.getRelativeWidth(12);
        params0.addRule(RelativeLayout.CENTER_VERTICAL);
        params0.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
        mLogoTxt = textView;
        textView.setLayoutParams(params0);
        relativeLayout.addView(textView);

        // Only the latest created view is kept; calling again replaces the held references.
        mLogoView = relativeLayout;
        return relativeLayout;
    }

    public void updateLanguage() {
        if (mLogoView == null || mLogoImageView == null || mLogoTxt == null) {
            return;
        }
    }

    public View getLogoView() {
        return mLogoView;
    }

    public void hideLogo() {
        if (mLogoView != null) {
            // INVISIBLE keeps the logo's layout space, so surrounding views do not shift.
            mLogoView.setVisibility(View.INVISIBLE);
        }
    }

    public void showLogo() {
        if (mLogoView != null) {
            mLogoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the logo out and leaves it invisible, keeping its layout space; its alpha is restored
     * so that showing it again makes it visible.
     */
    public static void animateHideLogo(final View logoView) {
        SinkLog.i(TAG, "animateHideLogo");
        // Static and independent of mLogoView; the fade lasts 500 ms.
        logoView.animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                logoView.setVisibility(View.INVISIBLE);
                logoView.setAlpha(1f);
            }
        }).start();
    }
}
