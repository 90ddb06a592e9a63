/*
 * Shows the pause ad at position 17 and then tells the caller to resume the video. requestAD
 * either fetches ads from the network through the VideoPauseADRequest listener or takes its cached
 * list. processData then picks a single or combined patch, lets that patch choose one bean, and
 * asks ADDispatcher to show it. The dispatcher reports load, start, error and end back through the
 * on* overrides, and every resume path goes through playVideo, which notifies mADCallback. While
 * the ad is up, handleKeyEvent routes menu, center, back and arrow keys to the actions the ad's
 * tips define. A failure counter kept in Preference rises on load and on error 208003 and falls on
 * each reported end.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.ADDispatcher;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.bean.TipsBean;
import com.hpplay.sdk.sink.business.ads.bean.VideoPositionBean;
import com.hpplay.sdk.sink.business.ads.bridge.front.CombineVideoPatch;
import com.hpplay.sdk.sink.business.ads.bridge.front.IVideoPatch;
import com.hpplay.sdk.sink.business.ads.bridge.front.SingleVideoPatch;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPauseADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.ads.controller.video.VideoADController;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

import org.json.JSONObject;

public class ProcessVideoPauseAD extends ProcessDataReport {
    private final String TAG = "AD_ProcessVideoPauseAD";

    /**
     * Position 17 goes to the base request, to the network request as the string "17" and to the
     * combined patch, and createADController stamps it on each EffectiveBean.
     */
    private final int AD_POSITION = 17;
    private Context mContext;
    private IVideoPatch mVideoPatch; // 视频贴片
    private RelativeLayout mRootLayout = null;
    /**
     * release sets this to null, and the patch result callback checks for null before using it, so
     * a result that arrives after release is dropped.
     */
    ADDispatcher mADDispatcher;
    private BaseADController mMainADController;
    /**
     * Set once playVideo has reported a -1 or 1000 end for the current request, and cleared at the
     * start of each requestAD. While it is false, handleKeyEvent intercepts keys for the ad.
     */
    private boolean isPlayVideo = false;
    /**
     * Records whether the user chose skip (true) or continue (false) in handlePauseAdKeyEvent.
     * This class only stores it and exposes it through getToPlay.
     */
    private boolean mToPlay = false;
    /**
     * Created once and only ever mutated, so getVideoPositionBean returns the same instance across
     * requests, and fields the next sps omits keep their old values.
     */
    private VideoPositionBean mVideoPositionBean = new VideoPositionBean();

    public ProcessVideoPauseAD(Context context, RelativeLayout rootLayout) {
        super(context);
        mContext = context;
        mRootLayout = rootLayout;
        // The dispatcher gets this object as its ad callback, so its load, start, error and end
        // events arrive at the overrides below.
        mADDispatcher = new ADDispatcher(context, rootLayout, this);
        mADDispatcher.setADCallback(this);
        mToPlay = false;
    }


    /**
     * 请求暂停广告
     */
    public void requestAD(OutParameters playInfo) {
        // The base request runs even for a null playInfo, and isPlayVideo is cleared before the
        // null check. A null playInfo returns without calling playVideo, so no resume is reported.
        super.requestAD(playInfo, AD_POSITION);
        isPlayVideo = false;
        if (playInfo == null) {
            return;
        }
        VideoPauseADRequest videoPauseADRequest = VideoPauseADRequest.getInstance();
        // With handleInside the ad is fetched from the network and the result arrives through the
        // listener. Otherwise the cached list from the last request is used directly, and the
        // video resumes at once when that list is empty.
        if (playInfo.handleInside) {
            videoPauseADRequest.setOnRequestVideoPauseADListener(new VideoPauseADRequest.OnRequestVideoPauseADListener() {
                @Override
                public void onRequest(OutParameters playInfo, boolean hasValidAD, List<ADBean.DataBean> dataList) {
                    if (hasValidAD) {
                        processData(dataList, playInfo);
                    } else {
                        SinkLog.i(TAG, "requestAD has no valid ad from net");
                        // -1 means resume with no ad shown. playVideo guards it together with 1000
                        // so that only one of them is reported per request.
                        playVideo(-1);
                    }
                }

                @Override
                public void onCancelRequest(OutParameters playInfo) {
                    SinkLog.i(TAG, "onCancelRequest");
                }
            });
            videoPauseADRequest.requestVideoPauseAD(playInfo, "" + AD_POSITION);
        } else {
            // 直接去使用缓存
            List<ADBean.DataBean> list = videoPauseADRequest.getADList();
            processData(list, playInfo);
        }
    }

    /**
     * 拿到广告数据后 做数据的处理 分支
     *
     * @param list     共有几端广告
     * @param playInfo 投屏参数
     */
    final void processData(List<ADBean.DataBean> list, OutParameters playInfo) {
        SinkLog.i(TAG, "processData");
        // A null or empty list shows nothing here and resumes the video at once, as the network
        // path does.
        if (null != list && list.size() > 0) {
            // 处理合屏广告
            if (!isCombineAD(list)) {
                // A single bean, bean types that differ, or an API level below 21 gives the single
                // patch. Otherwise the combined patch takes all the beans.
                mVideoPatch = new SingleVideoPatch(mContext);
            } else {
                mVideoPatch = new CombineVideoPatch(mContext, playInfo, AD_POSITION);
            }
            // mVideoPatch is assigned before this call because createADController delegates to it
            // and returns null while it is unset. The patch reports its chosen bean, which may be
            // null, through onResult.
            mVideoPatch.processADBeans(list, new IVideoPatch.ProcessResultListener() {

                @Override
                public void onResult(ADBean.DataBean dataBean) {
                    if (mADDispatcher == null) {
                        SinkLog.w(TAG, "invalid ad dispatcher 1, this should be released");
                        return;
                    }
                    if (dataBean != null) {
                        // The chosen bean is marked effective with pt 1 before it is shown. A null
                        // bean goes to showAD unchanged.
                        dataBean.ef = ADConstants.EFFECTIVE;
                        dataBean.pt = 1;
                    }
                    if (mADDispatcher.showAD(dataBean)) {
                        // Only an ad that was actually shown updates the position bean from its
                        // sps.
                        setVideoPositionBean(dataBean);
                    } else {
                        SinkLog.i(TAG, "requestAD has no valid ad");
                        playVideo(1000);// 广告展示失败就播放视频
                    }
                }
            });
        } else {
            SinkLog.i(TAG, "processData has no valid ad");
            playVideo(-1);
        }
    }

    /**
     * Returns true only for at least two beans on API 21 or higher whose t all equal the first
     * bean's t. For example, types [3,3] give true, while [3,4] or a single bean give false.
     */
    private boolean isCombineAD(List<ADBean.DataBean> dataList) {
        if (dataList == null) {
            SinkLog.w(TAG, "isCombineAD invalid input");
            return false;
        }
        SinkLog.i(TAG, "isCombineAD bean size:" + dataList.size());
        if (dataList.size() <= 1) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SinkLog.w(TAG, "isCombineAD device no support");
            return false;
        }
        int type = dataList.get(0).t;
        for (int i = 1; i < dataList.size(); i++) {
            if (dataList.get(i).t != type) {
                SinkLog.w(TAG, "isCombineAD ad type not equal");
                return false;
            }
        }
        return true;
    }

    /**
     * Codes seen here are -1 (no ad, skip or continue) and 1000 or 1001 from onADEnd. Only -1 and
     * 1000 share the isPlayVideo guard, so a second such call in one request is dropped, while
     * 1001 always passes. After release mADCallback is null, so nothing is reported or counted.
     */
    final void playVideo(int position) {
        SinkLog.i(TAG, "playVideo type: " + position + "  mPlayInfo out: " + System.identityHashCode(mPlayInfo));
        if (mADCallback != null) {
            if (position == 1000 || position == -1) {
                if (isPlayVideo) {
                    SinkLog.i(TAG, "playVideo ignore, ad end already call");
                    return;
                }
                isPlayVideo = true;
            }
            // Each reported end lowers the persisted failure count by one. The count stays at zero
            // at the bottom and never goes negative.
            adFailedCtReduce();
            mADCallback.onADEnd(this, position);
        }
    }

    @Override
    public void onADLoad(BaseADController controller) {
        super.onADLoad(controller);
        // Each load raises the counter, and the matching playVideo lowers it again, so a load that
        // never reaches a reported end leaves the count raised.
        adFailedCtAdd();
        int type = controller.getADType();
        if (mADCallback != null) {
            mADCallback.onADLoad(this, type);
        }
    }

    @Override
    public void onADStart(BaseADController controller) {
        super.onADStart(controller);
        int type = controller.getADType();
        SinkLog.i(TAG, "onADStart " + type);
        // Type 1000 is treated as the main ad. Starting it dismisses the UILife views and keeps
        // its controller, so interruptKey can read its EffectiveBean and tips keys.
        if (type == 1000) {
            UILife.getInstance().dismiss();
            UILife.getInstance().dismissMiCover(mContext);
            mMainADController = controller;
        }
        if (mADCallback != null) {
            mADCallback.onADStart(this, type);
        }
    }

    @Override
    public void onADPatch(BaseADController controller, int type) {
        SinkLog.i(TAG, "onADPatch:" + type);
        if (mVideoPatch != null) {
            mVideoPatch.onADPatch(controller, type);
        }
    }

    @Override
    public void onADError(BaseADController controller, String what) {
        super.onADError(controller, what);
        // Only the error code "208003" raises the failure counter. No error resumes the video from
        // here.
        if (what.equals("208003")) {
            adFailedCtAdd();
        }
    }

    @Override
    public void onADEnd(BaseADController controller, int what) {
        super.onADEnd(controller, what);
        int type = controller.getADType();
        // Ends of type 1000 or 1001 are passed to playVideo as the position code. Any other type
        // is logged and no resume is reported.
        if (type == 1000 || type == 1001) {
            playVideo(controller.getADType());
        } else {
            SinkLog.w(TAG, "onADEnd invalid ad type " + type);
        }
    }

    @Override
    public BaseADController createADController(EffectiveBean effectiveBean) {
        // Null until processData has created a patch from a non-empty list.
        if (mVideoPatch == null) {
            return null;
        }
        effectiveBean.adPosition = AD_POSITION;
        BaseADController adController = mVideoPatch.createADController(effectiveBean);
        if (adController instanceof VideoADController) {
            ((VideoADController) adController).setOnInfoListener(mOnInfoListener);
        }
        return adController;
    }

    /**
     * Only logs player info events and returns false, so they stay unhandled.
     */
    private IPlayer.OnInfoListener mOnInfoListener = new IPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IPlayer player, int what, int extra) {
            SinkLog.i(TAG, "onInfo what:" + what);
            return false;
        }
    };

    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // Keys are intercepted only until a resume has been reported. MENU is always consumed,
        // mapped keys go to interruptKey, and everything else falls through to the base class.
        if (!isPlayVideo) {
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }

            if (interruptKey(keyEvent)) {
                return true;
            }
        }
        return super.handleKeyEvent(keyEvent);
    }

    /**
     * 拦截 back/center/方向键 交给暂停广告处理
     */
    private boolean interruptKey(KeyEvent key) {
        SinkLog.i(TAG, "interruptKey:" + mADDispatcher + mMainADController);
        // Before the type 1000 ad starts, mMainADController is null, so keys pass through.
        if (mADDispatcher == null || mMainADController == null) {
            return false;
        }
        int value = key.getKeyCode();
        EffectiveBean effectiveBean = mMainADController.getEffectiveBean();
        if (effectiveBean == null) {
            return false;
        }
        // Key indexes are 1 up, 2 down, 3 left, 4 right, 5 center and 6 back, matching
        // getADKeyName. Other keys return false. handlePauseAdKeyEvent always returns true, so
        // each mapped key is consumed.
        if (Utils.isCenterKey(key)) {
            if (handlePauseAdKeyEvent(key, effectiveBean, 5)) {
                return true;
            }
        } else if (value == KeyEvent.KEYCODE_BACK) {
            if (handlePauseAdKeyEvent(key, effectiveBean, 6)) {
                return true;
            }
        } else {
            switch (value) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (handlePauseAdKeyEvent(key, effectiveBean, 1)) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (handlePauseAdKeyEvent(key, effectiveBean, 2)) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (handlePauseAdKeyEvent(key, effectiveBean, 3)) {
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (handlePauseAdKeyEvent(key, effectiveBean, 4)) {
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    /**
     * 按键交给暂停广告处理，始终返回 true
     */
    public boolean handlePauseAdKeyEvent(KeyEvent key, EffectiveBean effectiveBean, int keyIndex) {
        // Actions fire only on ACTION_UP, so the matching ACTION_DOWN is consumed without effect.
        // keyType 100 (skip) sets mToPlay to true and 101 (continue) sets it false, and both
        // resume with -1. Repeated presses are dropped by the isPlayVideo guard.
        SinkLog.i(TAG, "handlePauseAdKeyEvent canSkip:" + mMainADController.canSkipAD() + ", adKey:" + keyIndex);
        int action = key.getAction();
        // With empty tipsArr, or no key bean for this index, the key is still consumed but nothing
        // happens.
        if (!TextUtils.isEmpty(effectiveBean.tipsArr)) {
            TipsBean.Keys keyBean = mMainADController.getTipsKey(keyIndex);
            if (keyBean != null) {
                if (keyBean.keyType == 100) {//跳过广告
                    if (action == KeyEvent.ACTION_UP) {
                        setToPlay(true);//按下跳过需要立即播放
                        playVideo(-1);
                    }
                    SinkLog.i(TAG, "handlePauseAdKeyEvent skip " + getADKeyName(keyIndex));
                    return true;
                } else if (keyBean.keyType == 101) {//继续播放
                    if (action == KeyEvent.ACTION_UP) {
                        setToPlay(false);
                        playVideo(-1);
                    }
                    SinkLog.i(TAG, "handlePauseAdKeyEvent skip " + getADKeyName(keyIndex));
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * 释放广告分发器并中断广告请求
     */
    public void release() {
        SinkLog.i(TAG, "release");
        // The dispatcher is released and nulled first so late patch results are ignored. Clearing
        // mADCallback afterwards stops playVideo, onADLoad and onADStart from reporting anything.
        if (mADDispatcher != null) {
            mADDispatcher.release();
            mADDispatcher = null;
        }
        UILife.getInstance().dismiss();
        mADCallback = null;
        // The request is interrupted unless mPlayInfo exists with handleInside false. A null
        // mPlayInfo also interrupts.
        if (mPlayInfo != null && !mPlayInfo.handleInside) {
            SinkLog.i(TAG, "release with unCall cancelRequest,because play ad in third player");
        } else {
            VideoPauseADRequest.getInstance().interruptRequest();
        }
    }

    public VideoPositionBean getVideoPositionBean() {
        return mVideoPositionBean;
    }

    /**
     * Reads pos, size, hor and ver from the sps JSON. optDouble gives NaN for a missing key, so a
     * missing, NaN, infinite or non-positive value leaves that field unchanged. pos is always
     * overwritten, with 0 when absent. Margins are screen fractions, for example hor 0.1 with
     * SCREEN_WIDTH 1920 gives horMargin 192. On a parse error, fields set before the failure stay
     * set.
     */
    public void setVideoPositionBean(ADBean.DataBean data) {
        if (mVideoPositionBean != null) {
            if (data != null) {
                String sps = data.sps;
                if (!TextUtils.isEmpty(sps)) {
                    try {
                        JSONObject json = new JSONObject(sps);
                        mVideoPositionBean.position = json.optInt("pos");
                        Double sizerate = json.optDouble("size");
                        SinkLog.i(TAG, "setVideoPositionBean sizeRate:" + sizerate);
                        if (!sizerate.isInfinite() && !sizerate.isNaN() && sizerate > 0) {
                            float sizerate2 = Float.parseFloat(sizerate + "");
                            mVideoPositionBean.videoSizeRate = sizerate2;
                        }
                        Double hor = json.optDouble("hor");
                        SinkLog.i(TAG, "setVideoPositionBean hor:" + hor);
                        if (!hor.isInfinite() && !hor.isNaN() && hor > 0) {
                            float hor2 = Float.parseFloat(hor + "");
                            mVideoPositionBean.horMargin = (int) (Utils.SCREEN_WIDTH * hor2);
                        }
                        Double ver = json.optDouble("ver");
                        SinkLog.i(TAG, "setVideoPositionBean ver:" + ver);
                        if (!ver.isInfinite() && !ver.isNaN() && ver > 0) {
                            float ver2 = Float.parseFloat(ver + "");
                            mVideoPositionBean.verMargin = (int) (Utils.SCREEN_HEIGHT * ver2);
                        }
                        SinkLog.i(TAG, "setVideoPositionBean mVideoPositionBean:" + mVideoPositionBean);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                }
            }
        }
    }

    public void setToPlay(boolean toPlay) {
        mToPlay = toPlay;
    }

    public boolean getToPlay() {
        return mToPlay;
    }

    /**
     * The counter lives in Preference under a fixed key, so it outlives this object and persists
     * between pause ads.
     */
    public void adFailedCtAdd() {
        int count = getAdFailedCt();
        SinkLog.i(TAG, "adFailedCtAdd cur count:" + count);
        Preference.getInstance().putInt("key_video_pause_ad_failed_count", ++count);
    }

    public void adFailedCtReduce() {
        int count = getAdFailedCt();
        SinkLog.i(TAG, "adFailedCtReduce cur count:" + count);
        if (count > 0) {
            Preference.getInstance().putInt("key_video_pause_ad_failed_count", --count);
        }
    }

    public int getAdFailedCt() {
        return Preference.getInstance().getInt("key_video_pause_ad_failed_count", 0);
    }

    public void resetAdFailedCt() {
        Preference.getInstance().putInt("key_video_pause_ad_failed_count", 0);
    }

    /**
     * Maps a key index to a readable name for the logs. Any index outside 1 to 6 gives "unknow".
     */
    public String getADKeyName(int keyIndex) {
        String result;
        if (keyIndex == 1) {
            result = "KEY_UP";
        } else if (keyIndex == 2) {
            result = "KEY_DOWN";
        } else if (keyIndex == 3) {
            result = "KEY_LEFT";
        } else if (keyIndex == 4) {
            result = "KEY_RIGHT";
        } else if (keyIndex == 5) {
            result = "KEY_CENTER";
        } else if (keyIndex == 6) {
            result = "KEY_BACK";
        } else {
            result = "unknow";
        }
        return result;
    }
}
