/*
 * Describes the sender that asks to cast: the inherited device fields plus its device type and
 * capability flags. setUid records the current sender uid both in userUuid and in the uids list.
 * fromJson rebuilds only the network and device fields, and toPreemptInfo passes a subset on to
 * the API's PreemptInfo.
 */
package com.hpplay.sdk.sink.preempt.bean;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class InputPreemptBean extends PreemptBean {
    public String remark;
    public int deviceType = 200;

    public boolean supportVerifyNum;
    public boolean supportRtc;     // 发送端支持RTC消息
    public String userUuid;        // 发送端uid,用于判断是否是接收端的同一用户
    public String vuuid;           // 发送端用户uuid

    public InputPreemptBean(int netType, int deviceType) {
        this.netType = netType;
        this.deviceType = deviceType;
        SinkLog.i("InputPreemptBean", "deviceType: " + deviceType);
    }

    /**
     * Records the uid of the source that casts now and adds it to uids.
     */
    public void setUid(String uid) {
        // userUuid is set even when addUid ignores the value, for example an empty uid or one
        // containing the separator.
        this.userUuid = uid;
        addUid(uid);
    }

    /**
     * Copies only mac, ip, uids, netType and name; uuid and the cached-entry fields keep
     * PreemptInfo's defaults.
     */
    public PreemptInfo toPreemptInfo() {
        PreemptInfo preemptInfo = new PreemptInfo();
        preemptInfo.mac = this.mac;
        preemptInfo.ip = this.ip;
        preemptInfo.uids = this.uids;
        preemptInfo.netType = this.netType;
        preemptInfo.name = this.name;
        return preemptInfo;
    }

    public String describe() {
        return "InputPreemptBean{" +
                "uids='" + uids + '\'' +
                ", lebomc='" + EncryptUtil.logEncode(mac) + '\'' +
                ", lebop='" + EncryptUtil.logEncode(ip) + '\'' +
                ", name='" + name + '\'' +
                ", netType=" + netType +
                ", deviceType=" + deviceType +
                ", isSupportVerifyNum=" + supportVerifyNum +
                '}';
    }

    /**
     * Both netType and deviceType are parsed from strings, so a missing or non-numeric value
     * throws and null is returned. remark, the capability flags, uuid, userUuid and vuuid are not
     * read.
     */
    public static InputPreemptBean fromJson(String jsonData) {
        try {
            JSONObject parentNode = new JSONObject(jsonData);
            int netType = Integer.parseInt(parentNode.optString("netType"));
            int deviceType = Integer.parseInt(parentNode.optString("deviceType"));
            InputPreemptBean inputPreemptBean = new InputPreemptBean(netType, deviceType);
            inputPreemptBean.netType = netType;
            inputPreemptBean.deviceType = deviceType;
            inputPreemptBean.mac = parentNode.optString("mac");
            inputPreemptBean.ip = parentNode.optString("ip");
            inputPreemptBean.uids = parentNode.optString("uids");
            inputPreemptBean.name = parentNode.optString("name");
            return inputPreemptBean;
        } catch (Exception e) {
            SinkLog.w("InputPreemptBean", e);
        }
        return null;
    }
}
