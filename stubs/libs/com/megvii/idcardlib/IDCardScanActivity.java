package com.megvii.idcardlib;

import android.app.Activity;
import android.os.Bundle;

import com.megvii.idcardlib.util.Util;

/**
 * Stand-in for the Megvii ID-card scanner (not served here). Scanning needs the SDK's licence,
 * which the licence server's stand-in never grants, so the scanner refuses and finishes without a
 * result.
 */
public class IDCardScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.showToast(this, "身份证识别未授权");
        setResult(RESULT_CANCELED);
        finish();
    }
}
