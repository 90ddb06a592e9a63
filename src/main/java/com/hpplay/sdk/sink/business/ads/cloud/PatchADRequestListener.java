/*
 * Handles the cloud response to an in-video ad request made by AdCloudManager. Stale responses are
 * dropped by request id. Otherwise the controller's cached response and pending task are cleared,
 * ad-free sessions are reported at once, and a successful response is filtered through adCache
 * into validADList. Valid ads go to the controller's listener. A failed response is retried until
 * maxRetryCount; when nothing valid remains, the controller is told and the result is reported
 * with an error code and a play mode.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import android.text.TextUtils;

import com.hpplay.sdk.sink.auth.RightsManager;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.business.ads.ADBackListener;
import com.hpplay.sdk.sink.freead.FreeAdRequest;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 在线视频中插广告结果监听器
 */
class PatchADRequestListener implements ADBackListener {

    final OutParameters outParameters;
    final AdCloudManager patchController;

    PatchADRequestListener(AdCloudManager controller, OutParameters outParameters) {
        this.patchController = controller;
        this.outParameters = outParameters;
    }

    @Override
    public void onRequestAD(String type, String requestID, ADBean responseBean) {
        int size = 0;
        boolean requested = true;
        String errorCode = null;

        //判断请求id一致
        if (!("" + patchController.requestId).equals(requestID)) {
            // Reached when the response id differs from the controller's current requestId,
            // meaning a newer request replaced this one; the stale response is dropped without any
            // report.
            SinkLog.w("AD_VideoPatchADRequest", "requestVideoPatchAD ignore, different requestId,requestId: " + requestID);
            return;
        }

        //清空缓存
        patchController.cachedResponse = null;
        //清空请求任务
        patchController.clearRequestTask();

        //判断是否免广告
        if (FreeAdRequest.getInstance().isExtendFree(Session.getInstance().mAdExtend)) {
            SinkLog.i("AD_VideoPatchADRequest", "requestVideoPatchAD ignore,ad free");
            // The ad-free check short-circuits before the response is examined, and is reported as
            // success with play mode 2.
            patchController.reportResult(outParameters, true, "", 2);
            return;
        }

        //判断响应是否是成功的结果
        if (responseBean != null && responseBean.status == 200 && responseBean.data != null) {
            //广告成功
            size = responseBean.data.size();
            //尝试缓存广告
            patchController.validADList = patchController.adCache.cacheAD(responseBean, patchController.requestInfo);
            // A 200 response whose ads all fail caching counts as having no valid ad.
            if (patchController.validADList != null && patchController.validADList.size() > 0) {
                //有有效广告
                SinkLog.i("AD_VideoPatchADRequest", "requestVideoPatchAD request,has valid ad");
            } else {
                //没有有效广告
                SinkLog.i("AD_VideoPatchADRequest", "requestVideoPatchAD request, has no valid ad");
                requested = false;
                //免广生效状态
                if (RightsManager.getInstance().hasVipFeature("LEBO_MAD")) {
                    //显示跳过广告提示
                    BusinessEntity entity = UISession.getInstance().getBusinessEntity();
                    if (entity != null) {
                        entity.showJumpADTip();
                    }
                }
            }
        } else {
            //广告失败
            if (patchController.retryCount < patchController.maxRetryCount) {
                //继续请求
                patchController.retryRequest();
                // Returns without any report or callback, leaving the outcome to the retried
                // request.
                return;
            } else {
                //不再请求
                SinkLog.i("AD_VideoPatchADRequest", "requestVideoPatchAD request, ad failed or no ad");
                requested = false;
            }
        }

        if (requested) {
            //有有效广告 回调
            if (patchController.listener != null) {
                patchController.listener.onRequest(outParameters, true, patchController.validADList);
            }
        } else {
            //没有有效广告
            patchController.onNoValidAD(outParameters);
            // Error codes are 208012 for a null response, 208013 for a non-200 status, and 208014
            // for a 200 response with a non-empty list that caching rejected. A 200 response with
            // null data (after retries) or with an empty list leaves errorCode null and is
            // reported as success.
            boolean vip = RightsManager.getInstance().hasVipFeature("LEBO_MAD");

            //不支持免广
            int playAd = 1;
            //分析错误码
            if (responseBean == null) {
                errorCode = "208012";
            } else if (responseBean.status != 200) {
                errorCode = "208013";
            } else if (responseBean.data != null && size != 0) {
                SinkLog.w("AD_VideoPatchADRequest", "requestVideoPatchAD invalid ad data " + responseBean.data.size());
                errorCode = "208014";
            }

            //免广生效
            if (vip) {
                // Play mode is 1, or 2 when the VIP ad-free feature is active.
                playAd = 2;
            }
            patchController.reportResult(outParameters, TextUtils.isEmpty(errorCode), errorCode, playAd);
        }
    }
}
