package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK's options.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    long interval;

    public void setLocationMode(AMapLocationMode mode) {
        // Every fix comes from the device's best enabled provider, so there is no mode to choose.
    }

    /**
     * Milliseconds between fixes; 0 gives one fix only.
     */
    public void setInterval(long interval) {
        this.interval = interval;
    }
}
