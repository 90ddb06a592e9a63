/*
 * Builds a vertical column of SetMenuView rows, one per MenuBean, drawn over a translucent rounded
 * panel and driven by the D-pad. setBeans copies the list and calls init, which rebuilds every
 * child. The row listeners read mFocusDrawable, mChangeListener and mMenuController when they
 * fire, so the setters can be called before or after the rows are built. A focused row is
 * highlighted and enlarged, the Right key clicks it, and the Left key goes to the controller on
 * release.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

public class SetMenuLayout extends RelativeLayout {
    private final String TAG = "SetMenuLayout";
    /**
     * Row size, in the units of Utils.getRelativeWidth; the panel height is a multiple of
     * CELL_HEIGHT.
     */
    private static final int CELL_WIDTH = Utils.getRelativeWidth(422);
    private static final int CELL_HEIGHT = Utils.getRelativeWidth(96);
    private Context mContext;
    private List<MenuBean> mMenuBeanList;
    private RelativeLayout mChooseRL;
    /**
     * First row built by init; show uses it to restore focus.
     */
    private View mFirstMenuView;
    PlayerSetFragment.OnChangeMenuListener mChangeListener;
    GradientDrawable mFocusDrawable;
    AbsMenuController mMenuController;

    public SetMenuLayout(Context context, List<MenuBean> menuBeans) {
        super(context);
        mContext = context;
        setBeans(menuBeans);
    }

    /**
     * Copies the beans into the layout's own list, so later changes to the caller's list do not
     * alter the rows, and null gives an empty list. Every call discards and rebuilds all children.
     */
    public void setBeans(List<MenuBean> menuBeans) {
        if (mMenuBeanList == null) {
            mMenuBeanList = new ArrayList<>();
        }
        mMenuBeanList.clear();
        if (menuBeans != null) {
            mMenuBeanList.addAll(menuBeans);
        }
        init();
    }

    private void init() {
        if (mMenuBeanList == null) {
            return;
        }
        // Every row uses this one drawable as its focused background.
        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), AbsMenuController.FOCUS_COLOR);
        // Clears views from any earlier build so repeated setBeans calls do not stack rows.
        removeAllViews();

        mChooseRL = new RelativeLayout(mContext);
        mChooseRL.setId(Utils.generateViewId());
        GradientDrawable drawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), Color.parseColor("#33ffffff"));
        Utils.setBackgroundDrawable(mChooseRL, drawable);
        // The panel covers every row: three beans give a height of 3 * CELL_HEIGHT, and no beans
        // give a height of zero.
        LayoutParams chooseParams = new LayoutParams(CELL_WIDTH, CELL_HEIGHT * mMenuBeanList.size());
        int margin = Utils.getRelativeWidth(25);
        chooseParams.setMargins(margin, margin, margin, margin);
        addView(mChooseRL, chooseParams);

        View lineView = new View(mContext);
        lineView.setBackgroundColor(Color.parseColor("#80000000"));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // The offset equals one row height, so the separator sits under the first row.
        lineParams.topMargin = Utils.getRelativeWidth(96);
        mChooseRL.addView(lineView, lineParams);
        int[] ids = new int[mMenuBeanList.size()];
        for (int i = 0; i < mMenuBeanList.size(); i++) {
            ids[i] = Utils.generateViewId();
            MenuBean bean = mMenuBeanList.get(i);
            SetMenuView itemView = new SetMenuView(mContext);
            itemView.setId(ids[i]);
            // Left and right focus point back at the row itself, keeping D-pad focus inside the
            // column; the key listener acts on those keys instead.
            itemView.setNextFocusLeftId(ids[i]);
            itemView.setNextFocusRightId(ids[i]);
            itemView.setFocusable(true);
            itemView.setFocusableInTouchMode(true);
            itemView.setClickable(true);
            itemView.setOnFocusChangeListener(mFocusChangeListener);
            itemView.setMenuBean(bean);

            // Rows are children of this layout, not of the panel. The first row takes the panel's
            // top and left margins so the stack lies over it.
            LayoutParams itemParams = new LayoutParams(CELL_WIDTH, CELL_HEIGHT);
            if (i > 0) {
                itemParams.addRule(RelativeLayout.BELOW, ids[i - 1]);
                if (i == mMenuBeanList.size() - 1) {
                    itemParams.bottomMargin = Utils.getRelativeWidth(25);
                    // Pressing Down on the last row keeps focus there, so focus cannot leave the
                    // bottom.
                    itemView.setNextFocusDownId(ids[i]);
                }
            } else {
                itemView.requestFocus();
                itemParams.topMargin = chooseParams.topMargin;
                itemParams.leftMargin = chooseParams.leftMargin;

                mFirstMenuView = itemView;
            }
            addView(itemView, itemParams);
            itemView.setOnClickListener(mMenuClickListener);
            itemView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Right is consumed on both press and release but clicks only on release, so
                    // one key stroke gives one click.
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {

                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            view.performClick();
                        }
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_RIGHT event for menu");
                        return true;
                    } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // On release, when a controller is set, its dispatchKeyBack decides
                        // whether the key is consumed; in every other case Left is swallowed.
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP && mMenuController != null) {
                            return mMenuController.dispatchKeyBack(keyEvent);
                        }
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_LEFT event for menu");
                        return true;
                    }
                    // Other keys, such as Up and Down, fall through to normal focus search.
                    return false;
                }
            });
        }
    }

    /**
     * The cast assumes the listener is attached only to SetMenuView rows, which is how init uses
     * it.
     */
    private View.OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean selected) {
            if (selected) {
                Utils.setBackgroundDrawable(view, mFocusDrawable);
                ((SetMenuView) view).select(true);
            } else {
                view.setBackgroundColor(Color.TRANSPARENT);
                ((SetMenuView) view).select(false);
            }
            // A focused row grows to 105 percent with an overshoot, and an unfocused row returns
            // to full size.
            float scale = selected ? 1.05f : 1.0f;
            view.animate().scaleX(scale).scaleY(scale).
                    setInterpolator(new OvershootInterpolator()).start();
        }
    };

    private OnClickListener mMenuClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mChangeListener != null) {
                // Every row reports the same value, 302, whichever bean it shows.
                mChangeListener.onClickMenu(302);
            }
        }
    };

    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        mChangeListener = listener;
    }

    public void setMenuController(AbsMenuController controller) {
        mMenuController = controller;
    }

    /**
     * Does nothing until init has built at least one row.
     */
    public void show() {
        if (mFirstMenuView != null) {
            mFirstMenuView.requestFocus();
        }
    }

}
