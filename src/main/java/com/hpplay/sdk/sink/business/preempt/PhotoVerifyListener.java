/*
 * Handles the HTTP response for a photo verification request made during preemption. A usable
 * response yields three strings. The first is stored per user in the processor, the second goes to
 * showPreemptOption, and the third is URL-encoded into the connect bean's pics field. Any other
 * outcome sets the bean's st and std codes, hands the bean to connectCloud and shows a failure
 * toast.
 */
package com.hpplay.sdk.sink.business.preempt;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.sdk.sink.bean.cloud.NetCastConnectBean;
import com.hpplay.sdk.sink.bean.cloud.NetCastUserBean;
import com.hpplay.sdk.sink.bean.cloud.PreemptPhotoVerifyBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.ToastUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

class PhotoVerifyListener implements AsyncHttpRequestListener {
    final PreemptProcessor processor;
    final NetCastConnectBean connectBean;
    final NetCastUserBean userBean;
    final InputPreemptBean callback;

    PhotoVerifyListener(PreemptProcessor preemptProcessor, NetCastConnectBean netCastConnectBean, NetCastUserBean netCastUserBean, InputPreemptBean inputPreemptBean) {
        this.processor = preemptProcessor;
        this.connectBean = netCastConnectBean;
        this.userBean = netCastUserBean;
        this.callback = inputPreemptBean;
    }

    @Override
    // com.hpplay.common.asyncmanager.AsyncHttpRequestListener
    public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
        PreemptPhotoVerifyBean preemptPhotoVerifyBeanParseJson;
        List<String> photoVerifyStrAndResult = null;
        // The success path needs resultType 0, a parsed bean and a data list of at least four
        // entries. Failing any of these checks falls through to the failure branch.
        if (asyncHttpParameter.out.resultType == 0 && (preemptPhotoVerifyBeanParseJson = PreemptPhotoVerifyBean.parseJson(asyncHttpParameter.out.result)) != null && preemptPhotoVerifyBeanParseJson.data != null && preemptPhotoVerifyBeanParseJson.data.size() >= 4) {
            try {
                // A parse exception is logged and leaves the list null, which also leads to the
                // failure branch.
                photoVerifyStrAndResult = preemptPhotoVerifyBeanParseJson.getPhotoVerifyStrAndResult();
            } catch (Exception e2) {
                SinkLog.w("PT_PreemptProcessor", e2);
            }
            // Exactly three strings are required, since indexes 0, 1 and 2 are each used below.
            if (photoVerifyStrAndResult != null && photoVerifyStrAndResult.size() == 3) {
                try {
                    // If encoding fails, the error is only logged, pics keeps its old value and
                    // the flow continues.
                    this.connectBean.pics = URLEncoder.encode(photoVerifyStrAndResult.get(2), "utf-8");
                } catch (Exception e3) {
                    SinkLog.w("PT_PreemptProcessor", e3);
                }
                ((Map) this.processor.mNetPreemptPicVerify).put(this.userBean.suid, photoVerifyStrAndResult.get(0));
                this.processor.showPreemptOption(this.callback, this.userBean, this.connectBean, photoVerifyStrAndResult.get(1));
                return;
            }
        }
        // Reached on every failure; the return above skips it on success.
        this.connectBean.st = 3;
        this.connectBean.std = 4;
        this.processor.connectCloud(this.connectBean);
        ToastUtils.showToast(Utils.getApplication(), Resource.getString("preempt_pic_get_fail"), 1);
    }
}
