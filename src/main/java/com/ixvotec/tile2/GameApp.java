/*
 * Application subclass whose onCreate stores the instance, its application context and a
 * main-looper Handler in fields, so other code can reach the context and post work to the main
 * thread.
 */
package com.ixvotec.tile2;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GameApp extends Application {
    public static Context appContext;
    private static GameApp instance;
    private Handler mainHandler;

    public static GameApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 在主线程执行
     */
    public void runOnUiThread(Runnable runnable) {
        // Works only after onCreate has built mainHandler, and queues the runnable even when
        // called from the main thread.
        mainHandler.post(runnable);
    }
}
