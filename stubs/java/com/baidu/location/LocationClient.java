/*
 * Stand-in for the Baidu location SDK (not available here), handing on to Android's
 * LocationManager, and to Geocoder for the address. Listeners get each fix on the main thread
 * from start() until stop(). Without location permission, or with location switched off, no
 * provider is usable: start() then answers once with a failed fix, as the location service does.
 */
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final LocationManager manager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onFix(location);
        }

        // abstract before API 30 (minSdk 21), so a lambda would not do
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
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    // getProviders(true) names only the enabled providers this app has permission for
    @SuppressLint("MissingPermission")
    public void start() {
        started = true;
        List<String> providers = manager.getProviders(true);
        String provider = providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        if (provider == null) {
            // 62: 无法获取有效定位依据
            mainHandler.post(() -> deliver(new BDLocation(62)));
            return;
        }
        manager.requestLocationUpdates(provider, 1000L, 0f, updates, Looper.getMainLooper());
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            onFix(last);
        }
    }

    public void stop() {
        started = false;
        manager.removeUpdates(updates);
    }

    private void onFix(Location fix) {
        BDLocation location = new BDLocation(fix);
        if (!option.isNeedAddress) {
            deliver(location);
            return;
        }
        // Geocoder blocks on the network: look the address up off the main thread
        new Thread(() -> {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    location.setAddress(found.get(0));
                }
            } catch (IOException e) {
                // no geocoding service or network: the fix goes on without an address
            }
            mainHandler.post(() -> deliver(location));
        }).start();
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
