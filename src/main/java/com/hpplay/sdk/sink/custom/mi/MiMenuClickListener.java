/*
 * Handles a click on a menu item. It reads the item's MenuBean, looks up the layout the controller
 * registered for that menu type, wires that layout to the controller's change listener and the
 * controller itself, and then asks the controller to show it in place of the menu layout. Type 303
 * opens nothing and is forwarded as a click to menuChangeListener instead.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.view.SetMenuLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class MiMenuClickListener implements View.OnClickListener {


    private final MiMenuController menuController;

    MiMenuClickListener(MiMenuController menuController) {
        this.menuController = menuController;
    }

    @Override
    public void onClick(View view) {
        // Every view given this listener has to be a SetMenuView, because of this cast.
        SetMenuView src = (SetMenuView) view;
        MenuBean menuBean = src.getMenuBean();
        SinkLog.i("MI_MenuController", "onClick");
        if (menuBean != null) {
            SinkLog.i("MI_MenuController", "onClick  menuBean.menuType: " + menuBean.menuType);

            // The map may return null when no layout is registered for the type.
            RelativeLayout clickLayout = menuController.layoutsByType.get(menuBean.menuType);

            switch (menuBean.menuType) {
                case 300: {
                    // Only type 300 returns early when its layout is missing, which also skips
                    // showDetailView.
                    if (clickLayout == null) {
                        return;
                    }
                    SetOptionLayout layout = (SetOptionLayout) clickLayout;
                    layout.setOnChangeListener(menuController.menuChangeListener);
                    layout.setMenuController(menuController);
                    layout.show();
                }
                break;

                case 301: {
                    SetMenuLayout setLayout = (SetMenuLayout) clickLayout;
                    setLayout.setOnChangeListener(menuController.menuChangeListener);
                    setLayout.setMenuController(menuController);
                    setLayout.show();
                }
                break;

                // Type 303 opens no detail layout and is forwarded as a click event; forwarding is
                // dropped when no listener is set.
                case 303:
                    if (menuController.menuChangeListener != null) {
                        menuController.menuChangeListener.onClickMenu(menuBean.menuType);
                    }
                    break;
                default:
                    break;
            }

            // Every type except the early return for 300 reaches this call, including 303 and
            // unknown types, with whatever layout the map returned, even null.
            menuController.showDetailView(menuBean.title, clickLayout, menuController.menuLayout);
        }
    }


}
