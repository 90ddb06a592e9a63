/*
 * Builds a settings row with a label on the left and a value selector on the right, where the
 * value sits between left and right arrow images and cycles through a fixed list. initSwitch must
 * run first because it creates the child views that changeText and the click handler use, and it
 * stores two parallel arrays: one of display strings and one of matching values. Each step, from a
 * click or from a key release passed to changeText, goes through changeTxt. changeTxt finds the
 * current text in the display array, moves one place with wrap-around, and returns the matching
 * value, which is passed to the registered OnChangedListener.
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

    private final String TAG = "SwitchView";

    /**
     * Direction codes read by changeTxt and changeText; any value other than DIRECT_LEFT is
     * handled as a move to the right.
     */
    public static final int DIRECT_LEFT = 1;
    public static final int DIRECT_RIGHT = 2;

    /**
     * Receives the newly shown display string and its matching entry from the value array after
     * each step; the id argument is null when the old text was not found in the list.
     */
    public static interface OnChangedListener {
        public void onChanged(SwitchView v, String value, String id);
    }

    private Context mContext;
    /**
     * Only stored by makeFocus; nothing in this class reads it back.
     */
    private boolean hasFocus;
    private String[] mShowArr;
    private String[] mValuedArr;
    private TextView mDesTxt;
    TextView mValueTxt;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;

    public SwitchView(Context context) {
        super(context);
        this.mContext = context;

    }

    public void initSwitch(String des, String[] showArr, String[] valvedArr, String value) {
        mShowArr = showArr;
        mValuedArr = valvedArr;
        // Clears earlier children so initSwitch can be called again to rebuild the row with new
        // labels and arrays.
        removeAllViews();
        mDesTxt = new TextView(mContext);
        mDesTxt.setTextColor(Color.parseColor("#dfdfe0"));
        mDesTxt.setText(des);
        mDesTxt.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mDesTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(33));
        LayoutParams desLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        desLp.leftMargin = Utils.getRelativeWidth(22);
        desLp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(mDesTxt, desLp);

        LinearLayout switchLayout = new LinearLayout(mContext);
        switchLayout.setOrientation(LinearLayout.HORIZONTAL);
        switchLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams sltLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sltLp.addRule(RelativeLayout.CENTER_VERTICAL);
        sltLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sltLp.rightMargin = Utils.getRelativeWidth(23);
        addView(switchLayout, sltLp);


        mLeftArrow = new ImageView(mContext);
        mLeftArrow.setColorFilter(Color.parseColor("#b4b5b6"));
        ImageProxy.with(mContext).load(Resource.getImagePath("set_arrow_left")).into(mLeftArrow);
        LinearLayout.LayoutParams lftLp = new LinearLayout.LayoutParams(Utils.getRelativeWidth(18), Utils.getRelativeWidth(20));
        switchLayout.addView(mLeftArrow, lftLp);

        mValueTxt = new TextView(mContext);
        mValueTxt.setTextColor(Color.parseColor("#dfdfe0"));
        mValueTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        mValueTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams txtLp = new LinearLayout.LayoutParams(Utils.getRelativeWidth(101), LinearLayout.LayoutParams.WRAP_CONTENT);
        switchLayout.addView(mValueTxt, txtLp);

        mRightArrow = new ImageView(mContext);
        mRightArrow.setColorFilter(Color.parseColor("#b4b5b6"));
        ImageProxy.with(mContext).load(Resource.getImagePath("set_arrow_right")).into(mRightArrow);
        LinearLayout.LayoutParams rtLp = new LinearLayout.LayoutParams(Utils.getRelativeWidth(18), Utils.getRelativeWidth(20));
        switchLayout.addView(mRightArrow, rtLp);

        // The initial value is shown as given. It should match an entry of showArr, because
        // changeTxt looks up the current text there, and a string that is not in the list makes
        // the next step show nothing.
        mValueTxt.setText(value);
        setClickable(true);
        setOnClickListener(OnClickListener);
    }


    /**
     * Example: showArr {"Off","Low","High"} showing "Off" with DIRECT_LEFT wraps from index 0 to
     * index 2, shows "High" and returns valvedArr[2]; a right step from "High" wraps to index 0.
     * The value array is read at the same position, so both arrays should have the same length.
     */
    final String changeTxt(String txt, int direction) {
        int index = -1;
        for (int i = 0; i < mShowArr.length; i++) {
            if (txt.equals(mShowArr[i])) {
                index = i;
                break;
            }
        }
        String swtichTxt = null;
        String valvedStr = null;
        if (index >= 0) {
            if (direction == DIRECT_LEFT) {
                if (index == 0) {
                    swtichTxt = mShowArr[mShowArr.length - 1];
                    valvedStr = mValuedArr[mValuedArr.length - 1];
                } else {
                    swtichTxt = mShowArr[index - 1];
                    valvedStr = mValuedArr[index - 1];
                }
            } else {
                if (index == (mShowArr.length - 1)) {
                    swtichTxt = mShowArr[0];
                    valvedStr = mValuedArr[0];
                } else {
                    swtichTxt = mShowArr[index + 1];
                    valvedStr = mValuedArr[index + 1];
                }
            }
        }
        // When the text was not found, index stays -1, so the value text is cleared to null and
        // null is returned.
        mValueTxt.setText(swtichTxt);
        return valvedStr;
    }

    /**
     * Before initSwitch has run there are no child views, so only the flag is stored; afterwards
     * focus turns the label and value white, and losing focus restores the default grey.
     */
    public void makeFocus(boolean hasFocus) {
        this.hasFocus = hasFocus;
        if (mDesTxt == null) return;
        mDesTxt.setTextColor(hasFocus ? Color.parseColor("#ffffff") : Color.parseColor("#dfdfe0"));
        mValueTxt.setTextColor(hasFocus ? Color.parseColor("#ffffff") : Color.parseColor("#dfdfe0"));
    }

    /**
     * While keyCode equals KeyEvent.ACTION_DOWN, the arrow on the given side turns white. Any
     * other keyCode restores its grey tint and performs the step, so the value changes once per
     * press-and-release pair rather than on the down event.
     */
    public void changeText(int direction, int keyCode) {
        if (keyCode == KeyEvent.ACTION_DOWN) {
            if (direction == DIRECT_LEFT) {
                mLeftArrow.setColorFilter(Color.parseColor("#ffffff"));
            } else {
                mRightArrow.setColorFilter(Color.parseColor("#ffffff"));
            }
        } else {
            if (direction == DIRECT_LEFT) {
                mLeftArrow.setColorFilter(Color.parseColor("#b4b5b6"));
            } else {
                mRightArrow.setColorFilter(Color.parseColor("#b4b5b6"));
            }
            String valvedStr = changeTxt(mValueTxt.getText().toString(), direction);
            if (mChangeListener != null) {
                mChangeListener.onChanged(this, mValueTxt.getText().toString(), valvedStr);
            }
        }

    }

    OnChangedListener mChangeListener;

    /**
     * A click always steps left, backwards through the list with wrap-around, and notifies the
     * listener the same way changeText does.
     */
    private View.OnClickListener OnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String valvedStr = changeTxt(mValueTxt.getText().toString(), DIRECT_LEFT);
            if (mChangeListener != null) {
                mChangeListener.onChanged(SwitchView.this, mValueTxt.getText().toString(), valvedStr);
            }
        }
    };

    public void setOnChangeListener(OnChangedListener listener) {
        this.mChangeListener = listener;
    }

}
