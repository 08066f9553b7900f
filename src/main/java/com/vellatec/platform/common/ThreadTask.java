/*
 * Runs one unit of work on a new background thread and delivers its result to the main thread
 * through a Handler bound to the main Looper.
 */
package com.vellatec.platform.common;

import android.os.Handler;
import android.os.Looper;

/**
 * 简单后台任务：onStart 在调用线程执行，onDoInBackground 在后台线程执行，onResult 回到主线程
 */
public abstract class ThreadTask<T> {

    public void onStart() {
    }

    public abstract T onDoInBackground();

    public void onResult(T result) {
    }

    public void execute() {
        onStart();
        // The Handler is created before the thread starts. Each execute call starts a separate
        // thread, so calling execute twice runs the work twice.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final T result = onDoInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }).start();
    }
}
