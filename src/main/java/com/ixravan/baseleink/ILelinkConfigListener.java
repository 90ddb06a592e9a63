/*
 * Callback the casting helper uses to ask the host app for its device IP, serial number and
 * projection mode.
 */
package com.ixravan.baseleink;

public interface ILelinkConfigListener {
    String getIp();

    String getSn();

    int getProjectionMode();
}
