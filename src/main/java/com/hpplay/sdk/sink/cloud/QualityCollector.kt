/*
 * Collects quality samples for a mirrored video session on a fixed schedule and buffers them as
 * JSON records. Callers push video, network and memory figures through the setters, while
 * startTask schedules StatsUpdateTask on a one-thread executor every sampleInterval seconds.
 * takeRecords drains the buffered records under the write lock of mLock. stopTask clears the
 * counters, shuts the executor down and drops records not yet taken, and a later startTask builds
 * a fresh executor. The single instance is created lazily through the companion's instance getter.
 */
package com.hpplay.sdk.sink.cloud

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Debug
import android.text.TextUtils
import com.hpplay.sdk.sink.adapter.ConfigControl
import com.hpplay.sdk.sink.protocol.OutParameters
import com.hpplay.sdk.sink.upgrade.support.SinkLog
import com.hpplay.sdk.sink.util.CpuUsageMeasurer
import com.hpplay.sdk.sink.util.SinkUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock

/**
 * The private constructor leaves the companion's instance getter as the only way to obtain a
 * collector.
 */
class QualityCollector private constructor() {
    private var receiveVideoFps: Long = 0
    private var feedVideoFps: Long = 0
    private var outVideoFps: Long = 0
    private var receiveVideoRate: Long = 0
    private var feedVideoRate: Long = 0
    /**
     * The internal fields are visible across the module, so code outside this class can set them
     * directly. buildRecord reports gatewayRtt truncated to an int.
     */
    internal var gatewayRtt = 0f
    private var gateway: String? = null
    internal var leboAppCpuRate = 0
    internal var osCpuRate = 0
    private var usedMemory = 0.0
    private var totalMemory = 0.0
    internal var freeMemory = 0.0
    internal var videoLagTimes: Long = 0
    private var outResolution: String? = null
    private var joinRoomTime: Long = 0
    private var pullRtcRtt: Long = 0

    /**
     * 拉流（下载）端丢包率
     */
    private var netDownloadLoss = 0.0
    /**
     * A single thread means samples never overlap. startTask replaces this executor once
     * shutdownNow has made it unusable.
     */
    private var executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)
    /**
     * The field starts true so the first startTask proceeds. It blocks duplicate starts and repeat
     * stops, and makes addVideoLagTimes a no-op while idle.
     */
    private var stopped = true
    /**
     * The write lock of this lock guards the copy-and-swap of pendingRecords in takeRecords.
     */
    internal val mLock: ReadWriteLock = ReentrantReadWriteLock()
    internal var pendingRecords = JSONArray()
    /**
     * The index is incremented before each record is built, so the first record after a start or
     * reset has index 1.
     */
    private var sampleIndex: Long = 0

    /**
     * 采样间隔 秒
     */
    private var sampleInterval = 0
    internal val helper = CpuUsageMeasurer()
    /**
     * The task is built once with this collector and is rescheduled by every successful startTask.
     */
    private val sampleTask: Runnable = StatsUpdateTask(this)
    fun startTask(
        ctx: Context,
        parameters: OutParameters?
    ) {
        if (!isEnableQualityCollection(parameters)) {
            SinkLog.i(TAG, "startTask, isEnableQualityCollection false")
            return
        }
        // Cloud mirroring uses the cloud period. Local mirroring is sampled only when
        // ConfigControl.isLeboApk is true; otherwise collection stays off.
        if (SinkUtils.isCloudMirror(parameters)) {
            sampleInterval = SdkConfigHandler.getCloudMirrorSamplingPeriod()
        } else if (ConfigControl.isLeboApk) {
            sampleInterval = SdkConfigHandler.getLocalMirrorSamplingPeriod()
        } else {
            SinkLog.i(TAG, "startTask, no lebo app,disable QualityCollection")
            return
        }
        // scheduleWithFixedDelay rejects a non-positive delay, so a zero or negative configured
        // period disables collection here instead.
        if (sampleInterval <= 0) {
            SinkLog.i(TAG, "startTask,sampleInterval is invalid")
            return
        }
        SinkLog.i(TAG, "startTask,sampleInterval: $sampleInterval")
        try {
            // A second start while the task is running is ignored, which keeps exactly one
            // scheduled task.
            if (!stopped) {
                SinkLog.w(
                    TAG,
                    "startTask ignore"
                )
                return
            }
            if (executor.isShutdown) {
                executor = Executors.newScheduledThreadPool(1)
            }
            // Total memory and the gateway address are captured once per start, and every later
            // sample reuses them.
            videoLagTimes = 0
            totalMemory = MemoryInfo.getMemTotal().toDouble()
            gateway = getGatewayAddress(ctx)
            SinkLog.i(
                TAG,
                "startTask,mGateway: $gateway memTotal: $totalMemory"
            )
            // An initial delay of 0 takes the first sample at once. Each following sample starts
            // sampleInterval seconds after the previous one finishes.
            executor.scheduleWithFixedDelay(
                sampleTask,
                0,
                sampleInterval.toLong(),
                TimeUnit.SECONDS
            )
            // stopped is cleared only after scheduling succeeds, so an exception leaves the
            // collector stopped and a later start can retry.
            stopped = false
        } catch (e: Exception) {
            SinkLog.w(TAG, e)
        }
    }

    /**
     * Only per-session counters are cleared. outResolution, usedMemory, totalMemory, freeMemory,
     * gatewayRtt and the CPU rates keep their last values.
     */
    private fun resetData() {
        SinkLog.i(TAG, "resetData")
        videoLagTimes = 0
        sampleIndex = 0
        joinRoomTime = 0
        pullRtcRtt = 0
        netDownloadLoss = 0.0
        receiveVideoFps = 0
        receiveVideoRate = 0
        feedVideoFps = 0
        feedVideoRate = 0
        outVideoFps = 0
    }

    private fun isEnableQualityCollection(parameters: OutParameters?): Boolean {
        return if (!isMirrorVideo(parameters)) {
            SinkLog.i(
                TAG,
                "isEnableQualityCollection,false"
            )
            false
        } else {
            if (SinkUtils.isCloudMirror(parameters)) {
                SdkConfigHandler.isCloudMirrorHeartEnabled()
            } else {
                SdkConfigHandler.isLocalMirrorHeartEnabled()
            }
        }
    }

    private fun isMirrorVideo(parameters: OutParameters?): Boolean {
        if (parameters == null) {
            SinkLog.i(
                TAG,
                "isMirrorVideo,false"
            )
            return false
        }
        // Only castType 2 together with mimeType 102 counts as mirrored video; any other pair
        // disables collection.
        if (parameters.castType != 2 || parameters.mimeType != 102) {
            SinkLog.i(
                TAG,
                "isMirrorVideo,false"
            )
            return false
        }
        SinkLog.i(
            TAG,
            "isMirrorVideo,true"
        )
        return true
    }

    fun stopTask(parameters: OutParameters?) {
        if (stopped) {
            SinkLog.w(TAG, "stopTask,ignore")
            return
        }
        // This check is only logged. The stop still proceeds, so a running task is torn down
        // whatever parameters are passed.
        if (!isEnableQualityCollection(parameters)) {
            SinkLog.i(TAG, "stopTask, isEnableQualityCollection false")
        }
        resetData()
        try {
            stopped = true
            if (executor.isShutdown) {
                SinkLog.w(
                    TAG,
                    "stopTask ignore"
                )
                return
            }
            SinkLog.i(TAG, "stopTask")
            // shutdownNow interrupts a sample in progress and cancels future runs; afterwards the
            // executor cannot accept new tasks.
            executor.shutdownNow()
            // Records not yet taken are discarded.
            pendingRecords = JSONArray()
        } catch (e: Exception) {
            SinkLog.w(TAG, e)
        }
    }

    fun takeRecords(): JSONArray {
        val temp = JSONArray()
        try {
            // The length is read before locking. An empty buffer returns a new empty array without
            // taking the lock.
            val length = pendingRecords.length()
            if (length > 0) {
                mLock.writeLock().lock()
                for (i in 0 until length) {
                    temp.put(pendingRecords.optJSONObject(i))
                }
                // Swapping in a fresh array empties the buffer, while the caller keeps the copied
                // entries in temp.
                pendingRecords = JSONArray()
                mLock.writeLock().unlock()
            }
        } catch (e: Exception) {
            SinkLog.w(TAG, e)
        }
        return temp
    }

    private fun getGatewayAddress(context: Context): String? {
        var gateway: String? = ""
        val wifiManager = context.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE)
        if (wifiManager != null) {
            val dhcpInfo = (wifiManager as WifiManager).dhcpInfo
            if (dhcpInfo != null) {
                // DhcpInfo packs the first octet in the lowest byte. For example, 0x0101A8C0
                // becomes 192.168.1.1.
                val address = dhcpInfo.gateway
                // a non-zero value is a valid address, the int may be negative for high octets
                if (address != 0) {
                    gateway = intToIp(address)
                }
            }
            // When DHCP gives no gateway, the net.dns1 system property is used instead. Without a
            // Wi-Fi service the initial empty value is returned, and pingGateway then returns -1.
            if (TextUtils.isEmpty(gateway)) {
                gateway = getSystemProperty(context, "net.dns1")
            }
        }
        return gateway
    }

    private fun getSystemProperty(context: Context, key: String?): String? {
        var ret = ""
        try {
            // The hidden android.os.SystemProperties.get(String) is reached through reflection.
            // Any failure is swallowed and leaves ret empty.
            val cl = context.classLoader
            @SuppressLint("PrivateApi") val SystemProperties =
                cl.loadClass("android.os.SystemProperties")
            //参数类型
            val paramTypes: Array<Class<*>?> = Array<Class<*>?>(1) { String::class.java }
            val get =
                SystemProperties.getMethod("get", *paramTypes)
            //参数
            val params = arrayOfNulls<Any>(1)
            params[0] = key
            // get is static, so invoke ignores the receiver passed to it.
            ret = get.invoke(SystemProperties, *params) as String
        } catch (e: Exception) {
        }
        return ret
    }

    private fun intToIp(i: Int): String? {
        return StringBuilder()
            .append(i and 0xFF).append(".")
            .append(i shr 8 and 0xFF).append(".")
            .append(i shr 16 and 0xFF).append(".")
            .append(i shr 24 and 0xFF)
            .toString()
    }

    internal fun pingGateway(): Float {
        return if (!TextUtils.isEmpty(gateway)) {
            // The gateway gets one echo with a deadline of sampleInterval seconds. -1 signals that
            // no gateway is known.
            pingHost(gateway, 1, sampleInterval)
        } else -1f
    }

    internal fun buildRecord(): JSONObject? {
        val record = JSONObject()
        try {
            sampleIndex++
            record.put("index", sampleIndex)
            record.put("local_timestamp", System.currentTimeMillis())
            // Resolution and lag count are added only when set, so records may lack those keys.
            if (!TextUtils.isEmpty(outResolution)) {
                record.put("out_resolution", outResolution)
            }
            if (videoLagTimes > 0) {
                record.put("video_lag_times", videoLagTimes)
            }
            record.put("receive_video_fps", receiveVideoFps)
            record.put("feed_video_fps", feedVideoFps)
            record.put("out_video_fps", outVideoFps)
            record.put("receive_video_rate", receiveVideoRate)
            record.put("feed_video_rate", feedVideoRate)
            record.put("gateway_rtt", gatewayRtt.toInt())
            record.put("pull_rtc_rtt", pullRtcRtt)
            record.put("net_download_loss", netDownloadLoss)
            record.put("leboapp_use_cpu_rate", leboAppCpuRate)
            record.put("os_use_cpu_rate", osCpuRate)
            // Memory figures are multiplied by 1024 before reporting.
            record.put("memory", usedMemory * 1024)
            // The rate is skipped when either value is zero, which avoids dividing by zero. For
            // example, used 512 and total 2048 give memory_rate 25.
            if (usedMemory != 0.0 && totalMemory != 0.0) {
                //上报%,为int,使用memory待计算
                record.put(
                    "memory_rate",
                    (100 * (usedMemory / totalMemory)).toInt()
                )
            }
            record.put("total_memory_bytes", totalMemory * 1024)
            record.put("free_memory_bytes", freeMemory * 1024)
        } catch (e: Exception) {
            SinkLog.w(TAG, e)
        }
        return record
    }

    private fun pingHost(host: String?, count: Int, timeout: Int): Float {
        var delay = -1f
        var line: String? = null
        var result: String? = ""
        var inputStream: InputStreamReader? = null
        var lineNumberReader: LineNumberReader? = null
        var process: Process? = null
        try {
            process = Runtime.getRuntime()
                .exec("ping -c $count -w $timeout $host")
            inputStream = InputStreamReader(process.getInputStream())
            lineNumberReader = LineNumberReader(inputStream)
            // All output lines are joined without separators, so the summary can be searched as a
            // single string.
            while ((lineNumberReader.readLine().also { line = it }) != null) result += line
            line = result
            // Example summary "min/avg/max/mdev = 1.2/2.3/3.4/0.5 ms": the text after "avg" is
            // split at "=", then at "ms". The first part is trimmed and split on "/", and element
            // 1 gives 2.3, the average.
            if (line!!.contains("avg")) {
                line = line.split("avg")[1]
                val numbers: Array<String> = line.split("=").toTypedArray()
                val words: Array<String> = numbers[1].split("ms").toTypedArray()
                val info: Array<String> = words[0].trim().split("/").toTypedArray()
                delay = info[1].split("/")[0].toFloat()
            }
        } catch (e: Exception) {
            SinkLog.w(TAG, e)
        } finally {
            // Each cleanup step has its own try, so a null reader after a failed exec does not
            // skip destroying the process.
            try {
                inputStream!!.close()
            } catch (e: Exception) {
                SinkLog.w(TAG, e)
            }
            try {
                lineNumberReader!!.close()
            } catch (e: Exception) {
                SinkLog.w(TAG, e)
            }
            try {
                // destroyForcibly exists from API 26 (O); older devices fall back to destroy.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    process!!.destroyForcibly()
                } else {
                    process!!.destroy()
                }
            } catch (e: Exception) {
                SinkLog.w(TAG, e)
            }
        }
        // The result is -1 when the command failed or printed no avg summary.
        return delay
    }

    /**
     * 获取应用所占内存
     *
     * @return 单位 KB
     */
    internal fun getAppMemoryPss(): Int {
        val memoryInfo = Debug.MemoryInfo()
        // Debug.getMemoryInfo fills the struct for the calling process. totalPss is its
        // proportional set size in KB.
        Debug.getMemoryInfo(memoryInfo)
        return memoryInfo.totalPss
    }

    fun setReceiveVideoFps(receiveVideoFps: Long) {
        this.receiveVideoFps = receiveVideoFps
    }

    fun setFeedVideoFps(feedVideoFps: Int) {
        this.feedVideoFps = feedVideoFps.toLong()
    }

    fun setOutVideoFps(outVideoFps: Int) {
        this.outVideoFps = outVideoFps.toLong()
    }

    fun setReceiveVideoRate(receiveVideoRate: Int) {
        this.receiveVideoRate = receiveVideoRate.toLong()
    }

    fun setFeedVideoRate(feedVideoRate: Long) {
        this.feedVideoRate = feedVideoRate
    }

    fun getGatewayRtt(): Float {
        return gatewayRtt
    }

    fun setUsedMemory(usedMemory: Double) {
        this.usedMemory = usedMemory
    }

    fun getUsedMemory(): Double {
        return usedMemory
    }

    fun addVideoLagTimes(videoLagTimes: Int) {
        // Lag reports arriving while stopped are dropped. A negative total is reset to 0 before
        // the new count is added.
        if (stopped) return
        if (this.videoLagTimes < 0) {
            this.videoLagTimes = 0
        }
        this.videoLagTimes += videoLagTimes
    }

    fun setOutResolution(outResolution: String?) {
        this.outResolution = outResolution
    }

    fun setJoinRoomTime(joinRoomTime: Long) {
        SinkLog.i(TAG, "setJoinRoomTime, $joinRoomTime")
        this.joinRoomTime = joinRoomTime
    }

    fun getJoinRoomTime(): Long {
        return joinRoomTime
    }

    fun setPullRtcRtt(pullRtcRtt: Long) {
        this.pullRtcRtt = pullRtcRtt
    }

    fun setNetDownloadLoss(netDownloadLoss: Double) {
        this.netDownloadLoss = netDownloadLoss
    }

    fun getPullRtcRtt(): Long {
        return pullRtcRtt
    }

    fun getNetDownloadLoss(): Double {
        return netDownloadLoss
    }

    fun getSampleInterval(): Int {
        return sampleInterval
    }

    companion object {
        private const val TAG = "QualityCollection"

        @Volatile
        private var sInstance: QualityCollector? = null

        @JvmStatic
        val instance: QualityCollector
            get() {
                // Double-checked locking on the class object, with sInstance marked @Volatile,
                // ensures only one collector is created even under concurrent first access.
                if (sInstance == null) {
                    synchronized(QualityCollector::class.java) {
                        if (sInstance == null) {
                            sInstance = QualityCollector()
                        }
                    }
                }
                return sInstance!!
            }
    }
}
