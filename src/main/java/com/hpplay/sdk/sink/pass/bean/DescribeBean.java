package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;

import org.json.JSONObject;

/**
 * Header of every pass-through message: who sends it, in which session, and the type, version and handler of its body.
 */
public class DescribeBean extends BaseBean {
    public int ver;
    public String id;            // 消息id
    public int manifestType;     // 消息类型
    public int handler;          // 1 SDK处理 2 应用处理
    public int subscribe;
    public String sessionID;
    public String uid;           // 接收端uid
    public String cuid;          // 发送端uid

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
