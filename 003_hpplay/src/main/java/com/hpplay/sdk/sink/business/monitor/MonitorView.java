/*
 * A horizontal debug overlay that splits its width equally between three red text columns: CPU on
 * the left, a live stutter label in the centre and network or stutter totals on the right. The
 * view builds display strings for CPU, memory, thread and Wi-Fi state, and it reports stutter
 * events. Timing runs through a main-looper LBHandler whose MonitorMessageCallback handles message
 * 1 (refresh) and message 2 (clear the stutter label). release() drops the handler and the beans.
 * After that, the show methods and getCpuInfo/getNetworkInfo do nothing or return "", while the
 * memory and thread getters keep working.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.monitor.bean.CodecInfo;
import com.hpplay.sdk.sink.business.monitor.bean.NetBean;
import com.hpplay.sdk.sink.business.monitor.bean.StutterStats;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.NetworkUtils2;
import com.hpplay.sdk.sink.util.SendSourceMsgCallback;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.WifiBean;

/**
 * 描述：开发者调试界面
 */

public class MonitorView extends LinearLayout {

    private final String tag = "MonitorView";
    private final String indent = "    ";
    private Context context;

    /**
     * Delay before a refresh message is delivered; showStatus uses the same one-second value for
     * clearing the label.
     */
    private final long refreshIntervalMs = 1000;
    /**
     * The values of refreshMsg and clearMsg must match the case labels 1 and 2 in
     * MonitorMessageCallback.handleMessage, or the messages are silently ignored.
     */
    private final int refreshMsg = 1;
    private final int clearMsg = 2;
    LBHandler handler;

    private StutterStats stutterStats;
    private NetBean netBean;
    private CodecInfo codecInfo;

    TextView cpuText;
    private TextView netText;
    TextView stutterText;
    String statusText;

    public MonitorView(Context context) {
        super(context);
        // The handler is bound to the main looper, so the callback can touch the TextViews
        // directly.
        handler = new LBHandler(Looper.getMainLooper(), tag, new MonitorMessageCallback(this));
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.HORIZONTAL);
        {
            cpuText = new TextView(context);
            cpuText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            cpuText.setTextColor(0xffff0000);
            cpuText.setBackgroundColor(0x00000000);
            int relativePadding = Utils.getRelativeWidth(20);
            cpuText.setPadding(relativePadding, relativePadding, relativePadding, relativePadding);
            // A width of 0 with weight 1 on each child gives the three columns equal thirds of the
            // view's width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            this.addView(cpuText, layoutParams);
        }
        {
            stutterText = new TextView(context);
            stutterText.setGravity(Gravity.CENTER);
            stutterText.setTextColor(0xffff0000);
            stutterText.setBackgroundColor(0x00000000);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            this.addView(stutterText, layoutParams);
        }
        {
            netText = new TextView(context);
            netText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            netText.setTextColor(0xffff0000);
            netText.setGravity(Gravity.RIGHT);
            netText.setBackgroundColor(0x00000000);
            int relativePadding = Utils.getRelativeWidth(20);
            netText.setPadding(relativePadding, relativePadding, relativePadding, relativePadding);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            layoutParams.topMargin = Utils.getRelativeWidth(100);
            this.addView(netText, layoutParams);
        }
        // The Wi-Fi scan happens once, in the NetBean constructor, so the nearby list and
        // congestion counts stay a snapshot from construction time.
        netBean = new NetBean(context);
        stutterStats = new StutterStats();

        // The codec name and core count are read from Session once here; getCpuInfo reuses them on
        // every call.
        codecInfo = new CodecInfo();
        codecInfo.avcName = Session.getInstance().getAVCName();
        codecInfo.cpuCores = Session.getInstance().getNumCores();
    }


    /**
     * Each call queues exactly one delayed refresh and does not remove earlier ones, so two quick
     * calls deliver two refresh messages.
     */
    public void requestRefresh() {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(refreshMsg, refreshIntervalMs);
        }
    }

    /**
     * Returns "" once release() has nulled codecInfo; otherwise it refreshes codecInfo first.
     */
    public String getCpuInfo() {
        if (codecInfo != null) {
            codecInfo.refresh(context);
        } else {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("CPU:").append("\n");

        double cpuUsage = CpuUsageReader.read();
        // A reading of 0 or less is treated as unavailable and only the core count is shown; for
        // example, 12.5 with 8 cores gives "已使用:12.5%    8核".
        if (cpuUsage > 0) {
            builder.append("已使用:" + cpuUsage + "%" + indent + codecInfo.cpuCores + "核");
        } else {
            builder.append(codecInfo.cpuCores + "核");
        }
        builder.append("\n")
                .append(codecInfo.avcName)
                .append("\n");
        return builder.toString();
    }


    /**
     * Each figure is divided by 1024 twice, so 1048576 prints as 1.0.
     */
    public String getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        SendSourceMsgCallback.refreshMemory(context);
        return "内存：" + "\n"
                + "APP已申请：" + SendSourceMsgCallback.allocatedMemory / 1024f / 1024f + "\n"
                + "APP未使用：" + SendSourceMsgCallback.freeMemory / 1024f / 1024f + "\n"
                + "APP最大可用：" + SendSourceMsgCallback.maxMemory / 1024f / 1024f + "\n"
                + "设备内存:" + SendSourceMsgCallback.deviceMemory / 1024f / 1024f + "\n"
                + "设备可用内存:" + SendSourceMsgCallback.deviceAvailableMemory / 1024f / 1024f;
    }

    public String getThreadInfo() {
        // Format is live thread count, then "/", then AsyncManager's task count.
        return "线程：" + ThreadCounter.count() + "/" + AsyncManager.getInstance().getTaskSize();
    }

    public String getNetworkInfo() {
        if (netBean != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("当前网络：" + NetworkUtils2.getNetWorkName(context));
            if (netBean.connectedWifi != null) {
                int frequencyBand = netBean.frequencyBand;
                builder.append(indent);
                // Only bands 1 and 2 get a label; any other value leaves just the indent before
                // the line break.
                if (frequencyBand == 1) {
                    builder.append("2.4G");
                } else if (frequencyBand == 2) {
                    builder.append("5G");
                }
                builder.append("\n");
                builder.append("信号强度：");
                builder.append(netBean.connectedWifi.level);
                builder.append(indent);
                // Quality and congestion come from NetBean's RSSI thresholds and its per-channel
                // count over the whole scan.
                builder.append(netBean.getSignalQuality(netBean.connectedWifi.level));
                builder.append(indent);
                builder.append("信道：");
                builder.append(netBean.connectedWifi.channel);
                builder.append(indent);
                builder.append(netBean.getChannelCongestion(netBean.connectedWifi.channel));
            }
            builder.append("\n").append("\n");
            if (netBean.nearbyWifis != null) {
                // Nearby entries exclude the connected network; NetBean caps the list at four.
                for (WifiBean wifiBean : netBean.nearbyWifis) {
                    builder.append(wifiBean.wifiSSID);
                    builder.append("\n");
                    builder.append("信号强度：");
                    builder.append(wifiBean.level);
                    builder.append(indent);
                    builder.append(netBean.getSignalQuality(wifiBean.level));
                    builder.append(indent);
                    builder.append("信道：");
                    builder.append(wifiBean.channel);
                    builder.append(indent);
                    builder.append(netBean.getChannelCongestion(wifiBean.channel));
                    builder.append("\n").append("\n");
                }
            }
            return builder.toString();
        }
        return "";
    }

    /**
     * Writes the cumulative network and decode stutter counts into the right-hand column
     * (netText), replacing whatever network text it held.
     */
    private void updateStutterText() {
        if (stutterStats != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("共检测到卡顿" + stutterStats.getTotalCount() + "次").append("\n");
            builder.append("\n");
            builder.append("网络卡顿" + stutterStats.getNetworkStutterCount() + "次").append("\n");
            builder.append("微卡" + indent + stutterStats.getMicroCount() + "次").append("\n");
            builder.append("卡" + indent + indent + stutterStats.getNormalCount() + "次").append("\n");
            builder.append("极卡" + indent + stutterStats.getExtremeCount() + "次").append("\n");
            builder.append("卡爆了" + stutterStats.getBurstCount() + "次").append("\n");
            builder.append("\n");
            builder.append("解码卡顿" + stutterStats.getDecodeStutterCount() + "次").append("\n");
            builder.append("微卡" + indent + stutterStats.getDecodeMicroCount() + "次").append("\n");
            builder.append("卡" + indent + indent + stutterStats.getDecodeNormalCount() + "次").append("\n");
            builder.append("极卡" + indent + stutterStats.getDecodeExtremeCount() + "次").append("\n");
            builder.append("卡爆了 " + stutterStats.getDecodeBurstCount() + "次").append("\n");
            if (netText != null) {
                netText.setText(builder.toString());
            }
        }
    }

    /**
     * The level selects which stutter count to read, and it is also passed on as the delay shown
     * in the label; red marks stutter.
     */
    public void showStutterLevel(int level) {
        if (stutterStats != null) {
            int count = stutterStats.getStutterLevelCount(level);
            stutterText.setTextColor(0xffff0000);
            showStatus(count, level);
        }
    }

    /**
     * Same as showStutterLevel, but it reads the smooth count and paints the label green.
     */
    public void showSmoothLevel(int level) {
        if (stutterStats != null) {
            int count = stutterStats.getSmoothCount(level);
            stutterText.setTextColor(0xff00ff00);
            showStatus(count, level);
        }
    }

    /**
     * The count selects the label and its pixel size: 1 to 4 map to 30, 40, 50 and 70 relative
     * units. Any other count shows an empty label at size 30 followed by the delay. For example,
     * count 3 with delay 250 gives "极卡   延时:250".
     */
    public void showStatus(int count, int delay) {
        if (handler != null) {
            // Cancelling a pending clear keeps an earlier event's timer from blanking this new
            // label before its full second is up.
            handler.removeMessages(clearMsg);
            String sign = "";
            int viewHeight = Utils.getRelativeWidth(30);
            switch (count) {
                case 1:
                    sign = "微卡";
                    viewHeight = Utils.getRelativeWidth(30);
                    break;
                case 2:
                    sign = "卡";
                    viewHeight = Utils.getRelativeWidth(40);
                    break;
                case 3:
                    sign = "极卡";
                    viewHeight = Utils.getRelativeWidth(50);
                    break;
                case 4:
                    sign = "卡爆了";
                    viewHeight = Utils.getRelativeWidth(70);
                    break;
            }
            stutterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewHeight);
            stutterText.setText(sign + "   延时:" + delay);
            handler.sendEmptyMessageDelayed(clearMsg, 1000);
            updateStutterText();
        }
    }

    /**
     * Pending refresh and clear messages are removed before the handler is dropped, so no queued
     * message reaches the callback afterwards. The null handler then makes showStatus and the
     * callback's refresh path no-ops.
     */
    public void release() {
        SinkLog.i(tag, "release");
        if (handler != null) {
            handler.removeMessages(refreshMsg);
            handler.removeMessages(clearMsg);
            handler = null;
        }
        if (stutterStats != null) {
            stutterStats = null;
        }
        if (netBean != null) {
            netBean = null;
        }
        if (codecInfo != null) {
            codecInfo = null;
        }
    }

}
