/*
 * Calls popFragment on the fragment it was built with each time it runs.
 */
package com.hpplay.sdk.sink.business.view;

class PlayerSetRefreshTask implements Runnable {
    final PlayerSetFragment fragment;

    PlayerSetRefreshTask(PlayerSetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.popFragment();
    }
}
