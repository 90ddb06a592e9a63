/*
 * Samples app and system CPU, memory and gateway round-trip time on one scheduled thread during
 * mirror video sessions. It merges these with stream figures pushed in through the setters and
 * queues one JSON record per sample. startTask decides whether sampling applies and at what
 * interval, records the total memory and gateway address, then schedules mTask. Each run refreshes
 * the sampled fields, builds a record and appends it to mCacheJsonArray under the write lock.
 * getReportMsg drains that cache, and stopTask cancels the schedule, zeroes the stream counters
 * and drops unread records; callers share the single instance from the companion.
 */
package com.hpplay.sdk.sink.cloud

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Debug
import android.text.TextUtils
import com.hpplay.sdk.sink.adapter.ConfigControl
import com.hpplay.sdk.sink.adapter.Feature
import com.hpplay.sdk.sink.protocol.OutParameters
import com.hpplay.sdk.sink.upgrade.support.SinkLog
import com.hpplay.sdk.sink.util.BuUtils
import com.hpplay.sdk.sink.util.CpuUsageMeasurer
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantReadWriteLock
import org.json.JSONArray
import org.json.JSONObject

class QualityCollection private constructor() {
    private var mExecutor: ScheduledExecutorService? = Executors.newScheduledThreadPool(1)
    /**
     * True while nothing is scheduled; startTask, stopTask and setVideoLagTime all check it first,
     * so repeated starts or stops are ignored.
     */
    private var isStopTask = true
    private val mReadWriteLock = ReentrantReadWriteLock()
    /**
     * Records waiting for getReportMsg; it is replaced with a new array rather than cleared, both
     * on drain and on stop.
     */
    private var mCacheJsonArray = JSONArray()
    private var memTotal = 0.0
    /**
     * Pre-incremented in generateReportMsg, so the first record after a start or reset carries
     * index 1.
     */
    private var mJsonIndex = 0L
    /**
     * Seconds between sample runs, also passed to ping as its deadline; stays 0 until startTask
     * picks a value.
     */
    private var sampleInterval = 0

    //网关地址
    private var mGateway: String? = null

    //app已使用内存数
    private var memory = 0.0

    //系统空闲内存
    private var memFree = 0.0

    //app cpu使用率
    private var cpu: Int = 0

    //系统cpu使用率
    private var cpuTotal: Int = 0

    //网关RTT
    private var gatewayRtt: Float = 0f

    //lag time
    private var videoLagTime = 0L

    //接收视频帧率
    private var receiveFps = 0L

    //接收视频码率
    private var receiveRate = 0L

    //feed视频帧率
    private var feedFps = 0L

    //feed视频码率
    private var feedRate = 0L

    //渲染视频帧率
    private var outFps = 0L

    //投屏加入房间时间
    private var joinRoomTime: Long = 0

    //拉流RTT
    private var pullStreamRtt: Long = 0

    //下行丢包率
    private var netDownloadLoss: Double = 0.0

    private var pullVideoQuality: Int = 0

    private var pushVideoQuality: Int = 0

    //输出分辨率
    private var mResolution: String? = null

    private var mCpuUsage = CpuUsageMeasurer()


    /**
     * One sample: CPU pair, app PSS, free memory and gateway RTT are read here, while the stream
     * fields keep whatever the setters last stored.
     */
    private val mTask = object : Runnable {
        override fun run() {
            var list = mCpuUsage.cpuUsage
            cpu = list.get(0)
            cpuTotal = list.get(1)
            memory = getAppMemory().toDouble()
            memFree = MemoryInfo.getMemFree().toDouble()

            // Blocking call: the ping deadline equals sampleInterval, and with a fixed-delay
            // schedule the next run starts only after this one ends.
            val rtt = getGateRtt()
            gatewayRtt = rtt

            // generateReportMsg returns its object even after an exception, so a record with
            // partial keys can still be queued.
            var json: JSONObject? = generateReportMsg()
            if (json != null) {
                mReadWriteLock.writeLock().lock()
                mCacheJsonArray.put(json)
                mReadWriteLock.writeLock().unlock()
            }
            // Clearing after each record means video_lag_times holds only the lag added since the
            // previous sample.
            videoLagTime = 0L
        }

    }

    /**
     * Drains the cache: copies every queued record into a new array, swaps in an empty cache and
     * returns the copy, or an empty array when nothing is queued.
     */
    fun getReportMsg(): JSONArray {
        var tempArray = JSONArray()
        try {
            val size = mCacheJsonArray.length()
            if (size > 0) {
                mReadWriteLock.writeLock().lock()
                for (i in 0..size - 1) {
                    tempArray.put(mCacheJsonArray.optJSONObject(i))
                }
                // Swapping inside the write lock keeps a record added by mTask from being dropped
                // between the copy and the reset.
                mCacheJsonArray = JSONArray()
                mReadWriteLock.writeLock().unlock()
            }
        } catch (e: Exception) {
            SinkLog.w(TAG, e)
        }
        return tempArray
    }


    /**
     * sdk支持投屏类型启动
     */
    fun startTask(context: Context?, outParameters: OutParameters?) {
        // Order of checks: mirror video and heart switch first, then the interval source, then a
        // positive interval, then whether a schedule already runs.
        if (!isEnableQualityCollection(outParameters)) {
            SinkLog.i(TAG, "startTask, isEnableQualityCollection false")
            return
        }
        // Cloud mirror takes its own interval; otherwise collection runs only when both
        // ConfigControl.isLeboApk and the lag view feature are on.
        if (BuUtils.isCloudMirror(outParameters)) {
            sampleInterval = SDKConfig.getCloudMirrorSampleInterval()
        } else if (ConfigControl.isLeboApk && Feature.isMirrorLagViewEnable()) {
            sampleInterval = SDKConfig.getMirrorSampleInterval()
        } else {
            SinkLog.i(TAG, "startTask, no acme app,disable QualityCollection")
            return
        }
        if (sampleInterval <= 0) {
            SinkLog.i(TAG, "startTask,sampleInterval is invalid")
            return
        }
        SinkLog.i(TAG, "startTask,sampleInterval: $sampleInterval")
        try {
            if (!isStopTask) {
                SinkLog.w(TAG, "startTask ignore")
                return
            }
            // stopTask calls shutdownNow, and a shut-down executor rejects new work, so a restart
            // needs a fresh single-thread pool.
            if (mExecutor!!.isShutdown) {
                mExecutor = Executors.newScheduledThreadPool(1)
            }
            videoLagTime = 0L
            // Total memory and gateway are read once per start, before scheduling, because every
            // run of mTask uses them.
            memTotal = MemoryInfo.getMemTotal().toDouble()
            mGateway = getGateway(context)
            SinkLog.i(TAG, "startTask,mGateway: $mGateway memTotal: $memTotal")
            // Initial delay 0 gives one sample at once, then one sampleInterval seconds after each
            // run finishes.
            mExecutor?.scheduleWithFixedDelay(
                mTask,
                0,
                sampleInterval.toLong(),
                TimeUnit.SECONDS
            )
            // Set only after scheduling succeeds; if scheduling throws, the flag stays true and a
            // later startTask can retry.
            isStopTask = false
        } catch (e: Exception) {
            SinkLog.w(TAG, e)
        }
    }

    /**
     * 设置给异常基准值
     */
    private fun resetData() {
        SinkLog.i(TAG, "resetData")
        // Only stream counters and the index go back to zero; mResolution and the sampled CPU,
        // memory and RTT values keep their last values.
        videoLagTime = 0
        mJsonIndex = 0
        joinRoomTime = 0
        pullStreamRtt = 0
        netDownloadLoss = 0.0
        receiveFps = 0
        receiveRate = 0
        feedFps = 0
        feedRate = 0
        outFps = 0
    }

    /**
     * Collection is off unless the session is mirror video; the remote heart switch is read for
     * cloud mirror or normal mirror accordingly.
     */
    private fun isEnableQualityCollection(outParameters: OutParameters?): Boolean {
        if (!isMirrorVideo(outParameters)) {
            SinkLog.i(TAG, "isEnableQualityCollection,false")
            return false
        }
        if (BuUtils.isCloudMirror(outParameters)) {
            return SDKConfig.isCloudMirrorHeartEnable()
        } else {
            return SDKConfig.isMirrorHeartEnable()
        }
    }

    /**
     * 是否是镜像视频
     */
    private fun isMirrorVideo(outParameters: OutParameters?): Boolean {
        // Null parameters, or any other castType or mimeType pair, count as not mirror video.
        if (outParameters != null && outParameters.castType == 2 && outParameters.mimeType == 102) {
            SinkLog.i(TAG, "isMirrorVideo,true")
            return true
        } else {
            SinkLog.i(TAG, "isMirrorVideo,false")
            return false
        }
    }

    /**
     * A running task is stopped even when the parameters no longer pass the enable check.
     */
    fun stopTask(outParameters: OutParameters?) {
        if (isStopTask) {
            SinkLog.w(TAG, "stopTask,ignore")
            return
        }
        if (!isEnableQualityCollection(outParameters)) {
            SinkLog.i(TAG, "stopTask, isEnableQualityCollection false")
        }
        resetData()
        try {
            isStopTask = true
            if (mExecutor!!.isShutdown) {
                SinkLog.w(TAG, "stopTask ignore")
                return
            }
            SinkLog.i(TAG, "stopTask")
            mExecutor?.shutdownNow()
            mCacheJsonArray = JSONArray()
        } catch (e: java.lang.Exception) {
            SinkLog.w(TAG, e)
        }
    }

    /**
     * 获取网关地址
     */
    private fun getGateway(context: Context?): String {
        // A null context throws here; startTask catches it and the task is not scheduled.
        val wm = context!!.applicationContext.getSystemService(Context.WIFI_SERVICE)
        if (wm != null) {
            val di = (wm as WifiManager).dhcpInfo
            if (di != null) {
                val gateway = di.gateway
                // DhcpInfo packs the address low byte first, so an int that is zero or negative
                // (last octet 128 or more) falls through to the net.dns1 property.
                if (gateway > 0) {
                    return intToIp(gateway)
                }
            }
        } else {
            return ""
        }
        // Reached when Wi-Fi info gives no usable gateway; a missing service instead returns an
        // empty string, which makes getGateRtt skip the ping.
        return getSystemProperties(context, "net.dns1")
    }

    /**
     * 获取系统属性
     */
    private fun getSystemProperties(context: Context?, property: String): String {
        var res = ""
        try {
            val classLoader = context?.getClassLoader()
            // SystemProperties is loaded by reflection; any failure along the way returns the
            // empty string.
            val clazz = classLoader?.loadClass("android.os.SystemProperties")
            if (clazz != null) {
                val method = clazz.getMethod("get", String::class.java)
                if (method != null) {
                    val invoke = method.invoke(clazz, property)
                    if (invoke != null) {
                        res = invoke as String
                    }
                }
            }
            return res
        } catch (e: Exception) {
            return res
        }
    }

    /**
     * int转ip地址
     */
    private fun intToIp(ip: Int): String {
        // Lowest byte becomes the first octet: 0x0101A8C0 gives 192.168.1.1.
        return (ip and 0xFF).toString() + "." + (ip shr 8 and 0xFF) + "." + (ip shr 16 and 0xFF) + "." + (ip shr 24 and 0xFF)
    }

    /**
     * 获取到网关的RTT延迟
     * 如果尝试失败，返回-1
     */
    private fun getGateRtt(): Float {
        // An empty or null gateway yields -1, the same value ping returns on failure, and the
        // report stores it as the int -1.
        if (!mGateway.isNullOrEmpty()) {
            return ping(mGateway!!, 1, sampleInterval)
        }
        return -1f
    }

    /**
     * 产生上报JSON
     */
    private fun generateReportMsg(): JSONObject? {
        // Keys for lag and resolution appear only when set; all other stream fields are always
        // written, zero when unset.
        var json = JSONObject()
        try {
            json.put("index", ++mJsonIndex)
            json.put("local_timestamp", System.currentTimeMillis())
            if (!TextUtils.isEmpty(mResolution)) {
                json.put("out_resolution", mResolution)
            }
            if (videoLagTime > 0) {
                json.put("video_lag_times", videoLagTime)
            }
            json.put("receive_video_fps", receiveFps)
            json.put("feed_video_fps", feedFps)
            json.put("out_video_fps", outFps)
            json.put("receive_video_rate", receiveRate)
            json.put("feed_video_rate", feedRate)
            json.put("gateway_rtt", gatewayRtt.toInt())
            json.put("pull_rtc_rtt", pullStreamRtt)
            json.put("net_download_loss", netDownloadLoss)
            json.put("leboapp_use_cpu_rate", cpu)
            json.put("os_use_cpu_rate", cpuTotal)
            // The value is multiplied by 1024 for the report, as are total and free memory.
            json.put("memory", memory * 1024.0)
            if (memory != 0.0 && memTotal != 0.0) {
                // Percentage truncated to int, e.g. memory 200000 and memTotal 2000000 give 10;
                // omitted when either value is zero.
                json.put("memory_rate", (memory / memTotal * 100.0).toInt())
            }
            json.put("total_memory_bytes", memTotal * 1024.0)
            json.put("free_memory_bytes", memFree * 1024.0)

        } catch (e: Exception) {
            SinkLog.w(TAG, e)
        }
        return json
    }

    /**
     * ping ip
     */
    private fun ping(ipAddr: String, count: Int, timeOut: Int): Float {
        var r: InputStreamReader? = null
        var input: LineNumberReader? = null
        var p: Process? = null
        var ret = -1f
        try {
            // Sends count packets with a deadline of timeOut seconds. The method returns -1 if the output has
            // no "avg" summary or anything throws.
            val ping = "ping -c $count -w $timeOut $ipAddr"
            p = Runtime.getRuntime().exec(ping)
            r = InputStreamReader(p.getInputStream())
            input = LineNumberReader(r)
            var content = ""
            var lineNumString: String? = ""
            // Lines are joined with no separator; the parse below needs only the single summary
            // line.
            while (lineNumString != null) {
                content += lineNumString
                lineNumString = input.readLine()
            }
            if (content.contains("avg")) {
                // For a summary such as "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms", the text
                // after "avg" then after "=" and before "ms" is "1.2/3.4/5.6/0.7", whose second
                // field "3.4" is the average; the next split leaves it unchanged.
                val b = content.split("avg")[1].split("=")[1].split("ms")[0].trim().split("/")[1]
                val a = b.split("/")[0]
                ret = a.toFloat()
            }
        } catch (e: Exception) {
            SinkLog.w(TAG, e)
        } finally {
            try {
                r?.close()
            } catch (e: Exception) {
                SinkLog.w(TAG, e)
            }
            try {
                input?.close()
            } catch (e: Exception) {
                SinkLog.w(TAG, e)
            }
            try {
                // destroyForcibly exists only from API 26, so older devices use destroy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    p?.destroyForcibly()
                } else {
                    p?.destroy()
                }
            } catch (e: Exception) {
                SinkLog.w(TAG, e)
            }
        }
        return ret
    }


    fun getAppMemory(): Int {
        // Returns total PSS from Debug.MemoryInfo, which Android reports in kilobytes.
        val memoryInfo: Debug.MemoryInfo = Debug.MemoryInfo()
        Debug.getMemoryInfo(memoryInfo)
        return memoryInfo.getTotalPss()
    }


    fun getSampleInterval(): Int {
        return sampleInterval
    }

    fun setReceiveFps(receiveFps: Long) {
        this.receiveFps = receiveFps
    }

    fun setFeedRate(feedRate: Long) {
        this.feedRate = feedRate
    }

    fun getGatewayRtt(): Float {
        return gatewayRtt
    }

    fun setMemory(memory: Double) {
        this.memory = memory
    }

    fun getMemory(): Double {
        return memory
    }

    fun setFeedFps(fps: Int) {
        feedFps = fps.toLong()
    }

    fun setOutFps(outFps: Int) {
        this.outFps = outFps.toLong()
    }

    fun setReceiveRate(rate: Int) {
        receiveRate = rate.toLong()
    }


    /**
     * 累加视频lag时间
     */
    fun setVideoLagTime(time: Int) {
        // Lag reported while no schedule runs is dropped, so it cannot carry into the first record
        // of the next session.
        if (isStopTask) {
            return
        }
        // Negative totals are clamped before adding, so a negative time can still lower the sum
        // for this interval.
        if (videoLagTime < 0) {
            videoLagTime = 0
        }
        videoLagTime += time.toLong()
    }

    fun setResolution(resolution: String?) {
        mResolution = resolution
    }


    /**
     * 设置加入房间时间
     */
    fun setJoinRoomTime(time: Long) {
        SinkLog.i(TAG, "setJoinRoomTime, $time")
        joinRoomTime = time
    }

    fun getJoinRoomTime(): Long {
        return joinRoomTime
    }

    fun setPullStreamRtt(pullStreamRtt: Long) {
        this.pullStreamRtt = pullStreamRtt
    }

    fun setNetDownloadLoss(netDownloadLoss: Double) {
        this.netDownloadLoss = netDownloadLoss
    }

    fun getPullStreamRtt(): Long {
        return pullStreamRtt
    }

    fun getNetDownloadLoss(): Double {
        return netDownloadLoss
    }

    fun setPullVideoQuality(pullVideoQuality: Int) {
        this.pullVideoQuality = pullVideoQuality
    }

    fun getPullVideoQuality(): Int {
        return pullVideoQuality
    }

    fun setPushVideoQuality(pushVideoQuality: Int) {
        this.pushVideoQuality = pushVideoQuality
    }

    fun getPushVideoQuality(): Int {
        return pushVideoQuality
    }


    companion object {
        private const val TAG = "QualityCollection"

        @Volatile
        private var sInstance: QualityCollection? = null

        /**
         * Double-checked creation: the volatile field plus the class lock make every caller get
         * the same instance.
         */
        @JvmStatic
        val instance: QualityCollection
            get() {
                if (sInstance == null) {
                    synchronized(QualityCollection::class.java) {
                        if (sInstance == null) {
                            sInstance = QualityCollection()
                        }
                    }
                }
                return sInstance!!
            }
    }
}
