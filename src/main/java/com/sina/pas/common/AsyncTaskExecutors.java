/*
 * Wraps one lazily built thread pool behind a small submit interface. Every executor made by
 * createThreadPoolExecutor shares that pool and differs only in its own main-thread Handler.
 */
package com.sina.pas.common;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs AsyncTasks on one shared pool with an unbounded queue, so a grid full of image loads is
 * never rejected. submit may be called from any thread; the task is started on the main thread.
 */
public class AsyncTaskExecutors {

    public interface AsyncTaskExecutor {
        <T> AsyncTask<T, ?, ?> submit(Object identifier, AsyncTask<T, ?, ?> task, T... params);
    }

    private static final int POOL_SIZE = 4;

    private static Executor sExecutor;

    private static synchronized Executor getExecutor() {
        if (sExecutor == null) {
            // Core and maximum size are equal and the queue has no bound, so the pool never grows
            // past four threads; extra tasks wait in the queue instead of being rejected.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            // Lets even the four core threads end after 30 idle seconds, so an idle app keeps no
            // pool threads.
            executor.allowCoreThreadTimeOut(true);
            sExecutor = executor;
        }
        return sExecutor;
    }

    public static AsyncTaskExecutor createThreadPoolExecutor() {
        return new PoolAsyncTaskExecutor(getExecutor());
    }

    private static class PoolAsyncTaskExecutor implements AsyncTaskExecutor {
        private final Executor mExecutor;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());

        PoolAsyncTaskExecutor(Executor executor) {
            mExecutor = executor;
        }

        @Override
        public <T> AsyncTask<T, ?, ?> submit(Object identifier, final AsyncTask<T, ?, ?> task,
                final T... params) {
            // AsyncTask must be started on the main thread, so a call from any other thread is
            // posted there instead.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                task.executeOnExecutor(mExecutor, params);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        task.executeOnExecutor(mExecutor, params);
                    }
                });
            }
            // When the start is posted, the task is returned before it has been started.
            return task;
        }
    }
}
