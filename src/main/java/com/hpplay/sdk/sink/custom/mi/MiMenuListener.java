/*
 * Passes menu events from the settings layouts to the controller's outer changeListener. Type 302
 * is the exception: it is handled here by opening its option layout inside the menu. Each forward
 * is dropped while changeListener is null.
 */
package com.hpplay.sdk.sink.custom.mi;

import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.util.Resource;

class MiMenuListener implements PlayerSetFragment.OnChangeMenuListener {

    private final MiMenuController menuController;

    MiMenuListener(MiMenuController menuController) {
        this.menuController = menuController;
    }

    @Override
    public void onChangedMenu(int menuType, String name, String value) {
        if (menuController.changeListener != null) {
            menuController.changeListener.onChangedMenu(menuType, name, value);
        }
    }

    @Override
    public void onClickMenu(int menuType) {
        switch (menuType) {
            case 302:
                // The layout registered for type 302 is cast to SetOptionLayout and wired like the
                // click handler's layouts. It is then shown over currentLayout, titled by the
                // mi_show_progress string resource.
                SetOptionLayout progress = (SetOptionLayout) menuController.layoutsByType.get(menuType);
                progress.setOnChangeListener(menuController.menuChangeListener);
                progress.setMenuController(menuController);
                progress.show();
                menuController.showDetailView(Resource.getString("mi_show_progress"), progress, menuController.currentLayout);
                break;
            default:
                // Every type other than 302 is forwarded unchanged to the outer listener.
                if (menuController.changeListener != null) {
                    menuController.changeListener.onClickMenu(menuType);
                }
        }

    }

    @Override
    public void onCloseMenu() {
        if (menuController.changeListener != null) {
            menuController.changeListener.onCloseMenu();
        }
    }

}
