package com.hpplay.sdk.sink.business;

/**
 * The page of the current cast that UILife holds (the player's BusinessEntity). Bridge hides it
 * when the server stops and finishes it when a temporary preempt restriction ends the cast.
 */
public interface UIPage {

    /**
     * Keeps the page for the keep-push wait (Bridge.DELAY_STOP_CAST) and hides it after that.
     */
    void setTimeHide();

    void hide();

    void finish();
}
