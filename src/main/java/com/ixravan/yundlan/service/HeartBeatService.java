/*
 * Keeps a background service holding a WebSocket heartbeat link to Api.BASE_IP, reporting device
 * status over it every 60 seconds and acting on what the server pushes back. onCreate connects the
 * socket on a single background thread, registers a receiver for projection-authentication results
 * and close requests, and schedules the periodic report; onDestroy tears all of these down in
 * turn. A reply whose data fingerprint differs from the stored one clears the verify cache and
 * relaunches the app, while a "cmd" object can trigger an APK upgrade, simulated power keys, a
 * relaunch or a projection-confirm broadcast whose answer the receiver sends back over the same
 * socket. A failed socket is rebuilt through MyHandler after heartBeatInterval seconds, and
 * requestVerify posts encrypted device identity to a verify URL with one fallback to
 * Api.ALTERNATE_URL.
 */
package com.ixravan.yundlan.service;

import android.app.Instrumentation;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.ixravan.yundlan.R;
import com.ixravan.yundlan.UnauthorizedActivity;
import com.ixravan.yundlan.app.MyApp;
import com.ixravan.yundlan.bean.JsonResult;
import com.ixravan.yundlan.bean.ProjectionScreen;
import com.ixravan.yundlan.constant.Api;
import com.ixravan.yundlan.constant.ConstantValue;
import com.ixravan.yundlan.utils.AppUtils;
import com.ixravan.yundlan.utils.AppVerifyUtil;
import com.ixravan.yundlan.utils.CMDExecute;
import com.ixravan.yundlan.utils.DeviceUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.ixravan.yundlan.utils.GsonUtil;
import com.ixravan.yundlan.utils.NtpTimeUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.internal.ws.RealWebSocket;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeatService extends Service {

    private static final String TAG = "HeartBeatService";
    private int mAppVersion;
    private String mDeviceMac;
    private String mDeviceModel;
    private String mDeviceIp;
    private String mRoom;
    private String mMemoryUse;
    /**
     * Last CPU rate as text; if a reading throws, the previous value is kept and sent again.
     */
    private String mCupUse;
    /**
     * Start of the run in epoch seconds; zero means unknown, and reportAppData then replaces it
     * with the first report's time so run_duration starts at 0.
     */
    private long mStartTime;

    private static final int MSG_RECONNECT_HEART_BEAT = 1;
    /**
     * Current heartbeat socket, replaced on every reconnect; reportAppData and
     * feedbackProjectionResult send nothing while it is null.
     */
    private RealWebSocket mHeartSocket;
    // 心跳重连间隔，单位秒
    private final long heartBeatInterval = 60;

    /**
     * Sent in each report and compared with the server's fingerprint; onCreate and each data
     * message reload it from MyApp, so the initial placeholder is normally overwritten.
     */
    private String mFingerPrint = "123456";
    /**
     * Seconds since mStartTime, as a decimal string.
     */
    private String mRunDuration = "0";

    /**
     * Kept so onDestroy can cancel the repeating report; mSimulateKeyEventTask below only ever
     * holds the most recent key task.
     */
    private ThreadUtils.SimpleTask<Object> mReportTask;
    private ThreadUtils.SimpleTask<Object> mSimulateKeyEventTask;
    /**
     * Set true once a checked APK is handed to the installer, which blocks further upgrade
     * downloads; only a download error or MD5 mismatch sets it back to false.
     */
    private boolean mDownloadOrInstallApk;
    /**
     * 1000 is the WebSocket status code for a normal closure.
     */
    private static final int NORMAL_CLOSE = 1000;
    private static final String REASON_NORMAL_CLOSE = "normal close";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate: ");
        // sCurrentTimeMills can be 0 (onDestroy resets it), giving mStartTime 0, which the first
        // report then fills in.
        mStartTime = MyApp.sCurrentTimeMills / 1000;
        mAppVersion = AppUtils.getAppVersionCode();

        mFingerPrint = MyApp.getFingerprint();
        mDeviceMac = MyApp.getDeviceMac();
        mDeviceModel = MyApp.getDeviceModel();
        mDeviceIp = MyApp.getDeviceIP();
        mRoom = MyApp.getRoomNumber();


        // The first connection is built on ThreadUtils' single-thread executor rather than on the
        // thread running onCreate.
        ThreadUtils.executeBySingle(new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                connectHeartBeatWebSocket();
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }
        });

        // 监听app认证返回请求
        IntentFilter intentFilter = new IntentFilter(ConstantValue.ACTION_PROJECTION_AUTHENTICATION_RESULT);
        intentFilter.addAction(ConstantValue.ACTION_CLOSE_YUNDLAN);
        // Registered once here and unregistered in onDestroy; both actions are routed in
        // mReceiver.
        registerReceiver(mReceiver, intentFilter);

        reportAppDataRegularly();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No per-start work: everything is set up in onCreate, so repeated starts only return the
        // base Service result.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers can only start the service.
        return null;
    }

    private void reportAppDataRegularly() {
        // Each tick sends a report, which does nothing while mHeartSocket is null; onSuccess, and
        // so the cache timeout check, runs only when doInBackground returns without throwing.
        ThreadUtils.executeBySingleAtFixRate(mReportTask = new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                reportAppData();
                return null;
            }

            @Override
            public void onSuccess(Object result) {
                // 检查缓存是否超时
                AppVerifyUtil.checkCacheIsTimeout();
            }
        }, 60, TimeUnit.SECONDS);
    }

    /**
     * Tries url first; any failure there retries once with Api.ALTERNATE_URL, and because the
     * alternate URL then equals url, a second failure cannot recurse further, so there are at most
     * two requests per call.
     */
    private void requestVerify(final String url) {
        String deviceMac = MyApp.getDeviceMac();
        String sn = MyApp.getSn();
        String fingerprint = MyApp.getFingerprint();
        Log.i(TAG, "requestVerify: deviceMac=" + deviceMac + ", sn=" + sn + ", fingerprint=" + fingerprint);

        final String reqUrl = url + Api.URL_VERIFY;
        Log.i(TAG, "requestVerify: url=" + reqUrl);
        // The empty check comes after the log, so the log shows the stored value rather than this
        // placeholder.
        if (TextUtils.isEmpty(fingerprint)) {
            fingerprint = "12345";
        }
        OkHttpUtils.post()
                .url(reqUrl)
                .addParam("data", createRequestAesData(deviceMac, sn, fingerprint))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Response response, Exception e, int id) {
                        Log.i(TAG, "onError: " + e.toString());
                        if (Api.ALTERNATE_URL.equals(url)) {
                            // Both URLs failed: cached verify data is kept by saving it again, and
                            // only when there is none is the app relaunched.
                            ProjectionScreen verifyData = AppVerifyUtil.getVerifyData();
                            if (verifyData != null) {
                                AppVerifyUtil.saveVerifyData(verifyData);
                            } else {
                                relaunchApp();
                            }
                        } else {
                            requestVerify(Api.ALTERNATE_URL);
                        }

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.i(TAG, "请求认证: " + response);
                        JsonResult jsonResult = GsonUtil.fromJson(response, JsonResult.class);
                        if (jsonResult == null) {
                            relaunchApp();
                        } else if (jsonResult.code == 200) {
                            // A 200 reply is accepted only when data is present and parses as a
                            // ProjectionScreen; each other case, including unparsable JSON and
                            // unknown codes, relaunches the app.
                            if (jsonResult.data == null || TextUtils.isEmpty(jsonResult.data.toString())) {
                                relaunchApp();
                                return;
                            }
                            // data is serialized back to JSON and parsed again to turn the loosely
                            // typed field into a ProjectionScreen.
                            ProjectionScreen projectionScreen = GsonUtil.fromJson(GsonUtil.toJson(jsonResult.data), ProjectionScreen.class);
                            if (projectionScreen == null) {
                                relaunchApp();
                            } else {
                                AppVerifyUtil.saveVerifyData(projectionScreen);
                            }
                        } else if (jsonResult.code == 201) {
                            // Code 201 closes every activity and shows UnauthorizedActivity
                            // instead of relaunching.
                            AppUtils.finishAll();
                            Intent intent = new Intent(HeartBeatService.this, UnauthorizedActivity.class);
                            // An activity started from a Service context needs
                            // FLAG_ACTIVITY_NEW_TASK.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            relaunchApp();
                        }
                    }
                });

    }

    private void relaunchApp() {
        // Resets the stored fingerprint to the same placeholder mFingerPrint starts with before
        // closing activities and restarting.
        MyApp.setFingerprint("123456");
        AppUtils.finishAll();
        AppUtils.relaunchApp(true);
    }


    /**
     * Encrypts the JSON {mac, sn, fingerprint} with AES/CBC/PKCS5Padding using key and IV bytes
     * from string resources, Base64-encodes it, then maps three Base64 characters; returns null if
     * any step throws, for example when the key is not 16, 24 or 32 bytes.
     */
    private String createRequestAesData(String mac, String sn, String fingerprint) {
        String encrypt;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mac", mac);
            jsonObject.put("sn", sn);
            jsonObject.put("fingerprint", fingerprint);

            String plainText = jsonObject.toString();
            byte[] key = getString(R.string.auth_key).getBytes();
            byte[] iv = getString(R.string.auth_iv).getBytes();
            byte[] encryptData = EncryptUtils.encryptAES2Base64(plainText.getBytes(), key, "AES/CBC/PKCS5Padding", iv);
            encrypt = new String(encryptData);
            // Example: Base64 "ab+/cd==" becomes "ab*-cd..", so the receiving side has to reverse
            // this mapping before decoding.
            encrypt = encrypt.replaceAll("=", "\\.");
            encrypt = encrypt.replaceAll("\\+", "\\*");
            encrypt = encrypt.replaceAll("/", "-");
        } catch (Exception e) {
            e.printStackTrace();
            encrypt = null;
        }

        return encrypt;
    }


    private void reportAppData() {
        // Nothing is measured or sent until the socket exists; the first report is also sent from
        // onOpen.
        if (mHeartSocket != null) {
            mMemoryUse = DeviceUtils.getUsedMemoryPercentValue(Utils.getApp());
            try {
                // Rounded to two places half-up, then made non-negative: a rate of -12.125 becomes
                // "12.13".
                BigDecimal decimal = new BigDecimal(DeviceUtils.getTotalCpuRate()).setScale(2, BigDecimal.ROUND_HALF_UP);
                mCupUse = String.valueOf(Math.abs(decimal.floatValue()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            long currentTime;
            // NTP time is preferred; a result of zero or less falls back to the device clock, both
            // converted to seconds.
            long loTime = NtpTimeUtils.getTimeFromNtpServer();
            if (loTime > 0) {
                currentTime = loTime / 1000;
            } else {
                currentTime = System.currentTimeMillis() / 1000;
            }

            if (mStartTime == 0) {
                mStartTime = currentTime;
            }
            // Example: mStartTime 1000 and currentTime 1060 give run_duration "60".
            mRunDuration = String.valueOf(currentTime - mStartTime);
            Log.i(TAG, "run: startTime=" + mStartTime + ", currentTime=" + currentTime + ", runDuration=" + mRunDuration);
            try {
                // Message shape: top-level mac, room and fingerprint, plus a "data" object with
                // the status fields; cpu_use and memory_use are left out when empty.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("mac", mDeviceMac);
                jsonObject.put("room", mRoom);
                jsonObject.put("fingerprint", mFingerPrint);

                JSONObject dataObject = new JSONObject();
                dataObject.put("report_ip", mDeviceIp);
                dataObject.put("version", mAppVersion + "");
                dataObject.put("equipment", mDeviceModel);
                dataObject.put("mac", mDeviceMac);
                dataObject.put("sn", MyApp.getSn());
                dataObject.put("report_page", MyApp.LOCATION);
                if (!TextUtils.isEmpty(mCupUse)) {
                    dataObject.put("cpu_use", mCupUse);
                }
                if (!TextUtils.isEmpty(mMemoryUse)) {
                    dataObject.put("memory_use", mMemoryUse);
                }
                dataObject.put("run_duration", mRunDuration);

                jsonObject.put("data", dataObject);
                String json = jsonObject.toString();
                Log.i(TAG, "run: 上报参数:\n " + json);

                mHeartSocket.send(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void connectHeartBeatWebSocket() {
        // A fresh client is built on every connect, including each reconnect from MyHandler.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .pingInterval(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();
        // 创建Request
        Request request = new Request.Builder()
                .url("ws://" + Api.BASE_IP + ":1238/private_screen")
                .build();

        // The listener's callbacks arrive on OkHttp's threads, not the thread that called connect.
        mHeartSocket = new RealWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                Log.i(TAG, "HeartBeat WebSocket onOpen response: \n" + response.toString());
                reportAppData();
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                Log.i(TAG, "心跳接口onMessage: text--->\n" + text);
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(text);
                    // Any code other than 200, including a missing code read as 0, drops the whole
                    // message before cmd or data are looked at.
                    int code = jsonObject.optInt("code");
                    if (code != 200) {
                        String msg = jsonObject.optString("msg");
                        Log.e(TAG, "onMessage: 心跳webSocket服务器返回数据异常：msg=" + msg + ", code=" + code);
                        return;
                    }

                    // cmd
                    JSONObject cmd = jsonObject.optJSONObject("cmd");
                    // Commands are handled before the data check, so a message with cmd but no
                    // data still acts.
                    if (cmd != null) {
                        handleCmdData(cmd);
                    }

                    // data
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data == null) {
                        Log.i(TAG, "onMessage: 心跳webSocket服务器返回数据为空！");
                        return;
                    }
                    mFingerPrint = MyApp.getFingerprint();
                    // optString returns "" for a missing fingerprint, which counts as a change
                    // unless the stored fingerprint is also "".
                    String fingerprint = data.optString("fingerprint");
                    Log.i(TAG, "onMessage: 线上数据指纹=" + fingerprint);
                    Log.i(TAG, "onMessage: 缓存数据指纹=" + mFingerPrint);
                    if (mFingerPrint.equals(fingerprint)) {
                        Log.i(TAG, "onMessage: 数据指纹未发送变化，数据无更新。");
                    } else {
                        Log.i(TAG, "onMessage: 数据有更新，重启APP");
                        // 数据有更新，需要重新请求认证
                        AppVerifyUtil.clearCache();
                        MyHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stopSelf();
                                AppUtils.relaunchApp(true);
                            }
                        }, 200);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Log.i(TAG, "HeartBeat WebSocket onClosed: " + reason);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable e, Response response) {
                Log.i(TAG, "HeartBeat WebSocket onFailure: " + e.toString());
                // Any pending reconnect is dropped first, so at most one is queued; the new one
                // fires after 60 × 1000 = 60000 ms.
                if (MyHandler.hasMessages(MSG_RECONNECT_HEART_BEAT)) {
                    MyHandler.removeMessages(MSG_RECONNECT_HEART_BEAT);
                }
                MyHandler.sendEmptyMessageDelayed(MSG_RECONNECT_HEART_BEAT, heartBeatInterval * 1000);
            }
        }, new Random(), 30 * 1000);

        mHeartSocket.connect(client);
    }

    /**
     * method is "" when "name" is missing; each command name is checked on its own, and since the
     * names differ at most one branch runs.
     */
    private void handleCmdData(JSONObject cmd) {
        Log.i(TAG, "handleCmdData: " + cmd.toString());
        String method = cmd.optString("name");
        JSONObject content = cmd.optJSONObject("content");
        if (method.equals("app_upgrade")) {
            if (content == null) {
                Log.i(TAG, "APP推送升级，数据为空。");
                return;
            }

            // A missing version reads as 0, so such a command can install a missing app but never
            // upgrades an installed one.
            int version = content.optInt("version");
            String pack = content.optString("package");
            String apkUrl = content.optString("download");
            String md5 = content.optString("f_md5");
            if (TextUtils.isEmpty(pack) || TextUtils.isEmpty(apkUrl)) {
                Log.i(TAG, "APP推送升级，包名为空或下载路径为空。");
                return;
            }

            boolean appInstalled = AppUtils.isAppInstalled(pack);
            // Example: version 12 against an installed version code 10 downloads; nothing is
            // downloaded while an earlier install is marked in progress.
            if (!mDownloadOrInstallApk && !appInstalled) {
                // 没有安装则必须下载安装
                downloadApkAndInstall(apkUrl, md5);
            } else if (!mDownloadOrInstallApk && version > AppUtils.getAppVersionCode(pack)) {
                // 安装了但是版本号太低需要升级
                downloadApkAndInstall(apkUrl, md5);
            }
        }

        if (method.equals("power_off")) {
            // Both the generic and the TV power key are sent, each as its own background task.
            simulateKeyEvent(KeyEvent.KEYCODE_POWER);
            simulateKeyEvent(KeyEvent.KEYCODE_TV_POWER);
        }

        if (method.equals("reboot")) {
            // The service is stopped before the relaunch, which onDestroy turns into closing the
            // socket and cancelling tasks.
            stopSelf();
            AppUtils.relaunchApp(true);
        }

        // 发送投屏认证广播
        if (method.equals("confirm_launch")) {
            Intent intent = new Intent(ConstantValue.ACTION_PROJECTION_AUTHENTICATION);
            // Here content is read as a string and carried as the MAC extra; the user's answer
            // comes back as ACTION_PROJECTION_AUTHENTICATION_RESULT to mReceiver.
            intent.putExtra(ConstantValue.MAC, cmd.optString("content"));
            sendBroadcast(intent);
        }
    }

    /**
     * 发送遥控器按键事件
     *
     * @param keycode 按键事件
     */
    private void simulateKeyEvent(final int keycode) {
        // Instrumentation's synchronous key methods cannot be called on the main thread, hence the
        // background task.
        ThreadUtils.executeBySingle(mSimulateKeyEventTask = new ThreadUtils.SimpleTask<Object>() {
            @Override
            public Object doInBackground() throws Throwable {
                try {
                    new Instrumentation().sendCharacterSync(keycode);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(Object result) {

            }
        });
    }

    private void downloadApkAndInstall(String apkUrl, final String md5) {
        // The APK lives in internal files under a name derived from the URL, so a repeated command
        // for the same URL finds an earlier download.
        final String apkDir = PathUtils.getInternalAppFilesPath();
        final String apkName = AppUtils.getApkName(apkUrl);

        final File file = new File(apkDir, apkName);
        // A file already on disk whose MD5 matches is installed directly without downloading
        // again.
        if (file.exists() && md5.equals(FileUtils.getFileMD5ToString(file))) {
            mDownloadOrInstallApk = true;
            try {
                // The file is made readable before being handed to the installer.
                CMDExecute.run(new String[]{"chmod", "-R", "777", file.getAbsolutePath()}, apkDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppUtils.installApp(file);
            return;
        }

        OkHttpUtils.get()
                .url(apkUrl)
                .build()
                .execute(new FileCallBack(apkDir, apkName)
                {
                    @Override
                    public void onError(Call call, Response response, Exception e, int i) {
                        Log.e(TAG, "download Apk onError: " + e.toString());
                        mDownloadOrInstallApk = false;
                    }

                    @Override
                    public void onResponse(File response, int i) {
                        // An empty or missing file is ignored without changing
                        // mDownloadOrInstallApk.
                        if (response == null || response.length() == 0) {
                            return;
                        }
                        String fileMd5 = FileUtils.getFileMD5ToString(response);
                        // A missing expected MD5 or any mismatch, compared ignoring case, deletes
                        // the file so it is fetched again next time.
                        if (TextUtils.isEmpty(md5) || fileMd5 == null || !md5.equalsIgnoreCase(fileMd5)) {
                            Log.e(TAG, "download Apk md5 mismatch: expected=" + md5 + ", actual=" + fileMd5);
                            mDownloadOrInstallApk = false;
                            response.delete();
                            return;
                        }
                        mDownloadOrInstallApk = true;
                        try {
                            CMDExecute.run(new String[]{"chmod", "-R", "777", response.getAbsolutePath()}, apkDir);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        AppUtils.installApp(response);
                    }
                });
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy: ");
        // Resetting the shared start time makes the next onCreate begin with mStartTime 0.
        MyApp.sCurrentTimeMills = 0;

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mHeartSocket != null) {
            // Closed with status 1000 and cleared so no report or feedback is sent on it
            // afterwards.
            mHeartSocket.close(NORMAL_CLOSE, REASON_NORMAL_CLOSE);
            mHeartSocket = null;
        }
        if (mReportTask != null) {
            mReportTask.cancel();
            mReportTask = null;
        }
        if (mSimulateKeyEventTask != null) {
            mSimulateKeyEventTask.cancel();
            mSimulateKeyEventTask = null;
        }
        if (MyHandler != null) {
            // Removes a queued reconnect and any pending delayed relaunch so they do not run after
            // the service is gone.
            MyHandler.removeCallbacksAndMessages(null);
            MyHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Bound to the looper of the thread that constructs the service; a reconnect here builds the
     * new socket on that thread, unlike the first connect.
     */
    private Handler MyHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_RECONNECT_HEART_BEAT:
                    Log.i(TAG, "handleMessage: 连接心跳WebSocket。");
                    connectHeartBeatWebSocket();
                    break;

            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(TAG, "broadcastReceiver action = " + action);
            // Broadcasts without an action are ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (ConstantValue.ACTION_PROJECTION_AUTHENTICATION_RESULT.equals(action)) {
                // 反馈投屏弹窗结果
                feedbackProjectionResult(intent);
            } else if (ConstantValue.ACTION_CLOSE_YUNDLAN.equals(action) && "iptv".equals(intent.getStringExtra("value"))) {
                AppUtils.exitApp();
            }
        }
    };

    private void feedbackProjectionResult(Intent intent) {
        // A missing result extra counts as a refusal.
        boolean result = intent.getBooleanExtra(ConstantValue.PROJECTION_RESULT, false);
        String mac = intent.getStringExtra(ConstantValue.MAC);
        if (mHeartSocket != null) {
            try {
                // Reply shape: data is the boolean answer, mac this device, param the MAC carried
                // by the intent, and method "confirm_launch".
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data", result);
                jsonObject.put("mac", mDeviceMac);
                jsonObject.put("param", mac);
                jsonObject.put("method", "confirm_launch");

                String text = jsonObject.toString();
                Log.i(TAG, "返回投屏确认弹窗结果: " + text);
                mHeartSocket.send(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
