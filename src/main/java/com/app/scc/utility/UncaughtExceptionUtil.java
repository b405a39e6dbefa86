package com.app.scc.utility;

import android.util.Log;

/** Writes an uncaught exception to the app's log (the log file when enabled), then lets the default handler run. */
public class UncaughtExceptionUtil {

    public static void init() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                try {
                    Utility.log("UncaughtException", "thread " + thread.getName() + ": "
                            + Log.getStackTraceString(throwable));
                } catch (RuntimeException e) {
                    Log.e("UncaughtException", "log failed", e);
                }
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }
}
