/*
 * Runnable that encrypts the given string through Preference and stores the result under the key
 * "bus_con", replacing any earlier value.
 */
package com.hpplay.sdk.sink.store;

final class BusConSaveTask implements Runnable {
    final String conValue;

    BusConSaveTask(String conValue) {
        this.conValue = conValue;
    }

    @Override
    public void run() {
        String value = Preference.getInstance().encrypt(conValue);
        Preference.getInstance().putString("bus_con", value);
    }
}
