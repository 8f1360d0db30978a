package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Baidu location SDK's LocationClient (not on any registry this project uses): a
 * device stand-in over Android's own services. start() takes the device's last known position
 * from LocationManager (GPS, network, then passive) and, when the option asks for the address,
 * the city from its Geocoder (one per client, asked off the main thread); the result goes once
 * to the registered listeners on the main thread: locType 161 with the position, or 167 when
 * there is no position (none known, or no location permission).
 */
public class LocationClient {
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Geocoder geocoder;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.geocoder = new Geocoder(this.context, Locale.getDefault());
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        final Location position = lastKnownLocation();
        final boolean needAddress = option != null && option.isNeedAddress();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation result;
                if (position == null) {
                    result = new BDLocation(BDLocation.TypeServerError, 0, 0, null);
                } else {
                    String city = needAddress ? city(position) : null;
                    result = new BDLocation(BDLocation.TypeNetWorkLocation, position.getLatitude(), position.getLongitude(), city);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(result);
                    }
                });
            }
        }, "location").start();
    }

    public void stop() {
        started = false;
    }

    private void deliver(BDLocation location) {
        if (!started) {
            return;
        }
        List<BDLocationListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (BDLocationListener listener : copy) {
            listener.onReceiveLocation(location);
        }
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for this provider, or no such provider on this device
            }
        }
        return null;
    }

    private String city(Location position) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = geocoder.getFromLocation(position.getLatitude(), position.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getLocality();
            }
        } catch (Exception e) {
            // no geocoder service reachable: the position is reported without a city
        }
        return null;
    }
}
