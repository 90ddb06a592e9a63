/*
 * Contract for a front-patch ad handler: processADBeans prepares a list and answers through
 * ProcessResultListener, createADController builds a controller for an EffectiveBean's style, and
 * onADPatch advances as each ad ends.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;

import java.util.List;

public interface IVideoPatch {
    /**
     * 处理广告数据
     */
    void processADBeans(List<ADBean.DataBean> adBeans, ProcessResultListener resultListener);

    /**
     * 获取广告
     */
    void onADPatch(BaseADController controller, int currentDuration);

    /**
     * 根据广告样式创建对应的广告显示样式
     */
    BaseADController createADController(EffectiveBean effectiveBean);

    /**
     * 结果回调
     */
    interface ProcessResultListener {
        void onResult(ADBean.DataBean adBean);
    }
}
