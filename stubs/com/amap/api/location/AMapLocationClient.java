// Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api.location), which is not
// served here. Written from its callers (WebJsBridge, WifiLocationBridge, MainActivity): it answers
// with Android's own last known fix from android.location.LocationManager (GPS or network, the
// newer of the two), with address and country from android.location.Geocoder when one is present.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;

public class AMapLocationClient {
    private final Context context;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Nothing is requested from the providers: the client only reads their last known fixes. */
    public void startLocation() {
    }

    public void stopLocation() {
    }

    /**
     * The newest last known fix of the GPS and network providers. Without location permission,
     * or with no fix, an AMapLocation carrying an error code and its info.
     */
    @Nullable
    public AMapLocation getLastKnownLocation() {
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return permissionMissing();
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            try {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                }
            } catch (SecurityException e) {
                return permissionMissing();
            } catch (IllegalArgumentException e) {
                // a provider this device does not have: the other one may still answer
            }
        }
        if (best == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOFIX, "no location fix",
                    "no last known fix from the gps or network provider");
        }
        String address = "";
        String country = "";
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address first = found.get(0);
                    if (first.getMaxAddressLineIndex() >= 0 && first.getAddressLine(0) != null) {
                        address = first.getAddressLine(0);
                    }
                    if (first.getCountryName() != null) {
                        country = first.getCountryName();
                    }
                }
            } catch (Exception e) {
                // no geocoding answer: address and country stay empty
            }
        }
        return new AMapLocation(best.getLatitude(), best.getLongitude(), address, country);
    }

    private static AMapLocation permissionMissing() {
        return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission missing",
                "ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION are not granted");
    }
}
