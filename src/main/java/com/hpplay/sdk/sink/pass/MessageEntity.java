package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.pass.bean.DescribeBean;

/**
 * A pass-through message as MessageCreator.parserMessage reads it from its two frames.
 */
public class MessageEntity {

    /**
     * The DescribeBean header and the body text of one message.
     */
    public static class MessageData {
        private final DescribeBean describe;
        private final String content;

        public MessageData(DescribeBean describe, String content) {
            this.describe = describe;
            this.content = content;
        }

        public int getMsgType() {
            return describe.manifestType;
        }

        public String getSessionID() {
            return describe.sessionID;
        }

        /**
         * The body frame's text, without its marks.
         */
        public String getContent() {
            return content;
        }
    }
}
