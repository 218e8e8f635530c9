package com.lordavia.electrodrumpad;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the parts that have none of their own, such as Recording.
 */
public class DrumPadApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
