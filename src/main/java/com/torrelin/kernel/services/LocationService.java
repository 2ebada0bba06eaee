/*
 * Keeps one shared device position for the app. It is fed mainly by the Baidu location client and,
 * while that client reports failure, by the Android system location provider. Both sources end in
 * refresh or refreshFromSystem, which save the latest coordinates, copy position, accuracy,
 * altitude and compass heading into static FlightConfig fields, and notify one registered
 * listener. An orientation sensor service runs alongside and forwards heading changes to the same
 * listener. init must run before start, because start and stop act only on objects init has
 * created, and objLock serialises setup, start, stop and release.
 */
package com.torrelin.kernel.services;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.torrelin.baselib.broadcasts.NetworkStateReceiver;
import com.torrelin.baselib.configs.PhoneConfig;
import com.torrelin.baselib.enums.NetworkType;
import com.torrelin.baselib.listener.OnNetworkChangeListener;
import com.torrelin.baselib.utils.SPHelper;
import com.torrelin.kernel.utils.CoordTransformer;
import com.torrelin.kernel.utils.DDLog;
import com.logan.flight.FlightConfig;

import java.util.ArrayList;
import java.util.List;

public class LocationService implements OnNetworkChangeListener, OrientationService.OnOrientationListener {
    private LocationClient client = null;
    /**
     * Guards creation, start, stop and teardown of the client, orientation service and system
     * manager; the listener callbacks and getters read fields without it.
     */
    private final Object objLock = new Object();
    /**
     * Most recent accepted Baidu fix, already converted to WGS-84 when it lies inside China; only
     * refresh sets it.
     */
    private BDLocation curLocation;
    private LocationClientOption mOption;
    private List<String> providers = new ArrayList<>();
    private MyLocationListener myLocationListener;
    private LocationManager locationManager;
    private String bestProvider;
    private OrientationService orientationService;

    private OnLocationChangedListener onLocationChangedListener;
    /**
     * Set when a Baidu fix is missing or carries the failure coordinate, and while it is true,
     * system provider fixes go to refreshFromSystem. It is volatile because both listeners and the
     * network callback write or read it.
     */
    private volatile boolean isLocationFail = false;
    private static volatile LocationService instance;

    private LocationService() {
    }

    /**
     * Double-checked lazy creation; the volatile instance field lets other threads see the fully
     * built object once it is published.
     */
    public static LocationService getInstance() {
        if (instance == null) {
            synchronized (LocationService.class) {
                if (instance == null) {
                    return instance = new LocationService();
                }
            }
        }
        return instance;
    }

    /**
     * Each part is created only if it is absent, so a repeated call keeps the existing objects and
     * only reruns refresh(null), which republishes the saved or last known position.
     */
    public void init() {
        synchronized (objLock) {
            if (client == null) {
                client = new LocationClient(PhoneConfig.applicationContext);
                client.setLocOption(getDefaultLocationClientOption());
                client.registerLocationListener(listener);
                NetworkStateReceiver.getInstance().addCallback(this);
            }
            if (orientationService == null) {
                orientationService = new OrientationService(PhoneConfig.applicationContext);
                orientationService.setOnOrientationListener(this);
                orientationService.start();
            }
            // Runs before any live fix, so FlightConfig and the listener start with a position; it
            // must follow client creation because refresh may ask the client for its last known
            // location.
            refresh(null);

            if (locationManager == null) {
                locationManager = (LocationManager) PhoneConfig.applicationContext.getSystemService(Context.LOCATION_SERVICE);
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                criteria.setAltitudeRequired(true);
                criteria.setBearingRequired(false);
                criteria.setSpeedRequired(false);
                criteria.setPowerRequirement(Criteria.POWER_LOW);
                // With enabledOnly false, a provider is chosen even if it is switched off; the
                // listener is created here but registered only in start.
                bestProvider = locationManager.getBestProvider(criteria, false);
                myLocationListener = new MyLocationListener();
            }
        }
    }

    /**
     * Built once and cached, so every client that init creates, including the one rebuilt by
     * release, gets the same settings.
     */
    public LocationClientOption getDefaultLocationClientOption() {
        if (mOption == null) {
            mOption = new LocationClientOption();
            mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Baidu returns GCJ-02 coordinates; refresh converts them to WGS-84 only for fixes
            // flagged as inside China.
            mOption.setCoorType("gcj02");
            // Asks for a fix every 1000 ms.
            mOption.setScanSpan(1000);
            mOption.setIsNeedAddress(false);
            mOption.setIsNeedLocationDescribe(true);
            mOption.setNeedDeviceDirect(true);
            mOption.setLocationNotify(true);
            mOption.setIgnoreKillProcess(true);
            mOption.setIsNeedLocationDescribe(false);//可选，设置是否需要地址描述
            mOption.setIsNeedLocationPoiList(false);//可选，设置是否需要周边poi信息
            mOption.SetIgnoreCacheException(false);//可选，设置是否收集Crash信息
            mOption.setOpenGps(true);//可选，设置是否开启Gps定位
            mOption.setIsNeedAltitude(true);
            DDLog.e("location", "locationMode: " + mOption.serviceName);
        }
        return mOption;
    }

    /**
     * Each part starts only if it is not already running, so repeated calls do not double-start
     * the client or the sensor; the system listener is registered with zero minimum time and
     * distance, so it receives every update the provider delivers.
     */
    public void start() {
        synchronized (objLock) {
            DDLog.i("开始定位");
            if (client != null) {
                if (!client.isStarted()) {
                    client.start();
                }
            }
            if (orientationService != null) {
                if (!orientationService.isRunning()) {
                    orientationService.start();
                }
            }

            if (locationManager != null && bestProvider != null) {
                locationManager.requestLocationUpdates(bestProvider, 0, 0, myLocationListener);
            }
        }
    }

    /**
     * Keeps all fields, so a later start resumes with the same objects.
     */
    public void stop() {
        synchronized (objLock) {
            DDLog.i("停止定位");
            if (client != null) {
                if (client.isStarted()) {
                    client.stop();
                }
            }
            if (orientationService != null) {
                if (orientationService.isRunning()) {
                    orientationService.stop();
                }
            }
            if (locationManager != null) {
                locationManager.removeUpdates(myLocationListener);
            }
        }
    }

    /**
     * Clears the failure flag first, so system fixes stop being forwarded until Baidu reports
     * another failure.
     */
    public void reStart() {
        isLocationFail = false;
        start();
    }

    /**
     * Stops and nulls every part, then init rebuilds them and start runs them, which makes this a
     * full restart; the cached mOption is reused.
     */
    public void release() {
        synchronized (objLock) {
            if (client != null) {
                client.stop();
                client = null;
            }
            if (orientationService != null) {
                orientationService.stop();
                orientationService = null;
            }
            if (locationManager != null) {
                locationManager.removeUpdates(myLocationListener);
                locationManager = null;
            }
        }
        isLocationFail = false;
        init();
        start();
    }

    /**
     * Uses the client's cached fix only until refresh has stored one.
     */
    public BDLocation getCurLocation() {
        if (curLocation == null && client != null) {
            return client.getLastKnownLocation();
        }
        return curLocation;
    }

    public boolean isStart() {
        return client.isStarted();
    }

    public boolean requestHotSpotState() {
        return client.requestHotSpotState();
    }

    @Override
    public void onNetworkChanged(NetworkType networkType) {
        // Any network type change, including loss of connection, restarts location and clears the
        // failure flag.
        reStart();
    }

    private BDAbstractLocationListener listener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                DDLog.e("location", "百度定位：" + bdLocation.getLatitude() + ", " + bdLocation.getLongitude());
                // A coordinate equal to Double.MIN_VALUE counts as no fix: the client is asked for
                // a new online and offline fix, and the system fallback is switched on.
                if (bdLocation.getLatitude() == Double.MIN_VALUE || bdLocation.getLongitude() == Double.MIN_VALUE) {
                    client.requestLocation();
                    client.requestOfflineLocation();
                    isLocationFail = true;
                } else {
                    int locType = bdLocation.getLocType();
                    // A server-error fix is dropped without touching isLocationFail, so the
                    // fallback stays in whatever state it had.
                    if (locType != BDLocation.TypeServerError) {
                        isLocationFail = false;
                        refresh(bdLocation);
                    }
                }
            } else {
                isLocationFail = true;
            }
        }
    };

    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {
            // System fixes are ignored while Baidu is working, so the two sources do not
            // alternate.
            if (isLocationFail) {
                DDLog.e("location", "谷歌定位：" + location.getLatitude() + ", " + location.getLongitude());
                refreshFromSystem(location);
            }
        }
    }

    /**
     * Converts in place, so the caller's object, which refresh also stores as curLocation, now
     * holds WGS-84.
     */
    private void gcj02ToWgs84(BDLocation bdLocation) {
        LatLng latLng = CoordTransformer.gcj02ToWgs84(bdLocation.getLatitude(), bdLocation.getLongitude());
        bdLocation.setLatitude(latLng.latitude);
        bdLocation.setLongitude(latLng.longitude);
    }

    /**
     * 定位位置变更时刷新数据
     *
     * @param location 位置变更对象
     */
    public void refreshFromSystem(Location location) {
        // System coordinates are saved and published unchanged, with no GCJ-02 conversion and no
        // change to curLocation or isInChinaHomeland.
        SPHelper.getInstance().setLastLocation(location.getLatitude(), location.getLongitude());
        if (orientationService != null) {
            // 设置距离正北方向度数
            FlightConfig.gpsDirection = (short) orientationService.getSensorValue();
        }
        // 设置精度
        FlightConfig.gpsAccuracy = (short) location.getAccuracy();
        // Like the accuracy above, the altitude cast to short drops the fraction, so 12.7 becomes
        // 12.
        FlightConfig.gpsAltitude = (short) location.getAltitude();
        // 设置经纬度
        FlightConfig.gpsLat = location.getLatitude();
        FlightConfig.gpsLng = location.getLongitude();
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * With null, the saved coordinates come before the client's last known fix; if neither exists,
     * nothing is published.
     */
    public void refresh(BDLocation bdLocation) {
        if (bdLocation == null) {
            double[] latLng = SPHelper.getInstance().getLastLocation();
            if (latLng != null) {
                bdLocation = new BDLocation();
                bdLocation.setLatitude(latLng[0]);
                bdLocation.setLongitude(latLng[1]);
            } else {
                bdLocation = client.getLastKnownLocation();
                if (bdLocation == null) {
                    return;
                }
            }
        }

        this.curLocation = bdLocation;

        // Any other region value leaves isInChinaHomeland and the coordinates as they are.
        int locationWhere = bdLocation.getLocationWhere();
        if (locationWhere == BDLocation.LOCATION_WHERE_IN_CN) {
            PhoneConfig.isInChinaHomeland = true;
            gcj02ToWgs84(bdLocation);
        } else if (locationWhere == BDLocation.LOCATION_WHERE_OUT_CN) {
            PhoneConfig.isInChinaHomeland = false;
        }
        // Saved after the conversion, in WGS-84 as refreshFromSystem saves it, so the saved fix
        // that seeds refresh(null) needs no region.
        SPHelper.getInstance().setLastLocation(bdLocation.getLatitude(), bdLocation.getLongitude());

        if (orientationService != null) {
            // 设置距离正北方向度数
            FlightConfig.gpsDirection = (short) orientationService.getSensorValue();
        }
        // 设置精度
        FlightConfig.gpsAccuracy = (short) bdLocation.getRadius();
        // The radius above is the Baidu accuracy radius in metres, and it is truncated to whole
        // metres like this altitude.
        FlightConfig.gpsAltitude = (short) bdLocation.getAltitude();
        // 设置经纬度
        FlightConfig.gpsLat = bdLocation.getLatitude();
        FlightConfig.gpsLng = bdLocation.getLongitude();
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onLocationChanged(bdLocation.getLatitude(), bdLocation.getLongitude());
        }
    }

    public void setOnLocationChangedListener(OnLocationChangedListener onLocationChangedListener) {
        this.onLocationChangedListener = onLocationChangedListener;
    }

    /**
     * Heading changes go straight to the listener, while FlightConfig.gpsDirection changes only
     * when a fix arrives.
     */
    @Override
    public void onOrientationChanged(float value) {
        if (onLocationChangedListener != null) {
            onLocationChangedListener.onPhoneOrientationChanged(value);
        }
    }

    @Override
    public void onCellularStateChanged(boolean isEnable) {

    }

    /**
     * Holds one listener at a time: setting a new one replaces the old one, and null stops
     * notifications.
     */
    public interface OnLocationChangedListener {
        void onLocationChanged(double lat, double lng);

        void onPhoneOrientationChanged(float phoneOrientation);
    }
}
