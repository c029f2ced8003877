package com.appbrain;

import android.content.Context;

/**
 * Stand-in for the AppBrain SDK's start call, which no registry serves: it does nothing.
 */
public class AppBrain {
    public static void initApp(Context context) {
    }
}
