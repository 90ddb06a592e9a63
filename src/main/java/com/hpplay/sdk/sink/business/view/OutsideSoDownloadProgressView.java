/*
 * A full-screen dimmed overlay that reports a download's progress in a rounded panel near the
 * bottom, with a bar, a percentage and a status line. initView builds the layout and installs
 * mOutSideSoDownloadListener in Session, and the downloader pushes byte counts and the final
 * result through it. Each update is posted to the bar so the widgets change on the UI thread.
 * Three seconds after any result, release finishes the hosting Activity and clears the Session
 * listener; isReleased turns repeated calls into a logged no-op.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.api.IOutSideSoDownloadListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class OutsideSoDownloadProgressView extends RelativeLayout {
    private static final String TAG = "OutsideSoDownloadProgressView";
    ProgressView mProgressBar;
    TextView mProgressText;
    TextView mResText;
    /**
     * Factor that enlarges the panel's size arguments and the text sizes.
     */
    private double scale = 1.2d;
    /**
     * volatile, so a release seen on one thread stops later calls on another.
     */
    private volatile boolean isReleased = false;
    private Context mContext;

    public OutsideSoDownloadProgressView(Context context) {
        super(context);
        mContext = context;
        initView(context);
    }

    public void initView(Context context) {
        // Cleared here, so a view built again with initView can be released again.
        isReleased = false;
        setBackgroundColor(Color.parseColor("#80000000"));
        //窗口区域
        RelativeLayout layout = new RelativeLayout(context);
        // Example of the scaling: relative width 14 is multiplied by 1.2, and 2 times 1.2 = 2.4 is
        // truncated to 2.
        Utils.setBackgroundDrawable(layout, DrawableUtils.getBgDrawable((int) (Utils.getRelativeWidth(14) * scale), Color.parseColor("#ccffffff"), (int) (2d * scale), Color.parseColor("#1a000000")));
        layout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        frameParams.addRule(ALIGN_PARENT_BOTTOM);
        frameParams.addRule(CENTER_HORIZONTAL);
        frameParams.bottomMargin = Utils.getRelativeWidth(116);
        addView(layout, frameParams);

        // 缓冲区域
        LinearLayout bufferL = new LinearLayout(context);
        RelativeLayout.LayoutParams bufferLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bufferLParams.leftMargin = Utils.getRelativeWidth(81);
        bufferLParams.rightMargin = Utils.getRelativeWidth(81);
        bufferLParams.topMargin = Utils.getRelativeWidth(27);
        // The generated id lets the status text be placed BELOW this row.
        bufferL.setId(Utils.generateViewId());
        bufferL.setOrientation(LinearLayout.HORIZONTAL);
        bufferL.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(bufferL, bufferLParams);

        // 缓冲进度条
        mProgressBar = new ProgressView(context);
        mProgressBar.setFocusable(false);
        mProgressBar.setFocusableInTouchMode(false);
        mProgressBar.setBackgroundColor(Color.parseColor("#C2C6CC"));
        mProgressBar.setProgressColor(Color.parseColor("#1A82FF"));
        // A maximum of 100 matches the whole-number percentages that onDownloadUpdate passes in.
        mProgressBar.setMax(100);
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(580), Utils.getRelativeWidth(60));
        bufferL.addView(mProgressBar, barParams);

        //进度条 百分比文字
        mProgressText = new TextView(context);
        mProgressText.setText("0%");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        barParams.leftMargin = Utils.getRelativeWidth(20);
        mProgressText.setTextColor(Color.parseColor("#272A2E"));
        mProgressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22 * scale));
        bufferL.addView(mProgressText, params);

        //进度条 显示缓冲文字
        mResText = new TextView(context);
        mResText.setText(Resource.getString("plugin_download_start"));
        mResText.setTextColor(Color.parseColor("#272A2E"));
        mResText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22 * scale));
        RelativeLayout.LayoutParams bp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bp.addRule(CENTER_HORIZONTAL);
        bp.addRule(BELOW, bufferL.getId());
        bp.topMargin = Utils.getRelativeWidth(2);
        bp.bottomMargin = Utils.getRelativeWidth(20);
        layout.addView(mResText, bp);
        // Registering here ties progress delivery to this view; release clears the same Session
        // field.
        Session.getInstance().mIOutSideSoDownloadListener = mOutSideSoDownloadListener;
    }

    /**
     * Lets callers replace the status line, which starts as the plugin_download_start string.
     */
    public void setTipText(String res) {
        if (mResText != null) {
            mResText.setText(res);
        }
    }

    public void release() {
        if (isReleased) {
            SinkLog.w(TAG, "release,ignore");
            return;
        }
        SinkLog.i(TAG, "release");
        // Set before finishing, so the delayed release and any later call only log a warning.
        isReleased = true;
        if (mContext != null) {
            // The constructor's context is cast to Activity, and finishing it closes the screen
            // that hosts the overlay.
            Activity activity = ((Activity) mContext);
            activity.finish();
        }
        Session.getInstance().mIOutSideSoDownloadListener = null;
    }

    private final IOutSideSoDownloadListener mOutSideSoDownloadListener = new IOutSideSoDownloadListener() {
        @Override
        public void onDownloadUpdate(long loadBytesSize, long totalBytesSize) {
            // A zero total is skipped, which avoids dividing by zero. Example: 512 of 2048 bytes
            // gives 51200 / 2048 = 25, shown as 25%; the product is taken as a long before
            // dividing.
            if (totalBytesSize != 0) {
                final int percent = (int) ((loadBytesSize * 100) / totalBytesSize);
                // Callbacks can arrive on the downloader's thread, so the widgets are updated
                // through the bar's queue.
                mProgressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setProgress(percent);
                        mProgressText.setText(percent + "%");
                    }
                });
            }
        }

        @Override
        public void onDownloadResult(final int result, int errorCode, final String msg) {
            SinkLog.i(TAG, "onDownloadResult,result: " + result + " errorCode: " + errorCode);
            mProgressBar.post(new Runnable() {
                @Override
                public void run() {
                    // result 1 means the download succeeded
                    if (result == 1) {
                        mProgressBar.setProgress(100);
                        mProgressText.setText("100%");

                    }
                    // An empty message keeps the previous status text.
                    if (!TextUtils.isEmpty(msg)) {
                        mResText.setText(msg);
                    }
                }
            });
            // This runs whatever the result, so a failure also closes the overlay after three
            // seconds.
            mProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            }, 3000);
        }
    };
}
