/*
 * Fragment base whose key hook consumes nothing by returning false; subclasses can override it.
 */
package com.hpplay.sdk.sink.business;

import android.app.Fragment;
import android.view.KeyEvent;

public class KeyEventFragment extends Fragment {

    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }
}
