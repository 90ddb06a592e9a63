/*
 * Relays menu events to the controller's menuListener and drops them when none is set. Type 302 is
 * handled here and not relayed: the option layout stored under 302 is wired to the controller and
 * its viewListener, shown, and opened as a detail view titled by the "mi_show_progress" string
 * inside subMenuLayout.
 */
package com.hpplay.sdk.sink.custom.mi;

import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.PlayerMenuListener;
import com.hpplay.sdk.sink.util.Resource;

class MenuEventForwarder implements PlayerMenuListener {

    final MiMenuController menuController;

    MenuEventForwarder(MiMenuController controller) {
        this.menuController = controller;
    }

    @Override
    public void onChangedMenu(int type, String key, String value) {
        if (this.menuController.menuListener != null) {
            this.menuController.menuListener.onChangedMenu(type, key, value);
        }
    }

    @Override
    public void onClickMenu(int type) {
        // 进度条显示设置
        if (type == 302) {
            // optionLayouts must hold a SetOptionLayout under 302; otherwise the cast or the calls
            // that follow throw.
            final SetOptionLayout setOptionLayout2 = (SetOptionLayout) this.menuController.optionLayouts.get(302);
            setOptionLayout2.setCallback(this.menuController.viewListener);
            setOptionLayout2.setMenuController(this.menuController);
            setOptionLayout2.show();
            this.menuController.showDetailView(Resource.getString("mi_show_progress"),
                    setOptionLayout2, this.menuController.subMenuLayout);
        } else if (this.menuController.menuListener != null) {
            this.menuController.menuListener.onClickMenu(type);
        }
    }

    @Override
    public void onCloseMenu() {
        if (this.menuController.menuListener != null) {
            this.menuController.menuListener.onCloseMenu();
        }
    }
}
