/*
 * Resolves a front patch that holds a single ad. processADBeans passes the first bean, or null for
 * a null or empty list, to the listener. createADController picks the controller from the
 * EffectiveBean by checking playType first, then the pause position, then showType, so an earlier
 * match wins over later fields.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.content.Context;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.NoPlayADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.WebpADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

/**
 * Front patch holding one ad: only the first bean is used, and no advance happens between ads.
 */
public class SingleVideoPatch implements IVideoPatch {
    private final String TAG = "AD_SingleVideoPatch";

    private Context mContext;

    public SingleVideoPatch(Context context) {
        mContext = context;
    }

    @Override
    public void processADBeans(List<ADBean.DataBean> adBeans, ProcessResultListener listener) {
        // Without a listener the beans are ignored.
        if (listener != null) {
            if (adBeans != null && adBeans.size() > 0) {
                // Any beans after index 0 are dropped without being logged or reported.
                ADBean.DataBean adBean = adBeans.get(0);
                listener.onResult(adBean);
            } else {
                listener.onResult(null);
            }
        }
    }

    @Override
    public void onADPatch(BaseADController controller, int currentDuration) {
        // Only logs, because a single ad has nothing to move on to.
        SinkLog.i(TAG, "processADPatchData");
    }


    @Override
    public BaseADController createADController(EffectiveBean effectiveBean) {
        // 优先处理播放广告类型,其次再处理展示广告类型(图片，视频，链接)
        if (effectiveBean.playType == 2) {
            // playType 2 takes priority, so even a pause-position bean of any showType gets this
            // controller.
            return new NoPlayADController(mContext);
        }

        if (effectiveBean.adPosition == ADConstants.AD_PLAYER_PAUSE) {
            // Every other pause-position ad gets the Webp controller, whatever its showType.
            return new WebpADController(mContext);
        }

        BaseADController controller = null;
        // An unmatched showType returns null.
        switch (effectiveBean.showType) {
            case 1:
                // These are the plain picture and video controllers, so no remaining-duration
                // countdown across several ads is set up.
                controller = new PicADController(mContext);
                break;
            case 2:
                controller = new VideoADController(mContext);
                break;
            // A showType 3 bean whose linkShowType is anything other than 1 falls through with
            // controller still null.
            case 3:
                // 目前只支持二维码
                if (effectiveBean.linkShowType == 1) {
                    controller = new QRADController(mContext);
                }
                break;
        }
        return controller;
    }
}
