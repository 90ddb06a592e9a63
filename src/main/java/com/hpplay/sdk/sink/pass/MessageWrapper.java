package com.hpplay.sdk.sink.pass;

/**
 * Message types that Bridge reads off a parsed pass-through message.
 */
public class MessageWrapper {
    /**
     * A sender's property for the receiver's playing page: the receiver property message that
     * PassParser handles as MANIFEST_RECEIVER_PROPERTY.
     */
    public static final int MSG_TYPE_ACTIVIVTY_PROPERTY = PassMessageConfig.MESSAGE_49;
}
