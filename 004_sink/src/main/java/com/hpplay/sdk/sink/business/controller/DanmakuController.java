/*
 * Builds a danmaku overlay inside a player container and feeds it comments for the current media.
 * setContainer and setUri store the target and the media URI. The view is built lazily by the
 * first addDanmaku or updateProperty call, which sets ready; release clears ready so a later call
 * builds a new view. applySettings pushes line count, speed, text scale and margin into the view's
 * config, or into danmakuContext before the view is prepared. Each DanmakuBean is dropped unless
 * its uri matches the stored one, then decoded and timed before being added.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.ScreenUtil;
import com.hpplay.danmaku.controller.DrawHandler;
import com.hpplay.danmaku.danmaku.model.BaseDanmaku;
import com.hpplay.danmaku.danmaku.model.DanmakuTimer;
import com.hpplay.danmaku.danmaku.model.android.DanmakuContext;
import com.hpplay.danmaku.danmaku.model.android.Danmakus;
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
    private final String tag = "DanmakuController";
    DanmakuView danmakuView;
    private int maxLines = 5;
    private DanmakuContext danmakuContext;
    /**
     * Reference screen width: the real screen width divided by this gives the factor that scales
     * the margins below.
     */
    private final int designWidth = 1920;
    private double scrollSpeedFactor;
    private String uri;
    private int danmakuMargin;
    /**
     * Set after the first lazy build attempt and cleared only by release(), so the view is built
     * at most once per release cycle.
     */
    private boolean ready = false;
    private ViewGroup container = null;
    private Context context = null;

    public DanmakuController() {
        // The parser always yields an empty Danmakus, so the view starts with nothing and every
        // item arrives through addDanmaku.
        parser = new BaseDanmakuParser() {
            @Override
            protected Danmakus parse() {
                return new Danmakus();
            }
        };
    }

    private BaseDanmakuParser parser;

    private void createDanmakuView(ViewGroup container, Context context) {
        SinkLog.i(tag, "createDanmakuView ready: " + ready + " " + container + " " + context);
        // With no container nothing is built, danmakuView and danmakuContext stay null, and
        // addDanmaku returns before creating anything.
        if (null == container) {
            return;
        }
        danmakuView = new DanmakuView(context);
        danmakuContext = DanmakuContext.create();

        double screenWidth = (double) ScreenUtil.getScreenWidth(context);
        // For a 1280-pixel-wide screen the factor is 1280 / 1920 ≈ 0.667, giving danmakuMargin
        // (int) 26.67 = 26 and a vertical margin of (int) 6.67 = 6; a 3840 screen gives 80 and 20.
        scrollSpeedFactor = screenWidth / designWidth;
        danmakuMargin = (int) (40 * scrollSpeedFactor);
        // applySettings dereferences danmakuView and danmakuContext, so it must run after both are
        // assigned above; the 1.2 values are the initial speed and text scale.
        applySettings(maxLines, 1.2f, 1.2f, danmakuMargin);
        danmakuView.enableDanmakuDrawingCache(false);

        danmakuView.setCallback(callback);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int margin = (int) (10 * scrollSpeedFactor);
        params.setMargins(0, margin, 0, margin);
        // For a player view the overlay goes just below the last child, so that child stays drawn
        // on top; on an empty container the index is -1, which appends.
        if (container instanceof AbsPlayerView) {
            container.addView(danmakuView, container.getChildCount() - 1, params);
        } else {
            container.addView(danmakuView, params);
        }
        SinkLog.i(tag, "" + container.getChildCount());
    }

    /**
     * Every call first removes the danmakus already on screen. When the view already has a config
     * it is updated in place; otherwise the settings go into danmakuContext and the view is
     * prepared with the empty parser, which is how the first call from createDanmakuView starts
     * the view.
     */
    public void applySettings(int maxLines, float scrollSpeedFactor, float scaleTextSize, int danmakuMargin) {
        // Both maps are keyed by danmaku type: only type 1 gets a line limit, while overlap
        // prevention is turned on for types 1 and 5.
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        maxLinesPair.put(1, maxLines);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(1, true);
        overlappingEnablePair.put(5, true);
        SinkLog.i(tag, "danmakuSettings clear change");

        danmakuView.removeAllDanmakus(false);

        if (danmakuView.getConfig() != null) {
            SinkLog.i(tag, "danmakuSettings mDanmakuView.getConfig() not null ");
            danmakuView.getConfig().setDanmakuStyle(0, 3.0F)
                    .setDuplicateMergingEnabled(false)
                    .setScrollSpeedFactor(scrollSpeedFactor)
                    .setScaleTextSize(scaleTextSize)
                    .setMaximumLines(maxLinesPair)
                    .preventOverlapping(overlappingEnablePair)
                    .setDanmakuMargin(danmakuMargin);
        } else {
            danmakuContext.setDanmakuStyle(0, 3.0F)
                    .setDuplicateMergingEnabled(false)
                    .setScrollSpeedFactor(scrollSpeedFactor)
                    .setScaleTextSize(scaleTextSize)
                    .setMaximumLines(maxLinesPair)
                    .preventOverlapping(overlappingEnablePair)
                    .setDanmakuMargin(danmakuMargin);
            SinkLog.i(tag, "danmakuSettings mDanmakuView.getConfig() is null ");
            danmakuView.prepare(parser, danmakuContext);
        }
    }

    /**
     * Every draw callback is empty; the controller does not react to draw events.
     */
    private DrawHandler.Callback callback = new DrawHandler.Callback() {
        @Override
        public void prepared() {

        }

        @Override
        public void updateTimer(DanmakuTimer timer) {

        }

        @Override
        public void drawingFinished() {

        }

        @Override
        public void danmakuShown(BaseDanmaku danmaku) {

        }

        @Override
        public void danmakuFilter(BaseDanmaku danmaku) {
        }
    };

    public void setContainer(ViewGroup container, Context context) {
        this.container = container;
        this.context = context;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void addDanmaku(DanmakuBean danmakuBean) {
        SinkLog.i(tag, "addDanmaku danmakuBean: " + danmakuBean + " ready: " + ready);
        // ready is set even when createDanmakuView returned early on a null container, so no
        // further build is attempted until release() resets it.
        if (!ready) {
            createDanmakuView(container, context);
            ready = true;
        }
        // The danmaku is created from danmakuContext, so nothing is added until createDanmakuView
        // has created it.
        if (danmakuContext == null) {
            return;
        }
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (danmaku == null || danmakuView == null) {
            return;
        }
        // Items for another media URI are dropped; TextUtils.equals treats two null URIs as equal.
        if (!TextUtils.equals(uri, danmakuBean.uri)) {
            return;
        }
        // content is URL-encoded UTF-8; if decoding throws, the warning is logged and the item is
        // still added with its text unset by this method.
        try {
            danmaku.text = URLDecoder.decode(danmakuBean.content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            SinkLog.w(tag, e);
        } catch (IllegalArgumentException e) {
            SinkLog.w(tag, e);
        }
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = false;
        // Immediate items, or ones without a display time, are placed 200 ms ahead of the view
        // clock: at a current time of 10000 ms the item is set to 10200.
        long time = (danmakuBean.immShow || danmakuBean.displayTime == 0) ? (danmakuView.getCurrentTime() + 200) : danmakuBean.displayTime;
        danmaku.setTime(time);
        // A non-positive font size falls back to 25 scaled by display density, for example 50 at
        // density 2.
        danmaku.textSize = danmakuBean.fontSize > 0 ? danmakuBean.fontSize : (25 * (parser.getDisplayer().getDensity()));
        int textColor = 0;
        if (!TextUtils.isEmpty(danmakuBean.fontColor)) {
            try {
                textColor = Color.parseColor(danmakuBean.fontColor);
            } catch (Exception e) {
                SinkLog.w(tag, e);
            }
        }
        // A missing or unparsable color leaves textColor at 0, which falls back to white; a color
        // that parses to 0 also becomes white.
        danmaku.textColor = textColor != 0 ? textColor : Color.WHITE;
        danmaku.borderColor = 0;
        danmakuView.addDanmaku(danmaku);
    }

    public void updateProperty(DanmakuPropertyBean danmakuPropertyBean) {
        SinkLog.i(tag, "updateProperty " + danmakuPropertyBean);
        if (danmakuPropertyBean == null) {
            return;
        }
        if (!ready) {
            createDanmakuView(container, context);
            ready = true;
        }
        if (danmakuView == null) {
            return;
        }
        // swch false pauses and hides the view and returns before any setting changes; swch true
        // restarts a view that is not shown and then applies the settings.
        if (!danmakuView.isShown() && danmakuPropertyBean.swch) {
            resume();
            show();
        } else if (!danmakuPropertyBean.swch) {
            pause();
            hide();
            return;
        }
        // A non-positive line count keeps the previous maxLines, which persists for later calls.
        if (danmakuPropertyBean.lines > 0) {
            maxLines = danmakuPropertyBean.lines;
        }
        // The property speed is used as the scroll speed factor while the text scale stays at 1.2;
        // applySettings also clears the danmakus on screen.
        applySettings(maxLines, danmakuPropertyBean.speed, 1.2f, danmakuMargin);
    }

    public void hide() {
        if (danmakuView != null) {
            SinkLog.i(tag, "hide danmaku");
            danmakuView.hide();
        }
    }

    public void show() {
        if (danmakuView != null) {
            SinkLog.i(tag, "show danmaku");
            danmakuView.show();
        }
    }

    public void pause() {
        if (danmakuView != null) {
            SinkLog.i(tag, "pause danmaku");
            danmakuView.pause();
        }
    }

    public void resume() {
        // Unlike pause(), resume is skipped until a view has been built in the current ready
        // cycle.
        if (danmakuView != null && ready) {
            SinkLog.i(tag, "resume danmaku ready: " + ready);
            danmakuView.resume();
        }
    }

    public void seekTo(long ms) {
        if (danmakuView != null) {
            SinkLog.i(tag, "seekTo danmaku");
            danmakuView.seekTo(ms);
        }
    }

    /**
     * The view is released through AsyncManager and detached on the main thread; danmakuView is
     * cleared right away.
     */
    public void release() {
        SinkLog.i(tag, "release danmaku");
        // container and context are cleared together with ready, so setContainer must be called
        // again before the next lazy build can succeed.
        ready = false;
        this.container = null;
        this.context = null;
        if (danmakuView != null) {
            // The view is captured locally so the field can be nulled at once, making every later
            // call on this controller a no-op until a new view is built.
            final DanmakuView view = danmakuView;
            danmakuView = null;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        view.release();
                    } catch (Exception e) {
                        SinkLog.w(tag, e);
                    }
                    // Detaching from the parent touches the view hierarchy, so it is posted to the
                    // main looper and runs after view.release() has finished on the background
                    // task.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                    });
                }
            };

            AsyncManager.getInstance().exeRunnable(task, null);
        }
    }
}
