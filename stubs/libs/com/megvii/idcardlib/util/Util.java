package com.megvii.idcardlib.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Megvii ID-card SDK's helper (not served here).
 */
public class Util {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
