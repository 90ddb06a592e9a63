/*
 * Mirroring display view that fits the incoming picture into itself, sends touch and key input
 * back to the source, and shows loading, pause and back-view overlays. calculateSize runs on
 * setSize, on configuration change and from the layout listener when the view size changes; it
 * fills the display box, realDisplaySize and the margins that convertTouchPoint uses to turn view
 * touches into ratios of the picture. While the reverse server runs for the source, touches go to
 * one of three transformers chosen by the touch type from PassMessageParser; otherwise a lift
 * counts as a tap on the mirror tip view. A BackViewRemover hides the back view three seconds
 * after creation or after the latest touch down.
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

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.business.ContainerProvider;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UISession;
import com.hpplay.sdk.sink.cloud.CloudSwitch;
import com.hpplay.sdk.sink.mirror.FloatMirrorRegistry;
import com.hpplay.sdk.sink.pass.PassMessageParser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.reversecontrol.ReverseManager;
import com.hpplay.sdk.sink.reversecontrol.transformer.GestureEventTransformer;
import com.hpplay.sdk.sink.reversecontrol.transformer.ScaleEventTransformer;
import com.hpplay.sdk.sink.reversecontrol.transformer.TouchEventTransformer;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.sdk.sink.util.imageproxy.ImageLoader2;

import java.math.BigDecimal;

public class MirrorVideoView extends BasePlayerView implements ContainerProvider {
    private static final String TAG = "MirrorControllerView";
    /**
     * Used when the stored preference is absent or not positive.
     */
    private static final int DEFAULT_MOVE_EVENT_STEP = 3;
    private int sourceDisplayWidth;
    private int sourceDisplayHeight;
    /**
     * Picture size after the device aspect correction; null until calculateSize has run.
     */
    private int[] realDisplaySize;
    private int sourceWidth;
    private int sourceHeight;
    private ImageView playerStatusView;
    private Context context;


    private OutParameters parameters;
    private String resourceKey = "";

    /**
     * Only every moveEventStep-th move of a gesture reaches the mirror transformer.
     */
    private int moveEventStep = DEFAULT_MOVE_EVENT_STEP;

    public MirrorVideoView(Context context, OutParameters parameters) {
        super(context, parameters);
        this.parameters = parameters;
        moveEventStep = Preference.getInstance().getInt("key_move_event_step", DEFAULT_MOVE_EVENT_STEP);
        // Zero would make the modulo in dispatchMirrorTouch throw ArithmeticException.
        if (moveEventStep <= 0) {
            moveEventStep = DEFAULT_MOVE_EVENT_STEP;//保护事件处理
        }
        SinkLog.i(TAG, "MirrorControllerView mMoveEventStep:" + moveEventStep);
        // Min and max of the source device size are kept instead of width and height, so the value
        // is orientation-free; calculateDisplaySize orients it. Both stay 0 without a uid or map
        // entry, which turns the aspect correction off.
        if (!TextUtils.isEmpty(parameters.sourceUid)) {
            LelinkDeviceBean sourceTemp = Session.getInstance().mSourceDeviceInfoMap.get(parameters.sourceUid);
            if (sourceTemp != null) {
                sourceRealMin = Math.min(sourceTemp.sWidth, sourceTemp.sHeight);
                sourceRealMax = Math.max(sourceTemp.sWidth, sourceTemp.sHeight);
            }
        }
        // The back-view task and layout listener are field initializers, which run before this
        // constructor body, so init can already post the task.
        init(context);
        mirrorTouchHandler = new TouchEventTransformer(context, this, parameters);
        tvTouchHandler = new GestureEventTransformer(context, this, parameters);
        remoteTouchHandler = new ScaleEventTransformer(context, this, parameters);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // removeOnGlobalLayoutListener exists only from API 16, so below that no listener is added
        // or removed and size changes arrive only through setSize and configuration changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        this.context = context;
        createContainer(context);
        // Removes the back view three seconds after creation unless a touch down reposts the task.
        postDelayed(removeBackViewTask, 3000);
    }

    /**
     * Shows the loading overlay only when multi-link is enabled in CloudSwitch; setSize and
     * showControls dismiss it.
     */
    @Override
    public void setMediaPlayer(IMediaPlayer player) {
        SinkLog.i(TAG, "prepare");
        if (CloudSwitch.getInstance().isMultiLinkEnabled()) {
            showLoadingView();
        }

    }

    @Override
    public void onPrepared() {
        SinkLog.i(TAG, "prepared");

    }

    @Override
    public void reset() {

    }

    /**
     * On the devices picked out by the Feature check the background turns transparent; the pause
     * icon slides off below the view.
     */
    @Override
    public void stop() {
        SinkLog.i(TAG, "start");
        if (Feature.isLETV()) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        hideStatusView();
    }

    /**
     * pause
     */

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause");
        showPauseView();
    }


    @Override
    public void seekTo(int second) {

    }

    @Override
    public void setRotation(int rotation) {

    }

    @Override
    public void release() {

    }


    @Override
    public int getCurrentPosition() {
        return 0;
    }


    @Override
    public void setDisplayMode(int mode) {
    }

    /**
     * On the same devices the background turns black again; the loading overlay is dismissed.
     */
    @Override
    public void showControls() {
        SinkLog.i(TAG, "stop");
        if (Feature.isLETV()) {
            setBackgroundColor(Color.BLACK);
        }
        hideLoadingView();
    }

    /**
     * Stores the picture size sent by the source, recomputes geometry and dismisses the loading
     * overlay.
     */
    @Override
    public void setSize(int width, int height) {
        sourceWidth = width;
        sourceHeight = height;
        calculateSize();
        hideLoadingView();
    }

    int lastWidth = 0;
    int lastHeight = 1;//初始h设置不相同

    /**
     * Zero means the source device size is unknown.
     */
    private int sourceRealMin;
    private int sourceRealMax;

    private int widthMargin;//宽边距
    private int heightMargin;//高边距

    /**
     * One instance for both attach and detach, so the listener removed is the one that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutListener(this);

    /**
     * First picks a box for the picture in sourceDisplayWidth/Height, then corrects its aspect to
     * the source device in calculateDisplaySize and centres it with equal margins on both sides.
     */
    final void calculateSize() {

        int sw = 0;
        int sh = 0;
        int[] videoSize = SinkUtils.convertVideoSize(getWidth() < getHeight(), sourceWidth, sourceHeight, parameters);
        if (videoSize != null && videoSize.length == 2) {
            sw = videoSize[0];
            sh = videoSize[1];
            SinkLog.i(TAG, "calculateSize convertVideoSize w/h: " + videoSize[0] + "/" + videoSize[1]);
        }
        int defaultSh = getHeight();
        // A landscape picture in a view shorter than the screen takes its width from
        // convertVideoSize and the full view height; otherwise the picture is fitted into the view
        // keeping its own aspect.
        if (defaultSh < Utils.SCREEN_HEIGHT && sourceWidth > sourceHeight && sw > 0) {
            sourceDisplayWidth = sw;
            sourceDisplayHeight = getHeight();
        } else {
            // Fit by height, then by width if too wide: 1280x720 in a 1920x1080 view gives 1080 /
            // 720 * 1280 = 1920, which fits, so 1920x1080; 720x1280 gives 607x1080.
            sourceDisplayWidth = (int) ((float) getHeight() / sourceHeight * sourceWidth);
            if (sourceDisplayWidth > getWidth()) {
                sourceDisplayWidth = getWidth();
                sourceDisplayHeight = (int) ((float) getWidth() / sourceWidth * sourceHeight);
            } else {
                sourceDisplayHeight = getHeight();
            }
        }

        realDisplaySize = calculateDisplaySize();
        // Continuing with 720x1280 and a 1080x2340 source device, the corrected picture is
        // 498x1080, so the margins are (1920 - 498) / 2 = 711 and 0.
        widthMargin = (getWidth() - realDisplaySize[0]) / 2;
        heightMargin = (getHeight() - realDisplaySize[1]) / 2;
        SinkLog.i(TAG, "calculateSize mSourceDisplayWidth/mSourceDisplayHeight: " + sourceDisplayWidth + "/" + sourceDisplayHeight
                + " mSourceRealWidth/mSourceRealHeight: " + sourceRealMin + "/" + sourceRealMax
                + " mSinkWidth/mSinkHeight " + getWidth() + "/" + getHeight()
                + " mRealDisplayWidth/mRealDisplayHeight " + realDisplaySize[0] + "/" + realDisplaySize[1]
                + " wMargin/hMargin:" + widthMargin + "/" + heightMargin);
    }

    /**
     * With a known device size, narrows or shortens the box so its aspect matches the device in
     * the box's orientation; aspects within 0.01 keep the box, and an unknown device size returns
     * it unchanged.
     */
    private int[] calculateDisplaySize() {
        int[] sizes = null;
        if (sourceRealMin > 0 && sourceRealMax > 0) {
            int sourceRealWidth = sourceRealMin;
            int sourceRealHeight = sourceRealMax;
            // A portrait box uses the device min/max as width/height; a square or landscape box
            // uses max/min.
            if (sourceDisplayWidth < sourceDisplayHeight) {
                float sourceDisplayAspectRatio = (float) sourceDisplayWidth / (float) sourceDisplayHeight;
                float sourceRealAspectRatio = (float) sourceRealWidth / (float) sourceRealHeight;
                if (Math.abs(sourceDisplayAspectRatio - sourceRealAspectRatio) < 0.01) {
                    sizes = new int[]{sourceDisplayWidth, sourceDisplayHeight};
                } else if (sourceDisplayAspectRatio > sourceRealAspectRatio) {
                    // Box wider than the device aspect keeps its height: 607x1080 against 1080 /
                    // 2340 = 0.4615 gives width 1080 * 0.4615 = 498.
                    sizes = new int[]{(int) (sourceDisplayHeight * sourceRealAspectRatio), sourceDisplayHeight};
                } else {
                    // Box narrower than the device aspect keeps its width and shortens its height.
                    sizes = new int[]{sourceDisplayWidth, (int) (sourceDisplayWidth / sourceRealAspectRatio)};
                }
            } else {
                int reverseSourceRealWidth = sourceRealMax;
                int reverseSourceRealHeight = sourceRealMin;
                float sourceDisplayAspectRatio = (float) sourceDisplayWidth / (float) sourceDisplayHeight;
                float sourceRealAspectRatio = (float) reverseSourceRealWidth / (float) reverseSourceRealHeight;
                if (Math.abs(sourceDisplayAspectRatio - sourceRealAspectRatio) < 0.01) {
                    sizes = new int[]{sourceDisplayWidth, sourceDisplayHeight};
                } else if (sourceDisplayAspectRatio > sourceRealAspectRatio) {
                    sizes = new int[]{(int) (sourceDisplayHeight * sourceRealAspectRatio), sourceDisplayHeight};
                } else {
                    sizes = new int[]{sourceDisplayWidth, (int) (sourceDisplayWidth / sourceRealAspectRatio)};
                }
            }
        } else {
            sizes = new int[]{sourceDisplayWidth, sourceDisplayHeight};
        }
        return sizes;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        calculateSize();
    }


    @Override
    public void setDecodeMode(int type) {
        SinkLog.i(TAG, "updateShowProgress");
    }

    /**
     * Only while the loading overlay is showing, refreshes its title and, with mirror settings
     * enabled, its content text.
     */
    @Override
    public void hideControls() {
        if (UISession.getInstance().isLoadingShowing()) {
            if (CloudSwitch.getInstance().isMirrorSetEnabled()) {
                UISession.getInstance().getContentView().setText(Resource.getString("player_loading_tip_menu"));
            }
            UISession.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
        }
    }

    private void showLoadingView() {
        SinkLog.i(TAG, "showLoadingView");
        // Without mirror settings enabled only the title is shown, with null content.
        String contentStr = CloudSwitch.getInstance().isMirrorSetEnabled() ? Resource.getString("player_loading_tip_menu") : null;
        UISession.getInstance().show(context, Resource.getString("player_loading_tip_casting"), contentStr);
    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UISession.getInstance().dismiss();
    }

    /**
     * The view itself is the container and always fills its parent; above it sits a transparent
     * full-size RelativeLayout holding the status icon.
     */
    @Override
    public ViewGroup createContainer(Context context) {
        ViewGroup containerView = this;
        containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));//设置根布局的大小,一直是全屏
        containerView.setFocusable(false);
        containerView.setFocusableInTouchMode(false);
        //顶层View
        RelativeLayout topView = new RelativeLayout(context);
        topView.setBackgroundColor(Color.TRANSPARENT);
        topView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containerView.addView(topView);
        //播放暂停
        playerStatusView = new ImageView(context);
        playerStatusView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        playerStatusView.setFocusable(false);
        playerStatusView.setFocusableInTouchMode(false);
        // The icon is 96 relative units square at the bottom left, with margins of 44 and 31
        // units, and stays invisible until showPauseView.
        int relativeWidth = Utils.getRelativeWidth(96);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(relativeWidth, relativeWidth);
        layoutParams.leftMargin = Utils.getRelativeWidth(44);
        layoutParams.bottomMargin = Utils.getRelativeWidth(31);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topView.addView(playerStatusView, layoutParams);
        playerStatusView.setVisibility(INVISIBLE);
        // The icon image is loaded into the view from the resource path for this key.
        resourceKey = "video_play";
        ImageLoader2.with(this.context).load(Resource.getImagePath(resourceKey)).configure().into(playerStatusView);
        return containerView;
    }

    /**
     * Every key event, down and up alike, goes to the mirroring source and is consumed, so none
     * reaches other handlers.
     */
    @Override
    public boolean onKeyEvent(KeyEvent event) {
        FloatMirrorRegistry.getInstance().sendKeyEvent(parameters.sourceUid, event.getKeyCode(), event.getAction());
        return true;
    }

    /**
     * When true, touches get default view handling and are neither sent to the source nor used for
     * the back view.
     */
    private boolean passThrough = false;

    public void setPassThrough(boolean pass) {
        passThrough = pass;
    }

    private TouchEventTransformer mirrorTouchHandler;
    private GestureEventTransformer tvTouchHandler;
    private ScaleEventTransformer remoteTouchHandler;

    /**
     * Type 0 goes to the mirror transformer with move throttling, 1 to the gesture transformer,
     * any other value to the scale transformer; the result is always false.
     */
    public boolean dispatchMirrorTouch(MotionEvent event) {
        int type = PassMessageParser.getInstance().getTouchEventType();
        if (type == 0) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moveCount = 0;
                    mirrorTouchHandler.transform(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // moveCount resets on each down, so with a step of 3 the 1st, 4th, 7th moves
                    // of a gesture are forwarded; all other actions always pass.
                    if (moveCount % moveEventStep == 0) {
                        mirrorTouchHandler.transform(event);
                    }
                    moveCount++;
                    break;
                default:
                    mirrorTouchHandler.transform(event);
                    break;
            }
        } else if (type == 1) {
            tvTouchHandler.transform(event);
        } else {
            remoteTouchHandler.transform(event);
        }
        return false;
    }

    private int moveCount = 0;

    /**
     * Consumes every touch: input goes to the source while its reverse server runs; otherwise a
     * lift is a single click on the mirror tip view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (passThrough) {
            return super.onTouchEvent(event);
        }

        int action = event.getAction();
        if (ReverseManager.getInstance().isStartReverseServer(parameters.sourceUid)) {
            dispatchMirrorTouch(event);
        } else {
            if (action == MotionEvent.ACTION_UP) {
                SinkLog.i(TAG, "onTouchEvent,mirror single click");
                PlayController controller = UISession.getInstance().getPlayController();
                if (controller != null && controller.getMirrorTipView() != null) {
                    controller.getMirrorTipView().onSingleClick();
                }
            }
        }
        // Each touch down shows the back view and pushes its removal three seconds out: if
        // attached, only the pending removal is cancelled; otherwise it is first added to the
        // business entity.
        if (action == MotionEvent.ACTION_DOWN) {
            if (UISession.getInstance().getBackView() != null) {
                if (UISession.getInstance().getBackView().getParent() != null) {
                    removeCallbacks(removeBackViewTask);
                } else {
                    if (UISession.getInstance().getBusinessEntity() != null) {
                        UISession.getInstance().getBusinessEntity().addBackView(UISession.getInstance().getBackView());
                    }
                }
                postDelayed(removeBackViewTask, 3000);

            }

        }
        return true;
    }

    private static final int HIDE_DELAY_MS = 3000;
    Runnable removeBackViewTask = new BackViewRemover(this);

    /**
     * Subtracts the margins and divides by the corrected picture size; realDisplaySize must be set
     * by calculateSize first. With margins 711/0 and a 498x1080 picture, x = 960 gives (960 - 711)
     * / 498 = 0.5.
     */
    public float[] convertTouchPoint(float x, float y) {
        float[] points = new float[2];
        float xXRatio = 0;
        if (x - widthMargin > 0 && x - widthMargin <= sourceDisplayWidth) {
            xXRatio = (x - widthMargin) / realDisplaySize[0];
        } else if (x - widthMargin > sourceDisplayWidth) {
            // Points left of or above the picture give 0; points beyond the display box give 1.
            xXRatio = 1;
        }
        float yXRatio = 0;
        if (y - heightMargin > 0 && y - heightMargin <= sourceDisplayHeight) {
            yXRatio = (y - heightMargin) / realDisplaySize[1];
        } else if (y - heightMargin > sourceDisplayHeight) {
            yXRatio = 1;
        }
        points[0] = xXRatio;
        points[1] = yXRatio;
        return points;
    }

    /**
     * Makes the status icon visible and slides it back to its resting place.
     */
    private void showPauseView() {
        if (playerStatusView == null) {
            SinkLog.i(TAG, "showPauseView mPlayerStatusView is null");
            return;
        }
        playerStatusView.setVisibility(VISIBLE);
        animateTranslationY(playerStatusView, playerStatusView.getY(), 0);
    }

    private void hideStatusView() {
        if (playerStatusView == null) {
            SinkLog.i(TAG, "hideStatusView mPlayerStatusView is null");
            return;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playerStatusView.getLayoutParams();
        int height = playerStatusView.getHeight();
        // Moves the icon down by its own height plus its bottom margin, taking it just past the
        // bottom edge.
        float translationY = height + layoutParams.bottomMargin;
        animateTranslationY(playerStatusView, playerStatusView.getY(), translationY);
    }

    /**
     * Animates over 300 ms only when the current translation differs from the target, so repeated
     * calls at rest do not restart it; BigDecimal.valueOf compares the two floats as decimal
     * values.
     */
    private void animateTranslationY(View view, float translationY, float targetY) {
        if (BigDecimal.valueOf(view.getTranslationY()).compareTo(BigDecimal.valueOf(targetY)) != 0)
            view.animate().translationY(targetY).setDuration(300).start();
    }

}
