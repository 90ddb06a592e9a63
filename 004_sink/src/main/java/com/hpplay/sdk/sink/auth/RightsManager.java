/*
 * Holds VIP feature grants per uid plus one "current" list. hasVipFeature searches every uid's
 * list, while isReceiveContainFeature and findVipFeature search only the current list. Keys match
 * without regard to case.
 */
package com.hpplay.sdk.sink.auth;

import android.text.TextUtils;

import com.hpplay.sdk.sink.auth2.AuthInfo;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RightsManager {
    private static final String TAG = "RightsManager";

    private RightsManager() {
    }

    private static RightsManager instance = null;

    public static synchronized RightsManager getInstance() {
        if (instance == null) {
            instance = new RightsManager();
        }
        return instance;
    }

    /**
     * Created on first put; putting an existing uid replaces its list.
     */
    private Map<String, List<AuthInfo>> vipInfoMap;
    /**
     * Set only by setCurrentVipAuthInfo; removeTempVipInfo leaves it unchanged.
     */
    private List<AuthInfo> currentVipList;

    public void setVipAuthInfo(String uid, List<AuthInfo> vipInfo) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "setSdkVipAuthInfo, uid is empty");
            return;
        }
        if (vipInfoMap == null) {
            vipInfoMap = new HashMap<>();
        }
        vipInfoMap.put(uid, vipInfo);
    }

    public void setCurrentVipAuthInfo(String uid, List<AuthInfo> vipInfo) {
        // The current list is assigned even when uid is empty, though then the map is not updated.
        currentVipList = vipInfo;
        setVipAuthInfo(uid, vipInfo);
    }

    public void removeTempVipInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "removeTemVipInfo, uid is empty");
            return;
        }
        if (vipInfoMap != null && vipInfoMap.containsKey(uid)) {
            vipInfoMap.remove(uid);
        } else {
            SinkLog.i(TAG, "removeTemVipInfo, mVipInfoMap is empty");
        }
    }

    public boolean hasVipFeature(String featureKey) {
        if (TextUtils.isEmpty(featureKey)) {
            SinkLog.w(TAG, "hasVipFeature,featureKey is invalid");
            return false;
        }

        if (vipInfoMap != null && vipInfoMap.size() > 0 && vipInfoMap.values() != null) {
            // Null or empty lists are skipped; the first matching key in any list returns true.
            for (List<AuthInfo> vipInfos : vipInfoMap.values()){
                if(vipInfos != null && vipInfos.size() > 0){
                    for (AuthInfo vipInfo : vipInfos){
                        if (featureKey.equalsIgnoreCase(vipInfo.key)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public boolean isReceiveContainFeature(String featureKey) {
        // While Feature.isUpgradeNotStarted() is false, every key, even an empty one, counts as
        // present.
        if (!Feature.isUpgradeNotStarted()) {
            return true;
        }
        if (TextUtils.isEmpty(featureKey)) {
            SinkLog.w(TAG, "isReceiveContainFeature,featureKey is invalid");
            return false;
        }
        if (null != currentVipList) {
            for (AuthInfo vipInfo : currentVipList) {
                if (featureKey.equalsIgnoreCase(vipInfo.key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public AuthInfo findVipFeature(String featureKey) {
        // Returns the first entry in list order whose key matches, or null; unlike the other
        // lookups there is no empty-key check.
        if (currentVipList != null && currentVipList.size() > 0) {
            for (AuthInfo vipInfo : currentVipList) {
                if (featureKey.equalsIgnoreCase(vipInfo.key)) {
                    return vipInfo;
                }
            }
        }
        return null;
    }
}
