/*
 * Holds, in one instance for the whole process, the VIP feature entries returned by rights queries
 * and answers whether a feature key is granted. setReceiveVipInfo keeps this device's own entries
 * in a separate list and persists a derived sink VIP type. It also files those entries in the
 * uid-keyed map that setTotalVipInfo fills for source devices. So hasVipFeature searches every
 * uid, while isReceiveContainFeature and getSinkSingleAuthInfo search only this device's list.
 * When ConfigControl.isLeboApk is set and Session holds an mAppRightsBean, a few fixed keys are
 * answered from that bean's flags before any list is searched.
 */
package com.hpplay.sdk.sink.rights;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.rights.bean.VipAuthResultBean;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RightsManager {
    private static final String TAG = "RightsManager";
    private static RightsManager singleInstance;
    //vip信息的集合，包括source和本设备的
    private Map<String, List<VipAuthResultBean.VipAuthDataEntity.AuthInfo>> mVipInfoMap;
    //接收方的vip信息
    private List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> mReceiveVipInfoMap;
    //投射类型，默认为1
    private int tvCastType = 1;

    private RightsManager() {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized RightsManager getSingleInstance() {
        if (singleInstance == null) {
            singleInstance = new RightsManager();
        }
        return singleInstance;
    }


    /**
     * Stores or replaces the entry list for uid; an empty uid is ignored, and a null list is
     * stored as-is and later skipped by hasVipFeature.
     */
    public void setTotalVipInfo(String uid, List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> vipAuthInfoMap) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "setSdkVipAuthInfo, uid is empty");
            return;
        }

        if (mVipInfoMap == null) {
            mVipInfoMap = new HashMap<>();
        }
        mVipInfoMap.put(uid, vipAuthInfoMap);
    }

    /**
     * The list is assigned before updateSinkVipType so the persisted type reflects the new
     * entries. It is then filed under uid in the total map, which is skipped when uid is empty
     * although the list is still kept as the receiver list.
     */
    public void setReceiveVipInfo(String uid, List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> vipAuthInfoMap) {
        mReceiveVipInfoMap = vipAuthInfoMap;
        updateSinkVipType();
        setTotalVipInfo(uid, vipAuthInfoMap);
    }

    /**
     * Dropping the entries for uid makes hasVipFeature stop seeing that device's features.
     */
    public void removeTemVipInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            SinkLog.i(TAG, "removeTemVipInfo, uid is empty");
            return;
        }
        if (mVipInfoMap != null && mVipInfoMap.containsKey(uid)) {
            mVipInfoMap.remove(uid);
        } else {
            SinkLog.i(TAG, "removeTemVipInfo, mVipInfoMap is empty");
        }
    }

    //在source侧和本设备的vip信息中查找
    public boolean hasVipFeature(String featureKey) {
        // Keys handled by the bean branch return the bean flag directly, so a false flag is final
        // even if a stored list holds the key. For example, with isLeboApk set and the bean
        // present, "lebo_mad" returns isFreedADVip. Other keys fall through to a case-insensitive
        // search of every stored list.
        if (TextUtils.isEmpty(featureKey)) {
            SinkLog.w(TAG, "hasVipFeature,featureKey is invalid");
            return false;
        }

        if (ConfigControl.isLeboApk && Session.getInstance().mAppRightsBean != null) {
            SinkLog.i(TAG, "hasVipFeature,lebo apk,mAppRightsBean: " + Session.getInstance().mAppRightsBean.toString());
            if ("LEBO_MAD".equalsIgnoreCase(featureKey)) {
                return Session.getInstance().mAppRightsBean.isFreedADVip;
            } else if ("LEBO_QYYJX".equalsIgnoreCase(featureKey)) {
                return Session.getInstance().mAppRightsBean.isCloudMirrorVip;
            } else if ("LEBO_PCLANMIRROR_QY".equalsIgnoreCase(featureKey)) {
                return Session.getInstance().mAppRightsBean.isPcLocalMirrorVip;
            }
        }

        if (mVipInfoMap != null && mVipInfoMap.size() > 0 && mVipInfoMap.values() != null) {
            for (List<VipAuthResultBean.VipAuthDataEntity.AuthInfo> authInfoMap : mVipInfoMap.values()) {
                if (authInfoMap != null && authInfoMap.size() > 0) {
                    for (VipAuthResultBean.VipAuthDataEntity.AuthInfo authInfo : authInfoMap) {
                        if (featureKey.equalsIgnoreCase(authInfo.key)) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached only when no stored list matched; this key alone gets a last lookup of the
        // "ad_free" right.
        if ("LEBO_MAD".equalsIgnoreCase(featureKey)) {
            SinkLog.online(TAG, "query free ad from new rights api");
            return VideoRightsManager.getInstance().isContainRights("ad_free");
        }
        return false;
    }

    private void updateSinkVipType() {
        // Written to Preference under "sink_vip_type" so the value outlives this in-memory state.
        int vipType = getSinkVipType();
        Preference.getInstance().putInt("sink_vip_type", vipType);
    }

    public int getSinkVipType() {
        // LEBO_FQDRTP is tested first, so a receiver holding both keys gets 1; only LEBO_FQDRTP_TY
        // gives 2, and neither gives 0.
        return getSingleInstance().isReceiveContainFeature("LEBO_FQDRTP") ? 1
                : getSingleInstance().isReceiveContainFeature("LEBO_FQDRTP_TY") ? 2 : 0;
    }

    //查找本设备的vip信息
    public boolean isReceiveContainFeature(String featureKey) {
        // Unlike hasVipFeature, the bean branch here also answers LEBO_QYHY. For
        // LEBO_PCLANMIRROR_QY it first grants the feature when the app id appears in the stored
        // free-channel list.
        if (TextUtils.isEmpty(featureKey)) {
            SinkLog.w(TAG, "isReceiveContainFeature,featureKey is invalid");
            return false;
        }

        if (ConfigControl.isLeboApk && Session.getInstance().mAppRightsBean != null) {
            SinkLog.i(TAG, "isReceiveContainFeature,lebo apk,mAppRightsBean: " + Session.getInstance().mAppRightsBean.toString());
            if ("LEBO_MAD".equalsIgnoreCase(featureKey)) {
                return Session.getInstance().mAppRightsBean.isFreedADVip;
            } else if ("LEBO_QYYJX".equalsIgnoreCase(featureKey)) {
                return Session.getInstance().mAppRightsBean.isCloudMirrorVip;
            } else if ("LEBO_PCLANMIRROR_QY".equalsIgnoreCase(featureKey)) {
                String channel = Preference.getInstance().getString("key_lan_mirror_free_channel", "");
                SinkLog.i(TAG, "pc lan mirror channel: " + channel);
                if (RightsSpecialChannel.isPcLanMirrorFreeChannel(channel)) {
                    return true;
                }
                return Session.getInstance().mAppRightsBean.isPcLocalMirrorVip;
            } else if ("LEBO_QYHY".equalsIgnoreCase(featureKey)) {
                return Session.getInstance().mAppRightsBean.isEnterpriseVip;
            }
        }

        if (mReceiveVipInfoMap != null) {
            for (VipAuthResultBean.VipAuthDataEntity.AuthInfo authInfo : mReceiveVipInfoMap) {
                if (featureKey.equalsIgnoreCase(authInfo.key)) {
                    return true;
                }
            }
        }
        return false;
    }

    //查找本设备的vip信息
    public VipAuthResultBean.VipAuthDataEntity.AuthInfo
    getSinkSingleAuthInfo(String featureKey) {
        // Returns the first entry whose key matches ignoring case, or null when the list is null,
        // empty or has no match.
        if (mReceiveVipInfoMap != null && mReceiveVipInfoMap.size() > 0) {
            for (VipAuthResultBean.VipAuthDataEntity.AuthInfo authInfo : mReceiveVipInfoMap) {
                if (featureKey.equalsIgnoreCase(authInfo.key)) {
                    return authInfo;
                }
            }
        }
        return null;
    }

    public int getTvCastType() {

        return tvCastType;
    }

    public void setTvCastType(int type) {
        SinkLog.i(TAG, "setTvCastType,type:" + type);
        tvCastType = type;
    }
}
