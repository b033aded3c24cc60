// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): start() takes the device's last
// known position from Android's LocationManager (GPS first when the option asks for it), fills the address
// from Android's Geocoder when the option asks for it, and delivers the fix to the listeners on the main
// thread until stop(). Without a position the fix carries TypeServerError and no coordinates.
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

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            BDLocation fix = locate();
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                if (!started) break;
                listener.onReceiveLocation(fix);
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        BDLocation fix = new BDLocation();
        Location last = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                if (option.openGps) last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last == null) last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            last = null;
        }
        if (last == null) {
            fix.setLocType(BDLocation.TypeServerError);
            return fix;
        }
        // A position from the network provider is also marked TypeGpsLocation here; the SDK marks
        // network fixes TypeNetWorkLocation.
        fix.setLocType(BDLocation.TypeGpsLocation);
        // These are the device's WGS84 coordinates as LocationManager reports them;
        // option.coorType is never applied, whereas the SDK converts to the requested system such
        // as gcj02 or bd09ll.
        fix.setLatitude(last.getLatitude());
        fix.setLongitude(last.getLongitude());
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    fix.setProvince(a.getAdminArea());
                    fix.setCity(a.getLocality());
                    fix.setDistrict(a.getSubLocality());
                    fix.setStreet(a.getThoroughfare());
                    fix.setAddrStr(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
                    if (option.needPoiList && a.getFeatureName() != null) {
                        List<Poi> pois = new ArrayList<>();
                        // The POI list holds at most one entry: the geocoder's feature name with
                        // the fixed id "0", rather than the nearby places the SDK lists.
                        pois.add(new Poi("0", a.getFeatureName(), fix.getAddrStr()));
                        fix.setPoiList(pois);
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return fix;
    }
}
