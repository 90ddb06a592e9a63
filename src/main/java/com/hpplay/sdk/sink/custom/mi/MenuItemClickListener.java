/*
 * Handles a click on a menu entry: it reads the MenuItem from the clicked SetMenuView, looks up
 * the layout stored under its menuType, and then opens that layout as a detail view titled by
 * targetKey over mainLayout. Types 300 and 301 are wired to the controller and its viewListener
 * and shown first; 303 only notifies viewListener; other types go straight to showDetailView.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.view.SetMenuLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.MenuItem;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MenuItemClickListener implements View.OnClickListener {

    final MiMenuController menuController;

    MenuItemClickListener(MiMenuController controller) {
        this.menuController = controller;
    }

    @Override
    public void onClick(View v) {
        // v must be a SetMenuView or the cast throws; an entry without an item is ignored.
        final MenuItem menuItem = ((SetMenuView) v).getItem();
        SinkLog.i("MI_MenuController", "onClick");
        if (menuItem == null) {
            return;
        }
        final MenuItem menuBean = menuItem;
        SinkLog.i("MI_MenuController", "onClick  menuBean.menuType: " + menuBean.menuType);
        final RelativeLayout optionLayout = this.menuController.optionLayouts.get(menuBean.menuType);
        switch (menuBean.menuType) {
            case 300: {
                // Only type 300 stops here when no layout is stored; the other types still reach
                // showDetailView.
                if (optionLayout == null) {
                    return;
                }
                final SetOptionLayout setOptionLayout = (SetOptionLayout) optionLayout;
                setOptionLayout.setCallback(this.menuController.viewListener);
                setOptionLayout.setMenuController(this.menuController);
                setOptionLayout.show();
                break;
            }
            case 301: {
                final SetMenuLayout setMenuLayout = (SetMenuLayout) optionLayout;
                setMenuLayout.setListener(this.menuController.viewListener);
                setMenuLayout.setController(this.menuController);
                setMenuLayout.show();
                break;
            }
            case 303: {
                // Type 303 only notifies viewListener, yet showDetailView below still runs with
                // whatever is stored under 303.
                if (this.menuController.viewListener != null) {
                    this.menuController.viewListener.onClickMenu(303);
                    break;
                }
                break;
            }
            default:
                break;
        }
        this.menuController.showDetailView(menuBean.targetKey, optionLayout,
                this.menuController.mainLayout);
    }
}
