package com.lordavia.electrodrumpad.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {
    /**
     * The app's private folder of this name; Context.getDir creates it when it is missing.
     */
    public static File getDir(Context context, String name) {
        return context.getDir(name, Context.MODE_PRIVATE);
    }
}
