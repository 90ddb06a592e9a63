/*
 * Shows a single-line scrolling text banner over a root view, configured from a JSON setting held
 * in PreferenceStore. init must supply the root view before refreshScrollTextView, which removes
 * any earlier banner, parses the stored setting and, when it has content, adds a freshly built
 * layout. The setting's showType then decides visibility: hidden, shown until a delayed runnable
 * hides it, or shown with no timeout.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.feature.ScrollTextSetting;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.util.Utils;

public class ScrollTextManager {
    private static final String TAG = "ScrollTextManager";
    private Context mContext;
    private RelativeLayout mScrollViewLayout;
    private AutoScrollTextView mScrollTextView;
    private ScrollTextSetting mScrollTextSetting;
    private ViewGroup mRootView;
    private WindowManager windowManager;

    private final int WHAT_HIDE_VIEW = 1;
    /**
     * Posted on the text view for timed display; it is removed on refresh and before each repost,
     * so only the latest delay counts.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            hideScrollView();
        }
    };

    public ScrollTextManager(Context context, WindowManager windowManager) {
        this.mContext = context;
        this.windowManager = windowManager;
    }

    public void init(ViewGroup rootView) {
        this.mRootView = rootView;
    }

    /**
     * 更新屏幕滚动展示
     */
    public void refreshScrollTextView() {
        // Without a root view from init nothing is built.
        if (mRootView == null) return;
        // Tear-down runs before the setting is read, so an empty or content-less setting leaves no
        // banner at all rather than the old one.
        if (mScrollViewLayout != null) {
            mScrollViewLayout.removeAllViews();
            mRootView.removeView(mScrollViewLayout);
            // Nulling both fields makes createView build new views instead of reusing the removed
            // ones.
            mScrollViewLayout = null;
            if (mScrollTextView != null) {
                mScrollTextView.removeCallbacks(mRunnable);
                mScrollTextView = null;
            }
        }
        String scrollTextObjJson = PreferenceStore.getScrollTextObjJson();
        if (TextUtils.isEmpty(scrollTextObjJson)) {
            return;
        }
        mScrollTextSetting = ScrollTextSetting.formJson(scrollTextObjJson);
        if (TextUtils.isEmpty(mScrollTextSetting.contentText)) return;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRootView.addView(createView(), layoutParams);
    }

    /**
     * 创建滚动布局
     */
    public RelativeLayout createView() {
        // mScrollTextSetting must already be set, by refreshScrollTextView or
        // initDefultScrollTextSetting, since every style value is read from it.
        if (mScrollViewLayout == null) {
            mScrollViewLayout = new RelativeLayout(mContext);
        }
        if (mScrollTextView == null) {
            mScrollTextView = new AutoScrollTextView(mContext);
        }
        mScrollTextView.setText(mScrollTextSetting.contentText);
        mScrollTextView.setColor(mScrollTextSetting.textColor);
        mScrollTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScrollTextSetting.textSize);
        mScrollTextView.setBackgroundColor(mScrollTextSetting.bgColor);
        mScrollTextView.setRollingSpeed(Float.valueOf(mScrollTextSetting.rollingSpeed));
        mScrollTextView.setSingleLine(true);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // showPosition 1 pins the text to the top; any other value pins it to the bottom.
        if (mScrollTextSetting.showPosition == 1)
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        else
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // These paddings are raw pixels, while the minimum width is scaled through
        // Utils.getRelativeWidth.
        mScrollTextView.setPadding(20, 20, 20, 20);
        mScrollViewLayout.setPadding(20, 20, 20, 20);
        mScrollTextView.setMinWidth(Utils.getRelativeWidth(130));
        mScrollTextView.init(windowManager);
        mScrollViewLayout.addView(mScrollTextView, layoutParams);
        setPinCodeShowType(mScrollTextSetting.showType, mScrollTextSetting.showTime);
        return mScrollViewLayout;
    }

    /**
     * 设置PinCode显示类型
     *
     * @param type 0:隐藏；1:设置展示多少毫秒；2:一直展示
     * @param time 毫秒
     */
    public void setPinCodeShowType(int type, long time) {
        // Values other than 0, 1 and 2 match no case, leaving visibility and the stored type
        // unchanged.
        switch (type) {
            case 0:// 隐藏
                mScrollTextSetting.showType = 0;
                hideScrollView();
                break;
            case 1:// 设置展示多少毫秒
                setScrollViewShowTime(time);
                break;
            case 2:// 一直展示
                mScrollTextSetting.showType = 2;
                showScrollView();
                break;
        }
    }

    public void setScrollViewShowTime(long time) {
        mScrollTextSetting.showType = 1;
        mScrollTextSetting.showTime = time;
        showScrollView();
    }

    public void showScrollView() {
        if (mScrollTextView != null) {
            mScrollTextView.setVisibility(View.VISIBLE);
            if (mScrollTextSetting.showType == 1) {
                // Example: showType 1 with showTime 5000 shows the text and hides it 5 seconds
                // later; a second call within that time cancels the first delay and starts a new
                // 5-second one.
                mScrollTextView.removeCallbacks(mRunnable);
                mScrollTextView.postDelayed(mRunnable, mScrollTextSetting.showTime);
            }
        }
    }

    public void hideScrollView() {
        if (mScrollTextView != null) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            mScrollTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the stored setting when one exists, also assigning it to mScrollTextSetting;
     * otherwise returns hard-coded defaults without touching mScrollTextSetting, with showType 0
     * so the banner starts hidden.
     */
    private ScrollTextSetting initDefultScrollTextSetting() {
        ScrollTextSetting scrollTextSetting = new ScrollTextSetting();
        String jsonString = PreferenceStore.getScrollTextObjJson();
        if (!TextUtils.isEmpty(jsonString)) {
            mScrollTextSetting = ScrollTextSetting.formJson(jsonString);
            scrollTextSetting = mScrollTextSetting;
        } else {
            scrollTextSetting.textColor = Color.parseColor("#ffffff");
            scrollTextSetting.textSize = 24;
            scrollTextSetting.bgColor = Color.parseColor("#4a999999");
            scrollTextSetting.rollingSpeed = 3;
            scrollTextSetting.showPosition = 1;// 0:下 1:上
            scrollTextSetting.showType = 0; //0:隐藏  1:显示N毫秒
            scrollTextSetting.showTime = 10000L;
        }
        return scrollTextSetting;
    }

}
