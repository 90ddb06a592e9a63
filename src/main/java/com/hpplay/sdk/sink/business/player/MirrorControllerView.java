/*
 * Provides the full-screen overlay for mirrored playback: it reacts to player callbacks, works out
 * where the mirrored picture sits inside the view, and forwards touch and key input to the source
 * device. prepare shows a loading dialog through UILife when the loading switch is on, and
 * videoSizeChange recomputes the geometry and dismisses that dialog. pause and start slide a small
 * status icon in and out. onTouchEvent either shows a settings button or, when reverse control is
 * on for the source, hands events to one of three transformers chosen by PassParser's event type.
 * calculateSize needs a laid-out view and a known video size, and is rerun on layout size changes
 * and configuration changes.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.adapter.ChannelCheck;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.IView;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.keyevent.KeyEventSender;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;
import com.hpplay.sdk.sink.reversecontrol.touch.MultiTouchTransformer;
import com.hpplay.sdk.sink.reversecontrol.touch.ScaleWrapTransformer;
import com.hpplay.sdk.sink.reversecontrol.touch.SingleTouchTransformer;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.math.BigDecimal;

public class MirrorControllerView extends AbsControllerView implements IView {
    private static final String TAG = "MirrorControllerView";
    private Context mContext;
    /**
     * Delay in milliseconds before mRunnable removes the back view; it is scheduled once from init
     * and rescheduled on every touch DOWN.
     */
    private static final int SHOW_INTERVAL = 3000;
    /**
     * Fallback for mMoveEventStep: in raw touch mode only every Nth MOVE event is forwarded.
     */
    private static final int DEFAULT_MOVE_EVENT_STEP = 3;
    private String mPreImg = "";
    private static final int WHAT_HIDE_BACK_VIEW = 1;
    private SingleTouchTransformer mRawEventTransformer;
    private MultiTouchTransformer mWrapEventTransformer;
    // 同时发送 点、滑动、多点 三种数据，适配不需要横竖屏纠正，上下左右键的场景
    private ScaleWrapTransformer mScaleAndRawEventTransformer;

    private int mVideoWidth;
    private int mVideoHeight;
    private OutParameters mPlayInfo;

    /**
     * Starting at 0x1 means the first global layout of a view with a nonzero width differs from
     * these values, so calculateSize runs on it.
     */
    int mPreWidth = 0;
    int mPreHeight = 1;
    private ImageView mPlayerStatusView;
    /**
     * Offsets from the view edges to the centred picture, each half the space left around
     * mRealDisplaySize; getCoordRatio subtracts them from touch positions.
     */
    private int wMargin;
    private int hMargin;
    /**
     * Box the video occupies in this view after fitting its aspect ratio to the view.
     */
    private int mSourceDisplayWidth;
    private int mSourceDisplayHeight;
    /**
     * Two-element {width, height} array that stays null until calculateSize has run.
     */
    private int[] mRealDisplaySize;
    /**
     * Source screen size ordered as short side and long side, or zero when the source device is
     * unknown.
     */
    private int mSourceRealWidth;
    private int mSourceRealHeight;
    private int mMoveEventStep = DEFAULT_MOVE_EVENT_STEP;

    public MirrorControllerView(Context context, OutParameters inParameters) {
        super(context, inParameters);
        mPlayInfo = inParameters;
        // The step is later used as a modulus divisor in handleTouchEvent, so zero or negative
        // stored values are replaced to avoid an ArithmeticException.
        mMoveEventStep = Preference.getInstance().getInt("key_move_event_step", DEFAULT_MOVE_EVENT_STEP);
        if (mMoveEventStep <= 0) {
            mMoveEventStep = DEFAULT_MOVE_EVENT_STEP;
        }
        SinkLog.i(TAG, "MirrorControllerView mMoveEventStep:" + mMoveEventStep);
        if (!TextUtils.isEmpty(mPlayInfo.sourceUid)) {
            LelinkDeviceBean deviceBean = Session.getInstance().mSourceDeviceInfoMap.get(mPlayInfo.sourceUid);
            if (deviceBean != null) {
                // min and max normalise to portrait order whatever orientation the device
                // reported; for example 1920x1080 becomes 1080 wide and 1920 high.
                mSourceRealWidth = Math.min(deviceBean.sWidth, deviceBean.sHeight);
                mSourceRealHeight = Math.max(deviceBean.sWidth, deviceBean.sHeight);
            }
        }
        init(context);
        mRawEventTransformer = new SingleTouchTransformer(context, this, inParameters);
        mWrapEventTransformer = new MultiTouchTransformer(context, this, inParameters);
        mScaleAndRawEventTransformer = new ScaleWrapTransformer(context, this, inParameters);
    }

    // 增加布局改变监听
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // removeOnGlobalLayoutListener exists only from API 16, so the listener is added only
        // where onDetachedFromWindow can remove it again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
    }


    private void init(Context context) {
        SinkLog.i(TAG, "init");
        mContext = context;
        makeView(context);
        //延时一定时间后隐藏返回视图
        postDelayed(mRunnable, SHOW_INTERVAL);
    }

    @Override
    public void prepare(IMediaPlayer player) {
        SinkLog.i(TAG, "prepare");
        // With the loading switch off, prepare shows nothing and stop's dismiss has nothing to
        // close.
        if (!Switch.getInstance().isMirrorLoadingEnable()) {
            return;
        }
        showLoadingView();
    }

    @Override
    public void prepared() {
        SinkLog.i(TAG, "prepared");
    }

    @Override
    public void start() {
        SinkLog.i(TAG, "start");
        // On LETV builds the background is transparent while playing and is set back to black in
        // stop.
        if (Feature.isLETV()) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        hideStatusView();
    }

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause");
        showStatusView();
    }

    @Override
    public void stop() {
        SinkLog.i(TAG, "stop");
        if (Feature.isLETV()) {
            setBackgroundColor(Color.BLACK);
        }
        hideLoadingView();
    }

    @Override
    public void updateShowProgress(int progress) {
        SinkLog.i(TAG, "updateShowProgress");

    }

    @Override
    public void updateUiByLanguage() {
        // Refreshes the loading texts only while the dialog is up; the menu hint is set under the
        // same switch that added it in showLoadingView.
        if (UILife.getInstance().isShowing()) {
            if (Switch.getInstance().isMirrorSetEnable()) {
                UILife.getInstance().getContentView().setText(Resource.getString("player_loading_tip_menu"));
            }
            UILife.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
        }
    }

    private void showLoadingView() {
        SinkLog.i(TAG, "showLoadingView");
        // desc stays null when the settings switch is off, so the dialog shows only the casting
        // title.
        String desc = null;
        if (Switch.getInstance().isMirrorSetEnable()) {
            desc = Resource.getString("player_loading_tip_menu");
        }
        UILife.getInstance().show(mContext, Resource.getString("player_loading_tip_casting"), desc);
    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UILife.getInstance().dismiss();
    }

    @Override
    public void videoSizeChange(int width, int height) {
        // Stores the new frame size before calculateSize reads it; the dialog is dismissed because
        // a known size means frames are arriving.
        mVideoWidth = width;
        mVideoHeight = height;
        calculateSize();
        hideLoadingView();
    }

    /**
     * 移除返回视图
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes the back view only when both it and the UI entry exist; otherwise it does
            // nothing.
            View view = UILife.getInstance().getBackView();
            BusinessEntity entryPoint = UILife.getInstance().getUIEntry();
            if (view != null && entryPoint != null) {
                entryPoint.removeBackView(view);
            }
        }
    };

    /**
     * Fits the video box into the view, then shrinks it to the source's real aspect ratio and
     * centres it. Example: in a 1920x1080 view with 1080x1920 video, the else branch gives
     * 1080/1920*1080 = 607 wide by 1080 high, and with a 1080x2340 source the real size becomes
     * 498x1080, giving wMargin (1920-498)/2 = 711 and hMargin 0.
     */
    final void calculateSize() {
        int polarisWidth = 0;
        int polarisHeight;
        // The helper is told whether the view is portrait; only its width is used, and only when
        // it returns exactly two values.
        int[] size = BuUtils.convertVideoSize(getWidth() < getHeight(), mVideoWidth, mVideoHeight, mPlayInfo);
        if (size != null && size.length == 2) {
            polarisWidth = size[0];
            polarisHeight = size[1];
            SinkLog.i(TAG, "calculateSize convertVideoSize w/h: " + size[0] + "/" + size[1]);
        }
        // A view shorter than the screen with landscape video takes the helper's width and fills
        // the view's height.
        if (getHeight() < Utils.SCREEN_HEIGHT && mVideoWidth > mVideoHeight && polarisWidth > 0) {
            mSourceDisplayWidth = polarisWidth;
            mSourceDisplayHeight = getHeight();
        } else {
            // Otherwise the video is scaled to the full view height, and if that overflows the
            // width it is scaled to the full width instead.
            mSourceDisplayWidth = (int) ((float) getHeight() / mVideoHeight * mVideoWidth);
            if (mSourceDisplayWidth > getWidth()) {
                mSourceDisplayWidth = getWidth();
                mSourceDisplayHeight = (int) ((float) getWidth() / mVideoWidth * mVideoHeight);
            } else {
                mSourceDisplayHeight = getHeight();
            }
        }
        mRealDisplaySize = getRealDisplaySize();

        wMargin = (getWidth() - mRealDisplaySize[0]) / 2;
        hMargin = (getHeight() - mRealDisplaySize[1]) / 2;


        SinkLog.i(TAG, "calculateSize " +
                "mSourceDisplayWidth/mSourceDisplayHeight: " + mSourceDisplayWidth + "/" + mSourceDisplayHeight + "" +
                " mSourceRealWidth/mSourceRealHeight: " + mSourceRealWidth + "/" + mSourceRealHeight +
                " mSinkWidth/mSinkHeight " + getWidth() + "/" + getHeight() + "" +
                " mRealDisplayWidth/mRealDisplayHeight " + mRealDisplaySize[0] + "/" + mRealDisplaySize[1] +
                " wMargin/hMargin:" + wMargin + "/" + hMargin);
    }

    /**
     * Narrows the display box to the source's aspect ratio. A portrait box is compared with
     * short/long of the source, a landscape box with long/short. If the box is wider than the
     * source its width is cut, otherwise its height. Example: a 1920x1080 box (ratio 1.78) with a
     * 1080x2400 source (ratio 2.22) keeps its width and gets height 1920/2.22 = 864.
     */
    private int[] getRealDisplaySize() {
        float ratioDisplay;
        float ratioSource;
        if (mSourceRealWidth <= 0 || mSourceRealHeight <= 0) {
            // 源分辨率无效，按显示尺寸展示
            return new int[]{mSourceDisplayWidth, mSourceDisplayHeight};
        } else if (mSourceDisplayWidth < mSourceDisplayHeight) {
            ratioDisplay = mSourceDisplayWidth / (float) mSourceDisplayHeight;
            ratioSource = mSourceRealWidth / (float) mSourceRealHeight;
            // Ratios within 0.01 count as equal, so the box is kept as it is and small rounding
            // differences do not trim a pixel or two.
            if (Math.abs(ratioDisplay - ratioSource) < 0.01) {
                return new int[]{mSourceDisplayWidth, mSourceDisplayHeight};
            } else if (ratioDisplay > ratioSource) {
                return new int[]{(int) (mSourceDisplayHeight * ratioSource), mSourceDisplayHeight};
            } else {
                return new int[]{mSourceDisplayWidth, (int) (mSourceDisplayWidth / ratioSource)};
            }
        } else {
            ratioDisplay = mSourceDisplayWidth / (float) mSourceDisplayHeight;
            ratioSource = mSourceRealHeight / (float) mSourceRealWidth;
            if (Math.abs(ratioDisplay - ratioSource) < 0.01) {
                return new int[]{mSourceDisplayWidth, mSourceDisplayHeight};
            } else if (ratioDisplay > ratioSource) {
                return new int[]{(int) (mSourceDisplayHeight * ratioSource), mSourceDisplayHeight};
            } else {
                return new int[]{mSourceDisplayWidth, (int) (mSourceDisplayWidth / ratioSource)};
            }
        }
    }

    @Override
    public ViewGroup makeView(Context context) {
        // Fills the parent and builds a transparent RelativeLayout holding the status icon at the
        // bottom left; the view itself is not focusable.
        ViewGroup.LayoutParams plp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(plp2);
        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout llPlayStatus = new RelativeLayout(context);
        llPlayStatus.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llPlayStatus.setLayoutParams(fl);
        addView(llPlayStatus);

        mPlayerStatusView = new ImageView(context);
        mPlayerStatusView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPlayerStatusView.setFocusable(false);
        mPlayerStatusView.setFocusableInTouchMode(false);
        // Size and margins go through Utils.getRelativeWidth, so the icon scales with the screen
        // rather than using raw pixels.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(96), Utils.getRelativeWidth(96));
        rlp.leftMargin = Utils.getRelativeWidth(44);
        rlp.bottomMargin = Utils.getRelativeWidth(31);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        llPlayStatus.addView(mPlayerStatusView, rlp);
        //默认隐藏状态视图
        mPlayerStatusView.setVisibility(View.INVISIBLE);
        mPreImg = "video_play";
        // Loads the play image into the status icon without a fade-in.
        ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
        return this;
    }


    /**
     * Progress, seek and buffering overrides in this view return 0 or do nothing.
     */
    @Override
    public int getProgressPosition() {
        return 0;
    }

    @Override
    public void setProgressPosition(int position) {

    }

    @Override
    public void startSeek(int progress) {

    }

    @Override
    public void stopSeek(int progress) {

    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Every key code and action is sent to the source by its uid, and the event is always
        // reported as handled.
        KeyEventSender.getInstance().sendKeyEvent(mPlayInfo.sourceUid, event.getKeyCode(), event.getAction());
        return true;
    }

    @Override
    public void startBuffering() {

    }

    private boolean ignoreFingerTouch = false;

    @Override
    public void stopBuffering() {

    }


    /**
     * When true, onTouchEvent falls back to default view handling and skips reverse control and
     * the back view timer.
     */
    public void ignoreFingerTouch(boolean ignore) {
        ignoreFingerTouch = ignore;
    }

    /**
     * Converts a view coordinate into a 0..1 fraction of the real picture. Points before the
     * margin give 0, points past the display box give 1. Example: with wMargin 711 and real width
     * 498, x = 960 gives 249/498 = 0.5.
     */
    public float[] getCoordRatio(float xPos, float yPos) {
        float xRatio = 0, yRatio = 0;
        if (xPos - wMargin > 0 && xPos - wMargin <= mSourceDisplayWidth) {
            xRatio = (xPos - wMargin) / mRealDisplaySize[0];
        } else if (xPos - wMargin > mSourceDisplayWidth) {
            xRatio = 1;
        }

        if (yPos - hMargin > 0 && yPos - hMargin <= mSourceDisplayHeight) {
            yRatio = (yPos - hMargin) / mRealDisplaySize[1];
        } else if (yPos - hMargin > mSourceDisplayHeight) {
            yRatio = 1;
        }
        return new float[]{xRatio, yRatio};
    }

    /**
     * Counts MOVE events since the last DOWN in raw mode, and is used to thin them out.
     */
    private int moveCount = 0;   // 滑动点计数器
    public boolean handleTouchEvent(MotionEvent event) {

        // Type 0 sends raw single-touch events with move thinning, type 1 uses the multi-touch
        // wrapper, and any other value uses the scale wrapper.
        int eventType = PassParser.getInstance().getTouchEventType();
        if (eventType == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    moveCount = 0;
                    mRawEventTransformer.onTouchEvent(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // With step 3, moves 0, 3, 6 and so on are sent. DOWN resets the counter, so
                    // the first move of each gesture always goes out, and UP and other actions are
                    // never skipped.
                    if (moveCount % mMoveEventStep == 0) {
                        mRawEventTransformer.onTouchEvent(event);
                    }
                    ++moveCount;
                    break;
                }
                default:
                    mRawEventTransformer.onTouchEvent(event);
                    break;
            }
        } else if (eventType == 1) {
            mWrapEventTransformer.onTouchEvent(event);
        } else {
            mScaleAndRawEventTransformer.onTouchEvent(event);
        }

        // onTouchEvent ignores this return value.
        return false;
    }

    /**
     * 镜像时显示设置按钮
     */
    private void showSetView() {
        SinkLog.i(TAG, "showSetView");
        // Does nothing when there is no play controller or no mirror tip view.
        PlayController controller = UILife.getInstance().getPlayController();
        if (controller != null && controller.getMirrorTipView() != null) {
            controller.getMirrorTipView().showSetView();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On these channels every touch shows the settings button and then gets default handling,
        // with no reverse control.
        if (ChannelCheck.needClickFinishUi()) {
            // 汽车屏幕，不需要反控，点击触摸显示设置按钮
            SinkLog.i(TAG, "onTouchEvent, isCarScreen, ev.getAction: " + event.getAction());
            showSetView();
            return super.onTouchEvent(event);
        }
        if (ignoreFingerTouch) {
            return super.onTouchEvent(event);
        }
        //完全拦截手指触点事件,不传递给上层
        int action = event.getAction();
        // With reverse control on, every event is forwarded; without it, only a finger lift shows
        // the settings button. In both cases the event is consumed below.
        if (ReverseManager.getInstance().isReverseEnabled(mPlayInfo.sourceUid)) {
            handleTouchEvent(event);
        } else if (action == MotionEvent.ACTION_UP) {
            SinkLog.i(TAG, "onTouchEvent,mirror single click");
            showSetView();
        }
        //控制返回按钮显示
        if (action == MotionEvent.ACTION_DOWN && UILife.getInstance().getBackView() != null) {
            if (UILife.getInstance().getBackView().getParent() != null) {
                removeCallbacks(mRunnable);
            } else if (UILife.getInstance().getUIEntry() != null) {
                UILife.getInstance().getUIEntry().addBackView(UILife.getInstance().getBackView());
            }
            postDelayed(mRunnable, SHOW_INTERVAL);
        }
        return true;
    }


    /**
     * Reruns calculateSize only when the view size actually changes, not on every layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int width = getWidth();
            int height = getHeight();
            if (width != mPreWidth || height != mPreHeight) {
                mPreWidth = width;
                mPreHeight = height;
                calculateSize();
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the geometry from the view's current width and height.
        calculateSize();
    }

    private void showStatusView() {
        if (mPlayerStatusView == null) {
            SinkLog.i(TAG, "showPauseView mPlayerStatusView is null");
            return;
        }
        mPlayerStatusView.setVisibility(View.VISIBLE);
        // Slides the icon back to translation 0, its laid-out place.
        transYView(mPlayerStatusView, mPlayerStatusView.getY(), 0);
    }

    private void hideStatusView() {
        if (mPlayerStatusView == null) {
            SinkLog.i(TAG, "hideStatusView mPlayerStatusView is null");
            return;
        }
        RelativeLayout.LayoutParams staP = (RelativeLayout.LayoutParams) mPlayerStatusView.getLayoutParams();
        // Moves the icon down by its own height plus its bottom margin, which takes it fully below
        // the parent's bottom edge; for example a 96 px icon with a 31 px margin moves 127 px.
        float dstY = mPlayerStatusView.getHeight() + staP.bottomMargin;
        transYView(mPlayerStatusView, mPlayerStatusView.getY(), dstY);
    }

    private void transYView(View view, float startVal, float endVal) {
        //已在目标位置则不再移动
        if (BigDecimal.valueOf(view.getTranslationY()).compareTo(BigDecimal.valueOf(endVal)) == 0) {
            return;
        }
        view.animate().translationY(endVal).setDuration(300).start();
    }
}
