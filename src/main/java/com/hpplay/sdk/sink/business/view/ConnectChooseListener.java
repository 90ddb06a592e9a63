/*
 * Receives the int choice code that ConnectDialogClickListener reports.
 */
package com.hpplay.sdk.sink.business.view;

public interface ConnectChooseListener {
    void onChoose(int chooseResult);
}
