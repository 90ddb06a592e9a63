/*
 * Full-screen overlay for an interactive cast. It draws a small status icon, relays remote keys
 * and touches back to the sending device, and shows or dismisses the shared loading view around
 * player events. Each touch goes to one of three touch handlers, chosen per event by PassParser's
 * touch type. normalizePoint turns a touch into fractions of the video rectangle, which
 * calculateSize stores after onSizeChanged or onConfigurationChanged. A main-looper Handler backed
 * by MirrorControllerHandler removes the business tip view three seconds after creation or after
 * the latest touch-down.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.BusinessManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.ViewProvider;
import com.hpplay.sdk.sink.cloud.SwitchManager;
import com.hpplay.sdk.sink.config.Feature;
import com.hpplay.sdk.sink.pass.PassParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.remote.RemoteEventController;
import com.hpplay.sdk.sink.reversecontrol.ReverseControlManager;
import com.hpplay.sdk.sink.reversecontrol.touch.DefaultTouchHandler;
import com.hpplay.sdk.sink.reversecontrol.touch.MouseTouchHandler;
import com.hpplay.sdk.sink.reversecontrol.touch.TvTouchHandler;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceCapability;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.SinkUtils2;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader;

import java.math.BigDecimal;

public class InteractivePlayerView extends BasePlayerView implements ViewProvider {
    private static final String LOG_TAG = "MirrorControllerView";
    /**
     * MirrorControllerHandler matches code 1 and removes the tip view when it arrives.
     */
    private static final int MSG_HIDE_STATUS = 1;
    private static final int HIDE_DELAY_MS = 3000;
    private String resName = "";
    private ImageView statusView;
    /**
     * Sink size is this view's own size, video size is the stream size from onSizeChanged, and
     * source size is the fitted display rectangle that calculateSize derives from both.
     */
    private int sinkWidth;
    private int sinkHeight;
    private int videoWidth;
    private int videoHeight;
    private int sourceWidth;
    private int sourceHeight;
    /**
     * Offsets of the centred display rectangle from the left and top edges, each half of the
     * leftover space on that axis.
     */
    private int wMargin, hMargin;
    private Context context;
    private MouseTouchHandler mouseTouchHandler;
    private TvTouchHandler tvTouchHandler;
    private DefaultTouchHandler defaultTouchHandler;
    private OutParameters parameters;

    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread whichever thread posts
     * it.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new MirrorControllerHandler(this));

    /**
     * init builds the views and arms the first hide before the three touch handlers exist; each
     * handler receives this view and the same parameters.
     */
    public InteractivePlayerView(Context context, OutParameters parameters) {
        super(context, parameters);
        this.parameters = parameters;
        init(context);
        mouseTouchHandler = new MouseTouchHandler(context, this, parameters);
        tvTouchHandler = new TvTouchHandler(context, this, parameters);
        defaultTouchHandler = new DefaultTouchHandler(context, this, parameters);
    }

    private void init(Context context) {
        SinkLog.i(LOG_TAG, "init");
        this.context = context;
        createView(context);
        // Armed at construction, so the tip view is removed after 3 s even if no touch ever
        // arrives.
        handler.sendEmptyMessageDelayed(MSG_HIDE_STATUS, HIDE_DELAY_MS);
    }

    @Override
    public void setPlayer(IMediaPlayer player) {
        SinkLog.i(LOG_TAG, "prepare");
        // The player argument is not kept. The loading view appears only when the ml switch is on;
        // onSizeChanged and onCompletion dismiss it.
        if (SwitchManager.getInstance().isMlEnabled()) {
            showLoadingView();
        }
    }

    @Override
    public void onPrepared() {
        SinkLog.i(LOG_TAG, "prepared");
    }

    @Override
    public void onPause() {
    }

    @Override
    public void hideCover() {
        SinkLog.i(LOG_TAG, "start");
        // On devices flagged for a black background, clearing it lets the video show through;
        // onCompletion sets black again.
        if (Feature.isBlackBackgroundDevice()) {//默认黑屏
            setBackgroundColor(Color.TRANSPARENT);
        }
        hideStatusView();
    }

    @Override
    public void showCover() {
        SinkLog.i(LOG_TAG, "pause");
        showPauseView();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onCompletion() {
        SinkLog.i(LOG_TAG, "stop");
        if (Feature.isBlackBackgroundDevice()) {//默认黑屏
            setBackgroundColor(Color.BLACK);
        }
        hideLoadingView();
    }

    /**
     * Sink size comes from the current layout, so a view not yet laid out gives a 0x0 rectangle
     * until the next size or configuration change.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        sinkWidth = getWidth();
        sinkHeight = getHeight();
        videoWidth = width;
        videoHeight = height;
        calculateSize();
        hideLoadingView();
    }

    private void calculateSize() {
        int convertedVideoW = 0;
        // sinkWidth < sinkHeight tells the helper the view is portrait. Only the first element is
        // used, and only when exactly two values come back.
        int[] videoSize = SinkUtils2.computeDisplaySize(sinkWidth < sinkHeight, videoWidth, videoHeight, parameters);
        if (videoSize != null && videoSize.length == 2) {
            convertedVideoW = videoSize[0];
            SinkLog.i(LOG_TAG, "calculateSize convertVideoSize w/h: " + videoSize[0] + "/" + videoSize[1]);
        }
        // This branch needs a view shorter than the screen, a landscape video and a positive
        // helper width; the rectangle then takes that width and the full view height.
        if (sinkHeight < SinkUtils.sScreenHeight && videoWidth > videoHeight && convertedVideoW > 0) {
            sourceWidth = convertedVideoW;
            sourceHeight = sinkHeight;
        } else {
            // Fit by height first, then fall back to width. Example: a 1920x1080 view with a
            // 720x1280 video gives 1080/1280*720 = 607 wide by 1080 high. With a 2560x1080 video
            // the height fit gives 2560, which is wider than 1920, so the rectangle becomes 1920
            // wide by 1920/2560*1080 = 810 high.
            sourceWidth = (int) (sinkHeight / (float) videoHeight * videoWidth);
            if (sourceWidth > sinkWidth) {
                sourceWidth = sinkWidth;
                sourceHeight = (int) (sinkWidth / (float) videoWidth * videoHeight);
            } else {
                sourceHeight = sinkHeight;
            }
        }
        // Integer division floors. For the 607-wide case, (1920-607)/2 = 656 and the height margin
        // is 0.
        wMargin = (sinkWidth - sourceWidth) / 2;
        hMargin = (sinkHeight - sourceHeight) / 2;
        SinkLog.i(LOG_TAG, "calculateSize mSourceWidth/mSourceHeight: " + sourceWidth + "/" + sourceHeight
                + " mSinkWidth/mSinkHeight " + sinkWidth + "/" + sinkHeight + " wMargin/hMargin:" + wMargin + "/" + hMargin);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int width = getWidth();
        int height = getHeight();
        // The longer side becomes the width in landscape and the height in portrait, so the sizes
        // match the new orientation even if the layout still holds the old one. The video size
        // from the last onSizeChanged is kept.
        if (DeviceCapability.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            sinkWidth = Math.max(width, height);
            sinkHeight = Math.min(width, height);
        } else {
            sinkWidth = Math.min(width, height);
            sinkHeight = Math.max(width, height);
        }
        calculateSize();
    }

    @Override
    public void onSeekStart(int type) {
    }

    @Override
    public void onBufferChanged(int percent) {
        SinkLog.i(LOG_TAG, "updateShowProgress");
    }

    @Override
    public void onRelease() {
        // Acts only while the loading view is up. It resets the tips to the same strings
        // showLoadingView uses, and sets the menu tip only when mirror settings are enabled.
        if (BusinessManager.getInstance().isLoadingShowing()) {
            if (SwitchManager.getInstance().isMirrorSetEnabled()) {
                BusinessManager.getInstance().getMenuTipView().setText(Resource.getString("player_loading_tip_menu"));
            }
            BusinessManager.getInstance().getCastingTipView().setText(Resource.getString("player_loading_tip_casting"));
        }
    }

    @Override
    public int getProgress() {
        return 0;
    }

    @Override
    public void onStatusChanged(int mirrorState) {
    }

    @Override
    public void updateProgress(int duration) {
    }

    private void showLoadingView() {
        SinkLog.i(LOG_TAG, "showLoadingView");
        // menuTip stays null when mirror settings are off, and showLoading receives null in that
        // case.
        String menuTip = null;
        if (SwitchManager.getInstance().isMirrorSetEnabled()) {
            menuTip = Resource.getString("player_loading_tip_menu");
        }
        BusinessManager.getInstance().showLoading(context,
                Resource.getString("player_loading_tip_casting"),
                menuTip);
    }

    private void hideLoadingView() {
        SinkLog.i(LOG_TAG, "hideLoadingView");
        BusinessManager.getInstance().dismiss();
    }

    /**
     * Called once, from init. This view fills its parent and takes no focus. A transparent
     * RelativeLayout holds a 96x96 screen-scaled status icon pinned to the bottom-left, which
     * stays invisible until showPauseView. The method returns this view itself.
     */
    @Override
    public ViewGroup createView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout controllerLayout = new RelativeLayout(context);
        controllerLayout.setBackgroundColor(Color.TRANSPARENT);
        controllerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.addView(controllerLayout);

        statusView = new ImageView(context);
        statusView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        statusView.setFocusable(false);
        statusView.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                SinkUtils.scaleIntToScreen(96), SinkUtils.scaleIntToScreen(96));
        layoutParams.leftMargin = SinkUtils.scaleIntToScreen(44);
        layoutParams.bottomMargin = SinkUtils.scaleIntToScreen(31);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        controllerLayout.addView(statusView, layoutParams);
        statusView.setVisibility(View.INVISIBLE);
        resName = "video_play";
        ImageLoader.with(this.context).load(Resource.getImage(resName)).build().into(statusView);
        return this;
    }

    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        // Every key action, down and up alike, goes to the source named by parameters.sourceUid.
        // The key is always reported as consumed, so none is handled locally.
        RemoteEventController.getInstance().dispatchRemoteEvent(parameters.sourceUid, keyEvent.getKeyCode(), keyEvent.getAction());
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch type 0 selects the mouse handler, 1 the TV handler and any other value the default
        // handler. The type is read on every event, so a change takes effect at the next touch.
        int touchType = PassParser.getInstance().getTouchEventType();
        if (touchType == 0) {
            mouseTouchHandler.handleTouchEvent(event);
        } else if (touchType == 1) {
            tvTouchHandler.handleTouchEvent(event);
        } else {
            //兜底逻辑
            defaultTouchHandler.handleTouchEvent(event);
        }

        int action = event.getAction();
        // On touch-down an attached tip view has its pending hide cancelled. A detached one is
        // added back, but only if a business entity exists. Either way a new 3 s hide is armed, so
        // the tip stays up for 3 s after the latest touch-down.
        if (action == MotionEvent.ACTION_DOWN) {
            if (BusinessManager.getInstance().getTipView() != null) {
                if (BusinessManager.getInstance().getTipView().getParent() != null) {
                    handler.removeMessages(MSG_HIDE_STATUS);
                } else if (BusinessManager.getInstance().getBusinessEntity() != null) {
                    BusinessManager.getInstance().getBusinessEntity().addBackView(BusinessManager.getInstance().getTipView());
                }
                handler.sendEmptyMessageDelayed(MSG_HIDE_STATUS, HIDE_DELAY_MS);
            }
        }
        // A single tap is passed to the mirror tip view on touch-up, but only when reverse control
        // is not active.
        if (!ReverseControlManager.getInstance().isReverseControlling()) {
            if (action == MotionEvent.ACTION_UP) {
                SinkLog.i(LOG_TAG, "onTouchEvent,mirror single click");
                PlayController controller = BusinessManager.getInstance().getPlayController();
                if (controller != null && controller.getMirrorTipView() != null) {
                    controller.getMirrorTipView().onSingleClick();
                }
            }
        }
        // The event is always consumed, so parent views never receive it.
        return true;
    }

    /**
     * Maps a view point to fractions of the display rectangle, each axis checked on its own. A
     * point on or before the near edge, or past the far edge, becomes 0 on that axis. Example:
     * with margins 656/0 and a 607x1080 rectangle, x = 960 gives (960-656)/607 ≈ 0.5008. Before
     * calculateSize has run the rectangle is 0x0, and every point maps to (0, 0).
     */
    public float[] normalizePoint(float x, float y) {
        float newX = 0;
        float newY = 0;
        if (x - wMargin > 0 && x - wMargin <= sourceWidth) {
            newX = (x - wMargin) / sourceWidth;
        }
        if (y - hMargin > 0 && y - hMargin <= sourceHeight) {
            newY = (y - hMargin) / sourceHeight;
        }
        return new float[]{newX, newY};
    }

    private void showPauseView() {
        if (statusView == null) {
            SinkLog.i(LOG_TAG, "showPauseView mPlayerStatusView is null");
            return;
        }
        // The icon becomes visible and slides back to its laid-out position, translation 0.
        statusView.setVisibility(VISIBLE);
        animateTranslationY(statusView, statusView.getY(), 0);
    }

    private void hideStatusView() {
        if (statusView == null) {
            SinkLog.i(LOG_TAG, "hideStatusView mPlayerStatusView is null");
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) statusView.getLayoutParams();
        int curBottomMargin = params.bottomMargin;
        int viewHeight = statusView.getHeight();
        // Pushes the icon down by its height plus its bottom margin, just past the bottom edge; a
        // 96 px icon with a 31 px margin moves 127 px. It stays VISIBLE, only offscreen.
        float hiddenDistance = viewHeight + curBottomMargin;
        animateTranslationY(statusView, statusView.getY(), hiddenDistance);
    }

    private void animateTranslationY(View view, float origin, float target) {
        // The exact BigDecimal comparison skips a new 300 ms animation when the view already sits
        // at the target. Otherwise the animation runs from the current translation.
        if (BigDecimal.valueOf(view.getTranslationY()).compareTo(BigDecimal.valueOf(target)) == 0) {
            return;
        }
        view.animate().translationY(target).setDuration(300).start();
    }
}
