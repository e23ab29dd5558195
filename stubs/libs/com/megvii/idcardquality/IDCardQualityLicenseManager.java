package com.megvii.idcardquality;

import android.content.Context;

/**
 * Stand-in for the Megvii ID-card SDK's licence holder (not served here). Its licence comes only
 * from the licence server, whose stand-in refuses, so it is never licensed.
 */
public class IDCardQualityLicenseManager {
    public long licensedUntil;

    public IDCardQualityLicenseManager(Context context) {
    }

    /**
     * The time the licence runs until; 0 when there is none.
     */
    public long checkCachedLicense() {
        return licensedUntil;
    }
}
