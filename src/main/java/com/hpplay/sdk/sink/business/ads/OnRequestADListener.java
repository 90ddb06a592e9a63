/*
 * Single callback that delivers a requested ad result together with its type and openId.
 */
package com.hpplay.sdk.sink.business.ads;

import com.hpplay.sdk.sink.bean.ADBean;

public interface OnRequestADListener {
    void onRequestAD(String type, String openId, ADBean adBean);
}
