/*
 * Contract for the helper object that LelinkUtils loads by reflection and casts to this type.
 * Through it the host app runs the casting server and its QR code, sends custom settings, and
 * registers config and direction callbacks along with the IP list.
 */
package com.ixravan.baseleink;

import java.util.ArrayList;

public interface ILelinkHelper {
    void startServer(String url);
    void startServer(String url, int type, int password);
    void stopServer();
    void refreshQRCode();
    int setCustomSetting(String i, String str);
    void setConfigListener(ILelinkConfigListener iLelinkConfigListener);
    void addDirectionIp(String ip);
    void deleteDirectionIp(String ip);
    void setDirectionListener(ILelinkDirectionListener listener);
    void cleanDirectionIplist();
    ArrayList<String> getBroadcastIpList();
}
