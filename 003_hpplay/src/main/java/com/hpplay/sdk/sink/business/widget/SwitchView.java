/*
 * Shows a settings row with a title on the left and, on the right, a group of arrow, value and
 * arrow that cycles through a list of choices. setItems rebuilds the children from parallel arrays
 * of display titles and values. It must run before updateArrow, since the arrows and the value
 * text only exist afterwards. A click steps right, while updateArrow lights an arrow for action 0
 * and, for any other action, dims it and steps that way. Each step finds the index of the shown
 * title, wraps at either end, shows the neighbouring title and reports it with its matching value
 * to the SwitchChangeListener.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

public class SwitchView extends RelativeLayout {
    /**
     * Direction codes shared by stepValue and updateArrow; any direction other than ARROW_LEFT is
     * handled as right.
     */
    public static final int ARROW_LEFT = 1;
    public static final int ARROW_RIGHT = 2;

    private final String TAG = "SwitchView";

    private Context context;

    private TextView titleView;
    TextView valueView;
    private ImageView leftArrow;
    private ImageView rightArrow;

    /**
     * Parallel arrays: options[i] is shown and values[i] is reported. They are expected to have
     * the same length, since the left wrap reads values[values.length - 1].
     */
    private String[] options;
    private String[] values;

    SwitchChangeListener changeListener;
    private boolean selected;

    public SwitchView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 设置条目
     */
    public void setItems(String title, String[] titles, String[] values, String defaultTitle) {
        options = titles;
        this.values = values;

        // Clearing the old children makes repeated calls replace the row instead of stacking a
        // second copy.
        removeAllViews();

        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#dfdfe0"));
        titleView.setText(title);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Utils.getRelativeWidth(33));
        LayoutParams params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = Utils.getRelativeWidth(22);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(titleView, params);

        // Right-aligned horizontal group that holds the left arrow, the value text and the right
        // arrow, in that order.
        LinearLayout regionView = new LinearLayout(context);
        regionView.setOrientation(LinearLayout.HORIZONTAL);
        regionView.setGravity(Gravity.CENTER_VERTICAL);

        params = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = Utils.getRelativeWidth(23);
        addView(regionView, params);

        leftArrow = new ImageView(context);
        leftArrow.setColorFilter(Color.parseColor("#b4b5b6"));
        ImageLoader2.with(context)
                .load(Resource.getImagePath("set_arrow_left"))
                .into(leftArrow);
        LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(18), Utils.getRelativeWidth(20));
        regionView.addView(leftArrow, innerParams);

        valueView = new TextView(context);
        valueView.setTextColor(Color.parseColor("#dfdfe0"));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) Utils.getRelativeWidth(30));
        valueView.setGravity(Gravity.CENTER);
        // A fixed value width keeps the arrows from shifting as titles of different lengths are
        // shown.
        innerParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(101), ViewGroup.LayoutParams.WRAP_CONTENT);
        regionView.addView(valueView, innerParams);

        rightArrow = new ImageView(context);
        rightArrow.setColorFilter(Color.parseColor("#b4b5b6"));
        ImageLoader2.with(context)
                .load(Resource.getImagePath("set_arrow_right"))
                .into(rightArrow);
        innerParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(18), Utils.getRelativeWidth(20));
        regionView.addView(rightArrow, innerParams);

        // defaultTitle should equal one of the titles, because stepValue finds the position by
        // this text; a title that matches none leaves nothing to step from.
        valueView.setText(defaultTitle);

        setClickable(true);
        // clickListener is a field initialized before the constructor body, so it already exists
        // here.
        setOnClickListener(clickListener);
    }

    /**
     * 按方向切换到上一个或下一个条目（循环），返回新条目对应的值
     */
    private String stepValue(String title, int direction) {
        String newValue = null;
        String newTitle = null;
        int oldIndex = -1;

        // Linear search by text, so with duplicate titles the first match wins.
        for (int i = 0; i < options.length; i++) {
            if (title.equals(options[i])) {
                oldIndex = i;
                break;
            }
        }
        // Example with options A, B, C: from A, left gives C and values[2]; from C, right gives A
        // and values[0]; from B, either direction gives the neighbour on that side.
        if (oldIndex >= 0) {
            if (direction == ARROW_LEFT) {
                if (oldIndex == 0) {
                    newTitle = options[options.length - 1];
                    newValue = values[values.length - 1];
                } else {
                    newTitle = options[oldIndex - 1];
                    newValue = values[oldIndex - 1];
                }
            } else {
                if (oldIndex == options.length - 1) {
                    newTitle = options[0];
                    newValue = values[0];
                } else {
                    newTitle = options[oldIndex + 1];
                    newValue = values[oldIndex + 1];
                }
            }
        }
        // If the title was not found, newTitle is null, the value text is cleared and null is
        // returned.
        valueView.setText(newTitle);

        return newValue;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // After stepValue the text already holds the new title, so the listener receives the
            // new title together with its value.
            String newValue = stepValue(valueView.getText().toString(), ARROW_RIGHT);
            if (changeListener != null) {
                changeListener.onChanged(SwitchView.this, valueView.getText().toString(), newValue);
            }
        }
    };

    public void setHighlighted(boolean selected) {
        this.selected = selected;
        // Guards on titleView because setItems may not have run yet; valueView is created along
        // with it.
        if (titleView != null) {
            titleView.setTextColor(selected ? Color.parseColor("#ffffff") : Color.parseColor("#dfdfe0"));
            valueView.setTextColor(selected ? Color.parseColor("#ffffff") : Color.parseColor("#dfdfe0"));
        }
    }

    public void updateArrow(int direction, int action) {
        String newValue;
        // Action 0 only whitens the arrow. Any other action restores the grey and performs the
        // step, so each non-zero call moves exactly one position.
        if (action == 0) {
            if (direction == ARROW_LEFT) {
                leftArrow.setColorFilter(Color.parseColor("#ffffff"));
            } else {
                rightArrow.setColorFilter(Color.parseColor("#ffffff"));
            }
        } else {
            if (direction == ARROW_LEFT) {
                leftArrow.setColorFilter(Color.parseColor("#b4b5b6"));
            } else {
                rightArrow.setColorFilter(Color.parseColor("#b4b5b6"));
            }
            newValue = stepValue(valueView.getText().toString(), direction);
            if (changeListener != null) {
                changeListener.onChanged(this, valueView.getText().toString(), newValue);
            }
        }
    }

    public void setChangeListener(SwitchChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}
