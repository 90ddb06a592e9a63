/*
 * Shows a QR-code ad over the player. showAD reports load and builds a layout placed according to
 * the bean, and the code bitmap for clickUrl is generated through AsyncManager. Only when that
 * bitmap arrives is the layout attached and the start reported, and unless the bean is persistent
 * a delayed runnable ends the ad after durationMill. The start time, the two end flags and the
 * pending runnable are shared by makeStart, makeEnd and release, so that the end is reported once,
 * with the seconds shown. There are three layouts: a wide title strip on a background, a plain
 * box, and a tall background image.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common.asyncmanager.AsyncCallableListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.concurrent.Callable;

public class QRADController extends BaseADController {
    private final String TAG = "AD_QRADController";
    /**
     * Generated code image; it is recycled and cleared in release.
     */
    Bitmap mQRBitmap;
    ImageView mQRView;
    TextView mTitleView;
    private Context mContext;
    /**
     * Set when the ad starts showing and reset to -1 once the end is reported.
     */
    private long mADStartTime = -1;
    /**
     * True once showAD has run, so release reports an end only for an ad that was actually shown.
     */
    private boolean isNeedReportEnd = false;
    /**
     * Guards makeEnd so that the duration timer, an error and release together still produce a
     * single onADEnd.
     */
    private boolean isReportEnd = false;
    /**
     * Default margins from the parent edges; init replaces them with 40/30/40/30 relative width
     * for linkQrType 1, and setMargin lets callers change them before showAD.
     */
    private int mLeftMargin = Utils.getRelativeWidth(66);
    private int mRightMargin = Utils.getRelativeWidth(66);
    private int mTopMargin = Utils.getRelativeWidth(66);
    private int mBottomMargin = Utils.getRelativeWidth(146);

    public QRADController(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void showAD() {
        super.showAD();
        SinkLog.i(TAG, "showAD ");
        // Both flags are reset on each show, so a controller shown again can report a new end.
        isNeedReportEnd = true;
        isReportEnd = false;
        if (mADCallback != null) {
            mADCallback.onADLoad(this);
        }
        // The layout is built after onADLoad; the start is reported later, once the code bitmap is
        // ready.
        init();
    }

    public void setMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        mLeftMargin = leftMargin;
        mTopMargin = topMargin;
        mRightMargin = rightMargin;
        mBottomMargin = bottomMargin;
    }

    private void init() {
        if (mEffectiveBean != null) {
            final LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // Placement of the whole box inside this RelativeLayout; it is prepared now but used
            // only when the bitmap arrives.
            final LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (mEffectiveBean.linkQrType == 1) {
                setMargin(Utils.getRelativeWidth(40), Utils.getRelativeWidth(30), Utils.getRelativeWidth(40), Utils.getRelativeWidth(30));
            }
            // Positions follow a 3x3 grid read row by row: 2 top center, 3 top right, 4 left
            // middle, 5 center, 6 right middle, 7 bottom left, 8 bottom center, 9 bottom right,
            // with 1 and any other value falling to top left. Only the margins of the edges
            // touched are applied.
            switch (mEffectiveBean.subADPosition) {
                case 2:
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.topMargin = mTopMargin;
                    break;
                case 3:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.rightMargin = mRightMargin;
                    layoutParams.topMargin = mTopMargin;
                    break;
                case 4:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.leftMargin = mLeftMargin;
                    break;
                case 5:
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    break;
                case 6:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    layoutParams.rightMargin = mRightMargin;
                    break;
                case 7:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.leftMargin = mLeftMargin;
                    layoutParams.bottomMargin = mBottomMargin;
                    break;
                case 8:
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.bottomMargin = mBottomMargin;
                    break;
                case 9:
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutParams.rightMargin = mRightMargin;
                    layoutParams.bottomMargin = mBottomMargin;
                    break;
                default://左上
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    layoutParams.leftMargin = mLeftMargin;
                    layoutParams.topMargin = mTopMargin;
                    break;
            }

            // linkQrType 1 takes precedence; otherwise an empty sourceUrl means there is no
            // background image, so the plain box is used.
            if (mEffectiveBean.linkQrType == 1) {
                createBgTitleQRView(linearLayout);
            } else if (TextUtils.isEmpty(mEffectiveBean.sourceUrl)) {
                createSimpleQRView(linearLayout);
            } else {
                createBgQRView(linearLayout);
            }
            Callable qrCallable = new Callable() {
                @Override
                public Object call() throws Exception {
                    // The code is encoded inside the callable, so the work is handed to
                    // AsyncManager rather than done in init.
                    return DrawableUtils.createQRCode(mEffectiveBean.clickUrl, 150, 7);
                }
            };

            AsyncManager.getInstance().exeCallableOnMainCallback("qrAd", qrCallable, new AsyncCallableListener() {
                @Override
                public void onCallResult(int code, Object result) {
                    // A null result means no code was made; the ad then reports an error and an
                    // end of -1 seconds, since no start was recorded.
                    if ((result != null)) {
                        mQRBitmap = (Bitmap) result;
                        mQRView.setImageBitmap(mQRBitmap);
                        // The layout is attached only here, so nothing appears on screen until the
                        // code is ready.
                        addView(linearLayout, layoutParams);
                        makeStart();
                        if (!mEffectiveBean.persistent) {
                            // Non-persistent ads end themselves after durationMill, e.g. 15000
                            // gives an end of about 15 seconds; release removes this runnable if
                            // it is still pending.
                            postDelayed(mShowDurationRunnable, mEffectiveBean.durationMill);
                        }
                    } else {
                        makeError();
                    }

                }
            });
        }
    }

    /**
     * Timer target for the display duration; it goes through makeEnd, so it cannot repeat an end
     * that was already sent.
     */
    Runnable mShowDurationRunnable = new Runnable() {
        @Override
        public void run() {
            makeEnd();
        }
    };

    /**
     * 此种类型没有背景图片
     */
    private void createSimpleQRView(LinearLayout rootView) {
        // Plain box: a padded, rounded background that holds the code and an optional title.
        int padding = Utils.getRelativeWidth(22);
        rootView.setPadding(padding, padding, padding, padding);
        Utils.setBackgroundDrawable(rootView, DrawableUtils.getBgDrawable(Utils.getRelativeWidth(10), Color.parseColor("#80464646")));

        // A title is made only for txtPosition 2 (above the code) or 8 (below it); with other
        // values the code is shown alone.
        if (!TextUtils.isEmpty(mEffectiveBean.txt) && (mEffectiveBean.txtPosition == 2 || mEffectiveBean.txtPosition == 8)) {
            mTitleView = new TextView(mContext);
            mTitleView.setText(mEffectiveBean.txt);
            mTitleView.setTextColor(Color.parseColor("#ffffff"));
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(20));
            mTitleView.setIncludeFontPadding(false);
        }
        mQRView = new ImageView(mContext);
        mQRView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The code is a 190 relative-width square in every branch, with a gap of 7 to the title on
        // whichever side the title sits.
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(190), Utils.getRelativeWidth(190));
        if (mTitleView != null) {
            rootView.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (mEffectiveBean.txtPosition == 2) {
                rootView.addView(mTitleView, titleLp);
                qrParams.topMargin = Utils.getRelativeWidth(7);
                rootView.addView(mQRView, qrParams);
            } else if (mEffectiveBean.txtPosition == 8) {
                rootView.addView(mQRView, qrParams);
                titleLp.topMargin = Utils.getRelativeWidth(7);
                rootView.addView(mTitleView, titleLp);
            }
        } else {
            rootView.addView(mQRView, qrParams);
        }
    }

    /**
     * 此种类型背景是多出来的
     */
    private void createBgQRView(LinearLayout rootView) {
        SinkLog.i(TAG, "createBgQRView");
        RelativeLayout bgLayout = new RelativeLayout(mContext);
        // The 244 by 330 box is filled by the background image, with the 156 code square pinned 17
        // above its bottom center.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(244), Utils.getRelativeWidth(330));
        rootView.addView(bgLayout, layoutParams);
        ImageView bgView = new ImageView(mContext);
        bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams bgLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgLayout.addView(bgView, bgLayoutParams);
        mQRView = new ImageView(mContext);
        LayoutParams qrParams = new LayoutParams(Utils.getRelativeWidth(156), Utils.getRelativeWidth(156));
        qrParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        qrParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        qrParams.bottomMargin = Utils.getRelativeWidth(17);
        bgLayout.addView(mQRView, qrParams);
        // The code stays hidden until the background load finishes, on success or failure, so it
        // does not show on an empty frame.
        mQRView.setVisibility(INVISIBLE);

        ImageProxy.with(mContext).load(mEffectiveBean.sourceUrl).fit().centerInside().into(bgView, new Callback() {
            @Override
            public void onSuccess() {
                mQRView.setVisibility(VISIBLE);
            }

            @Override
            public void onError() {
                mQRView.setVisibility(VISIBLE);
            }
        });
    }

    private void createBgTitleQRView(LinearLayout rootView) {
        SinkLog.i(TAG, "createBgTitleQRView");
        RelativeLayout bgLayout = new RelativeLayout(mContext);
        // Wide 585 by 226 strip: the background image fills it, the code square sits at the left
        // middle, and the title starts 226 from the left, near the bottom.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(585), Utils.getRelativeWidth(226));
        rootView.addView(bgLayout, layoutParams);
        ImageView bgView = new ImageView(mContext);
        bgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams bgLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bgLayout.addView(bgView, bgLayoutParams);

        String text = "";
        if (mEffectiveBean != null && !TextUtils.isEmpty(mEffectiveBean.txt)) {
            text = mEffectiveBean.txt;
            // The title is cut to 13 characters, e.g. a 20-character txt keeps its first 13.
            if (text.length() > 13) {
                text = text.substring(0, 13);
            }
            mTitleView = new TextView(mContext);
            mTitleView.setText(text);
            mTitleView.setTextColor(Color.WHITE);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(26));
            mTitleView.setIncludeFontPadding(false);
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleParams.bottomMargin = Utils.getRelativeWidth(19);
            titleParams.leftMargin = Utils.getRelativeWidth(226);
            bgLayout.addView(mTitleView, titleParams);
            // Hidden along with the code until the background load ends, either way.
            mTitleView.setVisibility(INVISIBLE);
        }

        mQRView = new ImageView(mContext);
        LayoutParams qrParams = new LayoutParams(Utils.getRelativeWidth(188), Utils.getRelativeWidth(188));
        qrParams.addRule(RelativeLayout.CENTER_VERTICAL);
        qrParams.leftMargin = Utils.getRelativeWidth(20);
        bgLayout.addView(mQRView, qrParams);
        mQRView.setVisibility(INVISIBLE);

        String bgUrl = mEffectiveBean.sourceUrl;
        ImageProxy.with(mContext).load(bgUrl).fit().centerInside().into(bgView, new Callback() {
            @Override
            public void onSuccess() {
                mQRView.setVisibility(VISIBLE);
                if (mTitleView != null) {
                    mTitleView.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onError() {
                mQRView.setVisibility(VISIBLE);
                if (mTitleView != null) {
                    mTitleView.setVisibility(VISIBLE);
                }
            }
        });
    }

    final void makeStart() {
        SinkLog.i(TAG, "makeStart");
        // Start time that makeEnd uses to work out the seconds shown.
        mADStartTime = System.currentTimeMillis();
        if (mADCallback != null) {
            mADCallback.onADStart(this);
        }
    }

    final void makeError() {
        SinkLog.i(TAG, "makeError");
        if (mADCallback != null) {
            // The error code is passed on as given; makeEnd then closes the ad.
            mADCallback.onADError(this, "208011");
        }
        makeEnd();
    }

    final void makeEnd() {
        // isReportEnd is set only when a callback exists, so without one later calls keep passing
        // this guard and do nothing.
        if (isReportEnd) return;
        if (mADCallback != null) {
            SinkLog.i(TAG, "makeADEnd");
            isReportEnd = true;
            if (mADStartTime > 0) {
                long spent = System.currentTimeMillis() - mADStartTime;
                // Milliseconds are rounded to whole seconds, e.g. 2600 ms gives 3 and 2400 ms
                // gives 2.
                mADCallback.onADEnd(this, (int) (Math.round((double) spent / 1000)));
                mADStartTime = -1;
            } else {
                // -1 seconds marks an end with no recorded start, as after an error.
                mADCallback.onADEnd(this, -1);
            }
        }
    }

    @Override
    public int getADType() {
        return mEffectiveBean.adType;
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        // Ends a shown ad that has not already ended, e.g. a persistent one, before the bitmap is
        // recycled.
        if (isNeedReportEnd) {
            makeEnd();
        }
        if (mQRBitmap != null) {
            mQRBitmap.recycle();
            mQRBitmap = null;
        }
        // Drops a pending duration timer so it cannot fire after release.
        removeCallbacks(mShowDurationRunnable);
    }

    @Override
    public boolean canSkipAD() {
        return false;
    }
}
