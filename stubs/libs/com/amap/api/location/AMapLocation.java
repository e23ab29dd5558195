package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

/**
 * Stand-in for the AMap location SDK's fix: an Android Location with the address
 * parts the Geocoder found, or an error code and text when there is no fix.
 */
public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private int errorCode = LOCATION_SUCCESS;
    private String errorInfo = "success";
    private Address address;

    AMapLocation(Location fix, Address address) {
        super(fix);
        this.address = address;
    }

    AMapLocation(int errorCode, String errorInfo) {
        super(LocationManager.PASSIVE_PROVIDER);
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * 1 for a satellite fix, 6 for any other provider.
     */
    public int getLocationType() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 6;
    }

    /**
     * 1 when the fix comes from satellites, 0 otherwise.
     */
    public int getGpsAccuracyStatus() {
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 0;
    }

    public String getAddress() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    public String getStreetNum() {
        return address == null ? null : address.getSubThoroughfare();
    }

    /**
     * Android's Geocoder knows no city or area codes, so these are always null.
     */
    public String getCityCode() {
        return null;
    }

    public String getAdCode() {
        return null;
    }
}
