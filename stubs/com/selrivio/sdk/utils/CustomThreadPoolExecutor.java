// Stand-in for the maker's SDK class com.selrivio.sdk.utils.CustomThreadPoolExecutor: a worker pool and the main thread.
package com.selrivio.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class CustomThreadPoolExecutor {
    /** Background work: up to four threads, idle ones end after 30 s. */
    public static final ThreadPoolExecutor threadPoolExecutor =
            new ThreadPoolExecutor(4, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /** Runs each task on the main thread. */
    public static final Executor mainThreadExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    static {
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    private CustomThreadPoolExecutor() {
    }
}
