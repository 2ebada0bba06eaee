package com.baidu.location;

/**
 * Stand-in for the location SDK's fix (com.baidu.location, native and online, not served). A failed
 * fix has Double.MIN_VALUE as its latitude and longitude.
 */
public class BDLocation {
    public static final int TypeFix = 1;
    public static final int TypeServerError = 3;
    public static final int LOCATION_WHERE_OUT_CN = 0;
    public static final int LOCATION_WHERE_IN_CN = 1;
    public static final int LOCATION_WHERE_UNKNOWN = 2;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    /**
     * Nothing sets the loc type, so a failed fix still reports TypeFix here; the real SDK reports
     * a failed fix through an error loc type.
     */
    private int locType = TypeFix;
    private int locationWhere = LOCATION_WHERE_UNKNOWN;
    private float radius;
    private double altitude;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public int getLocationWhere() {
        return locationWhere;
    }

    void setLocationWhere(int locationWhere) {
        this.locationWhere = locationWhere;
    }

    public float getRadius() {
        return radius;
    }

    void setRadius(float radius) {
        this.radius = radius;
    }

    public double getAltitude() {
        return altitude;
    }

    void setAltitude(double altitude) {
        this.altitude = altitude;
    }
}
