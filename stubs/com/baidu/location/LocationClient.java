// Stand-in for Baidu location's com.baidu.location.LocationClient (the Baidu SDK is not served by
// any registry): a one-shot location service over android.location.LocationManager. start() reports
// the newest last-known fix of the GPS/network providers, or else waits for the first update of
// either; with setIsNeedAddress(true) the fix is reverse geocoded with android.location.Geocoder
// (empty strings when no geocoder or no address); the district code (adCode) is the address extra
// "adcode" where the device's geocoder gives one. Results reach the listeners on the main thread;
// when no fix can be had (no permission, no provider, or none within TIMEOUT_MS) they get a
// BDLocation with locType TypeCriteriaException.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private static final String TAG = "LocationClient";
    private static final long TIMEOUT_MS = 12000;
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private static volatile boolean agreePrivacy;

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private Handler handler;
    private LocationListener updateListener;
    private Runnable timeout;
    private boolean started;

    /** The user's consent to the location privacy terms; no client can be made before it. */
    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    /** @throws IllegalStateException when setAgreePrivacy(true) has not been called */
    public LocationClient(Context context) {
        if (!agreePrivacy) {
            throw new IllegalStateException("location privacy terms not agreed (LocationClient.setAgreePrivacy)");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Starts one location request; a request still running is left to finish. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler = new Handler(Looper.getMainLooper());
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || !hasPermission()) {
            report(null);
            return;
        }
        Location best = null;
        for (String p : PROVIDERS) {
            try {
                Location l = lm.isProviderEnabled(p) ? lm.getLastKnownLocation(p) : null;
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "provider " + p, e);
            }
        }
        if (best != null) {
            report(best);
            return;
        }
        updateListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The first update ends the request and stops all updates; Baidu's client instead
                // keeps delivering fixes at the option's scan span when that is 1000 ms or more.
                stopUpdates(lm);
                report(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        boolean requested = false;
        for (String p : PROVIDERS) {
            try {
                if (lm.isProviderEnabled(p)) {
                    lm.requestLocationUpdates(p, 1000L, 0f, updateListener, Looper.getMainLooper());
                    requested = true;
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "provider " + p, e);
            }
        }
        if (!requested) {
            updateListener = null;
            report(null);
            return;
        }
        timeout = new Runnable() {
            @Override
            public void run() {
                stopUpdates(lm);
                report(null);
            }
        };
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    private void stopUpdates(LocationManager lm) {
        if (handler != null && timeout != null) {
            handler.removeCallbacks(timeout);
        }
        timeout = null;
        if (lm != null && updateListener != null) {
            lm.removeUpdates(updateListener);
        }
        updateListener = null;
    }

    private boolean hasPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Builds the result (geocoding off the main thread when asked) and posts it to the listeners. */
    private void report(final Location fix) {
        final boolean needAddress = option.isNeedAddress;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation result = toBDLocation(fix, needAddress);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        started = false;
                        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
                            l.onReceiveLocation(result);
                        }
                    }
                });
            }
        }, "LocationClient").start();
    }

    private BDLocation toBDLocation(Location fix, boolean needAddress) {
        BDLocation r = new BDLocation();
        if (fix == null) {
            // Every failure becomes TypeCriteriaException here; Baidu's client also reports other
            // codes, such as 63 for network errors and 167 for server errors.
            r.setLocType(BDLocation.TypeCriteriaException);
            r.setTime(format(System.currentTimeMillis()));
            return r;
        }
        r.setLocType(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        // Latitude and longitude are the platform's WGS-84 values as given, while Baidu's client
        // converts them to the coordinate type set in the option, GCJ-02 by default.
        r.setLatitude(fix.getLatitude());
        r.setLongitude(fix.getLongitude());
        r.setRadius(fix.getAccuracy());
        r.setTime(format(fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis()));
        // Addresses come from the device's Geocoder rather than Baidu's own reverse geocoding
        // service, so every field stays empty on devices that have no geocoder.
        if (needAddress && Geocoder.isPresent()) {
            try {
                List<Address> list = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    r.setCountry(a.getCountryName());
                    r.setCountryCode(a.getCountryCode());
                    r.setProvince(a.getAdminArea());
                    r.setCity(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
                    r.setDistrict(a.getSubLocality());
                    r.setStreet(a.getThoroughfare());
                    r.setStreetNumber(a.getSubThoroughfare());
                    r.setAddrStr(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "");
                    r.setAdCode(a.getExtras() != null ? a.getExtras().getString("adcode") : null);
                }
            } catch (Exception e) {
                Log.w(TAG, "reverse geocoding failed", e);
            }
        }
        return r;
    }

    private static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }
}
