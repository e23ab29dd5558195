/*
 * Keeps a static reference to the running Application, set in onCreate, and a process-wide login
 * flag that starts false.
 */
package com.quatatec.creditwhitecard.base;

import android.app.Application;

/**
 * 全局
 */
public class CashLoanApp extends Application {

    private static CashLoanApp instance;


    public static boolean isLogin=false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

    }

    public static CashLoanApp getInstance() {
        return instance;
    }

}
