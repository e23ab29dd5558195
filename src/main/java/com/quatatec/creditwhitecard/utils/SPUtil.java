package com.quatatec.creditwhitecard.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatatec.creditwhitecard.base.CashLoanApp;

/**
 * The app's settings, kept in CashLoanApp's SharedPreferences.
 */
public class SPUtil {
    private static final String NAME = "config";

    private static SharedPreferences preferences() {
        return CashLoanApp.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * "" when nothing is saved under key.
     */
    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    public static void saveboolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /**
     * true when nothing is saved under key, so "isFirst" shows the guide on the first start.
     */
    public static boolean getBoolean(String key) {
        return preferences().getBoolean(key, true);
    }

    /**
     * false when nothing is saved under key, so "Login" starts signed out.
     */
    public static boolean getBooleanOrFalse(String key) {
        return preferences().getBoolean(key, false);
    }
}
