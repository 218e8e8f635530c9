/*
 * Stand-in for the maker's common library, which can't be had here: only the logging call the
 * sound engine makes, sent to android.util.Log.
 */
package com.lordavia.common.util;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "ElectroDrumPad";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
