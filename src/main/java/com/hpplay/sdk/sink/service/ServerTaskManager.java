/*
 * Serializes starting and stopping of the receiver's server through a queue of start and stop
 * tasks that run one at a time against a Bridge. startServer and stopServer clear the queue and
 * enqueue whatever the current task calls for; triggerTask then runs the head task only when none
 * is in flight. The in-flight flag taskRunning is cleared by the onStart, onStop and onError
 * callbacks, each of which triggers the next task. A 15 s timeout runnable and a 1 s IP-wait
 * runnable are posted on a main-looper handler. The class also relays server events to a listener
 * list, schedules retries for status 204 errors up to 30 times 3 s apart, and owns the
 * tele-control server started after a successful start.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.ServerTaskBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.cloud.AuthPreId;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.custom.ConferenceManager;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.PreferenceStore;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.store.ReportCache;
import com.hpplay.sdk.sink.telecontrol.TelecontrolServer;
import com.hpplay.sdk.sink.upgrade.support.AutoTestLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.LBHandler;
import com.hpplay.sdk.sink.util.Utils;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements IServerListener itself, so server callbacks pass through here to update task state
 * before being relayed to serverListeners.
 */
public class ServerTaskManager implements IServerListener {
    private static final String TAG = "ServerTaskManager";
    private static ServerTaskManager instance;
    /**
     * Created in the constructor; executeTask stops its daemon work on each stop task, and onStart
     * hands it to the QR and pin code creation.
     */
    ServerBusiness serverBusiness;
    /**
     * Set through setBridge; while it is null, executeTask logs and discards each polled task, and
     * taskRunning stays false.
     */
    Bridge bridge;
    Context context;

    /**
     * Retry timing for status 204 errors: up to 30 retries, 3 s apart, about 90 s in all before
     * the error reaches listeners.
     */
    private final long retryIntervalMs = 3000;
    private int retryCount = 0;
    private final int MAX_RETRY_COUNT = 30;

    /**
     * Copy-on-write, so listeners may be added or removed while a dispatch loop is iterating; null
     * entries are skipped on dispatch.
     */
    public CopyOnWriteArrayList<IServerListener> serverListeners = new CopyOnWriteArrayList<>();

    /**
     * Kept separately so that a later setServerListener(null) can remove exactly this listener
     * from serverListeners.
     */
    private IServerListener apiServerListener;//API层apiServerListener
    private static final int MSG_RETRY = 1;

    /**
     * 当前serverTask类型
     */
    private ServerTaskBean currentTask = null;
    /**
     * 是否正在进行onError重启
     */
    private boolean retrying = false;
    /**
     * task类型
     */
    private static final int TYPE_START = 1;
    private static final int TYPE_STOP = 2;

    /**
     * serverTask 队列
     */
    ConcurrentLinkedQueue<ServerTaskBean> taskQueue = new ConcurrentLinkedQueue<>();
    /**
     * trigTask发起后，executeTask执行中间跳转
     */
    boolean taskRunning = false;

    /**
     * Wait before re-checking for an IP, and the time a start or stop may take before timeoutCheck
     * runs.
     */
    private final int IP_WAIT_DELAY_MS = 1000;
    private final int TIMEOUT_MS = 15000;
    /**
     * Receives the current IP address on each successful onStart; its return value is ignored
     * here.
     */
    private ServerStartListener startCallback;


    private ServerTaskManager(Context context) {
        this.context = context;
        serverBusiness = new ServerBusiness(context);
    }

    public void setServerStartListener(ServerStartListener callback) {
        startCallback = callback;
    }

    /**
     * 初始化ServerTaskManager,放大服务的生命周期，全局初始化一次
     */
    public static void initInstance(Context context) {
        // Creates the instance only once; later calls, whatever context they pass, leave the
        // existing instance unchanged.
        synchronized (ServerTaskManager.class) {
            if (instance == null) {
                instance = new ServerTaskManager(context);
            }
        }
    }

    /**
     * Falls back to the application context when initInstance was never called.
     */
    public static synchronized ServerTaskManager getInstance() {
        synchronized (ServerTaskManager.class) {
            if (instance == null) {
                initInstance(Utils.getApplication());
            }
        }
        return instance;
    }

    /**
     * Main-looper handler carrying MSG_RETRY, the timeout check and the IP wait; its callback
     * receives this manager.
     */
    LBHandler handler = new LBHandler(Looper.getMainLooper(), "ServerTaskManager", new TaskMessageCallback(this));

    /**
     * Posted by startTimeOutCheck and removed by cancelTimeOutCheck, which each of onStart, onStop
     * and onError calls.
     */
    private Runnable timeoutCheck = new TaskTimeoutRunnable(this);
    /**
     * Posted while a start waits for an IP; startServer and stopServer remove it before rebuilding
     * the queue.
     */
    Runnable taskRunner = new LocalIpWaitRunnable(this);

    /**
     * True only between onStart and the next stop, error or new request; isServerStarted returns
     * it.
     */
    private boolean running = false;//表示serverTask已经启动

    private static long lastStartTime = 0;

    /**
     * Always returns 0. What gets queued depends on currentTask: with none, [start]; with a start
     * task, [stop with event 0, start], which restarts the server; with a stop underway, [start],
     * which runs after that stop's onStop.
     */
    public synchronized int startServer() {
        // When ControlManager disallows starting, nothing is cleared or queued.
        if (!ControlManager.getInstance().getCanStartServer()) {
            SinkLog.i(TAG, "startServer ignore, server not allow start now");
            return 0;
        }
        SinkLog.i(TAG, "startServer");
        // Pending IP waits and retries are dropped first, so they cannot act on the queue being
        // rebuilt.
        handler.removeCallbacks(taskRunner);
        handler.removeMessages(MSG_RETRY);
        running = false;
        taskQueue.clear();
        if (currentTask == null) {
            SinkLog.i(TAG, "startServer add, reason: server start first or server was stopped");
            addStartTask();
        } else if (currentTask.type == TYPE_START) {
            SinkLog.i(TAG, "startServer add, reason:  server is starting or running");
            addDefaultStopTask();
            addStartTask();
        } else if (currentTask.type == TYPE_STOP) {
            SinkLog.i(TAG, "startServer add, reason:  server is stopping");
            addStartTask();
        }
        // If a task is still in flight, this does nothing and the new queue waits for the next
        // callback to trigger it.
        triggerTask();
        return 0;
    }

    public synchronized int stopServer() {
        return stopServer(true);
    }

    /**
     * keepPush true queues a stop with event 1, false queues one with event 0; nothing is queued
     * when no task has run or a stop is already current.
     */
    public int stopServer(boolean keepPush) {
        SinkLog.i(TAG, "stopServer,keepPush " + keepPush);
        handler.removeCallbacks(taskRunner);
        handler.removeMessages(MSG_RETRY);
        running = false;
        // Clearing the queue also drops a queued start, including one waiting for an IP.
        taskQueue.clear();
        if (currentTask != null && currentTask.type == TYPE_STOP) {
            SinkLog.i(TAG, "stopServer ignore, reason: server is stopping");
        } else if (currentTask == null) {
            SinkLog.i(TAG, "stopServer ignore, reason: server was stopped or not lunched");
        } else {
            addStopTask(keepPush ? 1 : 0);
        }
        triggerTask();
        return 0;
    }

    /**
     * 触发serverTask流程,
     * 检查逻辑--taskRuning：串行serverTask
     * 防止重入：多线程同步代码段
     */
    public synchronized void triggerTask() {
        // taskRunning is set when executeTask hands a task to the bridge and cleared in onStart,
        // onStop or onError, so only one bridge call is outstanding at a time.
        if (taskRunning) {
            SinkLog.w(TAG, "trigTask ignore, reason: task is executing");
        } else {
            executeTask();
        }
    }

    /**
     * 执行serverTask
     * 防止重入：多线程同步代码段
     */
    private synchronized void executeTask() {
        if (taskQueue.size() > 0) {
            ServerTaskBean task = taskQueue.poll();
            if (task == null) {
                SinkLog.i(TAG, "exeTask ignore ");
            } else if (task.type == TYPE_STOP) {
                if (bridge != null) {
                    SinkLog.i(TAG, "exeTask stopServer ");
                    // currentTask keeps the running task, whose type startServer and stopServer
                    // read to decide what to queue.
                    currentTask = task;
                    taskRunning = true;
                    // Event 1 comes from stopServer(true) and becomes true here; restarts queued
                    // by startServer use event 0.
                    bridge.stopServer(task.event == 1);
                    startTimeOutCheck();
                    serverBusiness.stopDaemonBusiness();
                } else {
                    SinkLog.i(TAG, "exeTask stopServer ignore, reason: bridge is null");
                }
            } else if (task.type == TYPE_START) {
                if (bridge != null) {
                    // With no IP yet, the polled start task is put back in the queue, where
                    // LocalIpWaitRunnable (posted after 1000 ms) finds it once the IP comes;
                    // taskRunning stays false in the meantime.
                    if (TextUtils.isEmpty(Session.getInstance().syncIPAddress(context))) {
                        SinkLog.w(TAG, "exeTask startServer, need wait for ip");
                        taskQueue.offer(task);
                        handler.postDelayed(taskRunner, IP_WAIT_DELAY_MS);
                    } else {
                        SinkLog.i(TAG, "exeTask startServer ");
                        currentTask = task;
                        taskRunning = true;
                        // TaskStartRunnable is queued on AsyncManager while bridge.startServer is
                        // called right after, on this thread.
                        AsyncManager.getInstance().exeRunnable("tskStat", new TaskStartRunnable(ServerTaskManager.this), null);
                        bridge.startServer();
                        startTimeOutCheck();
                        lastStartTime = System.currentTimeMillis();
                    }
                } else {
                    SinkLog.i(TAG, "exeTask startServer ignore, reason: bridge is null");
                }
            }
        } else {
            SinkLog.i(TAG, "exeTask ignore, reason: TaskList is clear");
        }
    }

    /**
     * 保存API的serverListener
     */
    public void setServerListener(IServerListener serverListener) {
        // A non-null listener is added; only a null argument removes the previously saved API
        // listener from serverListeners.
        if (serverListener != null) {
            addServerListener(serverListener);
        } else {
            removeServerListener(apiServerListener);
        }
        apiServerListener = serverListener;
        // OutsideReverseControl receives the same listener, null included.
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().setServerListener(serverListener);
        }
    }

    public void addServerListener(IServerListener serverListener) {
        // CopyOnWriteArrayList.add appends even when the listener is already present, so adding it
        // twice yields two callbacks per event.
        serverListeners.add(serverListener);
    }

    public void removeServerListener(IServerListener serverListener) {
        if (serverListener != null) {
            serverListeners.remove(serverListener);
        }
    }

    public IServerListener getServerListener() {
        return apiServerListener;
    }

    public void setBridge(Bridge bridge) {
        this.bridge = bridge;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        serverBusiness.setDispatcher(dispatcher);
    }

    private void addStartTask() {
        SinkLog.i(TAG, "addStartTask");
        ServerTaskBean task = new ServerTaskBean();
        // A start task keeps ServerTaskBean's default event.
        task.type = TYPE_START;
        taskQueue.offer(task);
    }

    private void addDefaultStopTask() {
        addStopTask(0);
    }

    /**
     * 添加一个停止任务到队列尾
     */
    private void addStopTask(int event) {
        SinkLog.i(TAG, "addStopTask");
        ServerTaskBean task = new ServerTaskBean();
        task.type = TYPE_STOP;
        task.event = event;
        taskQueue.offer(task);
    }

    /**
     * 启动任务超时检查
     */
    private void startTimeOutCheck() {
        SinkLog.i(TAG, "startTimeOutCheck");
        // Posts timeoutCheck 15000 ms ahead; if no callback cancels it by then,
        // TaskTimeoutRunnable runs with this manager.
        handler.postDelayed(timeoutCheck, TIMEOUT_MS);
    }

    /**
     * 取消任务子进程超时检查
     */
    final void cancelTimeOutCheck() {
        SinkLog.i(TAG, "cancelTimeOutCheck");
        handler.removeCallbacks(timeoutCheck);
    }

    /**
     * 处理错误码
     */
    private int handleErrorCode(int errorCode) {
        SinkLog.w(TAG, "onErrorDispatcher errorCode:" + errorCode);
        switch (errorCode) {
            case -2005:
            case -2006: {
                DeviceUtil.clearPermissionDidCach(context);
                break;
            }
        }
        return 0;
    }

    public ServerBusiness getServerBusiness() {
        return serverBusiness;
    }

    private void reportEvent(String status, String scenario) {
    }

    /**
     * 服务启动监听
     *
     * @param method              启动的子任务
     * @param returnArgsStartCode 启动结果
     */
    @Override
    public void onStart(int method, ServerInfo returnArgsStartCode) {
        SinkLog.i(TAG, "onStart");
        AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + "server start ok ");
        reportEvent("1", "0");
        // The start succeeded, so any retry still scheduled for a 204 error is removed.
        running = true;
        if (handler != null) {
            handler.removeMessages(MSG_RETRY);
        }
        if (startCallback != null) {
            startCallback.onServerStart(Session.getInstance().getIPAddress(context));
        }
        for (IServerListener serverListener : serverListeners) {
            if (serverListener != null) {
                serverListener.onStart(method, returnArgsStartCode);
            }
        }
        cancelTimeOutCheck();
        // Cleared so that the next onStop is relayed to listeners again.
        retrying = false;

        CreateUtils.createQrAndPinCode(context, serverBusiness);
        CreateUtils.notifyDirectionQRReady(context);
        AuthSDK.getInstance().checkAuthConnected();
        AuthPreId.getInstance().checkAuthPreId();
        ConferenceManager.getInstance().init();
        // Cloud registration, authorization checks and the service upload all run only after the
        // server reports a successful start.
        ServiceUpdater.getInstance().scheduleServiceUpload();

        // When a new tele-control server is started, taskRunning is left true, so the triggerTask
        // below ignores the queue until taskRunning is cleared elsewhere.
        if (Feature.isTeleControlEable()) {//远控
            if (teleControl != null && teleControl.isRunning()) {
                taskRunning = false;
                SinkLog.i(TAG, "onStart start tele ignore, it is already started");
            } else {
                int port = PreferenceStore.getTeleControlPort();
                // A new tele-control server is built on each start, listening on the port stored
                // in preferences.
                teleControl = new TelecontrolServer();
                TaskControlListener listener = new TaskControlListener(ServerTaskManager.this);
                teleControl.setListener(listener);
                teleControl.startControl(port);
            }
        } else {
            taskRunning = false;
        }
        //启动下一个任务
        triggerTask();
        SinkDataReport.getInstance().onInstallAppListReportAsyn();
        PublicCastClient.getInstance().updateCapability();
        ReportCache.getInstance().handleCache();
    }

    /**
     * 服务停止监听
     */
    @Override
    public void onStop(int method) {
        AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + "server stop");
        SinkLog.i(TAG, "onStop retry:" + retrying);
        // Listeners hear onStop only when the stop is not part of a 204 retry; stops during a
        // retry stay internal.
        if (handler != null && !retrying) {
            retrying = false;
            for (IServerListener serverListener : serverListeners) {
                if (serverListener != null) {
                    serverListener.onStop(method);
                }
            }
        }
        running = false;
        cancelTimeOutCheck();
        taskRunning = false;
        // The tele-control server is stopped and released with the main server, so the next
        // onStart builds a new one.
        if (teleControl != null) {
            teleControl.stopControl();
            teleControl = null;
        }
        //启动下一个任务
        triggerTask();
    }

    /**
     * 服务启动或停止或运行异常监听
     *
     * @param message 可能是待启动的子任务，也可能是运行的子任务，视status而定
     * @param status  异常状态，可能已经停止或运行异常
     * @param errCode 异常码
     */
    @Override
    public void onError(int message, int status, int errCode) {
        AutoTestLog.i(AutoTestLog.AUTO_TEST_SINK_SDK + "server start error. " + status + "/" + errCode);
        // A DLNA start failure (status 503, error -55) is only relayed to listeners; taskRunning,
        // the timeout and the retry state are left as they are.
        if (status == 503 && errCode == -55) {
            SinkLog.i(TAG, "onError, DLNA server start fail," + status + "/" + errCode + " " + apiServerListener);
            callbackServerOnError(message, status, errCode);
            return;
        } else {
            SinkLog.e(TAG, "onError " + status + "/" + errCode + " " + apiServerListener);
        }
        cancelTimeOutCheck();
        taskRunning = false;
        running = false;
        reportEvent("0", "100106003");

        if (-1 == handleErrorCode(errCode)) {
            return;
        }
        // Status 204 is retried: retryCount grows and MSG_RETRY is sent 3000 ms later; the count
        // runs from 0 to 29 on retried errors, so the 31st consecutive 204 error is relayed to
        // listeners and resets the counter.
        if (status == 204 && handler != null && retryCount < MAX_RETRY_COUNT) {
            SinkLog.i(TAG, "onError retry later");
            retrying = true;
            retryCount++;
            handler.removeMessages(MSG_RETRY);
            handler.sendEmptyMessageDelayed(MSG_RETRY, retryIntervalMs);
        } else {
            retryCount = 0;
            callbackServerOnError(message, status, errCode);
            //启动下一个任务
            triggerTask();
            // Error codes at or below -2000 clear currentTask, so the next startServer queues only
            // a start, and the bridge is told to stop.
            if (errCode <= -2000) {//强制停止
                currentTask = null;
                bridge.stopServer();
            }
        }
    }

    private void callbackServerOnError(int message, int status, int errCode) {
        SinkLog.i(TAG, "callbackServerOnError");
        for (IServerListener serverListener : serverListeners) {
            if (serverListener != null) {
                serverListener.onError(message, status, errCode);
            }
        }
    }

    /**
     * 授权广播
     */
    @Override
    public void onAuthSDK(int type, int errCode) {
        for (IServerListener serverListener : serverListeners) {
            if (serverListener != null) {
                serverListener.onAuthSDK(type, errCode);
            }
        }
    }

    /**
     * 投屏请求广播
     */
    @Override
    public void onCast(int castType, CastInfo castInfo) {
        // For mirror casts, the cast's info type is passed to Feature.setGovernor before any
        // dispatch.
        if(castInfo != null && castInfo.castType == Bridge.CASTTYPE_MIRROR){
            Feature.setGovernor(castInfo.infoType);
        }
        // Casts marked handleInside go to every listener; others go to OutsideReverseControl when
        // it exists, and otherwise to the listeners as well.
        if (castInfo != null && castInfo.handleInside) {
            SinkLog.i(TAG, "onCast  mApiServerListener:" + apiServerListener);
            for (IServerListener serverListener : serverListeners) {
                if (serverListener != null) {
                    serverListener.onCast(castType,castInfo);
                }
            }
        } else {
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().onCast(castType,castInfo);
            } else {
                SinkLog.i(TAG, "onCast getExternalReverseControl null, mApiServerListener:" + apiServerListener);
                for (IServerListener serverListener : serverListeners) {
                    if (serverListener != null) {
                        serverListener.onCast(castType,castInfo);
                    }
                }
            }
        }
    }

    /**
     * 预研授权连接广播
     */
    public void onAuthConnect(int code, String desc, int errCode) {

    }

    /**
     * 客户端连接广播通知
     */
    @Override
    public void onConnect(int type, ClientInfo clientSession) {
        for (IServerListener serverListener : serverListeners) {
            if (serverListener != null) {
                serverListener.onConnect(type, clientSession);
            }
        }
    }

    /**
     * 客户端断开连接广播通知
     */
    @Override
    public void onDisconnect(int type, ClientInfo clientSession) {
        for (IServerListener serverListener : serverListeners) {
            if (serverListener != null) {
                serverListener.onDisconnect(type, clientSession);
            }
        }
    }

    /**
     * Stops the 204 retry loop and resets the counter, so a later 204 error again gets the full 30
     * retries.
     */
    public void cancelErrorTask() {
        SinkLog.i(TAG, "cancelErrorTask");
        retryCount = 0;
        retrying = false;
        if (handler != null) {
            handler.removeMessages(MSG_RETRY);
        }
    }

    public interface ServerStartListener {
        int onServerStart(String ip);
    }

    /**
     * Only drops the singleton; the next getInstance builds a new manager with the application
     * context.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
        instance = null;
    }


    /**
     * Created in onStart when tele-control is enabled and stopped and nulled in onStop; the pause,
     * resume and sync methods do nothing while it is null.
     */
    private TelecontrolServer teleControl;

    /**
     * 暂停远控
     */
    public void pauseTeleControl() {
        // Stops listening but keeps the object, so resumeTeleControl can start it again.
        if (teleControl != null) {
            teleControl.stopControl();
        }
    }

    /**
     * 恢复远控
     */
    public void resumeTeleControl() {
        if (teleControl != null) {
            // Reads the port from preferences again, so a port changed while paused takes effect
            // here.
            teleControl.startControl(PreferenceStore.getTeleControlPort());
        }
    }

    public void restartTeleControl() {
        if (teleControl != null) {
            teleControl.stopControl();
            teleControl.startControl(PreferenceStore.getTeleControlPort());
        }
    }

    /**
     * Tells the remote controls the play state, the volume or the file name of the current cast.
     */
    public void syncPlayState() {
        if (teleControl != null) {
            teleControl.syncPlayState();
        }
    }

    public void syncVolume() {
        if (teleControl != null) {
            // 14: the remote's volume query, answered with the current volume
            teleControl.sendMessageType(14);
        }
    }

    public void syncFileName() {
        if (teleControl != null) {
            teleControl.syncFileName();
        }
    }

    public boolean isServerStarted() {
        return running;
    }

    public boolean isRunningTask() {
        return taskRunning;
    }

    /**
     * The state callback hears every requested value, but the preference write and restart happen
     * only when the value differs from the stored one (default 1). For example, with 1 stored, a
     * request for 0 notifies, stores 0 and restarts, while a repeated 0 only notifies.
     */
    public void updateWrSwitch(int wrSwitch) {
        if (!Feature.isSupportWr()) {
            SinkLog.w(TAG, "updateWrSwitch not supportWr");
        } else {
            int lastWrSwitch = Preference.getInstance().getInt("wr_switch", 1);
            SinkLog.i(TAG, "updateWrSwitch mIWrStateCallback:" + Session.getInstance().mIWrStateCallback + ", wrSwitch:" + lastWrSwitch + ", state:" + wrSwitch);
            if (Session.getInstance().mIWrStateCallback != null) {
                Session.getInstance().mIWrStateCallback.onWrStateChange(wrSwitch);
            }
            if (wrSwitch != lastWrSwitch) {
                Preference.getInstance().putInt("wr_switch", wrSwitch);
                // With the server up and idle, stopServer runs its stop at once, so startServer
                // then sees a stop as currentTask and queues one start, which runs after onStop.
                stopServer();
                startServer();
            }
        }
    }
}
