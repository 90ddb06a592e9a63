/*
 * Handles the HTTP reply to VideoPostADRequester's request. The body is decoded with the same
 * HttpRequestBuilder that encoded the request and parsed into a PostADBean. The result is then
 * either handed to the owner's listener with a success report, or routed to callbackInvalidAD,
 * which notifies failure and reports the error code.
 */
package com.hpplay.sdk.sink.business.ads.cloud;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.HttpRequestBuilder;

class PostADResultListener implements AsyncHttpRequestListener {

    final OutParameters parameters;
    final HttpRequestBuilder requestEncoder;
    final VideoPostADRequester owner;

    PostADResultListener(VideoPostADRequester videoPostADRequester, OutParameters para, HttpRequestBuilder encoder) {
        this.owner = videoPostADRequester;
        this.parameters = para;
        this.requestEncoder = encoder;
    }

    @Override
    public void onRequestResult(AsyncHttpParameter httpParameter) {
        //判断是否请求到了
        if (httpParameter == null || httpParameter.out == null) {
            // No response or no output counts as a network failure, code 208012.
            owner.callbackInvalidAD(parameters, "208012");
            return;
        }
        //解析广告结果
        String requestResult = requestEncoder.decodeResponse(httpParameter.out);
        SinkLog.debug("AD_VideoPostADRequest", "request post AD,result: " + requestResult);
        // Only a non-null bean with code 0 can succeed; a parse failure or any other code gives
        // 208013.
        PostADBean postADBean = PostADBean.parseJson(requestResult);

        //判断结果是否合法
        if (postADBean != null && postADBean.code == 0) {

            // The success report after this block runs whether or not a listener is set.
            if (postADBean.data != null && postADBean.data.ad_list != null) {
                SinkLog.i("AD_VideoPostADRequest", "requestVideoPostAD,video post ad size: " + postADBean.data.ad_list.size());
                //回调监听器
                if (owner.listener != null) {
                    //有有效广告,播放广告
                    owner.listener.onRequest(parameters, true, postADBean.data);
                }
            } else {
                // Code 0 with no ad list is treated as invalid and reported only as a failure.
                owner.callbackInvalidAD(parameters, "208013");
                return;
            }
            //上报事件
            owner.reportPostADResult(parameters, null);
        } else {
            owner.callbackInvalidAD(parameters, "208013");
        }
    }
}
