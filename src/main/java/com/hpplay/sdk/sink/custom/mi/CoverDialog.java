/*
 * Shows a dialog whose only content is a view filled with a vertical gradient. The window is made
 * non-focusable so it does not take key input, and neither BACK nor an outside touch can close it.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.hpplay.sdk.sink.business.dialog.BaseDialog;
import com.hpplay.sdk.sink.util.Utils;

public class CoverDialog extends BaseDialog {

    private Context context;
    private final int topColor = Color.parseColor("#081D42");
    private final int bottomColor = Color.parseColor("#050A13");

    public CoverDialog(Context context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        this.context = context;
        setContentView(createView());
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private View createView() {
        View root = new View(context);
        Drawable bgDrawable = createBackground();
        Utils.setBackgroundDrawable(root, bgDrawable);
        return root;
    }

    private Drawable createBackground() {
        // BOTTOM_TOP puts the first color at the bottom edge, so topColor sits at the bottom and
        // bottomColor fills from the middle to the top.
        return new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{topColor, bottomColor, bottomColor});
    }
}
