package com.zalrerix.androidapp.backend.net.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalrerix.androidapp.backend.LogUtils;
import com.zalrerix.androidapp.backend.net.model.Action;
import com.zalrerix.androidapp.backend.net.model.Request;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Service that handles each started intent on a shared fixed thread pool.
 */
public abstract class IntentService extends Service {

    private static final String TAG = LogUtils.getLogTag(IntentService.class);

    private static final int MAX_THREAD_POOL_SIZE = 5;

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "IntentService[NetworkService]");
        }
    };

    /**
     * Static, so every instance and subclass shares these five threads: at most five intents are
     * handled at once, and the rest wait in one common queue.
     */
    protected static ExecutorService executorService = Executors.newFixedThreadPool(MAX_THREAD_POOL_SIZE, THREAD_FACTORY);

    /**
     * Futures kept so a cancel request can interrupt them; entries are removed only by
     * cleanupCurrentQueue, not when a task completes.
     */
    private Collection<Future<?>> currentTasks = Collections.synchronizedSet(new HashSet<Future<?>>());

    private String mName;
    private boolean mRedelivery;

    public IntentService(String name) {
        super();
        mName = name;
    }

    /**
     * Sets intent redelivery preferences.
     *
     * <p>If enabled is true,
     * {@link #onStartCommand(android.content.Intent, int, int)} will return
     * {@link android.app.Service#START_REDELIVER_INTENT}, so if this process dies before
     * {@link #onHandleIntent(android.content.Intent)} returns, the process will be restarted
     * and the intent redelivered.
     *
     * <p>If enabled is false (the default),
     * {@link #onStartCommand(android.content.Intent, int, int)} will return
     * {@link android.app.Service#START_NOT_STICKY}, and if the process dies before
     * {@link #onHandleIntent(android.content.Intent)} returns, then it will be destroyed and not
     * restarted in any case.
     */
    public void setIntentRedelivery(boolean enabled) {
        mRedelivery = enabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onDestroy shut the shared pool down; a service created again in the same process needs
        // a new one.
        if (executorService.isShutdown()) {
            executorService = Executors.newFixedThreadPool(MAX_THREAD_POOL_SIZE, THREAD_FACTORY);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The intent and its extras must be non-null here. The action is read first so a cancel
        // request never reaches onHandleIntent.
        final Action action = (Action)intent.getExtras().getSerializable(Request.ACTION.getKey());
        // The cast holds because newFixedThreadPool builds a ThreadPoolExecutor.
        ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor)executorService;
        Log.w(TAG, "Active threads: " + threadPoolExecutor.getActiveCount() + ", core pool size: " + threadPoolExecutor.getCorePoolSize());
        if(action != null && action == Action.CANCEL_PENDING_REQUESTS) {
            cleanupCurrentQueue(threadPoolExecutor);
        } else {
            Future<?> submit = this.addNewTask(intent);
            currentTasks.add(submit);
        }
    }

    private Future<?> addNewTask(final Intent intent) {
        return executorService.submit(new Runnable() {
            @Override
            public void run() {
                IntentService.this.onHandleIntent(intent);
            }
        });
    }

    /**
     * Running tasks are interrupted and queued ones cancelled, then the queue is emptied. The
     * queue is shared, so pending tasks from every instance are dropped; tasks submitted
     * afterwards run normally.
     */
    private void cleanupCurrentQueue(ThreadPoolExecutor threadPoolExecutor) {
        BlockingQueue<Runnable> queue = threadPoolExecutor.getQueue();
        Log.i(TAG, "Clearing of pending requests is requested. Current pool size is: " + queue.size());
        for (Future<?> future : currentTasks) {
            future.cancel(true);
        }
        currentTasks.clear();
        queue.clear();
        Log.i(TAG, "Clearing of pending requests done. Pool size is: " + queue.size());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
    }

    @Override
    public void onDestroy(){
        Log.i(TAG, "Destroying executor service");
        // Queued tasks still run; onCreate makes a new pool when the service is created again.
        executorService.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on a pool thread, possibly alongside up to four other calls.
     */
    protected abstract void onHandleIntent(Intent intent);

    private final class ServiceHandler extends Handler{
        public ServiceHandler(Looper looper){
            super(looper);
        }

        @Override
        public void handleMessage(Message msg){
            onHandleIntent((Intent)msg.obj);
            stopSelf(msg.arg1);
        }
    }
}
