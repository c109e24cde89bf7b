package com.dallavan.kayou.nfc;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The location SDK's client as the tests' phone plays it. The real client runs its network location, which needs
 * its vendor's server, on the thread that also takes the GPS fixes; with no such server that lookup fails at once and
 * ends a one-shot request before any GPS fix is looked at. Here startLocation asks the LocationManager for GPS fixes
 * and hands each to the listener as an AMapLocation, until stopLocation, or after the first with a one-shot option.
 */
@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {

    private LocationManager manager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private LocationListener gps;

    @Implementation
    protected void __constructor__(Context context) {
        manager = context.getSystemService(LocationManager.class);
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @Implementation
    protected void startLocation() {
        stopLocation();
        gps = new LocationListener() {
            @Override
            public void onLocationChanged(Location fix) {
                if (option.isOnceLocation()) {
                    stopLocation();
                }
                listener.onLocationChanged(new AMapLocation(fix));
            }
        };
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, gps, Looper.getMainLooper());
    }

    @Implementation
    protected void stopLocation() {
        if (gps != null) {
            manager.removeUpdates(gps);
            gps = null;
        }
    }
}
