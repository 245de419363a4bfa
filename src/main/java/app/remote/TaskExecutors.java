/*
 * Lazily builds one shared set of executors: a thread pool for general tasks, a handler on a
 * dedicated background HandlerThread, and a handler on the main looper. The static helpers create
 * the singleton on first use, so callers never construct it directly.
 */
package app.remote;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import util.StringBuilders;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskExecutors {
    public static volatile TaskExecutors instance;
    public final Handler backgroundHandler;
    public final ThreadPoolExecutor executor;
    public final Handler mainHandler;

    public TaskExecutors() {
        // The thread is started before getLooper is called; getLooper waits for the looper to be
        // ready.
        HandlerThread handlerThread = new HandlerThread("y6.d");
        handlerThread.start();
        this.backgroundHandler = new Handler(handlerThread.getLooper());
        this.mainHandler = new Handler(Looper.getMainLooper());

        // The work queue is unbounded, so ThreadPoolExecutor never creates threads beyond the 3
        // core threads. Extra tasks queue instead, and the maximum of 4 and the 10-second idle
        // timeout have no effect.
        this.executor = new ThreadPoolExecutor(3, 4, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue(), new NamedThreadFactory());
    }

    public static TaskExecutors getInstance() {
        if (instance == null) {
            synchronized (TaskExecutors.class) {
                if (instance == null) {
                    instance = new TaskExecutors();
                }
            }
        }
        return instance;
    }

    public static void execute(Runnable runnable) {
        getInstance().executor.execute(runnable);
    }

    /**
     * true posts to the main thread and false to the background HandlerThread. Tasks on either one
     * run one at a time in post order.
     */
    public static void post2(boolean isMainThread, Runnable runnable) {
        TaskExecutors taskExecutors = getInstance();
        (isMainThread ? taskExecutors.mainHandler : taskExecutors.backgroundHandler).post(runnable);
    }

    public static final class NamedThreadFactory implements ThreadFactory {
        public final AtomicInteger threadCount = new AtomicInteger();

        @Override
        public final Thread newThread(Runnable runnable) {
            // Each thread name ends with a counter starting at 0, so every thread gets a distinct
            // suffix.
            return new Thread(runnable, StringBuilders.e("ARanger  Thread:").append(threadCount.getAndIncrement()).toString());
        }
    }
}
