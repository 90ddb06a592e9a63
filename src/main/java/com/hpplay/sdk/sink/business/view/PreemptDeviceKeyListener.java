/*
 * Key handler for device cells that moves focus within a list and moves cells between the three
 * lists. Up and down shift focus to the neighbouring cell on ACTION_DOWN. Left and right act on
 * ACTION_UP: for a cell that maps to a device, they post a detach runnable that animates the cell
 * out and a select runnable that animates it into the target list, then save the new list type
 * through PreemptSaver. Both runnables go onto the same view's queue in that order, so the removal
 * starts before the insert.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.model.CachedUser;

class PreemptDeviceKeyListener implements View.OnKeyListener {
    final PreemptDeviceManagerView deviceView;

    PreemptDeviceKeyListener(PreemptDeviceManagerView deviceManagerView) {
        this.deviceView = deviceManagerView;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        LinearLayout linearLayout = (LinearLayout) view.getParent();
        // While moving is set, or once the cell has left its layout, every key is consumed and
        // ignored. AddViewFinishRunnable clears moving.
        if (this.deviceView.moving || linearLayout == null) {
            return true;
        }
        // List types: 1 = allow list, 3 = no-allow list, 2 = reject list
        int currentListType = linearLayout == this.deviceView.allowListLayout
            ? 1
            : linearLayout == this.deviceView.noAllowListLayout
                ? 3
                : linearLayout == this.deviceView.rejectListLayout
                    ? 2
                    : 1;

        // A layout that is none of the three lists counts as the allow list (type 1), so a right
        // key moves its cells to the no-allow list.
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // The index is clamped to [0, childCount - 1]. A cell that is not found (-1)
                    // is treated as index 0, so up does nothing.
                    int childIndex = Math.max(0, Math.min(linearLayout.indexOfChild(view), linearLayout.getChildCount() - 1));
                    if (childIndex > 0) {
                        linearLayout.getChildAt(childIndex - 1).requestFocus();
                    }
                }
                // Both actions return true, which keeps the framework's default focus search from
                // also handling up.
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // Focus moves only if a later child exists; on the last cell the key is still
                    // consumed and focus stays put.
                    int childIndex = Math.max(0, Math.min(linearLayout.indexOfChild(view), linearLayout.getChildCount() - 1));
                    if (childIndex < linearLayout.getChildCount() - 1) {
                        linearLayout.getChildAt(childIndex + 1).requestFocus();
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                // On left, a no-allow cell goes to the allow list, but only when isLargeScreen is
                // true. A reject cell goes to the no-allow list, and allow-list cells stay where
                // they are.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (currentListType == 3) {
                        if (this.deviceView.isLargeScreen()) {
                            // A cell that maps to no device stays where it is, and nothing is
                            // saved.
                            CachedUser cachedUser = this.deviceView.getDeviceFromCell((RelativeLayout) view);
                            if (cachedUser != null) {
                                view.post(new DetachRowRunnable(this, view, linearLayout));
                                view.post(new SelectPreemptRunnable(this, cachedUser));
                                // The list type is saved at once, while the animations are only
                                // posted, so the stored type changes before the cell visibly
                                // moves.
                                PreemptSaver.getInstance(deviceView.context).setListType(cachedUser, 1);
                            }
                        }
                    } else if (currentListType == 2) {
                        CachedUser cachedUser = this.deviceView.getDeviceFromCell((RelativeLayout) view);
                        if (cachedUser != null) {
                            view.post(new DetachLeftRowRunnable(this, view, linearLayout));
                            view.post(new SelectLeftRunnable(this, cachedUser));
                            PreemptSaver.getInstance(deviceView.context).setListType(cachedUser, 3);
                        }
                    }
                }
                return true;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                // On right, an allow cell goes to the no-allow list. A no-allow cell goes to the
                // reject list and is also cleared from PreemptManager's cached users.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (currentListType == 1) {
                        CachedUser cachedUser = this.deviceView.getDeviceFromCell((RelativeLayout) view);
                        if (cachedUser != null) {
                            view.post(new DetachRightRowRunnable(this, view, linearLayout));
                            view.post(new SelectRightRunnable(this, cachedUser));
                            PreemptSaver.getInstance(deviceView.context).setListType(cachedUser, 3);
                        }
                    } else if (currentListType == 3) {
                        CachedUser cachedUser = this.deviceView.getDeviceFromCell((RelativeLayout) view);
                        if (cachedUser != null) {
                            view.post(new DetachOuterRowRunnable(this, view, linearLayout));
                            view.post(new SelectOuterRunnable(this, cachedUser));
                            PreemptSaver.getInstance(deviceView.context).setListType(cachedUser, 2);
                            PreemptManager.getInstance(deviceView.context).clearCachedUser(cachedUser);
                        }
                    }
                }
                return true;
            }
        }
        // Keys other than the four D-pad directions return false and are left to default handling.
        return false;
    }
}
