/* Stand-in for the IM client library's message listener (com.hpplay.imsdk); the real library is not available. */
package com.hpplay.imsdk;

public interface OnReceiveMessageListener {

    /** An operation message: opt is its type, message its body. */
    void onOperationMsg(long opt, String message);

    /** A plain message (older protocol). */
    void onMsg(long opt, String message);
}
