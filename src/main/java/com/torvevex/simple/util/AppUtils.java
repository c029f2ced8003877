/*
 * Provides static helpers: resource strings through the context saved by init, which must run
 * first; duration text; and starting AsyncTasks.
 */
package com.torvevex.simple.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Random;

public class AppUtils {
    public static String packageName;
    private static Context appContext;
    private static Random random;
    static {
        random = new Random(System.currentTimeMillis());
    }

    public static void init(Context context){
        appContext = context;
        packageName = context.getApplicationInfo().packageName;
    }

    public static String getString(int resId){
        return appContext.getString(resId);
    }

    /**
     * Takes milliseconds and truncates them to whole seconds: 125000 gives "2m 05s", while 120000
     * gives "2m " with no seconds part.
     */
    public static String formatDuration(int duration){
        int s = duration / 1000;
        int seconds = s % 60;
        int minutes = s / 60;

        String text = minutes + "m ";
        if(seconds > 0){
            text += seconds < 10 ? "0" + seconds : seconds;
            text += "s";
        }

        return text;
    }

    @SuppressLint("NewApi")
    public static <T> void executeTask(AsyncTask<Void, Void, T> task){
        // From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
        // is requested explicitly to let them run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }
}
