/* Stand-in for the IM client library's connection listener (com.hpplay.imsdk); the real library is not available. */
package com.hpplay.imsdk;

public interface OnConnectServerListener {

    void onConnectSuccess();

    /** The server's answer to the login, as JSON text ({"code":...}). */
    void onAuthCallback(String result);

    /** The connection dropped after it had been up. */
    void onRestart();

    void onConnectFailed();
}
