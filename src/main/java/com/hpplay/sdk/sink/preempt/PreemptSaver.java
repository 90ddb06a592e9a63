/*
 * Keeps remembered senders and their black/white list type for preemption, loading both files once
 * at construction and sorting each list with BeanComparator. Lookups go through getCachedBean,
 * which picks the list by net type and matches by MAC, then by uid. addPreemptInfo,
 * updateUserBean, save and setListType either create an entry with a fresh key through
 * cacheNewBean or merge into a found one through updateBean. Each write ends in cacheCloudBean or
 * cacheLocalBean, which update the in-memory list and store the entry as encrypted JSON. delete
 * removes an entry from both its list and its file.
 */
package com.hpplay.sdk.sink.preempt;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.PreemptInfo;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.AesUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Singleton history of past senders, split into cloud and local lists, each mirrored in its own
 * SharedPreferences file keyed by CachedPreemptBean.key.
 */
public class PreemptSaver {
    private final String TAG = "PT_PreemptSaver";
    private SharedPreferences cloudPrefs, localPrefs;
    private final String cloudPrefsName = "netuserfile";
    private final String localPrefsName = "localuserfile";
    private List<CachedPreemptBean> cloudBeans = new ArrayList<>();
    private List<CachedPreemptBean> localBeans = new ArrayList<>();
    private static PreemptSaver instance;
    /**
     * Marks encrypted values; readPreferences decrypts only values carrying it and parses the rest
     * as plain JSON, and both cache methods write it on every save.
     */
    private static final String KEY_PREFIX = "PREEMPT_";

    // 抢占模式
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_MAC = 2;
    public static final int MODE_OTHER = 3;

    // 查找匹配方式
    private final int matchDefault = 1;
    private final int matchMac = 2;
    private final int matchOther = 3;
    private final int matchUid = 4;

    // 抢占存储类型
    public static final int TYPE_CLOUD = 100;

    private PreemptSaver(Context context) {
        // Both files are opened from the application context in private mode.
        cloudPrefs = context.getApplicationContext().getSharedPreferences(cloudPrefsName, Context.MODE_PRIVATE);
        localPrefs = context.getApplicationContext().getSharedPreferences(localPrefsName, Context.MODE_PRIVATE);
        loadSavedBeans();
    }

    public static synchronized PreemptSaver getInstance(Context context) {
        if (instance == null) {
            instance = new PreemptSaver(context);
        }
        return instance;
    }

    private void loadSavedBeans() {
        // Files are read only here, so the in-memory lists are the working copy and the files are
        // only written afterwards.
        readPreferences(cloudPrefs, TYPE_CLOUD, cloudBeans);
        readPreferences(localPrefs, 101, localBeans);

        // 对两个列表进行排序
        BeanComparator cloudComparator = new BeanComparator(this);
        Collections.sort(cloudBeans, cloudComparator);

        BeanComparator localComparator = new BeanComparator(this);
        Collections.sort(localBeans, localComparator);
    }

    /**
     * Returns the live list rather than a copy, so caller changes alter the cache; any net type
     * other than cloud or 101 gives null.
     */
    public List<CachedPreemptBean> getDevices(int netType) {
        List<CachedPreemptBean> cachedUsers = null;
        switch (netType) {
            case TYPE_CLOUD:
                cachedUsers = cloudBeans;
                break;
            case 101:
                cachedUsers = localBeans;
                break;
            default:
                break;
        }

        return cachedUsers;
    }

    /**
     * 读取所有缓存
     */
    private void readPreferences(SharedPreferences pref, int netType, List<CachedPreemptBean> beans) {
        Map<String, ?> map = pref.getAll();
        if (map == null || map.size() <= 0) {
            return;
        }

        SinkLog.i(TAG, "readPreferences size: " + map.size());
        // Preference keys are only checked for emptiness; which list a value joins depends on the
        // file being read.
        for (String key : map.keySet()) {
            if (key == null || TextUtils.isEmpty(key)) {
                continue;
            }

            Object valObj = map.get(key);
            if (valObj == null) {
                continue;
            }


            String valStr = valObj.toString();
            // Prefixed values have KEY_PREFIX stripped and are decrypted before parsing; a value
            // for which fromJson yields null is skipped.
            if (valStr.startsWith(KEY_PREFIX)) {
                valStr = AesUtils.decryptAES(valStr.substring(KEY_PREFIX.length()));
            }
            CachedPreemptBean historyUser = CachedPreemptBean.fromJson(valStr);
            if (historyUser != null) {
                beans.add(historyUser);
            }
        }
    }

    /**
     * 增加抢占信息
     *
     * @param newPreemptInfo 已连接设备信息
     * @return true:增加成功，false:增加失败
     */
    public boolean addPreemptInfo(PreemptInfo newPreemptInfo) {
        // A record needs a non-empty MAC and non-zero list and net types; anything else is refused
        // with false before the cache is searched.
        if (newPreemptInfo == null || TextUtils.isEmpty(newPreemptInfo.mac)
                || newPreemptInfo.listType == 0
                || newPreemptInfo.netType == 0) {
            SinkLog.w(TAG, "addNewPreemptInfo ignore,invalid preemptInfo");
            return false;
        }

        CachedPreemptBean newBean = CachedPreemptBean.fromPreemptInfo(newPreemptInfo);
        // A match by MAC or uid in the list for the info's net type is merged so its key stays; no
        // match creates an entry under a new key. Once validation passes, true is returned from
        // either branch.
        CachedPreemptBean userBean = getCachedBean(newBean);
        if (userBean == null) {// 历史抢占信息中未能查找到
            SinkLog.i(TAG, "addNewPreemptInfo new user info");
            cacheNewBean(newBean);
        } else {// 历史抢占信息中已存在该记录，使用最新的投屏信息的内容覆盖旧的投屏记录
            SinkLog.i(TAG, "addNewPreemptInfo already has this user info,update it");
            updateBean(userBean, newBean);
        }

        return true;
    }

    /**
     * 更新已连接设备信息
     *
     * @param newUserBean 新的已连接设备信息
     * @return 已连接設備信息
     */
    public CachedPreemptBean updateUserBean(final PreemptBean newUserBean) {
        if (newUserBean == null) {
            return null;
        }

        CachedPreemptBean userBean = getCachedBean(newUserBean);
        if (userBean == null) {// 历史抢占信息中未能查找到
            SinkLog.i(TAG, "updateUserBean new user info");
            addNewInputBean(newUserBean);
        } else {// 历史抢占信息中已存在该记录，使用最新的投屏信息的内容覆盖旧的投屏记录
            SinkLog.i(TAG, "updateUserBean already has this user info,update it");
            updateBean(userBean, newUserBean);
        }
        // Returns the entry found before the call, so a newly added sender yields null and callers
        // must look it up again, as save does.
        return userBean;
    }

    private void addNewInputBean(final PreemptBean newUserBean) {
        // A new entry needs a valid MAC or a non-empty uid string, since getCachedBean can only
        // find entries by one of these.
        if (newUserBean == null || (!Utils.isValidMac(newUserBean.mac)
                && TextUtils.isEmpty(newUserBean.getUids()))) {
            SinkLog.w(TAG, "addNewInputPreemptBean ignore,bean has no valid id");
            return;
        }

        CachedPreemptBean newBean = new CachedPreemptBean();
        newBean.copyFrom(newUserBean);
        cacheNewBean(newBean);
    }

    private void cacheNewBean(CachedPreemptBean newBean) {
        // Only new entries get a key here; updateBean keeps the old key so the same preference
        // entry is overwritten.
        newBean.key = generateKey(newBean.netType);
        newBean.updateTime = System.currentTimeMillis();
        switch (newBean.netType) {
            case TYPE_CLOUD:// 缓存历史投屏信息
                cacheCloudBean(newBean);
                break;
            case 101:// 缓存历史局域网链接信息
                cacheLocalBean(newBean);
                break;
            default:
                break;
        }
    }

    private <T extends PreemptBean> void updateBean(CachedPreemptBean targetBean, T newUserBean) {
        if (targetBean == null || newUserBean == null) {
            SinkLog.i(TAG, "updateUserBean invalid targetBean:"
                    + targetBean + "  newUserBean: " + newUserBean);
            return;
        }
        // 更新新抢占信息的网络类型
        targetBean.netType = newUserBean.netType;

        // 新信息为缓存记录时同步名单类型
        if (newUserBean instanceof CachedPreemptBean) {
            // Only a cached record carries a list type, so a plain PreemptBean leaves the stored
            // type unchanged.
            targetBean.listType = ((CachedPreemptBean) newUserBean).listType;
            SinkLog.i(TAG, "updateUserBean listType");
        }

        // 更新新抢占信息的mac地址
        if (!Utils.isValidMac(targetBean.mac) && Utils.isValidMac(newUserBean.mac)) {
            targetBean.mac = newUserBean.mac;
            SinkLog.i(TAG, "updateUserBean mac");
        }

        if (TextUtils.isEmpty(targetBean.name) && !TextUtils.isEmpty(newUserBean.name)) {
            targetBean.name = newUserBean.name;
        }

        // 更新userId
        if (!TextUtils.isEmpty(newUserBean.getUids())) {
            // Uids are merged in through addUid instead of being assigned.
            targetBean.addUid(newUserBean.getUids());
        }

        // 更新时间戳
        targetBean.updateTime = System.currentTimeMillis();
        switch (newUserBean.netType) {
            case TYPE_CLOUD:// 缓存历史投屏信息
                cacheCloudBean(targetBean);
                break;
            case 101:// 缓存历史局域网链接信息
                cacheLocalBean(targetBean);
                break;
            default:
                break;
        }
    }

    /**
     * 保存用户的选择：设备先记入历史(已有则更新)，再设置它的黑白名单类型
     */
    public void save(PreemptBean bean, int listType) {
        // The second lookup is needed because updateUserBean returns null for a sender it has just
        // added; if the sender had no usable MAC or uid nothing was stored, and setListType only
        // logs.
        updateUserBean(bean);
        setListType(getCachedBean(bean), listType);
    }

    /**
     * 更新黑白名单类型
     *
     * @param bean     查找匹配信息
     * @param listType 黑白名单类型
     */
    public void updateListType(PreemptBean bean, int listType) {
        // The list searched follows the input's net type, but the file written follows the found
        // entry's net type, which the log line prints side by side.
        CachedPreemptBean targetBean = getCachedBean(bean);
        if (targetBean == null) {
            SinkLog.w(TAG, "updateListType ignore,can not find cached user bean");
            return;
        }

        SinkLog.i(TAG, "updateListType input type " + bean.netType
                + " target type " + targetBean.netType);
        setListType(targetBean, listType);
    }

    public void setListType(CachedPreemptBean targetBean, int listType) {
        if (targetBean == null) {
            SinkLog.w(TAG, "updateListType ignore, invalid input");
            return;
        }

        SinkLog.w(TAG, "updateListType net type " + targetBean.netType);
        targetBean.listType = listType;
        // The entry is rewritten in the list and file for its own net type; an entry of any other
        // type gets the new list type in memory only.
        switch (targetBean.netType) {
            case TYPE_CLOUD:// 缓存历史投屏信息
                cacheCloudBean(targetBean);
                break;
            case 101:// 缓存历史局域网链接信息
                cacheLocalBean(targetBean);
                break;
            default:
                SinkLog.w(TAG, "updateListType ignore, invalid cached net type");
                break;
        }
    }

    /**
     * 删除指定的已连接设备信息
     *
     * @param preemptBean 指定的已连接设备信息
     */
    public void delete(CachedPreemptBean preemptBean) {
        if (preemptBean == null) {
            SinkLog.i(TAG, "deleteUserBean invalid input");
            return;
        }

        if (TextUtils.isEmpty(preemptBean.key)) {
            SinkLog.i(TAG, "deleteUserBean empty key");
            return;
        }

        switch (preemptBean.netType) {
            case TYPE_CLOUD:
                // If the key is absent from the matching file, the list is left untouched as well;
                // otherwise the bean is removed from the list by equality and the key from the
                // file, with commit writing synchronously.
                if (!cloudPrefs.contains(preemptBean.key)) {
                    SinkLog.i(TAG, "deleteUserBean PREEMPT_CLOUD invalid key");
                    return;
                }
                cloudBeans.remove(preemptBean);
                cloudPrefs.edit().remove(preemptBean.key).commit();
                break;
            case 101:
                if (!localPrefs.contains(preemptBean.key)) {
                    SinkLog.i(TAG, "deleteUserBean PREEMPT_LOCAL invalid key ");
                    return;
                }
                localBeans.remove(preemptBean);
                localPrefs.edit().remove(preemptBean.key).commit();
                break;
            default:
                SinkLog.i(TAG, "deleteUserBean invalid net type " + preemptBean);
                break;
        }
    }

    public <T extends PreemptBean> CachedPreemptBean getCachedBean(T condition) {
        List<CachedPreemptBean> targetList;
        CachedPreemptBean result = null;
        // Net type picks the list; MAC is tried first and uid only when no MAC entry matches, so a
        // MAC hit wins even if another entry holds the uid.
        switch (condition.netType) {
            case TYPE_CLOUD:
                targetList = cloudBeans;
                break;
            case 101:
                targetList = localBeans;
                break;
            default:
                SinkLog.w(TAG, "findUserBean wrong user type, never should be here");
                return result;
        }

        // 使用mac判断是否同一设备
        if (Utils.isValidMac(condition.mac)) {
            result = findBeanByKey(targetList, condition.mac, matchMac);
            if (result != null) {
                SinkLog.i(TAG, "findUserBean by mac");
                return result;
            }
        }

        // 使用uid判断是否为同一设备
        if (!TextUtils.isEmpty(condition.getUids())) {
            result = findBeanByKey(targetList, condition.getUids(), matchUid);
            if (result != null) {
                SinkLog.i(TAG, "findUserBean by uid " +
                        condition.getUids() + "/" + result.getUids());
                return result;
            }
        }

        return result;
    }

    private CachedPreemptBean findBeanByKey(List<CachedPreemptBean> targetList, String connectionStr, int matchType) {
        if (targetList == null || targetList.size() == 0) {
            return null;
        }

        // Returns the first hit in list order, which after loading is the BeanComparator order,
        // with later new or replaced entries at the end.
        for (CachedPreemptBean tmpHistoryBean : targetList) {
            switch (matchType) {
                case matchMac:
                    if (Utils.isValidMac(tmpHistoryBean.mac) &&
                            TextUtils.equals(connectionStr, tmpHistoryBean.mac)) {
                        return tmpHistoryBean;
                    }
                    break;
                case matchUid:
                    if (tmpHistoryBean.containsUid(connectionStr)) {
                        return tmpHistoryBean;
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * 缓存当前设备投屏记录
     *
     * @param bean 当前设备记录
     */
    private synchronized void cacheLocalBean(CachedPreemptBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.key)) {
            SinkLog.w(TAG, "cacheLocalBean invalid input");
            return;
        }

        // The IP is blanked before storing, so neither the list entry nor the saved JSON keeps it.
        bean.ip = "";
        // A bean already in the list by equality is only re-saved; otherwise an entry with the
        // same key is replaced by it, or it is appended. Each removal inside the loop is followed
        // at once by break, so iteration never continues over the changed list.
        if (!localBeans.contains(bean)) {
            boolean isEquals = false;
            for (CachedPreemptBean nb : localBeans) {
                try {
                    if (nb == null || bean == null) {
                        continue;
                    }

                    if (nb.key != null && bean.key != null && nb.key.equals(bean.key)) {
                        isEquals = true;
                        localBeans.remove(nb);
                        localBeans.add(bean);
                        break;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (!isEquals) {
                localBeans.add(bean);
            }
        }

        // 加密cacheBean的字符串后保存
        String plainText = bean.toJson().toString();
        String cipherStr = AesUtils.encryptAES(plainText);
        localPrefs.edit().putString(bean.key, KEY_PREFIX + cipherStr).commit();
    }

    /**
     * 更新当前设备云端投屏记录
     *
     * @param bean 当前已连接设备
     */
    private synchronized void cacheCloudBean(CachedPreemptBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.key)) {
            SinkLog.w(TAG, "cacheCloudBean invalid input");
            return;
        }

        // Same steps as cacheLocalBean, applied to the cloud list and the cloud file.
        bean.ip = "";
        if (!cloudBeans.contains(bean)) {
            boolean isEquals = false;
            for (CachedPreemptBean b : cloudBeans) {
                try {
                    if (b == null || bean == null) {
                        continue;
                    }

                    if (b.key != null && bean.key != null && b.key.equals(bean.key)) {
                        isEquals = true;
                        cloudBeans.remove(b);
                        cloudBeans.add(bean);
                        break;
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
            if (!isEquals) {
                cloudBeans.add(bean);
            }
        }

        // 加密cacheBean的字符串后保存
        String plainText = bean.toJson().toString();
        String cipherStr = AesUtils.encryptAES(plainText);
        cloudPrefs.edit().putString(bean.key, KEY_PREFIX + cipherStr).commit();
    }

    /**
     * Keys look like <millis>-100-<n> with n from 0 to 999999, so two keys made in the same
     * millisecond for one net type differ only in the random part.
     */
    private String generateKey(int netType) {
        // 格式：毫秒时间戳-网络类型-随机值
        return System.currentTimeMillis() + "-" + netType + "-" + (int) (Math.random() * 1000000);
    }
}
