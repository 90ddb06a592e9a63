/*
 * A plain Fragment base adding a key-event hook that always returns false.
 */
package com.hpplay.sdk.sink.business;

import android.app.Fragment;
import android.view.KeyEvent;

public class BaseFragment extends Fragment {

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
