/*
 * Click handler that opens the player menu through the current play controller from UILife; it
 * ignores the clicked view, and nothing happens when there is no controller.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;

class MenuClickListener implements View.OnClickListener {
    final PlayerMenuView owner;

    MenuClickListener(PlayerMenuView pmv) {
        owner = pmv;
    }

    @Override
    public void onClick(View view) {
        PlayController controller = UILife.getInstance().getPlayController();
        if (controller != null) {
            controller.showMenu();
        }
    }
}
