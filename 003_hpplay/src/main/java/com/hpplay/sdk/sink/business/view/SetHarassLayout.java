/*
 * Builds a two-row settings panel: a switch row that toggles between two options tied to a stored
 * mode in PreferenceStore, and a titled button row below it. setMenuType chooses which stored mode
 * is read (types 200 or 201) and rebuilds every child, so it must run before show, which only
 * moves focus to the switch. Left and right key presses are caught in dispatchKeyEvent and passed
 * to the switch. Focus, switch-change, click and button-key events go to helper listener objects
 * that are each given this layout.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.SubMenuFocusListener;
import com.hpplay.sdk.sink.business.widget.SwitchChangeListener;
import com.hpplay.sdk.sink.business.widget.SwitchView;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class SetHarassLayout extends RelativeLayout {
    private final String tag = "SetHarassLayout";
    private Context context;
    PlayerMenuListener harassListener;
    AbsMenuController menuController;
    SubMenuFocusListener menuListener;
    /**
     * Keyed by option label with the value string as entry, so a duplicate label would keep only
     * the last value bound.
     */
    private Map<String, String> valueMap = new HashMap<String, String>();
    /**
     * Parallel to labels: values[i] is the stored-mode string shown as labels[i]; both are
     * refilled by initView.
     */
    private String[] values;
    private String[] labels;
    private SwitchView switchView;
    private RelativeLayout menuContainer;
    private Button button;
    /**
     * Selects which stored mode initView reads; only 200 and 201 are handled.
     */
    int menuType;

    public SetHarassLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Removes all children first, so repeated calls replace the earlier panel instead of stacking
     * a second one on top of it.
     */
    private void initView() {
        background = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(6), AbsMenuController.ITEM_BG_COLOR);
        removeAllViews();
        labels = new String[]{
                Resource.getString("preempt_close"),
                Resource.getString("preempt_open"),
        };
        values = new String[]{
                String.valueOf(0),
                String.valueOf(2),
        };
        // Must follow both array assignments, since it pairs labels with values by index.
        bindValues(labels, values);

        String title = "";
        String desList = "";
        // Any other menuType leaves title and desList as empty strings, giving an untitled button
        // and no preselected option.
        switch (menuType) {
            case 200:
                title = Resource.getString("preempt_list_cloud");
                // Example: a stored mode of 2 becomes "2", matches values[1], and desList becomes
                // labels[1]; a mode matching no value leaves desList empty.
                String cloudStr = String.valueOf(PreferenceStore.getPreemptMode(100));
                // a stored value of 1 is shown as the first (closed) option
                if (TextUtils.equals(String.valueOf(1), cloudStr)) {
                    cloudStr = String.valueOf(0);
                }
                SinkLog.i(tag, "initView cloudStr " + cloudStr);
                for (int i = 0; i < values.length; i++) {
                    if (cloudStr.equals(values[i])) {
                        desList = labels[i];
                    }
                }
                break;
            case 201:
                title = Resource.getString("preempt_list_local");
                String localStr = String.valueOf(PreferenceStore.getPreemptMode(101));
                if (TextUtils.equals(String.valueOf(1), localStr)) {
                    localStr = String.valueOf(0);
                }
                SinkLog.i(tag, "initView localStr " + localStr);
                for (int i = 0; i < values.length; i++) {
                    if (localStr.equals(values[i])) {
                        desList = labels[i];
                    }
                }
                break;
        }
        // The container is 192 units tall and the divider sits at 96, so it forms two 96-unit rows
        // that the switch and the button are laid over.
        menuContainer = new RelativeLayout(context);
        menuContainer.setId(Utils.generateViewId());
        GradientDrawable background = DrawableUtils.createCornerDrawable(Utils.getRelativeWidth(6), Color.parseColor("#33ffffff"));
        Utils.setBackgroundDrawable(menuContainer, background);
        LayoutParams params = new LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(192));
        params.leftMargin = Utils.getRelativeWidth(25);
        params.topMargin = Utils.getRelativeWidth(284);
        addView(menuContainer, params);

        View horLine = new View(context);
        horLine.setBackgroundColor(Color.parseColor("#80000000"));
        // -1 is MATCH_PARENT, so the 1-pixel divider spans the full container width.
        LayoutParams horLineParam = new LayoutParams(-1, 1);
        horLineParam.topMargin = Utils.getRelativeWidth(96);
        menuContainer.addView(horLine, horLineParam);

        switchView = new SwitchView(context);
        switchView.setId(Utils.generateViewId());
        switchView.setFocusable(true);
        switchView.setFocusableInTouchMode(true);
        // Left and right focus targets point back at the switch, so those keys never move focus
        // away; dispatchKeyEvent uses them to change the switch value instead.
        switchView.setNextFocusLeftId(switchView.getId());
        switchView.setNextFocusRightId(switchView.getId());
        LayoutParams switchLayoutParams = new LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(96));
        // Aligned to the container's top-left corner, so the switch covers the upper row.
        switchLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, menuContainer.getId());
        switchLayoutParams.addRule(RelativeLayout.ALIGN_TOP, menuContainer.getId());
        addView(switchView, switchLayoutParams);

        switchView.setOnFocusChangeListener(focusListener);
        // desList preselects the current option, and labels and values are handed over in the same
        // order.
        switchView.setItems(Resource.getString("preempt_enable"), labels, values, desList);
        switchView.setChangeListener(switchListener);

        button = new Button(context);
        button.setId(Utils.generateViewId());
        // Left, right and down all point at the button itself, so focus can leave it only upward,
        // back to the switch.
        button.setNextFocusLeftId(button.getId());
        button.setNextFocusRightId(button.getId());
        button.setNextFocusDownId(button.getId());
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(33));
        button.setText(title);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        button.setPadding(Utils.getRelativeWidth(22), 0, 0, 0);
        LayoutParams InfoLayoutParams = new LayoutParams(Utils.getRelativeWidth(422), Utils.getRelativeWidth(96));
        InfoLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, switchView.getId());
        // Placed directly below the switch, which puts the button in the container's lower row.
        InfoLayoutParams.addRule(RelativeLayout.BELOW, switchView.getId());
        addView(button, InfoLayoutParams);
        button.setOnFocusChangeListener(focusListener);
        button.setOnClickListener(clickListener);
        button.setOnKeyListener(new HarassKeyListener(this));
    }
    /**
     * Pairs the first array (labels) with the second (values) by index; if the lengths differ,
     * nothing is added and no error is raised.
     */
    private void bindValues(String[] values, String[] value) {
        if (values.length == value.length) {
            for (int i = 0; i < values.length; i++) {
                valueMap.put(values[i], value[i]);
            }
        }
    }

    /**
     * Field initialisers run before the constructor body, so these listeners already hold this
     * layout by the time initView attaches them.
     */
    private OnFocusChangeListener focusListener = new HarassFocusChangeListener(this);

    private SwitchChangeListener switchListener = new HarassSwitchChangeListener(this);

    private OnClickListener clickListener = new HarassClickListener(this);

    /**
     * switchView is created only inside initView, so this must be called before show.
     */
    public void setMenuType(int menuType) {
        SinkLog.i(tag, "setMenuType " + menuType);
        this.menuType = menuType;
        initView();
    }

    public void setHarassListener(PlayerMenuListener mListener) {
        this.harassListener = mListener;
    }

    public void setMenuController(AbsMenuController menuController) {
        this.menuController = menuController;
    }

    /**
     * Only moves focus; all views must already exist from setMenuType.
     */
    public void show() {
        switchView.requestFocus();
        SinkLog.i(tag, "show menuType is " + menuType);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        SinkLog.i(tag, "dispatchKeyEvent");
        // left/right keys go to the switch while it holds the focus
        if (switchView != null) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (switchView.hasFocus()) {
                        switchView.updateArrow(1, event.getAction());
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (switchView.hasFocus()) {
                        switchView.updateArrow(2, event.getAction());
                        return true;
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Assigned in initView to a rounded drawable in the menu item colour.
     */
    GradientDrawable background;

    public void setMenuListener(SubMenuFocusListener mListener) {
        this.menuListener = mListener;
    }


}
