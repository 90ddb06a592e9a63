/*
 * Builds an on-screen diagnostics overlay in three equal-width columns: a device panel with
 * memory, thread, network and CPU figures, a transient lag banner, and cumulative lag counts.
 * startMonitor begins a once-per-second polling loop on the main-looper handler; each tick gathers
 * the text through AsyncManager and the result callback schedules the next tick. netLag and
 * decodeLag record a lag through LagBean, show a sized banner that the handler clears one second
 * later, and refresh the counts column. release removes pending messages and nulls the handler and
 * beans, and every entry point checks for null first, so calls after release do nothing.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.common.asyncmanager.AsyncCallableListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.monitor.bean.CpuBean;
import com.hpplay.sdk.sink.business.monitor.bean.LagBean;
import com.hpplay.sdk.sink.business.monitor.bean.NetBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Memory;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.WifiBean;

import java.util.concurrent.Callable;

public class MonitorView extends LinearLayout {
    private final String TAG = "MonitorView";
    private final String SPACE = "    ";
    /**
     * Delay in milliseconds between two device-panel refreshes.
     */
    private final long CHECK_INTERVAL = 1 * 1000;
    private NetBean mNetBean;
    TextView mCurrentWifiTxt;
    TextView mBadView;
    private TextView mAnalysisTxt;
    private LagBean mLagBean;
    private CpuBean mCpuBean;
    private Context mContext;
    /**
     * Message codes for the handler below: one drives the polling loop, the other blanks the lag
     * banner.
     */
    private final int WHAT_CHECK_DEVICE = 1;
    private final int WHAT_CLEAR_BAD_TIP = 2;

    /**
     * Handler bound to the main looper, so both message cases touch the views on the UI thread;
     * release sets it to null, which the checks below treat as stopped.
     */
    LBHandler mHandler = new LBHandler(Looper.getMainLooper(), "MonitorView", new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_CHECK_DEVICE:
                    // Stops the loop if release has run, because no further tick is scheduled from
                    // this path.
                    if (mCurrentWifiTxt == null || mHandler == null) {
                        return false;
                    }
                    // The gathering happens inside the callable, and the listener only writes the
                    // text and schedules the next tick, so a refresh is re-armed only after a
                    // result has come back.
                    AsyncManager.getInstance().exeCallableOnMainCallback("devInf", new Callable() {
                        @Override
                        public Object call() throws Exception {
                            // Network text is built once and cached in mNetInfo, so later ticks
                            // reuse it and only memory, threads and CPU are refreshed each second.
                            if (TextUtils.isEmpty(mNetInfo)) {
                                mNetInfo = getNetInfo();
                            }
                            // Sections are joined with blank lines in a fixed order: memory,
                            // threads, network, CPU.
                            return getMemoryInfo() + "\n\n" + getThreadInfo()+"\n\n"+mNetInfo+"\n\n"+getCpuInfo();
                        }
                    }, new AsyncCallableListener() {
                        @Override
                        public void onCallResult(int s, Object value) {
                            // Re-checked here because release may run between posting the task and
                            // receiving its result; returning also ends the polling loop.
                            if (mCurrentWifiTxt == null || mHandler == null) {
                                return;
                            }
                            mCurrentWifiTxt.setText(value.toString());
                            // Re-arms the loop; each tick schedules exactly one successor, so
                            // repeated startMonitor calls would run parallel loops.
                            mHandler.sendEmptyMessageDelayed(WHAT_CHECK_DEVICE, CHECK_INTERVAL);
                        }
                    });
                    break;
                // Posted by tipLag one second after a banner is shown; tipLag removes any earlier
                // pending clear, so only the latest banner's timer fires.
                case WHAT_CLEAR_BAD_TIP:
                    if (mBadView != null) {
                        mBadView.setText("");
                    }
                    break;
            }
            return false;
        }
    });

    public MonitorView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Creates the three columns; each has width 0 and weight 1, so they split the row into equal
     * thirds.
     */
    private void initView() {
        setOrientation(HORIZONTAL);

        mCurrentWifiTxt = new TextView(mContext);
        mCurrentWifiTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mCurrentWifiTxt.setTextColor(Color.RED);
        mCurrentWifiTxt.setBackgroundColor(Color.TRANSPARENT);
        int padding = Utils.getRelativeWidth(20);
        mCurrentWifiTxt.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams wifiLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        wifiLp.weight = 1;
        addView(mCurrentWifiTxt, wifiLp);

        mBadView = new TextView(mContext);
        mBadView.setGravity(Gravity.CENTER);
        mBadView.setTextColor(Color.RED);
        mBadView.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams badLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        badLp.weight = 1;
        addView(mBadView, badLp);

        mAnalysisTxt = new TextView(mContext);
        mAnalysisTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mAnalysisTxt.setTextColor(Color.RED);
        mAnalysisTxt.setGravity(Gravity.RIGHT);
        mAnalysisTxt.setBackgroundColor(Color.TRANSPARENT);
        mAnalysisTxt.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams analyzeLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        analyzeLp.weight = 1;
        // Pushes the lag-count column down from the top edge by a width-relative amount, while the
        // other two columns start at the top.
        analyzeLp.topMargin = Utils.getRelativeWidth(100);
        addView(mAnalysisTxt, analyzeLp);

        // CPU name and core count are read once here; getCpuInfo only calls update and queries the
        // usage rate on each tick.
        mNetBean = new NetBean(mContext);
        mLagBean = new LagBean();
        mCpuBean = new CpuBean();
        mCpuBean.cpuName = Session.getInstance().getAVCName();
        mCpuBean.cpuCount = Session.getInstance().getNumCores();
    }

    /**
     * Only schedules the first tick after CHECK_INTERVAL; the handler case keeps the loop going
     * from then on.
     */
    public void startMonitor() {
        if (mHandler == null) {
            return;
        }
        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_DEVICE, CHECK_INTERVAL);
    }

    /**
     * Returns an empty string after release. When CpuUtils reports a rate of 0 or less, the usage
     * part is omitted, so a rate of 0.0 prints only the core count, for example "4核".
     */
    public String getCpuInfo() {
        if (mCpuBean == null) {
            return "";
        }
        mCpuBean.update(mContext);
        StringBuilder builder = new StringBuilder();
        builder.append("CPU:\n");
        double usage = CpuUtils.getCpuRate();
        if (usage > 0) {
            builder.append("已使用:"+usage+"%" + SPACE + mCpuBean.cpuCount+"核");
        }else {
            builder.append(mCpuBean.cpuCount+"核");
        }
        builder.append("\n" + mCpuBean.cpuName);
        builder.append("\n");
        return builder.toString();
    }

    /**
     * Memory.update refreshes the static fields before they are read; each figure is divided by
     * 1024 twice, so 268435456 prints as 256.0.
     */
    public String getMemoryInfo() {
        ActivityManager activityManager =
                (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        Memory.update(mContext);

        return "内存：\n" +
                "APP已申请：" + Memory.processAllocMemory / 1024f / 1024f +
                "\nAPP未使用：" + Memory.processFreeMemory / 1024f / 1024f +
                "\nAPP最大可用：" + Memory.processMaxMemory / 1024f / 1024f +
                "\n设备内存:" + Memory.RAM / 1024f / 1024f +
                "\n设备可用内存:" + Memory.freeRAM / 1024f / 1024f;
    }

    /**
     * Shows the thread count from MonitorUtil and the AsyncManager task count, separated by a
     * slash.
     */
    public String getThreadInfo() {
        return "线程：" + MonitorUtil.getThreadCount() + "/" +
                AsyncManager.getInstance().getTaskSize();
    }
    /**
     * Cached network text filled on the first polling tick; it is never reset here, so the panel
     * keeps the first reading.
     */
    String mNetInfo;
    /**
     * First line is the network name; if a connected Wi-Fi entry exists, the band, signal level
     * and channel follow with NetBean's descriptions. Each scanned network is then added as its
     * own block.
     */
    public String getNetInfo() {
        if (mNetBean == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        String netName = NetworkUtils.getNetWorkName(mContext);
        builder.append("当前网络：" + netName);
        int netType = mNetBean.netType;
        if (mNetBean.connectWifiBean != null) {
            builder.append(SPACE);
            // 1: 2.4G band, 2: 5G band
            switch (netType) {
                case 1:
                    builder.append("2.4G");
                    break;
                case 2:
                    builder.append("5G");
                    break;
            }
            builder.append("\n");
            builder.append("信号强度：");
            builder.append(mNetBean.connectWifiBean.level);
            builder.append(SPACE);
            builder.append(mNetBean.getLevelDes(mNetBean.connectWifiBean.level));
            builder.append(SPACE);
            builder.append("信道：");
            builder.append(mNetBean.connectWifiBean.channel);
            builder.append(SPACE);
            builder.append(mNetBean.getChannelDes(mNetBean.connectWifiBean.channel));
        }
        builder.append("\n\n");
        // With no scan list the result ends after the connected-network section and its blank
        // line.
        if (mNetBean.wifiBeans == null) {
            return builder.toString();
        }
        for (WifiBean bean : mNetBean.wifiBeans) {
            builder.append(bean.wifiSSID);
            builder.append("\n");
            builder.append("信号强度：");
            builder.append(bean.level);
            builder.append(SPACE);
            builder.append(mNetBean.getLevelDes(bean.level));
            builder.append(SPACE);
            builder.append("信道：");
            builder.append(bean.channel);
            builder.append(SPACE);
            builder.append(mNetBean.getChannelDes(bean.channel));
            builder.append("\n\n");
        }
        return builder.toString();
    }


    /**
     * Rebuilds the whole counts column from LagBean's totals on every lag, grouped into network
     * and decode counts with four severity levels each.
     */
    private void analysisLag() {
        if (mLagBean == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("共检测到卡顿" + mLagBean.getLagCount() + "次").append("\n");
        builder.append("\n");
        builder.append("网络卡顿" + mLagBean.getNetLagCount() + "次").append("\n");
        builder.append("微卡    " + mLagBean.getWeakNetLagCount() + "次").append("\n");
        builder.append("卡        " + mLagBean.getNormalNetLagCount() + "次").append("\n");
        builder.append("极卡    " + mLagBean.getBadNetLagCount() + "次").append("\n");
        builder.append("卡爆了" + mLagBean.getWorstNetLagCount() + "次").append("\n");
        builder.append("\n");
        builder.append("解码卡顿" + mLagBean.getDecodeLagCount() + "次").append("\n");
        builder.append("微卡    " + mLagBean.getWeakDecodeLagCount() + "次").append("\n");
        builder.append("卡        " + mLagBean.getNormalDecodeLagCount() + "次").append("\n");
        builder.append("极卡    " + mLagBean.getBadDecodeLagCount() + "次").append("\n");
        builder.append("卡爆了 " + mLagBean.getWorstDecodeLagCount() + "次").append("\n");
        if (mAnalysisTxt != null) {
            mAnalysisTxt.setText(builder.toString());
        }
    }

    /**
     * LagBean classifies the delay into a level; network lags are drawn in red to tell them apart
     * from decode lags.
     */
    public void netLag(int time) {
        if (mLagBean == null) {
            return;
        }
        int level = mLagBean.netLag(time);
        mBadView.setTextColor(Color.RED);
        tipLag(level, time);
    }

    /**
     * Same flow as netLag, but the lag is recorded in LagBean's decode counts and the banner is
     * drawn in green.
     */
    public void decodeLag(int time) {
        if (mLagBean == null) {
            return;
        }
        int level = mLagBean.decodeLag(time);
        mBadView.setTextColor(Color.GREEN);
        tipLag(level, time);
    }

    /**
     * Maps level 1 to 4 onto a growing text size and label: 1 uses width 30, 2 uses 40, 3 uses 50
     * and 4 uses 70. Any other level keeps the default size of 30 with an empty label, so only the
     * delay is shown.
     */
    public void tipLag(int level, int time) {
        if (mHandler == null) {
            return;
        }
        // Cancels the previous clear so a banner shown 0.8 s after another stays up for a full
        // second of its own.
        mHandler.removeMessages(WHAT_CLEAR_BAD_TIP);
        int textSize = Utils.getRelativeWidth(30);
        String tip = "";
        // lag level 1..4, from mild to worst
        switch (level) {
            case 1:
                textSize = Utils.getRelativeWidth(30);
                tip = "微卡";
                break;
            case 2:
                textSize = Utils.getRelativeWidth(40);
                tip = "卡";
                break;
            case 3:
                textSize = Utils.getRelativeWidth(50);
                tip = "极卡";
                break;
            case 4:
                textSize = Utils.getRelativeWidth(70);
                tip = "卡爆了";
                break;
        }
        // Sizes are pixel values derived from screen width, so they are applied in pixel units
        // rather than sp.
        mBadView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBadView.setText(tip + "   延时:" + time);
        // Banner clears one second after the latest lag; the counts column is refreshed right
        // after and keeps its text.
        mHandler.sendEmptyMessageDelayed(WHAT_CLEAR_BAD_TIP, 1 * 1000);
        analysisLag();
    }

    /**
     * Stops both message types before nulling the handler, so no queued tick or clear runs
     * afterwards; the views keep their current text.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_CHECK_DEVICE);
            mHandler.removeMessages(WHAT_CLEAR_BAD_TIP);
            mHandler = null;
        }
        if (mLagBean != null) {
            mLagBean = null;
        }
        if (mNetBean != null) {
            mNetBean = null;
        }
        if (mCpuBean != null) {
            mCpuBean = null;
        }
    }
}
