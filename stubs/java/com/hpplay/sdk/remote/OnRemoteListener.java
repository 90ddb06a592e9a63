// Stand-in for the remote-input library (com.hpplay.sdk.remote, not in the tree): the listener the app
// sets through OptionSetter.setRemoteServerListener and RemoteServer holds.
package com.hpplay.sdk.remote;

public interface OnRemoteListener {
}
