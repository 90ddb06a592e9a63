package com.hpplay.common.asyncmanager;

import android.text.TextUtils;
import android.util.Log;

import com.hpplay.common.asyncmanager.http.DomainBean;
import com.hpplay.common.asyncmanager.jobs.AsyncCallableJob;
import com.hpplay.common.asyncmanager.jobs.AsyncFileJob;
import com.hpplay.common.asyncmanager.jobs.AsyncHttpJob;
import com.hpplay.common.asyncmanager.jobs.AsyncRunnableJob;
import com.hpplay.common.asyncmanager.jobs.AsyncUploadFileJob;
import com.hpplay.common.asyncmanager.jobs.BaseRunnable;
import com.hpplay.common.utils.CustomTrustManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The SDK's task runner. Parallel tasks share one bounded thread pool; the "WithoutParallel" forms
 * run outside that pool, each on a thread of its own. The "MainCallback"/"OnMain" forms deliver
 * their listener on the main thread, the others on the worker thread. Every task is named by a
 * short tag for the logs.
 */
public class AsyncManager {
    private static final String TAG = "AsyncManager";
    private static final int POOL_SIZE = 10;
    private static AsyncManager sInstance;

    private ThreadPoolExecutor mParallelExecutor;
    private ThreadPoolExecutor mOwnThreadExecutor;
    private final Map<String, List<DomainBean>> mDomainMap = new ConcurrentHashMap<>();
    private final Map<String, String> mCommonHeaders = new ConcurrentHashMap<>();

    private AsyncManager() {
        createExecutors();
    }

    public static synchronized AsyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new AsyncManager();
        }
        return sInstance;
    }

    private void createExecutors() {
        final AtomicInteger count = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "async-" + count.incrementAndGet());
            }
        };
        // With an unbounded queue the pool never grows past its core size, so core and maximum
        // are kept equal and idle threads time out instead.
        mParallelExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory);
        mParallelExecutor.allowCoreThreadTimeOut(true);
        // Long-lived work (socket listeners, capture loops, logcat readers) must not hold a pool
        // slot or wait behind other such work, so each of these tasks gets a thread of its own.
        mOwnThreadExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), factory);
    }

    private synchronized <T extends BaseRunnable> T submit(T job, boolean parallel) {
        if (mParallelExecutor.isShutdown()) {
            createExecutors();
        }
        job.setFuture(parallel ? mParallelExecutor.submit(job) : mOwnThreadExecutor.submit(job));
        return job;
    }

    public AsyncRunnableJob exeRunnable(String tag, Runnable runnable, AsyncRunnableListener listener) {
        return submit(new AsyncRunnableJob(tag, runnable, listener, false), true);
    }

    public AsyncRunnableJob exeRunnableMainCallback(String tag, Runnable runnable, AsyncRunnableListener listener) {
        return submit(new AsyncRunnableJob(tag, runnable, listener, true), true);
    }

    public AsyncRunnableJob exeRunnableWithoutParallel(String tag, Runnable runnable, AsyncRunnableListener listener) {
        return submit(new AsyncRunnableJob(tag, runnable, listener, false), false);
    }

    public AsyncCallableJob exeCallableOnMainCallback(String tag, Callable callable, AsyncCallableListener listener) {
        return submit(new AsyncCallableJob(tag, callable, listener, true), true);
    }

    public AsyncCallableJob exeCallableWithoutParallel(String tag, Callable callable, AsyncCallableListener listener) {
        return submit(new AsyncCallableJob(tag, callable, listener, false), false);
    }

    public AsyncHttpJob exeHttpTask(String tag, AsyncHttpParameter parameter, AsyncHttpRequestListener listener) {
        return submit(new AsyncHttpJob(tag, parameter, listener, false), true);
    }

    public AsyncHttpJob exeHttpTaskMainCallback(String tag, AsyncHttpParameter parameter, AsyncHttpRequestListener listener) {
        return submit(new AsyncHttpJob(tag, parameter, listener, true), true);
    }

    public AsyncHttpJob exeHttpTaskWithoutParallel(String tag, AsyncHttpParameter parameter, AsyncHttpRequestListener listener) {
        return submit(new AsyncHttpJob(tag, parameter, listener, false), false);
    }

    public AsyncHttpJob exeHttpTaskWithoutParallelOnMain(String tag, AsyncHttpParameter parameter, AsyncHttpRequestListener listener) {
        return submit(new AsyncHttpJob(tag, parameter, listener, true), false);
    }

    public AsyncFileJob exeFileTask(String tag, AsyncFileParameter parameter, AsyncFileRequestListener listener) {
        return submit(new AsyncFileJob(tag, parameter, listener, false), true);
    }

    public AsyncFileJob exeFileTaskOnMainCallback(String tag, AsyncFileParameter parameter, AsyncFileRequestListener listener) {
        return submit(new AsyncFileJob(tag, parameter, listener, true), true);
    }

    public AsyncUploadFileJob exeUploadFileTask(String tag, AsyncUploadFileParameter parameter, AsyncUploadFileListener listener) {
        return submit(new AsyncUploadFileJob(tag, parameter, listener, false), true);
    }

    /** Cancels the job, interrupting it if it is running. */
    public void releaseTask(BaseRunnable job) {
        if (job != null) {
            job.cancel(true);
        }
    }

    /** Tasks running or waiting in both executors. */
    public int getTaskSize() {
        return mParallelExecutor.getActiveCount() + mParallelExecutor.getQueue().size()
                + mOwnThreadExecutor.getActiveCount() + mOwnThreadExecutor.getQueue().size();
    }

    public synchronized void setMaximumPoolSize(int size) {
        size = Math.max(1, size);
        if (size > mParallelExecutor.getMaximumPoolSize()) {
            mParallelExecutor.setMaximumPoolSize(size);
            mParallelExecutor.setCorePoolSize(size);
        } else {
            mParallelExecutor.setCorePoolSize(size);
            mParallelExecutor.setMaximumPoolSize(size);
        }
    }

    /** Stops every task; a later task builds fresh executors. */
    public synchronized void shutdownNow() {
        mParallelExecutor.shutdownNow();
        mOwnThreadExecutor.shutdownNow();
    }

    /** Registers backup hosts for requests whose url starts with domain. */
    public void putDomain(String domain, List<DomainBean> beans) {
        if (TextUtils.isEmpty(domain) || beans == null) {
            return;
        }
        mDomainMap.put(domain, new ArrayList<>(beans));
    }

    /** The url itself, then the url moved to each backup host registered for its host. */
    public List<String> getBackupUrls(String url) {
        List<String> urls = new ArrayList<>();
        urls.add(url);
        if (url == null) {
            return urls;
        }
        for (List<DomainBean> beans : mDomainMap.values()) {
            for (DomainBean bean : beans) {
                if (TextUtils.isEmpty(bean.domain1) || !url.startsWith(bean.domain1)) {
                    continue;
                }
                String path = url.substring(bean.domain1.length());
                for (String backup : new String[]{bean.domain2, bean.domain3}) {
                    if (!TextUtils.isEmpty(backup) && !urls.contains(backup + path)) {
                        urls.add(backup + path);
                    }
                }
            }
        }
        return urls;
    }

    public void setAppID(String appID) {
        putHeader("appid", appID);
    }

    public void setAppVersion(String version) {
        putHeader("app_ver", version);
    }

    public void setUID(String uid) {
        putHeader("uid", uid);
    }

    /** The login token sent with every request; an empty token stops sending it. */
    public void setLeboToken(String token) {
        putHeader("token", token);
    }

    private void putHeader(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            mCommonHeaders.remove(key);
        } else {
            mCommonHeaders.put(key, value);
        }
    }

    /** Headers set on every request before the request's own. */
    public Map<String, String> getCommonHeaders() {
        return Collections.unmodifiableMap(new HashMap<>(mCommonHeaders));
    }

    /**
     * Opens a connection; https connections check the server through CustomTrustManager, which
     * tolerates a device clock set before the certificates' validity.
     */
    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (connection instanceof HttpsURLConnection) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, new TrustManager[]{new CustomTrustManager((X509TrustManager) manager)}, null);
                        ((HttpsURLConnection) connection).setSSLSocketFactory(context.getSocketFactory());
                        break;
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "openConnection " + e);
            }
        }
        return connection;
    }
}
