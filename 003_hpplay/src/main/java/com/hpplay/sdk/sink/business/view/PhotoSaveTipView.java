/*
 * Shows one shared tip about saving a photo: a white rounded card at the bottom centre of a given
 * FrameLayout. The text is chosen by a type code, and the success and failure types add an icon to
 * the left. show clears any current content, rebuilds it for the new type, moves the view into the
 * target layout and schedules its hide through the base class handler. The instance is a lazily
 * created static singleton, and releaseInstance drops it so that the next getInstance builds a new
 * one.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class PhotoSaveTipView extends BaseToastView {
    public static final long DURATION_LONG = 15000;
    public static final int TYPE_SAVE = 0;
    public static final int TYPE_SAVE_OK = 1;
    public static final int TYPE_SAVE_FAIL = 2;
    public static final int TYPE_SAVE_SHORT = 3;
    public static final int TYPE_SAVING = 4;
    private static final String TAG = "TIP_PhotoSaveTipView";
    /**
     * Built with the first context passed to getInstance. Later contexts are ignored until
     * releaseInstance is called.
     */
    private static PhotoSaveTipView instance;
    public static boolean tipEnabled = true;
    /**
     * One of the TYPE_ codes. show sets it before buildContent and attachToLayout read it.
     */
    private int tipType;

    private PhotoSaveTipView(Context context) {
        super(context);
    }

    public static PhotoSaveTipView getInstance(Context context) {
        if (instance == null) {
            instance = new PhotoSaveTipView(context);
        }
        return instance;
    }

    public void buildContent(Context context) {
        ImageView iconView;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utils.getRelativeWidth(16));
        setBackgroundDrawable(gradientDrawable);
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        setPadding(Utils.getRelativeWidth(50), Utils.getRelativeWidth(20), Utils.getRelativeWidth(50), Utils.getRelativeWidth(20));
        // Only the OK and FAIL types get an icon; the other types show text alone.
        if (tipType == TYPE_SAVE_OK || tipType == TYPE_SAVE_FAIL) {
            SinkLog.i(TAG, "show tip image flag,mTipType " + tipType);
            ImageView imageView = new ImageView(context);
            imageView.setId(Utils.generateViewId());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(54), Utils.getRelativeWidth(54));
            layoutParams.addRule(9);
            layoutParams.addRule(15);
            imageView.setLayoutParams(layoutParams);
            // The image path follows the type: photo_save_ok for OK, and photo_save_fail
            // otherwise, which here can only be FAIL.
            ImageLoader2.with(context).load(tipType == TYPE_SAVE_OK ? Resource.getImagePath("photo_save_ok") : Resource.getImagePath("photo_save_fail")).defaultOptions().into(imageView);
            addView(imageView);
            iconView = imageView;
        } else {
            iconView = null;
        }
        TextView textView = new TextView(context);
        // A type code outside 0 to 4 matches no case and leaves the text empty.
        switch (tipType) {
            case TYPE_SAVE:
                textView.setText(Resource.getString("KEY_tip_photo_save"));
                break;
            case TYPE_SAVE_OK:
                textView.setText(Resource.getString("KEY_tip_photo_save_ok"));
                break;
            case TYPE_SAVE_FAIL:
                textView.setText(Resource.getString("KEY_tip_photo_save_fail"));
                break;
            case TYPE_SAVE_SHORT:
                textView.setText(Resource.getString("KEY_tip_photo_save_short"));
                break;
            case TYPE_SAVING:
                textView.setText(Resource.getString("KEY_tip_photo_save_saving"));
                break;
        }
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(-2, -2);
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(0, Utils.getRelativeWidth(36));
        layoutParams2.addRule(15);
        // With an icon, the text is placed to its right (rule 1) with a gap of 24 relative units.
        // Without one, the text stays at the left padding edge.
        if (iconView != null) {
            layoutParams2.leftMargin = Utils.getRelativeWidth(24);
            layoutParams2.addRule(1, iconView.getId());
        }
        textView.setLayoutParams(layoutParams2);
        addView(textView);
    }

    public void show(int i, FrameLayout frameLayout) {
        // Old children are removed and any pending hide is cancelled before the new type is
        // stored. This stops a timer from the previous show from hiding the new tip.
        removeAllViews();
        dismiss();
        this.tipType = i;
        buildContent(frameLayout.getContext());
        attachToLayout(frameLayout);
    }

    private void attachToLayout(FrameLayout frameLayout) {
        if (this.handler != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
            // Hide delays are 15000 ms for TYPE_SAVE and none for TYPE_SAVING, which stays until
            // the next show or dismiss. Every other type waits 2000 ms, equal to DURATION_SHORT.
            if (this.tipType == TYPE_SAVE) {
                this.handler.postDelayed(this.hideRunnable, DURATION_LONG);
            } else if (this.tipType != TYPE_SAVING) {
                this.handler.postDelayed(this.hideRunnable, 2000);
            }
            // 81 is Gravity.BOTTOM | CENTER_HORIZONTAL, so the tip sits centred 48 relative units
            // above the bottom.
            layoutParams.gravity = 81;
            layoutParams.bottomMargin = Utils.getRelativeWidth(48);
            try {
                ViewGroup viewGroup = (ViewGroup) getParent();
                // A view can have only one parent, so it is detached from where the previous show
                // placed it before being added here.
                if (viewGroup != null) {
                    viewGroup.removeView(this);
                }
                frameLayout.addView(this, layoutParams);
            } catch (Exception e2) {
                SinkLog.i(TAG, "show," + e2);
            }
            // Restores full opacity, because dismiss fades the view to alpha 0.
            setAlpha(1.0f);
        }
    }

    public void releaseInstance() {
        // Only clears the static reference; the current view stays wherever it is attached.
        instance = null;
    }
}
