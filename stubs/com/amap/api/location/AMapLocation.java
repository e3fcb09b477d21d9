// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location), which is not served
// here. Written from its callers (WebJsBridge, WifiLocationBridge): a fix, or an error code with
// its info and detail.
package com.amap.api.location;

public class AMapLocation {
    /** The fix was found. */
    public static final int LOCATION_SUCCESS = 0;
    /** Neither ACCESS_FINE_LOCATION nor ACCESS_COARSE_LOCATION is granted. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    /** No provider (GPS, network) has a last known fix. */
    public static final int ERROR_CODE_FAILURE_NOFIX = 13;

    private final int errorCode;
    private final String errorInfo;
    private final String locationDetail;
    private final double latitude;
    private final double longitude;
    private final String address;
    private final String country;

    /** A fix. */
    public AMapLocation(double latitude, double longitude, String address, String country) {
        this(LOCATION_SUCCESS, "success", "", latitude, longitude, address, country);
    }

    /** No fix: an error code with its info and detail. */
    public AMapLocation(int errorCode, String errorInfo, String locationDetail) {
        this(errorCode, errorInfo, locationDetail, 0.0, 0.0, "", "");
    }

    private AMapLocation(int errorCode, String errorInfo, String locationDetail,
                         double latitude, double longitude, String address, String country) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationDetail = locationDetail;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address == null ? "" : address;
        this.country = country == null ? "" : country;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address line from android.location.Geocoder, or "" when none is known. */
    public String getAddress() {
        return address;
    }

    /** The country name from android.location.Geocoder, or "" when none is known. */
    public String getCountry() {
        return country;
    }
}
