/*
 * Handles a patch that shows a single ad. processPatchData returns only the first list entry, or
 * null for a null or empty list. onPatchFinished only logs, and createController picks a plain
 * controller for that ad. No list or position is kept, so there is nothing to advance when an ad
 * ends.
 */
package com.hpplay.sdk.sink.business.ads.bridge.front;

import android.content.Context;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.NoPlayADController;
import com.hpplay.sdk.sink.business.ads.controller.QRADController;
import com.hpplay.sdk.sink.business.ads.controller.pic.PicADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.business.ads.data.ADInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.List;

public class SingleVideoPatch implements AdPatchProcessor {

    private final String tag = "AD_SingleVideoPatch";
    private Context context;

    public SingleVideoPatch(Context context) {
        this.context = context;
    }

    @Override
    public void processPatchData(List<ADBean.DataBean> dataList, ADResultCallback callback) {
        // With no callback nothing happens; entries after the first are always dropped.
        if (callback != null) {
            if (dataList != null && dataList.size() > 0) {
                callback.onResult(dataList.get(0));
            } else {
                callback.onResult(null);
            }
        }
    }

    @Override
    public void onPatchFinished(BaseADController controller, int type) {
        SinkLog.i(tag, "processADPatchData");
    }

    @Override
    public BaseADController createController(ADInfo adInfo) {
        BaseADController adController = null;
        // playType 2 takes priority over adType and yields NoPlayADController. Otherwise 2 maps to
        // video and 1 to picture, 3 maps to QR only when subType is 1, and anything else returns
        // null.
        if (adInfo.playType == 2) {
            adController = new NoPlayADController(context);
        } else {
            switch (adInfo.adType) {
                case 2:
                    adController = new VideoADController(context);
                    break;
                case 1:
                    adController = new PicADController(context);
                    break;
                case 3:
                    if (adInfo.subType == 1) {
                        adController = new QRADController(context);
                    }
                    break;
            }

        }
        return adController;
    }
}
