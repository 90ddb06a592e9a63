/*
 * A single shared toast for photo-save states: prompt, success, failure, low storage and saving in
 * progress. show(tipType, layout) removes the old content, calls dismiss, records the type,
 * rebuilds the content for it and attaches the view at the bottom centre of the given FrameLayout.
 * The timed post of mRunnable on the inherited mHandler depends on the type. It is 15 seconds for
 * the prompt and 2 seconds for the other types, and the saving state gets no post at all.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class PhotoSaveTipView extends BaseToastView {
    private final static String TAG = "TIP_PhotoSaveTipView";
    /**
     * Delay in milliseconds for the prompt type's timed post of mRunnable.
     */
    public static final long SHOW_INTERVAL_PHOTO_SAVE = 15 * 1000;
    public static final int TIP_TYPE_PHOTO_SAVE = 0;
    public static final int TIP_TYPE_PHOTO_SAVE_OK = 1;
    public static final int TIP_TYPE_PHOTO_SAVE_FAIL = 2;
    public static final int TIP_TYPE_PHOTO_SAVE_SDCARD_SHORT = 3;
    public static final int TIP_TYPE_PHOTO_SAVE_SAVING = 4;

    public static boolean isAllowPhotoSaveTip = true;
    private static PhotoSaveTipView sInstance;
    private int mTipType;

    private PhotoSaveTipView(Context context) {
        super(context);
    }

    /**
     * Creates the instance lazily; later calls ignore their context and return the same view until
     * release.
     */
    public static PhotoSaveTipView getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhotoSaveTipView(context);
        }
        return sInstance;
    }

    public void initView(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(Utils.getRelativeWidth(16));
        setBackgroundDrawable(gradientDrawable);
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        setPadding(Utils.getRelativeWidth(50), Utils.getRelativeWidth(20), Utils.getRelativeWidth(50), Utils.getRelativeWidth(20));

        ImageView ok = null;
        //图片
        if (mTipType == TIP_TYPE_PHOTO_SAVE_OK || mTipType == TIP_TYPE_PHOTO_SAVE_FAIL) {
            SinkLog.i(TAG, "show tip image flag,mTipType " + mTipType);
            ok = new ImageView(context);
            ok.setId(Utils.generateViewId());
            RelativeLayout.LayoutParams OKParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(54), Utils.getRelativeWidth(54));
            OKParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            OKParams.addRule(RelativeLayout.CENTER_VERTICAL);
            ok.setLayoutParams(OKParams);
            ImageProxy.with(context).load(Resource.getImagePath(mTipType == TIP_TYPE_PHOTO_SAVE_OK ? "photo_save_ok" : "photo_save_fail")).noFade().into(ok);
            addView(ok);
        }

        //添加文字
        TextView textView = new TextView(context);
        // A type outside the five constants leaves the text empty.
        if (mTipType == TIP_TYPE_PHOTO_SAVE) {
            textView.setText(Resource.getString("KEY_tip_photo_save"));
        } else if (mTipType == TIP_TYPE_PHOTO_SAVE_OK) {
            textView.setText(Resource.getString("KEY_tip_photo_save_ok"));
        } else if (mTipType == TIP_TYPE_PHOTO_SAVE_FAIL) {
            textView.setText(Resource.getString("KEY_tip_photo_save_fail"));
        } else if (mTipType == TIP_TYPE_PHOTO_SAVE_SDCARD_SHORT) {
            textView.setText(Resource.getString("KEY_tip_photo_save_short"));
        } else if (mTipType == TIP_TYPE_PHOTO_SAVE_SAVING) {
            textView.setText(Resource.getString("KEY_tip_photo_save_saving"));
        }

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // With an icon, the text sits 24 relative units to its right; without one, it is only
        // centred vertically.
        if (ok != null) {
            textParams.leftMargin = Utils.getRelativeWidth(24);
            textParams.addRule(RelativeLayout.RIGHT_OF, ok.getId());
        }

        textView.setLayoutParams(textParams);
        addView(textView);
    }

    public void show(int tipType, FrameLayout layout) {
        // Old children are removed first, because initView adds new ones on every call.
        removeAllViews();
        dismiss();
        mTipType = tipType;
        initView(layout.getContext());
        show(layout);
    }

    private void show(FrameLayout layout) {
        // Nothing is scheduled or attached while the inherited handler is null.
        if (mHandler != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            //TIP_TYPE_PHOTO_SAVE延迟关闭
            if (mTipType == TIP_TYPE_PHOTO_SAVE) {
                mHandler.postDelayed(mRunnable, SHOW_INTERVAL_PHOTO_SAVE);
            } else if (mTipType != TIP_TYPE_PHOTO_SAVE_SAVING) {
                mHandler.postDelayed(mRunnable, 2000);
            }
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = Utils.getRelativeWidth(48);
            try {
                // Detaching from any previous parent first lets the singleton move between
                // layouts, since addView throws for a child that already has a parent.
                ViewGroup parent = ((ViewGroup) getParent());
                if (parent != null) {
                    parent.removeView(this);
                }
                layout.addView(this, params);
            } catch (Exception e) {
                SinkLog.i(TAG, "show," + e);
            }
            setAlpha(1.0f);
        }
    }


    public void release() {
        // Only the static reference is dropped, so the next getInstance builds a new view; the
        // current view stays wherever it is attached.
        sInstance = null;
    }
}
