package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.torrelin.kernel.utils.CoordTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the location SDK's client (com.baidu.location, native and online, not served). It
 * hands on to Android's LocationManager: every scan span it gives the registered listeners the
 * newest fix of the network and (with openGps) GPS providers, in gcj02 when the option asks for it
 * and the fix is inside China. Like the online SDK it fails without a network connection or a fix:
 * the failed fix has Double.MIN_VALUE coordinates.
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private BDLocation lastLocation;
    private boolean started;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            deliver();
            // Any span above zero repeats here, even 500 ms; the real SDK locates only once when
            // the span is under 1000 ms.
            if (started && option.scanSpan > 0) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(tick);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public BDLocation getLastKnownLocation() {
        return lastLocation;
    }

    public boolean requestHotSpotState() {
        return started;
    }

    /**
     * 下一次周期定位会回答这次请求
     */
    public void requestLocation() {
        start();
    }

    public void requestOfflineLocation() {
        requestLocation();
    }

    private void deliver() {
        BDLocation location = new BDLocation();
        Location fix = newestFix();
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (fix != null && network != null && network.isConnected()) {
            double lat = fix.getLatitude(), lng = fix.getLongitude();
            boolean inChina = lat > 3.86 && lat < 53.55 && lng > 73.66 && lng < 135.05;
            location.setLocationWhere(inChina ? BDLocation.LOCATION_WHERE_IN_CN : BDLocation.LOCATION_WHERE_OUT_CN);
            // Only gcj02 is converted here; any other asked type, such as bd09ll, gets the raw
            // wgs84 fix, where the real SDK returns coordinates in the type asked for.
            if (inChina && "gcj02".equals(option.coorType)) {
                // 反求 gcj02：逐次修正，使其转回 wgs84 时等于定位结果
                double gLat = lat, gLng = lng;
                for (int i = 0; i < 5; i++) {
                    LatLng back = CoordTransformer.gcj02ToWgs84(gLat, gLng);
                    gLat += lat - back.latitude;
                    gLng += lng - back.longitude;
                }
                lat = gLat;
                lng = gLng;
            }
            location.setLatitude(lat);
            location.setLongitude(lng);
            location.setRadius(fix.getAccuracy());
            location.setAltitude(fix.getAltitude());
            lastLocation = location;
        }
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private Location newestFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : option.openGps ? new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER}) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // 没有权限或没有该定位源
            }
        }
        return newest;
    }
}
