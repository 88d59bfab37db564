package com.valmeza.livingdetection.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared executors of the liveness and OCR code: a pool for network and other blocking work, and
 * the main thread.
 */
public class AppExecutors {
    private static AppExecutors instance;
    /**
     * The cached pool starts a thread per concurrent task and ends threads idle for 60 seconds.
     */
    private final Executor networkIO = Executors.newCachedThreadPool();
    private final Executor mainThread;

    private AppExecutors() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Always posts, so a task runs later even when submitted from the main thread.
        mainThread = handler::post;
    }

    /**
     * synchronized so only one instance is ever created.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
