package com.megvii.idcardquality;

import android.content.Context;

/**
 * Stand-in for the Megvii ID-card SDK's licence holder (not served here). Its licence comes only
 * from the licence server, whose stand-in refuses, so it holds no licence.
 */
public class IDCardQualityLicenseManager {

    public IDCardQualityLicenseManager(Context context) {
    }
}
