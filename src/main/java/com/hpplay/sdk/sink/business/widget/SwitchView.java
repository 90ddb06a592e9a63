/*
 * Builds a settings row with a description label on the left and, on the right, a value text
 * between left and right arrow images, which steps cyclically through a list of labels. initSwitch
 * must run first: it stores the parallel label and value arrays and creates the child views that
 * makeFocus, changeText and the click handler use. On a key press, changeText highlights an arrow;
 * on release it restores the arrow, moves to the neighbouring label through changeTxt and reports
 * the new label and its value to the OnChangedListener. A click while focused acts as one press
 * and release of the right arrow.
 */
package com.hpplay.sdk.sink.business.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class SwitchView extends RelativeLayout {
    private static final String TAG = "SwitchView";
    public static final int DIRECT_LEFT = 1;
    public static final int DIRECT_RIGHT = 2;
    private Context mContext;
    private TextView mDesTxt;
    TextView mValueTxt;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    /**
     * mShowArr and mValuedArr are read as parallel arrays: the label at index i is shown, and the
     * entry at the same index is what the listener receives as the value.
     */
    private String[] mShowArr;
    private String[] mValuedArr;
    OnChangedListener mChangeListener;
    /**
     * Set only by makeFocus; the click handler steps the value only while this is true.
     */
    private boolean hasFocus;
    public SwitchView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Removes all existing children first, so calling this again replaces the row instead of
     * adding a second copy. defaultStr should equal one of the showArr entries, because changeTxt
     * finds the current position by matching the displayed text.
     */
    public void initSwitch(String desc, String[] showArr, String[] valuedArr, String defaultStr) {
        mShowArr = showArr;
        mValuedArr = valuedArr;
        removeAllViews();
        mDesTxt = new TextView(mContext);
        mDesTxt.setTextColor(Color.parseColor("#dfdfe0"));
        mDesTxt.setText(desc);
        mDesTxt.setGravity(Gravity.CENTER | Gravity.LEFT);
        mDesTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(33));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = Utils.getRelativeWidth(22);
        params.addRule(CENTER_VERTICAL);
        addView(mDesTxt, params);

        LinearLayout valueLay = new LinearLayout(mContext);
        valueLay.setOrientation(LinearLayout.HORIZONTAL);
        valueLay.setGravity(Gravity.CENTER_VERTICAL);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_RIGHT);
        params.rightMargin = Utils.getRelativeWidth(23);
        addView(valueLay, params);

        mLeftArrow = new ImageView(mContext);
        mLeftArrow.setColorFilter(Color.parseColor("#b4b5b6"));
        ImageProxy.with(mContext).load(Resource.getImagePath("set_arrow_left")).into(mLeftArrow);
        LinearLayout.LayoutParams layParams =
                new LinearLayout.LayoutParams(Utils.getRelativeWidth(18), Utils.getRelativeWidth(20));
        valueLay.addView(mLeftArrow, layParams);

        mValueTxt = new TextView(mContext);
        mValueTxt.setTextColor(Color.parseColor("#dfdfe0"));
        mValueTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        mValueTxt.setGravity(Gravity.CENTER);
        layParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(101), LayoutParams.WRAP_CONTENT);
        valueLay.addView(mValueTxt, layParams);

        mRightArrow = new ImageView(mContext);
        mRightArrow.setColorFilter(Color.parseColor("#b4b5b6"));
        ImageProxy.with(mContext).load(Resource.getImagePath("set_arrow_right")).into(mRightArrow);
        layParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(18), Utils.getRelativeWidth(20));
        valueLay.addView(mRightArrow, layParams);
        mValueTxt.setText(defaultStr);
        setClickable(true);
        setOnClickListener(OnClickListener);
    }

    /**
     * Finds the first label equal to txt and moves one step with wrap-around. For example, with
     * labels {"A","B","C"}, a left step from "A" gives "C" and the last value, and a right step
     * from "C" gives "A" and the first value. The new label is written to mValueTxt and its paired
     * value is returned.
     */
    final String changeTxt(String txt, int direct) {
        int index = -1;
        for (int i = 0; i < mShowArr.length; i++) {
            if (txt.equals(mShowArr[i])) {
                index = i;
                break;
            }
        }
        // If txt matches no label, both stay null, so the value text is cleared and null is
        // returned.
        String value = null;
        String valued = null;
        if (index >= 0) {
            if (direct == DIRECT_LEFT) {
                if (index == 0) {
                    value = mShowArr[mShowArr.length - 1];
                    valued = mValuedArr[mValuedArr.length - 1];
                } else {
                    value = mShowArr[index - 1];
                    valued = mValuedArr[index - 1];
                }
            } else {
                if (index == mShowArr.length - 1) {
                    value = mShowArr[0];
                    valued = mValuedArr[0];
                } else {
                    value = mShowArr[index + 1];
                    valued = mValuedArr[index + 1];
                }
            }
        }
        mValueTxt.setText(value);
        return valued;
    }

    /**
     * The flag is stored even before initSwitch has run; the text colours change only once the
     * views exist.
     */
    public void makeFocus(boolean isFocus) {
        hasFocus = isFocus;
        if (mDesTxt == null) {
            return;
        }
        mDesTxt.setTextColor(isFocus ? Color.parseColor("#ffffff") : Color.parseColor("#dfdfe0"));
        mValueTxt.setTextColor(isFocus ? Color.parseColor("#ffffff") : Color.parseColor("#dfdfe0"));
    }

    /**
     * On ACTION_DOWN this only turns the arrow white. Any other action restores the arrow's grey
     * and performs the step, so one press and release moves exactly one label.
     */
    public void changeText(int direct, int action) {
        if (action == KeyEvent.ACTION_DOWN) {
            if (direct == DIRECT_LEFT) {
                mLeftArrow.setColorFilter(Color.parseColor("#ffffff"));
            } else {
                mRightArrow.setColorFilter(Color.parseColor("#ffffff"));
            }
        } else {
            if (direct == DIRECT_LEFT) {
                mLeftArrow.setColorFilter(Color.parseColor("#b4b5b6"));
            } else {
                mRightArrow.setColorFilter(Color.parseColor("#b4b5b6"));
            }
            // The current position is taken from the displayed text, so the TextView content is
            // the only record of the selection.
            String valued = changeTxt(mValueTxt.getText().toString(), direct);
            if (mChangeListener != null) {
                mChangeListener.onChanged(this, mValueTxt.getText().toString(), valued);
            }
        }
    }

    /**
     * A null right arrow means initSwitch has not run yet. Sending DOWN and then UP reuses the key
     * path, so a click advances one label to the right and notifies the listener.
     */
    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (mRightArrow == null) {
                return;
            }
            if (hasFocus) {
                changeText(DIRECT_RIGHT, KeyEvent.ACTION_DOWN);
                changeText(DIRECT_RIGHT, KeyEvent.ACTION_UP);
            }
        }
    };

    public void setOnChangeListener(OnChangedListener listener) {
        mChangeListener = listener;
    }

    public interface OnChangedListener {
        void onChanged(SwitchView view, String value, String valued);
    }
}
