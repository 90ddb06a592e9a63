/*
 * Represents a stored preempt list entry: the shared device fields from PreemptBean plus a key, an
 * update time and a list type. It converts to and from the API's PreemptInfo and to and from JSON.
 * contentEquals and contentHashCode compare field by field without overriding equals or hashCode.
 * No conversion here carries the enabled flag, so it stays false on every bean fromPreemptInfo or
 * fromJson creates.
 */
package com.hpplay.sdk.sink.preempt.bean;

import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class CachedPreemptBean extends PreemptBean {
    public String key;
    public long updateTime;
    /**
     * Defaults to 3 for beans built with new; fromPreemptInfo and fromJson overwrite it.
     */
    public int listType = 3;
    public boolean enabled = false;

    /**
     * Copies only the six inherited device fields, so key, updateTime, listType and enabled keep
     * their current values. A null source leaves the bean unchanged.
     */
    public void copyFrom(PreemptBean preemptBean) {
        if (preemptBean == null) {
            return;
        }
        this.mac = preemptBean.mac;
        this.ip = preemptBean.ip;
        this.uids = preemptBean.uids;
        this.netType = preemptBean.netType;
        this.name = preemptBean.name;
        this.uuid = preemptBean.uuid;
    }

    public PreemptInfo toPreemptInfo() {
        PreemptInfo preemptInfo = new PreemptInfo();
        preemptInfo.key = this.key;
        preemptInfo.updateTime = this.updateTime;
        preemptInfo.listType = this.listType;
        preemptInfo.mac = this.mac;
        preemptInfo.ip = this.ip;
        preemptInfo.uids = this.uids;
        preemptInfo.netType = this.netType;
        preemptInfo.name = this.name;
        preemptInfo.uuid = this.uuid;
        return preemptInfo;
    }

    /**
     * The argument must not be null, since its fields are read directly.
     */
    public static CachedPreemptBean fromPreemptInfo(PreemptInfo preemptInfo) {
        CachedPreemptBean bean = new CachedPreemptBean();
        bean.key = preemptInfo.key;
        bean.updateTime = preemptInfo.updateTime;
        bean.listType = preemptInfo.listType;
        bean.mac = preemptInfo.mac;
        bean.ip = preemptInfo.ip;
        bean.uids = preemptInfo.uids;
        bean.netType = preemptInfo.netType;
        bean.name = preemptInfo.name;
        bean.uuid = preemptInfo.uuid;
        return bean;
    }

    /**
     * Writes the same nine fields that fromJson reads, so a bean survives a round trip apart from
     * enabled. A null string field is dropped by put and comes back from fromJson as an empty
     * string. A failing put is logged, and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("key", key);
            jsonObject.put("updateTime", updateTime);
            jsonObject.put("listType", listType);
            jsonObject.put("mac", mac);
            jsonObject.put("ip", ip);
            jsonObject.put("uids", uids);
            jsonObject.put("netType", netType);
            jsonObject.put("name", name);
            jsonObject.put("uuid", uuid);
        } catch (Exception e) {
            SinkLog.w("CachedPreemptBean", e);
        }
        return jsonObject;
    }

    /**
     * The numeric fields are read through optString and then parsed. A missing or non-numeric
     * updateTime, listType or netType therefore throws, and the method returns null instead of a
     * partial bean.
     */
    public static CachedPreemptBean fromJson(String jsonData) {
        try {
            CachedPreemptBean bean = new CachedPreemptBean();
            JSONObject jsonObject = new JSONObject(jsonData);
            bean.key = jsonObject.optString("key");
            bean.updateTime = Long.parseLong(jsonObject.optString("updateTime"));
            bean.listType = Integer.parseInt(jsonObject.optString("listType"));
            bean.mac = jsonObject.optString("mac");
            bean.ip = jsonObject.optString("ip");
            bean.uids = jsonObject.optString("uids");
            bean.netType = Integer.parseInt(jsonObject.optString("netType"));
            bean.name = jsonObject.optString("name");
            bean.uuid = jsonObject.optString("uuid");
            return bean;
        } catch (Exception e) {
            SinkLog.w("CachedPreemptBean", e);
        }
        return null;
    }

    /**
     * Requires the exact same class, so a subclass instance never matches. Strings are compared
     * with equalsNullSafe, where two nulls count as equal.
     */
    public boolean contentEquals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CachedPreemptBean that = (CachedPreemptBean) o;
        return updateTime == that.updateTime &&
                listType == that.listType &&
                netType == that.netType &&
                equalsNullSafe(key, that.key) &&
                equalsNullSafe(uids, that.uids) &&
                equalsNullSafe(mac, that.mac) &&
                equalsNullSafe(ip, that.ip) &&
                equalsNullSafe(name, that.name) &&
                equalsNullSafe(uuid, that.uuid);
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * Combines the same fields as contentEquals, so beans that contentEquals treats as equal share
     * a hash. Each value is folded in with a factor of 31. For example, a bean whose strings are
     * all null, with updateTime 0, netType 0 and listType 3, hashes to 3.
     */
    public int contentHashCode() {
        int hashCode = key != null ? key.hashCode() : 0;
        hashCode = 31 * hashCode + (mac != null ? mac.hashCode() : 0);
        hashCode = 31 * hashCode + (ip != null ? ip.hashCode() : 0);
        hashCode = 31 * hashCode + (uids != null ? uids.hashCode() : 0);
        hashCode = 31 * hashCode + (name != null ? name.hashCode() : 0);
        hashCode = 31 * hashCode + (uuid != null ? uuid.hashCode() : 0);
        // Folds the upper and lower 32 bits of the long into one int.
        hashCode = 31 * hashCode + (int) (updateTime ^ (updateTime >>> 32));
        hashCode = 31 * hashCode + netType;
        hashCode = 31 * hashCode + listType;
        return hashCode;
    }

    public String describe() {
        return "CachedPreemptBean{" +
                "key='" + key + '\'' +
                ", updateTime=" + updateTime +
                ", listType=" + listType +
                ", uids='" + uids + '\'' +
                ", mac='" + mac + '\'' +
                ", ip='" + ip + '\'' +
                ", name='" + name + '\'' +
                ", uuid='" + uuid + '\'' +
                ", netType=" + netType +
                '}';
    }
}
