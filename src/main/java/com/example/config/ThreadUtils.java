package com.example.config;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    static final Handler handler;
    static final ExecutorService executor;

    static {
        executor = Executors.newFixedThreadPool(6);
        Executors.newFixedThreadPool(1);
        // Bound to the main looper, so callbacks from post and postDelayed run on the main thread
        // whichever thread calls them.
        handler = new Handler(Looper.getMainLooper());
    }

    public static boolean isMainThread() {
        // myLooper() is null on a thread without a looper, and equals(null) then gives false.
        Looper looper = Looper.myLooper();
        return Looper.getMainLooper().equals(looper);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    // Runs at once when already on the main thread, otherwise posts to it.
    public static void post(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public static void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    // Drops the main-thread tasks still waiting (posted with post or postDelayed).
    public static void release() {
        handler.removeCallbacksAndMessages(null);
    }

    // Runs the task on the background pool.
    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
