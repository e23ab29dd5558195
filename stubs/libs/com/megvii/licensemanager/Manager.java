package com.megvii.licensemanager;

import android.content.Context;

import com.megvii.idcardquality.IDCardQualityLicenseManager;

/**
 * Stand-in for the Megvii licence server's client (not served here). The licence server cannot be
 * had, so every request for a licence is refused.
 */
public class Manager {

    public Manager(Context context) {
    }

    public void registerLicenseManager(IDCardQualityLicenseManager licenseManager) {
    }

    /**
     * Always refused; returns null, as for a failed request.
     */
    public String takeLicenseFromNetwork(String uuid) {
        return null;
    }
}
