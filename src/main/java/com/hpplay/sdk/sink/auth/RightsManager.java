/*
 * Keeps the feature rights granted per user id and answers whether a feature is held. addVipInfo
 * and removeTempVipInfo maintain a map from uid to feature lists, and hasVipFeature searches the
 * union of all lists. updateVipInfo also keeps the latest received list on its own and stores the
 * derived vip type in Preference. isReceiveContainFeature, getFeature and getVipType query that
 * separate list.
 */
package com.hpplay.sdk.sink.auth;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.enterprise.AuthInfo;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RightsManager {
    private static final String TAG = "RightsManager";
    /**
     * Created lazily on the first non-empty uid; a repeated uid replaces its earlier list.
     */
    private Map<String, List<AuthInfo>> vipInfoMap;
    private List<AuthInfo> receivedFeatures;// 保存的是reveive时返回的权益
    private static RightsManager instance = null;

    private RightsManager() {
    }

    public static synchronized RightsManager getInstance() {
        if (instance == null) {
            instance = new RightsManager();
        }
        return instance;
    }

    public void addVipInfo(String uId, List<AuthInfo> temporaryFeatures) {
        if (TextUtils.isEmpty(uId)) {
            SinkLog.i(TAG, "setSdkVipAuthInfo, uid is empty");
        } else {
            if (vipInfoMap == null) {
                vipInfoMap = new HashMap<>();
            }
            vipInfoMap.put(uId, temporaryFeatures);
        }
    }

    public void updateVipInfo(String uId, List<AuthInfo> onReceiveFeatures) {
        // receivedFeatures must be set before saveVipType, because getVipType reads it.
        this.receivedFeatures = onReceiveFeatures;
        saveVipType();
        addVipInfo(uId, onReceiveFeatures);
    }

    public void removeTempVipInfo(String uId) {
        if (TextUtils.isEmpty(uId)) {
            SinkLog.i(TAG, "removeTemVipInfo, uid is empty");
        } else {
            if (vipInfoMap != null && vipInfoMap.containsKey(uId)) {
                vipInfoMap.remove(uId);
            } else {
                SinkLog.i(TAG, "removeTemVipInfo, mVipInfoMap is empty");
            }
        }
    }

    /**
     * 判断是否拥有权益 取权益的并集
     */
    public boolean hasVipFeature(String key) {
        if (TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "hasVipFeature,featureKey is invalid");
            return false;
        }

        if (vipInfoMap != null && vipInfoMap.size() > 0 && vipInfoMap.values() != null) {
            for (List<AuthInfo> features : vipInfoMap.values()) {
                if (features != null && features.size() > 0) {
                    for (AuthInfo feature : features) {
                        // Keys match case-insensitively, and a match in any user's list is enough.
                        if (key.equalsIgnoreCase(feature.key)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    private void saveVipType() {
        int type = getVipType();
        Preference.getInstance().putInt("sink_vip_type", type);
    }

    /**
     * Type 1 wins over type 2 when both features are present, and 0 means neither. When
     * Feature.isSdkFree() is false, isReceiveContainFeature returns true, so the type is then 1.
     */
    public int getVipType() {
        int type = 0;
        if (getInstance().isReceiveContainFeature("LEBO_FQDRTP")) {
            type = 1;
        } else if (getInstance().isReceiveContainFeature("LEBO_FQDRTP_TY")) {
            type = 2;
        }
        return type;
    }

    /**
     * 判断onReceive是否包含该权益
     */
    public boolean isReceiveContainFeature(String key) {
        // Outside the free SDK every feature counts as held, even before the key is checked.
        if (!Feature.isSdkFree()) {
            return true;
        }
        if (TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "isReceiveContainFeature,featureKey is invalid");
            return false;
        }
        if (receivedFeatures != null) {
            for (AuthInfo feature : receivedFeatures) {
                if (key.equalsIgnoreCase(feature.key)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 取最近一次的权益
     */
    public AuthInfo getFeature(String key) {
        // Returns the first case-insensitive match from the latest received list, or null if there
        // is none or the list is empty.
        if (receivedFeatures != null && receivedFeatures.size() > 0) {
            for (AuthInfo feature : receivedFeatures) {
                if (key.equalsIgnoreCase(feature.key)) {
                    return feature;
                }
            }
        }
        return null;
    }
}
