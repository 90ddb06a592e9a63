/*
 * Key handler for a list row that moves focus into its own list or across to a neighbouring list.
 * Down focuses child 1 of the row's layout. On ACTION_UP, rowIndex 1 moves right to the no-allow
 * list; rowIndex 3 moves left to the allow list or right to the reject list; rowIndex 2 moves left
 * to the no-allow list. Each target is the first child of that list.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

class PreemptRowKeyListener implements View.OnKeyListener {
    final PreemptDeviceManagerView deviceView;
    final int rowIndex;
    final LinearLayout layout;

    PreemptRowKeyListener(PreemptDeviceManagerView preemptDeviceManagerView, int rowIndex, LinearLayout linearLayout) {
        this.deviceView = preemptDeviceManagerView;
        this.rowIndex = rowIndex;
        this.layout = linearLayout;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // FocusScrollRunnable sets removing for 200 ms and AddViewFinishRunnable also clears it;
        // every key is swallowed in the meantime.
        if (this.deviceView.removing) {
            return true;
        }
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                // Up is not consumed, so default focus search handles it.
                return false;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                // This needs at least two children; with only child 0 the key is consumed and
                // focus does not move.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && this.layout.getChildCount() > 1) {
                    this.layout.getChildAt(1).requestFocus();
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (this.rowIndex == 3) {
                        if (this.deviceView.allowListLayout != null) {
                            this.deviceView.allowListLayout.getChildAt(0).requestFocus();
                        }
                    } else if (this.rowIndex == 2) {
                        // noAllowListLayout and rejectListLayout must be non-null here, and each
                        // target list must have a child 0.
                        this.deviceView.noAllowListLayout.getChildAt(0).requestFocus();
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (this.rowIndex == 1) {
                        this.deviceView.noAllowListLayout.getChildAt(0).requestFocus();
                    } else if (this.rowIndex == 3) {
                        this.deviceView.rejectListLayout.getChildAt(0).requestFocus();
                    }
                }
                break;
            }
            // Other keys are not consumed. The handled directions return true below even when
            // nothing moved, for example a left key with rowIndex 1.
            default:
                return false;
        }
        return true;
    }
}
