/*
 * Builds and drives a vertical, D-pad controlled settings menu: each MenuBean becomes a row with a
 * title above a horizontal strip of SubMenuView options. setMenuBeanList rebuilds every row
 * through initView, and setSelection expands one row with a height animation, collapses the rest
 * and moves focus into the expanded row's default option. Up and Down key releases step the
 * selection, and option clicks are routed by menu type to the change listener, to DramaUtil.play
 * or to the preempt toggle. mSelectItem is shared between the list and each row's animator, which
 * stops once another row becomes selected. Call setMenuBeanList before setSelection, since
 * selection walks the rows initView created.
 */
package com.hpplay.sdk.sink.business.controller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.SubMenuView;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.MenuUtils;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuListView extends ScrollView {
    private static final String TAG = MenuListView.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the caller's list by reference, so handlePreemptChange's edits to a bean's first show
     * and value entries are visible to whoever passed the list in.
     */
    private List<MenuBean> mMenuBeanList = new ArrayList<>();
    private LinearLayout mRootView;
    PlayerSetFragment.OnChangeMenuListener mChangeListener;
    /**
     * Index of the expanded row; dispatchKeyEvent steps from it and row animators compare against
     * it, while setSelection stores any index without a range check.
     */
    int mSelectItem = 0;

    private static final int COLOR_MENU_TITLE_FOCUS = Color.parseColor("#FFFFFF");
    private static final int COLOR_MENU_TITLE_LOST_FOCUS = Color.parseColor("#B8C2CC");
    /**
     * Invoked from every option's focus listener, on both gaining and losing focus.
     */
    PlayerMenuController.OnClickListener mOnClickListener;

    public MenuListView(Context context, PlayerMenuController.OnClickListener listener) {
        super(context);
        this.mContext = context;
        this.mOnClickListener = listener;
        // fillViewport lets the inner column span the viewport even when rows are short; the
        // container itself is not focusable, so focus lands on option views.
        this.setFillViewport(true);
        this.setFocusable(false);
        this.setVerticalScrollBarEnabled(false);
        mRootView = new LinearLayout(context);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        // ScrollView accepts a single direct child, so all rows live inside this vertical column.
        addView(mRootView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMenuBeanList(List<MenuBean> list) {
        mMenuBeanList = list;
        initView();
    }

    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        this.mChangeListener = listener;
    }

    public void initView() {
        mRootView.removeAllViews();
        // Ids are generated in a separate pass so every row has its id before any row is linked to
        // its neighbour.
        int[] ids = new int[mMenuBeanList.size()];
        for (int i = 0; i < mMenuBeanList.size(); i++) {
            ids[i] = Utils.generateViewId();
        }
        for (int i = 0; i < mMenuBeanList.size(); i++) {
            MenuBean menuBean = mMenuBeanList.get(i);
            ViewHolder viewHolder = new ViewHolder(mContext, menuBean);
            viewHolder.setId(ids[i]);
            viewHolder.setFocusable(false);
            viewHolder.setIndex(i);
            mRootView.addView(viewHolder, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            // Only upward focus links are set and row 0 has none; downward movement is handled by
            // dispatchKeyEvent instead.
            if (i != 0) {
                viewHolder.setNextFocusUpId(ids[i - 1]);
            }
        }
    }

    public void setSelection(int index) {
        setSelection(index, false);
    }

    public void setSelection(int index, boolean fromBottom) {
        mSelectItem = index;
        for (int i = 0; i < mRootView.getChildCount(); i++) {
            ViewHolder childAt = (ViewHolder) mRootView.getChildAt(i);
            if (index == i) {
                // Unselected rows collapse synchronously inside the loop, while the selected row
                // is updated 5 ms later, so its expansion, scroll and focus request run after
                // every other row has shrunk.
                childAt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        childAt.setSelect(true, fromBottom);
                    }
                }, 5);
            } else {
                childAt.setSelect(false, fromBottom);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up and Down are consumed on both press and release so the default focus search never
        // runs; the selection only changes on ACTION_UP. Example with three rows: Up at 0 gives
        // max(0, -1) = 0, and Down at 2 gives min(2, 3) = 2, so the ends stay put. With an empty
        // list Down yields -1, and no row matches.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    int selectItem = Math.max(0, mSelectItem - 1);
                    setSelection(selectItem, true);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // The bean count equals the child count only because initView creates one row
                    // per bean.
                    int iChildCount = mMenuBeanList.size();
                    int selectItem = Math.min(iChildCount - 1, mSelectItem + 1);
                    setSelection(selectItem);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }


    /**
     * One menu row: a clickable title and a HorizontalScrollView of options whose height is 0
     * while collapsed and 112 relative units while selected.
     */
    class ViewHolder extends LinearLayout {
        public TextView tvMenuTitle;
        public HorizontalScrollView scrollView;
        MenuBean mMenuBean;
        int mIndex;
        /**
         * Option focused when the row is selected: the first option, replaced by a checked one if
         * any, and by the last checked one when several are checked.
         */
        private View mDefaultFocusView;


        public void setIndex(int index) {
            this.mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }

        private Context mContext;

        public ViewHolder(Context context, MenuBean menuBean) {
            super(context);
            this.mContext = context;
            mMenuBean = menuBean;
            setPadding(Utils.getRelativeWidth(120), Utils.getRelativeWidth(32), Utils.getRelativeWidth(120), 0);
            setOrientation(LinearLayout.VERTICAL);
            tvMenuTitle = new TextView(mContext);
            tvMenuTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            tvMenuTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
            int menuId = Utils.generateViewId();
            tvMenuTitle.setId(menuId);
            LayoutParams titleLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(tvMenuTitle, titleLayoutParams);
            tvMenuTitle.setClickable(true);
            tvMenuTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Touching the title selects this row through the outer list, exactly as key
                    // navigation does.
                    setSelection(mIndex);
                }
            });

            scrollView = new HorizontalScrollView(mContext);
            scrollView.setFocusable(false);
            scrollView.setHorizontalScrollBarEnabled(false);
            // The MATCH_PARENT height is only the starting value; setSelect overwrites it to
            // collapse or expand the strip.
            LayoutParams scrolLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(scrollView, scrolLayoutParams);
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            FrameLayout.LayoutParams linerLayoutParams_ = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            linearLayout.setPadding(0, Utils.getRelativeWidth(32), 0, 0);
            scrollView.addView(linearLayout, linerLayoutParams_);


            final List<String> showArr = menuBean.mShowArr;
            final List<String> valueArr = menuBean.mValueArr;
            final List<DramaInfo.UrlBean[]> urlArr = menuBean.mUrlArr;
            linearLayout.removeAllViews();
            // Ids are created first so each option can point to its right-hand neighbour before
            // that neighbour is built.
            final int[] subMenuID = new int[showArr.size()];
            for (int i = 0; i < showArr.size(); i++) {
                subMenuID[i] = Utils.generateViewId();
            }
            for (int i = 0; i < showArr.size(); i++) {
                final SubMenuView menuView = new SubMenuView(mContext);
                menuView.setId(subMenuID[i]);
                menuView.setFocusable(true);
                menuView.setFocusableInTouchMode(true);
                // Left and right links clamp at the ends. With three options, option 0 links left
                // to itself and option 2 links right to itself; a single option links both ways to
                // itself.
                final int iLeftPosition = i - 1 >= 0 ? i - 1 : 0;
                final int iRightPosition = i + 1 <= showArr.size() - 1 ? i + 1 : showArr.size() - 1;
                menuView.setNextFocusLeftId(subMenuID[iLeftPosition]);
                menuView.setNextFocusRightId(subMenuID[iRightPosition]);
                if (i == 0) {
                    mDefaultFocusView = menuView;
                }

                String value = getSubMenuValue(i, valueArr, urlArr);
                // Checked state is decided before init so the option is drawn checked from the
                // start.
                boolean isChecked = isMenuChecked(menuBean, showArr.get(i), value, i);
                if (isChecked) {
                    mDefaultFocusView = menuView;
                }
                menuView.init(menuBean.menuType, showArr.get(i), value, isChecked);
                menuView.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Fires for every focus change, so mOnClickListener is notified whenever
                        // focus moves between options.
                        menuView.setFocusBg(hasFocus);
                        if (mOnClickListener != null) {
                            mOnClickListener.onClick();
                        }
                        SinkLog.i(TAG, "onFocusChange");
                    }
                });

                menuView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!(view instanceof SubMenuView)) {
                            return;
                        }
                        SubMenuView subMenuView = (SubMenuView) view;
                        // Clicking the option that is already checked does nothing, so re-picking
                        // the current value sends no change.
                        if (subMenuView.isChecked()) {
                            return;
                        }
                        SinkLog.i(TAG, "onClick " + subMenuView.getMenuType());
                        int optionType = subMenuView.getMenuType();
                        switch (optionType) {
                            case 200:
                            case 201:
                                // After the toggle rewrote slot 0 of the bean, the option relabels
                                // itself from that slot; for "preempt_dev" slot 0 is left as it
                                // was.
                                handlePreemptChange(subMenuView, mIndex);
                                menuView.changeText(menuBean.mShowArr.get(0), menuBean.mValueArr.get(0));
                                break;
                            case 106:
                                // The option value is turned into play info for the chosen
                                // resolution and played directly, bypassing the change listener.
                                DramaUtil.play(DramaUtil.getNewResolutionPlayInfo(subMenuView.getValueStr()));
                                break;
                            case 202:
                                String feedbackValue = subMenuView.getValueStr();
                                // Feedback options only react when their value is "0", which is
                                // forwarded as a menu click rather than a value change.
                                if ("0".equals(feedbackValue)) {
                                    SinkLog.i(TAG, "MENU_PLAYER_FEEDBACK click");
                                    if (mChangeListener != null) {
                                        mChangeListener.onClickMenu(subMenuView.getMenuType());
                                    }
                                }
                                break;
                            case 104:
                                // The option value identifies an episode by index, which is played
                                // directly.
                                DramaUtil.play(DramaUtil.getNewPlayInfoByIndex(subMenuView.getValueStr()));
                                break;
                            default:
                                if (mChangeListener != null) {
                                    // Every other menu type reports its type, display text and
                                    // value to the change listener.
                                    mChangeListener.onChangedMenu(subMenuView.getMenuType(), subMenuView.getShowStr(), subMenuView.getValueStr());
                                }
                                break;
                        }
                    }
                });
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(80));
                layoutParams.rightMargin = Utils.getRelativeWidth(40);
                linearLayout.addView(menuView, layoutParams);
            }
        }

        public void setSelect(boolean isSelect, boolean fromBottom) {
            String finalTitle = mMenuBean.title;
            // The tip is appended only while the row is selected, giving "title  (tip)";
            // deselecting restores the bare title.
            if (isSelect && !TextUtils.isEmpty(mMenuBean.tip)) {
                finalTitle += "  (" + mMenuBean.tip + ")";
            }
            tvMenuTitle.setText(finalTitle);
            int destHeight = Utils.getRelativeWidth(112);
            // Computed once with the current geometry: true when the row's top lies within
            // destHeight of the content top, or its bottom lies within destHeight of the content
            // bottom.
            boolean needScrollToFront = getY() < destHeight || (MenuListView.this.getChildAt(0).getHeight() - getY() - getHeight() < destHeight);
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            if (isSelect) {
                // Animates from the strip's current height to destHeight over 400 ms; a row that
                // is already expanded animates from 112 to 112, showing no change.
                ValueAnimator animator = ValueAnimator.ofInt(scrollView.getHeight(), destHeight).setDuration(400);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // If selection moved to another row during the animation, this one stops
                        // so it does not re-expand a row that has just been collapsed.
                        if (mSelectItem != getIndex()) {
                            animator.cancel();
                            animator.removeAllUpdateListeners();
                            return;
                        }
                        int height = (int) animation.getAnimatedValue();
                        layoutParams.height = height;
                        scrollView.setLayoutParams(layoutParams);
                        if (needScrollToFront) {
                            // Scrolls so the top of the option strip sits at the list's vertical
                            // middle; ScrollView clamps the offset to its scroll range.
                            MenuListView.this.scrollTo(0, (int) (getY() + scrollView.getY() - MenuListView.this.getHeight() / 2));
                        }
                    }
                });
                animator.start();
            } else {
                // Collapsing is immediate, without animation.
                layoutParams.height = 0;
                scrollView.setLayoutParams(layoutParams);
            }
            tvMenuTitle.setTextColor(isSelect ? COLOR_MENU_TITLE_FOCUS : COLOR_MENU_TITLE_LOST_FOCUS);
            if (isSelect) {
                // Requires the row to have at least one option, because mDefaultFocusView is only
                // assigned inside the option loop.
                mDefaultFocusView.requestFocus();
            }
        }

        //初始化配置的值
        private String getSubMenuValue(int pos, List<String> valueArr, List<DramaInfo.UrlBean[]> urlArr) {
            // valueArr takes priority and must have an entry at pos; menus that have only URL
            // groups use the option index as their value, and menus with neither get an empty
            // string.
            if (valueArr != null) {
                return valueArr.get(pos);
            } else if (urlArr != null) {
                return String.valueOf(pos);
            } else {
                return "";
            }
        }

        /**
         * For "preempt_dev" the click is forwarded as a menu click. Any other value toggles the
         * mode: "0" becomes "2", and anything else becomes "0". The new mode is reported, then
         * written with its display text into slot 0 of the bean at index. Errors such as a missing
         * slot 0 are logged and the listener call already made stands.
         */
        final void handlePreemptChange(SubMenuView subMenuView, int index) {
            if ("preempt_dev".equals(subMenuView.getValueStr())) {
                if (mChangeListener != null) {
                    mChangeListener.onClickMenu(subMenuView.getMenuType());
                }
            } else {
                try {
                    String currentValue = subMenuView.getValueStr();
                    String mode = String.valueOf(0).equals(currentValue) ? String.valueOf(2) : String.valueOf(0);
                    if (mChangeListener != null) {
                        mChangeListener.onChangedMenu(subMenuView.getMenuType(), "", mode);
                    }
                    MenuBean menuBean = mMenuBeanList.get(index);
                    menuBean.mShowArr.set(0, MenuUtils.getPreemptShow(mode));
                    menuBean.mValueArr.set(0, mode);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }

        //判断当前项是否是选中状态
        private boolean isMenuChecked(MenuBean menuBean, String showName, String mValue, int subIndex) {
            // These types are never pre-checked, so their options start unchecked and pass the
            // click guard.
            if (menuBean.menuType == 200
                    || menuBean.menuType == 201
                    || menuBean.menuType == 202) {
                //投屏模式，和送修模式、返回点赞状态默认为不选中
                return false;
            } else if (menuBean.menuType == 104) {
                // An option counts as checked when the current drama id matches an id in the URL
                // group at subIndex; a null player info or any exception from missing data yields
                // false.
                OutParameters parameter = UILife.getInstance().getCurrentPlayerInfo();
                if (parameter == null) {
                    return false;
                }
                try {
                    String urlID = parameter.dramaID;
                    DramaInfo.UrlBean[] beans = parameter.urls[subIndex].urls;
                    for (DramaInfo.UrlBean urlBean : beans) {
                        if (urlID.equals(urlBean.id)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                return false;
            } else if (menuBean.menuType == 107) {
                PlayController controller = UILife.getInstance().getPlayController();
                if (controller != null) {
                    // The option value is parsed as a track index and compared with the
                    // controller's selected audio track; without a controller nothing is checked.
                    int selectedIndex = controller.getSelectedAudioTrack();
                    return Integer.parseInt(mValue) == selectedIndex;
                }
                return false;
            } else if (menuBean.menuType == 110) {
                PlayController controller = UILife.getInstance().getPlayController();
                if (controller != null) {
                    // Same rule as the audio tracks, applied to the selected subtitle track.
                    int selectedIndex = controller.getSelectedSubtitleTrack();
                    return Integer.parseInt(mValue) == selectedIndex;
                }
                return false;
            } else {
                //存在相同key的，比较显示字段
                String[] showStrings = new String[menuBean.mShowArr.size()];
                menuBean.mShowArr.toArray(showStrings);
                String[] valueStrings = new String[menuBean.mValueArr.size()];
                menuBean.mValueArr.toArray(valueStrings);
                // Matching is by display text, so two options with identical text would both be
                // marked checked.
                return TextUtils.equals(
                        MenuUtils.getMenuCheckedStr(mContext, menuBean.menuType, showStrings, valueStrings),
                        showName);
            }
        }


    }

}
