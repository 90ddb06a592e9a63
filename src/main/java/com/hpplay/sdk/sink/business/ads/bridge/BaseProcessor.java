/*
 * Declares the factory step that turns an ad's effective settings into the controller that
 * displays it.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;

public abstract class BaseProcessor {

    /**
     * 通过参数创建广告显示类型
     */
    public abstract BaseADController createADController(EffectiveBean eBean);
}
