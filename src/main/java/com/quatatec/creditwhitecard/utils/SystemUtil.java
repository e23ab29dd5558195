package com.quatatec.creditwhitecard.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

public class SystemUtil {

    /**
     * The size of the internal storage as text, e.g. "32 GB".
     */
    public static String getInternalMemorySize(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return Formatter.formatFileSize(context, statFs.getTotalBytes());
    }
}
