package com.hpplay.sdk.sink.preempt;

/**
 * Lets a preempt strategy ask its owner: command 1 whether the given source uid is this sink's own
 * user, command 2 whether a player is in use. Unknown commands answer null.
 */
public interface PreemptCallback {
    Object onCallback(int command, Object... arguments);
}
