/*
 * Manages a danmaku overlay laid over a player view. The view is built lazily from the root and
 * context given to init, on the first add, subtitle, toggle or property call. Incoming beans are
 * filtered by the current stream URI, decoded and turned into right-to-left scrolling items, while
 * subtitle lines become fixed bottom items. Settings come from danmakuSettings at creation and
 * later from updateProperty, which can also switch the overlay on or off. Pause, resume and seekTo
 * are passed to the view, and release hands its teardown to a background task.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.danmaku.controller.DrawHandler;
import com.hpplay.danmaku.danmaku.model.BaseDanmaku;
import com.hpplay.danmaku.danmaku.model.DanmakuTimer;
import com.hpplay.danmaku.danmaku.model.IDanmakus;
import com.hpplay.danmaku.danmaku.model.android.Danmakus;
import com.hpplay.danmaku.danmaku.model.android.DanmakuContext;
import com.hpplay.danmaku.danmaku.parser.BaseDanmakuParser;
import com.hpplay.danmaku.ui.widget.DanmakuView;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.pass.bean.DanmakuBean;
import com.hpplay.sdk.sink.pass.bean.DanmakuPropertyBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class DanmakuController {
    private final String TAG = "DanmakuController";
    private final int DESIGN_WIDTH = 1920;
    private String mUri;
    DanmakuView mDanmakuView;
    /**
     * Ratio of the actual screen width to the 1920 design width; the danmaku margin and vertical
     * margins are scaled by it.
     */
    private double mScreenPercet;
    private int mDanmakuMagin;
    /**
     * Scrolling line limit used when the view is built; updateProperty stores a new positive value
     * here, so it also applies after a release and re-creation.
     */
    private int mMaxLines = 5;

    /**
     * Set once creation has been attempted, even if it returned early for a null root; only
     * release clears it, so creation is not retried before then.
     */
    private boolean mReady = false;

    private ViewGroup mRoot = null;
    private Context mContext = null;
    private DanmakuContext mDanmakuContext;

    /**
     * Only prepared acts, starting the view once preparation completes; the other callbacks just
     * log.
     */
    private DrawHandler.Callback callback = new DrawHandler.Callback() {
        @Override
        public void updateTimer(DanmakuTimer timer) {

        }

        @Override
        public void drawingFinished() {
            SinkLog.i(TAG, "drawingFinished");
        }

        @Override
        public void danmakuShown(BaseDanmaku danmaku) {
            SinkLog.i(TAG, "danmakuShown");
        }

        @Override
        public void prepared() {
            SinkLog.i(TAG, "prepared");
            mDanmakuView.start();
        }
    };

    /**
     * Yields an empty collection ordered by the context's comparator, so the view starts with no
     * danmaku and every item arrives through addDanmaku or displaySubtitles.
     */
    private BaseDanmakuParser mParser = new BaseDanmakuParser() {
        @Override
        protected IDanmakus parse() {
            return new Danmakus(0, false, mDanmakuContext.getBaseComparator());
        }
    };

    private void createDanmakuView(ViewGroup owner, Context context) {
        SinkLog.i(TAG, "createDanmakuView ready: " + mReady + " " + owner + " " + context);
        // Without a parent nothing is created and the view and context stay null, so the add
        // methods return without drawing.
        if (owner == null) {
            return;
        }
        mDanmakuView = new DanmakuView(context);
        mDanmakuContext = DanmakuContext.create();
        int width = ScreenUtil.getScreenWidth(context);
        mScreenPercet = width / (double) DESIGN_WIDTH;
        // Worked example: a 1920-wide screen gives 1.0, a margin of 40 and vertical margins of 10;
        // a 1280-wide screen gives about 0.667, 26 and 6 after truncation.
        mDanmakuMagin = (int) (mScreenPercet * 40);

        // Must come after mDanmakuContext is created, since a view with no config gets its
        // settings written to that context.
        danmakuSettings(mMaxLines, 1.2f, 1.2f, mDanmakuMagin);

        mDanmakuView.enableDanmakuDrawingCache(false);
        mDanmakuView.setCallback(callback);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int marginY = (int) (10 * mScreenPercet);
        layoutParams.setMargins(0, marginY, 0, marginY);
        // For a player view the overlay is inserted before the last child so that child stays
        // drawn above it; with no children the index is -1, which ViewGroup treats as appending.
        if (owner instanceof AbsPlayerView) {
            owner.addView(mDanmakuView, owner.getChildCount() - 1, layoutParams);
        } else {
            owner.addView(mDanmakuView, layoutParams);
        }
        SinkLog.i(TAG, "" + owner.getChildCount());
    }

    public void danmakuSettings(int maxLines, float speed, float textScale, int danmakuMagin) {
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>(); // 滚动弹幕最大显示多少行
        /*
            更多属性可参考DanamkuContext配置
         */
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, maxLines);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        SinkLog.i(TAG, "danmakuSettings clear change");
        // Danmaku on screen are cleared before any settings change.
        mDanmakuView.removeAllDanmakus(false);
        // A view that already has a config is changed in place; otherwise the settings go to
        // mDanmakuContext and the view is prepared with it, and the prepared callback then starts
        // it.
        if (mDanmakuView.getConfig() != null) {
            SinkLog.i(TAG, "danmakuSettings mDanmakuView.getConfig() not null ");
            mDanmakuView.getConfig()
                    .setDanmakuStyle(0, 3)
                    .setDuplicateMergingEnabled(false)
                    .setScrollSpeedFactor(speed)
                    .setScaleTextSize(textScale)
                    .setMaximumLines(maxLinesPair)
                    .preventOverlapping(overlappingEnablePair)
                    .setDanmakuMargin(danmakuMagin);
        } else {
            mDanmakuContext.setDanmakuStyle(0, 3)
                    .setDuplicateMergingEnabled(false)
                    .setScrollSpeedFactor(speed)
                    .setScaleTextSize(textScale)
                    .setMaximumLines(maxLinesPair)
                    .preventOverlapping(overlappingEnablePair)
                    .setDanmakuMargin(danmakuMagin);
            SinkLog.i(TAG, "danmakuSettings mDanmakuView.getConfig() is null ");
            mDanmakuView.prepare(mParser, mDanmakuContext);
        }
    }

    public void init(ViewGroup root, Context context) {
        mRoot = root;
        mContext = context;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public void prepareDanmakuView() {
        if (!mReady) {
            createDanmakuView(mRoot, mContext);
            mReady = true;
        }
    }

    public void addDanmaku(DanmakuBean danmakuBean) {
        prepareDanmakuView();
        // Creating the danmaku uses mDanmakuContext, so nothing is added until the view has been
        // created at least once.
        if (mDanmakuContext == null) {
            return;
        }
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        // Beans for another stream are dropped; TextUtils.equals treats two nulls as equal, so
        // with no URI set only beans without a URI pass.
        if (danmaku == null || mDanmakuView == null || !TextUtils.equals(mUri, danmakuBean.uri)) {
            return;
        }

        // Content arrives URL-encoded; a decoding failure is logged and the item is still added
        // with whatever text the factory left.
        try {
            danmaku.text = URLDecoder.decode(danmakuBean.content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(TAG, e);
        } catch (IllegalArgumentException e) {
            SinkLog.w(TAG, e);
        }
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = false;
        // Immediate items and those with no display time are scheduled 200 after the view's
        // current time, e.g. 5000 becomes 5200; otherwise the bean's own time is used.
        danmaku.setTime(((danmakuBean.immShow || danmakuBean.displayTime == 0) ? (mDanmakuView.getCurrentTime() + 200) : danmakuBean.displayTime));
        // A positive font size is used as given; otherwise 25 scaled by display density, e.g. 50
        // at density 2.
        danmaku.textSize = danmakuBean.fontSize > 0 ? (danmakuBean.fontSize) : (25 * (mParser.getDisplayer().getDensity()));
        int color = Color.TRANSPARENT;
        if (!TextUtils.isEmpty(danmakuBean.fontColor)) {
            try {
                color = Color.parseColor(danmakuBean.fontColor);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                color = Color.TRANSPARENT;
            }
        }
        // Transparent stands for no usable colour, so an empty, unparsable or explicitly
        // transparent value all give white text.
        danmaku.textColor = (color == Color.TRANSPARENT) ? Color.WHITE : color;
        danmaku.borderColor = Color.TRANSPARENT;
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Shows one subtitle line as a fixed danmaku at the bottom of the overlay, at once; an empty
     * line shows nothing.
     */
    public void displaySubtitles(String text) {
        prepareDanmakuView();
        if (mDanmakuView == null || mDanmakuContext == null || TextUtils.isEmpty(text)) {
            return;
        }
        BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_FIX_BOTTOM);
        if (danmaku == null) {
            return;
        }
        // Subtitle text is used as is, without the URL decoding applied to danmaku content.
        danmaku.text = text;
        danmaku.padding = 5;
        // Priority 1 here against 0 for scrolling danmaku.
        danmaku.priority = 1;
        danmaku.isLive = false;
        danmaku.setTime(mDanmakuView.getCurrentTime() + 200);
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity());
        danmaku.textColor = Color.WHITE;
        danmaku.borderColor = Color.TRANSPARENT;
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Switches the overlay on once a danmaku file for the stream has been read, so its danmaku
     * show.
     */
    public void showDanmakuToggleButton() {
        prepareDanmakuView();
        resume();
        show();
    }

    public void updateProperty(DanmakuPropertyBean property) {
        SinkLog.i(TAG, "updateProperty " + property);
        if (property == null) {
            return;
        }

        if (!mReady) {
            createDanmakuView(mRoot, mContext);
            mReady = true;
        }

        // Switching on only resumes and shows when the view is not shown; switching off pauses,
        // hides and returns, so lines and speed in the same property are ignored.
        if (mDanmakuView != null && !mDanmakuView.isShown() && property.swch) {
            resume();
            show();
        } else if (!property.swch) {
            pause();
            hide();
            return;
        }

        // Zero or negative lines and speed leave the current settings unchanged.
        if (property.lines > 0) {
            mMaxLines = property.lines;
            setMaximumLines(mMaxLines);
        }
        if (property.speed > 0) {
            setScrollSpeedFactor(property.speed);
        }
    }

    public void setMaximumLines(int maxLines) {
        // Only an existing config is changed, so before the view is prepared this call does
        // nothing.
        if (mDanmakuView != null && mDanmakuView.getConfig() != null) {
            SinkLog.i(TAG, "setMaximumLines maxLines：" + maxLines);
            HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
            // 滚动弹幕最大显示多少行
            maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, maxLines);
            mDanmakuView.getConfig().setMaximumLines(maxLinesPair);
        }
    }

    public void setScrollSpeedFactor(float speed) {
        if (mDanmakuView != null && mDanmakuView.getConfig() != null) {
            SinkLog.i(TAG, "setScrollSpeedFactor speed：" + speed);
            mDanmakuView.getConfig().setScrollSpeedFactor(speed);
        }
    }

    public void hide() {
        if (mDanmakuView != null) {
            SinkLog.i(TAG, "hide danmaku");
            mDanmakuView.hide();
        }
    }

    public void show() {
        if (mDanmakuView != null) {
            SinkLog.i(TAG, "show danmaku");
            mDanmakuView.show();
        }
    }

    public void pause() {
        if (mDanmakuView != null) {
            SinkLog.i(TAG, "pause danmaku");
            mDanmakuView.pause();
        }
    }

    public void resume() {
        // Also requires mReady, so after release it does nothing while the background teardown
        // still holds the view.
        if (mDanmakuView != null && mReady) {
            SinkLog.i(TAG, "resume danmaku ready: " + mReady);
            mDanmakuView.resume();
        }
    }

    public void seekTo(long progress) {
        if (mDanmakuView != null) {
            SinkLog.i(TAG, "seekTo danmaku");
            mDanmakuView.seekTo(progress);
        }
    }

    public void release() {
        SinkLog.i(TAG, "release danmaku");

        // Cleared at once; init must be called again before the next creation, since a null root
        // makes creation a no-op.
        mReady = false;
        mRoot = null;
        mContext = null;

        if (mDanmakuView != null) {
            // Clearing and releasing run on a background task; until it finishes mDanmakuView is
            // still set, so show, hide, pause and seekTo still reach it.
            AsyncManager.getInstance().exeRunnable("dmkRls", new Runnable() {
                @Override
                public void run() {
                    try {
                        mDanmakuView.clear();
                        mDanmakuView.release();
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    // Cleared only after teardown, whether or not it threw.
                    mDanmakuView = null;
                }
            }, null);
        }
    }
}
